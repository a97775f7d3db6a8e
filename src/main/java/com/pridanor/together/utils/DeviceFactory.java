/*
 * Builds Device, GpsLocation and Locator objects for API requests from caller values and from the
 * phone's state, read through AppUtils. Each builder creates a new Device and sets the values
 * passed in. Some then call fillCellInfo and fillDeviceDetails, which write further fields into
 * that same object. Several builders catch any exception and print it, so a caller can get a
 * partly filled Device instead of an error. formatLocation joins coordinates with battery and
 * signal readings into one comma-separated string.
 */
package com.pridanor.together.utils;

import android.content.Context;
import android.location.Location;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.DataHolder;
import com.pridanor.together.utils.encoding.NumberCodec;
import com.pridanor.together.utils.encoding.StringEncoder;

public class DeviceFactory {

    /**
     * Only the id is set, the same result as createBareDevice.
     */
    public static Device createDeviceWithId(int deviceId) {
        Device device = new Device();
        device.setDeviceId(deviceId);
        return device;
    }

    /**
     * Cell fields are set first, then identity, OS, app version and locale; fillCellInfo catches
     * its own failures, while fillDeviceDetails catches only some of them.
     */
    public static Device createDeviceWithInfo(Context context, int deviceId) {
        Device device = new Device();
        device.setDeviceId(deviceId);
        fillCellInfo(context, device);
        fillDeviceDetails(context, device);
        return device;
    }

