/*
 * Shows a paged list of services from the server, filtered by a category pair (m_kind1, m_kind2),
 * a sort code and a search key taken from the launching intent. initVariables reads the intent,
 * initViews wires the list, the pull gestures and two drop-down popups, and loadData reads the
 * cached category list and then calls setRefresh. FetchFwtservice asks for 10 rows starting at
 * m_index, and its callback either replaces the rows or appends them, depending on m_isRefresh.
 * One ICustomListener takes int-coded events from both popups and from the adapter; category and
 * sort changes are saved under "serverServer" and restart paging.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.ServerListServerAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.popupwindow.PopupWindowServerSort;
import cn.drarorio.popupwindow.PopupWindowServerType;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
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

import retrofit2.Call;

/**
 * 搜索服务列表页面
 */
public class ServerSearchServerListActivity extends BaseActivity {
    private LinearLayout m_mRoot;
    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutType; //分类条件布局
    private LinearLayout m_layoutSort; //排序布局
    private TextView m_textType; //分类label
    private TextView m_textSort; //排序label
    private ImageView m_lineHead;

    private ServerListServerAdapter m_adapter;
    private PullRefreshListView m_listview;
    private ArrayList<ServerListEntity> m_lists;

    /**
     * Offset of the next page. It equals the number of rows appended since the last refresh, and
     * setRefresh resets it to 0.
     */
    private int m_index = 0;
    /**
     * When true, the next successful or empty response replaces the rows instead of appending.
     * setRefresh sets it, and a pull-up load clears it.
     */
    private boolean m_isRefresh = true;
    /**
     * Optional category passed as the "item" extra. initViews uses it to preselect m_kind1.
     */
    private ServerTypeListEntity m_entity;

    private String m_type = ""; //当前服务类型
    /**
     * Category filters sent with every request, where an empty string means no filter. m_kind1
     * takes a parent id and m_kind2 a child id.
     */
    private String m_kind1 = "";
    private String m_kind2 = "";
    /**
     * Sort code sent to the server and handed to the sort popup. Codes 2 to 5 select the rating
     * and contact-count orders, and other codes show the combined label.
     */
    private String m_sort = "1";
    /**
     * Search key from the "key" extra, sent unchanged with every page request.
     */
    private String m_szKey = "";
    /**
     * Parsed from the cached "serverType" JSON, which defaults to an empty array when nothing is
     * stored.
     */
    private List<ServerTypeListEntity> m_listsAll;

