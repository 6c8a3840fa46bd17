package com.veldaren.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows short messages to the user in a dialog with an OK button.
 */
public class AlertMessages {
    private Context mContext;

    public AlertMessages(Context context) {
        mContext = context;
    }

    public void showCutomMessage(String message) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
