package com.dalvatix.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvatix.model.bean.WatchBean;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.List;

/**
 * Watches of the main screen's gallery. The first and last items are empty beans shown as
 * "add a watch"; the others show the child's face. The selected item is drawn opaque.
 */
public class WatchAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<WatchBean> list;
    private int selectItem;

    public WatchAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<WatchBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem, parent, false);
        }
        ImageView iv = convertView.findViewById(R.id.iv);
        if (position == 0 || position == list.size() - 1) {
            iv.setImageResource(R.drawable.addwatch);
        } else {
            Util.getImgFromService(iv, list.get(position).getFaceurl());
        }
        convertView.setAlpha(position == selectItem ? 1f : 0.5f);
        return convertView;
    }
}
