/*
 * Shows a paged, filterable list of daily audio items and drives their playback through a bound
 * NatureService. initVariables binds the service, initViews wires the filter popups, list and play
 * button, and loadData restores saved filters and hot keys before the first fetch. Each filter
 * change saves the combined filter string under "daylistenmgr" and calls setRefresh, which resets
 * paging and reloads through GetDayListen. Playback state lives in each item's isPlaying and
 * m_progress plus m_currentMusic, and ProgressReceiver keeps it in step with broadcasts; it is
 * registered on resume and unregistered on stop. A per-item action opens a share popup.
 */
package cn.drarorio.activity.homePage.daylisten;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.adapter.DayListenListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.DayListenHotKeyListEntity;
import cn.drarorio.model.ImsEverydayListen;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowHotkey;
import cn.drarorio.popupwindow.PopupWindowSystem;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.DayListenViewModel;
import cn.drarorio.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 每日一听
 */

public class DayListenActivity extends BaseActivity{
    /**
     * Receiver for the progress, duration and current-track broadcasts; a new one is created by
     * registerReceiver whenever the previous one has been unregistered.
     */
    private ProgressReceiver progressReceiver;
    /**
     * Set only once onServiceConnected runs, so it stays null until the asynchronous bind
     * completes; several callers check it for null before use.
     */
    private NatureService.NatureBinder natureBinder;
    private PullRefreshListView m_listview;
    private DayListenListAdapter m_adapter;
    private ArrayList<ImsEverydayListen> m_lists;
    private ArrayList<String> m_listHotKey;
    private ImageView m_imagePlay;
    /**
     * Offset of the next page sent to the server; it grows by the size of each page received and
     * goes back to 0 in setRefresh.
     */
    private int m_index = 0;
    /**
     * True while the next successful or empty response should replace the list instead of being
     * appended to it.
     */
    private boolean m_isRefresh = true;
    /**
     * Index in m_lists of the current track, or -1 while none has been chosen; the play button
     * does nothing in that case.
     */
    private int m_currentMusic = -1;
    /**
     * Duration of the current track taken from the UPDATE_DURATION broadcast; it is divided by
     * 1000 in the progress percentage.
     */
    private int m_currentMax;
    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutHotkey;
    private LinearLayout m_layoutArea;
    private LinearLayout m_layoutSystem;
    private TextView m_textHotkey;
    private TextView m_textArea;
    private TextView m_textSystem;
    private LinearLayout m_layoutTv;
    private TextView m_textTitle;
    /**
     * Playback position handed to startPlay so a paused track resumes where it stopped; reset to 0
     * when a different track is started.
     */
    private int currentPosition = 0;
    /**
     * Search keyword from the launching intent; when it is set, the filter header is hidden and
     * fetches use the keyword query instead of the filters.
     */
    private String m_key = "";
    /**
     * Current filter values; empty means "no filter", and they are saved together in one
     * "-"-separated string so they survive restarts.
     */
    private String       m_szHotkey     = "";
    private String       m_szDepartment = "";
    private String       m_szProvince   = "";
    private String       m_szCity       = "";
    private String       m_szDistrict   = "";
    private String       m_szPlace      = "";
    private PopupWindowHotkey m_popupWindowHotkey;
    private PopupWindowArea m_popupWindowArea;
    private PopupWindowSystem m_popupWindowSystem;
    private PopupWindow m_popupMore;
    /**
     * True once progressReceiver has been unregistered; it lets onStop and registerReceiver pair
     * one unregister with each register.
     */
    private boolean m_bIsUnRegister;
    /**
     * False while the list is being dragged or flung, which stops progress broadcasts from
     * rebinding the adapter mid-scroll.
     */
    private boolean isStop=true;
    /**
     * Highest progress percentage already shown for the current track, so the adapter is refreshed
     * only when the value goes up.
     */
    private int oldProgress;
    /**
     * Set to "0" or "1" on each item click, depending on whether the screen was opened without or
     * with a search keyword; being static, it is shared beyond this instance.
     */
    public static String m_isDaylistenSearch="0";//0首页1搜索栏



