/*
 * Lets the user filter the contact list held by m_IMCImpl by nickname or user name and open a
 * one-to-one chat from the results. The key handed over in the intent is placed in the search box
 * once; after that, the box text itself is the key. Each edit, each tap on the search button and
 * the first loadData all run SearchFriend. SearchFriend empties m_dataResult, refills it in
 * OnSearchFriend, and refreshes the adapter that reads that same list. A tapped contact is passed
 * whole, as a Parcelable, to UserChatActivity.
 */
package cn.drarorio.activity.contacts.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：SearchFriendActivity 类描述：好友搜索
 *
 */
public class SearchFriendActivity extends BaseActivity {

    private PullRefreshListView m_list;
    private EditText            m_editSearch;
    /**
     * Reruns the same search that typing triggers.
     */
    private Button              m_btnSearch;

    // 联系人
    private List<ImsUserInfo>   m_dataResult;

    // 传递过来的搜索名称的关键字
    private String              m_szKey = "";

    // 结果适配器
    private SearchResultAdapter m_adapter;
    // MyApplication类
    private MyApplication       m_application;

    @Override
    public int getMainLayout() {

        return R.layout.activity_add_friend;
    }

    @Override
    protected void initVariables() {

        // The application object holds m_IMCImpl, the source of the contact list searched here.
        m_application = (MyApplication)getApplication();
        m_dataResult = new ArrayList<ImsUserInfo>();
        // The adapter reads m_dataResult directly, so the list must be created first.
        m_adapter = new SearchResultAdapter();
        // Read once from the launching intent and placed in the search box as the first key.
        m_szKey = getIntent().getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_list = (PullRefreshListView)findViewById(R.id.list_result);
        m_editSearch = (EditText)findViewById(R.id.edit_search);
        m_btnSearch = (Button)findViewById(R.id.btn_search);
        setTitle("搜索好友");
        m_list.setAdapter(m_adapter);
        // The text is set before the watcher is added, so filling the box here starts no search;
        // loadData runs the first one.
        m_editSearch.setText(m_szKey);
        // 搜索框, 输入字符时, 搜索好友通讯录
        m_editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The Editable is not used: OnSearchFriend reads the box text itself.
                SearchFriend();
            }
        });
        // 搜索按钮的点击监听器
        m_btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs the same search on the unchanged text, reading the contact list again.
                SearchFriend();
            }
        });

        // Both pull gestures are off because results come from memory in one pass.
        m_list.setPullRefreshEnable(false);
        m_list.setPullLoadEnabled(false);
        // 点击联系人,跳转至聊天界面
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads m_dataResult by position directly, not through the adapter.
                ImsUserInfo imsUserInfo = m_dataResult.get(position);
                Intent intent = new Intent(SearchFriendActivity.this, UserChatActivity.class);
                Bundle mBundle = new Bundle();
                // The whole ImsUserInfo is stored under the key "cn.drarorio.ImsUserInfo", so the
                // receiving screen has to read it back under that same key.
                mBundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                intent.putExtras(mBundle);
                startActivity(intent);
                // On Android this must follow startActivity to set the slide animation for this
                // transition.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }

    @Override
    protected void loadData() {

        // This needs initViews to have run already, since OnSearchFriend reads m_editSearch.
        SearchFriend();
    }

    /**
     * 方法名称：OnSearchFriend
     * 功能描述：查询对应好友
     */
    private void OnSearchFriend() {

        // If the contact list is null, the result stays empty and the view is still updated below.
        if (m_application.m_IMCImpl.getImsUserInfoList() != null) {
            // The key comes from the box, not m_szKey; trimming makes a blank box list every
            // contact.
            String szNickName = m_editSearch.getText().toString().trim();
            // 关键字为空串时返回全部好友；否则好友昵称或者用户名与所搜关键字其中一个相匹配时，把这个好友添加进result好友列表中
            if (szNickName.equals("")) {
                m_dataResult.addAll(m_application.m_IMCImpl.getImsUserInfoList());
            } else {
                for (ImsUserInfo imsUserInfo : m_application.m_IMCImpl.getImsUserInfoList()) {
                    // Either field may match, case-sensitively: key "ab" keeps a contact with user
                    // name "abc01" even when the nickname is "Bob".
                    if (imsUserInfo.m_szNickName.contains(szNickName)
                            || imsUserInfo.m_szUserName.contains(szNickName)) {
                        m_dataResult.add(imsUserInfo);
                    }
                }
            }
        }

        updateSuccessView();
    }

    /**
     * 方法名称：SearchFriend
     * 功能描述：获得搜索的结果
     */
    private void SearchFriend() {

        m_dataResult.clear(); // 先清空上次的结果
        OnSearchFriend();
        // Searches never page, so the list is told after every search that no more data follows.
        m_list.setHasMoreData(false);
        // m_dataResult was changed in place, so the adapter must be told to redraw.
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

            // The contact's m_ulUserID is used as the row ID.
            return m_dataResult.get(position).m_ulUserID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A row is inflated and its five child views cached in a tag only when none is
            // recycled; a reused row takes the cached holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchfriend_list_item,
                        null);
                holder = new ViewHolder();
                holder.m_userHeader = (ImageView)convertView.findViewById(R.id.view_header);
                holder.m_textNickName = (TextView)convertView.findViewById(R.id.text_nickname);
                holder.m_textStatus = (TextView)convertView.findViewById(R.id.text_status);
                holder.m_textRegion = (TextView)convertView.findViewById(R.id.text_region);
                holder.m_textGender = (TextView)convertView.findViewById(R.id.text_gender);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ImsUserInfo itemInfo = m_dataResult.get(position);
            // The title shows the nickname, then the user name in parentheses, e.g. "Bob (abc01)".
            holder.m_textNickName.setText(String
                    .format("%s (%s)", itemInfo.m_szNickName, itemInfo.m_szUserName));
            ImageLoaderUtil.setHeader(holder.m_userHeader, itemInfo);
            // CMTool turns the numeric m_usStatus into the label, which is shown in square
            // brackets.
            holder.m_textStatus.setText(String.format("[%s]",
                    CMTool.getOnlineStatus(itemInfo.m_usStatus)));
            // Gender 0 shows 男; every other value shows 女.
            holder.m_textGender.setText(itemInfo.m_usGender == 0 ? "男" : "女");
            // Province and city are joined by one space.
            holder.m_textRegion.setText(String.format("%s %s", itemInfo.m_szProvince,
                    itemInfo.m_szCity));

            return convertView;
        }

        /**
         * Caches one row's five child views so reused rows skip findViewById.
         */
        private final class ViewHolder {

            public ImageView m_userHeader;
            public TextView  m_textNickName;
            public TextView  m_textStatus;
            public TextView  m_textRegion;
            public TextView  m_textGender;
        }
    }
}
