/*
 * Builds to-do rows from server replies and from stored system notices. FetchTodo enqueues the
 * request, wraps each string of the reply array in a CmdPacket and sends it through
 * OnC2SReceivedPacket. That method routes by namespace and command to FetchBulletin or
 * FetchAddFriend, and both append to the shared static m_list, which is then passed to the
 * callback. FetchAddFriend reads m_application, so SetApplication or FetchTodo must run before it.
 * The three-argument FetchSysMsg writes system notices through DBMgr, and the two-argument one
 * reads them back.
 */
package cn.drarorio.viewModel;

import cn.drarorio.MyApplication;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.db.DBMgr;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsMessageItem;
import cn.drarorio.model.ImsSysNotify;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ToDoViewModel {

    /**
     * FetchTodo fills a new instance for each reply and hands it to its callback, so a later fetch
     * leaves a list an earlier caller may still hold untouched.
     */
    private static List<ToDoModel> m_list = new ArrayList<>();
    /**
     * Set by SetApplication (ToDoActivity, before any packet reaches it) and by FetchTodo;
     * FetchAddFriend reads it.
     */
    private static MyApplication m_application;

    /**
     * Must be called before any packet reaches FetchAddFriend, which uses m_application to decode
     * notices and to read the local user id.
     */
    public static void SetApplication(MyApplication application) {
        m_application = application;
    }

    public static void FetchTodo(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        // Each reply is collected into its own new list, so two overlapping fetches do not
        // fill one list.
        m_list = new ArrayList<>();
        // Captured before enqueueing so the reply handler below can decode IM and group notices.
        m_application = (MyApplication) baseActivity.getApplication();
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // Cleared again inside the reply, so the list passed to callBack holds only rows
                // built from this reply's packets.
                m_list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each array element must be a string holding one serialized packet; any other
                    // element type makes this cast throw ClassCastException.
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);
                    // The return value is ignored because the routed handler has already appended
                    // its row to m_list; a packet with any other namespace or command adds
                    // nothing.
                    OnC2SReceivedPacket(cmdPacket);
                }
                callBack.onSuccess(m_list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // An empty-result code goes to the caller as its own failure, so "no items" can be
                // told apart from other map replies, which go to the base class's two-argument
                // failure path.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Returns the row built for the packet, or null when the namespace and command pair is neither
     * XNS_IM/FETCH_BULLETIN nor XNS_GROUP/BULLETIN_ITEM. Each non-null result has also been
     * appended to m_list.
     */
    public static ToDoModel OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCMD = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCMD.equals("FETCH_BULLETIN")) {
                return FetchBulletin(InCmdPacket);
            }
        } else if (szXNS.equals("XNS_GROUP")) {
            if (szCMD.equals("BULLETIN_ITEM")) {
                return FetchAddFriend(InCmdPacket);
            }
        }
        return null;

    }

    private static ToDoModel FetchBulletin(
            CmdPacket cmdPacket) {
        if (cmdPacket.GetAttribUS("type") == 1 || cmdPacket.GetAttribUS("type") == 2 || cmdPacket.GetAttribUS("type") == 3 || cmdPacket.GetAttribUS("type") == 66 || cmdPacket.GetAttribUS("type") == 77 || cmdPacket.GetAttribUS("type") == 4 || cmdPacket.GetAttribUS("type") == 5) {
            return FetchAddFriend(cmdPacket);
        } else {

            ToDoModel messageItem = new ToDoModel(cmdPacket);
            m_list.add(messageItem);
            return messageItem;
        }
    }

    private static ToDoModel FetchAddFriend(
            CmdPacket cmdPacket) {
        String szXNS = cmdPacket.GetXns();
        ImsSysNotify imsSysNotify = new ImsSysNotify();
        // The IM and group decoders take their two arguments in opposite order. A namespace other
        // than these two leaves imsSysNotify as it was when newly constructed.
        if (szXNS.equals("XNS_IM")) {
            m_application.m_IMCImpl.PopCmdPacketToImsSysNotify(cmdPacket, imsSysNotify);
        } else if (szXNS.equals("XNS_GROUP")) {
            m_application.m_GroupMgrImpl.PopCmdPacketToImsSysNotify(imsSysNotify, cmdPacket);
        }
        // The switch uses the type decoded into the notice, not the packet's "type" attribute that
        // FetchBulletin tests.
        short nType = imsSysNotify.m_usType;
        ToDoModel messageItem = new ToDoModel();
        // The uid comes from the packet itself, while the user id is always the local user,
        // whatever the notice's sender or recipient is.
        messageItem.m_ulUID = cmdPacket.GetAttribUL("uid");
        messageItem.m_ulUserId = m_application.GetLocalUserID();
        messageItem.m_ulFromId = imsSysNotify.m_ulFromUID;
        messageItem.m_ulToId = imsSysNotify.m_ulToUID;
        messageItem.m_ulGroupId = imsSysNotify.m_ulGroupID;
        messageItem.m_ulUserHeader = imsSysNotify.m_ulUserHeader;
        messageItem.m_ulHeaderPhoto = imsSysNotify.m_ulHeaderPhoto;
        // Types 1 to 3 build the title from the sender nickname plus fixed text ("requests to add
        // you as a friend", "accepted your friend request", "rejected your friend request"). For
        // example, nickname Amy with type 3 gives "Amy 拒绝了您的好友申请". Types 4, 5, 66 and 77 use the
        // notice's own text. Every listed type sets the detail to "附加消息：" (additional message)
        // followed by the message. Any other type leaves the title and detail unset.
        switch (nType) {
            case 1:
                messageItem.m_szTitle = imsSysNotify.m_szFromNickName + " 请求加您为好友";
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case 2:
                messageItem.m_szTitle = imsSysNotify.m_szFromNickName + " 接受了您的好友申请";
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case 3:
                messageItem.m_szTitle = imsSysNotify.m_szFromNickName + " 拒绝了您的好友申请";
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case 66:
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case 77:
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case 4:
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case 5:
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                break;
        }
        messageItem.m_ulTime = imsSysNotify.m_ulTime;
        messageItem.m_nType = nType;
        messageItem.m_nStatus = imsSysNotify.m_ulStatus;
        m_list.add(messageItem);
        return messageItem;
    }

    /**
     * Converts each pending system notice into a row and stores it through DBMgr using the same
     * title rules as FetchAddFriend. Unlike FetchAddFriend, it leaves uid, header and status unset
     * and adds nothing to messageList.
     */
    public static void FetchSysMsg(MyApplication application, List<ImsMessageItem> sysMsgList, List<ToDoModel> messageList) {
        for (ImsMessageItem imsMessageItem : sysMsgList) {
            ToDoModel messageItem = new ToDoModel();
            ImsSysNotify imsSysNotify = imsMessageItem.m_imsSysNotify;
            messageItem.m_ulUserId = application.GetLocalUserID();
            messageItem.m_ulFromId = imsSysNotify.m_ulFromUID;
            messageItem.m_ulToId = imsSysNotify.m_ulToUID;
            messageItem.m_ulGroupId = imsSysNotify.m_ulGroupID;
            // Time and type are written only inside these branches, so a notice of an unlisted
            // type is stored with the title, detail, time and type left at their defaults.
            if (imsMessageItem.m_imsSysNotify.m_usType == 1) {
                messageItem.m_szTitle = imsSysNotify.m_szFromNickName + " 请求加您为好友";
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 1;
            } else if (imsSysNotify.m_usType == 2) {
                messageItem.m_szTitle = imsSysNotify.m_szFromNickName + " 接受了您的好友申请";
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 2;
            } else if (imsSysNotify.m_usType == 3) {
                messageItem.m_szTitle = imsSysNotify.m_szFromNickName + " 拒绝了您的好友申请";
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 3;
            } else if (imsSysNotify.m_usType == 66) {
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 66;
            } else if (imsSysNotify.m_usType == 77) {
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 77;
            } else if (imsSysNotify.m_usType == 4) {
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 4;
            } else if (imsSysNotify.m_usType == 5) {
                messageItem.m_szTitle = imsSysNotify.m_szNotifyText;
                messageItem.m_szDetail = "附加消息：" + imsSysNotify.m_szMsg;
                messageItem.m_ulTime = imsSysNotify.m_ulTime;
                messageItem.m_nType = 5;
            }
            // Every notice is inserted, including one whose type matched no branch.
            DBMgr.InsertSyspMsg(messageItem);
        }
        // Runs only after the loop, so every notice has been written before the pending list is
        // emptied.
        application.m_IMCImpl.ClearImsSysMessageItem();
    }
 /**
  * Appends the rows stored for the local user without clearing messageList first, so calling it
  * twice on one list duplicates the rows.
  */
 public static void FetchSysMsg( MyApplication application, List<ToDoModel> messageList) {
     messageList.addAll(DBMgr.GetSysMsg(application.GetLocalUserID()));
    }
    /**
     * Reports a delete reply. A map whose ret is "exist" or "ok" means success; any other reply
     * means failure.
     */
    public static void DeleteUserBulletin(BaseActivity baseActivity,
                                          Call call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // The delete call expects a map reply, so an array reply counts as failure.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // With a null callBack, the reply is read and then dropped.
                if (callBack != null) {
                    String strReturn = map.get("ret");
                    // "exist" and "ok" both mean success. A ret value not listed here counts
                    // as failure.
                    if (strReturn.equals(Cmd.HttpResultExecution)) {
                        onFailure(null, null);
                    } else if (strReturn.equals("exist")) {
                        callBack.onSuccess(null);
                    } else if (strReturn.equals("ok")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(null, null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });

    }
}
