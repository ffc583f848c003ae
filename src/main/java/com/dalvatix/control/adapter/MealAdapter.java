package com.dalvatix.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratavan.R;

import java.util.List;
import java.util.Map;

/**
 * Plan cells: icon (drawable id), name (months), old_price and cur_price (yuan).
 */
public class MealAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Map<String, Object>> list;

    public MealAdapter(Context context, List<Map<String, Object>> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = mLayoutInflater.inflate(R.layout.meal_item, parent, false);
        }
        Map<String, Object> item = list.get(position);
        TextView tv_month = convertView.findViewById(R.id.tv_month);
        TextView tv_old_price = convertView.findViewById(R.id.tv_old_price);
        TextView tv_cur_price = convertView.findViewById(R.id.tv_cur_price);
        tv_month.setBackgroundResource((Integer) item.get("icon"));
        tv_month.setText(item.get("name") + "个月");
        tv_old_price.setText("原价" + item.get("old_price") + "元");
        tv_cur_price.setText("现价" + item.get("cur_price") + "元");
        return convertView;
    }
}
