/*
 * Static helpers with no state beyond PUBLISHER: toast makers, a text and a size conversion, two
 * OK-only dialogs and a store link.
 */
package com.avishkarsoftware.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

/**
 * Toasts, message dialogs and small helpers shared by the apps.
 */
public class Utils {
    static final String PUBLISHER = "Selnorio";

    /**
     * An empty short toast, meant to be filled and reused by showToastMessage.
     */
    public static Toast getToast(Context context) {
        return Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static Toast getCenterToast(Context context) {
        Toast toast = getToast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    // Reuses the given toast, so a new message replaces the one on screen.
    public static void showToastMessage(Toast toast, String msg, int duration) {
        toast.setText(msg);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showToastMessage(Toast toast, String msg) {
        showToastMessage(toast, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Unlike the Toast overloads, this builds a new toast on every call instead of reusing one.
     */
    public static void showToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Upper-cases only the first char, using the default locale; for example "apple" becomes
     * "Apple". Null and empty strings come back unchanged.
     */
    public static String ucFirst(String s) {
        if (s == null || s.length() == 0)
            return s;
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static int dpToPixel(int dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Not cancelable, so back and outside taps don't close it; only OK does.
     */
    public static void showDialogBoxMsg(Context context, String title, CharSequence msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", null).create().show();
    }

    public static void showCancelableDialogBoxMsg(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(true)
                .setPositiveButton("OK", null).create().show();
    }

    // Opens the store's list of the publisher's apps: Amazon's Appstore or Google Play.
    public static void showApps(boolean amazonBuild, Context context) {
        // Both store schemes search by the same PUBLISHER name.
        String uri = amazonBuild ? "amzn://apps/android?s=" + PUBLISHER
                : "market://search?q=pub:" + PUBLISHER;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
