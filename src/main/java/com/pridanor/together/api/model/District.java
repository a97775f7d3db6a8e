package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

/**
 * Region of a user. Sent as Gson JSON text and read back as an object with the same keys.
 */
public class District implements Serializable {

    @ApiField(name = "country")
    private String country;
    @ApiField(name = "province")
    private String province;
    @ApiField(name = "city")
    private String city;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
