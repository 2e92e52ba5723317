/*
 * Shows a paged list of user enquiries fetched from the server, ten rows per request. m_index is
 * the offset of the next page and m_isRefresh says whether the next response replaces or extends
 * m_lists. Pull-to-refresh and loadData reset both through setRefresh; pull-to-load keeps the
 * offset. FetchFwtdemand's callback updates the list, the offset and the load-more state. Row taps
 * open a detail screen, and adapter callbacks open a contact or the phone dialer.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.toDo.SendNoticeServerOrgDetailActivity;
import cn.drarorio.adapter.MyServerSendMsgListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerSendMsgListActivity extends BaseActivity{


    private PullRefreshListView m_listview;

    private MyServerSendMsgListAdapter m_adapter;

    /**
     * Backing list shared with the adapter; it is changed only in the fetch callback, followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ToDoModel> m_lists;

    /**
     * Count of rows loaded since the last refresh, sent as the request offset.
     */
    private int m_index = 0;

    private MyApplication m_application;

    private boolean m_isRefresh = true;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("用户咨询");


        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        // The adapter reports button taps through listener with types 3 and 4.
        m_adapter = new MyServerSendMsgListAdapter(this, m_lists, R.layout.list_item_server_need,listener);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Append mode keeps m_index, so the request continues after the loaded rows.
                // At offset zero nothing has been loaded since the last refresh, so the response replaces the list.
                m_isRefresh = m_index == 0;
                FetchFwtdemand();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity with "-1" on the default EventBus before leaving the list.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(MyServerSendMsgListActivity.this,SendNoticeServerOrgDetailActivity.class);

                // The same row is passed twice, as the "item" extra and as "model" inside a
                // bundle, so the detail screen can read either key.
                intent.putExtra("item", (Parcelable) m_lists.get(position));
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", (Parcelable) m_lists.get(position));

                intent.putExtras(bundle);

                jumpActivity(intent);

            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview_new;
    }

    /**
     * Every full reload goes through here: offset 0 and replace mode, so the response clears the
     * old rows.
     */
    private void setRefresh()
    {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtdemand();
    }

    /**
     * Ends both the refresh and the load indicators, since either gesture may have started the
     * request.
     */
    private void onRefreshComplete()
    {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page of 10 rows means more may follow. For example, 7 rows turn load-more off, while
     * exactly 10 keep it on even if the next page is empty. A null list leaves pulling enabled as
     * before.
     */
    private void setMore(List mResult) {
        if (mResult == null){
            m_listview.setHasMoreData(true);
        }else {
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    public void FetchFwtdemand() {

        IServerResource iServerResource = UtilHttpRequest.getIServerResource();

        // The page size 10 here must match the threshold in setMore.
        Call<Object> call = iServerResource.FetchSendMsg(m_index, 10, MyApplication.m_szSessionId);

        UtilModel.FetchList(MyServerSendMsgListActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ToDoModel> list = ToDoModel.parse(jsonArray);
                // The clear happens only after a successful response, so a failed refresh keeps
                // the old rows on screen.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();
                setMore(list);

                if (!StringUtils.isEmpty(list)) {
                    // After two full pages, m_index is 20 and the next load asks for offset 20.
                    m_lists.addAll(list);
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();
                updateSuccessView();
                // A failure whose message equals Cmd.HttpResultEmpty is treated as the end of the
                // data and turns load-more off; other failures leave it unchanged.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    private ICustomListener listener =new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object t, int position) {
            switch (type) {


                case 3:

                    // Signed-out users are sent to login instead of the contact screen.
                    if(!((MyApplication)getApplication()).IsLogin()){
                        jumpActivity(new Intent(MyServerSendMsgListActivity.this, LoginActvity.class));
                    }else{
                        ToDoModel result1 = (ToDoModel) t;
                        CMTool.jumpContact(MyServerSendMsgListActivity.this, result1.m_ulFromId);

                    }

                    break;


                case 4:
                    try {
                        ToDoModel result = (ToDoModel) t;
                        String m_szData=result.m_szData;
                        if(m_szData.contains(",")){
                            // m_szData is expected as "x,number"; the part after the first comma
                            // goes into a tel: URI. ACTION_DIAL only opens the dialer with the
                            // number filled in. Any exception, for example a null m_szData, is
                            // caught and nothing opens.
                            String phone = m_szData.split(",")[1];
                            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
                            jumpActivity(intent);
                        }
                    }catch (Exception e){}

                    break;

            }
        }
    };

}
