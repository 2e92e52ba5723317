/*
 * Shows the full record of one service demand fetched from the server and lets a logged-in user
 * favorite it, contact its requester, or apply to it with one of their own services. The intent
 * extras read in initVariables pick which id loadData sends to FetchFwtdemandId. On success the
 * first parsed entity goes into m_entityDetail and setData fills the views, so every click handler
 * does nothing until that fetch has succeeded. Applying opens ServerNeedDetailSelectActivity with
 * request code 1000, and the serviceId it returns is passed to AddWebservice. m_bIsCollection
 * tracks the favorite state for the icon and is handed back when the screen is cancelled.
 */
package cn.drarorio.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ServerNeedListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ServerNeedDetailActivity extends BaseActivity {
    /**
     * Parcelable "item" extra from the caller; only its uid is read, and only when the screen was
     * not opened from a collection.
     */
    private ServerNeedListEntity m_entity;
    /**
     * Stays null until the detail fetch returns a non-empty list; the click handlers and
     * AddWebservice check it before using it.
     */
    private ServerNeedListEntity m_entityDetail;

    private TextView m_buttonMsg;
    private ImageView m_imageMsg;

    private LinearLayout m_layoutSupply;
    private LinearLayout m_layoutFoot;
    private LinearLayout m_layoutMsg;
    private LinearLayout m_layoutEnter;
    private TextView m_buttonEnter;
    private ImageView m_imageEnter;
    private TextView m_textPriceRequest;
    private TextView m_textDescribeSimple;
    private TextView m_textDescribeDetaile;
    private TextView m_textRequestor;
    private TextView m_textServer;

    /**
     * Current favorite state. It is seeded by setData from the server's "1" flag and changed only
     * by a successful add or delete call.
     */
    public boolean m_bIsCollection;

    /**
     * When true, the plain "id" extra is the demand id instead of the uid of the "item" extra.
     */
    private boolean m_isCollect;
    private String  m_id = "";

    @Override
    protected void initVariables() {
        m_entity = getIntent().getParcelableExtra("item");
        m_id = getIntent().getStringExtra("id");
        m_isCollect = getIntent().getBooleanExtra("isCollect",false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("需求详情");
        m_textRequestor = (TextView)findViewById(R.id.text_requestor);
        m_textServer = (TextView)findViewById(R.id.text_server);
        m_textPriceRequest = (TextView)findViewById(R.id.text_price_request);
        m_textDescribeSimple = (TextView)findViewById(R.id.text_describe_simple);
        m_textDescribeDetaile = (TextView)findViewById(R.id.text_describe_detaile);
        m_layoutSupply = (LinearLayout)findViewById(R.id.layout_supply);
        m_layoutFoot = (LinearLayout)findViewById(R.id.layout_foot);
        m_layoutMsg = (LinearLayout)findViewById(R.id.layout_msg);
        m_buttonMsg = (TextView) findViewById(R.id.button_msg);
        m_imageMsg = (ImageView)findViewById(R.id.image_msg);
        m_layoutEnter = (LinearLayout)findViewById(R.id.layout_enter);
        m_buttonEnter = (TextView) findViewById(R.id.button_enter);
        m_imageEnter = (ImageView)findViewById(R.id.image_enter);

        // Applying needs four checks in order: logged in, the account is a service organisation,
        // the detail has loaded, and the demand belongs to another user. Only then is a confirm
        // dialog shown.
        m_layoutSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MyApplication) getApplication()).IsLogin()) {
                    if (!((MyApplication) getApplication()).m_bIsService) {
                        toast("您不是服务机构，不能申请该需求");
                    }
                    else if (m_entityDetail == null) {
                        return;
                    }
                    else if ((((MyApplication) getApplication()).GetLocalUserID()+"").equals(m_entityDetail.m_ulUserid+"")) {
                        toast("不能申请自己的需求");
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                        builder.setTitle("确定申请该需求吗");

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ServerNeedDetailActivity.this, ServerNeedDetailSelectActivity.class);
                                // Request code 1000 is the one onActivityResult matches to send
                                // the application.
                                startActivityForResult(intent, 1000);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        });

                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                } else {
                    Intent intent = new Intent(ServerNeedDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    ServerNeedDetailActivity.this.jumpActivity(intent);
                }
            }
        });

        // Toggles the favorite: it deletes when m_bIsCollection is true and adds otherwise. Both
        // calls use the demand uid from the loaded detail.
        m_layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
                }
                else if (m_entityDetail != null) {
                    if (m_bIsCollection) {
                        DeleteFavorite(m_entityDetail.m_szUid);
                    }
                    else {
                        AddFavorite(m_entityDetail.m_szUid);
                    }
                }
            }
        });

        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
                }
                else if (m_entityDetail != null) {
                    CMTool.jumpContact(ServerNeedDetailActivity.this, m_entityDetail.m_ulUserid);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchFwtdemandId();
    }

    public void FetchFwtdemandId() {
        IServerResource service = UtilHttpRequest.getIServerResource();
        // For example, m_isCollect true with extra id "abc" requests "abc"; otherwise the uid of
        // the passed item is used.
        String serverId = m_isCollect ? m_id : m_entity.m_szUid;
        Call<Object> call = service.FetchFwtdemandId(serverId,((MyApplication)getApplication()).m_szSessionId);
        UtilModel.FetchList(ServerNeedDetailActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);
                // Only the first element is used. An empty list leaves the views blank but still
                // updates the success view.
                if (!StringUtils.isEmpty(list)) {
                    m_entityDetail = list.get(0);
                    setData();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                updateSuccessView();
                // Both failure branches close the screen. Only the toast text differs between the
                // empty-result code and any other error.
                if (errorMsg!=null&&errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    toast("获取数据为空");
                    finish();
                }else {
                    toast("该需求不存在");
                    finish();
                }
            }
        });
    }

    private void setData() {
        if (m_entityDetail != null) {
            m_textRequestor.setText(m_entityDetail.m_szEnterprisename);
            // With kind1 "A" and kind2 "B" the text is "A：B", joined by a full-width colon. With
            // an empty kind2 it is just "A".
            if (StringUtils.isEmpty(m_entityDetail.m_szKind2)) {
                m_textServer.setText(m_entityDetail.m_szKind1);
            }
           else {
                m_textServer.setText(m_entityDetail.m_szKind1 + "：" + m_entityDetail.m_szKind2);
           }
           // The price string is formatted by StringUtils.getFormatDouble and prefixed with a yuan
           // sign.
           m_textPriceRequest.setText("￥" + StringUtils.getFormatDouble(m_entityDetail.m_szPrice));
           m_textDescribeSimple.setText(m_entityDetail.m_szTitle);
           m_textDescribeDetaile.setText(m_entityDetail.m_szContent);

            // Only the exact string "1" counts as favorited; any other value, including null,
            // gives false.
            m_bIsCollection = "1".equals(m_entityDetail.m_szIsCollection);
            updateFavorite();
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_need_detail;
    }

    //新增收藏
    private void AddFavorite(String fid) {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        }
        else {
            IServerResource service = UtilHttpRequest.getIServerResource();
            // The favorite type is the literal "demand", the same one DeleteFavorite sends.
            Call<Object> call = service.AddFavorite(fid, "demand", ((MyApplication) getApplication()).m_szSessionId);
            UtilModel.FetchMap(ServerNeedDetailActivity.this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> dataMap) {
                    if (dataMap != null) {
                        String strRet = dataMap.get("ret");
                        // "ok" and "exist" both mark the item as favorited, with different toasts.
                        // Any other reply, or a failure, leaves the state and the icon unchanged.
                        if (strRet.equals("ok")) {
                            toast("收藏成功");
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (strRet.equals("exist")) {
                            toast("已经收藏");
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }

    /**
     * Picks the filled or empty favorite icon from m_bIsCollection. Call it after every change to
     * that flag.
     */
    public void updateFavorite() {
        if (m_bIsCollection) {
            m_imageMsg.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageMsg.setImageResource(R.mipmap.icon_collect);
        }
    }

    //添加服务申请
    public void AddWebservice(String serviceid) {
        if (m_entityDetail==null) {
            toast("申请失败");
            return;
        }
        MyApplication app = (MyApplication)getApplication();
        // The sender's name is the real name, or the nickname when the real name is empty. It is
        // built into the notice text "<name>申请了您的需求<title>".
        String name = StringUtils.isEmpty(app.GetLocalUserInfo().m_szRealName)
                ?app.GetLocalUserInfo().m_szNickName : app.GetLocalUserInfo().m_szRealName;
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        final String strWebservice = "申请需求";
        // The request carries the session id, the requester's user id, a fixed subject, the notice
        // text and the demand uid. The chosen serviceid is passed in two argument positions.
        Call<Object> call = iServerResource.AddWebservice(((MyApplication)getApplication())
                .m_szSessionId,
                m_entityDetail.m_ulUserid,
                strWebservice,
                name+"申请了您的需求"+m_entityDetail.m_szTitle,
                serviceid,
                m_entityDetail.m_szUid,
                serviceid);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> dataMap) {
                if (dataMap!=null) {
                    String strRet = dataMap.get("ret");
                    // "ok" and "exist" both point the user to their service orders; any other
                    // value reports failure. A network failure shows nothing.
                    if (strRet.equals("ok")) {
                        toast("申请成功，请到我的订单->我的服务订单中查看");
                    }
                    else if (strRet.equals("exist")){
                        toast("已经申请，请到我的订单->我的服务订单中查看");
                    }
                    else {
                        toast("申请失败");
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    //取消收藏
    private void DeleteFavorite(String fid) {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        }
        else {
            IServerResource service = UtilHttpRequest.getIServerResource();
            Call<Object> call = service.DeleteFavorite(fid, "demand", ((MyApplication) getApplication()).m_szSessionId);
            UtilModel.FetchMap(ServerNeedDetailActivity.this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> dataMap) {
                    if (dataMap!=null) {
                        String strRet = dataMap.get("ret");
                        // Only an "ok" reply clears the favorite flag; other replies and failures
                        // keep the icon as it was.
                        if (strRet.equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are acted on only for RESULT_OK with request code 1000. The select screen
        // supplies the "serviceId" extra on exactly that path.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 1000:
                    String serviceId = data.getStringExtra("serviceId");
                    AddWebservice(serviceId);
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onBtnCancel() {
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        // -1 is the value of Activity.RESULT_OK, so the opener receives the latest favorite state
        // under a success result.
        setResult(-1, intent);
        super.onBtnCancel();
    }
}
