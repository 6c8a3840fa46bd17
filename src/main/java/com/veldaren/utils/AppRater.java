/*
 * Counts app launches in a private preference file and, after enough launches and days, shows a
 * rating dialog. app_launched updates the counter and the first-launch time, then passes its own
 * editor to showRateDialog, so the buttons commit into the same preferences later. Rating or
 * declining sets a flag that stops all later counting, while "remind" resets both thresholds.
 */
package com.veldaren.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veldaren.R;

public class AppRater {
    private final static String APP_TITLE = "Secret Gallerylock";// App Name
    private final static String APP_PNAME = "com.photovault";// Package Name

    /**
     * Compared in milliseconds below: 2 * 24 * 60 * 60 * 1000 = 172,800,000, which still fits in
     * an int.
     */
    private final static int DAYS_UNTIL_PROMPT = 2;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the user declines or goes to rate, counting stops for good.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        //Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The dialog appears only when both hold, for example on the third launch made at
            // least two days after the first.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }
        // The counter and first-launch time are written even when the dialog opens, before any
        // button is pressed.
        editor.commit();
    }

    /**
     * The editor must come from the "apprater" preferences, because each button writes the same
     * keys app_launched reads.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog rateDialog = new Dialog(mContext);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.custom_dialog_rate);
        TextView title = (TextView) rateDialog.findViewById(R.id.txt_title);
        TextView message = (TextView) rateDialog.findViewById(R.id.txt_message);
        TextView txtOk = (TextView) rateDialog.findViewById(R.id.txt_ok);
        TextView txtCancel = (TextView) rateDialog.findViewById(R.id.txt_no);
        TextView txtRemind = (TextView) rateDialog.findViewById(R.id.txt_remind);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the store opens the prompt stops for good; without a store it comes back.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                rateDialog.dismiss();

            }
        });

        txtRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting both values means the dialog needs three more launches and another two
                // days before it can appear again.
                editor.putLong("launch_count", 0);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
                rateDialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Declining sets the same flag as rating, so app_launched returns early on
                    // every later launch.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }
}
