package com.welrenex.molpaysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the presenters and the fragments.
 */
public class Utils {

    private static Utils instance;

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Without a listener the alert only informs (OK); with one it asks (OK runs the listener, Cancel
     * closes it).
     */
    public void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", onOk);
        if (onOk != null) {
            builder.setNegativeButton("Cancel", null);
        }
        builder.show();
    }
}
