package com.pridanor.together.api.model;

import java.io.Serializable;

public class City implements Serializable {

    public String name;

    public String getName() {
        return name;
    }
}
