/*
 * Lists departments followed by department members in one mixed list, taken from the application's
 * department manager and shown through ContactDepartAdapter. Tapping a department opens
 * DepartMemberActivity with its id and name. Tapping a member other than the local user opens that
 * user's profile. The list is refilled in loadData and again on an "UpdateGroup" EventBus message,
 * and each time the empty-state layout follows the list size.
 */
package cn.drarorio.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserInfoActivity;
import cn.drarorio.adapter.ContactDepartAdapter;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsDepartItem;
import cn.drarorio.model.ImsDepartMember;
import cn.drarorio.model.ImsUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

//部门列表
public class ContactsDepartFragment extends BaseFragment
{
    private MyApplication m_application;
    /**
     * Holds ImsDepartItem and ImsDepartMember objects together, hence the Object element type; the
     * adapter is given this same list object.
     */
    private List<Object> m_listDepart;
    private ListView m_listviewDepart;
    private BroadcastReceiver m_broadcastReceiver;
    private ContactDepartAdapter m_DepartAdapter;



    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();

        m_listDepart = new ArrayList<>();
        // The adapter is created before the views exist and shares m_listDepart, so GetDepartItem
        // changes the list the adapter reads.
        m_DepartAdapter = new ContactDepartAdapter(m_application,getActivity(),m_listDepart);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listviewDepart = (ListView)getViewById(R.id.list_depart);
        m_listviewDepart.setAdapter(m_DepartAdapter);

        m_listviewDepart.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The type of the row's object decides the action; a row of any other type does
                // nothing.
                Object object = m_DepartAdapter.GetDepartItem(position);
                if (object instanceof ImsDepartItem)
                {
                    ImsDepartItem imsDepartItem = ((ImsDepartItem)object);

                    Intent intent = new Intent(getActivity(),DepartMemberActivity.class);
                    // These extra keys are the ones DepartMemberActivity reads in initVariables;
                    // if "departid" were missing there, it would fall back to -1 and close itself.
                    intent.putExtra("departid",imsDepartItem.m_ulDepartID);
                    intent.putExtra("departname",imsDepartItem.m_szDepartName);

                    startActivity(intent);
                    getActivity().getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }
                //人员要跳转
                else if (object instanceof ImsDepartMember)
                {
                    ImsDepartMember imsDepartMember = (ImsDepartMember)object;

                    MyApplication application = (MyApplication)getActivity().getApplication();

                    ImsUserInfo imsUserInfo = (ImsUserInfo)imsDepartMember.m_ImsUserInfo;


                    // Tapping the local user's own entry does nothing.
                    if(imsUserInfo.m_ulUserID != m_application.GetLocalUserID())
                    {
                        //打开用户资料
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The user's info travels to UserInfoActivity as a Parcelable under this
                        // key.
                        bundle.putParcelable("cn.drarorio.ImsUserInfo",imsUserInfo);
                        intent.putExtras(bundle);
                        jumpActivity(intent);

                    }
                }

            }
        });

        receiver();
    }

    /**
     * Departments come before members because of the addAll order in GetDepartItem; the empty
     * layout is shown only when both are empty.
     */
    @Override
    protected void loadData()
    {
        GetDepartItem();
        if(m_listDepart.size() == 0)
        {
            getViewById(R.id.layout_depart_no_data).setVisibility(View.VISIBLE);
        }
        else
        {
            getViewById(R.id.layout_depart_no_data).setVisibility(View.GONE);
        }
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_depart_list;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

    }

    private void receiver()
    {

    }

    /**
     * On "UpdateGroup" it refills the list and sets a new adapter over it. The click listener
     * reads m_DepartAdapter from the field, so it uses the new adapter. Other messages are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event) {

        String msg = event.getMsg();
        if(msg.equals("UpdateGroup")){

            GetDepartItem();
            if(m_listDepart.size() == 0)
            {
                getViewById(R.id.layout_depart_no_data).setVisibility(View.VISIBLE);
            }
            else
            {
                getViewById(R.id.layout_depart_no_data).setVisibility(View.GONE);
            }

            m_DepartAdapter = new ContactDepartAdapter(m_application,getActivity(),m_listDepart);
            m_listviewDepart.setAdapter(m_DepartAdapter);
        }
    }

    /**
     * Clears the list, then appends all departments and then all members; e.g. 2 departments and 3
     * members give 5 rows, with rows 0 and 1 being departments.
     */
    protected void GetDepartItem()
    {
        m_listDepart.clear();

        m_listDepart.addAll(m_application.m_DepartMgrImpl.GetImsDepartItem());
        m_listDepart.addAll(m_application.m_DepartMgrImpl.GetImsDepartMemberItem());


    }
}
