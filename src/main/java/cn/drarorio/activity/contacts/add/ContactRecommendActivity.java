/*
 * Shows the phone's mobile contacts and marks which of them are users of the app, with a per-row
 * button to invite them by SMS or send a friend request. A background task reads the contacts,
 * adds each number as a row on the main thread, and sends the numbers to the server in batches.
 * Reply packets arrive through OnC2SReceivedPacket and attach user info to the matching row. When
 * an invitation SMS part is reported sent, the receiver calls the HTTP invite endpoint for that
 * number. The activity registers with MyApplication for packets in initVariables and removes
 * itself in onDestroy.
 */
package cn.drarorio.activity.contacts.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IContactsResource;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.MobileFriendModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Receives packet callbacks through IPacketNotify once initVariables has added it as a listener.
 */
public class ContactRecommendActivity extends BaseActivity implements IPacketNotify {
    /**
     * Rows backing the adapter, in contact-query order; a row's m_szUserInfo stays null until a
     * matching server reply sets it.
     */
    private List<MobileFriendModel> m_list;
    private List<ImsUserInfo> m_listUserInfo;
    private MyApplication m_application;
    private RecommendResultAdapter m_adapter;
    private ImsUserInfo userInfo = null;
    private MobileFriendModel m_mobileFriend;
    private ListView m_listView;
    /**
     * Number-to-display-name map, rebuilt from scratch on each contact scan.
     */
    private Map<String,String> m_mapName;
    private String szNumber;
    private String szName;
    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Numbers passed to sendSMS that were valid mobiles; a sent-SMS broadcast calls invite only
     * for numbers in this set, and onDestroy checks it to decide whether to unregister.
     */
    private final Set<String> m_setInvitedNumbers = new HashSet<>();
    /**
     * Registered per number in sendSMS with an IntentFilter whose action is that number, so one
     * receiver can serve several invitations.
     */
    private BroadcastReceiver sendMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code is set by the SMS framework when it fires the sent PendingIntent;
            // RESULT_OK means the part left the device.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // the sent intent's action carries the recipient's number
                    String mobile = intent.getAction().toString();
                    if (m_setInvitedNumbers.contains(mobile)) {
                        invite(mobile);
                    }
                    break;
                default:
                    // Any non-OK code counts as a send failure; no invite call is made for that
                    // broadcast.
                    Toast.makeText(ContactRecommendActivity.this, "短信发送失败",
                            Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_contact_recommend;
    }

