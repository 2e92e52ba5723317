/*
 * Shows one user's profile, chosen by the user id, to-do uid, group id, to-do flag, state and type
 * passed in the launching intent. loadData asks the IM layer for the user's base info, and the
 * reply arrives as a command packet through OnC2SReceivedPacket, which fills the text fields and
 * stores m_imsUserInfo for the add-friend action. The activity registers itself as a packet
 * listener in initVariables and unregisters in onDestroy. When opened from a to-do entry, accept,
 * reject and ignore buttons answer a friend request (type 0) or a group join request (type 4),
 * then finish with a result code for the caller.
 */
package cn.drarorio.activity.contacts.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.interfaces.IToDoResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

/**
 * Implements IPacketNotify so the application can pass it received command packets, of which only
 * the matching base-info reply is used.
 */
public class SearchUserInfoActivity extends BaseActivity implements IPacketNotify
{
	private MyApplication 	m_application;
	private TextView 		m_textNickName ;
	private TextView 		m_textUserName ;
	private TextView 		m_textRealName ;	
	private TextView 		m_textTheme ;	
	private TextView 		m_textGender ;
	private TextView 		m_textLocation ;	
	private TextView 		m_textAddress ;
	private TextView 		m_textMobile ;
	private TextView 		m_textTelephone ;		
	private TextView 		m_textEmail ;		
	private TextView 		m_btnAdd ;
	private LinearLayout 	m_layoutOnlychat;   //在线聊道
	private ImageView 		m_imgOnlychat;
	private LinearLayout 	m_layoutAdd;   		// 添加好友
	
	private ImageView		m_userHeader;
	/**
	 * Stays null until the base-info reply is parsed; the add-friend click handler depends on it.
	 */
	private ImsUserInfo		m_imsUserInfo;
	/**
	 * Id of the shown user, used for the fetch, for filtering replies by sender, and for accept,
	 * reject and chat.
	 */
	private long			m_ulUserID;
	/**
	 * Id of the to-do entry, sent with the ignore request and handed back with result code 7.
	 */
	private long			m_ulUID;
	/**
	 * Read only in the type 4 (group join) branches of accept and reject.
	 */
	private long			m_groupID;
	
	/**
	 * In the button handlers 0 selects the friend-request path and 4 the group-join path; any
	 * other value makes accept and reject do nothing.
	 */
	private short           m_sType;
	/**
	 * Read only when m_bIsToDo is true; see the state branches at the end of initViews.
	 */
	private long            m_ulState;
	
	private Button			m_btnAccept;
	private Button			m_btnReject;
	private Button			m_btnIgnore;
	private boolean         m_bIsToDo;
	
	@Override
	public int getMainLayout() 
	{
		return R.layout.activity_search_user_info;
	}

