/*
 * Lists the meetings the user manages, in pages of m_nRowCount, fetched over HTTP through
 * MeetingViewModel with the session id. m_nStartRow is the shared paging cursor: refresh and
 * loadData reset it to 0, load-more keeps it, and each successful page advances it by the number
 * of rows received. Results accumulate in m_data, which the inner adapter reads directly, so the
 * adapter must be notified after every change. An ImsMeeting event with its change flag set
 * reloads from the first page.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.meeting.MeetingDetailActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我管理的会议（我发布的会议）。A row opens the meeting in manage mode (修改会议 / 编辑会场);
 * its buttons open the venues with their check-in (会场签到), the members not yet signed in
 * (未签到) and the statistics (统计).
 */
public class MeetingManageListActivity extends BaseActivity {

    private MyApplication m_application;
    private PullRefreshListView m_listMeeting;
    private MyAdapter m_adapter;
    private List<ImsMeeting> m_data = new ArrayList<>();

    /**
     * Offset of the next page; after each success it equals the number of meetings already in
     * m_data.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A reply shorter than this turns load-more off.
     */
    private int m_nRowCount = 10;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我管理的会议");
        m_listMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        m_adapter = new MyAdapter(this);
        m_listMeeting.setAdapter(m_adapter);
        m_listMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Reset before fetching so that onSuccess replaces the old rows instead of
                // appending the first page again.
                m_nStartRow = 0;
                FetchMyMeeting();
            }

            @Override
            public void onLoad() {
                FetchMyMeeting();
            }
        });
        m_listMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MeetingManageListActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingid", m_data.get(position).m_ulMeetingID);
                intent.putExtra("manage", true);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        m_nStartRow = 0;
        FetchMyMeeting();
    }

    private void FetchMyMeeting() {
        // Offset and size are sent as they are; for example, after two full pages the third
        // request asks for 10 rows starting at 20.
        Call<Object> call = UtilHttpRequest.getIMeetingResource().GetMyMeetingList(m_nStartRow, m_nRowCount, MyApplication.m_szSessionId);
        MeetingViewModel.FetchMeeting(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                // A start row of 0 marks a fresh load, so the old list is dropped before adding;
                // otherwise the page is appended.
                if (m_nStartRow == 0) {
                    m_data.clear();
                }
                m_data.addAll(result);
                m_nStartRow += result.size();
                // With a page size of 10, a reply of 10 rows moves the offset from 0 to 10 and
                // keeps load-more on. A reply of 4 rows moves it to 14 and turns load-more off.
                m_listMeeting.setHasMoreData(result.size() >= m_nRowCount);
                m_listMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errMsg) {
                // Only the empty-result message gets special handling: an empty first page clears
                // the list and shows the empty text, while an empty later page just stops
                // load-more. Other errors keep the current rows and load-more state. In every case
                // the pull state ends and the screen is marked loaded.
                if (Cmd.HttpResultEmpty.equals(errMsg)) {
                    if (m_nStartRow == 0) {
                        m_data.clear();
                        m_adapter.notifyDataSetChanged();
                        m_listMeeting.UpdateEmptyView("暂无会议");
                    }
                    m_listMeeting.setHasMoreData(false);
                }
                m_listMeeting.onComplete();
                updateSuccessView();
            }
        });
    }

    /**
     * 修改会议后刷新列表
     */
    @Subscribe
    public void onEventMainThread(ImsMeeting meeting) {
        // Only events flagged m_bIsChange reload; a reload restarts from row 0 and replaces the
        // whole list.
        if (meeting != null && meeting.m_bIsChange) {
            loadData();
        }
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater m_inflater;

        public MyAdapter(Context context) {
            m_inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int position) {
            return m_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when none is offered, and
            // ViewHolder.get looks up the child views inside the given row view.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.list_meeting_manage_item, null);
            }
            TextView textTitle = ViewHolder.get(convertView, R.id.text_meeting_title);
            TextView textAddressTime = ViewHolder.get(convertView, R.id.text_address_time);
            TextView textStatus = ViewHolder.get(convertView, R.id.text_status);
            ImageView imageMeeting = ViewHolder.get(convertView, R.id.image_meeting);

            // Captured as final so the three button listeners below act on this row's meeting.
            // They are set again on every getView, so a recycled row never keeps listeners from
            // the previous meeting.
            final ImsMeeting imsMeeting = m_data.get(position);
            textTitle.setText(imsMeeting.m_szName);
            // Removes every 省 from the province and every 市 from the city, then appends the start
            // time; for example, 广东省 and 广州市 give 广东广州 followed by the time.
            textAddressTime.setText(imsMeeting.m_szProvince.replace("省", "") + imsMeeting.m_szCity.replace("市", "") + " " + CMTool.getUnyearTime(imsMeeting.m_ulStartTime));
            // Status 1 shows as approved in green, 2 as rejected in red, and any other value as
            // pending in blue.
            if (imsMeeting.m_ulStatus == 1) {
                textStatus.setText("审核通过");
                textStatus.setTextColor(getResources().getColor(R.color.green));
            } else if (imsMeeting.m_ulStatus == 2) {
                textStatus.setText("审核拒绝");
                textStatus.setTextColor(getResources().getColor(R.color.red));
            } else {
                textStatus.setText("审核中");
                textStatus.setTextColor(getResources().getColor(R.color.blue));
            }
            // A banner that is blank after trimming shows the placeholder image; otherwise the
            // application builds a 120 by 80 image URL to load.
            String szPic = imsMeeting.m_szBanner.trim();
            if (!"".equals(szPic)) {
                ImageLoaderUtil.defaultImage(imageMeeting, m_application.GetUrlImage(szPic, 120, 80));
            } else {
                imageMeeting.setImageResource(R.mipmap.image_load);
            }

            ViewHolder.get(convertView, R.id.button_place).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingManageListActivity.this, MeetingPlaceManagerActivity.class);
                    intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                    jumpActivity(intent);
                }
            });
            ViewHolder.get(convertView, R.id.button_nosignin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingManageListActivity.this, MyMeetingSigninMemberActivity.class);
                    intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                    intent.putExtra("noSignin", true);
                    jumpActivity(intent);
                }
            });
            ViewHolder.get(convertView, R.id.button_statistics).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingManageListActivity.this, MyMeetingPinChartActivity.class);
                    intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                    jumpActivity(intent);
                }
            });
            return convertView;
        }
    }
}
