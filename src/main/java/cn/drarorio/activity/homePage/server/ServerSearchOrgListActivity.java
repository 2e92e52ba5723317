/*
 * Shows a paged, pull-to-refresh list of service organizations fetched from the server, filtered
 * by a category id and ordered by a sort code that the user picks from two drop-down popups.
 * FetchFwtservice runs every request; setRefresh resets the row offset so the reply replaces the
 * list, while load-more keeps the offset so the reply is appended. One ICustomListener is shared
 * by the adapter and both popups and dispatches on an int type code to filter, sort, contact,
 * favorite or check-change actions. Checked rows can be sent together to the notice screen, and a
 * send-success event clears every check mark.
 */
package cn.drarorio.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.toDo.SendNoticeServerOrgActivity;
import cn.drarorio.adapter.ServerListServerOrgAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.popupwindow.PopupWindowServerSort;
import cn.drarorio.popupwindow.PopupWindowServerTypeSingle;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.EventBusKey;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ServerSearchOrgListActivity extends BaseActivity {
    private LinearLayout m_mRoot,m_layoutHead, m_layoutType, m_layoutSort;

    private TextView m_textType, m_textSort;
    private PullRefreshListView m_listview;
    private ServerListServerOrgAdapter m_adapter;
    /**
     * Filled from the "serverType" setting when data loads.
     */
    private List<ServerTypeListEntity> m_listsAll;
    /**
     * Backing list shared by reference with the adapter, so the fetch callbacks change it in place
     * and then call notifyDataSetChanged.
     */
    private ArrayList<ServerOrgEntity> m_lists;
    private ArrayList<String> m_listSelectName;
    private ArrayList<Long> m_listSelectID;
    /**
     * Row offset for the next request, not a page number; it grows by the number of rows each
     * reply returns.
     */
    private int m_index = 0;
    /**
     * When true, the next reply clears the list before adding its rows; the callbacks set it back
     * to false once they have done so.
     */
    private boolean m_isRefresh = true;
    private String m_type = "";
    private String m_kind1 = "",m_kind2 = "";
    /**
     * Sort code sent to the server. "5" is the starting value and is sent as "2"; choosing the
     * default order in the sort popup sets it to "".
     */
    private String m_sort = "5";
    private ServerTypeListEntity m_entity;
    private String m_szKey = "";
    private ImageView m_lineHead,m_imageSend;
    private ArrayList<ServerOrgEntity> m_listSel;

    @Override
    protected void initVariables() {
        // Optional category passed in by the caller; initViews uses it to preselect the type
        // filter.
        m_entity = getIntent().getParcelableExtra("item");
        // Search keyword, sent unchanged as the last argument of every list request.
        m_szKey = getIntent().getStringExtra("key");
        m_lists = new ArrayList<ServerOrgEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务机构");
        m_mRoot = (LinearLayout) getViewById(R.id.m_root);

        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
        m_textType = (TextView) getViewById(R.id.text_type);

        m_layoutSort = (LinearLayout) getViewById(R.id.layout_sort);
        m_textSort = (TextView) getViewById(R.id.text_sort);

        m_lineHead = (ImageView) findViewById(R.id.line_head);
        m_imageSend = (ImageView) findViewById(R.id.image_send);

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        // The trailing listener is the same ICustomListener handed to both popups, so all of their
        // callbacks arrive in one switch.
        m_adapter = new ServerListServerOrgAdapter(ServerSearchOrgListActivity.this, m_lists, R.layout.list_item_server_org,true,listener);
        m_listview.setAdapter(m_adapter);

        // 设置监听器
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {

                // A pull-down restarts from offset 0 and replaces the current rows.
                setRefresh();
            }

            @Override
            public void onLoad() {

                // Load-more keeps m_index, so the server returns the rows after those already
                // shown and they are appended.
                m_isRefresh = false;
                FetchFwtservice();
            }

        });

        // Item单项点击
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The position indexes m_lists directly, so this assumes the list view adds no
                // header rows before the data.
                ServerOrgEntity orgListEntity = m_lists.get(position);
                Intent intent = new Intent(ServerSearchOrgListActivity.this, ServerOrgActivity.class);
                intent.putExtra("orgname", orgListEntity.m_szAgencyName);
                intent.putExtra("uid", orgListEntity.m_szUid+"");
                jumpActivity(intent);
            }
        });

        // 点击事件
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup gets the current m_kind1 and m_kind2 so it can show the active
                // category; the user's choice comes back through listener as type 0.
                PopupWindowServerTypeSingle popupWindowServerType = new PopupWindowServerTypeSingle(ServerSearchOrgListActivity.this, v, v.getWidth(), listener, m_kind1, m_kind2);
                popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindowServerType.showAsDropDown(v, 0, 1);
            }
        });

        // 点击事件
        m_layoutSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current sort code is passed in and the choice comes back through listener as
                // type 1; "org" is passed as the last argument.
                PopupWindowServerSort popupWindowServerSort = new PopupWindowServerSort(ServerSearchOrgListActivity.this, v, v.getWidth(), listener, m_sort, "org");
                popupWindowServerSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerSort.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindowServerSort.showAsDropDown(v, 0, 1);
            }
        });

        // 发送图片
        m_imageSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sending needs a session, so a logged-out user is sent to the login screen and
                // nothing is collected.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(ServerSearchOrgListActivity.this, LoginActvity.class));
                } else {
                    // Rebuilds three parallel lists from the checked rows, so index i refers to
                    // the same organization in each.
                    m_listSel = new ArrayList<ServerOrgEntity>();
                    m_listSelectID = new ArrayList<>();
                    m_listSelectName = new ArrayList<>();
                    for (int i = 0; i < m_lists.size(); i++) {
                        if (m_lists.get(i).isCheck) {
                            m_listSel.add(m_lists.get(i));
                            m_listSelectID.add(Long.parseLong(m_lists.get(i).m_szUid));
                            m_listSelectName.add(m_lists.get(i).m_szAgencyName);
                        }
                    }
                    // With no checked rows only a toast is shown and the dialog is never opened.
                    if(StringUtils.isEmpty(m_listSelectID)){
                        toast("请选择要发送的服务机构");
                    }else{
                        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ServerSearchOrgListActivity.this);
                        builder.setTitle("选择服务机构");
                        builder.setMessage("您选择了" + m_listSelectID.size() + "个服务机构");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                // Builds a JSON array of {"userid","username"} objects from the
                                // parallel id and name lists, for example
                                // [{"userid":12,"username":"A"}] for one selected organization.
                                JSONArray jsonArray = new JSONArray();
                                if (m_listSelectID != null) {
                                    for (int i = 0; i < m_listSelectID.size(); i++) {
                                        try {
                                            JSONObject person = new JSONObject();
                                            person.put("userid",m_listSelectID.get(i));
                                            person.put("username",m_listSelectName.get(i));
                                            jsonArray.put(person);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Intent intent = new Intent(ServerSearchOrgListActivity.this, SendNoticeServerOrgActivity.class);
                                // Passes both the selected entities and their JSON form; the empty
                                // title, intro and url extras plus isPost=true are what
                                // SendNoticeServerOrgActivity receives for this kind of send.
                                intent.putExtra("list", m_listSel);
                                intent.putExtra("member", jsonArray.toString());
                                intent.putExtra("msgtitle","");
                                intent.putExtra("msgintro", "");
                                intent.putExtra("url", "");
                                intent.putExtra("isPost", true);
                                jumpActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                    }
                }
            }
        });

        // Preselects the category given by the caller: its uid becomes the kind1 filter and its
        // m_szUserid is shown as the label, the same fields that case 0 of the listener uses.
        if (m_entity != null&&!StringUtils.isEmpty(m_entity.m_szUserid)) {
            m_kind1 = m_entity.m_szUid;
            m_textType.setText(m_entity.m_szUserid);
        }
    }

    @Override
    protected void loadData() {
        // The category list is read from the "serverType" setting as JSON, with "[]" as the
        // fallback when nothing is stored.
        String json = SetMgr.GetString("serverType", "[]");
        m_listsAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {}.getType());
        // Fires the first request once the views are ready.
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_server_list_org;
    }

    private void setRefresh() {
        // Resetting both fields before the fetch makes the reply start from offset 0 and replace
        // the list.
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * 刷新完成收起load
     */
    private void onRefreshComplete() {
        // Ends both the refresh and the load-more indicators, since the same callback serves both
        // kinds of request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 判断刷新逻辑
     */
    private void setMore(List mResult) {
        // A null page leaves load-more as it was and only marks that more data may exist.
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            // Pages are requested 10 rows at a time, so a full page of 10 means more may exist,
            // while 0 to 9 rows means the end was reached and load-more is turned off.
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * Shows the send button as soon as one row is checked; the loop stops at the first checked
     * row, so count is only ever 0 or 1.
     */
    private void setSendVis() {
        int count = 0;
        for (int i = 0; i < m_lists.size(); i++) {
            if (m_lists.get(i).isCheck) {
                count += 1;
                break;
            }
        }
        if (count > 0) {
            m_imageSend.setVisibility(View.VISIBLE);
        } else {
            m_imageSend.setVisibility(View.GONE);
        }
    }

    /**
     * 获取服务机构列表
     */
    public void FetchFwtservice() {
        IServerResource service = UtilHttpRequest.getIServerResource();
        // Requests 10 rows starting at m_index. The sort argument maps "5" to "2" and passes any
        // other code unchanged, followed by an empty string, both category ids and the search key.
        Call<Object> call = service.FetchFwtagency(m_index, 10, m_sort.equals("5")?"2":m_sort,"",m_kind1,m_kind2,m_szKey);

        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerOrgEntity> list = ServerOrgEntity.parse(jsonArray);
                // The list is cleared only when the reply arrives, so the old rows stay on screen
                // while a refresh is loading.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // For example, two full pages move m_index from 0 to 10 and then to 20.
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                // Called after every reply, including empty ones.
                updateSuccessView();
                setSendVis();
            }

            @Override
            public void onFailure(String message) {
                // A failed request is handled like an empty page: a refresh empties the list and
                // load-more is turned off through setMore.
                List<ServerOrgEntity> list = new ArrayList<ServerOrgEntity>();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }
        });
    }

    private void getLoacal() {

        String szDeclare = SetMgr.GetString("serverOrg", "");
        if (szDeclare != null && !szDeclare.equals("")) {
            m_sort = szDeclare.split(":")[2].trim();

            String sortTemp = "综合排序";
            if ("1".equals(m_sort)) {
                sortTemp = "好评率从低到高";
            } else if ("2".equals(m_sort)) {
                sortTemp = "好评率从高到低";
            }

            if (!StringUtils.isEmpty(sortTemp)) {
                m_textSort.setText(sortTemp);
            }
        }
    }

    /**
     * 监听
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int type, Object data, int position) {

            // Type codes: 0 is a chosen category, 1 a chosen sort code, 3 a contact request for a
            // row, 4 a favorite request and 5 a change in a row's check mark.
            switch (type) {
                case 0:
                    // 点击事件
                    ServerTypeListEntity entity = (ServerTypeListEntity) data;
                    // "全部" with parent "0" means all categories, so both category filters are
                    // cleared.
                    if ("全部".equals(entity.m_szUserid)&&"0".equals(entity.m_szParentid)) {
                        m_kind1 = "";
                        m_kind2 = "";
                        m_type = "全部";
                        m_textType.setText("全部分类");
                    } else {
                        // Any other choice filters by that category's uid; the second-level kind
                        // is always reset to empty.
                        m_kind1 = entity.m_szUid;
                        m_kind2 = "";
                        m_type = entity.m_szUserid;
                        m_textType.setText(m_type);
                    }

                    // Saves the filter as "kind1:kind2:sort " with a trailing space, for example
                    // kind1 "12", kind2 "" and sort "2" give "12::2 ".
                    SetMgr.PutString("serverOrg", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();
                    break;
                case 1:
                    // 点击事件
                    m_sort = data.toString();
                    // Codes "1" and "2" are the two rating orders; any other code is treated as
                    // the default order.
                    String sortTemp = "综合排序";
                    if ("1".equals(m_sort)) {
                        sortTemp = "好评率从低到高";
                    } else if ("2".equals(m_sort)) {
                        sortTemp = "好评率从高到低";
                    }
                    m_textSort.setText(sortTemp);
                    if ("综合排序".equals(sortTemp)) {
                        // The default order is stored and sent as an empty sort code, not as the
                        // "5" used at startup.
                        m_sort = "";
                        m_textSort.setText("综合排序");
                    }
                    SetMgr.PutString("serverOrg", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();
                    break;
                case 3:
                    // 点击事件
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerSearchOrgListActivity.this, LoginActvity.class));
                    } else {
                        ServerOrgEntity etity = (ServerOrgEntity) data;
                        // If the row's uid is not a number, the catch leaves the switch and no
                        // contact screen opens.
                        long ulUserID = 0;
                        try {
                            ulUserID = Long.parseLong(etity.m_szUid);
                        } catch (Exception e) {
                            break;
                        }
                        CMTool.jumpContact(ServerSearchOrgListActivity.this, ulUserID);
                    }
                    break;
                case 4:
                    ServerOrgEntity result = (ServerOrgEntity) data;
                    // Login is checked inside AddFavorite, so this case does not check it.
                    AddFavorite(result.m_szUid);
                    break;
                case 5:
                    // Sent when a row's check mark changes, so the send button follows the
                    // selection.
                    setSendVis();
                    break;
                default:
                    break;
            }
        }
    };

    private void AddFavorite(String id) {

        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerSearchOrgListActivity.this, LoginActvity.class));
        } else {
            IServerResource service = UtilHttpRequest.getIServerResource();
            // Sends the organization uid with the type "agency" and the current session id.
            Call<Object> call = service.AddFavorite(id, "agency", ((MyApplication) getApplication()).m_szSessionId);

            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> map) {
                    // Only "ok" and "exist" produce a toast; any other reply, a null map or a
                    // failure is ignored without a message.
                    if (map != null) {
                        String result = map.get("ret");
                        if ("ok".equals(result)) {
                            toast("收藏成功");
                        } else if ("exist".equals(result)) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(String model){
        // After a notice is sent, every check mark is cleared and the send button is hidden again;
        // an empty list is skipped.
        if (EventBusKey.SENDMSGSUCCESS.equals(model)&&!StringUtils.isEmpty(m_lists)){
            for (int i = 0; i < m_lists.size(); i++) {
                m_lists.get(i).isCheck = false;
            }
            m_adapter.notifyDataSetChanged();
            setSendVis();
        }
    }
}
