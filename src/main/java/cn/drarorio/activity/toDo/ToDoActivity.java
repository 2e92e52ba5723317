package cn.drarorio.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.SearchGroupInfoActivity;
import cn.drarorio.activity.contacts.add.SearchUserInfoActivity;
import cn.drarorio.activity.homePage.server.ServerDetailActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.drarorio.activity.toDo.mysubscribe.MySubscibeActivity;
import cn.drarorio.adapter.ToDoAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsSysMsg;
import cn.drarorio.model.ImsSysMsgItem;
import cn.drarorio.model.ToDoCountModel;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.model.ToDoModelComparator;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.ToDoViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class ToDoActivity extends BaseActivity implements IPacketNotify {

    // 通知的消息列表
    private List<ToDoModel> m_list = new ArrayList<ToDoModel>();

    // View
    private RelativeLayout m_layoutMySubscribe; // 我的订阅
    private RelativeLayout m_layoutMyPush; // 系统消息(新)
    private TextView m_imageNewDot; // 公告的红点提示
    private TextView m_imageMsgDot;// 系统消息（旧）
    private PullRefreshListView m_todoList;
    private Button m_btnLogin;

    private ToDoAdapter m_adapterToDo;

    private MyApplication m_application;

    // 加载数据
    private long m_ulStartRow = 0;
    private long m_ulRowCount = 10;

    private String[] m_stye = new String[]{"待评价", "合同确认", "交易确认", "系统推送", "支付确认", "系统通知",
            "请求添加好友", "已经添加好友", "请求添加群", "技术对接"};

    //判断当前登录用户变化 如有变化 需刷新待办列表
    private long m_ulUserId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_to_do;
    }

    @Subscribe
    public void onEventMainThread(String action) {
        if (action.equals("notice")) {
            updateNewsDot();
        } else if (action.equals("msg")) {
            updateMsgDot();
        }
    }

    /**
     * 根据登录状态刷新界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_application.IsLogin()) {

            if (m_ulUserId != m_application.GetLocalUserID()) {
                m_ulUserId = m_application.GetLocalUserID();
                m_ulStartRow = 0;
                FetchToDoInfo();
            }

            //消息
            updateMsgDot();

            //公告
            updateNewsDot();

            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_unlogin).setVisibility(View.GONE);
        } else {
            updateSuccessView();

            findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.GONE);
        }
    }

    /**
     * 更新新的公告的数字
     */
    private void updateNewsDot() {
        int num = m_application.m_IMCImpl.GetSysMsgCount("notice");
        if (num > 0) {
            m_imageNewDot.setVisibility(View.VISIBLE);
            if (num > 99) {
                num = 99;
            }
            m_imageNewDot.setText(num + "");
        } else {
            m_imageNewDot.setVisibility(View.GONE);
        }
    }

    /**
     * 更新消息的数字
     */
    private void updateMsgDot() {
        int num = m_application.m_IMCImpl.GetSysMsgCount("msg");
        if (num > 0) {
            m_imageMsgDot.setVisibility(View.VISIBLE);
            if (num > 99) {
                num = 99;
            }
            m_imageMsgDot.setText(num + "");
        } else {
            m_imageMsgDot.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutMySubscribe = (RelativeLayout) findViewById(R.id.layout_my_subscribe);
        m_layoutMyPush = (RelativeLayout) findViewById(R.id.layout_my_push);
        m_imageNewDot = (TextView) findViewById(R.id.image_new_dot);
        m_imageMsgDot = (TextView) findViewById(R.id.image_push_dot);
        m_todoList = (PullRefreshListView) findViewById(R.id.list_todo);
        m_btnLogin = (Button) findViewById(R.id.btn_login);

        m_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(ToDoActivity.this, LoginActvity.class));
            }
        });

        m_textBack.setVisibility(View.GONE);
        m_textTitle.setText("我的待办");

        /// 我的订阅
        m_layoutMySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToDoActivity.this, MySubscibeActivity.class);
                jumpActivity(intent);
            }
        });

        /// 系统推送
        m_layoutMyPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToDoActivity.this, SysMsgListActivity.class);
                jumpActivity(intent);
            }
        });

        //设置可上加载和上拉刷新
        m_todoList.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refersh();
            }

            @Override
            public void onLoad() {
                FetchToDoInfo();
            }
        });

        m_todoList.setAdapter(m_adapterToDo);
        m_todoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ToDoModel model = m_list.get(arg2);
                if (model.m_nStatus == 7) {
                    //已经添加为好友 不做跳转
                    return;
                }

                switch (model.m_nType) {
                    case 1: {//添加好友请求
                        Intent intent = new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                        intent.putExtra("userid", model.m_ulFromId);
                        intent.putExtra("uid", model.m_ulUID);
                        intent.putExtra("istodo", true);
                        intent.putExtra("state", model.m_nStatus);
                        startActivityForResult(intent, 1);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    case 2:
                    case 3: {
                        Intent intent = new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                        intent.putExtra("userid", model.m_ulFromId);
                        startActivityForResult(intent, 1);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    case 4: {//添加好友
                        Intent intent = new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                        intent.putExtra("userid", model.m_ulFromId);
                        intent.putExtra("uid", model.m_ulUID);
                        intent.putExtra("groupid", model.m_ulGroupId);
                        intent.putExtra("istodo", true);
                        intent.putExtra("type", (short) 4);
                        intent.putExtra("state", model.m_nStatus);
                        startActivityForResult(intent, 4);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    case 5: {//添加群
                        Intent intent = new Intent(ToDoActivity.this, SearchGroupInfoActivity.class);
                        intent.putExtra("userid", model.m_ulFromId);
                        intent.putExtra("uid", model.m_ulUID);
                        intent.putExtra("groupid", model.m_ulGroupId);
                        intent.putExtra("istodo", true);
                        intent.putExtra("state", model.m_nStatus);
                        startActivityForResult(intent, 5);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    case 6: {//技术对接
                        Intent intent = new Intent(ToDoActivity.this, ServerDetailActivity.class);
                        intent.putExtra("isCollect", true);
                        intent.putExtra("id", model.m_szData);
                        jumpActivity(intent);
                    }
                    break;
                    case 7: //会议：报名状态
                    case 8: {//现场申请

                        Intent intent = new Intent(ToDoActivity.this, MeetingTicketDetailActivity.class);
                        intent.putExtra("meetingticketid", Long.parseLong(model.m_szData));
                        // 界面转换 和动画
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;

                    case 9: {//服务项目，去审批详情
                        Intent intent = new Intent(ToDoActivity.this, ToDoDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", model);
                        intent.putExtra("isServer", true);
                        intent.putExtras(bundle);
                        // 界面转换 和动画
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    case 66://入群申请 77:拒绝入群
                    case 77: {
                        ImsGroupInfo groupInfo = m_application.GetGroupInfo(model.m_ulGroupId);
                        Intent intent = new Intent(ToDoActivity.this, SearchGroupInfoActivity.class);
                        intent.putExtra("groupid", model.m_ulGroupId);
                        if (groupInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsGroupInfo", groupInfo);
                            intent.putExtras(bundle);
                        }
                        startActivityForResult(intent, 4);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    case 16: {
                        //方案征集
                        Intent intent =new Intent(ToDoActivity.this, SendNoticeServerOrgDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", model);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                    default: {// 其他情况，先传递Model回去即可
                        Intent intent = new Intent(ToDoActivity.this, ToDoDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", model);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    }
                    break;
                }

            }
        });

        // item 长按方法
        m_todoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int positionTemp = position;
                // 弹出删除提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ToDoActivity.this);
                builder.setMessage("删除该条记录?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {//调用删除方法
                                DeleteUserBulletin(positionTemp);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });

    }

    /**
     * 删除待办记录
     *
     * @param position 列表标号
     */
    private void DeleteUserBulletin(final int position) {
        final ToDoModel model = m_list.get(position);
        String UId = "" + model.m_ulUID;
        Call<Object> call = UtilHttpRequest.getIToDoResource().DeleteToDoBulletin(UId, MyApplication.m_szSessionId);
        ToDoViewModel.DeleteUserBulletin(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (model.m_nStatus == 0) {
                    switch (model.m_nType) {
                        case 1:
                        case 4:
                        case 5:
                            EventBus.getDefault().post(new ToDoCountModel(1, false));
                            break;
                    }
                }
                m_list.remove(model);
                m_adapterToDo.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * 处理从待办跳转页面返回的数据，更新对应条目的状态
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            long ulUId = data.getLongExtra("uid", 0);
            if (ulUId > 0) {
                for (ToDoModel model : m_list) {
                    if (model.m_ulUID == ulUId) {
                        model.m_nStatus = resultCode;
                        EventBus.getDefault().post(new ToDoCountModel(1, false));
                    }
                }
            } else {
                long ulUserId = data.getLongExtra("userid", 0);
                long ulGroupId = data.getLongExtra("groupid", 0);
                for (ToDoModel model : m_list) {
                    if (model.m_nType == requestCode && model.m_nStatus == 0 && (model.m_ulFromId == ulUserId && ulUserId != 0 && model.m_ulGroupId == ulGroupId || model.m_ulFromId == ulUserId && ulUserId != 0 && model.m_ulGroupId == ulGroupId && ulGroupId != 0)) {
                        model.m_nStatus = resultCode;
                        EventBus.getDefault().post(new ToDoCountModel(1, false));
                    }
                }
            }
            m_adapterToDo.notifyDataSetChanged();
        }
    }

    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        ToDoViewModel.SetApplication(m_application);
        m_application.AddPacketNotifyListener(this);
        //待办列表
        m_adapterToDo = new ToDoAdapter(this, m_list, R.layout.list_item_todo);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AddPacketNotifyListener in initVariables.
        m_application.RemovePacketNotifyListener(this);
    }

    /**
     * 注销登录
     * 注销登陆,清除用户ID
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        if (model.getMsg().equals("logout")) {
            m_ulUserId = -1;
        }
    }

    @Override
    protected void loadData() {
    }


    /**
     * 下拉刷新
     */
    private void refersh() {
        m_ulStartRow = 0;
        FetchToDoInfo();
    }

    /**
     * 拉取信息
     */
    private void FetchToDoInfo() {
        Call<Object> call = UtilHttpRequest.getIToDoResource().FetchToDo(m_ulStartRow, m_ulRowCount,
                MyApplication.m_szSessionId);
        ToDoViewModel.FetchTodo(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                m_list.addAll(list);
                m_adapterToDo.notifyDataSetChanged();
                m_todoList.onComplete();
                m_ulStartRow += list.size();
                if (list.size() < m_ulRowCount) {
                    m_todoList.setHasMoreData(false);
                } else {
                    m_todoList.setHasMoreData(true);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                m_todoList.onComplete();
                updateSuccessView();
            }
        });
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_BULLETIN")) {
                ToDoModel model = ToDoViewModel.OnC2SReceivedPacket(InCmdPacket);
                AddToDoModel(model);
            } else if (szCmd.equals("FETCH_NEW_SYSMSG")) {
                updateMsgDot();
                updateNewsDot();
            }
        } else if (szXNS.equals("XNS_GROUP")) {
            if (szCmd.equals("BULLETIN_ITEM")) {
                ToDoModel model = ToDoViewModel.OnC2SReceivedPacket(InCmdPacket);
                AddToDoModel(model);
            }
        }
    }

    /**
     * 通知本地消息条目的添加
     *
     * @param model 本地消息条目
     */
    private void AddToDoModel(ToDoModel model) {
        if (model == null)
            return;
        m_list.add(model);
        ToDoModelComparator comparator = new ToDoModelComparator();
        Collections.sort(m_list, comparator);
        m_adapterToDo.notifyDataSetChanged();
    }

    /**
     * 从本地获取系统消息
     */
    private void FetchSysMsg() {
        m_list.clear();
        ToDoViewModel.FetchSysMsg(m_application, m_application.m_IMCImpl.GetImsSysMessageItem(), m_list);
    }

    /**
     * 通知新的系统消息到来，更新当前View里面的未读系统消息数量
     */
    private void OnFetchNewSysMsg() {
        ImsSysMsgItem imsSysMsgItem = m_application.m_IMCImpl.GetSysMsgItem();
        if (imsSysMsgItem.m_nMsgCount > 0) {
            m_imageNewDot.setVisibility(View.VISIBLE);
        } else {
            m_imageNewDot.setVisibility(View.GONE);
        }
    }


    private class mTask extends AsyncTask<String, Integer, String> {
        public boolean isNotice = true;
        public ImsSysMsg imsSysMsg;

        @Override
        protected String doInBackground(String... params) {
            isNotice = params[0].equals("notice");
            imsSysMsg = m_application.m_IMCImpl.GetSysMsgItem(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (imsSysMsg == null) {
                imsSysMsg = new ImsSysMsg();
                imsSysMsg.m_bMsgIsRead = true;
            }
            if (isNotice) {
                if (!imsSysMsg.m_bMsgIsRead) {
                    m_imageNewDot.setVisibility(View.VISIBLE);
                } else {
                    m_imageNewDot.setVisibility(View.GONE);
                }
            } else {
                if (!imsSysMsg.m_bMsgIsRead) {
                    m_imageMsgDot.setVisibility(View.VISIBLE);
                } else {
                    m_imageMsgDot.setVisibility(View.GONE);
                }
            }
        }
    }
}
