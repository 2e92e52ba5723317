/*
 * Shows a paged, pull-to-refresh list of demand entries from the server. The list is filtered by
 * an optional search key from the launching intent, and by a two-level category and a sort code
 * that the user picks from drop-down popups. Every fetch goes through FetchFwtdemand, which asks
 * for 10 rows starting at m_index. setRefresh resets that offset and raises m_isRefresh so the
 * next reply replaces the list, while a pull-up load appends to it. One ICustomListener instance
 * is shared by the list adapter and both popups, and the position code it receives selects the
 * action: filter, sort, contact the poster or add a favorite. Filter and sort changes are saved to
 * the "serverNeed" preference as kind1:kind2:sort before the list is fetched again.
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
import cn.drarorio.adapter.ServerListServerNeedAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerNeedListEntity;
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

public class ServerSearchNeedListActivity extends BaseActivity {

    /**
     * Category passed in as the "item" extra; when it carries a non-empty m_szUserid, initViews
     * uses it to preselect the first-level filter.
     */
    private ServerTypeListEntity m_entity;

    private LinearLayout m_mRoot;
    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutType;
    private TextView m_textType;
    private LinearLayout m_layoutSort;
    private TextView m_textSort;
    private PullRefreshListView m_listview;
    private ServerListServerNeedAdapter m_adapter;
    private ArrayList<ServerNeedListEntity> m_lists;
    private List<ServerTypeListEntity> m_listsAll;
    /**
     * Offset sent as the start of the next page; it tracks the number of rows loaded, so after two
     * full pages it is 20.
     */
    private int m_index = 0;
    /**
     * True while the next response should replace the list instead of appending to it; setRefresh
     * sets it, and both the first reply that clears the rows and a pull-up load clear it.
     */
    private boolean m_isRefresh = true;
    private String m_type = "";
    /**
     * Empty strings are sent to the server when no category level is chosen.
     */
    private String m_kind1 = "";       //一级id
    private String m_kind2 = "";       //二级id
    /**
     * Sort code sent with every request; "1" to "4" have their own labels, and any other value,
     * including this starting "5", shows the composite label. Picking the composite option in the
     * popup stores an empty string instead.
     */
    private String m_sort = "5";
    private String m_key = "";

    private ImageView m_lineHead;
    @Override
    protected void initVariables() {
        // A missing extra leaves m_entity null, which initViews checks before using it.
        m_entity = (ServerTypeListEntity) this.getIntent().getParcelableExtra("item");
        m_key = getIntent().getStringExtra("key");
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("需求");

        m_mRoot = (LinearLayout) getViewById(R.id.m_root);
        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);

        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_layoutSort = (LinearLayout) getViewById(R.id.layout_sort);
        m_textSort = (TextView) getViewById(R.id.text_sort);
        m_lineHead = (ImageView) findViewById(R.id.line_head);
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        // The adapter gets the same listener as the popups, so the row buttons reach positions 3
        // and 4 of the switch below.
        m_adapter = new ServerListServerNeedAdapter(this, m_lists, R.layout.list_item_server_need, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // A pull-up load keeps m_index and appends, so the refresh flag is dropped before
                // fetching.
                m_isRefresh = false;
                FetchFwtdemand();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Posts a HidePopEntity carrying "-1" on the default EventBus so that subscribers
                // can react before the detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                Intent intent = new Intent(ServerSearchNeedListActivity.this, ServerNeedDetailActivity.class);
                // The click position is used directly as the index into m_lists, and the row is
                // handed over as a Parcelable under "item".
                intent.putExtra("item", (Parcelable) m_lists.get(i));
                jumpActivity(intent);
            }
        });

        //类型选框
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click and seeded with the current m_kind1 and
                // m_kind2; the user's pick comes back through the listener with position 0.
                PopupWindowServerType popupWindowServerType = new PopupWindowServerType(ServerSearchNeedListActivity.this, v, v.getWidth(), listener, m_kind1, m_kind2);
                popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                // Drops down under the tapped bar, one pixel below it, at the bar's width.
                popupWindowServerType.showAsDropDown(v, 0, 1);
            }
        });

        //排序选框
        m_layoutSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeded with the current m_sort and "need"; the chosen code returns through the
                // listener with position 1.
                PopupWindowServerSort popupWindowServerSort = new PopupWindowServerSort(ServerSearchNeedListActivity.this, v, v.getWidth(), listener, m_sort, "need");
                popupWindowServerSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                popupWindowServerSort.showAsDropDown(v, 0, 1);
            }
        });

        // Preselects the incoming category: its m_szUid becomes the first-level id and its
        // m_szUserid the label, leaving m_kind2 empty.
        if (m_entity != null && !StringUtils.isEmpty(m_entity.m_szUserid)) {
            m_kind1 = m_entity.m_szUid;
            m_textType.setText(m_entity.m_szUserid);

        }

    }

    @Override
    protected void loadData() {
        // Category tree cached as JSON under "serverType"; the "[]" default yields an empty list
        // when nothing is cached.
        String json = SetMgr.GetString("serverType", "[]");
        m_listsAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());

        // Starts the first fetch through the same path as a pull-down refresh.
        setRefresh();
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_server_server_list;
    }

    /**
     * @Title: setRefresh
     * @Description:  下拉刷新
     */
    private void setRefresh() {
        // Restarts paging from offset 0. The old rows are cleared when the response succeeds or
        // reports no rows, so on other failures they stay visible.
        m_index = 0;
        m_isRefresh = true;

        FetchFwtdemand();
    }

    /**
     * @Title: onRefreshComplete
     * @Description:  刷新与加载完成
     */
    private void onRefreshComplete() {
        // Clears both the refresh and the load indicators, because the same handlers end either
        // kind of request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * @Title: setMore
     * @Description:  根据返回条数设置是否可以加载更多
     */
    private void setMore(List mResult) {
        // A null parse result marks more data as available but leaves pull-load enabled as it was.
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
     * @Title: FetchFwtdemand
     * @Description:  网络请求
     */
    public void FetchFwtdemand() {
        // Arguments are the start offset, page size 10, sort code, an empty string, both category
        // ids and the search key, in that order.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtdemand(m_index, 10, m_sort, "", m_kind1, m_kind2, m_key);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);

                // Only the first reply after setRefresh clears the rows; the flag is dropped at
                // once so later pages append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();
                // setMore receives the raw parse result, so a null list still counts as having
                // more data.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // Advancing by the number of rows received keeps the offset equal to the list
                    // size: 0 plus 10 gives 10 for the next load.
                    m_index += list.size();
                }

                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();
                updateSuccessView();

                // The server's empty-result code arrives as the message text, so it is compared to
                // Cmd.HttpResultEmpty as a string; on a refresh it means the current filter has no
                // rows.
                if (m_isRefresh && message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_isRefresh = false;
                    m_lists.clear();
                    m_adapter.notifyDataSetChanged();
                }
                // Resets the offset to the number of rows shown, so a failed load retries from the
                // same place.
                m_index = m_lists.size();

                // An empty result on any request, refresh or load, ends paging.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    // 没有更多数据
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * @Title: getLoacal
     * @Description:  获取分类本地缓存
     */
    private void getLoacal() {
        // Holds the filter last saved by the listener, in the form kind1:kind2:sort followed by a
        // space.
        String szDeclare = SetMgr.GetString("serverNeed", "");

        if (szDeclare != null && !szDeclare.equals("")) {

            // The third field is the sort code and trim removes the trailing space: "12:34:2 "
            // yields "2", while ":: " yields an empty code, which gets the composite label.
            m_sort = szDeclare.split(":")[2].trim();

            String sortTemp = "综合排序";
            if ("2".equals(m_sort)) {
                sortTemp = "发布时间从低到高";
            } else if ("1".equals(m_sort)) {
                sortTemp = "发布时间从高到低";
            } else if ("4".equals(m_sort)) {
                sortTemp = "剩余时间从低到高";
            } else if ("3".equals(m_sort)) {
                sortTemp = "剩余时间从高到低";
            }

            if (!StringUtils.isEmpty(sortTemp)) {
                m_textSort.setText(sortTemp);
            }

        }
    }
    /**
     * @Title: AddFavorite
     * @Description: 添加收藏
     */
    private void AddFavorite(String id) {
        // Favorites need a session, so a logged-out user is sent to the login screen and nothing
        // is requested.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource iCommunicaterResource = UtilHttpRequest.getIServerResource();
            MyApplication mainApp = (MyApplication) getApplication();
            // Sends the entry id with the "demand" type and the stored session id.
            Call<Object> call = iCommunicaterResource.AddFavorite(id, "demand", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        // Only "ok" and "exist" produce a toast; other replies and failures pass
                        // silently.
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

    /**
     * @Description:  接口回调
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int position, Object object, int id) {
            // The position argument is an action code, not a row index: 0 is category, 1 is sort,
            // 3 is contact and 4 is favorite; other codes do nothing.
            switch (position) {
                case 0: {
                    // 分类筛选
                    ServerTypeListEntity entity = (ServerTypeListEntity) object;

                    // An entry labelled "全部" under parent "0" clears both levels. "全部" under any
                    // other parent selects that whole first-level category. Any other entry is a
                    // second-level pick, with its parent as level one.
                    if ("全部".equals(entity.m_szUserid) && "0".equals(entity.m_szParentid)) {
                        // 全部
                        m_kind1 = "";
                        m_kind2 = "";
                        m_type = "全部";
                        m_textType.setText("全部分类");
                    } else if ("全部".equals(entity.m_szUserid)) {
                        // 一级
                        m_kind1 = entity.m_szParentid;
                        m_kind2 = "";
                        m_type = entity.m_szUseridTemp;
                        m_textType.setText(m_type);
                    } else {
                        // 二级
                        m_kind1 = entity.m_szParentid;
                        m_kind2 = entity.m_szUid;
                        m_type = entity.m_szUserid;
                        m_textType.setText(m_type);
                    }
                    // Saved before fetching again, in the format getLoacal splits on; the trailing
                    // space is stripped there.
                    SetMgr.PutString("serverNeed", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();

                    break;
                } case 1: {
                    // 排序
                    m_sort = object.toString();

                    String sortTemp = "综合排序";
                    if ("2".equals(m_sort)) {
                        sortTemp = "发布时间从低到高";
                    } else if ("1".equals(m_sort)) {
                        sortTemp = "发布时间从高到低";
                    } else if ("4".equals(m_sort)) {
                        sortTemp = "剩余时间从低到高";
                    } else if ("3".equals(m_sort)) {
                        sortTemp = "剩余时间从高到低";
                    }
                    m_textSort.setText(sortTemp);

                    // The composite choice is stored as an empty code, so the requests and the
                    // saved preference carry no sort.
                    if ("综合排序".equals(sortTemp)) {
                        m_sort = "";
                        m_textSort.setText("综合排序");
                    }

                    SetMgr.PutString("serverNeed", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();

                    break;
                } case 3: {
                    // 联系发布者
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerSearchNeedListActivity.this, LoginActvity.class));
                    } else {
                        final ServerNeedListEntity result = (ServerNeedListEntity) object;

                        // Uses the poster's user id from the row.
                        CMTool.jumpContact(ServerSearchNeedListActivity.this, result.m_ulUserid);
                    }
                    break;
                } case 4: {
                    // 添加收藏
                    final ServerNeedListEntity result = (ServerNeedListEntity) object;
                    // The row's m_szUid is the id sent to AddFavorite, which handles the login
                    // check itself.
                    AddFavorite(result.m_szUid);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
