/*
 * Generic list adapter. Subclasses supply the row layout and bind each row in initView, while this
 * class holds the data list, counts it and reuses convertView. Inside initView, a subclass can
 * call getView(convertView, id) to look each child view up once; the result is then reused through
 * a SparseArray stored in the row's tag.
 */
package com.peltario.comicsisland.tv.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局 getContentView() 并在 initView 中绑定数据，
 * getView(View, int) 按 id 查找并缓存条目里的控件。
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected List<T> list = new ArrayList<T>();

    /** 条目布局 id */
    public abstract int getContentView();

    /** 绑定 position 处的数据 */
    public abstract void initView(View convertView, int position, ViewGroup parent);

    /** 使用传入的列表本身（不复制），之后对它的修改会直接反映出来 */
    public void setList(List<T> list) {
        this.list = list;
    }

    /**
     * Appends the items and notifies the list view. setList and cleanList do not notify, so their
     * callers must call notifyDataSetChanged themselves.
     */
    public void addList(List<T> list) {
        if (this.list == null) {
            this.list = new ArrayList<T>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /** 换成空列表，之前传入的列表不受影响 */
    public void cleanList() {
        this.list = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        // A null list passed to setList counts as empty here.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false because the list view adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getContentView(), parent, false);
        }
        initView(convertView, position, parent);
        return convertView;
    }

    /**
     * 查找条目中的控件，结果缓存在条目的 tag 里。
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(View convertView, int id) {
        // The row's tag is reserved for this cache; a subclass that stores some other object there
        // would make this cast fail.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            convertView.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
