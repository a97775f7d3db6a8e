/*
 * Converts raw latitude/longitude into the offset coordinates expected by the map library's
 * LatLng. Points outside a rough China boundary, made of three circles, are returned unchanged.
 * Inside it, two polynomial-plus-sine series are evaluated relative to 105°E, 35°N and scaled into
 * degree offsets using an ellipsoid radius and eccentricity squared.
 */
package com.pridanor.together.utils;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

  /*
  * 计算两点之间距离
  * */
  public static int distanceInMeters(double lng1, double lat1, double lng2, double lat2) {
    // 地球平均半径
    double earthRadius = 6371229.0D;
    // Flat approximation: the longitude difference is shrunk by cos of the mean latitude, both
    // legs turn from degrees into metres, and the hypotenuse is truncated to an int. Longitude
    // comes first in the arguments.
    double x = 3.141592653589793D * (lng2 - lng1) * earthRadius
        * Math.cos(0.5D * (lat1 + lat2) * 3.141592653589793D / 180.0D) / 180.0D;
    double y = 3.141592653589793D * earthRadius * (lat2 - lat1) / 180.0D;
    return (int) Math.hypot(x, y);
  }

  /*
  *   经纬度转高德坐标
  * */
  public static double[] offsetCoordinates(double latitude, double longitude) {
    // The result is always ordered [latitude, longitude], whether or not a shift is applied.
    double[] latlon = {latitude, longitude};
    //如果不在中国境内,则不进行坐标转换
    if (!isInsideChina(latitude, longitude)) {
      return latlon;
    }
    double dLat = transformLat(longitude - 105.0D, latitude - 35.0D);
    double dLon = transformLng(longitude - 105.0D, latitude - 35.0D);
    double radLat = latitude / 180.0D * 3.141592653589793D;
    double magic = Math.sin(radLat);
    // Computes 1 − e²·sin²(lat), which both radii of curvature below are built from.
    magic = 1.0D - 0.006693421622965943D * magic * magic;
    double sqrtMagic = Math.sqrt(magic);
    // The latitude offset is divided by the meridian radius a(1−e²)/W³ and the longitude offset by
    // a/W·cos(lat), each times π/180, turning metre offsets into degrees.
    dLat = dLat * 180.0D / (6378245.0D * (1.0D - 0.006693421622965943D) / (magic * sqrtMagic) * 3.141592653589793D);
    dLon = dLon * 180.0D / (6378245.0D / sqrtMagic * Math.cos(radLat) * 3.141592653589793D);
    latlon[0] = (latitude + dLat);
    latlon[1] = (longitude + dLon);
    return latlon;
  }

  /**
   * 坐标转LatLng(纬度,经度)
   *
   * @param latitude  纬度
   * @param longitude 经度
   */
  public static LatLng transformToLatLng(double latitude, double longitude) {
    double[] latlng = offsetCoordinates(latitude, longitude);
    return new LatLng(latlng[0], latlng[1]);
  }

  public static boolean isInsideChina(double latitude, double longitude) {
    // Each row holds centre latitude, centre longitude and radius in metres; distanceInMeters
    // takes longitude first, hence the swapped indices.
    double[][] areas = {{38.468307D, 88.293024D, 1300751.0D}, {30.810375D, 109.742373D, 1481929.0D},
        {46.349496D, 122.793492D, 870529.0D}};
    boolean isInside = false;
    for (int i = 0; i < areas.length; i++) {
      if (distanceInMeters(longitude, latitude, areas[i][1], areas[i][0]) <= areas[i][2]) {
        isInside = true;
        break;
      }
    }
    return isInside;
  }

  private static double transformLat(double x, double y) {
    // x and y are the longitude and latitude offsets from 105°E and 35°N; the result is in metres
    // until offsetCoordinates scales it.
    double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
    ret += (20.0D * Math.sin(6.0D * x * 3.141592653589793D) + 20.0D * Math.sin(2.0D * x * 3.141592653589793D)) * 2.0D / 3.0D;
    ret += (20.0D * Math.sin(y * 3.141592653589793D) + 40.0D * Math.sin(y / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
    ret += (160.0D * Math.sin(y / 12.0D * 3.141592653589793D) + 320.0D * Math.sin(y * 3.141592653589793D / 30.0D)) * 2.0D / 3.0D;
    return ret;
  }

  private static double transformLng(double x, double y) {
    double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
    ret += (20.0D * Math.sin(6.0D * x * 3.141592653589793D) + 20.0D * Math.sin(2.0D * x * 3.141592653589793D)) * 2.0D / 3.0D;
    ret += (20.0D * Math.sin(x * 3.141592653589793D) + 40.0D * Math.sin(x / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
    ret += (150.0D * Math.sin(x / 12.0D * 3.141592653589793D) + 300.0D * Math.sin(x / 30.0D * 3.141592653589793D)) * 2.0D / 3.0D;
    return ret;
  }

}
