/*
 * Lists the groups tied to a meeting and lets the user open or join each one. Group IDs come from
 * the intent extras: one ID under "groupid" and a JSON object under "grouplist" whose values are
 * ID strings. All the IDs are sent in one request, and each returned packet with the XNS_GROUP /
 * FETCH_GROUP_BASEINFO pair is decoded and added to m_dataResult unless that group ID is already
 * there. The adapter draws m_dataResult, and m_GroupMgrImpl decides per row whether the group is
 * already known (open chat) or not (show info, offer to join).
 */
package cn.drarorio.activity.homePage.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.SearchGroupInfoActivity;
import cn.drarorio.activity.contacts.group.GroupChatActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MeetingAddGroupActivity extends BaseActivity {

    private SearchResultAdapter m_adapter;
    private MyApplication m_application;
    private ListView m_list;

    /**
     * IDs to request: the single "groupid" first, then the "grouplist" values in key iteration
     * order; repeats are not removed here.
     */
    private List<Long> m_groupIDList = new ArrayList<>();
    /**
     * Backing list for SearchResultAdapter; FetchGroupBaseinfo keeps it free of repeated group
     * IDs.
     */
    private List<ImsGroupInfo> m_dataResult = new ArrayList<>();

    private String m_szGroupList;
    private long m_ulGroupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_add_group;
    }

    private void initGroupDetail() {
        // A missing extra yields 0, which the check below treats as "no single group", so an ID of
        // 0 is never requested.
        m_ulGroupID = getIntent().getLongExtra("groupid",0);
        m_szGroupList = getIntent().getStringExtra("grouplist");

        if (m_ulGroupID != 0) {
            m_groupIDList.add(m_ulGroupID);
        }
        if (m_szGroupList != null && !m_szGroupList.isEmpty()) {
            try {
                // Only the values matter; keys are ignored and empty values are skipped, so
                // {"a":"12","b":""} adds just 12.
                JSONObject jsonObject = new JSONObject(m_szGroupList);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    if (!value.isEmpty()) {
                        long groupID = Long.valueOf(value).longValue();
                        m_groupIDList.add(groupID);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For m_groupIDList [5, 12] the request body is "{0:5,1:12}".
        Call<Object> call = UtilHttpRequest.getIMeetingResource().FetchMeetingGroup(StringToJson(m_groupIDList));
        MeetingViewModel.FetchMeetingGroup(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Each element is cast to CmdPacket and routed through OnC2SReceivedPacket, which
                // drops packets of any other kind.
                for (int i = 0; i < list.size(); i++) {
                    CmdPacket cmdPacket = (CmdPacket)list.get(i);
                    MeetingAddGroupActivity.this.OnC2SReceivedPacket(cmdPacket);
                }
            }

            @Override
            public void onFailure(String t) {

            }
        });
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        // Only this namespace and command pair is handled; equals is called on the packet values,
        // so both must be non-null.
        if(szXNS.equals("XNS_GROUP") && szCmd.equals("FETCH_GROUP_BASEINFO")){
            this.FetchGroupBaseinfo(InCmdPacket);
        }
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议群");
        m_textBack.setVisibility(View.VISIBLE);

        m_list = (ListView) findViewById(R.id.list_result);

        // Set before initGroupDetail, because the fetch callback reaches m_GroupMgrImpl through
        // this field.
        m_application = ((MyApplication) getApplication());

        // The request is issued here, before m_adapter is created; FetchGroupBaseinfo calls
        // m_adapter.notifyDataSetChanged, so the adapter must exist by the time results are
        // delivered.
        initGroupDetail();

        m_adapter = new SearchResultAdapter();
        m_list.setAdapter(m_adapter);

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final ImsGroupInfo groupInfo = (ImsGroupInfo) m_adapter.getItem(arg2);

                Intent intent;
                // A null lookup means the user does not hold this group locally, so the info
                // screen receives the whole parcelable instead of just the ID.
                if (m_application.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null) {
                    intent = new Intent(MeetingAddGroupActivity.this, SearchGroupInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.drarorio.ImsGroupInfo", groupInfo);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(MeetingAddGroupActivity.this, GroupChatActivity.class);
                    intent.putExtra("groupid", groupInfo.m_ulGroupID);
                }
                MeetingAddGroupActivity.this.startActivity(intent);
                MeetingAddGroupActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is loaded here; the list fills later through the fetch callback.
        updateSuccessView();
    }

    private void FetchGroupBaseinfo(CmdPacket inCmdPacket) {
        ImsGroupInfo groupInfo = new ImsGroupInfo();
        // Decodes the packet into a fresh ImsGroupInfo before the duplicate check, so a repeated
        // ID costs one decode but is never added twice.
        m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(inCmdPacket,groupInfo);

        // Linear scan by m_ulGroupID; if a second packet for group 12 arrives, the first entry is
        // kept and the view is not refreshed.
        for(ImsGroupInfo groupInfo1 : m_dataResult) {
            if(groupInfo1.m_ulGroupID == groupInfo.m_ulGroupID) {
                return;
            }
        }

        m_dataResult.add(groupInfo);
        m_adapter.notifyDataSetChanged();
    }

    // Builds "{0:id0,1:id1,...}" from the group ID list
    public String StringToJson(List<Long> groupList) {
        // Keys are list positions and values are the IDs, with no comma after the last pair; an
        // empty list gives "{}".
        StringBuffer sBuffer = new StringBuffer("{");
        for (int i = 0; i < groupList.size(); i++) {
            if (i == groupList.size() - 1) {
                sBuffer.append(""+String.format("%d:%s", i, groupList.get(i)));
            }else {
                sBuffer.append(""+String.format("%d:%s,", i, groupList.get(i)));
            }
        }
        sBuffer.append("}");
        return sBuffer.toString();
    }

    private class SearchResultAdapter extends BaseAdapter {
        public SearchResultAdapter() {
        }

        @Override
        public int getCount() {
            return m_dataResult.size();
        }

        @Override
        public Object getItem(int position) {
            return m_dataResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the group ID as the row ID rather than the position.
            return m_dataResult.get(position).m_ulGroupID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: a recycled row keeps its looked-up child views in its tag, so
            // findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item, null);
                holder = new ViewHolder();
                holder.m_textGroupName = (TextView) convertView.findViewById(R.id.text_groupname);
                holder.m_textType = (TextView) convertView.findViewById(R.id.text_type);
                holder.m_btnAddGroup = (TextView) convertView.findViewById(R.id.button_add_group);
                holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImsGroupInfo groupInfo = (ImsGroupInfo)m_dataResult.get(position);

            holder.m_textGroupName.setText(groupInfo.m_szGroupName);
            holder.m_textType.setText(CMTool.getGroupType(groupInfo.m_ulGroupType));
            ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, groupInfo.m_ulGroupHeader);

            // The add button appears only for groups the local manager does not know, matching the
            // open-chat or show-info choice in the item click handler.
            if (m_application.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null) {
                holder.m_btnAddGroup.setVisibility(View.VISIBLE);
                holder.m_btnAddGroup.setText("添加");
                holder.m_btnAddGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final EditText input = new EditText(MeetingAddGroupActivity.this);
                        input.setHint("最多30字");
                        // The note is capped at 30 characters by the filter, matching the hint
                        // text.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingAddGroupActivity.this);
                        builder.setTitle("备注信息").setIcon(android.R.drawable.ic_dialog_info).setView(input).setNegativeButton("取消", null);
                        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the join request with the group, its creator and the typed
                                // note; the "sent" dialog below appears right after this call
                                // without waiting for any reply.
                                m_application.m_GroupMgrImpl.JoinGroup(groupInfo.m_ulGroupID,groupInfo.m_ulCreatorID, input.getText().toString());

                                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingAddGroupActivity.this);
                                builder.setMessage("已发送请求");
                                builder.setPositiveButton("确认",null);
                                builder.create();
                                builder.show();
                            }
                        });
                        builder.show();
                    }
                });
            }else {
                // Must be reset explicitly because a recycled row may have shown the button for an
                // earlier unknown group.
                holder.m_btnAddGroup.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds one row's child views so getView can rebind without searching the layout again.
         */
        private final class ViewHolder {
            public TextView m_textGroupName;
            public TextView m_textType;
            public TextView m_btnAddGroup;
            public ImageView m_imageIcon;
        }
    }
}
