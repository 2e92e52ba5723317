package cn.drarorio.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.ContactsActivity;
import cn.drarorio.activity.contacts.group.GroupChatActivity;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.MainPageActivity;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.PersonalCenterActivity;
import cn.drarorio.activity.toDo.SysMsgListActivity;
import cn.drarorio.activity.toDo.ToDoActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsSysMsg;
import cn.drarorio.model.ImsSysMsgItem;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.ToDoCountModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.NetworkStateReceiver;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.AppUpdate;
import cn.drarorio.viewModel.UtilModel;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Receives server packets through IPacketNotify once initVariables registers it with the
 * application, and EventBus events once onCreate registers it.
 */
public class MainActivity extends ActivityGroup implements IPacketNotify {
	/**
	 * Listens for connectivity changes; registered in initVariables and unregistered in onDestroy.
	 */
	private NetworkStateReceiver m_receiver;

	private BroadcastReceiver m_broadcastReceiver;
	/**
	 * Non-null while a kick-out dialog exists; onNewIntent builds a new one only when this is
	 * null, so repeated kick-outs share one dialog, and OnLogin clears it after a successful
	 * login.
	 */
	private AlertDialog m_loginDialog;

	private boolean m_bContact;
	private MyApplication m_application;

	private LinearLayout m_layoutMainPage;
	private LinearLayout m_layoutContact;
	private LinearLayout m_layoutSubscribe;
	private LinearLayout m_layoutPersonalCenter;
	
	
	private ImageView m_imageMainPage;
	private ImageView m_imageContact;
	private ImageView m_imageSubscribe;
	private ImageView m_imagePersonalCenter;
	
	private TextView m_textMainPage;
	private TextView m_textContact;
	private TextView m_textSubscribe;
	private TextView m_textPersonalCenter;

	private TextView m_textUpdate;
	private TextView m_textNoticeCount;
	private TextView m_textSubscribeUpdate;

	/**
	 * Unread-message badge on the contacts entry, filled by OnMessage.
	 */
	private TextView m_textMessagesCount;
	private TabHost m_tabHost;

