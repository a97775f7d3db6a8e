/*
 * Serializable region entry holding a name, a list of City entries in sub and an int type. sub is
 * returned and stored by reference and is null until set.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {

    public String name;
    public List<City> sub;
    public int type;

    public String getName() {
        return name;
    }

    public List<City> getSub() {
        return sub;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSub(List<City> sub) {
        this.sub = sub;
    }

    public void setType(int type) {
        this.type = type;
    }
}
