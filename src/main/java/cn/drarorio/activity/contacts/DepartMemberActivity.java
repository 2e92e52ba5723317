/*
 * Shows the members of one department, whose id and name come from the launching intent. loadData
 * fetches the members over HTTP through ContactsViewModel and converts each returned CmdPacket
 * into an ImsDepartMember in the full list. The full list is then copied into the shown list that
 * the adapter displays. The search box filters the full list by nickname into the shown list.
 * Tapping any member except the local user opens their profile.
 */
package cn.drarorio.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserInfoActivity;
import cn.drarorio.adapter.ContactDepartAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsDepartMember;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class DepartMemberActivity extends BaseActivity{

    private ListView m_listMember;
    private EditText m_editSearch;

    private ContactDepartAdapter m_DepartAdapter;
    /**
     * Full member list from the fetch; the search filter reads it and leaves it unchanged.
     */
    private List<Object> m_listDepartMember;
    /**
     * Rows currently on screen; every adapter in this class is built over this list, and the
     * filter rewrites it in place.
     */
    private List<Object> m_listDepartMemberShow;
    /**
     * -1 when the intent carries no "departid"; loadData treats that as an error and closes the
     * screen.
     */
    private long m_ulDepartId;
    private String  m_szDepartName;

    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_depart_member;
    }

    @Override
    protected void initVariables()
    {
        m_listDepartMember = new ArrayList<>();
        m_listDepartMemberShow = new ArrayList<>();
        m_application = (MyApplication) getApplication();

        m_ulDepartId = getIntent().getLongExtra("departid",-1);
        m_szDepartName = getIntent().getStringExtra("departname");
        // A missing or empty name falls back to a generic member-list title.
        if(m_szDepartName == null || m_szDepartName.length() == 0)
        {
            m_szDepartName = "成员列表";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMember = (ListView)findViewById(R.id.list_member);
        m_editSearch = (EditText)findViewById(R.id.edit_search_history);
        setTitle(m_szDepartName);

        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rebuilds the shown list on every edit from members whose nickname contains the whole
            // typed text; the match is case-sensitive. Clearing the box matches every member,
            // since String.contains is true for an empty argument.
            @Override
            public void afterTextChanged(Editable s)
            {
                // Before the fetch returns there is nothing to filter, so edits are ignored.
                if(m_listDepartMember.size() == 0){
                    return;
                }
                m_listDepartMemberShow.clear();

                Iterator<Object> iterator = m_listDepartMember.iterator();
                while (iterator.hasNext())
                {
                    ImsDepartMember imsDepartMember = (ImsDepartMember)iterator.next();
                    ImsUserInfo imsUserInfo = imsDepartMember.m_ImsUserInfo;
                    if(imsUserInfo.m_szNickName.contains(s.toString()))
                    {
                        m_listDepartMemberShow.add(imsDepartMember);
                    }
                }
                // The adapter is still null if the fetch has not completed; it is then created
                // here over the shown list.
                if(m_DepartAdapter == null){
                    m_DepartAdapter = new ContactDepartAdapter(m_application,DepartMemberActivity.this,m_listDepartMemberShow);
                    m_listMember.setAdapter(m_DepartAdapter);
                }
                m_DepartAdapter.notifyDataSetChanged();
            }
        });
        m_listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Every row on this screen is an ImsDepartMember, so the cast holds. The adapter
                // is read from the field, which each successful fetch replaces.
                Object object = m_DepartAdapter.GetDepartItem(position);
                ImsDepartMember imsDepartMember = (ImsDepartMember)object;
                ImsUserInfo imsUserInfo = (ImsUserInfo)imsDepartMember.m_ImsUserInfo;
                if(imsUserInfo.m_ulUserID != m_application.GetLocalUserID())
                {
                    //打开用户资料
                    Intent intent = new Intent(DepartMemberActivity.this, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.drarorio.ImsUserInfo",imsUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);

                }
            }
        });
    }

    @Override
    protected void loadData()
    {
        // The -1 default means no department id was passed, so the screen shows a toast and closes
        // instead of fetching.
        if( m_ulDepartId == -1)
        {
             Toast.makeText(this,"程序异常请重试！",Toast.LENGTH_SHORT).show();
             finish();
        }
        else
            {//下载部门成员

                getDepartList();
            }
    }

    //某部成员
    private void OnDepartMemberItem(CmdPacket InCmdPacket)
    {

        // Fills a new member from the packet through the department manager, sets m_ulLevel to 1
        // and appends it to the full list.
        ImsDepartMember imsDepartMember = new ImsDepartMember();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(InCmdPacket,imsDepartMember);
        imsDepartMember.m_ulLevel = 1;
        m_listDepartMember.add(imsDepartMember);

    }

    //获取部门成员列表
    private void getDepartList()
    {
        // On success, each element of the result is cast to CmdPacket and converted. The full list
        // is then copied into the shown list, and a new adapter is set over it. On failure only
        // the loading state ends, and the list stays empty.
        Call<Object> call  = UtilHttpRequest.getIContactsResource().
                FetchDepartMember(m_ulDepartId);

        ContactsViewModel.FetchDepartMember(this,call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CmdPacket cmdPacket = (CmdPacket)list.get(i);
                    OnDepartMemberItem(cmdPacket);
                }
                m_listDepartMemberShow.addAll(m_listDepartMember);
                m_DepartAdapter = new ContactDepartAdapter(m_application,DepartMemberActivity.this,m_listDepartMemberShow);
                m_listMember.setAdapter(m_DepartAdapter);
                m_DepartAdapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
