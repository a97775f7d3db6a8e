/*
 * Serializable holder for one administrator entry in a Locator's admin list. Its id, name and tx
 * fields are tagged with ApiField keys of the same names, and its accessors only read or overwrite
 * those fields.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class LocatorAdmin implements Serializable {

    @ApiField(name = "id")
    private int id;

    @ApiField(name = "name")
    private String name;

    @ApiField(name = "tx")
    private String tx;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTx() {
        return tx;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }
}
