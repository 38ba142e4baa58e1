/*
 * A tip dialog on the shared tip layout showing the login prompt title and message, closed by the
 * acknowledge button.
 */
package com.peltario.comicsisland.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;

/**
 * 咪咕登录页打开时的提示：请登录咪咕账号，按“知道了”关闭
 */
public class MiGuLoginDialog extends Dialog {

    public MiGuLoginDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_title)).setText(R.string.migu_toast_1);
        ((TextView) findViewById(R.id.tip_message)).setText(R.string.migu_toast_2);
        // Reuses the click-to-dismiss and focus-frame behaviour and takes focus, so one OK press
        // closes the dialog.
        FeedBackDialog.setKnowButton(this, findViewById(R.id.tip_know));
    }
}
