/*
 * Shows the app version: the layout is inflated, then the package's version name is formatted into
 * the about_version string.
 */
package com.peltario.comicsisland.tv.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.utils.AppUtils;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = (TextView) findViewById(R.id.tv_version);
        // getVersionName returns an empty string on failure, so the text still shows, with a blank
        // version.
        version.setText(getString(R.string.about_version, AppUtils.getVersionName(this)));
    }
}
