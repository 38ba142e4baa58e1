/*
 * Runs a settings screen with three cards: feedback opens a feedback dialog, clear cache asks for
 * confirmation and then deletes the app's cache folders, and about opens AboutActivity. Each click
 * also logs a Umeng "setting" event labelled with the matching string resource. A full-screen
 * background image is added at runtime in onCreate and removed again in onDestroy.
 */
package com.peltario.comicsisland.tv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.tools.Tools;
import com.peltario.comicsisland.tv.unit.weight.BorderView;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ToastUtils;
import com.peltario.comicsisland.tv.view.CommonDialog;
import com.peltario.comicsisland.tv.view.FeedBackDialog;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backimg;
    private RelativeLayout backLay;
    /**
     * Kept in a field so the confirm listener created in clearCache can dismiss the dialog it
     * belongs to.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // If loading the background drawable runs out of memory, the error is swallowed and the
        // screen carries on without it.
        try {
            backLay = (RelativeLayout) findViewById(R.id.back_lay);
            backimg = new ImageView(this);
            backimg.setBackgroundResource(R.drawable.back);
            android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            backimg.setLayoutParams(lp);
            backLay.addView(backimg);
        } catch (OutOfMemoryError e) {
        }

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main);
        BorderView<RelativeLayout> border = new BorderView<RelativeLayout>(this);
        border.setBackgroundResource(R.drawable.blue_frame_2);
        border.getEffect().setMargin(DensityUtil.dip2px(this, 9));
        border.attachTo(mainLayout);

        CardView about, feedback, clearCv;
        about = (CardView) findViewById(R.id.cv_about_user);
        feedback = (CardView) findViewById(R.id.cv_feedback);
        clearCv = (CardView) findViewById(R.id.cv_clear_cache);
        about.setOnClickListener(this);
        feedback.setOnClickListener(this);
        clearCv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the runtime background view and drops the reference when the activity is
        // destroyed.
        if (backimg != null) {
            backLay.removeView(backimg);
            backimg = null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cv_feedback://意见反馈
                FeedBackDialog feedBackDialog = new FeedBackDialog(this);
                feedBackDialog.show();
                MobclickAgent.onEvent(this, "setting", this.getString(R.string.feed_back));
                break;

            case R.id.cv_clear_cache://清除缓存
                clearCache();
                MobclickAgent.onEvent(this, "setting", this.getString(R.string.clear_cache));
                break;

            case R.id.cv_about_user://关于
                MobclickAgent.onEvent(this, "setting", this.getString(R.string.about));
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
        }
    }

    private void clearCache() {
        // Deletion happens inside the listener handed to CommonDialog, not when this method is
        // called; the method only builds and shows the dialog.
        dialog = new CommonDialog(SettingActivity.this, getString(R.string.sure_clear_cache), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The deletions run synchronously in this click handler, between showing and
                    // dismissing the progress dialog.
                    showProgressDialog();
                    // Four locations are cleared in order: a fixed ComicCache folder on the SD
                    // card, the app's internal cache, its external cache, and
                    // VisitActivity/readcache under external storage. An exception stops the
                    // remaining deletions.
                    File file = new File("/mnt/sdcard/ComicCache/");
                    Tools.DeleteFile(file);
                    Tools.DeleteFile(getCacheDir());
                    Tools.DeleteFile(getExternalCacheDir());
                    File eVisitFile = new File(Environment.getExternalStorageDirectory() + "/VisitActivity/readcache");
                    Tools.DeleteFile(eVisitFile);

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    dismissProgressDialog();
                    dialog.dismiss();
                    ToastUtils.showShort(SettingActivity.this, getString(R.string.clear_cache_success));
                }

            }

        });
        dialog.show();
    }


}
