/*
 * Empty interface, implemented by AbstractDemoChart.
 */
package com.pridanor.together.view;

public interface IDemoChart {
}
