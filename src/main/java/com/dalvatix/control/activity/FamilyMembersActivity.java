/*
 * Shows the family members linked to the current watch and lets the user invite, remove, call, or
 * pass role "2" to one of them. processLogic posts to /home/list, and list_callback stores the
 * parsed members in membersList and hands them to the adapter. The menu, delete, transfer and call
 * handlers all read membersList by the tapped position, so they depend on it matching the rows the
 * adapter shows. Successful delete and transfer responses call processLogic again to reload the
 * list. Invitations go through the system contact picker, and onActivityResult posts one
 * /home/invite request for each phone number of the picked contact.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.control.adapter.FamilyMembersAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.Family;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.FamilyMembersParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyMembersActivity extends BaseActivity {
	private TextView comment_title_tv;
	private LinearLayout ll_title_right_button;
	private ListView lv_familymembers;
	private ArrayList<Family> membersList;
	private FamilyMembersAdapter familyMembersAdapter;
	/**
	 * Request code passed to startActivityForResult in showInvitationDialog; onActivityResult does
	 * not compare reqCode with it and handles every result that carries data the same way.
	 */
	private final int PICK_CONTACT = 10;
	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	public void onClick(View v) {
		    switch (v.getId()) {
			case R.id.ll_title_right_button:
				showInvitationDialog();
				break;

			
			}
	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("家庭成员");
		ll_title_right_button = findViewById(R.id.ll_title_right_button);
		// The invite button in the title bar is visible only when the locally stored role is
		// exactly "2"; any other value, including null, hides it.
		if("2".equals(Util.getRole(context))){
			ll_title_right_button.setVisibility(View.VISIBLE);
		}else{
			ll_title_right_button.setVisibility(View.GONE);
		}
		
		lv_familymembers = findViewById(R.id.lv_familymembers);
		lv_familymembers.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on the current user's own row, whose userid equals the local uuid, opens
				// nothing. Every other row opens the action menu for that position. Taps are
				// ignored while membersList is null or empty.
				if (membersList != null && membersList.size() != 0
						   && position >= 0) {
				    Family bean = membersList.get(position);
					   if (bean != null
							   && !Util.getUuid(context).equals(bean.getUserid())) {
						   if (context != null) {
							   showMenuDialog(position);
								   
						   }
					   }
				}
			}
			
		});
 		familyMembersAdapter = new FamilyMembersAdapter(context);
 		lv_familymembers.setAdapter(familyMembersAdapter);
 		resetCurrentUserRole();
		
	}

	/**
	 * Per-member action menu. The delete and transfer entries are hidden unless the local role is
	 * "2", while the call entry is always shown. Every entry reads the member again from
	 * membersList at curItem when it is used.
	 */
	private void showMenuDialog(int curItem) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_multi_button,
				null);
		LinearLayout ll_delete = v
				.findViewById(R.id.ll_delete);
		LinearLayout ll_giveadmin = v
				.findViewById(R.id.ll_giveadmin);
		LinearLayout ll_call = v
				.findViewById(R.id.ll_call);
		TextView tv_title = v
				.findViewById(R.id.tv_title);
		Family bean = membersList.get(curItem);
		tv_title.setText(bean.getRelationship());
		if("2".equals(Util.getRole(context))){
			ll_delete.setVisibility(View.VISIBLE);
			ll_giveadmin.setVisibility(View.VISIBLE);
		}else{
			ll_delete.setVisibility(View.GONE);
			ll_giveadmin.setVisibility(View.GONE);
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// The dialog is shown before its window content is set, because an AlertDialog installs
		// its own layout when first shown; setting the view afterwards replaces that layout. The
		// width is 250 converted by Util.dip2px, and the height wraps the content.
		dialog.show();
		window.setContentView(v);
		window.setLayout(Util.dip2px(this, 250), LayoutParams.WRAP_CONTENT);
		ll_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDelDialog(curItem);
				dialog.dismiss();
			}
		});
		ll_giveadmin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRoleDialog(curItem);
				dialog.dismiss();
			}
		});
		ll_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Family bean  = membersList.get(curItem);
				 // The CALL action dials the member's mobile number directly instead of opening
				 // the dialer, so it needs the CALL_PHONE permission at runtime.
				 Intent intent = new Intent(  
						          "android.intent.action.CALL", Uri.parse("tel:"+  
						          bean.getMobile()));    
						        startActivity(intent); 
						        dialog.dismiss();
			}
		});
		
	}

	/**
	 * Confirmation prompt for handing role "2" to the member at curItem. The message names that
	 * member by relationship.
	 */
	private void showRoleDialog(int curItem) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_two_button,
				null);
		TextView tv_title = v
				.findViewById(R.id.tv_title);
		TextView tv_value = v
				.findViewById(R.id.tv_value);
		TextView tv_ok = v
				.findViewById(R.id.tv_ok);
		TextView tv_cancel = v
				.findViewById(R.id.tv_cancel);
		tv_title.setText("提醒");
		Family bean = membersList.get(curItem);
		tv_value.setText("手表的管理员权限将转让给"+bean.getRelationship());
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(v);
		window.setLayout(Util.dip2px(this, 250), LayoutParams.WRAP_CONTENT);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Family bean = membersList.get(curItem);
				// On confirm, one /home/mchange request is sent for each member whose role is "2".
				// Each request carries that member's id as "id" and the chosen member's id as
				// "tid". With a single such member one request goes out, and with none nothing is
				// sent.
				for(Family member :membersList){
					if("2".equals(member.getRole())){
						postRole(member.getId(),bean.getId());
					}
				}
				
				dialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void postRole(String id, String tid) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/home/mchange";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("id", id);
		vo.requestDataMap.put("tid", tid);
		getDataFromServer(vo, role_callback, true);
		
	}
	/**
	 * Handles the transfer response. Code "1" reloads the list, calls resetCurrentUserRole, hides
	 * the invite button and shows a toast. A missing code or any other code leaves the screen
	 * unchanged.
	 */
	private DataCallback<HashMap<String, Object>> role_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			String code = (String) returnObj.get("code");
			if (code != null&& "1".equals(code)) {
				processLogic();
				resetCurrentUserRole();
                ll_title_right_button.setVisibility(View.GONE);
				ToastUtil
                .show(context, "操作成功");
				
			}
		}
	};
	/**
	 * Confirmation prompt for removing the member at curItem. The message names the child returned
	 * by Util.getCname.
	 */
	private void showDelDialog(int curItem) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_two_button,
				null);
		TextView tv_title = v
				.findViewById(R.id.tv_title);
		TextView tv_value = v
				.findViewById(R.id.tv_value);
		TextView tv_ok = v
				.findViewById(R.id.tv_ok);
		TextView tv_cancel = v
				.findViewById(R.id.tv_cancel);
		tv_title.setText("提醒");
		tv_value.setText("即将删除该用户对"+ Util.getCname(context) +"的关注权限");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(v);
		window.setLayout(Util.dip2px(this, 250), LayoutParams.WRAP_CONTENT);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Family bean = membersList.get(curItem);
				// Only the member's record id is sent; unlike /home/list and /home/invite, the
				// request carries no watch id.
				postDelete(bean.getId());
				
				dialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}

	private void postDelete(String id) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/home/del";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("id", id);
		getDataFromServer(vo, del_callback, true);
		
	}
	/**
	 * A successful delete only reloads the list, with no toast. Other codes are ignored.
	 */
	private DataCallback<HashMap<String, Object>> del_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			String code = (String) returnObj.get("code");
			if (code != null&& "1".equals(code)) {
				processLogic();
				
		        
			}
		}
	};
	/**
	 * Invitation prompt. Confirming opens the system contact picker with PICK_CONTACT, and the
	 * chosen contact arrives in onActivityResult.
	 */
	private void showInvitationDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_two_button,
				null);
		TextView tv_title = v
				.findViewById(R.id.tv_title);
		TextView tv_value = v
				.findViewById(R.id.tv_value);
		TextView tv_ok = v
				.findViewById(R.id.tv_ok);
		TextView tv_cancel = v
				.findViewById(R.id.tv_cancel);
		tv_title.setText("提示");
		tv_value.setText("被邀请的家庭成员使用对应的手机号登陆客户端，将直接完成手表绑定");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(v);
		window.setLayout(Util.dip2px(this, 250), LayoutParams.WRAP_CONTENT);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);   
				startActivityForResult(intent, PICK_CONTACT);
				dialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.family_members_layout);
		MychildrenApplication.getInstance().addActivity(this);

		
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/home/list";
		vo.context = context;
		vo.jsonParser = new FamilyMembersParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		// The list is scoped to the watch id returned by Util.getWid.
		vo.requestDataMap.put("watchid", Util.getWid(this));
		getDataFromServer(vo, list_callback, true);
		
	}

	@Override
	protected void setListener() {
		ll_title_right_button.setOnClickListener(this);
		
	}
	private DataCallback<HashMap<String, Object>> list_callback = new DataCallback<HashMap<String, Object>>() {
		@SuppressWarnings("unchecked")
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			
			// membersList is replaced by whatever the parser stored under "members". If that is
			// null, the adapter keeps its old rows while membersList becomes null, so row taps do
			// nothing until the next load succeeds.
			membersList = (ArrayList<Family>) returnObj.get("members");
			if (membersList != null) {
				familyMembersAdapter.setDataList(membersList);
			}
			
		}
	};
	public void back(View view) {
		back();
	};

	/**
	 * Before finishing, hides the soft keyboard using the decor view's window token. peekDecorView
	 * returns null when the window has no decor yet, and then the keyboard step is skipped.
	 */
	protected void back() {
		super.back();
		View decorView = getWindow().peekDecorView();  
		    if (decorView != null) {  
		      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		      inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);  
		} 
		finish();
	}
	 @Override 
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// A pick cancelled with no data intent returns here. Results other than RESULT_OK are also
		// ignored.
		if (data == null) return;
		if (resultCode==RESULT_OK) { //是否选择，没选择就不会继续
	        ContentResolver contentResolver = getContentResolver(); 
			Uri contactData = data.getData(); //返回的data其实就是你选择的联系人的URI 
			@SuppressWarnings("deprecation")
			Cursor cursor = null;
			if (contactData != null) {
				 cursor = contentResolver.query(contactData, null ,null ,null, null ); //查询该URI得到相应联系人信息 的Cursor
			}
			// The first row of the contact query supplies the contact _ID, which is then used to
			// query the phone table by CONTACT_ID. A contact with three numbers produces three
			// separate invitation requests.
			if (cursor!= null && cursor.moveToFirst()) { //获取联系人ID 
				String contactId = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts._ID)); //获取联系人电话号码的URI 
				Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; //根据联系人ID查询到该联系人的电话号码，可能是多个 
                Cursor phoneCursor = contentResolver.query(phoneUri, null,ContactsContract.CommonDataKinds .Phone.CONTACT_ID + " = ?", new String[]{contactId}, null); //遍历游标，获取所有电话号码 
                while (phoneCursor.moveToNext()) {
                	// Only spaces are removed, so "138 0000 0000" becomes "13800000000"; dashes
                	// and other separators are kept.
                	String phoneNum = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", ""); 
                	postInvitation(phoneNum);
                }  
                if(phoneCursor!=null){ 	
                	phoneCursor.close(); 
                	}
			} 
			if(cursor!=null){ 
				cursor.close(); 
				} }
        }


	private void postInvitation(String phoneNum) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/home/invite";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		vo.requestDataMap.put("mobile", phoneNum);
		getDataFromServer(vo, invite_callback, true);
		
	}
	/**
	 * Handles each invitation response. Code "1" shows a success toast, and any other result is
	 * ignored silently.
	 */
	private DataCallback<HashMap<String, Object>> invite_callback= new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			String code = (String) returnObj.get("code");
			if (code != null&& "1".equals(code)) {
				ToastUtil
                .show(context, "邀请成功");
				
			}
			
		}
	};
}
