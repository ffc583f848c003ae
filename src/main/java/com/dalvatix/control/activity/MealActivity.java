/*
 * Shows the watch SIM renewal screen: it picks a carrier-specific layout and hotline number, fills
 * two plan grids from parallel price arrays, and asks the server for the watch's current plan
 * status each time the activity starts. The data callback fills the status views and stores the
 * service end date in endtime1. recharge later formats that date into the intent it sends to
 * PayActivity, together with the chosen type, price, duration and purpose. findViewById looks up
 * views inside the layout that loadViewLayout sets, so that layout must be in place before it
 * runs.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.control.adapter.MealAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.view.CircleImageView;
import com.dalvatix.model.parser.RechargeParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：套餐
 */
public class MealActivity extends BaseActivity {

    /**
     * Status views filled by the data callback; civ_face gets the image fetched from the "faceurl"
     * value.
     */
    CircleImageView civ_face;
    TextView tv_childname;
    TextView tv_endtime;
    TextView tv_protectday;
    TextView tv_locations;
    TextView tv_warnnum;
    TextView tv_calltime;
    TextView tv_voice_time;
    TextView tv_watchtime;
    TextView tv_mobiletime;
    TextView comment_title_tv;

    /*
	 * 童表套餐
	 */
    GridView gv_toddler_meal;
    /*
	 * 学生表套餐
	 */
    GridView gv_student_meal;
    /*
	 * 语音包数量
	 */
    EditText et_voice_num;
    /*
	 * 语音包总价
	 */
    TextView tv_voice_price;
    /*
	 * 购买语音包
	 */
    ImageView iv_voice_buy;

    TextView tv_phone;

    /**
     * Service end date parsed from the last successful response; recharge reads it when building
     * the payment intent.
     */
    private Date endtime1=new Date(0);

    /**
     * Hotline number chosen per carrier in loadViewLayout and dialled from tv_phone.
     */
    String tel;

    /**
     * Carrier code from Util.getTelecomsOperator; loadViewLayout matches only 1, 11, 2 and 21.
     */
    int telecomsOperator;

    /**
     * meal_icon, meal_time and the four price arrays are parallel: index i describes the same plan
     * in each. initData walks them using meal_icon's length, so every array needs at least that
     * many entries.
     */
    int[] meal_icon  = {
            R.drawable.month,
            R.drawable.season,
            R.drawable.year
    };

    /**
     * Plan lengths sent as the "time" extra; for example index 2 pairs "12" with a toddler price
     * of "120" and a student price of "300".
     */
    String[] meal_time  = {
            "1",
            "3",
            "12"
    };

    /*
	 * 童表套餐原价
	 */
    String[] toddler_meal_old_price  = {
            "13",
            "39",
            "156"
    };
    /*
	 * 童表套餐现价
	 */
    String[] toddler_meal_cur_price  = {
            "13",
            "36",
            "120"
    };
    /*
	 * 学生表套餐原价
	 */
    String[] student_meal_old_price  = {
            "30",
            "90",
            "360"
    };
    /*
	 * 学生表套餐现价
	 */
    String[] student_meal_cur_price  = {
            "30",
            "85",
            "300"
    };
    /**
     * One map per plan with keys icon, name, old_price and cur_price, handed to MealAdapter; the
     * maps are built in the same index order as the arrays, so a grid position maps back to the
     * array index.
     */
    List<Map<String, Object>> mToddlerMeal=new ArrayList<Map<String,Object>>();
    List<Map<String, Object>> mStudentMeal=new ArrayList<Map<String,Object>>();


