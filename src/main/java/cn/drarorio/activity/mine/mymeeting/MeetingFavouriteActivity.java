/*
 * Shows the user's favourite meetings as a paged pull-to-refresh list, opens a meeting's detail
 * page on tap, and deletes favourites one at a time by long press or all at once from the title
 * bar's right button. Each page is requested with the session id, a start row and a page size of
 * eight. Each returned CmdPacket goes through OnC2SReceivedPacket and becomes an ImsMeeting
 * appended to m_data, which MyAdapter renders. m_nStartRow is the shared paging cursor, and
 * deletions change m_data before the server answers, with the server callbacks then reconciling or
 * reloading the list.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MeetingFavouriteActivity extends BaseActivity {

    private PullRefreshListView m_listMeetingTicket;
    private MyAdapter m_adapter;
    private List<ImsMeeting> m_data;
    private MyApplication m_application;
    /**
     * Offset of the next row to request: reset to 0 on refresh, advanced by each page's size, and
     * decremented on every local removal so the next page does not skip a row.
     */
    private int m_nStartRow = 0;
    /**
     * Page size, and also the end-of-data test: a page with fewer rows than this disables
     * load-more.
     */
    private int m_nRowCount = 8;
    /**
     * Set when the detail page is opened; onResume only clears it again.
     */
    private boolean m_bNext;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meetin_favorite;
    }

    @Override
    protected void initVariables() {
        // Keeps an existing list rather than replacing it if this runs again.
        if (m_data == null)
            m_data = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listMeetingTicket = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        setTvRight1("删除全部");
        setShowRight1(true);
        setTitle("我的收藏");
        m_application = (MyApplication) getApplication();

        m_adapter = new MyAdapter(this);


        // Pull-down restarts from row 0 through onReflash, while pull-up continues from the
        // current m_nStartRow.
        m_listMeetingTicket.setOnPullListener( new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                //下啦刷新
                onReflash();
            }

            @Override
            public void onLoad() {
                //上啦加载更多
                load();
            }
        });

        m_listMeetingTicket.setAdapter(m_adapter);

        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as the index into m_data, because the
                // adapter's getItem returns null.
                ImsMeeting TempMeetingItem = m_data.get(i);
                Intent intent1 = new Intent(MeetingFavouriteActivity.this, MeetingDetailActivity.class);
                // Only the meeting id is passed, under the key "meetingid".
                intent1.putExtra("meetingid", TempMeetingItem.m_ulMeetingID);
                startActivityForResult(intent1, 10);
                m_bNext = true;
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_listMeetingTicket.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {
                // 删除前弹窗提示
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MeetingFavouriteActivity.this);
                builder.setTitle("删除收藏");
                builder.setMessage("删除该收藏？");

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is looked up by the position captured when the dialog opened,
                        // at the moment the user confirms.
                        ImsMeeting imsMeeting = m_data.get(position);
                        String szSSID = MyApplication.m_szSessionId;
                        long ulMeetingID = imsMeeting.m_ulMeetingID;
                        // The request is sent first, but the removal from m_data below happens
                        // right away without waiting for the server reply.
                        DeleteMeetingFavourite(ulMeetingID);
                        m_data.remove(imsMeeting);
                        // Keeps the paging offset in step with the server-side list, which is now
                        // one row shorter.
                        m_nStartRow--;
                        m_adapter.notifyDataSetChanged();
                    }

                });

                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
                return true;
            }
        });
    }

    /**
     * 删除收藏，MeetingID 为 0 时删除全部
     */
    private void DeleteMeetingFavourite(final long MeetingID) {
        String szSSID = MyApplication.m_szSessionId;
        // An id of 0 selects the delete-all request, which carries only the session id.
        if (MeetingID == 0) {
            final Call<Object> call = UtilHttpRequest.getIMeetingResource().DeleteFavourite(szSSID);
            MeetingViewModel.DeleteFavourite(MeetingFavouriteActivity.this, call, new ResultMapCallBack() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            m_data.clear();
                            // Clears the list, then reloads from row 0 so the view matches the
                            // server.
                            RefreshMeetingTicketList();
                            m_adapter.notifyDataSetChanged();
                            toast("取消成功");
                        }

                        @Override
                        public void onFailure(String message) {
                            toast("删除失败");
                            // Reloading on failure brings back entries that were already removed
                            // locally.
                            RefreshMeetingTicketList();
                        }
                    }

            );
        } else {
            final Call<Object> call = UtilHttpRequest.getIMeetingResource().DeleteFavourite(MeetingID, szSSID);
            MeetingViewModel.DeleteFavourite(MeetingFavouriteActivity.this, call, new ResultMapCallBack() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            // Runs after the local removal in the long-press handler. For example,
                            // with 3 items the local removal leaves 2, so this loop finds no match
                            // and changes nothing. With 2 items 1 is left, so the else branch
                            // clears the list and reloads it.
                            if (m_data.size() > 1) {
                                for (int i = 0; i < m_data.size(); i++) {
                                    if (MeetingID == m_data.get(i).m_ulMeetingID) {
                                        m_data.remove(i);
                                        m_adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                m_data.clear();
                                RefreshMeetingTicketList();
                                m_adapter.notifyDataSetChanged();
                            }
                            toast("取消成功");
                        }

                        @Override
                        public void onFailure(String message) {
                            toast("删除失败");
                            RefreshMeetingTicketList();
                        }
                    }

            );
        }
    }

    @Override
    public void action_Right1(View v) {
        // The button does nothing when the list is already empty.
        if (m_data.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
            builder.setTitle("删除收藏");
            builder.setMessage("删除该收藏？");

            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String szSSID = MyApplication.m_szSessionId;
                    // 0 selects the delete-all path. The list is cleared immediately, and the
                    // server callback reloads it, resetting m_nStartRow to 0.
                    DeleteMeetingFavourite(0);
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create();
            builder.show();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_bNext) {
            m_bNext = false;
        }
    }

    /**
     * 收到会议事件时，将该会议从收藏列表中移除
     */
    @Subscribe
    public void onEventMainThread(ImsMeeting TempMeetingTicket) {
        // Events that are null or carry id 0 are ignored; only the first matching entry is
        // removed, and the method then returns.
        if (TempMeetingTicket != null && TempMeetingTicket.m_ulMeetingID != 0) {
            for (int i = 0; i < m_data.size(); i++) {
                final ImsMeeting imsMeeting = m_data.get(i);
                if (TempMeetingTicket.m_ulMeetingID == imsMeeting.m_ulMeetingID) {
                    m_data.remove(imsMeeting);
                    // Decrements the cursor for the same reason as the long-press removal.
                    m_nStartRow--;
                    m_adapter.notifyDataSetChanged();

                    return;
                }
            }
        }

    }

    @Override
    protected void loadData() {
        // The initial load uses m_nStartRow, which is 0 at this point.
        GetMeetingTicketList();
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows m_data directly, so every change to m_data must be followed by
            // notifyDataSetChanged.
            return m_data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0; callers read m_data by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated only for new rows and are cached in a ViewHolder stored as the
            // view's tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_meeting_item, null);
                holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
                holder.m_textDownTime = (TextView) convertView.findViewById(R.id.text_downtime);
                holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            ImsMeeting TempMeetingItem = m_data.get(position);
            holder.m_textMeetingName.setText(TempMeetingItem.m_szName);
            // Every "省" is removed from the province and every "市" from the city; they are joined
            // and followed by the start time as formatted by CMTool.getUnyearTime.
            holder.m_textAddressTime.setText(TempMeetingItem.m_szProvince.replace("省", "") + TempMeetingItem.m_szCity.replace("市", "") + " " + cn.drarorio.utils.CMTool.getUnyearTime(TempMeetingItem.m_ulStartTime));
            // Both branches set the text colour, so a recycled row never keeps the colour from its
            // previous meeting.
            if (CMTool.getCompareToTime(TempMeetingItem.m_ulTicketOverTime)) {
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                holder.m_textDownTime.setText("报名结束");
            } else {
                holder.m_textDownTime.setText(CMTool.getDifferDayTime(TempMeetingItem.m_ulTicketOverTime));
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.green));
            }

            String szPic = m_data.get(position).m_szBanner.trim();
            // The placeholder is set first so a recycled row does not show the previous meeting's
            // image while loading.
            holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            if (!"".equals(szPic)) {
                // Asks the application for a 120 by 80 image URL and stores it as the image view's
                // tag; the load starts only if that URL is not empty.
                String szSrcPic = m_application.GetUrlImage(szPic, 120, 80);
                holder.m_imageMeeting.setTag(szSrcPic);
                if (!TextUtils.isEmpty(szSrcPic)) {
                    ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szSrcPic);
                }
            } else {
                holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView m_textMeetingName;
            public TextView m_textAddressTime;
            public TextView m_textDownTime;
            public ImageView m_imageMeeting;
        }
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only FETCH_FAVORITE_MEETING_LIST in the XNS_IM namespace is handled; any other packet is
        // ignored.
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_FAVORITE_MEETING_LIST")) {
                OnFetchMeetingTciket(InCmdPacket);
            }
        }
    }

    private void OnFetchMeetingTciket(CmdPacket InCmdPacket) {
        ImsMeeting TempMeeting = new ImsMeeting();
        // Fills a new meeting from the packet and appends it without notifying the adapter;
        // GetMeetingTicketList notifies once after the whole page.
        m_application.m_IMCImpl.PopCmdPacketToImsMeeting(InCmdPacket, TempMeeting);
        m_data.add(TempMeeting);
    }

    private void RefreshMeetingTicketList() {
        onReflash();
    }


    public void onReflash() {
        m_nStartRow = 0;
        // Re-enables load-more, because an earlier short page may have turned it off.
        m_listMeetingTicket.setHasMoreData(true);
        m_listMeetingTicket.setPullLoadEnabled(true);
        GetMeetingTicketList();
    }

    public void load() {
        GetMeetingTicketList();
    }

    private void GetMeetingTicketList() {
        String szSSID = MyApplication.m_szSessionId;
        // Each request uses the m_nStartRow value current at the time of the call.
        final Call<Object> call = UtilHttpRequest.getIMeetingResource().GetMeetingFavoriteList(m_nStartRow, m_nRowCount, szSSID);
        MeetingViewModel.GetMeetingFavoriteList(MeetingFavouriteActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Only the clear depends on this check, so the first page replaces the list; the
                // loop below runs for every page and appends.
                if (m_nStartRow == 0)
                    m_data.clear();
                    for (int i = 0; i < list.size(); i++) {
                        CmdPacket cmdPacket = (CmdPacket) list.get(i);
                        OnC2SReceivedPacket(cmdPacket);
                    }
                // Example: a first page of 8 moves the cursor to 8, so the next request starts at
                // row 8. If that page then returns 5 rows, 5 < 8 turns off load-more and the
                // cursor becomes 13.
                m_nStartRow = m_nStartRow + list.size();

                if (list.size() < m_nRowCount) {
                    m_listMeetingTicket.setHasMoreData(false);
                    m_listMeetingTicket.setPullLoadEnabled(false);
                }
                // Ends the pull indicator whether or not more data remains.
                m_listMeetingTicket.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();

            }

            @Override
            public void onFailure(String message) {
                // On failure m_data and m_nStartRow are unchanged, so a later pull repeats the
                // same request.
                updateSuccessView();
                m_listMeetingTicket.onComplete();
            }

        });
    }


}
