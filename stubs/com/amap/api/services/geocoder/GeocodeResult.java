/* Stand-in for the AMap search SDK (forward geocoding result, never produced here), for running under Robolectric. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
