/*
 * Backs a list of alarm rows and calls the server when a row's switch or delete control is tapped.
 * Edit mode, set through setIsEdit, shows the edit and delete controls and hides the switch;
 * outside edit mode the switch shows each bean's on/off state. A switch tap flips the bean and its
 * icon at once and posts /watch/editbell. A delete tap records the id and posts /watch/delbell.
 * Both callbacks report back by sending numbered messages to the handler, which removes deleted
 * rows, refreshes and shows toasts on the thread that created the adapter.
 */
package com.dalvatix.control.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.model.bean.ClockBean;
import com.dalvatix.model.engine.MainEngine;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 闹钟适配器
 */

public class Clockadapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Shallow copy of the list given to setDataList. Removing a row here leaves the caller's list
	 * untouched, but the beans are shared, so switch taps also change the caller's beans.
	 */
	private  ArrayList<ClockBean> array;
	/**
	 * When true, rows show the edit and delete controls and hide the switch.
	 */
	private boolean isEdit = false;
	private Activity context;
	/**
	 * Id of the most recent delete request; the delete callback removes that row.
	 */
	private String deleteId;

	private ProgressDialog mProgressDialog;

	public Clockadapter(Activity context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is ignored and the current rows are kept.
	 */
	public void setDataList(ArrayList<ClockBean> list) {
		if (list != null) {
			array = (ArrayList<ClockBean>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void setIsEdit(boolean edit) {
		isEdit = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

	/**
	 * Clears only the internal copy; the list passed to setDataList is not affected.
	 */
	public void clearDataList() {
		if (array != null) {
			array.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClockBean bean;

		ViewHolder viewHolder;

		// Inflates a row and caches its views in a ViewHolder only when there is no view to
		// recycle; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.clock_item, null);
			viewHolder.et_clock = convertView.findViewById(R.id.et_clock);
			viewHolder.et_prompt = convertView.findViewById(R.id.et_prompt);
			viewHolder.iv_on = convertView.findViewById(R.id.iv_on);
			viewHolder.iv_delete = convertView
					.findViewById(R.id.iv_delete);
			viewHolder.iv_edit = convertView
					.findViewById(R.id.iv_edit);
			viewHolder.ll_delete= convertView
					.findViewById(R.id.ll_delete);	
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both visibilities are set on every bind because a recycled row may come from the other
		// mode.
		if (isEdit) {
			viewHolder.iv_edit.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_edit.setVisibility(View.GONE);
		}
		
		if (isEdit) {
			viewHolder.ll_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ll_delete.setVisibility(View.GONE);
		}

		if (array.size() != 0 && array != null) {

			bean = array.get(position);

			// Listeners are rebuilt on every bind so that a recycled row acts on the bean now at
			// this position; the delete area and the delete icon trigger the same delete.
			viewHolder.iv_on
			.setOnClickListener(new OnOffClickListener(bean));
			viewHolder.ll_delete
			.setOnClickListener(new DelClickListener(bean));
			viewHolder.iv_delete
					.setOnClickListener(new DelClickListener(bean));
			
			if (bean != null) {
				viewHolder.et_prompt.setText(bean.getName());
				viewHolder.et_clock.setText(bean.getDate().toString());


				// The switch is shown only outside edit mode, and its icon follows the bean's
				// switchOn flag.
				if (!isEdit && bean.isSwitchOn()) {
					viewHolder.iv_on.setVisibility(View.VISIBLE);
					viewHolder.iv_on.setImageResource(R.drawable.button_on);
				} else if(!isEdit) {
					viewHolder.iv_on.setVisibility(View.VISIBLE);
					viewHolder.iv_on.setImageResource(R.drawable.button_off);
				}else if(isEdit){
					viewHolder.iv_on.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	class ViewHolder {
		TextView et_clock;
		TextView et_prompt;
		ImageView iv_on;
		ImageView iv_delete;
		ImageView iv_edit;
		LinearLayout ll_delete;
	}

	/**
	 * Sends a delete request for the id of the bean bound when the listener was created.
	 */
	class DelClickListener implements View.OnClickListener {
		private ClockBean bean;

		public DelClickListener(ClockBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			postDel(bean.getId());
		}

	}

	class OnOffClickListener implements View.OnClickListener {

		private ClockBean bean;

		public OnOffClickListener(ClockBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// The bean's flag and the icon change right away, before the server replies; the
			// request carries state "0" for off and "1" for on.
			ImageView  iv_on = (ImageView) v;
			if (bean.isSwitchOn()) {
				iv_on.setImageResource(R.drawable.button_off);
				bean.setSwitchOn(false);
				postUpdate(bean.getId(), "0");
			} else {
				iv_on.setImageResource(R.drawable.button_on);
				bean.setSwitchOn(true);
				postUpdate(bean.getId(), "1");
			}
		}

	}

	/**
	 * A reply with code "1" posts message 2, and any other reply posts message 3 with its txt. A
	 * null reply posts no message, so neither toast appears.
	 */
	MainEngine.MyICallBack<HashMap<String, Object>> update_call_back = new MainEngine.MyICallBack<HashMap<String, Object>>() {
		@Override
		public void onTaskFinish(HashMap<String, Object> params) {
			if (params != null) {
				if ("1".equals(params.get("code"))) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = params.get("txt");
					handler.sendMessage(msg);
				}
			}
		}

	};

	/**
	 * Identifies the alarm by its id, together with the watch id, app version and uuid; state is
	 * "1" or "0".
	 */
	private void postUpdate(String id,String state) {

		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/editbell";
		info_vo.context = context;
		info_vo.jsonParser = new CommonParser();
		info_vo.requestDataMap = new HashMap<String, String>();

		info_vo.requestDataMap.put("v", Util.getVersion(context));
		info_vo.requestDataMap.put("watchid", Util.getWid(context));
		info_vo.requestDataMap.put("uuid", Util.getUuid(context));
		info_vo.requestDataMap.put("id", id);
		info_vo.requestDataMap.put("state", state);

		MainEngine.getInstance().getData(info_vo, update_call_back);
	}

	/**
	 * On success, posts message 1, which removes the first bean whose id matches deleteId from the
	 * local copy on the main thread and refreshes. Otherwise it posts message 0, with txt when there was a reply.
	 */
	MainEngine.MyICallBack<HashMap<String, Object>> del_call_back = new MainEngine.MyICallBack<HashMap<String, Object>>() {
		@Override
		public void onTaskFinish(HashMap<String, Object> params) {
			if (params != null && "1".equals(params.get("code"))) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			} else {

				Message msg = new Message();
				msg.what = 0;
				if (params != null)
					msg.obj = params.get("txt");
				handler.sendMessage(msg);
			}

		}
	};
	/**
	 * Runs on the thread that created the adapter. Message 0 shows a failed delete's txt, 1
	 * removes the deleted row and refreshes, 2 confirms a saved switch and refreshes, and 3 shows
	 * a failed switch's txt. Messages 2 and 3 also close the progress dialog if one exists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != null)
					ToastUtil.show(context, msg.obj.toString());
				break;
			case 1:
				// The loop breaks right after remove, so the for-each never advances its iterator
				// over the changed list; only the first bean with a matching id is removed.
				for (ClockBean clockBean : array) {
					if (clockBean.getId().equals(deleteId)) {
						array.remove(clockBean);
						break;
					}
				}
				notifyDataSetChanged();
				ToastUtil.show(context, "刪除成功");
				break;
			case 2:
				ToastUtil.show(context, "保存成功");
				notifyDataSetChanged();
				closeProgressDialog();
				break;
			case 3:
				closeProgressDialog();
				if (msg.obj != null)
					ToastUtil.show(context, msg.obj.toString());
				break;
			default:
				break;
			}
		}

	};

	private void postDel(String id) {

		// The id is stored before sending so that message 1 from the delete callback knows which
		// row to remove.
		this.deleteId = id;

		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/delbell";
		info_vo.context = context;
		info_vo.jsonParser = new CommonParser();
		info_vo.requestDataMap = new HashMap<String, String>();

		info_vo.requestDataMap.put("v", Util.getVersion(context));
		info_vo.requestDataMap.put("watchid", Util.getWid(context));
		info_vo.requestDataMap.put("uuid", Util.getUuid(context));
		info_vo.requestDataMap.put("id", deleteId);

		MainEngine.getInstance().getData(info_vo, del_call_back);
	}

	private void showProgressDialog() {

		// One ProgressDialog is kept per adapter and created on first use.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
		}
		mProgressDialog.setTitle("加载");
		mProgressDialog.setMessage("加载中");
		mProgressDialog.show();
	}

	private void closeProgressDialog() {

		// Does nothing when no dialog was ever created.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
