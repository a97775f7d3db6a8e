/*
 * Converts track points between GpsBean objects and stored Foot rows. Writing stamps each row with
 * one date key and device id supplied by the caller; reading parses the two packed text columns
 * back into structured values, the gps string into a GpsLocation and the times string into a
 * two-element stop-over range. The parse helpers return null instead of throwing, so beans from
 * unreadable rows still appear in the list with those fields null.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.dao.Foot;

import java.util.ArrayList;
import java.util.List;

public class FootHelper {


    /**
     * Every Foot in the result shares the dates and deviceId passed in; only the per-point fields
     * come from the beans.
     */
    public List<Foot> toFootList(List<GpsBean> gpsBeens,Long dates, int deviceId){
        List<Foot> foots = new ArrayList<>();
        for(GpsBean g : gpsBeens){
            Foot foot = new Foot();
            foot.setDeviceId(deviceId);
            foot.setLocWay(g.getLocWay());
            foot.setDates(dates);
            foot.setTim(g.getTime());
            foot.setTimes(g.getTimes());
            foot.setGps(g.getGps());
            foot.setAccuracy(g.getAccuracy());
            foots.add(foot);
        }
        return foots;
    }


    public List<GpsBean> toGpsBeanList(List<Foot> foots){
        List<GpsBean> gpsBeens = new ArrayList<>();
        for(Foot f : foots){
            GpsBean gpsBean = new GpsBean ();
            gpsBean.setDeviceId(f.getDeviceId());
            gpsBean.setLocWay(f.getLocWay());
            gpsBean.setTime(f.getTim());
            gpsBean.setTimes(f.getTimes());
            // Both derived fields are recomputed from the stored strings on each read; only the
            // strings themselves are kept in the row.
            gpsBean.setStopOver(getStopOver(f.getTimes()));
            gpsBean.setGps(f.getGps());
            gpsBean.setGpsLocation(getGpsLocation(f.getGps()));
            gpsBean.setAccuracy(f.getAccuracy());
            gpsBeens.add(gpsBean);
        }
        return gpsBeens;
    }

    /**
     * Parses "lon,lat,speed,direction,altitude,satellite"; null if blank or malformed.
     */
    public GpsLocation getGpsLocation(String gps){
        GpsLocation gpsLocation = null;
        if(!StringUtil.isBlank(gps)){
            try {
                // For "116.3,39.9,0.0,90.0,50.0,8" the six parts fill lon, lat, speed, direction,
                // altitude and satellite in order; fewer parts or a non-numeric part throws inside
                // the try and the result becomes null, while parts beyond the sixth are ignored.
                String[] lonAndLat = gps.split(",");
                gpsLocation = new GpsLocation ();
                gpsLocation.setLon(Double.valueOf(lonAndLat[0]));
                gpsLocation.setLat(Double.valueOf(lonAndLat[1]));
                gpsLocation.setSpeed(Double.valueOf(lonAndLat[2]));
                gpsLocation.setDirection(Double.valueOf(lonAndLat[3]));
                gpsLocation.setAltitude(Double.valueOf(lonAndLat[4]));
                gpsLocation.setSatellite(Integer.valueOf(lonAndLat[5]));
            } catch (Exception e) {
                gpsLocation = null;
                ApiException apiException = new ApiException(e);
                apiException.printStackTrace();
            }

        }
        return gpsLocation;
    }

    /**
     * Parses two comma-separated timestamps; zeros if blank, null if malformed.
     */
    public long[] getStopOver(String times){
        long[] stops = new long [2];
        if(!StringUtil.isBlank(times)){
            try {
                // "1000,2000" gives {1000, 2000}; a single value such as "1000" fails on phase[1]
                // and yields null, and parts after the second are ignored.
                String[] phase = times.split(",");
                stops [0] = Long.parseLong(phase[0]);
                stops [1] = Long.parseLong(phase[1]);
            } catch (Exception e) {
                stops = null;
                e.printStackTrace();
            }
        }
        return stops;
    }


}
