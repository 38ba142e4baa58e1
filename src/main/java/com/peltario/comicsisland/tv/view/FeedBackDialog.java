/*
 * A dialog in the common style that fills the shared tip layout with the feedback title and
 * message. Its static setKnowButton wires the acknowledge button for any dialog using that layout,
 * and the login tip dialog in this package reuses it.
 */
package com.peltario.comicsisland.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;

/**
 * 意见反馈提示框，按“知道了”关闭
 */
public class FeedBackDialog extends Dialog {

    public FeedBackDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_title)).setText(R.string.feed_back);
        ((TextView) findViewById(R.id.tip_message)).setText(R.string.feed_back_tip);
        // Must run after setContentView, or findViewById returns null.
        setKnowButton(this, findViewById(R.id.tip_know));
    }

    /**
     * “知道了”按钮：点击关闭对话框，获得焦点时显示选中框
     */
    static void setKnowButton(final Dialog dialog, View know) {
        // Dismisses the dialog passed in, which is not necessarily the one that owns the view.
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        know.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the background between a frame drawable and a plain colour as the cue for
                // remote-control focus.
                v.setBackgroundResource(hasFocus ? R.drawable.blue_frame_2 : R.color.TV_color_C1);
            }
        });
        // Gives the button focus at once, so the remote's OK key closes the dialog without any
        // navigation first.
        know.requestFocus();
    }
}
