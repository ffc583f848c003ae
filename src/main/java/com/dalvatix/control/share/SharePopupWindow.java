package com.dalvatix.control.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dratavan.R;

/**
 * Bottom share sheet. Positions: 0 QQ, 1 QQ空间, 2 朋友圈, 3 微信好友, 4 邮件, 5 短信, 6 新浪微博.
 * A tap reports the position and closes the sheet.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * Receives the index into ICONS and NAMES of the tapped item, after the sheet has already
	 * closed.
	 */
	public interface OnSelectedListener {
		void onSelected(int position);
	}

	/**
	 * ICONS and NAMES are parallel: entry i of each makes item i, and the loop runs over ICONS, so
	 * both must keep the same length and order.
	 */
	private static final int[] ICONS = { R.drawable.icon_qq, R.drawable.icon_qzone, R.drawable.icon_pyq,
			R.drawable.icon_wechat, R.drawable.icon_mail, R.drawable.icon_sms, R.drawable.icon_sina_weibo };
	private static final String[] NAMES = { "QQ", "QQ空间", "朋友圈", "微信好友", "邮件", "短信", "新浪微博" };

	private OnSelectedListener listener;

	public SharePopupWindow(Context context) {
		// Focusable, so the sheet takes key events and back closes it.
		super(LayoutInflater.from(context).inflate(R.layout.popup_window_share, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setOutsideTouchable(true);
		// On older releases PopupWindow closes on outside taps only when it has a background; a
		// transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ICONS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("name", NAMES[i]);
			items.add(item);
		}
		GridView gv_shareds = getContentView().findViewById(R.id.gv_shareds);
		// The from keys must match the map keys set above; each key fills the view at the same
		// index in the id array.
		gv_shareds.setAdapter(new SimpleAdapter(context, items, R.layout.share_item,
				new String[] { "icon", "name" }, new int[] { R.id.iv_icon, R.id.tv_name }));
		gv_shareds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.onSelected(position);
			}
		});
	}

	public void setSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}
}
