package com.dalvatix.control.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.AffectionParser;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the watch's quick numbers (fields 1 to 3) and its kinship numbers (fields 4 to 10); one
 * field is selected at a time for delete and contact-pick.
 */
public class AffectionActivity extends BaseActivity {
	private EditText et_quick1;
	private EditText et_quick2;
	private EditText et_quick3;
	private EditText et_quick4;
	private EditText et_quick5;
	private EditText et_quick6;
	private EditText et_quick7;
	private EditText et_quick8;
	private EditText et_quick9;
	private EditText et_quick10;
	private ImageView iv_pic1;
	private ImageView iv_cw1;
	private ImageView iv_pic2;
	private ImageView iv_cw2;
	private ImageView iv_pic3;
	private ImageView iv_cw3;
	private ImageView iv_pic4;
	private ImageView iv_cw4;
	private ImageView iv_pic5;
	private ImageView iv_cw5;
	private ImageView iv_pic6;
	private ImageView iv_cw6;
	private ImageView iv_pic7;
	private ImageView iv_cw7;
	private ImageView iv_pic8;
	private ImageView iv_cw8;
	private ImageView iv_pic9;
	private ImageView iv_cw9;
	private ImageView iv_pic10;
	private ImageView iv_cw10;
	private TextView comment_title_tv;
	/**
	 * Each touch listener records which field is selected; returning false lets the EditText still
	 * take focus and show the keyboard.
	 */
	private View.OnTouchListener selectQuick1 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(1);
			return false;
		}
	};
	private View.OnTouchListener selectQuick2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(2);
			return false;
		}
	};
	private View.OnTouchListener selectQuick3 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(3);
			return false;
		}
	};
	private View.OnTouchListener selectQuick4 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(4);
			return false;
		}
	};
	private View.OnTouchListener selectQuick5 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(5);
			return false;
		}
	};
	private View.OnTouchListener selectQuick6 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(6);
			return false;
		}
	};

	private View.OnTouchListener selectQuick7 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(7);
			return false;
		}
	};

	private View.OnTouchListener selectQuick8 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(8);
			return false;
		}
	};

	private View.OnTouchListener selectQuick9 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(9);
			return false;
		}
	};

	private View.OnTouchListener selectQuick10 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			resetbutton(10);
			return false;
		}
	};

	/**
	 * Selected field, 1 to 10; 0 means no field is selected, so delete and contact-pick do
	 * nothing.
	 */
	private int selectedIndex;

	private static final int PICK_CONTACT = 0;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		et_quick1 = findViewById(R.id.et_quick1);
		et_quick2 = findViewById(R.id.et_quick2);
		et_quick3 = findViewById(R.id.et_quick3);
		et_quick4 = findViewById(R.id.et_quick4);

		et_quick5 = findViewById(R.id.et_quick5);
		et_quick6 = findViewById(R.id.et_quick6);
		et_quick7 = findViewById(R.id.et_quick7);
		et_quick8 = findViewById(R.id.et_quick8);
		et_quick9 = findViewById(R.id.et_quick9);
		et_quick10 = findViewById(R.id.et_quick10);

		iv_pic1 = findViewById(R.id.iv_pic1);
		iv_cw1 = findViewById(R.id.iv_cw1);
		iv_pic2 = findViewById(R.id.iv_pic2);
		iv_cw2 = findViewById(R.id.iv_cw2);
		iv_pic3 = findViewById(R.id.iv_pic3);
		iv_cw3 = findViewById(R.id.iv_cw3);
		iv_pic4 = findViewById(R.id.iv_pic4);
		iv_cw4 = findViewById(R.id.iv_cw4);

		iv_pic5 = findViewById(R.id.iv_pic5);
		iv_cw5 = findViewById(R.id.iv_cw5);
		iv_pic6 = findViewById(R.id.iv_pic6);
		iv_cw6 = findViewById(R.id.iv_cw6);
		iv_pic7 = findViewById(R.id.iv_pic7);
		iv_cw7 = findViewById(R.id.iv_cw7);
		iv_pic8 = findViewById(R.id.iv_pic8);
		iv_cw8 = findViewById(R.id.iv_cw8);

		iv_pic9 = findViewById(R.id.iv_pic9);
		iv_cw9 = findViewById(R.id.iv_cw9);
		iv_pic10 = findViewById(R.id.iv_pic10);
		iv_cw10 = findViewById(R.id.iv_cw10);
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("亲情号设置");
		et_quick1.setOnTouchListener(selectQuick1);
		et_quick2.setOnTouchListener(selectQuick2);
		et_quick3.setOnTouchListener(selectQuick3);
		et_quick4.setOnTouchListener(selectQuick4);

		et_quick5.setOnTouchListener(selectQuick5);
		et_quick6.setOnTouchListener(selectQuick6);
		et_quick7.setOnTouchListener(selectQuick7);
		et_quick8.setOnTouchListener(selectQuick8);
		et_quick9.setOnTouchListener(selectQuick9);
		et_quick10.setOnTouchListener(selectQuick10);

		// Starts with nothing selected and every marker hidden.
		resetbutton(0);

	}

	/**
	 * Hides every pair of markers, then shows only the pair for index; any value outside 1 to 10
	 * leaves all of them hidden.
	 */
	private void resetbutton(int index) {
		selectedIndex = index;
		iv_pic1.setVisibility(View.GONE);
		iv_cw1.setVisibility(View.GONE);
		iv_pic2.setVisibility(View.GONE);
		iv_cw2.setVisibility(View.GONE);
		iv_pic3.setVisibility(View.GONE);
		iv_cw3.setVisibility(View.GONE);
		iv_pic4.setVisibility(View.GONE);
		iv_cw4.setVisibility(View.GONE);
		iv_pic5.setVisibility(View.GONE);
		iv_cw5.setVisibility(View.GONE);
		iv_pic6.setVisibility(View.GONE);
		iv_cw6.setVisibility(View.GONE);
		iv_pic7.setVisibility(View.GONE);
		iv_cw7.setVisibility(View.GONE);
		iv_pic8.setVisibility(View.GONE);
		iv_cw8.setVisibility(View.GONE);
		iv_pic9.setVisibility(View.GONE);
		iv_cw9.setVisibility(View.GONE);
		iv_pic10.setVisibility(View.GONE);
		iv_cw10.setVisibility(View.GONE);
		if (index == 1) {
			iv_pic1.setVisibility(View.VISIBLE);
			iv_cw1.setVisibility(View.VISIBLE);
		}
		if (index == 2) {
			iv_pic2.setVisibility(View.VISIBLE);
			iv_cw2.setVisibility(View.VISIBLE);
		}
		if (index == 3) {
			iv_pic3.setVisibility(View.VISIBLE);
			iv_cw3.setVisibility(View.VISIBLE);
		}
		if (index == 4) {
			iv_pic4.setVisibility(View.VISIBLE);
			iv_cw4.setVisibility(View.VISIBLE);
		}
		if (index == 5) {
			iv_pic5.setVisibility(View.VISIBLE);
			iv_cw5.setVisibility(View.VISIBLE);
		}
		if (index == 6) {
			iv_pic6.setVisibility(View.VISIBLE);
			iv_cw6.setVisibility(View.VISIBLE);
		}
		if (index == 7) {
			iv_pic7.setVisibility(View.VISIBLE);
			iv_cw7.setVisibility(View.VISIBLE);
		}
		if (index == 8) {
			iv_pic8.setVisibility(View.VISIBLE);
			iv_cw8.setVisibility(View.VISIBLE);
		}
		if (index == 9) {
			iv_pic9.setVisibility(View.VISIBLE);
			iv_cw9.setVisibility(View.VISIBLE);
		}
		if (index == 10) {
			iv_pic10.setVisibility(View.VISIBLE);
			iv_cw10.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.affection_layout);
		MychildrenApplication.getInstance().addActivity(AffectionActivity.this);
	}

	/**
	 * Loads the current numbers for the watch stored by Util.getWid.
	 */
	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/home/getkinshipnum";
		vo.context = context;
		vo.jsonParser = new AffectionParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		super.getDataFromServer(vo, load_callback, true);

	}

	@SuppressWarnings("unchecked")
	private DataCallback<HashMap<String, Object>> load_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> data, boolean isSuccess) {

			String code = (String) data.get("code");
			String text = (String) data.get("text");
			
			// Quick fields are filled only when the server sends a non-empty value, so empty
			// values keep whatever is already in the field.
			String quick1 = (String) data.get("quick1");
			if(quick1!=null&&!quick1.equals("")){
				et_quick1.setText(quick1);
			}
			String quick2 = (String) data.get("quick2");
			if(quick2!=null&&!quick2.equals("")){
				et_quick2.setText(quick2);
			}
			String quick3 = (String) data.get("quick3");
			if(quick3!=null&&!quick3.equals("")){
				et_quick3.setText(quick3);
			}

			// Kinship entries fill fields 4 to 10 in array order; entries past the seventh are
			// ignored. A missing "kinshipNums" entry makes this line throw.
			JSONArray kinshipNums = (JSONArray) data.get("kinshipNums");
			for (int i = 0; i < kinshipNums.length(); i++) {
				JSONObject obj;
				try {
					obj = (JSONObject) kinshipNums.get(i);
					if (i == 0) {
						String mobile = (String) obj.get("mobile");
						et_quick4.setText(mobile);
					}
					if (i == 1) {
						String mobile = (String) obj.get("mobile");
						et_quick5.setText(mobile);
					}
					if (i == 2) {
						String mobile = (String) obj.get("mobile");
						et_quick6.setText(mobile);
					}
					if (i == 3) {
						String mobile = (String) obj.get("mobile");
						et_quick7.setText(mobile);
					}
					if (i == 4) {
						String mobile = (String) obj.get("mobile");
						et_quick8.setText(mobile);
					}
					if (i == 5) {
						String mobile = (String) obj.get("mobile");
						et_quick9.setText(mobile);
					}
					if (i == 6) {
						String mobile = (String) obj.get("mobile");
						et_quick10.setText(mobile);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void setListener() {

	}

	public void back(View view) {
		back();

	}

	/**
	 * Hides the soft keyboard before finishing, so it does not stay open over the previous screen.
	 */
	@Override
	protected void back() {
		super.back();
		
		View decorView = this.getWindow().peekDecorView(); 
        if (decorView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }  
        
		this.finish();
	}

	public void save(View view) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/home/setkinshipnum";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("quick1", et_quick1.getText().toString());
		vo.requestDataMap.put("quick2", et_quick2.getText().toString());
		vo.requestDataMap.put("quick3", et_quick3.getText().toString());
		vo.requestDataMap.put("watchid", Util.getWid(this));
		// Joins the non-empty kinship fields with ";" in field order, skipping blanks. For
		// example, 4="111", 5="", 6="222" gives "111;222". If field 4 is empty and field 5 is
		// "333", the result is ";333" with a leading separator.
		String value = "";
		String value4 = et_quick4.getText().toString();
		if (value4 != null && !value4.equals("")) {
			value = value4;
		}
		String value5 = et_quick5.getText().toString();
		if (value5 != null && !value5.equals("")) {
			value = value + ";" + value5;
		}

		String value6 = et_quick6.getText().toString();
		if (value6 != null && !value6.equals("")) {
			value = value + ";" + value6;
		}

		String value7 = et_quick7.getText().toString();
		if (value7 != null && !value7.equals("")) {
			value = value + ";" + value7;
		}

		String value8 = et_quick8.getText().toString();
		if (value8 != null && !value8.equals("")) {
			value = value + ";" + value8;
		}

		String value9 = et_quick9.getText().toString();
		if (value9 != null && !value9.equals("")) {
			value = value + ";" + value9;
		}

		String value10 = et_quick10.getText().toString();
		if (value10 != null && !value10.equals("")) {
			value = value + ";" + value10;
		}
		vo.requestDataMap.put("kinshipnums", value);

		super.getDataFromServer(vo, save_callback, true);

	}

	@SuppressWarnings("unchecked")
	private DataCallback<HashMap<String, Object>> save_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> data, boolean isSuccess) {

			String code = (String) data.get("code");
			String text = (String) data.get("text");
			// Only code "1" counts as success and closes the screen; any other code leaves the
			// screen open with no message.
			if (code.equals("1")) {
				ToastUtil.show(context, "保存成功");
				back();
			}

		}
	};

	/**
	 * Clears only the selected field; the other fields keep their text.
	 */
	public void delete(View view) {
		if (selectedIndex == 1) {
			et_quick1.setText("");
		}
		if (selectedIndex == 2) {
			et_quick2.setText("");
		}
		if (selectedIndex == 3) {
			et_quick3.setText("");
		}
		if (selectedIndex == 4) {
			et_quick4.setText("");
		}
		if (selectedIndex == 5) {
			et_quick5.setText("");
		}
		if (selectedIndex == 6) {
			et_quick6.setText("");
		}
		if (selectedIndex == 7) {
			et_quick7.setText("");
		}
		if (selectedIndex == 8) {
			et_quick8.setText("");
		}
		if (selectedIndex == 9) {
			et_quick9.setText("");
		}
		if (selectedIndex == 10) {
			et_quick10.setText("");
		}

	}

	public void address(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);

	}

	/**
	 * An accepted contact pick copies the contact's phone number, with spaces removed, into the
	 * selected field.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == RESULT_OK) {
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				if (null != cursor && cursor.moveToFirst()) {
					String username = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String contactId = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phoneCursor = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);

					// Every phone number of the contact is written to the same field in turn, so
					// the last number returned is the one that stays.
					while (phoneCursor.moveToNext()) {
						String usernumber = phoneCursor
								.getString(phoneCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						usernumber = usernumber.replace(" ", "");

						if (selectedIndex == 1) {
							et_quick1.setText(usernumber);
						}
						if (selectedIndex == 2) {
							et_quick2.setText(usernumber);
						}
						if (selectedIndex == 3) {
							et_quick3.setText(usernumber);
						}

						if (selectedIndex == 4) {
							et_quick4.setText(usernumber);
						}
						if (selectedIndex == 5) {
							et_quick5.setText(usernumber);
						}
						if (selectedIndex == 6) {
							et_quick6.setText(usernumber);
						}
						if (selectedIndex == 7) {
							et_quick7.setText(usernumber);
						}
						if (selectedIndex == 8) {
							et_quick8.setText(usernumber);
						}

						if (selectedIndex == 9) {
							et_quick9.setText(usernumber);
						}
						if (selectedIndex == 10) {
							et_quick10.setText(usernumber);
						}
					}
					phoneCursor.close();
				}
			}
			break;
		}

	}
}
