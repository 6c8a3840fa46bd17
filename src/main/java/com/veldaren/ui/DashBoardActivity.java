package com.veldaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.veldaren.R;
import com.veldaren.utils.AppRater;
import com.veldaren.utils.Constant;
import com.veldaren.utils.Utils;

/**
 * The launcher. Until a security question is stored it hands over to SecurityQuestionActivity;
 * afterwards it counts the launch for the rate prompt and opens the photo and video vaults.
 */
public class DashBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(Utils.getFromUserDefaults(this, Constant.SECURITY_QUESTION))) {
            startActivity(new Intent(this, SecurityQuestionActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_dash_board);
        findViewById(R.id.btn_photo_vault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashBoardActivity.this, PhotoLockedActivity.class));
            }
        });
        findViewById(R.id.btn_video_vault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashBoardActivity.this, VidioLockedActivity.class));
            }
        });
        AppRater.app_launched(this);
    }
}
