/*
 * A tip dialog built from constructor arguments: a background drawable for the tip layout, plus
 * title and message strings. All three are stored until onCreate applies them. The acknowledge
 * button is hidden, so nothing in this class dismisses the dialog.
 */
package com.peltario.comicsisland.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;

/**
 * 咪咕提示框：背景图上两行文字，没有按钮，由调用者关闭
 */
public class MiguDialog extends Dialog {
    /**
     * Drawable resource id applied to the root of the tip layout.
     */
    private int backgroundRes;
    private String title;
    private String message;

    public MiguDialog(Context context, int backgroundRes, String title, String message) {
        super(context, R.style.CommonDialog);
        this.backgroundRes = backgroundRes;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        findViewById(R.id.tip_layout).setBackgroundResource(backgroundRes);
        ((TextView) findViewById(R.id.tip_title)).setText(title);
        ((TextView) findViewById(R.id.tip_message)).setText(message);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        findViewById(R.id.tip_know).setVisibility(View.GONE);
    }
}
