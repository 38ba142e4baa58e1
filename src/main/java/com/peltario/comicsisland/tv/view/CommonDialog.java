/*
 * A dialog with a message, a confirm button and a cancel button, built from a layout when the
 * dialog is first created. The caller's click listener is wired to the confirm button, and the
 * cancel button gets either a listener the caller supplied or a default one that dismisses the
 * dialog. Each button's surrounding layout changes its background as focus moves, which shows the
 * selected button when navigating with a TV remote.
 */
package com.peltario.comicsisland.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;

public class CommonDialog extends Dialog {
    private String message;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onCancelListener;
    private TextView cancel;

    /**
     * Only stores the message and listener; views are looked up later in onCreate.
     */
    public CommonDialog(Context context, String message, View.OnClickListener onClickListener) {
        super(context, R.style.CommonDialog);
        this.message = message;
        this.onClickListener = onClickListener;
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads this field only
     * once, when it wires up the cancel button.
     */
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        final RelativeLayout Surelayout = (RelativeLayout) findViewById(R.id.rl_sure);//确认键布局
        final RelativeLayout Cancellayout = (RelativeLayout) findViewById(R.id.rl_cancel);//取消键布局
        TextView Message = (TextView) findViewById(R.id.message);
        Message.setText(message);
        TextView sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        // The dialog does not dismiss itself on confirm; the listener passed in must call dismiss
        // if the dialog should close.
        sure.setOnClickListener(onClickListener);
        if (onCancelListener != null) {
            cancel.setOnClickListener(onCancelListener);
        } else {
            // Fallback used when no cancel listener was set: the dialog simply closes.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        //焦点改变事件处理
        sure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused button gets the blue frame drawable and an unfocused one the plain
                // colour, so only the focused button is highlighted.
                Surelayout.setBackgroundResource(hasFocus ? R.drawable.blue_frame_2 : R.color.TV_color_C3);
            }
        });
        //焦点改变事件处理
        cancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Cancellayout.setBackgroundResource(hasFocus ? R.drawable.blue_frame_2 : R.color.TV_color_C3);
            }
        });

    }
}
