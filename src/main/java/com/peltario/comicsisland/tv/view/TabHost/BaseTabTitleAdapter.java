/*
 * Abstract source of title views that OpenTabHost reads once per setAdapter call.
 */
package com.peltario.comicsisland.tv.view.TabHost;

import android.view.View;
import android.view.ViewGroup;

/**
 * OpenTabHost 的标题适配器：标题个数、每个标题的控件及其 id。
 */
public abstract class BaseTabTitleAdapter {

    public abstract int getCount();

    /** 第 pos 个标题控件的 id */
    public abstract Integer getTitleWidgetID(int pos);

    /**
     * OpenTabHost always passes null as convertView, so a new view is built on each call.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
