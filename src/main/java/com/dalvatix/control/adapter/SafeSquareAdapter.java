/*
 * Lists the places held in SafeSquareBean entries, each row showing a memo, a name, an icon chosen
 * from that name and a radius in metres. setDataList stores a shallow copy of the caller's list
 * and asks the list to redraw. getView inflates or reuses a row through its holder and fills it
 * from the bean at the given position.
 */
package com.dalvatix.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.model.bean.SafeSquareBean;
import com.dratavan.R;

import java.util.ArrayList;

/**
 * 安全广场自定义适配器
 * 
 */
public class SafeSquareAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Null until the first non-null setDataList, so getCount returns zero before then.
     */
    private ArrayList<SafeSquareBean> array;

    public SafeSquareAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<SafeSquareBean> list) {
        if (list == null)
            return;
        // The clone shares the bean objects but not the list, so adding or removing items in the
        // caller's list does not change the rows shown.
        array = (ArrayList<SafeSquareBean>) list.clone();
        notifyDataSetChanged();
    }

    public void clearDataList() {
        // Only the adapter's copy is emptied; the caller's list is left as it was.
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
        // The id equals the position, so it does not follow an item when the list changes.
        return position;
    }

    private Context context;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the holder stored as the tag, so a
        // recycled row skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.safe_square_layout_item, null);
            convertView.setTag(holder);

            holder.ll_square = convertView.findViewById(R.id.ll_square);
            holder.tv_desc = convertView.findViewById(R.id.tv_desc);
            holder.tv_safename = convertView.findViewById(R.id.tv_safename);
            holder.tv_radius = convertView.findViewById(R.id.tv_radius);
            holder.iv_location = convertView.findViewById(R.id.iv_location);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (array.size() == 0 || array == null)
            return convertView;
        SafeSquareBean bean = array.get(position);
        holder.tv_desc.setText(bean.getMemo());
        holder.tv_safename.setText(bean.getName());
        // The two exact names get their icons; any other name gets the plain one.
        if ("学校".equals(bean.getName())) {
            holder.iv_location.setImageResource(R.drawable.safesquare_school);
        } 
        else if("家".equals(bean.getName())){
            holder.iv_location.setImageResource(R.drawable.safesquare_home);
        }
        else holder.iv_location.setImageResource(R.drawable.safesquare_other);
        // The radius is joined directly to the metre unit, so a radius of 500 shows as 500
        // followed by the unit with no space.
        holder.tv_radius.setText(bean.getRadius() + "米");
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_square;
        TextView tv_desc, tv_safename, tv_radius;
        ImageView iv_location;
    }
}
