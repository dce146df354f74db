/*
 * Shows the installed app's display label and its version name, both read from the package manager
 * for this app's own package.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;

/**
 * 关于我们: 应用名和版本号。
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);

        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appNameTv)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // getPackageInfo throws the checked NameNotFoundException; if it does, the stack trace is
        // logged and the version text stays as the layout defines it, while the app name above is
        // already set.
        try {
            ((TextView) findViewById(R.id.versionTv)).setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
