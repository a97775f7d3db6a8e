/*
 * Serializable type whose getList(action) and send() methods have empty bodies.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class Message implements Serializable {

    public void getList(int action) {
    }

    public void send() {
    }

}
