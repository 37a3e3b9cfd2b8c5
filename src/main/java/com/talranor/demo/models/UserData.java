/*
 * Gathers facts about the device, clock, network and location into the shapes the app's requests
 * carry: a parameter map, JSON objects, a readable text block and query-string fragments. Each
 * builder reads the Android ID fresh from secure settings, so every form reports the same device
 * key. deviceParams is the fullest: it picks an IP lookup by connection type and consults the
 * session for a push token. The static Force_Logout value is shared state that response handlers
 * write and then pass on.
 */
package com.talranor.demo.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.talranor.demo.session.Session;
import com.talranor.demo.utils.GPSTracker;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class UserData {

    /**
     * Shared across the app: response parsing stores the server's force_logout code here before
     * handing it to the access-denied check.
     */
    public static Integer Force_Logout = 0;
    public static Integer UserSelectedPosition = 0;
    /**
     * Builds the device parameter map sent with requests. The push token is included only when the
     * session flag appear_first is true and the push notification setting is on; otherwise
     * device_gcm_token is an empty string, so that key is always present.
     */
    @SuppressLint("HardwareIds")
    public HashMap<String, String> deviceParams(Context context) {

        String deviceName = Build.MANUFACTURER;
        String model =Build.MODEL;
        String deviceVersion =Build.VERSION.RELEASE;

        String deviceKey = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Stays null if parsing fails, in which case date_time is stored as null in the map.
        String unixTime = null;
        Calendar cal = Calendar.getInstance();
        // Formatting to whole seconds and parsing back drops the milliseconds, so dividing by 1000
        // gives exact epoch seconds; a clock at 12:00:05.750 formats as 12:00:05 and parses to a
        // millisecond value ending in 000.
        SimpleDateFormat sdf = new
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateString = sdf.format(cal.getTime());
        Date date = null;
        try {
            date = sdf.parse(dateString);
            unixTime = String.valueOf(date.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String ipAddress = "";

        // Mobile data uses the first non-loopback IPv4 interface address; every other state,
        // including Wi-Fi or no connection, reads the Wi-Fi manager's address. Either lookup can
        // return null, leaving ip_address null.
        if (InternetUtils.isConnectedToMobile(context))
            ipAddress = getMobileIP();
        else
            ipAddress = getIP(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("device_key", deviceKey);

        Session session = new Session(context);
        boolean isLogin=session.getBooleanValues("appear_first");

        if(isLogin) {

            boolean allow_notification = session.getPushNotificationScreen();
            if (!allow_notification)
                params.put("device_gcm_token", "");
            else
                params.put("device_gcm_token", session.getGcmToken());

        }else{

            params.put("device_gcm_token", "");

        }

        params.put("device_os", "android");
        params.put("device_os_version", deviceVersion);
        params.put("device_model", model);
        params.put("device_manufacture", deviceName);
        params.put("date_time", unixTime);
        params.put("time_zone", Utils.getGMTTime());
        // These fixed version strings are repeated in extraParamsForGetLocalization, so both
        // places must change together.
        params.put("app_version_code", "7");
        params.put("app_version_number", "1.0");
        params.put("api_version", "1.4");
        params.put("ip_address", ipAddress);

        return params;
    }

    /**
     * Walks every network interface and its addresses in enumeration order and returns the first
     * that is not loopback and whose text form is IPv4. It returns null when none matches or the
     * interface list cannot be read.
     */
    private String getMobileIP() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Exception",ex.getMessage());

        }
        return null;
    }


    /**
     * Wi-Fi reports the address as an int with the first octet in the low byte, so the octets are
     * read from low to high: 0x6401A8C0 gives 192.168.1.100. The mask after each shift also strips
     * the sign bits that the arithmetic shift of the top byte brings in. Any exception, such as a
     * missing Wi-Fi service, yields null.
     */
    private String getIP(Context context) {

        try {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            return String.format(Locale.getDefault(),
                    "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
        } catch (Exception e) {
            Log.e("IP ",e.getMessage());
            return null;
        }
    }


    /**
     * Produces a readable multi-line summary with one "label : value" pair per line and no
     * trailing newline. The time zone here is the default TimeZone ID rather than Utils.getGMTTime
     * as in the request parameters.
     */
    @SuppressLint("HardwareIds")
    public static String deviceDetails(Context context){

        String deviceName = Build.MANUFACTURER;
        String model =Build.MODEL;
        String deviceVersion =Build.VERSION.RELEASE;
        String deviceKey = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String timeZone =  TimeZone.getDefault().getID();
        StringBuilder details = new StringBuilder();
        return details.append("Device OS : ").append("Android").append("\n")
                .append("Device Version : ").append(deviceVersion).append("\n")
                .append("Device Model : ").append(model).append("\n")
                .append("Device Manufacture : ").append(deviceName).append("\n")
                .append("Time Zone : ").append(timeZone).append("\n")
                .append("Device Key : ").append(deviceKey).toString();

    }

    /**
     * Returns an empty map when the tracker cannot get a location, so callers must handle missing
     * keys. Otherwise it copies latitude, longitude and accuracy as strings, substitutes an empty
     * provider for null, and then stops the tracker.
     */
    public HashMap<String,String> locationParams(Context context){


        GPSTracker gpsTracker = new GPSTracker(context);
        HashMap<String,String> map = new HashMap<>();

        if(gpsTracker.canGetLocation()){

            String latitude = String.valueOf(gpsTracker.getLatitude());
            String longitude = String.valueOf(gpsTracker.getLongitude());
            String accuracy = String.valueOf(gpsTracker.getAccuracy());
            String provider = gpsTracker.getProvider();
            map.put("accuracy",accuracy);
            map.put("latitude",latitude);
            map.put("longitude",longitude);
            if(provider==null)
                provider="";
            map.put("provider",provider);
            gpsTracker.stopUsingGPS();

        }
        return map;

    }


    /**
     * Wraps the Android ID as the device object that note add and update requests nest under
     * "device".
     */
    @SuppressLint("HardwareIds")
    public JSONObject deviceKey(Context context) {

        JSONObject jsonObject = new JSONObject();
        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            jsonObject.put("device_key", deviceKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * Same as deviceKey with a fixed source of android added.
     */
    @SuppressLint("HardwareIds")
    public JSONObject deviceKeysource(Context context) {

        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_key", deviceKey);
            jsonObject.put("source", "android");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * Begins with '?', so it must open a query string rather than extend one.
     */
    @SuppressLint("HardwareIds")
    public static String extraParamsForGet(Context context) {

        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder details = new StringBuilder();
        return details.append("?source=").append("android").append("&")
                .append("device_key=").append(deviceKey).toString();
    }

    /**
     * Begins with '&', so it is appended to a URL that already has a query. Text fields are
     * URL-encoded with the platform default charset, while the key, fixed versions and date_time
     * are appended as they are. date_time uses the same second-truncating round trip as
     * deviceParams, and StringBuilder appends the word null if parsing fails.
     */
    @SuppressLint("HardwareIds")
    public static String extraParamsForGetLocalization(Context context) {

        String deviceName = Build.MANUFACTURER;
        String model =Build.MODEL;
        String deviceOsVersion =Build.VERSION.RELEASE;
        String deviceKey = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String unixTime = null;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateString = sdf.format(cal.getTime());
        Date date = null;
        try {
            date = sdf.parse(dateString);
            unixTime = String.valueOf(date.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StringBuilder details = new StringBuilder();
        return details.append("&").append("source=").append("android").append("&")
                .append("device_key=").append(deviceKey).append("&")
                .append("app_version_number=").append("1.0").append("&")
                .append("api_version=").append("1.4").append("&")
                .append("app_version_code=").append("7").append("&")
                .append("date_time=").append(unixTime).append("&")
                .append("time_zone=").append(URLEncoder.encode(Utils.getGMTTime())).append("&")
                .append("device_os=").append(URLEncoder.encode("android")).append("&")
                .append("device_model=").append(URLEncoder.encode(model)).append("&")
                .append("device_manufacture=").append(URLEncoder.encode(deviceName)).append("&")
                .append("device_os_version=").append(URLEncoder.encode(deviceOsVersion))
                .toString();
    }

    /**
     * Bare Android ID, read the same way as in every other builder here.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceKey(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
