/*
 * Backs a list of family members, filling each row with a face image, a relationship label, the
 * mobile number and an admin marker. setDataList stores a copy of the caller's list. Each bind
 * takes the face from the remote URL when there is one; otherwise it picks a drawable from how the
 * relationship ends. It also prefixes "(我)" when the row's userid equals this user's uuid.
 */
package com.dalvatix.control.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.model.bean.Family;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;

/**
 * 家人列表
 */
public class FamilyMembersAdapter extends BaseAdapter {
	private  Context context;
	private  ArrayList<Family> array;
	private  LayoutInflater mLayoutInflater;

	public FamilyMembersAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<Family> list) {
		if (list != null) {
			// Shallow copy of the caller's list; a null list is ignored and the current rows are
			// kept.
			array = (ArrayList<Family>) list.clone();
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
		final Family bean;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.family_members_layout_item, null);
			// Setting the tag before the holder's fields are filled works because the same holder
			// object is stored.
			convertView.setTag(viewHolder);
			viewHolder.ll_id = convertView.findViewById(R.id.ll_id);
			viewHolder.iv_face = convertView.findViewById(R.id.iv_face);
			viewHolder.tv_membername = convertView
					.findViewById(R.id.tv_membername);
			viewHolder.tv_mobile = convertView
					.findViewById(R.id.tv_mobile);
			viewHolder.tv_admin = convertView
					.findViewById(R.id.tv_admin);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (array.size() != 0 && array != null) {
			bean = array.get(position);
			// Stores the member's id on ll_id, where any code holding that view can read it back
			// with getTag().
			viewHolder.ll_id.setTag(bean.getId());
			// A face URL takes priority. Otherwise the relationship's ending picks a drawable:
			// "孩子妈妈" ends with "妈妈" and gets relationship_type_2, while anything unmatched or
			// empty falls back to relationship_type_0.
			if (!TextUtils.isEmpty(bean.getFaceurl())) {

				Util.getImgFromService(viewHolder.iv_face, bean.getFaceurl());

			} else if (!TextUtils.isEmpty(bean.getRelationship())
					&& bean.getRelationship().endsWith("爸爸")) {
				viewHolder.iv_face
						.setImageResource(R.drawable.relationship_type_1);

			} else if (!TextUtils.isEmpty(bean.getRelationship())
					&& bean.getRelationship().endsWith("妈妈")) {
				viewHolder.iv_face
						.setImageResource(R.drawable.relationship_type_2);
			} else if (!TextUtils.isEmpty(bean.getRelationship())
					&& bean.getRelationship().endsWith("爷爷")) {
				viewHolder.iv_face
						.setImageResource(R.drawable.relationship_type_3);
			} else if (!TextUtils.isEmpty(bean.getRelationship())
					&& bean.getRelationship().endsWith("奶奶")) {
				viewHolder.iv_face
						.setImageResource(R.drawable.relationship_type_4);

			} else {
				viewHolder.iv_face
						.setImageResource(R.drawable.relationship_type_0);
			}
            String relationship=bean.getRelationship();
            // Marks the current user's own row: relationship "妈妈" becomes "(我)妈妈", and a null
            // relationship becomes "(我)".
            if(Util.getUuid(context).equals(bean.getUserid())){
            	relationship="(我)"+(relationship == null ? "" : relationship);
            }
			viewHolder.tv_membername.setText(relationship);
			viewHolder.tv_mobile.setText(bean.getMobile());

			// The admin marker shows for any non-empty role other than "1" and is hidden for "1",
			// null or an empty role.
			if (!TextUtils.isEmpty(bean.getRole())&&!"1".equals(bean.getRole())) {
				viewHolder.tv_admin.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_admin.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_id ;
		ImageView iv_face;
		TextView tv_membername;
		TextView tv_mobile;
		TextView tv_admin;
	}
}