    /**
     * Appends to the lists rather than replacing them, so each call adds another three entries to
     * each list.
     */
    private void initData(){
        for(int i=0;i<meal_icon.length;i++){
            Map<String, Object> map=new HashMap<String,Object>();
            map.put("icon", meal_icon[i]);
            map.put("name", meal_time[i]);
            map.put("old_price", toddler_meal_old_price[i]);
            map.put("cur_price", toddler_meal_cur_price[i]);
            mToddlerMeal.add(map);
        }
        for(int i=0;i<meal_icon.length;i++){
            Map<String, Object> map=new HashMap<String,Object>();
            map.put("icon", meal_icon[i]);
            map.put("name", meal_time[i]);
            map.put("old_price", student_meal_old_price[i]);
            map.put("cur_price", student_meal_cur_price[i]);
            mStudentMeal.add(map);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onClickEvent(View view) {
    }

    @Override
    protected void findViewById() {
        // The lists must be filled before the adapters below are created from them.
        initData();

        comment_title_tv=findViewById(R.id.comment_title_tv);
        comment_title_tv.setText("手表SIM卡续费");

        civ_face = findViewById(R.id.civ_face);
        tv_childname = findViewById(R.id.tv_childname);
        tv_calltime = findViewById(R.id.tv_calltime);
        tv_voice_time = findViewById(R.id.tv_voice_time);
        tv_endtime = findViewById(R.id.tv_endtime);
        tv_protectday = findViewById(R.id.tv_protectday);
        tv_locations = findViewById(R.id.tv_locations);
        tv_warnnum = findViewById(R.id.tv_warnnum);
        tv_watchtime = findViewById(R.id.tv_watchtime);
        tv_mobiletime=findViewById(R.id.tv_mobiletime);

        gv_toddler_meal = findViewById(R.id.gv_toddler_meal);
        gv_student_meal = findViewById(R.id.gv_student_meal);

        gv_toddler_meal.setAdapter(new MealAdapter(context, mToddlerMeal));
        gv_student_meal.setAdapter(new MealAdapter(context, mStudentMeal));

        gv_toddler_meal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 套餐选中回调
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The clicked position indexes the same arrays initData used, so position 1 sends
                // type "A", price "36" and time "3" with purpose "1".
                recharge("A", toddler_meal_cur_price[position], meal_time[position], "1");
            }
        });

