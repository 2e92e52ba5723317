/*
 * Searches users by keyword and lists them in a pull-to-refresh list with offset paging. refrech
 * resets the offset and the has-more flag, then SearchFriend asks for m_nRowCount rows from
 * m_nStartRow; the callback replaces or extends m_dataResult, which SearchResultAdapter reads for
 * every row. SEARCH_FRIEND packets passed to OnC2SReceivedPacket also append users, skipping IDs
 * already listed. Tapping a row opens the user's profile with the ImsUserInfo and a stranger
 * marker.
 */
package cn.drarorio.activity.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserInfoActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class AddFriendActivity extends BaseActivity {
    private PullRefreshListView m_list;
    private SearchResultAdapter m_adapter;//保存搜索的结果
    /**
     * Offset for the next request: it grows by each non-empty page's size and returns to 0 only in
     * refrech.
     */
    private int m_nStartRow = 0;//开始条数
    private int m_nRowCount = 10;//每次获取10条
    /**
     * Written by the HTTP callback and the packet handler and read by the adapter; each change is
     * followed by notifyDataSetChanged so the list redraws.
     */
    private List<ImsUserInfo> m_dataResult = new ArrayList<ImsUserInfo>();
    private String m_szKey = "";//搜索的关键字
    private EditText m_editSearch;

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initVariables() {
        m_adapter = new SearchResultAdapter();
        // The key comes from the launching intent and is null when no key extra was sent; loadData
        // searches with it immediately.
        m_szKey = getIntent().getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("添加好友");
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        m_list.setAdapter(m_adapter);
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input starts no search, but returning true still consumes the editor
                // action.
                if (m_editSearch.getText().toString().equals("") != true) {
                    m_szKey = m_editSearch.getText().toString();
                    refrech();
                }
                return true;
            }
        });

        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pulling down restarts from offset 0, while pulling up fetches the next page from
                // the current offset without clearing.
                refrech();
            }

            @Override
            public void onLoad() {
                SearchFriend();
            }
        });
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddFriendActivity.this, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                // The tapped row's ImsUserInfo travels as a Parcelable, together with the stranger
                // extra, to the profile screen.
                bundle.putParcelable("cn.drarorio.ImsUserInfo", (ImsUserInfo) m_adapter.getItem(position));
                intent.putExtras(bundle);
                intent.putExtra("stranger", "stranger");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        refrech();
    }

    //刷新页面
    private void refrech() {
        // Resetting the offset to 0 makes the next successful reply replace the old results
        // instead of appending to them; a new search may have more pages again.
        m_nStartRow = 0;
        m_list.setHasMoreData(true);
        SearchFriend();
    }

    //接受到返回的命令
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXns = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only the XNS_IM namespace with the SEARCH_FRIEND command is handled; every other packet
        // is ignored.
        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("SEARCH_FRIEND")) {
                OnFetchSearchResult(InCmdPacket);
            }
        }
    }

    //保存接受到的cmdPacket信息
    private void OnFetchSearchResult(CmdPacket inCmdPacket) {
        // A packet whose ret attribute is empty carries no user and is dropped before an
        // ImsUserInfo is built.
        if (inCmdPacket.GetAttrib("ret").equals("empty")) {
            return;
        }

        ImsUserInfo userInfo = new ImsUserInfo(inCmdPacket);

        // A user ID already in the list ends the method, so the same user pushed twice appears
        // once.
        for (ImsUserInfo item : m_dataResult) {
            if (item.m_ulUserID == userInfo.m_ulUserID) {
                return;
            }
        }

        m_dataResult.add(userInfo);
        m_adapter.notifyDataSetChanged();
        m_list.setVisibility(View.VISIBLE);
    }

    //调用接口查询返回数据
    private void SearchFriend() {
        // Each request sends the current key, the offset and the page size of 10.
        Call<Object> call = UtilHttpRequest.getIContactsResource().SearchFriend(m_szKey, m_nStartRow, m_nRowCount);
        ContactsViewModel.SearchFriend(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List datas) {
                // An empty page ends paging and leaves the offset unchanged; on a new search it
                // also clears the old results.
                if (datas.size() == 0) {
                    if (m_nStartRow == 0) {
                        m_dataResult.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_list.setHasMoreData(false);
                    updateSuccessView();
                    m_list.onComplete();
                } else {
                    // Example: a first page of 10 rows clears the old results and sets the offset
                    // to 10; a next page of 4 appends, sets it to 14, and ends paging.
                    if (m_nStartRow == 0) {
                        m_dataResult.clear();
                    }
                    m_dataResult.addAll(datas);
                    m_nStartRow += datas.size();
                    m_adapter.notifyDataSetChanged();
                    updateSuccessView();


                    // A page of fewer than 10 rows is the last one.
                    if (datas.size() < m_nRowCount) {
                        m_list.setHasMoreData(false);
                    }

                    m_list.onComplete();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // The server answers a search without rows with the empty-result code.
                if (Cmd.HttpResultEmpty.equals(errorMessage)) {
                    // Passing an empty list reuses onSuccess, which clears the results on a first
                    // page and stops paging.
                    onSuccess(new ArrayList());
                    return;
                }
                // Any other failure leaves the results and the offset unchanged and only closes
                // the pull state.
                updateSuccessView();
                m_list.onComplete();
            }
        });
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
            // The user ID serves as the row ID.
            return m_dataResult.get(position).m_ulUserID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchfriend_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.m_userHeader = (ImageView) convertView.findViewById(R.id.view_header);
                viewHolder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
                viewHolder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
                viewHolder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
                viewHolder.m_textGender = (TextView) convertView.findViewById(R.id.text_gender);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ImsUserInfo userInfo = (ImsUserInfo) m_dataResult.get(position);
            // Shows the nickname followed by the user name in parentheses, e.g. nickname Tom and
            // user tom01 give "Tom (tom01)".
            viewHolder.m_textNickName.setText(String.format("%s (%s)", userInfo.m_szNickName, userInfo.m_szUserName));
            ImageLoaderUtil.setHeader(viewHolder.m_userHeader, userInfo);
            viewHolder.m_textStatus.setText(String.format("[%s]", CMTool.getOnlineStatus(userInfo.m_usStatus)));
            // A gender of 0 shows 男; any other value shows 女.
            viewHolder.m_textGender.setText(userInfo.m_usGender == 0 ? "男" : "女");
            viewHolder.m_textRegion.setText(String.format("%s %s", userInfo.m_szProvince, userInfo.m_szCity));
            return convertView;
        }

        /**
         * Holds a row's child views and is stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        private final class ViewHolder {
            public ImageView m_userHeader;
            public TextView m_textNickName;
            public TextView m_textStatus;
            public TextView m_textGender;
            public TextView m_textRegion;
        }
    }
}
