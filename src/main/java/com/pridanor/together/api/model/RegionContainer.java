package com.pridanor.together.api.model;

import java.util.List;

/**
 * Root of the bundled region file, read by Gson: {"province": [{"name", "type", "sub": [...]}]}.
 */
public class RegionContainer {

    public List<Province> province;

    public List<Province> getProvince() {
        return province;
    }
}
