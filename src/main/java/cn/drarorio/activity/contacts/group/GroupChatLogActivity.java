/*
 * Shows one group's message history, ten server rows at a time, with keyword search, per-message
 * copy, forward and delete, and clearing of the whole log. initVariables reads the group id from
 * the intent and caches the user, group and member records that initViews needs. initViews shows
 * locally stored rows at once, then asks the server for page 0; the arrow buttons move m_nStartRow
 * by ten and fetch again, as plain history or as a search depending on m_isSearchMessage. Packets
 * pushed through OnC2SReceivedPacket add live messages, close the page when the group or the local
 * membership goes away, and redraw after an image download. Messages that embed pictures are split
 * by ProcessBmpMessage into separate text and picture rows before MyChatAdapter draws them.
 */
package cn.drarorio.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.BigImageViewActivity;
import cn.drarorio.activity.toDo.SelectMemberActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.db.DBMgr;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.model.ImsMessageItem;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.ActionSheetDialog;
import cn.drarorio.viewModel.ContactsViewModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GroupChatLogActivity extends BaseActivity implements IPacketNotify
{
	/**
	 * Rows backing MyChatAdapter; one server message can become several rows here after
	 * ProcessBmpMessage. Stays null when group info fails to load in initViews, which is why
	 * OnMessage tests it.
	 */
	private List<ImsGroupMessage> m_listMessage = null;

	private EditText m_editSearch;
	private ListView m_listViewChat;
	private MediaPlayer m_mediaPlayer;
	private TextView m_textCopy;
	private TextView m_textFoward;
	private TextView m_textDelete;
	/**
	 * Position of the row last long-pressed; the forward and delete handlers of the popup read
	 * m_listMessage at this index.
	 */
	private int m_nItem;
	private PopupWindow m_PopupWindow;
	private LinearLayout m_layoutDivider;
	private LinearLayout m_layoutDividerTwo;
	private TextView m_popTextView;
	private MyChatAdapter m_adapter;
	private  ImageView m_imgForword;
	private ImageView m_imgBack;
	/**
	 * Row offset sent to the server; each fetch adds its delta here before the request and
	 * subtracts it again on failure.
	 */
	private int m_nStartRow;
	private  int m_nRowCount;
	private  int m_nLocalHistoryCount;
	/**
	 * Number of server rows the last page returned (not display rows); the forward arrow only
	 * requests another page when this equals 10.
	 */
	private int m_nPageRowCount;
	/**
	 * Set to the list size after a page arrives, or to the packet's "count" in
	 * OnFetchHistoryWordEnd, where it picks the scroll position.
	 */
	private long m_ulMessageTotal;
	/**
	 * Set once a clear or a single delete succeeds on the server; onBtnCancel then returns result
	 * code 30 to the caller.
	 */
	private boolean m_bClearAllData;
	private boolean m_isSearchMessage;
	private String m_strWord;

	/**
	 * Emotion strip decoded in initVariables and possibly widened by ResizeImage; m_imgGetter cuts
	 * square frames from it by index. Being static, it is shared by every instance of this page.
	 */
	private static Bitmap m_bitmap;

	private ImsUserInfo m_localUserInfo;
	private static final int RESULT_LOAD_IMAGE = 4660;
	private ImsGroupInfo m_grouInfo;
	private ImsGroupMemberItem m_memberItem;

	// 全局变量
	private MyApplication m_application;
	private long m_ulGroupID;

	/**
	 * Leaving through cancel reports result 30 only when something was deleted during this visit.
	 */
	@Override
	public void onBtnCancel() {
		if (m_bClearAllData){
			setResult(30);
		}
		super.onBtnCancel();
	}

	@Override
	public void action_Right1(View v) {
		if (m_adapter == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清空聊天记录");
		builder.setMessage("清空该群的所有聊天记录？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is emptied on screen once the server confirms the clear.
				Call<Object> call = UtilHttpRequest.getIContactsResource().DeleteGroupWord(m_application.GetLocalUserID(),m_ulGroupID);
				ContactsViewModel.DeleteUserWordByWordId(GroupChatLogActivity.this, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						m_listMessage.clear();
						m_adapter.notifyDataSetChanged();
						//服务器端删除以后删除本地历史记录
						DBMgr.ClearGroupMsg(m_application.GetLocalUserID(), m_ulGroupID);
						m_bClearAllData=true;
					}

					@Override
					public void onFailure(String errorMsg) {

					}
				});
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
		// Runs as soon as the dialog is shown, before the user answers; the cleared list is
		// redrawn inside onSuccess.
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public int getMainLayout() {
		return R.layout.group_chat_log;
	}
	@Override
	protected void onResume() {
		if(m_grouInfo != null)
			m_application.SetIsChatNow("group", m_grouInfo.m_ulGroupID);
		super.onResume();
	}

	@Override
	protected void onPause() {
		m_application.SetNotChatNow();
		super.onPause();
	}
	@Override
	protected void onStop() {
		try
		{
			if (m_mediaPlayer!=null)
				if(m_mediaPlayer.isPlaying())
				{
					m_mediaPlayer.stop();
					Log.i("RECORD", "PLAYER   stop");
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onStop();
	}
	@Override
	public void onBackPressed()
	{
		ImsMessageItem imsMessageItem = m_application.m_GroupMgrImpl.GetGroupMessage(m_ulGroupID);
		if (imsMessageItem != null && imsMessageItem.m_nMessageCount != 0)
		{
			imsMessageItem.m_nMessageCount = 0;
		}
		finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		m_application.RemovePacketNotifyListener(this);
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		super.onDestroy();
	}
	/**
	 * Applies the delta before building the request, so the server sees the new offset; e.g. at
	 * row 10 with -10 the request asks for row 0, and a failure restores 10. Search results are
	 * never written to the local store.
	 */
	private void SearchWordFromHistory(String strWord, final int nCount){
		m_nStartRow = m_nStartRow + nCount;
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupLeaveWord(m_localUserInfo.m_ulUserID,m_grouInfo.m_ulGroupID,m_nStartRow,m_nRowCount,strWord);
		ContactsViewModel.FetchGroupLeaveWordList(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				// Both branches clear the list, so an empty search shows an empty list; only the
				// forward arrow's visibility differs.
				if (list.size() > 0){
					m_imgForword.setVisibility(View.VISIBLE);
					m_listMessage.clear();
				}
				else{
					m_listMessage.clear();
					m_imgForword.setVisibility(View.GONE);
				}
				addSearchMessage(list);
				// Counts server packets, not display rows; a message split into text and pictures
				// still counts once here.
				m_nPageRowCount = list.size();

				m_adapter.notifyDataSetChanged();
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);

				m_ulMessageTotal=m_listMessage.size();
				// The back arrow is hidden on the first page, since no earlier offset exists.
				if (m_nStartRow == 0)
				{
					m_imgBack.setVisibility(View.INVISIBLE);
				}
				else{
					m_imgBack.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(String errorMsg) {
				m_listMessage.clear();
				m_adapter.notifyDataSetChanged();
				// Restores the offset so the next arrow press starts from the same page as before
				// the failed request.
				m_nStartRow = m_nStartRow - nCount;
			}
		});
	}

	private void FinishPage(){
		finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	@Override
	protected void initVariables()
	{
		m_bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.emotion);//加载表情图片
		m_application = (MyApplication)this.getApplication();
		m_application.AddPacketNotifyListener(this);
		m_localUserInfo = m_application.GetLocalUserInfo();

		Intent It = getIntent();
		m_ulGroupID = It.getLongExtra("groupid",0);
		m_grouInfo = m_application.GetGroupInfo(m_ulGroupID);
		m_memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());

		m_nStartRow = 0;
		// Fixed page size; the arrows and OnFetchHistoryWordEnd all assume ten.
		m_nRowCount=10;
		//图片缩放
		ResizeImage(m_bitmap);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTvRight1("清空");
		setShowRight1(true);

		m_editSearch = (EditText) this.findViewById(R.id.edit_search);
		m_listViewChat = (ListView)this.findViewById(R.id.list_chat);
		m_imgForword=(ImageView)this.findViewById(R.id.image_forword);
		m_imgBack=(ImageView)this.findViewById(R.id.image_back);

		if (m_grouInfo == null || m_localUserInfo == null || m_memberItem == null)
		{
			Toast toast = Toast.makeText(GroupChatLogActivity.this, "获取群信息失败", Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			m_listMessage = new ArrayList<ImsGroupMessage>();

			m_adapter = new MyChatAdapter();
			m_listViewChat.setAdapter(m_adapter);

			// Shows stored rows at once; FetchHistoryWord(0) then asks the server for page 0 and
			// replaces them when it returns any rows.
			m_nLocalHistoryCount = FetchChatLog(m_nRowCount);
			m_nPageRowCount = m_nLocalHistoryCount;
			FetchHistoryWord(0);
			m_imgBack.setVisibility(View.INVISIBLE);
			setTitle("聊天记录");

			m_listViewChat.setSelected(true);

			getPopupWindowsInstance();
		}

		// An empty query returns to unfiltered page 0 and a non-empty one starts a search at row
		// 0; both zero m_nStartRow first because the fetch adds its delta to it.
		m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				m_strWord=m_editSearch.getText().toString();
				if(m_strWord.equals("")){
					m_nStartRow=0;
					FetchHistoryWord(0);
					Toast.makeText(GroupChatLogActivity.this,"请输入要搜索内容！",Toast.LENGTH_SHORT).show();
					m_isSearchMessage=false;
				}
				else{
					m_nStartRow=0;
					m_isSearchMessage=true;
					SearchWordFromHistory(m_strWord,0);
				}
				return true;
			}
		});

		// Only a full page of 10 suggests more rows. If the last page returned, say, 7 rows, the
		// arrow is hidden and no request is sent.
		m_imgForword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ulMessageTotal=m_listMessage.size();
				if (m_nPageRowCount==10)
				{
					m_imgForword.setVisibility(View.VISIBLE);
					if (!m_isSearchMessage){
						FetchHistoryWord(10);
					}
					else{
						SearchWordFromHistory(m_strWord,10);
					}
				}
				else
				{
					m_imgForword.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Only moves back when at least one full page lies before the offset; at 20 the next fetch
		// uses 10, at 0 the arrow is hidden.
		m_imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_nStartRow>=10)
				{
					m_imgBack.setVisibility(View.VISIBLE);
					if (!m_isSearchMessage){
						FetchHistoryWord(-10);
					}
					else{
						SearchWordFromHistory(m_strWord,-10);
					}
				}
				else{
					m_imgBack.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	@Override
	protected void loadData()
	{	
		updateSuccessView();
	}

	/**
	 * Closes the page when the shown group is deleted.
	 */
	private void OnDeleteGroup(CmdPacket inCmdPacket)
	{
		long groupid = inCmdPacket.GetAttribUL("groupid");
		if (groupid == m_ulGroupID)
		{
			FinishPage();
		}
	}

	private void OnDeleteGroupMember(CmdPacket inCmdPacket)
	{
		long ulGroupID = inCmdPacket.GetAttribUL("groupid");
		long ulMemberID = inCmdPacket.GetAttribUL("memberid");
		if (m_ulGroupID == ulGroupID && m_application.GetLocalUserID() == ulMemberID)
		{
			FinishPage();
		}
	}

	private void OnExitGroup(CmdPacket inCmdPacket)
	{
		long ulMemberID = inCmdPacket.GetFromUID();
		long ulGroupID = inCmdPacket.GetAttribUL("groupid");
		if (m_ulGroupID == ulGroupID && m_application.GetLocalUserID() == ulMemberID)
		{
			FinishPage();
		}
	}

	private void OnFetchHistoryWord(CmdPacket inCmdPacket)
	{
		ImsGroupMessage message = new ImsGroupMessage();
		m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(inCmdPacket, message);
		if (message.m_ulBmpCount > 0)
		{
			m_listMessage.addAll(0, ProcessBmpMessage(message));
		}
		else
		{
			m_listMessage.add(0, message);
		}

		// Applies only when the whole text equals the picture marker, and it edits the object
		// already inserted; in the split case the clones were made before and do not see it.
		if(message.m_szMessage.equals("/:<bo"))
		{
			message.m_szMessage = CMTool.EmotionReplace(message.m_szMessage);
		}

		m_adapter.notifyDataSetChanged();
	}

	private void OnFetchHistoryWordEnd(CmdPacket inCmdPacket)
	{
		if (m_listMessage.size()==0){
			return;
		}
		m_ulMessageTotal=inCmdPacket.GetAttribUL("count");
		m_adapter.notifyDataSetChanged();
		if(m_listMessage.size()<=10)
		{
			m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
		}
		else{
			if (m_ulMessageTotal==m_listMessage.size())
			{
				if (m_ulMessageTotal%10==0){
					m_listViewChat.setSelection(10);
				}
				else
				{
					long number=m_ulMessageTotal / 10;
					m_listViewChat.setSelection((int)(m_ulMessageTotal-number*10));
				}
			}
			else
			{
				m_listViewChat.setSelection(10);
			}
		}
	} 
	
	private void OnInnerPacket()
	{
		int position = m_listViewChat.getFirstVisiblePosition();
		if (position >= 0)
		{
			m_adapter.notifyDataSetChanged();
			m_listViewChat.setSelection(position);
		}
	}

	private void OnGroupItem(CmdPacket inCmdPacket)
	{
		long ulGroupID = inCmdPacket.GetAttribUL("groupid");

		if (ulGroupID == m_ulGroupID)
		{
			m_grouInfo = m_application.GetGroupInfo(m_ulGroupID);
			if (m_grouInfo != null)
			{
				this.setTitle(m_grouInfo.m_szGroupName);
			}
		}
	}

	private void OnMessage(CmdPacket InCmdPacket)		// 收到群文字信息
	{
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");
		// Skipped when group info failed to load. New messages go to the end, and the unread
		// count is reset because the log is open.
		if (m_grouInfo == null || m_listMessage == null)
			return;
		if (ulGroupID == m_grouInfo.m_ulGroupID) {
			ImsMessageItem imsMessageItem = m_application.m_GroupMgrImpl.GetGroupMessage(ulGroupID);
			if (imsMessageItem != null) {
				imsMessageItem.m_nMessageCount = 0;
				if (imsMessageItem.m_imsGroupMessageItem.m_ulBmpCount > 0){
					m_listMessage.addAll(this.ProcessBmpMessage(imsMessageItem.m_imsGroupMessageItem));
				} else {
					m_listMessage.add(imsMessageItem.m_imsGroupMessageItem);
				}
				m_adapter.notifyDataSetChanged();
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
			}
		}
	}
	/**
	 * Same offset handling as the search: delta added first, undone on failure. An empty page
	 * leaves the current rows in place, unlike a search.
	 */
	private void FetchHistoryWord(final int nCount){
		m_nStartRow=m_nStartRow+nCount;
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupLeaveWord(m_localUserInfo.m_ulUserID,m_grouInfo.m_ulGroupID,m_nStartRow,m_nRowCount,"");
		ContactsViewModel.FetchGroupLeaveWordList(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				if(list.size() > 0){
					// Every non-empty page empties the group's local store, but addMessage only
					// writes rows back when m_nStartRow is 0, so the store ends up holding page 0
					// as last fetched and is empty after fetching any other page.
					DBMgr.ClearGroupMsg(m_localUserInfo.m_ulUserID,m_grouInfo.m_ulGroupID);
					m_listMessage.clear();
					m_imgForword.setVisibility(View.VISIBLE);
				}
				else{
					m_imgForword.setVisibility(View.INVISIBLE);
				}

				addMessage(list);
				m_nPageRowCount = list.size();
				m_adapter.notifyDataSetChanged();
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);

				m_ulMessageTotal=m_listMessage.size();
				if (m_nStartRow == 0)
				{
					m_imgBack.setVisibility(View.INVISIBLE);
				}
				else{
					m_imgBack.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(String errorMsg) {
				m_nStartRow = m_nStartRow - nCount;
			}
		});
	}

	/**
	 * Reads stored rows starting at m_nStartRow (0 when called from initViews) and returns the
	 * number of stored messages, not of display rows produced by splitting.
	 */
	private int FetchChatLog(int nRowCount){
		List<ImsGroupMessage> listMessage = DBMgr.GetGroupMsg(m_application.GetLocalUserID(),m_grouInfo.m_ulGroupID,m_nStartRow,nRowCount);
		for(ImsGroupMessage item:listMessage)
		{
			if(item.m_ulBmpCount <= 0) {
				m_listMessage.add(item);
			} else {
				m_listMessage.addAll(this.ProcessBmpMessage(item));
			}
		}

		m_adapter.notifyDataSetChanged();

		return listMessage.size();
	}

	private List<ImsGroupMessage> ProcessBmpMessage(ImsGroupMessage message){
		// Splits the text on the picture marker. The -1 limit keeps trailing empty pieces so a
		// marker at the end still yields a picture: "hi/:<bo/:<bothere" gives "hi", "", "there"
		// and the rows text "hi", picture 0, picture 1, text "there". Empty text pieces are
		// skipped; a picture row follows every piece except the last and keeps the full original
		// text.
		List<ImsGroupMessage> resList = new ArrayList<ImsGroupMessage>();
		String[] resString = message.m_szMessage.split("/:<bo", -1);
		for (int i = 0;i < resString.length;i++)
		{
			if (!resString[i].equals(""))
			{
				ImsGroupMessage msg = message.clone();
				msg.m_szMessage = resString[i];
				msg.m_ulBmpCount = 0;
				msg.m_szUID = message.m_szUID;
				resList.add(msg);
			}
			if (i != resString.length - 1)
			{
				ImsGroupMessage picMsg = message.clone();
				picMsg.m_ulBmpCount = 1;
				picMsg.m_szUID = message.m_szUID;
				picMsg.m_ulBmpNum = i;
				resList.add(picMsg);
			}
		}
		return resList;
	}

	/**
	 * Prepends each parsed packet, so server order is reversed on screen: packets A, B, C display
	 * as C, B, A. Split rows are inserted as a block, keeping their own order.
	 */
	private void addSearchMessage(List<CmdPacket> list){
		for(int i=0;i < list.size();i++){
			ImsGroupMessage groupMessage=new ImsGroupMessage();
			m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(list.get(i),groupMessage);

			if (groupMessage.m_ulBmpCount > 0){
					m_listMessage.addAll(0, ProcessBmpMessage(groupMessage));
			} else {
				m_listMessage.add(0,groupMessage);
			}
		}
	}

	/**
	 * Same reversal as addSearchMessage; rows are also stored locally, but only for page 0.
	 */
	private void addMessage(List<CmdPacket> list){
		for(int i=0;i<list.size();i++){
			ImsGroupMessage groupMessage=new ImsGroupMessage();
			m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(list.get(i),groupMessage);

			//保存历史聊天微信息
			if (m_nStartRow==0){
				DBMgr.InsertGroupMsg(m_localUserInfo.m_ulUserID,groupMessage);
			}

			if (groupMessage.m_ulBmpCount > 0){
				m_listMessage.addAll(0, ProcessBmpMessage(groupMessage));
			} else {
				m_listMessage.add(0,groupMessage);
			}
		}
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
	{
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_GROUP")) {
			if (szCmd.equals("GROUP_MSG") || szCmd.equals("GET_LEAVE_WORD")) {
				OnMessage(InCmdPacket);
			} else if (szCmd.equals("DELETE_GROUP_MEMBER")) {
				OnDeleteGroupMember(InCmdPacket);
			} else if (szCmd.equals("DELETE_GROUP")) {
				OnDeleteGroup(InCmdPacket);
			} else if (szCmd.equals("EXIT_GROUP")) {
				OnExitGroup(InCmdPacket);
			} else if (szCmd.equals("GROUP_ITEM")) {
				OnGroupItem(InCmdPacket);
			}
			else if (szCmd.equals("FETCH_HISTORYWORD"))
			{
				OnFetchHistoryWord(InCmdPacket);
			}
			else if (szCmd.equals("FETCH_HISTORYWORD_END"))
			{
				OnFetchHistoryWordEnd(InCmdPacket);
			}

		} else if (szXNS.equals("USER_CHAT_ACTIVITY")) {
			if (szCmd.equals("BMP_DOWNLOAD_FINISH")) {
				OnInnerPacket();
			}
		}
	}

	/**
	 * Reads m_listMessage directly, so every change to the list must be followed by
	 * notifyDataSetChanged. getItem returns null; callers work by position.
	 */
	private  class  MyChatAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return m_listMessage.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return m_listMessage.get(position).m_ulTime;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ImsGroupMessage message = m_listMessage.get(position);
			final ImsGroupMemberItem imsMemberItem = m_application.GetGroupMemberItem(message.m_ulGroupID, message.m_ulFromUserID);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.group_chat_list, null);

				holder.m_viewUserHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textName = (TextView) convertView.findViewById(R.id.text_username);
				holder.m_textMessage = (TextView) convertView.findViewById(R.id.text_message);
				holder.m_imageMessage = (ImageView) convertView.findViewById(R.id.image_message);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_imageVoice = (ImageView) convertView.findViewById(R.id.image_voice);
				holder.m_layoutChatForm = (LinearLayout) convertView.findViewById(R.id.layout_chatform);
				holder.m_layoutChatFormText = (LinearLayout) convertView.findViewById(R.id.layout_chatform_text);
				holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
				holder.m_imageSendError = (ImageView) convertView.findViewById(R.id.image_send_error);

				holder.m_pram = new ChatFormClickPram();
				holder.m_pram.m_image = holder.m_imageVoice;
				holder.m_layoutChatForm.setTag(holder.m_pram);
				holder.m_layoutChatForm.setOnClickListener(m_chatFormClickListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.m_textMessage.setLinksClickable(true);

			String szTimeMarkCurrent = CMTool.getFormatedTime(m_listMessage.get(position).m_ulTime);

			// A time label is shown on the first row and wherever the formatted time differs from
			// the previous row's.
			if (position == 0) {
				holder.m_textTime.setText(szTimeMarkCurrent);
				holder.m_textTime.setVisibility(View.VISIBLE);
			} else {
				String szTimeMarkPrevious = CMTool.getFormatedTime(m_listMessage.get(position - 1).m_ulTime);
				if (szTimeMarkCurrent.equals(szTimeMarkPrevious)){
					holder.m_textTime.setVisibility(View.GONE);
				} else {
					holder.m_textTime.setText(szTimeMarkCurrent);
					holder.m_textTime.setVisibility(View.VISIBLE);
				}
			}

			holder.m_textName.setText(message.m_szFromUserName);
			// Passing 0 to addRule removes the opposite alignment, which a recycled row may still
			// carry; own messages go on the right, others on the left.
			RelativeLayout.LayoutParams paramOfHeader =(RelativeLayout.LayoutParams)(holder.m_viewUserHeader.getLayoutParams());
			RelativeLayout.LayoutParams paramOfMessage =(RelativeLayout.LayoutParams)(holder.m_layoutChatForm.getLayoutParams());
			if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID)
			{
				holder.m_textName.setGravity(Gravity.RIGHT);
				ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_localUserInfo);
				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.m_viewUserHeader.setLayoutParams(paramOfHeader);

				paramOfMessage.addRule(RelativeLayout.RIGHT_OF,0);
				paramOfMessage.addRule(RelativeLayout.LEFT_OF,R.id.view_header);
				holder.m_layoutChatForm.setLayoutParams(paramOfMessage);

				holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_to);
				holder.m_layoutChatForm.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			else
			{
				holder.m_textName.setGravity(Gravity.LEFT);
				if (imsMemberItem != null)
				{
					ImageLoaderUtil.setHeader(holder.m_viewUserHeader, imsMemberItem.m_imsUserInfo);
				}

				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.m_viewUserHeader.setLayoutParams(paramOfHeader);

				paramOfMessage.addRule(RelativeLayout.LEFT_OF,0);
				paramOfMessage.addRule(RelativeLayout.RIGHT_OF,R.id.view_header);
				holder.m_layoutChatForm.setLayoutParams(paramOfMessage);

				holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_from);
				holder.m_layoutChatForm.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			
			 // The click tag object belongs to the holder and is rebound here, so the shared
			 // ChatFormClickListener always sees the row's current message.
			 holder.m_pram.m_msg = message;
			
			if (message.m_ulAudioCount > 0)
			{
				// Voice rows show their length, e.g. 5 becomes 5" followed by a voice icon that
				// depends on the sender.
				holder.m_textMessage.setText(String.format("%d\"", message.m_ulAudioCount));
				holder.m_imageMessage.setVisibility(View.GONE);
				holder.m_textMessage.setVisibility(View.VISIBLE);
				holder.m_imageVoice.setVisibility(View.VISIBLE);
				holder.m_layoutChatForm.setTag(holder.m_pram);

				if(message.m_ulFromUserID == m_localUserInfo.m_ulUserID)
				{
					holder.m_imageVoice.setImageResource(R.mipmap.chatto_voice_playing);
				}
				else
				{
					holder.m_imageVoice.setImageResource(R.mipmap.chatfrom_voice_playing);
				}
			}
			else
			{
				// Emotion codes become HTML img tags; m_imgGetter resolves each tag when
				// Html.fromHtml renders the text.
				String szMsg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
				if (szMsg.contains("[图片]"))
				{
					holder.m_imageMessage.setVisibility(View.VISIBLE);
					holder.m_textMessage.setVisibility(View.GONE);

					// A picture already saved under PIC_DIR is loaded from the file; otherwise it
					// comes from the chat image URL built from the message id and picture number.
					if (message.m_szResources != null && message.m_szResources.length()>0)
					{
						File picFile = new File(CMTool.PIC_DIR + File.separator + message.m_szResources);
						if (!picFile.exists())
						{
							String url = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "group", message.m_ulBmpNum);
							ImageLoaderUtil.defaultImage(holder.m_imageMessage, url);
						}
						else
						{
							String url = "file://" + CMTool.PIC_DIR + File.separator + message.m_szResources;
							ImageLoaderUtil.defaultImage(holder.m_imageMessage, url);
						}
					}
					else
					{
						String url = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "group", message.m_ulBmpNum);
						ImageLoaderUtil.defaultImage(holder.m_imageMessage, url);
					}
				}
				else
				{
					holder.m_imageMessage.setVisibility(View.GONE);
					holder.m_textMessage.setVisibility(View.VISIBLE);
					holder.m_textMessage.setText(Html.fromHtml( szMsg,m_imgGetter, null));
				}
				holder.m_imageVoice.setVisibility(View.GONE);
				
				holder.m_textMessage.setLinksClickable(false);
			}

			holder.m_layoutChatForm.setOnLongClickListener(new View.OnLongClickListener() {
				// Copy and forward are hidden for pictures, inline emotion images and voice,
				// leaving delete. The popup opens 60 pixels above the row's top edge.
				@Override
				public boolean onLongClick(View v) {
					m_popTextView=getTextView(position);
					String msg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
					if (msg != null){
						if (msg.contains("[图片]") || msg.contains("<img src=") || (message.m_ulAudioCount > 0)){
							m_textCopy.setVisibility(View.GONE);
							m_layoutDivider.setVisibility(View.GONE);
							m_textFoward.setVisibility(View.GONE);
							m_layoutDividerTwo.setVisibility(View.GONE);
						} else {
							m_textCopy.setVisibility(View.VISIBLE);
							m_layoutDivider.setVisibility(View.VISIBLE);
							m_textFoward.setVisibility(View.VISIBLE);
							m_layoutDividerTwo.setVisibility(View.VISIBLE);
						}
					}
					m_nItem=position;
					int height=v.getHeight();
					m_PopupWindow.showAsDropDown(v,0,-height-60);
					return true;
				}
			});

			holder.m_viewUserHeader.setOnClickListener(new View.OnClickListener() {
				// Only other members' avatars open the member page; it receives the member's
				// record and the local user's role in the group.
				@Override
				public void onClick(View v) {
					if (message.m_ulFromUserID != m_localUserInfo.m_ulUserID) {
						if (imsMemberItem != null) {
							ImsUserInfo imsUserInfo = imsMemberItem.m_imsUserInfo;
							String szType = m_application.m_GroupMgrImpl.GetMemberType(imsMemberItem.m_ulGroupID, m_application.GetLocalUserID());

							Intent intent = new Intent(GroupChatLogActivity.this, GroupMemberInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
							intent.putExtras(bundle);
							intent.putExtra("membername",imsMemberItem.m_szMemberName);
							intent.putExtra("memberemail",imsMemberItem.m_szMemberEmail);
							intent.putExtra("membermobile",imsMemberItem.m_szMemberMobile);
							intent.putExtra("memberremark",imsMemberItem.m_szMemberRemark);
							intent.putExtra("groupid", imsMemberItem.m_ulGroupID);
							intent.putExtra("membertype", imsMemberItem.m_szMemberType);
							intent.putExtra("localmembertype",szType);
							intent.putExtra("memberid", imsUserInfo.m_ulUserID);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					}
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			ImageView m_viewUserHeader;
			TextView m_textName;
			TextView m_textMessage;
			ImageView m_imageMessage;
			TextView m_textTime;
			ImageView m_imageVoice;
			LinearLayout m_layoutChatForm;
			LinearLayout m_layoutChatFormText;
			ProgressBar m_ProgressBar;
			ImageView m_imageSendError;
			ChatFormClickPram m_pram;
		}

		/**
		 * Maps an adapter position to a visible child by subtracting the first visible position;
		 * returns null when the row lies above the visible range.
		 */
		public TextView getTextView(int itemIndex) {
			TextView sText = null;
			int firstItem = m_listViewChat.getFirstVisiblePosition();

			if (itemIndex - firstItem >= 0) {
				View view = m_listViewChat.getChildAt(itemIndex - firstItem);
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.m_textMessage = (TextView) view.findViewById(R.id.text_message);
				sText = holder.m_textMessage;
			}
			return sText;
		}
	}
	/**
	 * Builds the popup only on the first call; later calls just dismiss it.
	 */
	private void getPopupWindowsInstance() {
		if(m_PopupWindow!=null){
			m_PopupWindow.dismiss();
		}
		else {
			initPopuptWindow();
		}
	}
	private void  initPopuptWindow(){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow = layoutInflater.inflate(R.layout.popup_window, null);
		m_textCopy=(TextView)popupWindow.findViewById(R.id.text_Copy);
		m_textDelete=(TextView)popupWindow.findViewById(R.id.text_delete);
		m_textFoward=(TextView)popupWindow.findViewById(R.id.text_forward);
		m_layoutDivider=(LinearLayout)popupWindow.findViewById(R.id.layout_divider);
		m_layoutDividerTwo=(LinearLayout)popupWindow.findViewById(R.id.layout_divider2);

		//popupMenu事件处理
		m_textCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the text of the pressed row's TextView through the older android.text
				// ClipboardManager.
				m_popTextView.setTextColor(Color.BLACK);
				DismissPopupWindowInstance();
				ClipboardManager clipboard =(ClipboardManager)getSystemService(GroupChatLogActivity.CLIPBOARD_SERVICE);
				clipboard.setText(m_popTextView.getText());
			}
		});

		m_textFoward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DismissPopupWindowInstance();
				Intent intent = new Intent(GroupChatLogActivity.this, SelectMemberActivity.class);
				intent.putExtra("ischat",true);
				Bundle bundle = new Bundle();

				// Passes the pressed message to member selection with "ischat" set.
				ImsGroupMessage message = m_listMessage.get(m_nItem);
				bundle.putParcelable("groupmessage", message);
				intent.putExtras(bundle);
				jumpActivity(intent);
			}
		});

		m_textDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DismissPopupWindowInstance();
				new ActionSheetDialog(GroupChatLogActivity.this).builder()
						.setTitle("删除后将不会出现在您的消息记录中")
						.setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										final ImsGroupMessage message = m_listMessage.get(m_nItem);
										// Only messages with a server id can be deleted; the local
										// copy is removed by its row id afterwards.
										if (message.m_szUID != null) {
											Call<Object> call = UtilHttpRequest.getIContactsResource().DeleteGroupWordByWordId(m_application.GetLocalUserID(), message.m_szUID);
											ContactsViewModel.DeleteUserWordByWordId(GroupChatLogActivity.this,call, new ResultStringCallBack() {
												@Override
												public void onSuccess(Map<String, String> map) {
													DBMgr.DeleteGroupImsMsg(message.m_ulRowID);
													// The row leaves the list only once the
													// server confirms the delete.
													m_listMessage.remove(message);
													// Shifts the offset back one row, so later ±10 moves
													// start one row earlier: 10 becomes 9, and the
													// forward arrow then requests 19.
													m_nStartRow=m_nStartRow-1;
													m_adapter.notifyDataSetChanged();
													m_bClearAllData=true;
												}
												@Override
												public void onFailure(String errorMsg) {

												}
											});
										}
									}
								}).show();
			}
		});

		m_PopupWindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the outside-touch setting below can dismiss the popup.
		m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置外部能点击
		m_PopupWindow.setOutsideTouchable(true); //设置外部能触摸

		//点击后取消时重置textview的颜色
		m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Any close of the popup resets the pressed row's text colour.
				m_popTextView.setTextColor(Color.BLACK);
			}
		});
	}
	private void DismissPopupWindowInstance() {
		if (m_PopupWindow != null) {
			m_PopupWindow.dismiss();
		}
	}
	/**
	 * Tag object shared by a row and ChatFormClickListener: the row's voice icon and the message
	 * it currently shows.
	 */
	private class ChatFormClickPram{
		public ImageView m_image;
		public ImsGroupMessage m_msg;
	}
	private ChatFormClickListener m_chatFormClickListener = new ChatFormClickListener();
	private class ChatFormClickListener  implements View.OnClickListener{
		/**
		 * Picture rows open the full-size viewer. Voice rows play the cached file or download it
		 * first; group 5, sender 7, time 100 map to g5-7-100.amr under RECORD_DIR.
		 */
		@Override
		public void onClick(View v) {
			ChatFormClickPram pram = (ChatFormClickPram)v.getTag();
			if(pram !=null ){
				final ImsGroupMessage voiceMsg = pram.m_msg;
				ImageView imageMark = pram.m_image;
				//打开图片
				if (voiceMsg != null && voiceMsg.m_ulBmpCount > 0){
					Intent intent = new Intent(GroupChatLogActivity.this, BigImageViewActivity.class);
					intent.putExtra("msgid", voiceMsg.m_szUID);
					intent.putExtra("resources", voiceMsg.m_szResources);
					intent.putExtra("isGroup", true);
					intent.putExtra("bmpnum", voiceMsg.m_ulBmpNum);
					intent.putExtras(intent);
					jumpActivity(intent);
				}
				//播放语音
				if (voiceMsg != null && voiceMsg.m_ulAudioCount > 0)
				{
					String filePath = String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR, voiceMsg.m_ulGroupID,
							voiceMsg.m_ulFromUserID, voiceMsg.m_ulTime);

					File picFile = new File(filePath);
					if (!picFile .exists()){
						getChatVoice(voiceMsg,imageMark,filePath);
					}else{
						palyVoice(voiceMsg,imageMark,filePath);
					}
				}
			}
		}
	}
	//通过chatid获取语音信息
	private void  getChatVoice(final ImsGroupMessage voiceMsg, final ImageView imageMark, final String filePath){
		// The server returns the audio as Base64 under "ret"; an empty value or one containing
		// "Execution Error" is treated as a missing file. The decoded bytes are written to the
		// cache path before playback so later taps play locally.
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice("group",voiceMsg.m_szUID);
		ContactsViewModel.FetchChatVoice(this,call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try
				{
					String base64String=map.get("ret");
					if(base64String != null && base64String.length() > 0 && !base64String.contains("Execution Error"))
					{
						byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
						BufferedOutputStream outputStream = new BufferedOutputStream(
								new FileOutputStream(filePath));
						try {
							outputStream.write(bytes, 0, bytes.length);
							outputStream.flush();
						} finally {
							outputStream.close();
						}

						palyVoice(voiceMsg,imageMark,filePath);
					}
					else
					{
						Toast toast = Toast.makeText(GroupChatLogActivity.this, "文件未找到", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast toast = Toast.makeText(GroupChatLogActivity.this, "文件未找到", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}
	//播放语音
	private void  palyVoice(final ImsGroupMessage voiceMsg, final ImageView imageMark, String filePath){
		// Acts as a toggle: if something is playing it stops; otherwise it resets, loads the file,
		// prepares synchronously and starts. The player is created once and reused.
		try
		{
			if(m_mediaPlayer==null) {
				m_mediaPlayer =new MediaPlayer();
			}
			if(m_mediaPlayer.isPlaying())
			{
				m_mediaPlayer.stop();
				Log.i("RECORD", "PLAYER   stop");
			}
			else
			{
				m_mediaPlayer.reset();
				m_mediaPlayer.setDataSource(filePath);
				m_mediaPlayer.prepare();

				m_mediaPlayer.start();

				Log.i("RECORD", "PLAYER   playing...");
			}
			// Runs on the main looper so the icon can be changed from the worker thread's
			// messages: 0, 1 and 2 select animation frames, -1 restores the resting icon.
			final Handler handler=new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what){
						case -1:
							if(voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID){
								imageMark.setImageResource(R.mipmap.chatto_voice_playing);
							}else{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing);
							}
							break;
						case 0:
							if(voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID){
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f1);
							}else{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f1);
							}
							break;
						case 1:
							if(voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID){
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f2);
							}else{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f2);
							}
							break;
						case 2:
							if(voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID){
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f3);
							}else{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f3);
							}
							break;
					}
					super.handleMessage(msg);
				}
			};
			// Polls every 500 ms while playing and cycles frames 0, 1, 2; when playback ends, or
			// was just stopped by this tap, the loop exits and the icon is reset.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					while (m_mediaPlayer.isPlaying()){
						handler.sendEmptyMessage(i % 3);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							//发消息将按钮图标更换为初始状态
							handler.sendEmptyMessage(-1);
						}
						i++;
					}
					//发消息将按钮图标更换为初始状态
					handler.sendEmptyMessage(-1);
				}
			}).start();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(GroupChatLogActivity.this, "文件未找到", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	//图片URL
	Html.ImageGetter m_imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable =null;
			try {
				if (source.endsWith(".bmp")) {
					File bmpFile = new File(source);
					Bitmap bmp = null;
					if (bmpFile.exists()) {
						//防止Bitmap的OOM
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(source, options);
						options.inSampleSize = calculateInSampleSize(options, 100, 75);
						options.inJustDecodeBounds = false;
						bmp = BitmapFactory.decodeFile(source, options);
					} else {
						bmp = BitmapFactory.decodeResource(
								GroupChatLogActivity.this.getResources(), R.mipmap.chat_pic_loading);
					}
					drawable = new BitmapDrawable(bmp);
					drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
				}
				else
				{
					//按表情序号从表情长图中截取对应的表情
					int i = Integer.parseInt(source);
					Bitmap pic = Bitmap.createBitmap(m_bitmap,
							m_bitmap.getHeight() * i, 0, m_bitmap.getHeight(),
							m_bitmap.getHeight());
					drawable = new BitmapDrawable(pic);
					drawable.setBounds(0, 0, pic.getWidth(), pic.getHeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}
	};
	//防止Bitmap的OOM
	public int calculateInSampleSize(BitmapFactory.Options options,
									 int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	//图片缩放
	public void ResizeImage(Bitmap bitmap) {
		// Only resizes when the density string has two or more digits after the point: 1.75
		// qualifies, while 1.5 and 2.0 do not. The strip is then stretched to a width of 60 times
		// its height, e.g. height 30 gives 1800, keeping its height.
		float scale = this.getResources().getDisplayMetrics().density;
		String strScale = String.valueOf(scale);
		String c1 = strScale.substring(strScale.indexOf('.') + 1);
		if (c1.length() >= 2) {
			Bitmap BitmapOrg = bitmap;
			int width = BitmapOrg.getWidth();
			int height = BitmapOrg.getHeight();
			int newWidth = height * 60;
			int newHeight = height;

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
					height, matrix, true);
			if (resizedBitmap != null) {
				m_bitmap = resizedBitmap;
			}
		}
	}
}
