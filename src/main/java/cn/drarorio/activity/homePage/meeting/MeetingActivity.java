/*
 * Shows a paged list of meetings that can be narrowed by category, time slot, price and the
 * device's located region, or, when the launching intent carries a search key, lists search
 * results for that key instead. Each filter control updates its field, stores all filters as one
 * dash-joined string under "meetinglist" through SetMgr and calls setRefresh, which resets paging
 * and requests the first page; pulling up requests further pages that are appended. getlocal
 * parses the stored string back when data is first loaded, so the last selection is restored on
 * the next visit. A menu on the right header image opens the user's own meeting screens after a
 * login check, and a location listener fills the application's static location fields that the
 * nearby filter reads.
 */
package cn.drarorio.activity.homePage.meeting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.mymeeting.MeetingFavouriteActivity;
import cn.drarorio.activity.mine.mymeeting.MeetingManageListActivity;
import cn.drarorio.activity.mine.mymeeting.MeetingTicketActivity;
import cn.drarorio.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.drarorio.adapter.MyMeetingListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.popupwindow.PopupWindowMeetingPrice;
import cn.drarorio.popupwindow.PopupWindowMeetingTime;
import cn.drarorio.popupwindow.PopupWindowMeetingType;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MeetingViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MeetingActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter; it is created in initVariables and handed to the
     * adapter in initViews, so it must exist before initViews runs, and afterwards it is only
     * changed in place with clear and addAll, never reassigned.
     */
    private List<ImsMeeting> m_listData;
    private PullRefreshListView m_listMeeting;
    private MyMeetingListAdapter m_adapter;

    private LinearLayout m_layoutType, m_layoutTime, m_layoutPrice, m_layoutNear, m_layoutHeader;
    private TextView m_textType, m_textTime, m_textPrice, m_textNear;

    /**
     * Current filter values sent with the request; an empty string means no filter for that field.
     * m_szTime holds the time code that is sent, while m_strTime holds the text shown on the time
     * label.
     */
    private String m_szPrice = "", m_szType = "", m_szTime = "", m_strTime = "";

    private PopupWindowMeetingPrice m_popupWindowMeetingPrice;
    private PopupWindowMeetingType m_popupWindowMeetingType;
    private PopupWindowMeetingTime m_popupWindowMeetingTime;

    /**
     * Region filter, empty unless the nearby toggle is on, in which case it holds the located
     * province, city and district.
     */
    private String m_szProvince = "", m_szCity = "", m_szDistrict = "";

    /**
     * Offset of the next page: reset to 0 on refresh and advanced by the number of rows each
     * successful fetch returns, so pages of 10 and then 4 rows leave it at 14.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page with at least this many rows tells the list that more data may follow.
     */
    private int m_nRowCount = 10;
    /**
     * True when the next result replaces the list (refresh), false when it is appended (load more
     * from onLoad).
     */
    private boolean m_bIsRefresh = true;
    /**
     * Nearby toggle state, stored under "meetingIsNear" and read back in initVariables.
     */
    private boolean m_isNear = false;

    /**
     * Search key from the intent extra "key"; when non-empty the header is hidden and FetchMeeting
     * uses the search request, ignoring every filter.
     */
    private String m_key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting;
    }

    /**
     * Builds the five menu entries in a fixed order that the switch below relies on: the clicked
     * position indexes this list, so adding or reordering entries means renumbering the cases to
     * match.
     */
    @Override
    public void action_Right1Image(View v) {
        List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();

        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_release;
        model.m_szName = "发布会议";
        list.add(model);

        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_ticket;
        model.m_szName = "会议门票";
        list.add(model);

        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_join;
        model.m_szName = "我参与的会议";
        list.add(model);

        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_need_no;
        model.m_szName = "我管理的会议";
        list.add(model);

        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_save;
        model.m_szName = "我收藏的会议";
        list.add(model);

        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry requires a logged-in user; otherwise the login screen opens and the
                // chosen entry is dropped.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    Intent loginIntent = new Intent(MeetingActivity.this, LoginActvity.class);
                    jumpActivity(loginIntent);
                } else {
                    switch (position) {
                        case 0:// 发布会议
                            Intent intent = new Intent(MeetingActivity.this,
                                    MyMeetingPostMeetingActivity.class);
                            jumpActivity(intent);
                            break;
                        case 1:// 会议门票
                            Intent intentTicket = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
                            // The ticket entry and the joined-meetings entry open the same screen
                            // and differ only in the boolean "meeting" extra, false here and true
                            // for position 2.
                            intentTicket.putExtra("meeting", false);
                            jumpActivity(intentTicket);
                            break;
                        case 2:// 我参与的会议
                            Intent intentJoin = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
                            intentJoin.putExtra("meeting", true);
                            jumpActivity(intentJoin);
                            break;
                        case 3:// 我管理的会议
                            jumpActivity(new Intent(MeetingActivity.this,
                                    MeetingManageListActivity.class));
                            break;
                        case 4:// 我收藏的会议
                            jumpActivity(new Intent(MeetingActivity.this,
                                    MeetingFavouriteActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议通");
        m_layoutHeader = getViewById(R.id.layout_head);
        // In search mode the whole header is hidden, so the menu and search images are set up only
        // for the normal list.
        if (StringUtils.isEmpty(m_key)) {
            setShowRight1Image(true);
            setShowRight2Image(true);
            setResourceRight2Image(R.mipmap.icon_search);
        } else {
            m_layoutHeader.setVisibility(View.GONE);
        }

        m_listMeeting = getViewById(R.id.list_meeting);

        m_layoutNear = getViewById(R.id.layout_meet_near);
        m_layoutType = getViewById(R.id.layout_meet_type);
        m_layoutTime = getViewById(R.id.layout_meet_time);
        m_layoutPrice = getViewById(R.id.layout_meet_price);

        m_textType = getViewById(R.id.text_meet_type);
        m_textTime = getViewById(R.id.text_meet_time);
        m_textPrice = getViewById(R.id.text_meet_price);
        m_textNear = getViewById(R.id.text_meet_near);

        m_adapter = new MyMeetingListAdapter(this, m_listData, R.layout.list_meeting_item);

        m_right2Image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MeetingActivity.this, SearchActivity.class);
                // Opens the search screen with type 5 and a bottom-to-top slide.
                myIntent.putExtra("type", 5);
                startActivity(myIntent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });

        // Location is requested only while no city is known yet; depending on
        // isStartedLocationClient either requestLocationClient or startLocationClient is called,
        // both with a listener that writes into the static fields the nearby filter reads.
        if (StringUtils.isEmpty(MyApplication.m_szLocationCity)) {
            if (((MyApplication) getApplication()).isStartedLocationClient()) {
                ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
            } else {
                ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
            }
        }

        m_layoutType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, seeded with the current type, and shown just
                // below the tapped bar.
                m_popupWindowMeetingType = new PopupWindowMeetingType(MeetingActivity.this, v, v.getWidth(),
                        null, m_szType) {
                    @Override
                    public void SelectType(String szType, String szTimer, String szPrice, String szProvince, String szCity, String szDistrict) {
                        m_szType = szType;
                        m_textType.setText(m_szType);
                        // Both "全部" and an empty selection clear the type filter and restore the
                        // placeholder label, and this happens before the value is stored and sent.
                        if ("全部".equals(m_szType) || m_szType == "") {
                            m_szType = "";
                            m_textType.setText("分类");
                        }
                        // Stored format by example: type "A", time "1", time text "B" and the rest
                        // empty give "A -1 - - - - -B-", which getlocal splits back into the seven
                        // fields by position.
                        SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice
                                + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -"
                                + m_strTime + "-");
                        setRefresh();
                        super.SelectType(szType, szTimer, szPrice, szProvince, szCity, szDistrict);
                    }

                };
                m_popupWindowMeetingType.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.transparent));
                m_popupWindowMeetingType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                m_popupWindowMeetingType.showAsDropDown(v, 0, 1);
            }
        });

        m_layoutTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupWindowMeetingTime = new PopupWindowMeetingTime(MeetingActivity.this, v,
                        v.getWidth(), null, m_szTime) {
                    @Override
                    public void SelectType(String szType, String szTime, String szPrice, String szProvince, String szCity, String szDistrict, String string) {
                        m_szTime = szTime;
                        // A time code of "0" or empty means no time filter, so the label text is
                        // cleared too; otherwise the popup's last argument becomes the label text
                        // and is stored alongside the code.
                        if ("0".trim().equals(m_szTime.trim()) || m_szTime == "") {
                            m_strTime = "";
                            m_textTime.setText("时段");
                        } else {
                            m_strTime = string;
                            m_textTime.setText(m_strTime);
                        }
                        // This string is only printed to standard output; the value stored below
                        // is built separately.
                        String sttt = m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime;
                        System.out.println("sttt:" + sttt);
                        SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime + "-");
                        setRefresh();
                        super.SelectType(szType, szTime, szPrice, szProvince, szCity, szDistrict, string);
                    }

                };
                m_popupWindowMeetingTime.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.transparent));
                m_popupWindowMeetingTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                m_popupWindowMeetingTime.showAsDropDown(v, 0, 1);
            }
        });
        m_layoutNear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the toggle on copies the located province, city and district, using
                // fixed fallback names only when a field is null (an empty string is kept as is);
                // turning it off clears all three. Either way the state and filters are stored and
                // the list reloads from the first page.
                if (!m_isNear) {
                    m_isNear = true;
                    SetMgr.PutBoolean("meetingIsNear", true);
                    m_textNear.setTextColor(Color.RED);
                    m_szProvince = MyApplication.m_szLocationProvince == null ? "山东省" : MyApplication.m_szLocationProvince;
                    m_szCity = MyApplication.m_szLocationCity == null ? "济南市"
                            : MyApplication.m_szLocationCity;
                    m_szDistrict = MyApplication.m_szLocationDistrict == null ? "高新区"
                            : MyApplication.m_szLocationDistrict;
                    SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime + "-");
                    setRefresh();
                } else {
                    m_isNear = false;
                    SetMgr.PutBoolean("meetingIsNear", false);
                    m_textNear.setTextColor(getResources().getColor(R.color.tvc6));
                    m_szProvince = "";
                    m_szCity = "";
                    m_szDistrict = "";
                    SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime + "-");
                    setRefresh();
                }

            }
        });

        m_layoutPrice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built and shown the same way as the type popup, seeded with the current price.
                m_popupWindowMeetingPrice = new PopupWindowMeetingPrice(MeetingActivity.this, v,
                        v.getWidth(), null, m_szPrice) {
                    @Override
                    public void SelectType(String szType, String szTime, String szPrice, String szProvince, String szCity, String szDistrict) {
                        m_szPrice = szPrice;
                        // Same rule as for the type: "全部" or empty clears the price filter and
                        // restores the placeholder label.
                        if ("全部".equals(m_szPrice) || m_szPrice == "") {
                            m_szPrice = "";
                            m_textPrice.setText("价格");
                        } else {
                            m_textPrice.setText(m_szPrice);
                        }
                        SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime + "-");
                        setRefresh();
                        // Unlike the other popups, the normalised price, empty for "全部", is passed
                        // on to the base class instead of the raw selection.
                        super.SelectType(szType, szTime, m_szPrice, szProvince, szCity, szDistrict);

                    }

                };
                m_popupWindowMeetingPrice.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.transparent));
                m_popupWindowMeetingPrice.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                m_popupWindowMeetingPrice.showAsDropDown(v, 0, 1);
            }
        });
    }

    @Override
    protected void initVariables() {
        m_isNear = SetMgr.GetBoolean("meetingIsNear", false);
        m_key = getIntent().getStringExtra("key");
        m_listData = new ArrayList<ImsMeeting>();
    }

    @Override
    protected void loadData() {
        // Stored filters are restored before the first fetch so that request already uses them;
        // getlocal also writes to the filter labels, so the views looked up in initViews must
        // exist by then.
        getlocal();
        setRefresh();
    }

    /**
     * 获取本地历史查询条件
     */
    private void getlocal() {
        String szMeeting = SetMgr.GetString("meetinglist", "");
        if (szMeeting != null && !szMeeting.equals("")) {
            // Splitting on "-" with limit -1 keeps empty fields, and trim removes the space the
            // writer puts before each dash; the fields are positional, so stored values must not
            // contain "-" themselves.
            String[] split = szMeeting.split("-", -1);
            try {
                m_szType = split[0].trim();
                m_szTime = split[1].trim();
                m_szPrice = split[2].trim();
                m_szProvince = split[3].trim();
                m_szCity = split[4].trim();
                m_szDistrict = split[5].trim();
                m_strTime = split[6].trim();
            } catch (Exception e) {
                m_szType = "";
                m_szTime = "";
                m_szPrice = "";
                m_szProvince = "";
                m_szCity = "";
                m_szDistrict = "";
                m_strTime = "";
            }
            // Labels change only for non-empty stored values, and not when the stored time text is
            // "全部"; otherwise the layout's default labels stay.
            if (!StringUtils.isEmpty(m_szType) && !m_strTime.equals("全部")) {
                m_textType.setText(m_szType);
            }
            if (!StringUtils.isEmpty(m_szPrice) && !m_strTime.equals("全部")) {
                m_textPrice.setText(m_szPrice);
            }
            if (!StringUtils.isEmpty(m_strTime) && !m_strTime.equals("全部")) {
                m_textTime.setText(m_strTime);
            }

            // Only the toggle colour is restored here; the region values come from the stored
            // string, not from the current location.
            if (m_isNear) {
                m_textNear.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Called on every setRefresh, so the adapter and listeners are attached again each time; one
     * pull listener serves both refresh (first page) and load more (next page, appended).
     */
    private void initListView() {
        m_listMeeting.setAdapter(m_adapter);

        m_listMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchMeeting();
            }
        });
        m_listMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StringUtils.isEmpty(m_key)) {
                    position = position;
                } else {
                    position = position; //设置点击项，在搜索界面使用
                }
                // The click position indexes m_listData directly, so rows and data entries must
                // stay in the same order; the detail screen receives the meeting ID as
                // "meetingid".
                ImsMeeting imsMeeting = m_listData.get(position);
                Intent intent = new Intent(MeetingActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                jumpActivity(intent);
            }
        });
    }

    /**
     * 执行刷新
     */
    private void setRefresh() {
        // The start row and refresh flag must be set before FetchMeeting builds the request;
        // otherwise a refresh would ask for a later page or append to the old rows.
        m_nStartRow = 0;
        m_bIsRefresh = true;
        initListView();
        FetchMeeting();
    }

    private void FetchMeeting() {
        Call<Object> call = null;
        // Without a key the request carries paging plus all seven filter fields; with a key it
        // carries paging and the key only.
        if (StringUtils.isEmpty(m_key)) {
            call = UtilHttpRequest.getIMeetingResource().FetchMeeting(m_nStartRow, m_nRowCount, m_szType, m_szTime, m_szPrice, m_szProvince, m_szCity, m_szDistrict);
        } else {
            call = UtilHttpRequest.getIMeetingResource().FetchSearchMeeting(m_nStartRow, m_nRowCount, m_key);
        }
        // MeetingViewModel runs the call and reports back either a list of meetings or an error
        // code.
        MeetingViewModel.FetchMeeting(MeetingActivity.this, call,
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List list) {
                        // A refresh replaces the rows and load more appends them; the start row
                        // then grows by the rows received, for example to 10 after a full first
                        // page.
                        if (m_bIsRefresh) {
                            m_listData.clear();
                        }

                        m_listData.addAll(list);

                        m_nStartRow += list.size();

                        updateSuccessView();
                        onRefreshComplete();

                        // A full page of 10 or more rows means another page may exist; a short
                        // page, such as 4 rows, stops further loading.
                        if (list.size() >= m_nRowCount) {

                            m_listMeeting.setHasMoreData(true);
                        } else {
                            m_listMeeting.setHasMoreData(false);
                        }

                        // 更新列表
                        m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        updateSuccessView();
                        // Only the server's empty-result code on a refresh clears the list. Any other error
                        // keeps the rows already shown and just stops the spinner.
                        if (errorCode != null
                                && errorCode.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            if (m_bIsRefresh) {
                                m_listData.clear();
                            }
                            m_adapter.notifyDataSetChanged();
                            m_listMeeting.setHasMoreData(false);
                        }
                        onRefreshComplete();
                    }
                });
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // Both the pull-down and pull-up indicators are reset, because the same fetch serves both
        // gestures.
        m_listMeeting.setRefreshing(false);
        m_listMeeting.onRefreshComplete();
        m_listMeeting.onLoadComplete();
    }

    /**
     * Handed to the location client; copies latitude, longitude and the address parts into
     * MyApplication's static fields. A null location leaves the previous values unchanged.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                MyApplication.m_ulatitude = location.getLatitude();
                MyApplication.m_ulongitude = location.getLongitude();
                MyApplication.m_szLocationProvince = location.getProvince();
                MyApplication.m_szLocationCity = location.getCity();
                MyApplication.m_szLocationDistrict = location.getDistrict();
                MyApplication.m_szLocationStreet = location.getStreet();
            }

        }

    }

}
