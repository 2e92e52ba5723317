/*
 * Searches groups by name, or lists ranked groups when there is no keyword, and pages through the
 * results. refrech resets the offset and the more-data flag and then calls SearchGroup. A pull-up
 * load calls SearchGroup directly and continues from m_nStartRow. Each result packet is converted
 * into an ImsGroupInfo in m_dataResult, which the adapter reads by position. Whether the user
 * already belongs to a group is decided by m_GroupMgrImpl.GetGroupInfo returning non-null, both
 * for item clicks and for showing the add button.
 */
package cn.drarorio.activity.contacts.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.group.GroupChatActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 查找并加入群（参数 "key" 可无）：有关键字按群名搜索，没有时列出热门群；每次 10 条，上拉加载更多。
 * 点已加入的群进群聊，点其他群看群资料（SearchGroupInfoActivity）；"添加"发入群申请。
 */
public class AddGroupActivity extends BaseActivity {
    private PullRefreshListView m_list;
    private SearchResultAdapter m_adapter = new SearchResultAdapter();
    private MyApplication m_application;
    /**
     * Offset of the next page; it advances by the number of rows actually received.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page shorter than this ends paging.
     */
    private int m_nRowCount = 10;
    private List<ImsGroupInfo> m_dataResult = new ArrayList<ImsGroupInfo>();
    /**
     * An empty key selects the ranked list instead of a name search.
     */
    private String m_szKey = "";
    private EditText m_editSearch;

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_group;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        String szKey = getIntent().getStringExtra("key");
        // A missing extra becomes an empty key, and surrounding spaces are dropped so a blank key
        // also means the ranked list.
        m_szKey = szKey == null ? "" : szKey.trim();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("添加群");
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        m_editSearch.setText(m_szKey);
        m_list.setAdapter(m_adapter);
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action re-reads the box and restarts from the first page, not only
                // the search key.
                m_szKey = m_editSearch.getText().toString().trim();
                refrech();
                return true;
            }
        });

        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refrech();
            }

            @Override
            public void onLoad() {
                // Loads the next page from the current offset without clearing what is shown.
                SearchGroup();
            }
        });
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into the loaded results.
                ImsGroupInfo groupInfo = m_dataResult.get(position);
                Intent intent;
                // 已加入的群直接进群聊，其他群看群资料
                if (m_application.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null) {
                    intent = new Intent(AddGroupActivity.this, SearchGroupInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.drarorio.ImsGroupInfo", groupInfo);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(AddGroupActivity.this, GroupChatActivity.class);
                    intent.putExtra("groupid", groupInfo.m_ulGroupID);
                }
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        refrech();
    }

    private void refrech() {
        // Resetting the offset to 0 makes onSuccess replace the old results instead of appending.
        m_nStartRow = 0;
        // Re-enables pull-up loading, which an earlier short or failed page may have turned off.
        m_list.setHasMoreData(true);
        SearchGroup();
    }

    private void SearchGroup() {
        // The keyword picks the endpoint; for example, an empty key on the first page calls
        // FetchGroupRank(0, 10).
        Call<Object> call = m_szKey.length() > 0
                ? UtilHttpRequest.getIContactsResource().SearchGroup(m_szKey, m_nStartRow, m_nRowCount)
                : UtilHttpRequest.getIContactsResource().FetchGroupRank(m_nStartRow, m_nRowCount);
        ContactsViewModel.SearchGroup(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Only the first page replaces the list; later pages are appended.
                if (m_nStartRow == 0) {
                    m_dataResult.clear();
                }
                for (Object object : list) {
                    ImsGroupInfo groupInfo = new ImsGroupInfo();
                    // Each returned item is cast to CmdPacket and unpacked by the group manager
                    // into a fresh ImsGroupInfo.
                    m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo((CmdPacket) object, groupInfo);
                    m_dataResult.add(groupInfo);
                }
                // Example: the first page returns 10 rows, so the offset becomes 10 and more data
                // stays on; the next page returns 4, so the offset becomes 14 and paging stops.
                m_nStartRow += list.size();
                m_list.setHasMoreData(list.size() >= m_nRowCount);
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                m_list.onComplete();
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failure on the first page empties the list and shows the not-found text. A
                // failure on a later page keeps the loaded rows and only stops paging.
                if (m_nStartRow == 0) {
                    m_dataResult.clear();
                    m_adapter.notifyDataSetChanged();
                    m_list.UpdateEmptyView("没有找到相关的群");
                }
                m_list.setHasMoreData(false);
                updateSuccessView();
                m_list.onComplete();
            }
        });
    }

    private class SearchResultAdapter extends BaseAdapter {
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
            // The group ID serves as the stable item ID.
            return m_dataResult.get(position).m_ulGroupID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the holder caches the child views so findViewById runs only when
            // a row is first inflated.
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

            final ImsGroupInfo groupInfo = m_dataResult.get(position);
            holder.m_textGroupName.setText(groupInfo.m_szGroupName);
            holder.m_textType.setText(CMTool.getGroupType(groupInfo.m_ulGroupType));
            ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, groupInfo.m_ulGroupHeader);

            // 还没加入的群才有"添加"：填备注后发入群申请给群主
            if (m_application.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null) {
                holder.m_btnAddGroup.setVisibility(View.VISIBLE);
                holder.m_btnAddGroup.setText("添加");
                // The listener is set on every bind, so a recycled row always acts on the group
                // now shown in it.
                holder.m_btnAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText input = new EditText(AddGroupActivity.this);
                        input.setHint("最多30字");
                        // The filter caps the remark at 30 characters as typed, matching the hint.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddGroupActivity.this);
                        builder.setTitle("备注信息").setIcon(android.R.drawable.ic_dialog_info).setView(input).setNegativeButton("取消", null);
                        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The request goes to the group's creator ID with the typed
                                // remark. The confirmation below is shown as soon as JoinGroup is
                                // called.
                                m_application.m_GroupMgrImpl.JoinGroup(groupInfo.m_ulGroupID, groupInfo.m_ulCreatorID, input.getText().toString());
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddGroupActivity.this);
                                builder.setMessage("已发送请求");
                                builder.setPositiveButton("确认", null);
                                builder.show();
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                // The button must be hidden explicitly, because a recycled row may still have it
                // visible from an unjoined group.
                holder.m_btnAddGroup.setVisibility(View.GONE);
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView m_textGroupName;
            public TextView m_textType;
            public TextView m_btnAddGroup;
            public ImageView m_imageIcon;
        }
    }
}
