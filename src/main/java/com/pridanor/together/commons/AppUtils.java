package com.pridanor.together.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.brareno.watch.activity.R;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.data.GpsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: open activities, phone and network facts, bitmaps, input checks
 * and display texts.
 */
public class AppUtils {

    /** Path of the last camera photo file handed out by getPhotoFile. */
    public static String photoPath = null;

    private static List<Activity> activities = new ArrayList<Activity>();
    private static long lastCallTime = 0L;

    /** Width in pixels of the design the screens' sizes are given in. */
    private static final float DESIGN_WIDTH = 720f;

    private static final int[] PROFILE_MODE_NAMES = {R.string.profilemode_safe,
            R.string.profilemode_dnd, R.string.profilemode_monitoring, R.string.profilemode_track,
            R.string.profilemode_sleep, R.string.profilemode_custom,
            R.string.schooltime_safeguard};

    private static final int[] WEEKDAY_NAMES = {R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday,
            R.string.sunday};

    // ---- open activities

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity; the context is the one asking.
     */
    public static void finishAllActivities(Context context) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * True when called again within 500 ms of the last call.
     */
    public static boolean isDuplicateCall() {
        long now = System.currentTimeMillis();
        boolean duplicate = now - lastCallTime < 500;
        lastCallTime = now;
        return duplicate;
    }

    // ---- calls, messages, intents