        gv_student_meal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same lookup for the student grid; position 0 sends type "B", price "30" and time
                // "1".
                recharge("B", student_meal_cur_price[position], meal_time[position], "1");
            }
        });

        et_voice_num = findViewById(R.id.et_voice_num);
        // Puts the cursor after any preset text in the count field.
        et_voice_num.setSelection(et_voice_num.getText().length());
        et_voice_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Recomputes the total on every edit at 10 per voice pack; an empty field counts
                // as 0, so "3" shows 30 and clearing the field shows 0.
                String voice_num=et_voice_num.getText().toString().trim();
                int voice_price=0;
                if(TextUtils.isEmpty(voice_num)){
                    voice_num="0";
                }
                voice_price=Integer.parseInt(voice_num);
                tv_voice_price.setText(String.valueOf(voice_price*10));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_voice_price = findViewById(R.id.tv_voice_price);
        iv_voice_buy = findViewById(R.id.iv_voice_buy);
        iv_voice_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty count is rejected with a toast; otherwise the displayed total, not a
                // recomputed one, is sent as the money.
                String num=et_voice_num.getText().toString().trim();
                if ("".equals(num)) {
                    ToastUtil.show(context, "语音包最少为1个");
                } else {
                    // Here time carries the number of packs rather than a month count, and purpose
                    // "2" marks the order as a voice pack.
                    recharge("C", tv_voice_price.getText().toString().trim(), num, "2");//2:语音包 time
                }
            }
        });

        //拨号
        tv_phone= findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL dials directly and needs the CALL_PHONE permission at run time.
                Intent myIntent = new Intent(android.content.Intent.ACTION_CALL,
                        Uri.parse("tel:"+ tel));
                startActivity(myIntent);
            }
        });

    }

    @Override
    protected void loadViewLayout() {
        // The carrier is looked up for the current watch id; it decides both the layout and the
        // hotline number.
        telecomsOperator= Util.getTelecomsOperator(this, Util.getWid(this));
        switch (telecomsOperator){
            case 1://移动
                setContentView(R.layout.meal_layout_yidong);
                tel="4000000000";
                break;
            // Code 11 uses its own layout, while 21 shares the layout of code 2.
            case 11:
                setContentView(R.layout.meal_layout_yidong1);
                tel="4000000000";
                break;
            case 2://联通
                setContentView(R.layout.meal_layout_liantong);
                tel="4000000000";
                break;
            case 21:
                setContentView(R.layout.meal_layout_liantong);
                tel="4000000000";
                break;
        }
    }

    @Override
    protected void onStart() {
        // Requesting in onStart refreshes the status every time the activity returns to the
        // foreground, for example after PayActivity closes.
        super.onStart();
        processLogic();
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        // Asks "/pay/payinfo" for the current watch's plan status; RechargeParser turns the reply
        // into the map that callback receives.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "/pay/payinfo";
        requestVo.context = context;
        requestVo.jsonParser = new RechargeParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("v", Util.getVersion(this));
        requestVo.requestDataMap.put("watchid", Util.getWid(this));
        super.getDataFromServer(requestVo, callback, true);
    }

    /**
     * Parses a "yyyy.MM.dd" string; on a ParseException the trace is printed and null is returned.
     */
    public static Date convertToDate(String text) {

        Date date = null;
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");

        try {
            date = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Gives the same "yyyy.MM.dd" form that convertToDate reads.
     */
    public static String convertToString(Date date) {

        // A formatter is created per call, so no SimpleDateFormat instance is shared between
        // callers; the time of day is dropped from the output.
        DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);

    }

    /*
    数据回调
     */
    @SuppressWarnings("unchecked")
    private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {
        @Override
        public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
            if (returnObj != null) {
                String code = (String) returnObj.get("code");
                // Only a "code" of exactly "1" updates the screen; a missing or other code leaves
                // every view as it was.
                if (TextUtils.isEmpty(code) || !code.equals("1")) {
                } else {
                    Util.getImgFromService(civ_face,(String)returnObj.get("faceurl"));
                    tv_childname.setText((String)returnObj.get("name"));
                    tv_endtime.setText("服务截至："+(String)returnObj.get("endtime"));
                    // endtime1 starts as Date(0); it stays at that until a successful response
                    // arrives, and a bad date string sets it to null (recharge then counts from today).
                    endtime1=convertToDate((String)returnObj.get("endtime"));
                    tv_protectday.setText((String)returnObj.get("protectday"));
                    // Counts are shown as sent, with the 次 suffix and no parsing.
                    tv_locations.setText((String)returnObj.get("locationnum")+"次");
                    tv_warnnum.setText((String)returnObj.get("warnnum")+"次");
                    tv_mobiletime.setText((String)returnObj.get("mobiletime")+"次");

                    // watchtime, tcSc and yySc arrive as seconds and are shown in whole minutes by
                    // integer division, so "150" becomes 2分钟; a null or empty value shows 0分钟.
                    String watchtimeStr = (String)returnObj.get("watchtime");
                    if (watchtimeStr != null && !"".equals(watchtimeStr)) {
                        int watchtime = Integer.parseInt(watchtimeStr) / 60;
                        tv_watchtime.setText(watchtime + "" + "分钟");
                    } else {
                        tv_watchtime.setText("0分钟");
                    }

                    tv_mobiletime.setText((String)returnObj.get("mobiletime")+"次");
                    String tcScStr = (String)returnObj.get("tcSc");
                    if (tcScStr != null && !"".equals(tcScStr)) {
                        int tcSc = Integer.parseInt(tcScStr) / 60;
                        tv_calltime.setText(tcSc + "" + "分钟");
                    } else {
                        tv_calltime.setText("0分钟");
                    }

                    // The voice pack remainder is rendered as HTML so the minute count can take
                    // its own colour inside the brackets.
                    String yyScStr = (String) returnObj.get("yySc");
                    if (yyScStr != null && !"".equals(yyScStr)) {
                        int yySc = Integer.parseInt(yyScStr) / 60;
                        tv_voice_time.setText(Html.fromHtml("(" +
                                "语音包剩余:<font color=\"#333333\">" + yySc + "" + "分钟</font>" +
                                ")"));
                    } else {
                        tv_voice_time.setText(Html.fromHtml("(语音包剩余:<font color=\"#333333\">0分钟</font>)"));
                    }
                }
            }
        }
    };

    /**
     *
     * @param type:充值类型  A:童表，B:学生表，C:语音包
     * @param money:充值金额
     * @param time:充值时长
     * @param purpose(2:语音包 ,1其他)
     */
    private void recharge(String type,String money,String time,String purpose) {
        Intent intent = new Intent(this,PayActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("money", money);
        intent.putExtra("time", time);
        intent.putExtra("purpose", purpose);
        // The calendar starts at the current time and is moved to endtime1 only when that field is
        // non-null; the result is sent as a "yyyy.MM.dd" string, not as a Date.
        Calendar ca = Calendar.getInstance();
        if(endtime1 != null) ca.setTime(endtime1);
        intent.putExtra("endtime1", convertToString(ca.getTime()));
        startActivity(intent);
    }

    /**
     * 点击返回按钮
     *
     * @param view
     */
    public void back(View view) {
        back();
    }

    @Override
    protected void back() {
        // Lets the base class handle the back action first, then closes this screen.
        super.back();
        finish();
    }
}
