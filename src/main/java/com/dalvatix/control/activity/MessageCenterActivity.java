/*
 * Shows the watch's messages in pages: processLogic loads page 1, and a later page is requested
 * when the user starts a touch scroll while the last loaded item is visible. Each reply is
 * appended to messageList, handed to the adapter, and sets page and pageCount. canCall is cleared
 * before a follow-up request and set again by the callback, so a new scroll cannot start a second
 * page request before the first has answered. Tapping a message that has both coordinates opens it
 * in MessageMapActivity.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.control.adapter.MessageCenterAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.MessageCenterBean;
import com.dalvatix.model.parser.MessageCenterParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：消息中心
 */
public class MessageCenterActivity extends BaseActivity {

    private ListView xlv_messages;

    private MessageCenterAdapter messageCenterAdapter;

    private TextView comment_title_tv;

    /*
     * 最后一个可见Item之后的位置
     */
    private int lastItem;
    /*
     * 返回数据
     */
    private ArrayList<MessageCenterBean> messageList=new ArrayList<MessageCenterBean>();
    /*
     * page:页号 pageCount:一共多少页
     */
    private int page=1,pageCount=1;

    /**
     * Gate for page requests: false while a follow-up page is being fetched, true again once the
     * callback runs.
     */
    private boolean canCall=true;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onClickEvent(View view) {

    }

    @Override
    protected void findViewById() {
        comment_title_tv=findViewById(R.id.comment_title_tv);
        comment_title_tv.setText("消息中心");
        xlv_messages = findViewById(R.id.xlv_messages);
        messageCenterAdapter=new MessageCenterAdapter(this);
        xlv_messages.setAdapter(messageCenterAdapter);
        xlv_messages.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requires a touch scroll, not a fling, with the list's end already visible.
                if(lastItem==messageList.size() && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && canCall){
                    // page is the last page loaded and pageCount the page count from the server; nothing is
                    // requested once page reaches pageCount.
                    if(page<pageCount){
                        canCall=false;
                        getDataByPage(page+1,false);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastItem=firstVisibleItem+visibleItemCount;
            }
        });

        xlv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes messageList directly, since the adapter is given this same
                // list.
                MessageCenterBean messageCenterBean=messageList.get(position);
                // Messages without both a longitude and a latitude are not opened.
                if(messageCenterBean!=null && !TextUtils.isEmpty(messageCenterBean.getLongitude()) && !TextUtils.isEmpty(messageCenterBean.getLatitude())){
                    Intent intent=new Intent(MessageCenterActivity.this,MessageMapActivity.class);
                    intent.putExtra("type",messageCenterBean.getType());
                    // The memo is sent under the "location" key and the content under "desc".
                    intent.putExtra("location",messageCenterBean.getMemo());
                    intent.putExtra("time",messageCenterBean.getTime());
                    intent.putExtra("longitude",messageCenterBean.getLongitude());
                    intent.putExtra("latitude",messageCenterBean.getLatitude());
                    intent.putExtra("desc",messageCenterBean.getContent());
                   startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.message_center_layout);
        MychildrenApplication.getInstance().addActivity(this);
    }

    @Override
    protected void processLogic() {
        // The first load passes true for isShow; later pages pass false.
        getDataByPage(page,true);
    }

    @Override
    protected void setListener() {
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
        super.back();
        finish();
    }

    /**
     * The page argument is only sent as "p"; the page field changes only when the reply's "p" is
     * read.
     */
    private void getDataByPage(int page,boolean isShow) {
        RequestVo requestVo=new RequestVo();
        requestVo.requestUrl="/msg/list";
        requestVo.context=context;
        requestVo.jsonParser=new MessageCenterParser();
        requestVo.requestDataMap=new HashMap<String, String>();
        requestVo.requestDataMap.put("v", Util.getVersion(this));
        requestVo.requestDataMap.put("uuid", Util.getUuid(this));
        requestVo.requestDataMap.put("watchid", Util.getWid(this));
        requestVo.requestDataMap.put("p", String.valueOf(page));
        super.getDataFromServer(requestVo, callback,isShow);
    }
    /*
     * 消息中心回调
     */
    private DataCallback<HashMap<String, Object>> callback=new DataCallback<HashMap<String,Object>>() {

        @Override
        public void processData( HashMap<String, Object> returnObj,  boolean isSuccess) {
            // Appends rather than replaces, so the list grows page by page in the order the
            // replies arrive.
            messageList.addAll((ArrayList<MessageCenterBean>)returnObj.get("msgs"));
            if(messageList!=null){
                messageCenterAdapter.setDataList(messageList);
            }
            // "p" and "m" in the reply become the current page and the total page count that the
            // scroll listener compares.
            page=Integer.parseInt(returnObj.get("p").toString());
            pageCount=Integer.parseInt(returnObj.get("m").toString());
            canCall=true;
        }
    };
}
