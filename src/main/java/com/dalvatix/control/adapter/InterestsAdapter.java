/*
 * Shows a list of interests, each row a check box and a name, and keeps the map mChecked keyed by
 * list position. setDataList stores a shallow copy of the caller's list and asks the list to
 * redraw. getView fills each row from its bean and writes that bean's state into mChecked. A click
 * listener, set once per inflated row, updates the same map when the user taps a box.
 */
package com.dalvatix.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvatix.model.bean.InterestsBean;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 意兴爱好自定义适配器
 * 
 */
public class InterestsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Null until the first non-null call to setDataList, so getCount reports zero before then.
     */
    private ArrayList<InterestsBean> array;
    // 点击蓝色 复选框时 ，记录对应的状态
    public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();

    public InterestsAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<InterestsBean> list) {
        // A null list is ignored and the adapter keeps showing its previous data.
        if (list == null)
            return;
        // ArrayList.clone copies the list but not the beans, so later adds or removes on the
        // caller's list do not reach the adapter, while edits to a shared bean do.
        array = (ArrayList<InterestsBean>) list.clone();
        notifyDataSetChanged();
    }

    public void clearDataList() {
        // Only the adapter's copy is emptied; the list passed to setDataList keeps its items.
        if (array != null)
            array.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when items are inserted or removed.
        return position;
    }

    private Context context;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder and listener are created only for a newly inflated row; a recycled row brings
        // both through its tag. That is why the listener reads the position from the box's tag
        // instead of capturing it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.interests_layout_item, null);
            convertView.setTag(holder);
            holder.cb_interests = convertView.findViewById(R.id.cb_interests);
            // A click listener fires only on user taps, so the setChecked calls made while binding
            // below never write into mChecked through it.
            holder.cb_interests.setOnClickListener(new View.OnClickListener() {// 注意不是setOnCheckedChangeListener

                        @Override
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;
                            // By the time onClick runs the box has already toggled, so isChecked
                            // gives the new state; the key is the Integer position that getView
                            // stored as the tag.
                            mChecked.put((Integer) cb.getTag(), cb.isChecked());
                        }

                    });

            holder.tv_interests = convertView.findViewById(R.id.tv_interests);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (array.size() == 0 || array == null)
            return convertView;
        InterestsBean bean = array.get(position);
        if (bean == null)
            return convertView;
        // 1:打开 0：关闭
        if ("1".equals(bean.getChecked())) {
            holder.cb_interests.setChecked(true);
        } else {
            holder.cb_interests.setChecked(false);
        }

        // Binding overwrites any recorded state for this position with the bean's value; the tag
        // tells the click listener which position the (possibly recycled) row shows now.
        mChecked.put(position, holder.cb_interests.isChecked());
        holder.cb_interests.setTag(position);
        holder.tv_interests.setText(bean.getName());
        return convertView;
    }

    class ViewHolder {
        CheckBox cb_interests;
        TextView tv_interests;
    }

}
