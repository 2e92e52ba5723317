/*
 * Lets the user filter the application's group list by name and open a group chat from the
 * results. The key comes first from the launching intent, then from each edit of the search box.
 * Each change runs SearchGroup, which empties m_dataResult, refills it through OnSearchGroup from
 * m_GroupMgrImpl's group list, and tells the adapter to redraw. SearchResultAdapter reads
 * m_dataResult directly, so the list screen and the search share that one ArrayList. A tap on a
 * row passes that group's m_ulGroupID to GroupChatActivity.
 */
package cn.drarorio.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：SearchGroupActivity 类描述：群搜索类
 *
 */
public class SearchGroupActivity extends BaseActivity {

    // ListView
    private PullRefreshListView m_list;
    // EditView
    private EditText            m_editSearch;
    // 群数据
    private List<ImsGroupInfo>  m_dataResult;
    // 传递过来的搜索群名称的关键字
    private String              m_szKey = "";
    // 结果适配器
    private SearchResultAdapter m_adapter;
    // MyApplication
    private MyApplication       m_application;

    @Override
    public int getMainLayout() {

        return R.layout.activity_add_group;
    }

    @Override
    protected void initVariables() {

        // The application object holds m_GroupMgrImpl, the only source of the groups searched
        // here.
        m_application = (MyApplication)getApplication();
        m_dataResult = new ArrayList<ImsGroupInfo>();
        // The adapter reads m_dataResult on every call, so that list must exist before the adapter
        // is attached to the view.
        m_adapter = new SearchResultAdapter();
        // Initial key from the launching intent; the search box replaces it as the user types. OnSearchGroup filters by this key.
        m_szKey = getIntent().getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_list = (PullRefreshListView)findViewById(R.id.list_result);
        m_editSearch = (EditText)findViewById(R.id.edit_search);
        setTitle("搜索群");
        // Once attached, the list draws whatever m_dataResult holds after each SearchGroup call.
        m_list.setAdapter(m_adapter);
        // 搜索框输入文本时, 调用搜索群方法
        m_editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // OnSearchGroup reads m_szKey rather than the box, so without this copy every
                // search would keep using the intent key.
                m_szKey = s.toString();
                SearchGroup();
            }
        });

        // Both pull gestures are off because results come from memory in one pass, with nothing to
        // refresh or page in.
        m_list.setPullLoadEnabled(false);
        m_list.setPullRefreshEnable(false);
        // 点击搜索结果上的群, 跳转到群聊界面
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row object is the ImsGroupInfo held in m_dataResult, returned by
                // SearchResultAdapter.getItem.
                ImsGroupInfo imsGroupInfo = (ImsGroupInfo)parent.getItemAtPosition(position);

                Intent intent = new Intent(SearchGroupActivity.this, GroupChatActivity.class);
                // Only the group ID is handed on, under the extra name "groupid".
                intent.putExtra("groupid", imsGroupInfo.m_ulGroupID);
                jumpActivity(intent);
            }
        });

    }

    @Override
    protected void loadData() {

        // The first search uses the intent key; an empty or blank key lists every group.
        SearchGroup();
    }

    /**
     * 方法名称：OnSearchGroup
     * 功能描述：查询该群
     */
    private void OnSearchGroup() {

        // 如果群列表不为null
        if (m_application.m_GroupMgrImpl.GetGroupItem() != null) {
            // Trimming makes a key of only spaces count as empty, which lists every group.
            String szGroupName = m_szKey.trim();
            // 搜索关键字为空串时返回全部群, 否则将群名称包含搜索关键字的群加入群result中
            if (szGroupName.equals("")) {
                m_dataResult.addAll(m_application.m_GroupMgrImpl.GetGroupItem());
            } else {
                for (ImsGroupInfo imsGroupInfo : m_application.m_GroupMgrImpl.GetGroupItem()) {
                    // String.contains is case-sensitive: key " Dev " trims to "Dev" and matches
                    // "Android Dev", while "dev" would not.
                    if (imsGroupInfo.m_szGroupName.contains(szGroupName)) {
                        m_dataResult.add(imsGroupInfo);
                    }
                }
            }
        }
        // 更新成功界面
        updateSuccessView();
    }

    /**
     * 方法名称：SearchGroup
     * 功能描述：获得查询群搜索后的结果
     */
    private void SearchGroup() {

        // Without this, each keystroke would append its matches to those of the previous key.
        m_dataResult.clear(); // 先清空上次的结果
        OnSearchGroup();
        // The list is changed in place, so the adapter has to be told to redraw.
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 类名称：SearchResultAdapter 类描述: 搜索结果适配器
     *
     */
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

            // The group's m_ulGroupID is the row ID, which the list passes as the id argument of
            // onItemClick.
            return m_dataResult.get(position).m_ulGroupID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // 如果为空, 则加载自动义view
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item,
                        null);
                // 给holder赋值
                holder = new ViewHolder();
                holder.m_groupHeader = (ImageView)convertView.findViewById(R.id.image_icon);
                holder.m_textGroupName = (TextView)convertView.findViewById(R.id.text_groupname);
                holder.m_textType = (TextView)convertView.findViewById(R.id.text_type);
                holder.m_btnAdd = (TextView)convertView.findViewById(R.id.button_add_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // 更新数据
            ImsGroupInfo m_groupInfo = m_dataResult.get(position);
            holder.m_textGroupName.setText(String.format("%s", m_groupInfo.m_szGroupName));
            // The row layout's add button is hidden on every row; tapping the row opens the chat
            // instead.
            holder.m_btnAdd.setVisibility(View.GONE);
            // CMTool turns the numeric m_ulGroupType into the label shown.
            holder.m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
            ImageLoaderUtil.setGroupHeader(holder.m_groupHeader, m_groupInfo.m_ulGroupHeader);
            return convertView;
        }

        /**
         * Caches one row's four child views so reused rows skip findViewById.
         */
        private final class ViewHolder {

            public ImageView m_groupHeader;
            public TextView  m_textGroupName;
            public TextView  m_btnAdd;
            private TextView m_textType;
        }
    }
}
