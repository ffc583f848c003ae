/*
 * Lists search results, each row showing a location name and a memo. setDataList stores a shallow
 * copy of the caller's list, ignores null and asks the list to redraw; clearDataList empties that
 * copy. getView reuses rows through a holder and fills both text views from the bean at the
 * position.
 */
package com.dalvatix.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvatix.model.bean.SafeSquareSearchBean;
import com.dratavan.R;

import java.util.ArrayList;

/**
 * 安全广场搜索自定义适配器
 * 
 */
public class SafeSquareSearchAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<SafeSquareSearchBean> array;
    public SafeSquareSearchAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        
    }
    public void setDataList(ArrayList<SafeSquareSearchBean> list) {
        if(list==null)return;
        // Later adds or removes on the caller's list do not reach the adapter, though the bean
        // objects themselves are shared.
        array = (ArrayList<SafeSquareSearchBean>)list.clone();
        notifyDataSetChanged();
    }
    public void clearDataList(){
        if(array!=null)array.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return array==null?0:array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items are inserted or removed.
        return position;
    }
    private Context context;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row gets its holder filled; a recycled row brings its holder
        // through the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.safe_square_search_layout_item, null);
            convertView.setTag(holder);
           
            holder.tv_location = convertView.findViewById(R.id.tv_location); 
            holder.tv_desc = convertView.findViewById(R.id.tv_desc); 
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if(array.size()==0||array==null)return convertView;
        SafeSquareSearchBean bean = array.get(position);
        holder.tv_desc.setText(bean.getMemo());
        holder.tv_location.setText(bean.getName());
        return convertView;
    }
    class ViewHolder{
        TextView tv_location,tv_desc;
    }
}
