/*
 * Shows a short toast from a string resource id or from literal text, using the given context.
 */
package com.calvevo.etcast.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