    @Override
    protected void initVariables() {
        // Registering here, before loadData starts the contact scan, lets replies to the first
        // batch be received.
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        m_listUserInfo = new ArrayList<>();
        m_adapter = new RecommendResultAdapter();
        m_list = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = (ListView)findViewById(R.id.listView);
        setTitle("通讯录好友");
        m_listView.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {
        // The task both fills the list and starts the server lookups, so rows appear before any
        // reply can match them.
        new GetPhoneTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Finishing before overriding the transition makes the exit use the slide-right animation
        // instead of the default.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication application = (MyApplication) getApplication();
        application.RemovePacketNotifyListener(this);
        // sendSMS registers the receiver once it has recorded an invited number.
        if (!m_setInvitedNumbers.isEmpty()) {
            unregisterReceiver(sendMessage);
        }
    }

    /**
     * Called for each FETCH_ADDRESS_BOOK_FRIEND packet; it makes the list visible in case a reply
     * comes before onPostExecute.
     */
    private void OnFetchAddressBookFriend(CmdPacket inCmdPacket){
        m_listView.setVisibility(View.VISIBLE);
        ImsUserInfo user= new ImsUserInfo(inCmdPacket);
        // Only the first row whose number equals the user's mobile is updated; duplicate numbers
        // in the contacts keep null user info, and a reply with no matching row changes nothing.
        for (MobileFriendModel m : m_list){
            if (m.m_szNumber.equals(user.m_szMobile)){
                m.m_szUserInfo = user;
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Packets are dispatched on namespace then command; everything except XNS_IM /
        // FETCH_ADDRESS_BOOK_FRIEND is ignored here.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_ADDRESS_BOOK_FRIEND"))
                OnFetchAddressBookFriend(InCmdPacket);
        }
    }
    /**
     * Binds each row in one of three states: registered friend ("已添加"), registered non-friend
     * ("添加"), or unregistered contact ("邀请").
     */
    private class RecommendResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_contact_recommend, null);
                holder = new ViewHolder();
                holder.m_layoutContactItem = (LinearLayout) convertView.findViewById(R.id.layout_contact_item);
                holder.m_header = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textNickname = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.m_textUsername = (TextView) convertView.findViewById(R.id.text_username);
                holder.m_textPhone = (TextView) convertView.findViewById(R.id.text_phonenumber);
                holder.m_textAdd = (TextView) convertView.findViewById(R.id.text_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both values are final because the click listeners below capture them.
            final MobileFriendModel mobileFriendModel = m_list.get(position);
            final ImsUserInfo userInfo = mobileFriendModel.m_szUserInfo;
            // A non-null user means the server matched this number; the nickname comes from the
            // server and the contact name is shown as a secondary line.
            if (userInfo != null){
                ImageLoaderUtil.setHeader(holder.m_header, userInfo);
                holder.m_textNickname.setText(userInfo.m_szNickName);
                final String contactName = mobileFriendModel.m_szName;
                if (contactName != null) {
                    holder.m_textUsername.setVisibility(View.VISIBLE);
                    holder.m_textUsername.setText(String.format("手机联系人: %s", contactName));
                } else {
                    holder.m_textUsername.setVisibility(View.GONE);
                }
                holder.m_textPhone.setText(mobileFriendModel.m_szNumber);
                holder.m_layoutContactItem.setEnabled(true);
                // The friend check runs at bind time, so the label can change only when the row is
                // rebound, for example after notifyDataSetChanged.
                if (m_application.m_IMCImpl.IsMyFriend(userInfo.m_ulUserID)){
                    holder.m_textAdd.setBackgroundResource(R.drawable.transparent);
                    holder.m_textAdd.setText("已添加");
                    holder.m_textAdd.setTextColor(getResources().getColor(R.color.tvc9));
                    holder.m_layoutContactItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContactRecommendActivity.this, SearchUserInfoActivity.class);
                            intent.putExtra("userid", userInfo.m_ulUserID);
                            jumpActivity(intent);
                        }
                    });

                }else {
                    holder.m_textAdd.setBackgroundResource(R.drawable.shape_logout_btn);
                    holder.m_textAdd.setText("添加");
                    holder.m_textAdd.setTextColor(getResources().getColor(R.color.white));
                    holder.m_layoutContactItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContactRecommendActivity.this, SearchUserInfoActivity.class);
                            intent.putExtra("userid", userInfo.m_ulUserID);
                            jumpActivity(intent);
                        }
                    });
                }
            }else {
                // Unregistered contact: default avatar, contact name as title, and the secondary
                // line kept INVISIBLE so the row height stays the same.
                ImageLoaderUtil.setHeader(holder.m_header, 0L);
                holder.m_textNickname.setText(mobileFriendModel.m_szName);
                holder.m_textUsername.setVisibility(View.INVISIBLE);
                holder.m_textPhone.setText(mobileFriendModel.m_szNumber);
                holder.m_textAdd.setText("邀请");
                holder.m_textAdd.setTextColor(getResources().getColor(R.color.white));
                holder.m_textAdd.setBackgroundResource(R.drawable.shape_invite_btn);
                // A disabled view does not perform clicks, so a profile listener left over from a
                // recycled registered row cannot fire here.
                holder.m_layoutContactItem.setEnabled(false);
            }
            // The handler dispatches on the button's current label, so the case strings must match
            // the labels set above exactly.
            holder.m_textAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = ((TextView) v).getText().toString();
                    switch (text) {
                        case "邀请":
                            // The sender's real name is used in the invitation text, with the
                            // nickname as fallback when the real name is null or empty.
                            String name = m_application.m_IMCImpl.GetLocalUserInfo().m_szRealName;
                            if(name == null || name.length() == 0){
                                name = m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName;
                            }
                            sendSMS(mobileFriendModel.m_szNumber, Cmd.GetInviteSMS(name));
                            break;
                        case "添加":
                            // The self and already-friend checks repeat at click time because
                            // friendship may have changed since the row was bound.
                            if (userInfo != null) {
                                if (userInfo.m_ulUserID == m_application.GetLocalUserID()){
                                    Toast.makeText(ContactRecommendActivity.this, "不能加自己为好友！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (m_application.m_IMCImpl.IsMyFriend(userInfo.m_ulUserID)){
                                    toast("你与对方已是好友");
                                    return;
                                }
                                final EditText input = new EditText(ContactRecommendActivity.this);
                                input.setHint("最多30字");
                                // The remark is capped at 30 characters to match the "最多30字" hint.
                                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                                AlertDialog.Builder builder = new AlertDialog.Builder(ContactRecommendActivity.this);
                                builder.setTitle("备注信息").setIcon(android.R.drawable.ic_dialog_info).setView(input)
                                        .setNegativeButton("取消", null);
                                builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request is sent with whatever the user typed,
                                        // including an empty remark; the confirmation dialog
                                        // appears right after the call, whatever its result.
                                        m_application.m_IMCImpl.AddFriend(userInfo.m_ulUserID, input.getText().toString());
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ContactRecommendActivity.this);
                                        builder.setMessage("已发送好友请求");
                                        builder.setPositiveButton("确认", null);
                                        builder.create();
                                        builder.show();
                                    }
                                });
                                builder.show();
                            }
                            break;
                    }
                }
            });
            return convertView;
        }

        private final class ViewHolder {
            public LinearLayout m_layoutContactItem;
            public ImageView m_header;
            public TextView m_textNickname;
            public TextView m_textUsername;
            public TextView m_textPhone;
            public TextView m_textAdd;
        }
    }

    /**
     * Tells the server that this number was invited, using the session id held by MyApplication.
     */
    private void invite(String phoneNumber) {
        IContactsResource iContactsResource = UtilHttpRequest.getIContactsResource();
        Call<Object> call = iContactsResource.InviteFriend(m_application.m_szSessionId, phoneNumber);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Success is shown only when the reply map's "ret" is "ok"; other replies and
                // failures show nothing.
                if (map.get("ret").equals("ok")){
                    Toast.makeText(ContactRecommendActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String string) {
            }
        });
    }

    /**
     * Sends the invitation text and arranges for invite to run once the SMS framework reports a
     * part sent.
     */
    private void sendSMS(String phoneNumber, String message) {
        // Numbers that CMTool does not accept as mobile are rejected before anything is recorded
        // or registered.
        if(!CMTool.getIsMobile(phoneNumber)){
            Toast.makeText(ContactRecommendActivity.this, "暂不支持邀请非手机号码！", Toast.LENGTH_SHORT).show();
            return;
        }
        SmsManager sms = SmsManager.getDefault();
        // the number is used as the action so the receiver knows whom to invite
        Intent sentIntent = new Intent(phoneNumber);
        sentIntent.setPackage(getPackageName());
        // Request code 0 is shared, but each number gives a different action, so each number gets
        // its own PendingIntent.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,sentIntent, 0);
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        deliverIntent.setPackage(getPackageName());
        PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,deliverIntent, 0);
        // The number is recorded before sending so it is already in the set when the sent
        // broadcast arrives.
        m_setInvitedNumbers.add(phoneNumber);
        // 70 characters is the single-part limit for UCS-2 text messages; longer text is split,
        // and each part carries the same sent intent, so the receiver can fire once per part.
        if(message.length() > 70){
            ArrayList<String> msgs = sms.divideMessage(message);
            for(String msg : msgs){
                sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliverPI);
            }
        }else{
            sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
        }
        // The receiver is registered after sending; it is tied to this number through the action
        // filter.
        registerReceiver(sendMessage, new IntentFilter(phoneNumber));
    }

    /**
     * Scans mobile numbers in the contacts off the main thread; onProgressUpdate, which runs on
     * the main thread, is the only place that adds rows to m_list.
     */
    private class GetPhoneTask extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            // The list stays hidden while scanning until a server reply or onPostExecute shows it.
            m_listView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String szRet = "ok";
            m_mapName = new HashMap<>();
            // Only phone rows of type TYPE_MOBILE are read, projecting name at index 0 and number
            // at index 1.
            Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.TYPE + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
            if (cur != null) {
                StringBuilder sb = new StringBuilder();
                int count = 0;
                while (cur.moveToNext()) {
                    // The number is normalised: spaces removed, a leading +86 stripped, and only
                    // all-digit results kept; for example "+86 138 0013 8000" becomes
                    // "13800138000", while "010-1234" is skipped because of the dash.
                    szNumber = cur.getString(1);
                    if (szNumber.contains(" ")) {
                        szNumber = szNumber.replace(" ", "");
                    }
                    // Empty numbers are skipped before the prefix check and the digit match.
                    if (szNumber.equals("")) {
                        continue;
                    }
                    if (szNumber.startsWith("+86")) {
                        szNumber = szNumber.substring(3);
                    }
                    if(szNumber.matches("^\\d+$")){
                        szName = cur.getString(0);
                        m_mapName.put(szNumber,szName);
                        // Each number is quoted and followed by a comma, building a batch such as
                        // '13800138000','13900139000',.
                        sb.append("\'").append(szNumber).append("\'").append(",");
                        count++;
                        // query the server in batches of 30 numbers
                        if(count >= 30){
                            // Removes the trailing comma before the batch is sent; with 65 valid
                            // numbers, two batches of 30 go out inside the loop and the last 5
                            // after it.
                            sb.deleteCharAt(sb.length()-1);
                            String szRes = sb.toString();
                            m_application.m_IMCImpl.FetchAddressBookFriend(szRes);
                            count = 0;
                            sb = new StringBuilder();
                        }
                        // The row is added on the main thread, where the server's replies read
                        // the list (onProgressUpdate).
                        publishProgress(szNumber, szName);
                    }
                }
                // Sends the final partial batch; if the count was an exact multiple of 30, sb is
                // empty and nothing more is sent.
                if(sb.length() > 0){
                    sb.deleteCharAt(sb.length() - 1);
                    String szRes = sb.toString();
                    m_application.m_IMCImpl.FetchAddressBookFriend(szRes);
                }
                cur.close();
            } else {
                szRet = "error";
            }
            return szRet;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values holds the number then the name, in the order passed to publishProgress.
            m_mobileFriend = new MobileFriendModel(values[0], values[1], userInfo);
            m_list.add(m_mobileFriend);
            m_adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the scan; the list becomes visible even when the
            // cursor was null and no rows were found.
            updateSuccessView();
            m_listView.setVisibility(View.VISIBLE);
            if(result.equals("error")){
            }
            super.onPostExecute(result);
        }
    }


}