	@Override
	protected void initVariables() 
	{
		m_application = (MyApplication) getApplication();
		// Each missing extra falls back to 0 (or false), so a plain profile launch only needs
		// "userid".
		m_ulUserID = getIntent().getLongExtra("userid", 0);
		m_ulUID = getIntent().getLongExtra("uid", 0);
		m_groupID = getIntent().getLongExtra("groupid", 0);
		// Paired with RemovePacketNotifyListener in onDestroy so packets stop reaching this
		// activity once it is destroyed.
		m_application.AddPacketNotifyListener(this);
		
		m_bIsToDo = getIntent().getBooleanExtra("istodo", false);
		
		m_ulState = getIntent().getLongExtra("state", 0);
		
		m_sType = getIntent().getShortExtra("type", (short)0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		m_textNickName = findViewById(R.id.text_nickname);
		m_textUserName = findViewById(R.id.text_username);
		m_textRealName = findViewById(R.id.text_realname);
		m_textTheme = findViewById(R.id.text_theme);
		m_textGender = findViewById(R.id.text_gender);
		m_textLocation = findViewById(R.id.text_location);
		m_textAddress = findViewById(R.id.text_address);
		m_textMobile = findViewById(R.id.text_mobile);
		m_textTelephone = findViewById(R.id.text_telephone);
		m_textEmail = findViewById(R.id.text_email);
		m_userHeader = findViewById(R.id.view_header);
		findViewById(R.id.layout_notfriend).setVisibility(View.GONE);
		
		m_layoutAdd = findViewById(R.id.layout_friend);
		m_layoutAdd.setVisibility(View.VISIBLE);
		m_btnAdd = findViewById(R.id.button_onlychat);
		m_layoutOnlychat	=	(LinearLayout) getViewById(R.id.layout_onlychat);
		m_imgOnlychat	=	(ImageView) getViewById(R.id.image_onlychat);
		m_btnAdd.setText("添加好友");
		
		m_btnAccept = findViewById(R.id.btn_accept);
		m_btnReject = findViewById(R.id.btn_reject);
		m_btnIgnore = findViewById(R.id.btn_ignore);
		m_btnAccept.setOnClickListener(new View.OnClickListener() 
		{@Override
			public void onClick(View v) 
			{
				// Result codes seen by the caller: accept returns 1 for a friend and 3 for a
				// group, reject returns 2 and 4, ignore returns 7.
				if(m_sType == 0)
				{
					m_application.m_IMCImpl.AcceptFriend(m_ulUserID);
					Intent intent=new Intent();
					intent.putExtra("userid", m_ulUserID);
					setResult(1,intent);
					finish();
				}
				else if(m_sType == 4)
				{
					m_application.m_GroupMgrImpl.AcceptJoinGroup(m_groupID, m_ulUserID);
					Intent intent=new Intent();
					intent.putExtra("groupid", m_groupID);
					intent.putExtra("userid", m_ulUserID);
					setResult(3,intent);
					finish();
				}
			}
		});
		
		m_btnReject.setOnClickListener(new View.OnClickListener() 
		{@Override
			public void onClick(View v) 
			{
				if(m_sType == 0)
				{
					m_application.m_IMCImpl.RejectFriend(m_ulUserID);
					Intent intent=new Intent();
					intent.putExtra("userid", m_ulUserID);
					setResult(2,intent);
					finish();
				}
				else if(m_sType == 4)
				{
					m_application.m_GroupMgrImpl.RejectJoinGroup(m_groupID,m_ulUserID);
					Intent intent=new Intent();
					intent.putExtra("groupid", m_groupID);
					intent.putExtra("userid", m_ulUserID);
					setResult(4,intent);
					finish();
				}
			}
		});
		
		m_btnIgnore.setOnClickListener(new View.OnClickListener() 
		{@Override
			public void onClick(View v) 
			{
				onIgnore();
			}
		});
		
		setTitle("联系人信息");
		
		// A non-null entry from the application's user cache means the user is already known, so
		// the button opens a chat with the cached object and the content view is shown at once
		// instead of waiting for the fetch reply.
		if(m_application.GetUserInfo(m_ulUserID)!=null){
			m_btnAdd.setText("发送消息");
			m_imgOnlychat.setImageResource(R.mipmap.icon_contactme);
			m_layoutOnlychat.setOnClickListener(new View.OnClickListener() 
			{@Override
				public void onClick(View v) 
				{
					ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_ulUserID);
					
					Intent intent=new Intent(SearchUserInfoActivity.this,UserChatActivity.class);
					Bundle bundle = new Bundle();
					//传递一对象
					bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
					intent.putExtras(bundle);
					// Extra flag "isInfo" tells UserChatActivity it was opened from this profile
					// screen.
					intent.putExtra("isInfo", true);
					startActivity(intent);
					
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			
			updateSuccessView();
		}else{
			m_btnAdd.setText("添加好友");
			m_imgOnlychat.setImageResource(R.mipmap.icon_add_friend);
			m_layoutOnlychat.setOnClickListener(new View.OnClickListener() 
			{@Override
				public void onClick(View v) 
				{
					// m_imsUserInfo is assigned only when the FETCH_USER_BASEINFO reply reaches
					// OnFetchUserBaseInfo, so a tap before that reply does nothing.
					if(m_imsUserInfo == null)
						return;
					// Blocks sending a friend request to the logged-in user's own id.
					if(m_imsUserInfo.m_ulUserID==m_application.GetLocalUserID())
						Toast.makeText(SearchUserInfoActivity.this, "不能加自己为好友！", Toast.LENGTH_SHORT).show();
					else
					{
						if(m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID))
						{
							toast("你与对方已是好友");
						}
						else
						{
							final EditText input = new EditText(SearchUserInfoActivity.this);
							input.setHint("最多30字");
							// The length filter enforces the 30-character limit that the hint
							// announces.
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30)});
							AlertDialog.Builder builder = new AlertDialog.Builder(SearchUserInfoActivity.this);  
							builder.setTitle("备注信息").setIcon(android.R.drawable.ic_dialog_info).setView(input).setNegativeButton("取消", null);	
							
							builder.setPositiveButton("发送", new DialogInterface.OnClickListener() 
							{@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// The remark text goes with the request; the confirmation
									// dialog below is shown right after this call, not after any
									// server reply.
									m_application.m_IMCImpl.AddFriend(m_imsUserInfo.m_ulUserID,input.getText().toString());
									
									AlertDialog.Builder builder = new AlertDialog.Builder(SearchUserInfoActivity.this);  
							        builder.setMessage("已发送好友请求");  
							        builder.setPositiveButton("确认", null);  
							        builder.create(); 
							        builder.show();
								}
							});
										
							builder.show();
						}
					}
				}
			});	
		}
		
		// Example: a to-do launch with state 2 hides the accept panel, shows the footer, labels
		// the button "已拒绝" and disables its tap; state 1 only swaps the panels.
		if(m_bIsToDo)
		{
			
			if(m_ulState == 1L || m_ulState == 3L)  //1;3:确定联系人已经处理
			{
				findViewById(R.id.layout_accept).setVisibility(View.GONE);
				findViewById(R.id.include_foot).setVisibility(View.VISIBLE);
			}
			else
			if(m_ulState == 2L || m_ulState == 4L)
			{
				findViewById(R.id.layout_accept).setVisibility(View.GONE);
				findViewById(R.id.include_foot).setVisibility(View.VISIBLE);	
				m_btnAdd.setText("已拒绝");
				// Disabling clicks neutralises whichever listener was attached above, so a
				// rejected request offers no action.
				m_layoutOnlychat.setClickable(false);
				m_imgOnlychat.setVisibility(View.GONE);
			}
			else
			{
				// Any other state, including the default 0, is treated as pending and shows
				// accept, reject and ignore.
				findViewById(R.id.layout_accept).setVisibility(View.VISIBLE);
				findViewById(R.id.include_foot).setVisibility(View.GONE);	
			}
		}
		else
		{
			// A plain profile view never shows the to-do buttons.
			findViewById(R.id.layout_accept).setVisibility(View.GONE);
			findViewById(R.id.include_foot).setVisibility(View.VISIBLE);	
		}
	}
	
	private void onIgnore()
	{
		// Ignore marks the to-do entry by its uid over HTTP with the session id; the screen closes
		// only when the reply map has "ret" equal to "ok", otherwise it stays open.
		IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
		Call<Object> call = iToDoResource.updateState(MyApplication.m_szSessionId,m_ulUID);
		
		UtilModel.FetchMap(SearchUserInfoActivity.this, call, new ResultStringCallBack()
		{
			@Override
			public void onSuccess(Map<String, String> map) 
			{
				String ret = map.get("ret");
				// The null check covers replies that lack a "ret" key.
				if(ret != null && ret.equals("ok"))
				{
					if(m_sType == 0)
					{
						Intent intent=new Intent();
						intent.putExtra("uid", m_ulUID);
						setResult(7,intent);
						finish();
					}
					else if(m_sType == 4)
					{
						Intent intent=new Intent();
						intent.putExtra("uid", m_ulUID);
						setResult(7,intent);
						finish();
					}
				}
			}

			@Override
			public void onFailure(String string) 
			{
				
			}
		});
	}
	
	@Override
	protected void loadData() 
	{
		// The reply is asynchronous and arrives later through OnC2SReceivedPacket.
		m_application.m_IMCImpl.FetchUserBaseInfo(m_ulUserID);
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		m_application.RemovePacketNotifyListener(this);
	}
	
	private void OnFetchUserBaseInfo(CmdPacket inCmdPacket)
	{
		updateSuccessView();
		// Builds the user record by parsing the reply packet; the same object is later read by the
		// add-friend handler.
		m_imsUserInfo = new ImsUserInfo(inCmdPacket);
		m_textNickName.setText(m_imsUserInfo.m_szNickName);
		m_textUserName.setText(m_imsUserInfo.m_szUserName);
		m_textRealName.setText(m_imsUserInfo.m_szRealName);
		m_textTheme.setText(m_imsUserInfo.m_szTheme);
		// Gender 0 is shown as male, any other value as female.
		m_textGender.setText(m_imsUserInfo.m_usGender == 0 ? "男" : "女");
		
		// Region parts are joined with single spaces, province first, then city, then region.
		m_textLocation.setText(String.format("%s %s %s", m_imsUserInfo.m_szProvince,
				m_imsUserInfo.m_szCity,m_imsUserInfo.m_szRegion));
		
		m_textAddress.setText(m_imsUserInfo.m_szAddress);
		m_textMobile.setText(m_imsUserInfo.m_szMobile);
		m_textTelephone.setText(m_imsUserInfo.m_szTelephone);
		m_textEmail.setText(m_imsUserInfo.m_szEmail);
		ImageLoaderUtil.setHeader(m_userHeader,m_imsUserInfo);	
	
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) 
	{
		// Both the namespace and command name are needed to recognise the reply, because one
		// listener receives packets of every kind.
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		// Only the FETCH_USER_BASEINFO reply for this screen's user fills it.
		if(szXNS.equals("XNS_IM") && szCmd.equals("FETCH_USER_BASEINFO")
				&& InCmdPacket.GetFromUID() == m_ulUserID)
		{
			OnFetchUserBaseInfo(InCmdPacket);
		}
	}
}
