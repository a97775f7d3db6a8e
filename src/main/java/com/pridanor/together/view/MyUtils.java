/*
 * An empty class with no fields or methods.
 */
package com.pridanor.together.view;

public class MyUtils {

}
