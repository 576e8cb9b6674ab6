/*
 * Static helpers that the screens share. They produce date strings in fixed US-locale formats,
 * count the months between two Date.toString() texts and check automatic time, GPS, network,
 * battery and free storage. They also build a progress dialog, and a GPS-off alert whose button
 * opens the location settings.
 */
package com.evroro.pgapp.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates, device state and formatting that the screens share.
 */
public class Utils {
    /**
     * Date.toString()'s format, which getDayToString gives and getMonthsBetweenDate reads.
     */
    private static final String DATE_TO_STRING = "EEE MMM dd HH:mm:ss zzz yyyy";

    private Utils() {
    }

    /**
     * Each call builds its own formatter, so no formatter state is shared between threads.
     * Locale.US keeps day names, month names and digits in English whatever the phone's language.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static ProgressDialog generateProgressDialog(Context context, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Đang xử lý...");
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    public static String formatCurrency2(double value) {
        // Grouping and rounding to whole units: 1234567.4 becomes "1,234,567 đ".
        return String.format(Locale.US, "%,.0f đ", value);
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }

    public static String getCurrentDay() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String getCurrentHour() {
        return format("HH:mm:ss", new Date());
    }

    public static String getCurrentTime() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /**
     * The date and time in the format that SQLite's strftime reads.
     */
    public static String getDay() {
        return getCurrentTime();
    }

    public static String getDayToString() {
        return format(DATE_TO_STRING, new Date());
    }

    public static String convertDateString(Date date) {
        // Fourteen digits from year down to seconds, without separators.
        return format("yyyyMMddHHmmss", date);
    }

    /**
     * The day of the week, as the customer's type names the day that needs photos.
     */
    public static String getMon() {
        // Locale.US makes this a three-letter English name such as Mon, whatever the device
        // language.
        return format("EEE", new Date());
    }

    /**
     * Whole months from one Date.toString() text to another; 0 when either can't be read.
     */
    public static int getMonthsBetweenDate(String from, String to) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TO_STRING, Locale.US);
            Calendar start = Calendar.getInstance();
            start.setTime(dateFormat.parse(from));
            Calendar end = Calendar.getInstance();
            end.setTime(dateFormat.parse(to));
            // Calendar months are 0-based, so only differences matter. From November to February
            // of the next year gives 1 * 12 + 1 - 10 = 3.
            int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                    + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
            // A partial month is not counted: from the 31st of one month to the 15th two months
            // later gives 2, then 1 because 15 < 31.
            return end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH) ? months - 1 : months;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isTimeAutomatic(Context context) {
        // A missing setting counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public static boolean onOffGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location alone still returns false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void showDialogErrorGPS(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Thông báo")
                .setMessage("Vui lòng bật GPS để tiếp tục")
                .setPositiveButton("Cài đặt", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Đóng", null)
                .show();
    }

    /**
     * The phone is offline, so photos may be taken without sending them now.
     */
    public static boolean isTakePhotoOffline(Context context) {
        return !checkNetwork(context);
    }

    public static boolean checkNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one still connecting, counts as offline.
        return info != null && info.isConnected();
    }

    public static String checkNetworkStatus(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Gives the active network's type name such as WIFI or MOBILE, or NONE when not connected.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    public static int getBatteryPercentage(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * At least 10 MB free for the photos.
     */
    public static boolean IsThereStorageSpace() {
        // Checks the primary external storage root. Usable space must be strictly above 10 * 1024
        // * 1024 = 10,485,760 bytes.
        return Environment.getExternalStorageDirectory().getUsableSpace() > 10L * 1024 * 1024;
    }
}
