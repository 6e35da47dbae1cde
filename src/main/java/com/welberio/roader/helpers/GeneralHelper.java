package com.welberio.roader.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Static helpers shared by every screen and web service. */
public class GeneralHelper {

    /**
     * Sends a request to the backend and returns the response body, or null on any failure.
     * POST sends the JSON body, GET none. When the system property "roader.server" is set
     * (e.g. "http://127.0.0.1:8089"), it replaces the URL's scheme, host and port.
     */
    public static String performWebServiceCall(String url, String json, String method) {
        HttpURLConnection conn = null;
        try {
            String server = System.getProperty("roader.server");
            if (server != null && !server.isEmpty()) {
                URL u = new URL(url);
                url = server + u.getFile();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if ("POST".equalsIgnoreCase(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write((json == null ? "" : json).getBytes("UTF-8"));
                os.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The lower-case hex MD5 of the text, sent as the requests' "vcode". */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The value rounded half-up to the given number of decimal places. */
    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** The address lines of the point from the device's Geocoder, or "" when it has none. */
    public static String getAddress(double lat, double lng, Context context) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(address.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The phone's device id, or "" while the phone-state permission is not granted. */
    public static String getPhoneImei(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The e-mail of the first account on the device, or "". */
    public static String getEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (account.name.contains("@")) {
                    return account.name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The dialling code (without "+") of the SIM's, else the network's, country; "" if unknown. */
    public static String GetCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = manager.getNetworkCountryIso();
        }
        if (iso == null) {
            return "";
        }
        for (String entry : context.getResources().getStringArray(R.array.CountryCodes)) {
            String[] parts = entry.split(",");
            if (parts[1].trim().equalsIgnoreCase(iso.trim())) {
                return parts[0];
            }
        }
        return "";
    }

    /** The country's name for an ISO code, e.g. "Malaysia" for "MY". */
    public static String GetCountryFullName(String iso) {
        return new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
    }

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** True when Google Play services (which push messaging needs) is installed; tells the user otherwise. */
    public static boolean checkPlayServices(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "Google Play services is not available on this device.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Day fare runs from 06:00 until midnight; a pickup from 00:00 to 05:59 takes the night fare.
     */
    public static boolean isTimeAcceptedForDayFare(int hourOfDay, int minute) {
        return hourOfDay >= 6;
    }

    /**
     * A booking made in advance must be for a time after now and no more than 192 hours
     * (8 days, the date picker's limit) from now. The month is 1-based.
     */
    public static boolean isTimeAcceptedForAdvanceBooking(int year, int month, int day, int hourOfDay, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, month - 1, day, hourOfDay, minute);
        long diff = picked.getTimeInMillis() - now.getTimeInMillis();
        return diff > 0 && diff <= 192L * 60L * 60L * 1000L;
    }

    /**
     * An order made in advance is delivered on a day from 1 to 8 days after today (24 hours to
     * 192 hours ahead, as the date picker allows). The month is 0-based, as the picker gives it.
     */
    public static boolean isTimeAcceptedForAdvanceOrder(int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        Calendar todayStart = Calendar.getInstance();
        todayStart.clear();
        todayStart.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, monthOfYear, dayOfMonth);
        long days = Math.round((picked.getTimeInMillis() - todayStart.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
        return days >= 1 && days <= 8;
    }

    /** Shows a dialog with an OK button and, when a cancel text is given, a cancel button. */
    public static void showMessageOKCancel(Context context, String title, String message,
                                           DialogInterface.OnClickListener okListener, String okText,
                                           DialogInterface.OnClickListener cancelListener, String cancelText,
                                           boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setCancelable(cancelable);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (cancelText != null && !cancelText.isEmpty()) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        builder.show();
    }

    /** Shows a dark dialog holding the given input, with OK and cancel buttons. */
    public static void showEditTextDialogOkCancel(Context context, String title,
                                                  DialogInterface.OnClickListener okListener, String okText,
                                                  DialogInterface.OnClickListener cancelListener, String cancelText,
                                                  boolean cancelable, EditText input) {
        new AlertDialog.Builder(context, android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(cancelable)
                .show();
    }

    /** Shows the image enlarged in a dialog that closes on a tap. */
    public static void imagePopup(Bitmap bitmap, Activity activity) {
        if (bitmap == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    public static void sendScreenNameToAnalytics(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
