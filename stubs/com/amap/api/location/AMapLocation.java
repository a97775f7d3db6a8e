/* Stand-in for the AMap location SDK (a location fix), for running under Robolectric. */
package com.amap.api.location;

import android.location.Location;

/** A fix with its address parts; error code 0 means success. */
public class AMapLocation extends Location {

    int errorCode;
    String country;
    String province;
    String city;
    String district;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