    @Override
    protected void initVariables() {
        // Read before initViews, which uses it to decide whether to show the search icon and the
        // filter header.
        m_key = getIntent().getStringExtra("key");
        m_listHotKey = new ArrayList<>();
        // The bind starts here so the binder is more likely to be ready by the time the user taps
        // an item.
        connectToNatureService();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);
        setTitle("每日一听");
        // With no keyword, the screen is the filtered list with a search icon; with a keyword, it
        // is a plain result list with no filters.
        if (StringUtils.isEmpty(m_key)) {
            setShowRight1Image(true);
            setResourceRight1Image(R.mipmap.icon_search);
            m_layoutHead.setVisibility(View.VISIBLE);
        } else {
            setShowRight1Image(false);
            m_layoutHead.setVisibility(View.GONE);
        }
        m_layoutHotkey = getViewById(R.id.layout_hotkey);
        m_layoutArea = getViewById(R.id.layout_area);
        m_layoutSystem = getViewById(R.id.layout_system);
        m_textHotkey = getViewById(R.id.text_hotkey);
        m_textArea = getViewById(R.id.text_area);
        m_textSystem = getViewById(R.id.text_system);
        m_imagePlay = getViewById(R.id.image_play);
        m_layoutTv = getViewById(R.id.layout_tv);
        m_textTitle = getViewById(R.id.text_title);
        m_listview = getViewById(R.id.list_view);
        m_imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resumes or pauses a track that has already been chosen; with m_currentMusic
                // at -1, the tap is ignored.
                if (m_currentMusic >= 0) {
                    play(m_currentMusic);
                }
            }
        });

        m_layoutHotkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every tap so it starts from the current hot key and the
                // latest m_listHotKey.
                m_popupWindowHotkey = new PopupWindowHotkey(DayListenActivity.this, v, v.getWidth(), null, m_szHotkey, m_listHotKey) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szHotkey = szPlace;
                        m_textHotkey.setText(m_szHotkey);
                        // Choosing "不限" (the first entry added in loadData) clears the hot key
                        // filter and puts back the "热词" placeholder label.
                        if ("不限".equals(m_szHotkey)) {
                            m_szHotkey = "";
                            m_textHotkey.setText("热词");
                        }
                        // Saves all six filters in the order getLoacal reads them back; for
                        // example, hot key "A" with nothing else set saves "A - - - - - ".
                        SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowHotkey.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowHotkey.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                m_popupWindowHotkey.showAsDropDown(v, 0, 1);
            }
        });
        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area popup is handed the "daylistenmgr" key rather than a current value, so
                // it reads its starting selection from the saved string.
                m_popupWindowArea = new PopupWindowArea(DayListenActivity.this, v, v.getWidth(), null, "daylistenmgr", true) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrict) {
                        m_szPlace = szPlace;
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrict;
                        // "全部" at a level clears that level and every level below it. For example,
                        // province P with city "全部" leaves province P and clears city and
                        // district, so the label shows P.
                        if ("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }
                        if ("全部".equals(m_szCity)) {
                            m_szCity = "";
                            m_szDistrict = "";
                        }
                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict = "";
                        }

                        // The label is set from the most general level to the most specific, so
                        // the deepest non-empty level wins.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }
                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }
                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }
                        //以上省 市 区



                        // 中央才执行
                        if (StringUtils.isEmpty(m_szPlace)) {
                            String[] arr = {"国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部"};
                            for (int i = 0; i < arr.length; i++) {
                                if (arr[i].equals(m_szDepartment)) {
                                    m_szDepartment = "";
                                    m_textSystem.setText("系统");
                                    break;
                                }
                            }
                        } else {
                            m_textArea.setText(m_szPlace);
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrict);
                    }
                };
                m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                m_popupWindowArea.showAsDropDown(v, 0, 1);
            }
        });
        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system popup receives the area label's visible text, which may be a
                // placeholder, rather than any one filter field.
                String szPlace = m_textArea.getText().toString().trim();
                m_popupWindowSystem = new PopupWindowSystem(DayListenActivity.this, v, v.getWidth(), null, m_szDepartment, szPlace) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szDepartment = szDepartment;
                        m_textSystem.setText(m_szDepartment);
                        // Choosing "全部" clears the department filter and puts back the "系统"
                        // placeholder label.
                        if ("全部".equals(m_szDepartment)) {
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                m_popupWindowSystem.showAsDropDown(v, 0, 1);
            }
        });
        m_lists = new ArrayList<>();
        // The adapter shares m_lists, so changes made to the list here show up after refresh or
        // notifyDataSetChanged; the listener handles the per-item actions.
        m_adapter = new DayListenListAdapter(this, m_lists, R.layout.list_item_home_day_listen, listener);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 区分从首页及搜索栏点击进入
                if(StringUtils.isEmpty(m_key)){
                    m_isDaylistenSearch = "0";
                }else{
                    m_isDaylistenSearch = "1";
                }


                m_currentMusic = position;
                System.out.println("点击m_currentMusic:"+m_currentMusic);
                System.out.println("点击lists.get(m_currentMusic).m_szTitle:"+m_lists.get(m_currentMusic).m_szTitle);
                // isPlaying uses 1 for playing, 0 for paused and -1 for idle. A tap on the playing
                // or paused item toggles it through play, and a tap on any other item starts that
                // item from the beginning.
                if (m_lists.get(m_currentMusic).isPlaying == 1) {
                    play(m_currentMusic);
                } else if(m_lists.get(m_currentMusic).isPlaying == 0){
                    play(m_currentMusic);
                }else{
                    // Starting a new track resets the resume position and the shown progress, then
                    // marks every item idle before marking the chosen one as playing.
                    oldProgress=0;
                    currentPosition=0;
                    m_textTitle.setText(m_lists.get(m_currentMusic).m_szTitle);
                    m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
                    for(int i=0;i<m_lists.size();i++){
                        m_lists.get(i).isPlaying =-1;
                        m_lists.get(i).m_progress=0;
                    }
                    m_lists.get(m_currentMusic).isPlaying=1;
                    m_adapter.refresh(m_lists);
                    // Called directly rather than through play, so the new track starts even when
                    // another one is still playing.
                    natureBinder.startPlay(m_currentMusic, currentPosition, m_lists);
                }
            }
        });
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Loading more keeps m_index, so the next page is appended after the items already
                // shown.
                m_isRefresh = false;
                GetDayListen();
            }
        });

        m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state allows progress updates to refresh the adapter.
                switch(scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  //当前界面处于被触摸后正在滚动状态
                        isStop = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  //当前界面被触摸后将脱离触摸屏正在滚动状态
                        isStop=false;
                        break;
                    default:   //当前界面处于静止状态
                        isStop=true;
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the floating title bar once the current track has scrolled above the first
                // visible row, and hides it while the track's row is still on screen.
                if(!StringUtils.isEmpty(m_lists)){
                    try {
                        // While m_currentMusic is -1 this test fails, so get(-1) throws and the
                        // empty catch leaves the bar as it is.
                        if(m_currentMusic>firstVisibleItem){
                            m_layoutTv.setVisibility(View.GONE);
                        }else {
                            if (m_lists.get(m_currentMusic).isPlaying == 1 || m_lists.get(m_currentMusic).isPlaying == 0) {
                                // For track 0 the bar appears only when the first visible row is
                                // past it; the header row may still be in view when
                                // firstVisibleItem is 0.
                                if(m_currentMusic==0){
                                    if (m_currentMusic < firstVisibleItem) {
                                        m_layoutTv.setVisibility(View.VISIBLE);
                                    } else {
                                        m_layoutTv.setVisibility(View.GONE);
                                    }
                                }else{
                                    m_layoutTv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }catch (Exception ex){
                    }
                }
            }
        });
    }
    @Override
    public void action_Right1Image(View view) {
        Intent intent = new Intent(this, SearchActivity.class);
        // Type 7 tells the search screen which content to search.
        intent.putExtra("type",7);
        jumpActivity(intent);
    }

    @Override
    protected void loadData() {
        // Falls back to "[]" so the parse yields an empty list when nothing has been cached yet.
        String json = SetMgr.GetString("dayListenHotKey", "[]");// 本地缓存的热词列表
        List<String> list = JsonUtil.convertJsonToList(json, new TypeToken<List<String>>() {
        }.getType());
        for (int i = 0; i < list.size(); i++) {
            m_listHotKey.add(list.get(i));
        }
        // "不限" is always entry 0, giving the hot key popup a way to clear the filter.
        m_listHotKey.add(0, "不限");
        // Filters must be restored before setRefresh so the first request uses the saved values.
        getLoacal();
        m_listview.startFirst();
        setRefresh();
        // The cached hot keys shown meanwhile are replaced once this request succeeds.
        GetDayListenHotkey();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on NatureService returning its NatureBinder from onBind; the service
            // runs in the same process.
            natureBinder = (NatureService.NatureBinder) service;
        }
    };

    /**
     * Toggles playback based on the service's state rather than the item's state. A playing
     * service is stopped and the item is marked paused; otherwise the item at position resumes
     * from currentPosition.
     */
    private void play(int position) {
        if(!StringUtils.isEmpty(m_lists)){
            if (natureBinder.isPlaying()) {//暂停了
                natureBinder.stopPlay(m_lists);
                m_imagePlay.setImageResource(R.mipmap.daylisten_play);
                // Only an item marked playing turns to paused, so an idle item is not marked
                // paused.
                if(m_lists.get(position).isPlaying==1) {
                    m_lists.get(position).isPlaying =0;
                }
               m_adapter.refresh(m_lists);
            } else {
                System.out.println("开始播放position:"+position);
                System.out.println("开始播放m_currentPosition:"+currentPosition);
                System.out.println("开始播放lists.get(m_currentMusic).m_szTitle:"+m_lists.get(position).m_szTitle);
                natureBinder.startPlay(position, currentPosition, m_lists);
                m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
                m_lists.get(position).isPlaying=1;
                m_adapter.refresh(m_lists);
            }
        }
    }
    private void GetDayListen(){
        Call<Object> call;
        if(StringUtils.isEmpty(m_key)) {
            // Requests 10 items from offset m_index. When the department is "国务院", the place
            // argument is sent as "中央" in place of m_szPlace.
            call = UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index,10l,m_szHotkey,"国务院".equals(m_szDepartment)? "中央":m_szPlace,m_szProvince, m_szCity, m_szDistrict, m_szDepartment);
        }else{
            call = UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index,10l,m_key);
        }
        DayListenViewModel.FetchDayListen(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The list is cleared only when the response arrives, not when the refresh starts,
                // so old rows stay visible until new data replaces them.
                if (m_isRefresh){//唯有刷新才需重置
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // Called before the list is appended, because it uses only the size of the page
                // just received.
                setMore(list);
                if (!StringUtils.isEmpty(list)){
                    m_lists.addAll(list);
                    // For example, two full pages of 10 move m_index from 0 to 10 and then to 20.
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                if (natureBinder!=null){
                    // Asks the service to re-send its current state so the newly loaded rows get
                    // their playing and progress marks back.
                    natureBinder.notifyActivity();
                }
            }
            @Override
            public void onFailure(String szError) {
                onRefreshComplete();
                if( szError == null) {

                }else if (szError.equals(Cmd.HttpResultEmpty)){
                    if (m_isRefresh){//唯有刷新才需重置
                        m_isRefresh = false;
                        m_lists.clear();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                updateSuccessView();
            }
        });
    }
    private void setRefresh(){
        // Every filter change and pull-to-refresh goes through here, which restarts paging from
        // the first page.
        m_index = 0;
        m_isRefresh = true;
        GetDayListen();
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_home_day_listen;
    }
    //动作完成
    private void onRefreshComplete() {
        // Ends both the pull-to-refresh and the load-more indicators, whichever one started the
        // request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
    //设置加载更多
    private void setMore(List mResult){
        // A full page of 10 or more keeps load-more enabled. For example, a page of 7 items turns
        // it off, because the server has no more to send.
        if(mResult == null){
            m_listview.setHasMoreData(true);
        }else  if (mResult.size() >= 10){
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    private void connectToNatureService() {
        Intent intent = new Intent(getApplicationContext(), NatureService.class);
        // Bound through the application context, so onDestroy must unbind through that same
        // context.
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        System.out.println("Onresume  m_natureBinder:"+natureBinder);
        // On return to the screen, the service is asked to re-send its state so the list matches
        // playback that went on in the background.
        if (natureBinder!=null){
            natureBinder.notifyActivity();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The flag stops a second unregister of the same receiver, which would throw.
        if (!m_bIsUnRegister){
            m_bIsUnRegister = true;
            getApplicationContext().unregisterReceiver(progressReceiver);
        }
    }
    private void registerReceiver(){
        // A new receiver is created and registered on resume unless one is still registered, and
        // it is paired with the unregister in onStop.
        if (progressReceiver != null && !m_bIsUnRegister) {
            return;
        }
        m_bIsUnRegister = false;
        progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These three actions are the ones ProgressReceiver handles.
        intentFilter.addAction("com.example.nature.UPDATE_PROGRESS");
        intentFilter.addAction("com.example.nature.UPDATE_DURATION");
        intentFilter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(progressReceiver, intentFilter);
    }
    @Override
    protected void onDestroy() {
        // Unbinds with the same connection and context used in connectToNatureService.
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    private void getLoacal() {
        // Reads back the string written by the filter popups, for example "A - - - - - ".
        // split("-") gives six parts that are trimmed into the six filters, so no filter value may
        // contain "-".
        String szDeclare = (String) SetMgr.GetString("daylistenmgr", "");
        if (szDeclare!=null && !szDeclare.equals("")) {
            String[] split = szDeclare.split("-");
            m_szHotkey = split[0].trim();
            m_szDepartment = split[1].trim();
            m_szProvince = split[2].trim();
            m_szCity = split[3].trim();
            m_szDistrict = split[4].trim();
            m_szPlace = split[5].trim();

            // Labels change only for non-empty values, so a cleared filter keeps its placeholder
            // text from the layout.
            if(!StringUtils.isEmpty(m_szHotkey)){
                m_textHotkey.setText(m_szHotkey);
            }
            if(!StringUtils.isEmpty(m_szDepartment)){
                m_textSystem.setText(m_szDepartment);
            }
            // As in the area popup, the area label ends up showing the most specific non-empty
            // level, with the place last.
            if(!StringUtils.isEmpty(m_szProvince)){
                m_textArea.setText(m_szProvince);
            }
            if(!StringUtils.isEmpty(m_szCity)){
                m_textArea.setText(m_szCity);
            }
            if(!StringUtils.isEmpty(m_szDistrict)){
                m_textArea.setText(m_szDistrict);
            }
            if(!StringUtils.isEmpty(m_szPlace)){
                m_textArea.setText(m_szPlace);
            }
        }

    }
    private void GetDayListenHotkey(){
        // Fetches the current hot key list from the server; on success it replaces the in-memory
        // list and the cached copy read in loadData.
        final Call<Object> call = UtilHttpRequest.getIDayListenResource().FetchDayListenHotkey();
        UtilModel.FetchList(this,call,new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Cleared before filling, so repeated calls do not pile up duplicate hot keys.
                m_listHotKey.clear();
                ArrayList<String> list = new ArrayList<>();
                List<DayListenHotKeyListEntity> listTemp = DayListenHotKeyListEntity.parse(jsonArray);
                int i;
                for (i = 0; i < listTemp.size(); i++){
                    String strJson = listTemp.get(i).m_szKey;
                    list.add(strJson);
                }
                for (i = 0; i < listTemp.size(); i++){
                    m_listHotKey.add(listTemp.get(i).m_szKey);
                }
                // The cache is overwritten only when the server returns at least one key, so an
                // empty response keeps the previous cached list.
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString("dayListenHotKey", JsonUtil.getJson((Object) list));
                }
                // "不限" is added again at index 0 after the clear, keeping it as the first popup
                // entry.
                m_listHotKey.add(0,"不限");
            }
            @Override
            public void onFailure(String szError) {
                if( szError == null) {

                }else if (szError.equals(Cmd.HttpResultEmpty)){

                }
            }
        });
    }
    /**
     * Mirrors the service's broadcasts into the list rows. Tracks are found by contains and
     * indexOf, so matching depends on how ImsEverydayListen defines equals.
     */
    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
                    // The position from the broadcast is stored as currentPosition, so a later
                    // play resumes from the last reported point.
                    int progress = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
                       ImsEverydayListen currentEntity = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
                    System.out.println("更新进度progress:"+progress);
                    System.out.println("更新进度currentEntity:"+currentEntity.m_szTitle);
                    System.out.println("更新进度lists.size():"+m_lists.size());
                    System.out.println("更新进度lists.contains(currentEntity):"+m_lists.contains(currentEntity));
                    if (m_lists.contains(currentEntity)) {
                        m_currentMusic = m_lists.indexOf(currentEntity);
                        System.out.println("更新进度获取后m_currentMusic:"+m_currentMusic);
                        if (progress > 0) {
                            System.out.println("进来了11111");
                                currentPosition=progress;
                            try {
                                // Integer percentage of whole seconds. For example, position 45000
                                // and duration 180000 give 45 * 100 / 180 = 25. A duration below
                                // 1000 makes the divisor 0, and the empty catch leaves the old
                                // value.
                                m_lists.get(m_currentMusic).m_progress = ((currentPosition / 1000) * 100 / (m_currentMax / 1000));
                            }catch (Exception e){
                            }
                            // Rebinds only when the percentage goes up and the list is not
                            // scrolling, which keeps redraws to at most one per percent.
                            if(m_lists.get(m_currentMusic).m_progress>oldProgress) {
                                oldProgress = m_lists.get(m_currentMusic).m_progress;
                                if(isStop) {
                                    m_adapter.refresh(m_lists);
                                }
                            }
                        }
                    }
                } else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
                    ImsEverydayListen currentEntity = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
                    System.out.println("开始播放哪条currentEntity:"+currentEntity.m_szTitle);
                    System.out.println("开始播放哪条lists.size():"+m_lists.size());
                    System.out.println("开始播放哪条lists.contains(currentEntity):"+m_lists.contains(currentEntity));
                    // The service changed tracks, for example when it moved to the next one. The
                    // matching row becomes the only one marked playing, with all progress cleared
                    // and oldProgress reset to 0.
                    if (m_lists.contains(currentEntity)) {
                        m_currentMusic = m_lists.indexOf(currentEntity);
                        oldProgress = 0;
                        if(!StringUtils.isEmpty(m_lists)){
                            for(int i=0;i<m_lists.size();i++){
                                m_lists.get(i).isPlaying=-1;
                                m_lists.get(i).m_progress=0;
                            }
                            m_lists.get(m_currentMusic).isPlaying = 1;
                            m_textTitle.setText(m_lists.get(m_currentMusic).m_szTitle);
                            m_adapter.refresh(m_lists);
                        }
                    }
                } else if ("com.example.nature.UPDATE_DURATION".equals(action)) {
                    // Only the stored duration is used afterwards, as the divisor in the progress
                    // percentage.
                    m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
                    int current = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
                    int seconds = (int) (m_currentMax / 1000);
                }
            }catch (Exception e){
                System.out.println("错误啦：：："+e.toString());
                if (natureBinder!=null){
                    natureBinder.notifyActivity();
                }
            }
        }
    }


    /**
     * Receives item actions from the adapter; type 3 opens the share menu for that item.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object item, int position) {
            ImsEverydayListen entity = (ImsEverydayListen) item;
            switch (type) {
                case 3:
                    InitMenuPopWindow(entity);
                    break;
            }
        }
    };

    /**
     * 分享弹框
     *
     * @param entity
     */
    private void InitMenuPopWindow(final ImsEverydayListen entity) {
        // Builds a full-screen popup of share and copy options for one item. Each option dismisses
        // the popup before it acts, and the links are built from the item's numeric id.
        View popView = LayoutInflater.from(this).inflate(R.layout.view_listen_menu, null);
        LinearLayout layoutCancle = (LinearLayout) popView.findViewById(R.id.layout_cancle);
        LinearLayout layoutShare = (LinearLayout) popView.findViewById(R.id.layout_share);
        LinearLayout layoutShareWechat = (LinearLayout) popView.findViewById(R.id.layout_share_wechat);
        LinearLayout layoutShareWechatCircle = (LinearLayout) popView.findViewById(R.id.lauout_share_wechat_circle);
        LinearLayout layoutShareSina = (LinearLayout) popView.findViewById(R.id.layout_share_sina);
        LinearLayout layoutShareQzone = (LinearLayout) popView.findViewById(R.id.lauout_share_qzone);
        LinearLayout layout = (LinearLayout) popView.findViewById(R.id.layout_collect);
        LinearLayout layoutCopyLink = (LinearLayout) popView.findViewById(R.id.layout_copy_link);
        LinearLayout layout1 = (LinearLayout) popView.findViewById(R.id.layout_bug);
        // The item's numeric id is inserted with %d to make the link that is shared and copied.
        final String szNewsUri = String.format("http://m.voice-portal.example/VoiceView.aspx?id=%d", entity.m_ulID);
        final String szImageUri = String.format("http://app.voice-portal.example/software/sharelogo.png");

        // A tap on the dimmed area outside the option rows closes the menu.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(DayListenActivity.this);
                // Opens the library's own platform picker, filled with the title, text, link and
                // image.
                OnekeyShare oks = new OnekeyShare();
                // 关闭sso授权
                oks.disableSSOWhenAuthorize();
                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                // title标题，微信、QQ和QQ空间等平台使用
                oks.setTitle(entity.m_szTitle);
                // titleUrl QQ和QQ空间跳转链接
                oks.setTitleUrl(szNewsUri);
                // text是分享文本，所有平台都需要这个字段
                oks.setText(entity.m_szTitle + ", 查看详情：" + szNewsUri);
                // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
                oks.setImageUrl(szImageUri);
                // url在微信、Facebook等平台中使用
                oks.setUrl(szNewsUri);
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl(String.format("http://www.soft-portal.example/"));
                oks.show(DayListenActivity.this);

            }

        });
        layoutShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(DayListenActivity.this);
                // The share parameters carry the title, text, image and link, with SHARE_WEBPAGE
                // so the target platform shows a link card.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(entity.m_szTitle);
                sp.setText(entity.m_szTitle);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);
            }
        });
        layoutShareWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(DayListenActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(entity.m_szTitle);
                sp.setText(entity.m_szTitle);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            }
        });
        layoutShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(DayListenActivity.this);
                // Unlike the other direct shares, this one sets no link or share type, only the
                // title, text and image.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setText(entity.m_szTitle);
                sp.setTitle(entity.m_szTitle);
                sp.setImageUrl(szImageUri);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.share(sp);
            }
        });
        layoutShareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(DayListenActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(entity.m_szTitle);
                sp.setTitleUrl(szNewsUri);
                sp.setText(entity.m_szTitle);
                sp.setImageUrl(szImageUri);
                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.soft-portal.example/"));
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
            }
        });
        layoutCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the older android.text.ClipboardManager, whose setText takes the link as
                // plain text.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(szNewsUri);
                Toast toast = Toast.makeText(DayListenActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });
        layoutCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        // MATCH_PARENT in both dimensions lets the semi-transparent background cover the whole
        // screen behind the options.
        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // Anchored to the back view only to get a window token; the bottom, centered gravity sets
        // where the popup appears.
        m_popupMore.showAtLocation((View) findViewById(R.id.m_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        m_popupMore.setFocusable(true);
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        // Focusable and outside-touch changes made after showAtLocation reach the shown window
        // only after update().
        m_popupMore.update();
    }
}