    public static void dialNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendSmsIntent(Context context, String number, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // ---- phone and app facts

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Language and country of the default locale, e.g. "zh-CN".
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The phone's IMEI, or "0" when the system does not give it.
     */
    public static String getImei(Context context) {
        try {
            String imei = getTelephony(context).getDeviceId();
            return imei == null ? "0" : imei;
        } catch (SecurityException e) {
            return "0";
        }
    }

    /**
     * The SIM's IMSI, or null when there is none or it may not be read.
     */
    public static String getImsi(Context context) {
        try {
            return getTelephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSubscriberIdOrZero(Context context) {
        String imsi = getImsi(context);
        return imsi == null ? "0" : imsi;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * Type name of the active network ("WIFI", "MOBILE"), or "" when offline.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "GSM" or "CDMA" for the phone's radio, "" for any other.
     */
    public static String getNetworkMode() {
        int type = getTelephony(ToroApplication.getInstance()).getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_GSM) {
            return "GSM";
        }
        return type == TelephonyManager.PHONE_TYPE_CDMA ? "CDMA" : "";
    }

    /**
     * The serving cell: "lac,cid" on GSM, "sid,nid,bid" on CDMA, "" when unknown.
     */
    public static String getCellIdString(Context context) {
        try {
            CellLocation cell = getTelephony(context).getCellLocation();
            if (cell instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cell;
                return gsm.getLac() + "," + gsm.getCid();
            } else if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cell;
                return cdma.getSystemId() + "," + cdma.getNetworkId() + "," + cdma.getBaseStationId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Signal level of the phone network from 0 to 4; 0 where the system does not tell it.
     */
    public static int getSignalStrength() {
        if (Build.VERSION.SDK_INT >= 28) {
            android.telephony.SignalStrength strength = getTelephony(ToroApplication.getInstance()).getSignalStrength();
            if (strength != null) {
                return strength.getLevel();
            }
        }
        return 0;
    }

    private static List<ScanResult> getScanResults(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifi.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * Visible Wi-Fi networks as "mac,signal,ssid" joined by "|".
     */
    public static String getWifiScanString(Context context) {
        StringBuffer buffer = new StringBuffer();
        for (ScanResult result : getScanResults(context)) {
            if (buffer.length() > 0) {
                buffer.append("|");
            }
            buffer.append(result.BSSID).append(",").append(result.level).append(",").append(result.SSID);
        }
        return buffer.toString();
    }

    /**
     * Visible Wi-Fi networks: uid is the MAC, address the SSID and type the signal level, 0 to 4.
     */
    public static ArrayList<GpsInfo> getWifiGpsInfos(Context context) {
        ArrayList<GpsInfo> infos = new ArrayList<GpsInfo>();
        for (ScanResult result : getScanResults(context)) {
            GpsInfo info = new GpsInfo();
            info.setUid(result.BSSID);
            info.setAddress(result.SSID);
            info.setType(WifiManager.calculateSignalLevel(result.level, 5));
            infos.add(info);
        }
        return infos;
    }

    /**
     * The phone's own state for a check-in (battery level in level), or null when the battery is
     * not known.
     */
    public static DataHolder getBatteryState() {
        Intent battery = ToroApplication.getInstance().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        DataHolder holder = new DataHolder();
        holder.level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return holder;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // ---- screen

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A size given in design pixels, scaled to this screen's width.
     */
    public static float scaleFloat(Context context, int designPixels) {
        return designPixels * getScreenWidth(context) / DESIGN_WIDTH;
    }

    public static int scalePixel(Context context, int designPixels) {
        return Math.round(scaleFloat(context, designPixels));
    }

    /**
     * The next child slides in from the right.
     */
    public static void pushLeftAnimation(Context context, ViewFlipper flipper) {
        flipper.setInAnimation(slide(1f, 0f));
        flipper.setOutAnimation(slide(0f, -1f));
    }

    /**
     * The next child slides in from the left.
     */
    public static void pushRightAnimation(Context context, ViewFlipper flipper) {
        flipper.setInAnimation(slide(-1f, 0f));
        flipper.setOutAnimation(slide(0f, 1f));
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        return animation;
    }

    // ---- bitmaps and photo files

    /**
     * Path in the photo folder for a new camera photo; it is kept in photoPath.
     */
    public static String getPhotoFile(String fileName) {
        new File(ToroApplication.photoDir).mkdirs();
        photoPath = ToroApplication.photoDir + fileName;
        return photoPath;
    }

    public static void deletePhotoFile() {
        if (photoPath != null) {
            new File(photoPath).delete();
        }
    }

    /**
     * Writes the bitmap into the photo folder (PNG for a ".png" name, JPEG otherwise) and returns
     * its path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        String path = ToroApplication.photoDir + fileName;
        try {
            FileOutputStream out = new FileOutputStream(path);
            if (fileName.toLowerCase().endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String saveBitmapCreatingDir(Bitmap bitmap, String fileName) {
        new File(ToroApplication.photoDir).mkdirs();
        return saveBitmap(bitmap, fileName);
    }

    /**
     * Decodes the file scaled down by a power of two until it fits width x height.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * As above, for an image that is read from its content uri, where a provider gives no file path.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap drawableToRoundBitmap(Drawable drawable, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return toRoundBitmap(bitmap, radius);
    }

    /**
     * The bitmap cut to a circle with a white ring borderDp wide.
     */
    public static Bitmap toCircleBitmap(Context context, Bitmap bitmap, int borderDp) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        float border = borderDp * context.getResources().getDisplayMetrics().density;
        if (border > 0) {
            Paint ring = new Paint();
            ring.setAntiAlias(true);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.WHITE);
            ring.setStrokeWidth(border);
            canvas.drawCircle(radius, radius, radius - border / 2, ring);
        }
        return output;
    }

    /**
     * Reads an icon file; icons made on the server come as they are, others get round corners.
     */
    public static Bitmap getRoundBitmapFromFile(String path, boolean baseOnServer) {
        return BitmapLoader.loadBitmap(path, !baseOnServer);
    }

    // ---- input checks

    /**
     * Digits with an optional leading "+": 5 to 20 of them, or 3 to 20 for the short number
     * (type 4).
     */
    public static boolean isPhoneValid(String phone, int type) {
        int min = type == 4 ? 3 : 5;
        return phone != null && phone.matches("\\+?\\d{" + min + ",20}");
    }

    /**
     * A mobile number as the login takes it: 11 digits. Type 1 is the only one passed.
     */
    public static boolean isMobileValid(String mobile, int type) {
        return mobile != null && mobile.trim().matches("\\d{11}");
    }

    public static boolean isAlphanumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    public static boolean isEmailValid(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * A name of 1 to 16 characters.
     */
    public static boolean isValidLength(String name) {
        return name != null && name.length() >= 1 && name.length() <= 16;
    }

    public static boolean hasNoCommaOrDash(String name) {
        return !name.contains(",") && !name.contains("-");
    }

    // ---- display texts

    /**
     * Name of a profile mode: 0 safe, 1 do not disturb, 2 monitoring, 3 track, 4 sleep, 5
     * custom, 6 school time.
     */
    public static int getProfileModeRes(int mode) {
        return mode >= 0 && mode < PROFILE_MODE_NAMES.length ? PROFILE_MODE_NAMES[mode] : R.string.profilemode;
    }

    /**
     * Weekday names of a schedule bit mask, bit 0 Monday to bit 6 Sunday, joined by spaces.
     */
    public static String getWeekdayNames(Context context, int schedule) {
        StringBuffer buffer = new StringBuffer();
        for (int day = 0; day < 7; day++) {
            if ((schedule & (1 << day)) != 0) {
                if (buffer.length() > 0) {
                    buffer.append(" ");
                }
                buffer.append(context.getString(WEEKDAY_NAMES[day]));
            }
        }
        return buffer.toString();
    }

    /**
     * Metres below 1 km, otherwise kilometres with one decimal.
     */
    public static String formatDistance(double meters, Context context) {
        if (meters < 1000) {
            return (int) meters + context.getString(R.string.meter);
        }
        return String.format(Locale.US, "%.1f", meters / 1000) + context.getString(R.string.kilometer);
    }

    /**
     * The place the location carries from the server (province, city, district, road, poi; the
     * parts it has), or "" when it has none.
     */
    public static String formatLocation(Context context, GpsLocation location) {
        StringBuffer buffer = new StringBuffer();
        for (String part : new String[]{location.getProvince(), location.getCity(), location.getDistrict(), location.getRoad(), location.getPoi()}) {
            if (part != null) {
                buffer.append(part);
            }
        }
        return buffer.toString();
    }

    /**
     * Message for a failed answer's code when the server sent none.
     */
    public static int getErrorCodeRes(int code) {
        switch (code) {
            case 0:
                return R.string.code_failed;
            case 107:
                return R.string.account_update_title;
            default:
                return R.string.code_other;
        }
    }
}
