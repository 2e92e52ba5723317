/*
 * Lists either the user's meetings or their meeting tickets, picked by the boolean "meeting"
 * intent extra, with both views drawn from the ticket cache that m_application.m_IMCImpl holds.
 * loadData fetches from the server only when that cache is empty and a refresh (not a load-more)
 * is under way, then asks the active adapter to redraw. Each adapter rebuilds its backing list
 * from the cache inside getCount, so the cache, not the fetched list, is what the screen shows.
 * Tapping a row opens the meeting detail or the ticket detail. A meeting row's ticket button
 * reopens this activity in ticket mode, filtered to that meeting.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.meeting.MeetingDetailActivity;
import cn.drarorio.activity.mine.VoteActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MeetingTicketActivity extends BaseActivity {

    /**
     * Source of the shared ticket cache (m_IMCImpl) and of the session ID read elsewhere.
     */
    private MyApplication m_application;

    private PullRefreshListView m_listMeetingTicket;
    /**
     * Adapter for meeting mode, backed by m_data.
     */
    private MyAdapter m_adapter;
    /**
     * Adapter for ticket mode, backed by m_dataTicket.
     */
    private MyAdapters m_adapters;
    /**
     * Created only in meeting mode; stays null in ticket mode.
     */
    private List<ImsMeeting> m_data;
    /**
     * Created only in ticket mode; stays null in meeting mode, which is why the fetch callback
     * checks it before use.
     */
    private List<ImsMeetingTicket> m_dataTicket;

    /**
     * Meeting to filter tickets by; the default -1, and any other value not above zero, means show
     * all tickets.
     */
    private long m_ulMeetingId;
    private boolean m_bIsMeeting;
    /**
     * True for pull-to-refresh and for the first load; load-more sets it false so loadData skips
     * the fetch.
     */
    private boolean m_bIsRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void initVariables() {
        // When the extra is absent, the screen runs in ticket mode, as it does when opened from a
        // meeting row's ticket button.
        m_bIsMeeting = getIntent().getBooleanExtra("meeting", false);
        m_ulMeetingId = getIntent().getLongExtra("meetingid", -1);
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(this);
        m_adapters = new MyAdapters(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listMeetingTicket = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);

        // Only the list for the chosen mode is created, so code for the other mode must not touch
        // the other list.
        if (m_bIsMeeting) {
            m_textTitle.setText("我参与的会议");
            m_data = new ArrayList<>();
        } else {
            m_textTitle.setText("会议门票");
            m_dataTicket = new ArrayList<>();
        }

        if (m_bIsMeeting) {
            m_listMeetingTicket.setAdapter(m_adapter);
        } else {
            m_listMeetingTicket.setAdapter(m_adapters);
        }

        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the backing lists directly, because MyAdapter.getItem returns null.
                if (m_bIsMeeting) {
                    ImsMeeting imsMeeting = m_data.get(position);
                    Intent intent = new Intent(MeetingTicketActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                    jumpActivity(intent);

                } else {
                    ImsMeetingTicket imsMeetingTicket = m_dataTicket.get(position);
                    Intent intent = new Intent(MeetingTicketActivity.this, MeetingTicketDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The ticket goes in as a Parcelable, and the detail screen falls back to it
                    // when its cache lookup fails.
                    bundle.putParcelable("meetingticket", imsMeetingTicket);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }

            }
        });

        m_listMeetingTicket.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more never fetches: with the flag false, loadData only ends the spinner and
                // reports no more data.
                m_bIsRefresh = false;
                loadData();
            }
        });

    }

    private void setRefresh() {

        m_bIsRefresh = true;
        loadData();
    }

    @Override
    protected void loadData() {

        updateSuccessView();

        // Fetches only when the cache is empty. With three cached tickets, a pull-to-refresh just
        // completes without a network call, so new server data appears only once the cache has
        // been emptied elsewhere.
        if (m_application.m_IMCImpl.GetMeetingTicket().size() == 0 && m_bIsRefresh) {
            m_application.m_IMCImpl.FetchMeetingTicket(new ResultArrayCallBack() {
                @Override
                public void onSuccess(List list) {
                    updateSuccessView();
                    // the ticket list only exists in ticket mode
                    if (m_dataTicket != null) {
                        // These entries are discarded when MyAdapters.getCount clears and refills
                        // m_dataTicket from the cache, so the shown rows depend on what
                        // FetchMeetingTicket stores there.
                        m_dataTicket.addAll(list);
                    }
                    (m_bIsMeeting ? m_adapter : m_adapters).notifyDataSetChanged();
                    m_listMeetingTicket.onComplete();
                    // A single fetch is treated as the whole result set, so paging is turned off.
                    m_listMeetingTicket.setHasMoreData(false);
                }

                @Override
                public void onFailure(String content) {
                    // The same call runs whatever the message, so an "Empty" reply and a real
                    // failure look the same to the user.
                    updateSuccessView();
                    if (!content.equals("Empty")) {
                        updateSuccessView();
                    }
                    m_listMeetingTicket.onComplete();
                }
            });
        } else {
            m_listMeetingTicket.onComplete();
            m_listMeetingTicket.setHasMoreData(false);
        }
    }

    /**
     * Shows one row per distinct meeting found among the cached tickets.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Merges meetings into m_data on every call, comparing by meeting ID with a nested scan.
         * For tickets of meetings 5, 5 and 7 against an empty m_data, the result is [5, 7] and the
         * count is 2. m_data only grows, so a meeting whose tickets leave the cache keeps its row.
         */
        @Override
        public int getCount() {

            // collect each meeting of the cached tickets once
            for (ImsMeetingTicket imsMeetingTicket : m_application.m_IMCImpl.GetMeetingTicket()) {

                boolean isAdd = true;

                for (ImsMeeting imsMeeting : m_data) {

                    if (imsMeetingTicket.m_imsMeeting.m_ulMeetingID == imsMeeting.m_ulMeetingID) {
                        isAdd = false;
                    }
                }

                if (isAdd) {
                    m_data.add(imsMeetingTicket.m_imsMeeting);
                }
            }

            return m_data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_mymeeting_item, null);

                holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
                holder.m_textDownTime = (TextView) convertView.findViewById(R.id.text_downtime);
                holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
                holder.m_btnActivity = (Button) convertView.findViewById(R.id.button_activity);
                holder.m_btnTicket = (Button) convertView.findViewById(R.id.button_ticket);
                holder.m_layouMain = (RelativeLayout) convertView.findViewById(R.id.layout_main);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImsMeeting imsMeeting = m_data.get(position);

            holder.m_textMeetingName.setText(imsMeeting.m_szName);
            // Strips the province and city suffix characters before joining them, then adds the
            // start time without the year.
            holder.m_textAddressTime.setText(imsMeeting.m_szProvince.replace("省", "") + imsMeeting.m_szCity.replace("市", "") + " " + CMTool.getUnyearTime(imsMeeting.m_ulStartTime));

            // When CMTool.getCompareToTime returns true for the ticket deadline, the row shows the
            // closed label in red; otherwise it shows CMTool.getDifferDayTime's text in green.
            if (CMTool.getCompareToTime(imsMeeting.m_ulTicketOverTime)) {
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                holder.m_textDownTime.setText("报名结束");
            } else {
                holder.m_textDownTime.setText(CMTool.getDifferDayTime(imsMeeting.m_ulTicketOverTime));
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.green));
            }

            // The activity button shows only for meetings that have at least one activity.
            if (imsMeeting.m_ulActivityCount > 0) {
                holder.m_btnActivity.setVisibility(View.VISIBLE);
            } else {
                holder.m_btnActivity.setVisibility(View.GONE);
            }

            // Calls trim on the banner string, so a null m_szBanner would throw here.
            ImageLoaderUtil.defaultImage(holder.m_imageMeeting, imsMeeting.m_szBanner.trim());

            // Listeners are set again on every bind because rows are recycled; each captures this
            // row's meeting through the final local.
            holder.m_btnTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No "meeting" extra is passed, so the new screen opens in ticket mode with
                    // its tickets filtered to this meeting ID.
                    Intent intent = new Intent(MeetingTicketActivity.this, MeetingTicketActivity.class);
                    intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });


            holder.m_btnActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingTicketActivity.this, VoteActivity.class);

                    // Builds the activity-list page address from the meeting ID and the current
                    // session ID, and passes it to VoteActivity to load.
                    intent.putExtra("weburl", "http://lucky.meeting.example/Meeting/Activity/Applist/" + imsMeeting.m_ulMeetingID + "?ssid=" + MyApplication.m_szSessionId);
                    intent.putExtra("title", "活动列表");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                }
            });

            return convertView;
        }

        private final class ViewHolder {

            public TextView m_textMeetingName;
            public TextView m_textAddressTime;
            public TextView m_textDownTime;
            public ImageView m_imageMeeting;
            public Button m_btnActivity;
            public Button m_btnTicket;
            public RelativeLayout m_layouMain;
        }
    }

    /**
     * Shows one row per cached ticket, optionally restricted to m_ulMeetingId.
     */
    public class MyAdapters extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Shared across calls, but getView resets and reassigns it on every call before use, so no
         * row reads another row's holder.
         */
        private ViewHolder holder = null;

        public MyAdapters(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Clears and refills m_dataTicket from the cache each time the list asks for its count, so
         * getItem and getView index the list built here. With the filter at 12, only tickets whose
         * m_ulMeetingID is 12 are kept.
         */
        @Override
        public int getCount() {

            // rebuild from the cached tickets, filtered by meeting if one was given
            m_dataTicket.clear();

            if (m_ulMeetingId > 0) {

                for (ImsMeetingTicket imsMeetingTicket : m_application.m_IMCImpl.GetMeetingTicket()) {

                    if (imsMeetingTicket.m_ulMeetingID == m_ulMeetingId) {
                        m_dataTicket.add(imsMeetingTicket);
                    }
                }

            } else {
                m_dataTicket.addAll(m_application.m_IMCImpl.GetMeetingTicket());
            }

            return m_dataTicket.size();
        }

        @Override
        public Object getItem(int position) {
            return m_dataTicket.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the meeting ID as the row ID, so two tickets for the same meeting share an
            // ID.
            return m_dataTicket.get(position).m_ulMeetingID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_meeting_list_item, null);

                holder.m_textMeetingTitle = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddress = (TextView) convertView.findViewById(R.id.text_address);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textTicket = (TextView) convertView.findViewById(R.id.text_ticket);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImsMeetingTicket imsMeetingTicket = m_dataTicket.get(position);

            holder.m_textMeetingTitle.setText(imsMeetingTicket.m_imsMeeting.m_szName);
            holder.m_textAddress.setText(imsMeetingTicket.m_imsMeeting.m_szAddress);
            holder.m_textTime.setText(CMTool.getAllTime(imsMeetingTicket.m_imsMeeting.m_ulStartTime));

            // The order of checks matters. A signed-in ticket whose meeting has ended shows as
            // completed before the expired check can claim it. Any other ended ticket is expired.
            // A still-open ticket is signed in, ready to collect (status 1), rejected (status 2),
            // or, for any other status, awaiting review.
            if (imsMeetingTicket.m_ulSignin == 1 && CMTool.getCompareToTime(imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
                holder.m_textTicket.setText("已完成");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else {

                if (CMTool.getCompareToTime(imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
                    holder.m_textTicket.setText("过期票券");
                    holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_expired);
                } else {

                    if (imsMeetingTicket.m_ulSignin == 1) {
                        holder.m_textTicket.setText("已签到");
                        holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
                    } else {

                        if (imsMeetingTicket.m_ulStatus == 1) {
                            holder.m_textTicket.setText("马上取票");
                            holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
                        } else if (imsMeetingTicket.m_ulStatus == 2) {
                            holder.m_textTicket.setText("审核拒绝");
                            holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_regect);
                        } else {
                            holder.m_textTicket.setText("等待审核");
                            holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_verify);
                        }
                    }
                }

            }

            return convertView;

        }

        public class ViewHolder {
            public TextView m_textMeetingTitle;
            public TextView m_textAddress;
            public TextView m_textTime;
            public TextView m_textTicket;
        }
    }

}
