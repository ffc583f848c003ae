/*
 * Backs a list of history location records, showing each record's memo, its start and end clock
 * times, and how long it lasted. Times arrive as "yyyy-MM-dd HH:mm:ss" strings and are parsed on
 * every bind. They are shown as HH:mm, and their difference is split into days, hours and minutes.
 */
package com.dalvatix.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvatix.model.bean.HistoryLocationBean;
import com.dratavan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 历史轨迹列表
 */
public class HistoryLocationAdapter extends BaseAdapter {
	private  Context context;
	private  ArrayList<HistoryLocationBean> array;
	private  LayoutInflater mLayoutInflater;

	public HistoryLocationAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<HistoryLocationBean> list) {
		if (list != null) {
			// Shallow copy of the caller's list; a null list is ignored.
			array = (ArrayList<HistoryLocationBean>) list.clone();
			notifyDataSetChanged();
		}

	}

	public void clearDataList() {
		if (array != null) {
			array.clear();
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HistoryLocationBean bean;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.history_location_layout_item, null);
			convertView.setTag(viewHolder);
			viewHolder.tv_locationname = convertView
					.findViewById(R.id.tv_locationname);
			viewHolder.tv_time = convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_lasttime = convertView
					.findViewById(R.id.tv_lasttime);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (array.size() != 0 && array != null) {
			bean = array.get(position);
			if (bean != null) {
				viewHolder.tv_locationname.setText(bean.getMemo());
				// Rows with a missing time return early, with the location name and empty time labels.
				if(bean.getStarttime()==null||bean.getEndtime()==null){
					viewHolder.tv_time.setText("");
					viewHolder.tv_lasttime.setText("");
					return convertView;
				}
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// A time that fails to parse keeps the current time, so that end of the row shows
				// now and the duration is measured against it.
				Date starttime = new Date();
				try {
					starttime = format.parse(bean.getStarttime());
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				Date endtime = new Date();
				try {
					endtime = format.parse(bean.getEndtime());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
				viewHolder.tv_time.setText(formattime.format(starttime) + "-"
						+ formattime.format(endtime));

				// Whole units come from integer division with the larger units subtracted. For
				// example, 93,900,000 ms gives 1 day, 26 - 24 = 2 hours and 1565 - 1440 - 120 = 5
				// minutes, shown as "1天2小时5分钟".
				long duration = endtime.getTime() - starttime.getTime();
				long days = duration / (1000 * 60 * 60 * 24);
				long hours = (duration / (1000 * 60 * 60) - days * 24);
				long minutes = (duration / (1000 * 60) - days * 24 * 60 - hours * 60);
				String durationText = "";
				// Days are left out when zero, so a stay of 9,000,000 ms shows as "2小时30分钟".
				if (days != 0) {
					durationText += days + "天";
				}
				// Hours and minutes are always shown, even when 0.
				durationText += hours + "小时";
				durationText += minutes + "分钟";
				viewHolder.tv_lasttime.setText(durationText);
			}

		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_locationname;
		TextView tv_time;
		TextView tv_lasttime;

	}
}
