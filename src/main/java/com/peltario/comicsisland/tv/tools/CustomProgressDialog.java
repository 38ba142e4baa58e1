/*
 * Progress dialog preset with the loading_off_menu string as its message; everything else is the
 * platform ProgressDialog.
 */
package com.peltario.comicsisland.tv.tools;

import android.app.ProgressDialog;
import android.content.Context;

import com.peltario.comicsisland.tv.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading_off_menu));
    }
}