    @Override
    protected void initVariables() {
        // The cast result is null when the extra is absent, so initViews checks it before use.
        m_entity = (ServerTypeListEntity) getIntent().getParcelableExtra("item");
        m_szKey = getIntent().getStringExtra("key");
        // The adapter is built around this same list instance, and the callbacks change it in
        // place before notifyDataSetChanged, so it must be created before initViews and never
        // reassigned.
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务");
        m_mRoot = (LinearLayout) getViewById(R.id.m_root);
        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_layoutSort = (LinearLayout) getViewById(R.id.layout_sort);
        m_textSort = (TextView) getViewById(R.id.text_sort);
        m_lineHead = (ImageView) findViewById(R.id.line_head);

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // Contact (code 3) and favorite (code 4) taps from the rows arrive through the shared
        // listener.
        m_adapter = new ServerListServerAdapter(this, m_lists, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the next response append after the current rows,
                // starting at offset m_index.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });

        //item点击事件
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(ServerSearchServerListActivity.this, ServerDetailActivity.class);
                // position indexes m_lists directly, and the entity goes to the detail page as the
                // "item" extra.
                intent.putExtra("item", (Parcelable) m_lists.get(position));
                jumpActivity(intent);
            }
        });

        //服务分类显示pop
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current m_kind1 and m_kind2 let the popup mark the active choice, and the
                // new choice returns through listener code 0. The popup is as wide as the clicked
                // bar.
                PopupWindowServerType popupWindowServerType = new PopupWindowServerType(ServerSearchServerListActivity.this, v,
                        v.getWidth(), listener, m_kind1, m_kind2);
                popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                popupWindowServerType.showAsDropDown(v, 0, 1);
            }
        });

        //排序显示pop
        m_layoutSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current m_sort marks the active entry. The new choice returns through
                // listener code 1, where its toString() is the sort code.
                PopupWindowServerSort popupWindowServerSort = new PopupWindowServerSort(ServerSearchServerListActivity.this, v,
                        v.getWidth(), listener, m_sort, "server");
                popupWindowServerSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                popupWindowServerSort.showAsDropDown(v, 0, 1);
            }
        });

        // Preselects the category when the entity has a non-empty m_szUserid: its m_szUid becomes
        // the parent filter and its m_szUserid becomes the label.
        if (m_entity != null && !StringUtils.isEmpty(m_entity.m_szUserid)) {
            m_kind1 = m_entity.m_szUid;
            m_textType.setText(m_entity.m_szUserid);
        }
    }

    @Override
    protected void loadData() {
        String json = SetMgr.GetString("serverType", "[]");
        m_listsAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());
        // Fetches the first page.
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_server_list;
    }

    /**
     * 重置参数，重新获取数据
     */
    private void setRefresh() {
        // Existing rows stay on screen until a response arrives; the callbacks clear them then.
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * 完成刷新操作，重置头部以及尾部View
     */
    private void onRefreshComplete() {
        // Resets both the header and footer states, whichever pull started the request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Uses the page size of 10 from FetchFwtservice. A full page of 10 keeps loading enabled and a
     * page of 7 disables it; a null result only marks that more data may exist and leaves the
     * pull-load setting unchanged.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * 获取服务列表
     */
    public void FetchFwtservice() {
        System.out.println("kind1:" + m_kind1 + "kind2:" + m_kind2);
        // The arguments are the offset, a limit of 10, the sort code, an empty string, the two
        // category ids and the key. For example, after two full pages the offset is 20.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtservice(m_index, 10, m_sort, "",
                m_kind1, m_kind2, m_szKey);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // On a refresh, old rows stay visible until new data arrives and are cleared on
                // success or an empty result. Any other failure leaves the list and m_isRefresh
                // unchanged.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                // A null or empty list appends nothing. Otherwise m_index grows by the actual
                // count, so pages of 10 and then 7 give 17.
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                onRefreshComplete();
                updateSuccessView();
                // The server signals an empty result through failure with the HttpResultEmpty
                // code, so paging stops the same way as after a short page, and a refresh clears
                // the old rows.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_isRefresh = false;
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 从本地读取排序
     */
    private void getLoacal() {
        // Reads the "kind1:kind2:sort " string that the listener saves. Only the sort is restored,
        // taken from field 2 with the trailing space trimmed.
        String szDeclare = SetMgr.GetString("serverServer", "");
        if (szDeclare != null && !szDeclare.equals("")) {

            // Examples: "12:34:3 " gives "3" and the label 好评率从高到低, while "12:: " gives "" and the
            // combined label.
            m_sort = szDeclare.split(":")[2].trim();

            String sortTemp = "综合排序";
            if ("2".equals(m_sort)) {
                sortTemp = "好评率从低到高";
            } else if ("3".equals(m_sort)) {
                sortTemp = "好评率从高到低";
            } else if ("4".equals(m_sort)) {
                sortTemp = "对接量从低到高";
            } else if ("5".equals(m_sort)) {
                sortTemp = "对接量从高到低";
            }
            if (!StringUtils.isEmpty(sortTemp)) {
                m_textSort.setText(sortTemp);
            }
        }
    }

    /**
     * 收藏
     */
    private void AddFavorite(String id) {
        // A logged-out user is sent to the login screen and no request is made.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            // Sends the service id with the fixed type "service" and the current session id.
            Call<Object> call = iServerResource.AddFavorite(id, "service", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // "ok" and "exist" each show a toast. Any other reply, a null map, or a
                    // failure shows nothing.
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
                public void onFailure(String string) {

                }
            });
        }
    }

    /**
     * Dispatches on obj0: 0 is a category and 1 a sort from the popups, 3 is contact and 4 is
     * favorite from the adapter. Any other code is ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int obj0, Object obj1, int position) {
            switch (obj0) {
                case 0: //服务分类
                    ServerTypeListEntity entity = (ServerTypeListEntity) obj1;
                    // "全部" with parent "0" clears both filters. "全部" under another parent filters
                    // by that parent only and takes its label from m_szUseridTemp. Any other entry
                    // filters by both parent and child.
                    if ("全部".equals(entity.m_szUserid) && "0".equals(entity.m_szParentid)) {
                        m_kind1 = "";
                        m_kind2 = "";
                        m_type = "全部";
                        m_textType.setText("全部分类");
                    } else if ("全部".equals(entity.m_szUserid)) {
                        m_kind1 = entity.m_szParentid;
                        m_kind2 = "";
                        m_type = entity.m_szUseridTemp;
                        m_textType.setText(m_type);
                    } else {
                        m_kind1 = entity.m_szParentid;
                        m_kind2 = entity.m_szUid;
                        m_type = entity.m_szUserid;
                        m_textType.setText(m_type);
                    }
                    // Saved as kind1, kind2 and sort joined by colons plus a trailing space. For
                    // example, kind1 "5", an empty kind2 and sort "3" give "5::3 ", which
                    // getLoacal later splits.
                    SetMgr.PutString("serverServer", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();
                    break;
                case 1: //综合排序
                    m_sort = obj1.toString();
                    String sortTemp = "综合排序";
                    if ("2".equals(m_sort)) {
                        sortTemp = "好评率从低到高";
                    } else if ("3".equals(m_sort)) {
                        sortTemp = "好评率从高到低";
                    } else if ("4".equals(m_sort)) {
                        sortTemp = "对接量从低到高";
                    } else if ("5".equals(m_sort)) {
                        sortTemp = "对接量从高到低";
                    }
                    m_textSort.setText(sortTemp);
                    // The default order is stored and sent as an empty string, so any code outside
                    // 2 to 5 becomes "".
                    if ("综合排序".equals(sortTemp)) {
                        m_sort = "";
                        m_textSort.setText("综合排序");
                    }
                    SetMgr.PutString("serverServer", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();
                    break;
                case 3: //联系
                    // Contacting requires login; a logged-out user goes to the login screen
                    // instead.
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerSearchServerListActivity.this, LoginActvity.class));
                    } else {
                        ServerListEntity result = (ServerListEntity) obj1;
                        // Opens contact with the row's agency id.
                        CMTool.jumpContact(ServerSearchServerListActivity.this, result.m_ulAgencyid);
                    }
                    break;
                case 4: //收藏
                    ServerListEntity result1 = (ServerListEntity) obj1;
                    // The row's m_szUid is the id sent to AddFavorite, which checks login itself.
                    AddFavorite(result1.m_szUid);
                    break;
            }
        }
    };
}
