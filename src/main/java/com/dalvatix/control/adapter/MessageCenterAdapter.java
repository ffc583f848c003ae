/*
 * Lists message entries, each row showing an icon and type label chosen from the message type, the
 * content and memo, and the message time split into a day label and a clock part. setDataList
 * keeps the caller's list object itself, so clearDataList empties that same list. getView inflates
 * or reuses a row through its holder and turns the day into a word with getDayMemo when it is one
 * of the last three days. It fills the remaining views from the bean. Before a new icon is set,
 * drawableToBitmap and destroyBitmap are applied to the icon already in the row.
 */
package com.dalvatix.control.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.model.bean.MapBean;
import com.dalvatix.model.bean.MessageCenterBean;
import com.dratavan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息中心自定义适配器
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MessageCenterAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts as an empty list rather than null; setDataList replaces it with the caller's own
     * list, not a copy.
     */
    private ArrayList<MessageCenterBean> array = new ArrayList<MessageCenterBean>();

    public MessageCenterAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<MessageCenterBean> list) {
        if (list == null)
            return;
        // With no copy taken, later changes the caller makes to this list appear on the next
        // redraw.
        array = list;
        notifyDataSetChanged();
    }

    public void clearDataList() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent with attachToRoot false gives the row layout params from
            // the list without adding it to the list here.
            convertView = mLayoutInflater.inflate(R.layout.message_center_layout_item, parent, false);
            convertView.setTag(holder);

            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_subtime = convertView.findViewById(R.id.tv_subtime);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (array.size() == 0 || array == null)
            return convertView;
        MessageCenterBean bean = array.get(position);
        if (bean == null)
            return convertView;
        if (holder.iv_icon.getDrawable() != null) {
            destroyBitmap(drawableToBitmap(holder.iv_icon.getDrawable()));
        }

        // The time must hold a day part and a clock part separated by a space, because both split
        // results are read. The first goes through getDayMemo into tv_time and the second goes to
        // tv_subtime further down.
        String time = bean.getTime();
        String day = time.split(" ")[0];
        day = getDayMemo(day);
        holder.tv_time.setText(day);

        // Types "1" to "9" each pick an icon, with "6" and "7" sharing the same one. Any other
        // value, null included, gets the generic message icon. In every branch the label comes
        // from MapBean.msgMap under the same type key.
        if ("1".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.loca);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("2".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.start);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("3".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.arrive);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("4".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.botte);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("5".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.sos);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("6".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.pin);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("7".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.pin);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("8".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.s_listen);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else if ("9".equals(bean.getType())) {
            holder.iv_icon.setImageResource(R.drawable.recharge);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        } else {
            holder.iv_icon.setImageResource(R.drawable.msg);
            holder.tv_type.setText(MapBean.msgMap.get(bean.getType()));
        }

        holder.tv_subtime.setText(time.split(" ")[1]);
        holder.tv_title.setText(bean.getContent());
        holder.tv_content.setText(bean.getMemo());
        return convertView;
    }

    /**
     * Returns the day unchanged unless it equals today's, yesterday's or the day before
     * yesterday's date in yyyy-MM-dd form, in which case the matching word is returned. Only a day
     * part written in exactly that zero-padded form can match.
     */
    private String getDayMemo(String day) {
        Calendar rightNow = Calendar.getInstance();// 取当前日期。
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today=format.format(date);
        if (today.equals(day)) {
            day = "今天";
        }
        rightNow.setTime(date);
        // Calendar.add rolls across month and year ends, so stepping back one day from the first
        // of a month gives the last day of the month before.
        rightNow.add(Calendar.DAY_OF_MONTH, -1);
        date = rightNow.getTime();// 取出昨天日期。
        String yesterday=format.format(date);
        // Once day has been replaced by a word it cannot equal a formatted date, so at most one of
        // the three replacements takes effect.
        if (yesterday.equals(day)) {
            day = "昨天";
        }

        rightNow.add(Calendar.DAY_OF_MONTH, -1);
        date = rightNow.getTime();// 取出前天日期。
        String dayBeforeYesterday=format.format(date);
        if (dayBeforeYesterday.equals(day)) {
            day = "前天";
        }
        return day;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565 is used;
        // the bitmap is sized to the drawable's intrinsic width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints into its current bounds, so they are set to the bitmap size before
        // drawing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 销毁Bitmap 手工管理bitmap内存
     */
    private void destroyBitmap(Bitmap photo) {
        // Null and already recycled bitmaps are skipped, so a second call on the same bitmap does
        // nothing.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_content, tv_title, tv_subtime, tv_type, tv_time;
    }

}
