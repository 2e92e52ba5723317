/*
 * Lists the groups held by MyApplication and opens a group chat when one is tapped. The list is
 * rebuilt in three ways: once at start, on an EventBus "UpdateGroup" event, and on group packets
 * from the IM layer. Each rebuild copies the application's groups into m_listMyGroup, toggles the
 * empty-state layout and sets a new MyGroupAdapter. The fragment registers itself as a packet
 * listener in initVariables and unregisters in onDestroy.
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
import cn.drarorio.activity.contacts.group.GroupChatActivity;
import cn.drarorio.adapter.MyGroupAdapter;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 主页面-联系人-我的群
 *
 */
public class ContactGroupFragment extends BaseFragment implements IPacketNotify {

	private ListView m_listviewMyGrop;
	private MyGroupAdapter m_adapterMyGroup;
	/**
	 * The same list instance is handed to every adapter and refilled in place by GetGroupList.
	 */
	private List<ImsGroupInfo> m_listMyGroup;
	private BroadcastReceiver m_broadcastReceiver;
	private MyApplication m_application;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		// Paired with RemovePacketNotifyListener in onDestroy.
		m_application.AddPacketNotifyListener(this);

		m_listMyGroup = new ArrayList<ImsGroupInfo>();
		// Filled before the adapter is built, so the first adapter already holds the current
		// groups.
		GetGroupList();

		m_adapterMyGroup = new MyGroupAdapter((MyApplication) getActivity()
				.getApplication(), m_listMyGroup,
				(ContactsActivity) getActivity());
		
		receiver();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listviewMyGrop = (ListView) getViewById(R.id.list_my_group);
		m_listviewMyGrop.setAdapter(m_adapterMyGroup);
		
		// The "no data" layout is shown only while the list is empty.
		if (m_listMyGroup.size() == 0) {
			getViewById(R.id.layout_group_no_data).setVisibility(View.VISIBLE);
		} else {
			getViewById(R.id.layout_group_no_data).setVisibility(View.GONE);
		}
		
		m_listviewMyGrop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImsGroupInfo imsGroupInfo = (ImsGroupInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), GroupChatActivity.class);	
				// The chat screen receives only the group id, not the whole ImsGroupInfo.
				intent.putExtra("groupid", imsGroupInfo.m_ulGroupID);
				startActivity(intent);
		       // The slide transition is applied through the parent of the hosting activity.
		       getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
			}

		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();

	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_group_list; // 主页面-联系人布局文件
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_application.RemovePacketNotifyListener(this);
	}

	private void receiver() {
	}

	/**
	 * greenrobot 接收事件
	 */
	@Subscribe
	public void onEventMainThread(EventBaseModel event) {
		// Only the "UpdateGroup" message triggers a refresh; other events are ignored.
		if (event.getMsg().equals("UpdateGroup")) {
			GetGroupList();
			 if(m_listMyGroup.size() == 0){
				 getViewById(R.id.layout_group_no_data).setVisibility(View.VISIBLE);
			} else {
				getViewById(R.id.layout_group_no_data).setVisibility(View.GONE);
			}
			// A fresh adapter is built on each refresh instead of notifying the existing one.
			m_adapterMyGroup = new MyGroupAdapter((MyApplication) getActivity()
					.getApplication(), m_listMyGroup,
					(ContactsActivity) getActivity());
			m_listviewMyGrop.setAdapter(m_adapterMyGroup);
	}

	}

	private void GetGroupList() {
		// Clearing first keeps the list reference the same while replacing its contents with an
		// exact copy of the application's groups, duplicates included.
		m_listMyGroup.clear();

		List<ImsGroupInfo> m_listAll = m_application.GetGroupItem();
		for (ImsGroupInfo info : m_listAll) {
			m_listMyGroup.add(info);
		}
	}

	/**
	 * 刷新群列表
	 */
	private void OnGroupMessage() {
		// Like the event handler, this also updates the empty-state layout.
		GetGroupList();
		getViewById(R.id.layout_group_no_data).setVisibility(m_listMyGroup.size() == 0 ? View.VISIBLE : View.GONE);
		m_adapterMyGroup = new MyGroupAdapter(m_application, m_listMyGroup,
				 (ContactsActivity) getActivity());
		m_listviewMyGrop.setAdapter(m_adapterMyGroup);
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		// Only the XNS_GROUP namespace matters, and GROUP_MSG is skipped. The commands GROUP_ITEM,
		// GROUP_MEMBER_ITEM, DELETE_GROUP_MEMBER, EXIT_GROUP and DELETE_GROUP all trigger the same
		// full refresh, and any other command does nothing.
		if (szXNS.equals("XNS_GROUP")) {
			if (!szCmd.equals("GROUP_MSG")) {
				if (szCmd.equals("GROUP_ITEM")) {
					OnGroupMessage();
				} else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
					OnGroupMessage();
				} else if (szCmd.equals("DELETE_GROUP_MEMBER")
						|| szCmd.equals("EXIT_GROUP")
						|| szCmd.equals("DELETE_GROUP")) {
					OnGroupMessage();
				}
			}

		}
	}

}
