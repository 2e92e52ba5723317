/*
 * Shows one to-do item passed in by the caller and lets the user confirm the order it refers to.
 * initVariables reads the item and the customer-service flag from the Intent, initViews fills the
 * views and wires the click handlers, and loadData asks the server for the order status. The
 * answer is stored as an integer tag on the confirm layout. Its click handler reads that tag to
 * either call updateStatus or show a message. updateStatus sends the confirmation and closes the
 * screen when the server answers "ok".
 */
package cn.drarorio.activity.toDo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class ToDoDetailActivity extends BaseActivity {
    /**
     * Item shown on this screen, taken from the "model" extra; its m_szData is the order
     * identifier used by both the status query and the confirmation.
     */
    private ToDoModel m_model;

    private ImageView m_imageTodo;
    private TextView m_textToDoTitle;
    private TextView m_textName;
    private TextView m_textContent;
    private TextView m_textStateHint;
    private TextView m_textState;
    private TextView m_textThanks;
    private TextView m_textEndName;
    private TextView m_textEndTime;
    private ImageView m_imageConfirm;
    private TextView m_textConfirm;
    /**
     * Customer-service block; it is made visible only when m_bIsServer is true.
     */
    private LinearLayout m_layoutServer;   //客服部分
    private LinearLayout m_layoutChat;
    private LinearLayout m_layoutConfirm;

    /**
     * Set from the "isServer" extra, which defaults to false when the caller leaves it out.
     */
    private boolean m_bIsServer; //判断是否显示客服这部分
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_to_do_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateSuccessView();
        m_imageTodo = (ImageView) findViewById(R.id.image_to_do);
        m_textToDoTitle = (TextView) findViewById(R.id.text_to_do_title);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_textStateHint = (TextView) findViewById(R.id.text_state_hint);
        m_textState = (TextView) findViewById(R.id.text_state);
        m_textThanks = (TextView) findViewById(R.id.text_thanks);
        m_textEndName = (TextView) findViewById(R.id.text_end_name);
        m_textEndTime = (TextView) findViewById(R.id.text_end_time);
        m_imageConfirm = (ImageView) findViewById(R.id.image_confirm);
        m_textConfirm = (TextView) findViewById(R.id.text_confirm);
        m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
        m_layoutChat = (LinearLayout) findViewById(R.id.layout_chat);
        m_layoutConfirm = (LinearLayout) findViewById(R.id.layout_confirm);

        // Needs m_model from initVariables. Type 6 gets the contract icon, and every other type
        // gets the inform icon.
        if(m_model.m_nType == 6){
            m_imageTodo.setImageResource(R.mipmap.icon_contract);
        }else{
            m_imageTodo.setImageResource(R.mipmap.icon_inform);
        }
        m_textToDoTitle.setText(m_model.m_szTitle);
        m_textContent.setText(m_model.m_szDetail);

        m_textTitle.setText("待办详情");

        // The block is only ever made visible here and never hidden, so when the flag is false its
        // visibility is whatever the layout declares.
        if(m_bIsServer){ //如果是客服才显示
            m_layoutServer.setVisibility(View.VISIBLE);
        }

        m_layoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the login screen instead; otherwise the contact
                // screen opens for the item's sender id m_ulFromId.
                if(!((MyApplication)getApplication()).IsLogin()){
                    jumpActivity(new Intent(ToDoDetailActivity.this, LoginActvity.class));
                }else{
                    CMTool.jumpContact(ToDoDetailActivity.this, m_model.m_ulFromId);
                }
            }
        });
        m_layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the order state written by loadData and its callbacks, so what a tap
                // does depends on how far the status query has got.
                switch ((int)v.getTag()){
                    case 0://订单信息缺失
                        toast("订单信息缺失，请重试！");
                        break;
                    case 1://订单状态为"提交"，可以确认
                        updateStatus();
                        break;
                    case 2://订单状态为"完成"
                        toast("订单已完成！");
                        break;
                    case 3://订单状态为"deal"
                        toast("订单已确认！");
                        break;
                    case 4://获取订单数据异常
                        toast("获取订单数据异常，请重试！");
                        break;
                    case 5://正在获取订单状态
                        toast("正在确认订单状态，请稍候！");
                        break;
                    case 6://订单不存在
                        toast("该订单不存在！");
                        break;
                }

            }
        });
    }

    @Override
    protected void initVariables() {
        m_model = getIntent().getParcelableExtra("model");
        // When the flag is missing it defaults to false.
        m_bIsServer = getIntent().getBooleanExtra("isServer", false);
    }

    @Override
    protected void loadData() {
        // An item with empty order data gets tag 0 and no request is sent. Otherwise tag 5 is set
        // before the request, so a tap while the query is running shows the wait message instead
        // of confirming.
        if(m_model.m_szData.length() == 0) //没有订单内容
        {
            m_layoutConfirm.setTag(0);
        }
        else
        {
            m_layoutConfirm.setTag(5);
            //已有订单内容，开始查询订单状态
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            // The query sends the shared session id together with the order identifier.
            Call<Object> call = iServerResource.GetOrderStatus(MyApplication.m_szSessionId, m_model.m_szData);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> data) {
                    // A null map and any "ret" other than "ok" or "error" both become tag 4.
                    // "error" becomes tag 6.
                    if(data != null) {
                        String nResult = data.get("ret");

                        if(nResult.equals("ok")) {
                            String nStatus = data.get("status");

                            // Only "submit" enables confirming, with tag 1. "done" and "deal" also
                            // grey out the confirm text and icon. Any other status leaves tag 5,
                            // so taps keep showing the wait message.
                            if(nStatus.equals("submit")){
                                //订单状态为"提交"，可以确认
                                m_layoutConfirm.setTag(1);
                            }
                            else if(nStatus.equals("done"))
                            {
                                //订单状态为"完成"
                                m_layoutConfirm.setTag(2);
                                m_textConfirm.setText("已完成");
                                m_textConfirm.setTextColor(getResources().getColor(R.color.tvc9));
                                m_imageConfirm.setImageResource(R.mipmap.icon_confirm_gray);
                            }
                            else if(nStatus.equals("deal"))
                            {
                                //订单状态为"deal"
                                m_layoutConfirm.setTag(3);
                                m_textConfirm.setText("已确认");
                                m_textConfirm.setTextColor(getResources().getColor(R.color.tvc9));
                                m_imageConfirm.setImageResource(R.mipmap.icon_confirm_gray);
                            }
                        }
                        else if(nResult.equals("error"))
                        {
                            //订单不存在
                            m_layoutConfirm.setTag(6);
                        }
                        else
                        {
                            //获取数据异常
                            m_layoutConfirm.setTag(4);
                        }
                    }
                    else
                    {
                        //获取数据异常
                        m_layoutConfirm.setTag(4);
                    }
                }

                // A failed request is treated like a bad answer, so a tap reports the fetch error.
                @Override
                public void onFailure(String e) {
                    //获取数据异常
                    m_layoutConfirm.setTag(4);
                }
            });
        }
    }

    /**
     * Reached only from tag 1, that is, after the server reported "submit". The call sends the
     * order identifier, the fixed value "2" and the session id.
     */
    private void updateStatus(){
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<Object> call = iServerResource.PutStatus(m_model.m_szData, "2", MyApplication.m_szSessionId);

        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                if(data != null)
                {
                    String nResult = data.get("ret");

                    // "ok" shows success and closes this screen. "exist" shows that it was already
                    // confirmed, and any other value shows failure; in both of those cases the
                    // screen stays open.
                    if(nResult.equals("ok")){
                        toast("确认成功");
                        finish();
                    }
                    else if(nResult.equals("exist")){
                        toast("已经确认过");
                    }
                    else{
                        toast("确认失败");
                    }
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }
}