	/**
	 * Index of the selected tab, 0 to 3, as set by OnChangeTab.
	 */
	private int m_nPosition;

	
	/**
	 * True during the few seconds after a first back press; a second press in that window exits.
	 */
	private boolean m_bExit = false;
	/**
	 * Any message delivered here ends the double-back window started in ToQuitTheApp.
	 */
	private Handler m_backHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_bExit = false; 
		}
	};

	/**
	 * Running to-do badge total; onResume resets it to 0 before rebuilding it.
	 */
	private int m_nTodoNum=0;
	
	private ProgressDialog m_progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must come first because loadData calls OnChangeTab on the views, and
		// initVariables sets m_application before onResume and the packet handlers use it.
		initViews(savedInstanceState);
		initVariables();
		loadData();

		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Recomputes the unread badge on every resume, not only when a packet arrives.
		OnMessage();
		OnAlert();
		receiver();
		
		// Example of the rebuild: with 3 local system messages and a server reply of "5", OnSysMsg
		// first sets the total to 3; the reply then replaces it with 5 and adds the 3 again, so
		// the badge shows 8.
		if (m_application.IsLogin()) {
			m_nTodoNum=0;
			// Runs the launch intent's extras through the same handler used for new intents, so a
			// notification that started the activity is handled too.
			onNewIntent(getIntent());
			OnSysMsg();
			FetchToDo();
		}else{
			m_textSubscribeUpdate.setVisibility(View.GONE);
		}
		
		// Tags the push client with the current version name on every resume.
		SetGetuiTag();
	}
	
	private void SetGetuiClientID() {
		PushManager.getInstance().initialize(getApplicationContext());
		String szClientID=PushManager.getInstance().getClientid(this);
		if (szClientID!=null) {
			Call<Object> call = UtilHttpRequest.getIContactsResource().updateClientId(MyApplication.m_szSessionId, szClientID);
			UtilModel.FetchMap(null, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
				}

				@Override
				public void onFailure(String string) {
				}
			});
		}
	}
	
	private void SetGetuiTag() {
		String version= AppUpdate.GetVerName(this);
		Tag tag=new Tag();
		tag.setName(version);
		Tag[] tagParam = new Tag[1];
		tagParam[0] = tag;
		PushManager.getInstance().setTag(this, tagParam);
	}
	
	/**
	 * Asks the server for the to-do count. A missing or non-integer "ret", a "0", or a failed
	 * request leaves the badge as it is. A non-zero value replaces m_nTodoNum, and OnSysMsg then
	 * adds the local system-message count and redraws.
	 */
	private void FetchToDo() {
		Call<Object> call= UtilHttpRequest.getIToDoResource().FetchToDoCount(MyApplication.m_szSessionId);
		UtilModel.FetchMap(null, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				if (map.get("ret")==null||!CMTool.isInteger(map.get("ret")))
					return;
				if (!map.get("ret").equals("0")) {
					try {
						// If parsing or OnSysMsg throws, m_nTodoNum keeps its earlier value and
						// the badge is still redrawn below.
						m_nTodoNum=Integer.parseInt(map.get("ret"));
						OnSysMsg();
					} catch (Exception e) {
					}
					
					FetchToDoCount();
				}
			}
			
			@Override
			public void onFailure(String string) {
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// "type" selects the target and "id" is the user or group id, with 0 if the extra is
		// absent.
		String szType=intent.getStringExtra("type");
		long ulID=intent.getLongExtra("id", 0);
		intent.removeExtra("type");	// handled once: onResume replays getIntent()

		if (szType!=null) {
			if (szType.equals("user")) {
				// Only users already known to the application open a chat; an unknown id does
				// nothing.
				ImsUserInfo imsUserInfo=m_application.GetUserInfo(ulID);
				if (imsUserInfo!=null) {
					Intent chatIntent=new Intent(MainActivity.this, UserChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
					chatIntent.putExtras(bundle);
					startActivity(chatIntent);
				}
			}else if (szType.equals("group")) {
				ImsGroupInfo imsGroupInfo=m_application.GetGroupInfo(ulID);
				if (imsGroupInfo!=null) {
					Intent groupintent=new Intent(MainActivity.this, GroupChatActivity.class);
					groupintent.putExtra("groupid",imsGroupInfo.m_ulGroupID);
					startActivity(groupintent);
				}
			}else if (szType.equals("sysmsg")){
				startActivity(new Intent(MainActivity.this, SysMsgListActivity.class));
			}else if (szType.equals("kickout")) {
				// Logs out, resets local data and clears the saved password and login flag before
				// asking. The dialog cannot be dismissed: confirm opens the login screen with
				// "logbackin" set, and the other button ends the process.
				if (m_loginDialog == null) {
					m_application.Logout();
					
					ResetUserData();
					SetMgr.PutString("user_password", "");
					SetMgr.PutBoolean("user_login", false);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("登录提示");
					builder.setMessage("您的帐号已经从其他地方登录，重新登录？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MainActivity.this, LoginActvity.class);
							intent.putExtra("logbackin", true);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
					builder.setCancelable(false);
					m_loginDialog = builder.create();
					m_loginDialog.show();
				}
			}
		}
	}
	
	/**
	 * Reinitialises application data and zeroes the system-message item's count if that item
	 * exists.
	 */
	private void ResetUserData(){
		m_application.InitAppData();
		
		ImsSysMsgItem imsSysMsgItem =m_application.m_IMCImpl.GetSysMsgItem();
		if (imsSysMsgItem != null) {
			imsSysMsgItem.m_nMsgCount=0;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// The settings item acts as an exit: confirming cancels every notification this app posted
		// and then ends the process.
		if (id == R.id.action_settings) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("退出软件通？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NotificationManager notificationManager = 
							(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					
					notificationManager.cancelAll();
					System.exit(0);
				}
			});
			
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so packets, events and network changes no longer
		// reach a destroyed activity.
		m_application.RemovePacketNotifyListener(this);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(m_receiver);
		super.onDestroy();
	}
	
	/**
	 * Must run before onResume, which reads m_application.
	 */
	private void initVariables() {
		m_application=(MyApplication)getApplication();
		m_application.AddPacketNotifyListener(this);
		
		m_receiver=new NetworkStateReceiver(m_application);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(m_receiver, filter);
	}

	/**
	 * Only a non-zero "pushnewid" on the launch intent opens the news view; that id is passed as
	 * "newsid", the filter extras are empty and "topnews" is "y".
	 */
	private void PushNewShow(){
		long nNewID=getIntent().getLongExtra("pushnewid", 0);
		if (nNewID!=0) {
			Intent intents = new Intent(this,NewsViewActivity.class);	
			intents.putExtra("newsid", nNewID);
			intents.putExtra("type", "");
			intents.putExtra("place", "");
			intents.putExtra("department", "");
			intents.putExtra("province", "");
			intents.putExtra("city", "");
			intents.putExtra("topnews", "y");
			startActivity(intents);
		}
	}
	
	private void receiver() {
	}
	
	/**
	 * "UpdateContactCount" redraws the unread badge, "login" registers this activity again as
	 * packet listener, and "SessionId" fetches the to-do count again with the current session id.
	 */
	@Subscribe
	public void onEventMainThread(EventBaseModel model) {
		if (model.getMsg().equals("UpdateContactCount")) {
			OnMessage();
		}else if (model.getMsg().equals("login")) {
			m_application.RemovePacketNotifyListener(this);
			m_application.AddPacketNotifyListener(this);
		}else if (model.getMsg().equals("SessionId")) {
			FetchToDo();
		}
	}
	/**
	 * Adds personal and group unread counts. Zero hides the badge and any total above 99 shows
	 * "99" (150 gives "99"). The three posted events ask the child screens to refresh their lists.
	 */
	private void OnMessage() {
		int m_nMsgCount = m_application.m_IMCImpl.GetMessageCount() +m_application.m_GroupMgrImpl.GetMessageCount();
		if (m_nMsgCount == 0) {
			m_textMessagesCount.setVisibility(View.GONE);
		} else {
			m_textMessagesCount.setVisibility(View.VISIBLE);
			if (m_nMsgCount > 99) {
				m_textMessagesCount.setText("99");
			} else {
				m_textMessagesCount.setText(String.valueOf(m_nMsgCount));
			}
		}

		EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
		EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
		EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
	}

	private void OnAlert() {
	}

	private void OnSysMsg() {
		// Adds to the current total instead of replacing it, so callers reset m_nTodoNum first
		// when they want a fresh count.
		m_nTodoNum +=m_application.m_IMCImpl.GetAllSysMsgCount();
		FetchToDoCount();
	}

	/**
	 * The bottom-bar indices 0 to 3 must match the order of the addTab calls below: home, to-do,
	 * contacts, personal center.
	 */
	private void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		m_layoutMainPage = (LinearLayout) findViewById(R.id.layout_main_page);
		m_layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
		m_layoutSubscribe = (LinearLayout) findViewById(R.id.layout_subscribe);
		m_layoutPersonalCenter = (LinearLayout) findViewById(R.id.layout_personal_center);
		m_textMessagesCount = (TextView) findViewById(R.id.text_messages_count);

		m_imageMainPage = (ImageView) findViewById(R.id.image_main_page);
		m_imageContact = (ImageView) findViewById(R.id.image_contact);
		m_imageSubscribe = (ImageView) findViewById(R.id.image_subscribe);
		m_imagePersonalCenter = (ImageView) findViewById(R.id.image_personal_center);
		
		m_textMainPage = (TextView) findViewById(R.id.text_main_page);
		m_textContact = (TextView) findViewById(R.id.text_contact);
		m_textSubscribe = (TextView) findViewById(R.id.text_subscribe);
		m_textPersonalCenter = (TextView) findViewById(R.id.text_personal_center);
		m_textUpdate  = (TextView) findViewById(R.id.text_update);
		m_textNoticeCount = (TextView) findViewById(R.id.text_notice_count);

		m_textSubscribeUpdate = (TextView) findViewById(R.id.text_subscribe_update);
		
		m_layoutMainPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnChangeTab(0);
			}
		});

		m_layoutSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnChangeTab(1);
			}
		});

		m_layoutContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnChangeTab(2);
			}
		});

		m_layoutPersonalCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnChangeTab(3);
			}
		});
		
		// Marks the home label as selected before loadData calls OnChangeTab(0).
		m_textMainPage.setTextColor(getResources().getColor(R.color.red));
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
		// An ActivityGroup's local activity manager is needed here because each tab's content is
		// an Intent for a child activity.
		m_tabHost.setup(getLocalActivityManager());

		m_tabHost.addTab(m_tabHost.newTabSpec("homePage")
				.setIndicator("首页")
				.setContent(new Intent(this, MainPageActivity.class)));

		m_tabHost.addTab(m_tabHost.newTabSpec("toDo")
				.setIndicator("待办")
				.setContent(new Intent(this, ToDoActivity.class)));

		m_tabHost.addTab(m_tabHost.newTabSpec("contacts")
				.setIndicator("联系人")
				.setContent(new Intent(this, ContactsActivity.class)));

		m_tabHost.addTab(m_tabHost.newTabSpec("mine")
				.setIndicator("个人中心")
				.setContent(new Intent(this, PersonalCenterActivity.class)));
	}

	/**
	 * 切換显示頁面
	 * @param position
	 */
 	private void OnChangeTab(int position) {
		// Every icon and label is first reset to gray, so only the one chosen in the switch ends
		// up highlighted.
		m_nPosition = position;

		m_tabHost.setCurrentTab(position);

		//将所有的图标与底部文字颜色置灰
		m_imageMainPage.setBackgroundResource(R.mipmap.home_page);
		m_textMainPage.setTextColor(getResources().getColor(R.color.gray));

		m_imageContact.setBackgroundResource(R.mipmap.contacts);
		m_textContact.setTextColor(getResources().getColor(R.color.gray));

		m_imageSubscribe.setBackgroundResource(R.mipmap.to_do);
		m_textSubscribe.setTextColor(getResources().getColor(R.color.gray));

		m_imagePersonalCenter.setBackgroundResource(R.mipmap.mine);
 		m_textPersonalCenter.setTextColor(getResources().getColor(R.color.gray));

		//根据选择键的位置选择相应的图标
		switch (position) {
		case 0:
			m_imageMainPage.setBackgroundResource(R.mipmap.home_page_on);
			m_textMainPage.setTextColor(getResources().getColor(R.color.red));

			break;
			
		case 1:
			m_imageSubscribe.setBackgroundResource(R.mipmap.to_do_on);
			m_textSubscribe.setTextColor(getResources().getColor(R.color.red));
			
			break;

		case 2:
			m_imageContact.setBackgroundResource(R.mipmap.contacts_on);
			m_textContact.setTextColor(getResources().getColor(R.color.red));
			
			break;

		case 3:
			m_imagePersonalCenter.setBackgroundResource(R.mipmap.mine_on);
			m_textPersonalCenter.setTextColor(getResources().getColor(R.color.red));
			break;
		}
	}

	private void loadData() {
		// Selects the home tab, then opens any pushed news item on top of it.
		OnChangeTab(0);
		PushNewShow();
	}

	/**
	 * overridePendingTransition has to follow startActivity directly for the slide-in from the
	 * right to apply to that start.
	 */
	private void jumpActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is taken here and never reaches super; every other key event,
		// including back key-up, goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ToQuitTheApp();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * The first press shows a toast and starts a 3000 ms window; a second press inside it finishes
	 * and ends the process.
	 */
	private void ToQuitTheApp() {
		if (m_bExit) {
			finish();
			System.exit(0);
		} else {
			m_bExit = true;
			Toast.makeText(this, "再按一次退出软件通",Toast.LENGTH_SHORT).show();
			m_backHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	private void OnKickOut(CmdPacket InCmdPacket) {
		// Starting this activity with "type" set to "kickout" reaches the kick-out branch either
		// through onNewIntent or through a new instance's onResume, which replays getIntent().
		Intent intent = new Intent(MainActivity.this,MainActivity.class);
		intent.putExtra("type", "kickout");
		startActivity(intent);
	}

	private void OnLogin(CmdPacket InCmdPacket) {
		// A "ret" of 0 means the login succeeded.
		short sRet = InCmdPacket.GetAttribUS("ret");

		if (sRet == 0) {
			if (m_progressDialog != null) {
				m_progressDialog.dismiss();
				m_progressDialog = null;
			}

			// Clearing the field lets a later kick-out build a new dialog.
			if (m_loginDialog != null) {
				m_loginDialog.dismiss();
				m_loginDialog = null;
			}
		} else {
			// On failure the user is logged out and the existing kick-out dialog, if any, is shown
			// again.
			m_application.Logout();

			if (m_loginDialog != null) {
				m_loginDialog.show();
			}
		}
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		// Packets are dispatched on their namespace first and then on their command; any other
		// pair is ignored.
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();

		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("KICK_OUT")) {
				OnKickOut(InCmdPacket);
			}else if (szCmd.equals("LOGIN")) {
				OnLogin(InCmdPacket);
			}else if (szCmd.equals("MESSAGE")
					||szCmd.equals("FETCH_LEAVEWORD")
					||szCmd.equals("DELETE_FRIEND")
					||szCmd.equals("DELETE_RECENT_FRIEND")) {
				OnMessage();
			}else if (szCmd.equals("FETCH_NEW_SYSMSG")) {
				// Each new system message adds one to the to-do badge and redraws it at once.
				m_nTodoNum++;
				FetchToDoCount();
			}else if (szCmd.equals("FETCH_NEWS_ALERT_END")){
				OnAlert();
			}else if (szCmd.equals("FETCH_POLICY_ALERT_END")){
				OnAlert();
			}else if (szCmd.equals("FETCH_BULLETIN")){
				// Only bulletins of type 1, 4 or 5 add to the to-do badge.
				if (InCmdPacket.GetAttribUL("type")==1||InCmdPacket.GetAttribUL("type")==4||InCmdPacket.GetAttribUL("type")==5) {
					m_nTodoNum++;
					FetchToDoCount();
				}
			}else if (szCmd.equals("ADD_TEMP_FRIEND")) {
				OnAddTempFriend(InCmdPacket);
			}
		} else if (szXNS.equals("XNS_GROUP")) {
			if (szCmd.equals("GROUP_MSG")
					||szCmd.equals("GET_LEAVE_WORD")
					||szCmd.equals("DELETE_GROUP_MEMBER")
					||szCmd.equals("EXIT_GROUP")
					||szCmd.equals("DELETE_GROUP")
					||szCmd.equals("UPDATE_MEMBER_STATUS")) {
				OnMessage();
			}else if (szCmd.equals("BULLETIN_ITEM")) {
				if (InCmdPacket.GetAttribUL("type")==1||InCmdPacket.GetAttribUL("type")==4||InCmdPacket.GetAttribUL("type")==5) {
					m_nTodoNum++;
					FetchToDoCount();
				}
			}  
		}
	}

	private void OnAddTempFriend(CmdPacket InCmdPacket) {
		// Opens a chat with the added friend only if the application already knows that user.
		long ulFriendID = InCmdPacket.GetAttribUL("friendid");
		ImsUserInfo imsUserInfo = m_application.GetUserInfo(ulFriendID);
		if (imsUserInfo != null) {
			Intent intent = new Intent(this, UserChatActivity.class);

			Bundle bundle = new Bundle();
			bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
			intent.putExtras(bundle);
			jumpActivity(intent);
		}
	}
	
	
	@Subscribe
	public void onEventMainThread(ToDoCountModel model) {
		// Only removals are applied: a total of 8 with a count of 3 becomes 5, and events with
		// isAdd true are ignored.
		if (!model.isAdd()) {
			m_nTodoNum=m_nTodoNum-model.getCount();
			FetchToDoCount();
		}
	}
	
	private void FetchToDoCount(){
		// A total of 0 or less hides the badge. Above 99, the stored total is clamped to 99 and
		// not only the text, so 120 becomes 99 and a later removal of 3 gives 96.
		if (m_nTodoNum>0) {
			m_textSubscribeUpdate.setVisibility(View.VISIBLE);
			if (m_nTodoNum>99) m_nTodoNum=99;
			m_textSubscribeUpdate.setText(m_nTodoNum+"");
		}else {
			m_textSubscribeUpdate.setVisibility(View.GONE);
		}
	}
	private class mTask extends AsyncTask<String, Integer, String>{

		public ImsSysMsgItem imsSysMsgItem;

		@Override
		protected String doInBackground(String... params) {
			imsSysMsgItem = m_application.m_IMCImpl.GetSysMsgItem();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (imsSysMsgItem==null) {
				imsSysMsgItem = new ImsSysMsgItem();
				imsSysMsgItem.m_imsSysMsg = new ImsSysMsg();
				imsSysMsgItem.m_imsSysMsg.m_bMsgIsRead = true;
			}
			if (imsSysMsgItem.m_imsSysMsg == null){
				imsSysMsgItem.m_imsSysMsg = new ImsSysMsg();
				imsSysMsgItem.m_imsSysMsg.m_bMsgIsRead = true;
			}

			if (!imsSysMsgItem.m_imsSysMsg.m_bMsgIsRead){
				m_textSubscribeUpdate.setVisibility(View.VISIBLE);
			}else {
				if (!m_bContact){
					m_textSubscribeUpdate.setVisibility(View.GONE);
				}
			}
		}
	}
}