    /**
     * A deviceId of 0 or an empty sn counts as absent and leaves that field unset; a null sn
     * passes the check and is set as null.
     */
    public static Device createDeviceWithSn(Context context, int deviceId, String sn, String password) {
        Device device = new Device();
        try {
            if (deviceId != 0) {
                device.setDeviceId(deviceId);
            }
            if (!"".equals(sn)) {
                device.setSn(sn);
            }
            device.setPassword(password);
            fillDeviceDetails(context, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Sets only the passed values and reads no phone state; a deviceId of 0 leaves the id unset.
     */
    public static Device buildSignedDevice(Context context, int deviceId, String mobile, String code,
                                           String cr, int sign, String password) {
        Device device = new Device();
        try {
            if (deviceId != 0) {
                device.setDeviceId(deviceId);
            }
            device.setCr(cr);
            device.setCode(code);
            device.setSign(sign);
            device.setMobile(mobile);
            device.setPassword(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * The steps run in order inside one try, so a failure stops the rest: if getWifiScanString
     * throws, fillDeviceDetails never runs.
     */
    public static Device buildDeviceWithCredentials(Context context, int deviceId, String password,
                                                    String mobile, String code, String cr) {
        Device device = new Device();
        try {
            device.setMobile(mobile);
            device.setCr(cr);
            device.setCode(code);
            device.setPassword(password);
            fillCellInfo(context, device);
            device.setWifi(AppUtils.getWifiScanString(context));
            fillDeviceDetails(context, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Bearing and accuracy are truncated to int, so a bearing of 359.9 becomes 359; any exception,
     * including one from a null location, returns null rather than a part-filled object.
     */
    public static GpsLocation toGpsLocation(Location location) {
        GpsLocation gpsLocation = null;
        try {
            gpsLocation = new GpsLocation();
            gpsLocation.setLat(location.getLatitude());
            gpsLocation.setLon(location.getLongitude());
            gpsLocation.setSatellite(AppUtils.getSignalStrength());
            gpsLocation.setSpeed(location.getSpeed());
            gpsLocation.setDirection((int) location.getBearing());
            gpsLocation.setTime(location.getTime());
            gpsLocation.setAltitude(location.getAltitude());
            gpsLocation.setAccuracy((int) location.getAccuracy());
        } catch (Exception e) {
            e.printStackTrace();
            gpsLocation = null;
        }
        return gpsLocation;
    }

    public static String formatLocation(double lat, double lon) {
        return buildLocationString(NumberCodec.formatLatitude(lat, 1), NumberCodec.formatLongitude(lon, 1));
    }

    // Comma-separated: lat, lon, status, steps, level, signal strength
    private static String buildLocationString(String lat, String lon) {
        // Stays empty if building fails, so callers get an empty string instead of an exception.
        String locationString = "";
        try {
            DataHolder dataHolder = AppUtils.getBatteryState();
            StringBuffer buffer = new StringBuffer();
            // Null or empty coordinates become "0", so the field layout is kept.
            String latValue = lat == null || "".equals(lat) ? "0" : lat;
            String lonValue = lon == null || "".equals(lon) ? "0" : lon;
            buffer.append(latValue).append(",").append(lonValue).append(",");
            // Without a battery state, status, steps and level are written as 0 and signal
            // strength is still read; e.g. lat "1.5", lon "2.5", no battery state and signal 3
            // give "1.5,2.5,0,0,0,3".
            if (dataHolder == null) {
                buffer.append(0).append(",").append(0).append(",").append(0)
                      .append(",").append(AppUtils.getSignalStrength());
            } else {
                buffer.append(dataHolder.status).append(",").append(dataHolder.steps).append(",")
                      .append(dataHolder.level).append(",").append(AppUtils.getSignalStrength());
            }
            locationString = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationString;
    }

    /**
     * Throws if ToroApplication.userContext or its profile is null.
     */
    public static void updateTlBuild(Context context) {
        ToroApplication.userContext.getProfile().setTlBuild(AppUtils.getVersionCode(context));
    }

    public static void fillDeviceDetails(Context context, Device device) {
        String model = null;
        // The try stops at the first failure, so any field it had not reached keeps its default:
        // "0" for imei and imsi, null for the rest.
        String imei = "0";
        String imsi = "0";
        String mac = null;
        String netName = null;
        String osVersion = null;
        try {
            imei = StringEncoder.encode(AppUtils.getImei(context));
            imsi = StringEncoder.encode(AppUtils.getSubscriberIdOrZero(context));
            mac = StringEncoder.encode(AppUtils.getMacAddress(context));
            netName = AppUtils.getNetworkName(context);
            osVersion = AppUtils.getOsVersion();
            model = AppUtils.getDeviceModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read outside the try, so a failure here reaches the caller instead of being printed.
        String versionName = AppUtils.getVersionName(context);
        String lang = AppUtils.getLocaleTag();
        int versionCode = AppUtils.getVersionCode(context);
        device.setImei(imei);
        device.setImsi(imsi);
        device.setMac(mac);
        device.setTlVersion(versionName);
        device.setSysVersion(osVersion);
        device.setModel(model);
        device.setNetType(netName);
        device.setLang(lang);
        device.setTlBuild(versionCode);
    }

    public static Device createDeviceWithDetails(Context context) {
        Device device = new Device();
        fillDeviceDetails(context, device);
        return device;
    }

    /**
     * Uses the same cell rule as fillCellInfo, plus the Wi-Fi scan; returning from finally hands
     * back the device even after an exception.
     */
    public static Device createDeviceWithNetwork(Context context, int deviceId) {
        Device device = new Device();
        try {
            device.setDeviceId(deviceId);
            String cellId = AppUtils.getCellIdString(context);
            if (!"".equals(cellId)) {
                if ("GSM".equalsIgnoreCase(AppUtils.getNetworkMode())) {
                    device.setBs(cellId);
                    device.setCdma("0");
                } else if ("CDMA".equalsIgnoreCase(AppUtils.getNetworkMode())) {
                    device.setBs("0");
                    device.setCdma(cellId);
                }
            }
            device.setWifi(AppUtils.getWifiScanString(context));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return device;
        }
    }

    /**
     * Like buildDeviceWithCredentials, but with an email instead of a code and no cell or Wi-Fi
     * data.
     */
    public static Device buildDeviceWithContact(Context context, int deviceId, String password,
                                                String mobile, String email, String cr) {
        Device device = new Device();
        try {
            device.setMobile(mobile);
            device.setCr(cr);
            device.setEmail(email);
            device.setPassword(password);
            fillDeviceDetails(context, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * A Locator carrying only the device id.
     */
    public static Locator createLocator(int deviceId) {
        Locator locator = new Locator();
        locator.setDeviceId(deviceId);
        return locator;
    }

    public static void fillCellInfo(Context context, Device device) {
        try {
            String cellId = AppUtils.getCellIdString(context);
            // An empty cell id sets neither field; in GSM mode the id goes to bs and "0" to cdma,
            // in CDMA mode the reverse, and any other mode leaves both unset.
            if (!"".equals(cellId)) {
                if ("GSM".equalsIgnoreCase(AppUtils.getNetworkMode())) {
                    device.setBs(cellId);
                    device.setCdma("0");
                } else if ("CDMA".equalsIgnoreCase(AppUtils.getNetworkMode())) {
                    device.setBs("0");
                    device.setCdma(cellId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same sequence as createDeviceWithInfo on a Device the caller already holds.
     */
    public static void fillAllDetails(Context context, Device device) {
        fillCellInfo(context, device);
        fillDeviceDetails(context, device);
    }

    public static Device createBareDevice(Context context, int deviceId) {
        Device device = new Device();
        device.setDeviceId(deviceId);
        return device;
    }
}
