/*
 * Static helpers that enqueue an already-built Retrofit call and translate its asynchronous reply
 * into a caller-supplied result callback. A list reply is usually turned into CmdPacket entries by
 * CmdPacketToModel and passed to onSuccess. A map reply carries a ret field that separates an
 * empty result from an error. Every helper except AddGroup then registers the call with the given
 * activity when one is passed. AddGroup builds its own request, has no caller callback, and
 * appends the created group to the application's group manager instead.
 */
package cn.drarorio.viewModel;

import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Has no fields and only static methods, so callers never need an instance.
 */
public class ContactsViewModel extends BaseViewModel {


    /**
     * Maps the reply in three ways. A list becomes CmdPacket entries for onSuccess. A map whose
     * ret equals Cmd.HttpResultEmpty becomes onFailure with that same constant. Failures that
     * HttpCallBack reports through onFailure(String) are forwarded unchanged.
     */
    public static void FetchUserGroup(BaseActivity activity, Call<Object> call, final ResultArrayCallBack callBack) {
        // Retrofit's enqueue returns at once and the overrides below run later, when the response
        // arrives, so callBack always fires after this method has returned.
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                // The whole converted list goes to onSuccess in one call, and the caller receives
                // CmdPacket entries rather than model objects.
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                // The map is expected to carry a ret entry. When it equals Cmd.HttpResultEmpty,
                // "nothing found" is reported through onFailure using that constant, so callers
                // must compare the failure string with Cmd.HttpResultEmpty to tell it from a real
                // error. Any other ret value goes to HttpCallBack's two-argument onFailure, not to
                // the one-argument override below.
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                // Passes HttpCallBack's failure text to the caller's callback as is.
                callBack.onFailure(object);
            }
        });
        // Registration happens after enqueue and only when an activity is given. With a null
        // activity the request still runs but no activity tracks it.
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Handles the reply exactly as FetchUserGroup does. Which data comes back is decided entirely
     * by the call the caller built.
     */
    public static void FetchUserFriend(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });

        if(activity!=null)
            activity.addRequrst(call);
    }
    /**
     * Same reply handling as FetchUserGroup: list to CmdPacket entries, ret equal to
     * Cmd.HttpResultEmpty to onFailure with that constant.
     */
    public static void FetchUserContactList(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                // Callers relying on the empty case must check the failure string, since an empty
                // result never reaches onSuccess.
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }

            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same list and empty-marker handling as FetchUserGroup; the supplied call selects the data.
     */
    public static void FetchUserLeaveword(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }

            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same list and empty-marker handling as FetchUserGroup; the supplied call selects the data.
     */
    public static void FetchGroup(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }

            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }
    /**
     * Same reply handling as FetchUserGroup. Only the request inside call differs.
     */
    public static void FetchGroupContactList(BaseActivity activity, Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same reply handling as FetchUserGroup. Only the request inside call differs.
     */
    public static void FetchGroupLeaveword(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same list-to-CmdPacket conversion and empty-marker rule as FetchUserGroup.
     */
    public static void FetchBulletin(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same list-to-CmdPacket conversion and empty-marker rule as FetchUserGroup.
     */
    public static void FetchDepart(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same reply handling as FetchUserGroup; the supplied call selects the data.
     */
    public static void FetchDepartMember(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }
    /**
     * Same reply handling as FetchUserGroup; the supplied call selects the data.
     */
    public static void FetchUserLeaveWordList(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }
    /**
     * Success means only a map reply whose ret equals "ok". The whole reply map goes to onSuccess
     * after a short confirmation toast. A list reply is reported as onFailure(null), so callers
     * must accept a null failure message.
     */
    public static void DeleteUserWordByWordId(BaseActivity activity,Call<Object> call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList object) {
                callBack.onFailure(null);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                // Any other ret, including Cmd.HttpResultEmpty, goes to HttpCallBack's
                // two-argument onFailure.
                if (object.get("ret").equals("ok")) {
                    // The toast uses activity as its context, so this path needs a non-null
                    // activity, unlike the registration step below.
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                    callBack.onSuccess(object);
                } else {
                    onFailure(null, null);
                }
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Any map reply goes straight to onSuccess without checking ret, so the caller must inspect
     * the map itself. A list reply is reported as onFailure(null).
     */
    public static void FetchChatVoice(BaseActivity activity,Call<Object> call, final ResultStringCallBack callBack){
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                callBack.onFailure(null);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                callBack.onSuccess(object);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same list and empty-marker handling as FetchUserGroup.
     */
    public static void FetchGroupLeaveWordList(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same list and empty-marker handling as FetchUserGroup.
     */
    public static void FetchGroupMember(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }
            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }
    /**
     * Unlike the other list helpers, this converts the reply into ImsUserInfo objects with
     * activity as context, so onSuccess receives user info rather than CmdPacket entries.
     */
    public static void SearchFriend(BaseActivity activity,Call<Object> call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<ImsUserInfo> userlist = CmdPacketToModel.onFetchSearchUserInfo(activity,object);
                callBack.onSuccess(userlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }

            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }


    /**
     * Same reply handling as FetchUserGroup. The search result arrives as raw CmdPacket entries.
     */
    public static void SearchGroup(BaseActivity activity,Call<Object> call,final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                callBack.onSuccess(packetlist);
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                if (object.get("ret").equals(Cmd.HttpResultEmpty))
                    callBack.onFailure(Cmd.HttpResultEmpty);
                else
                    onFailure(null, null);
            }

            @Override
            public void onFailure(String object) {
                callBack.onFailure(object);
            }
        });
        if(activity!=null)
            activity.addRequrst(call);
    }


    /**
     * Sends the group fields to the server. On a non-empty list reply it adds matching
     * ImsGroupInfo records to application.m_GroupMgrImpl. No activity registers the request and no
     * callback reports its outcome.
     */
    public static void AddGroup(final MyApplication application,long nUserId,final String strGroupName,final String strGroupType,final String strGroupBulletin,
                                final String strGroupTheme,final String strGroupProvince,final String strGroupCity,final int nGroupHeader){
        // The type name is converted by CMTool.getGroupTypeID both here and for the local record
        // below, so both carry the same id.
        Call<Object> call = UtilHttpRequest.getIContactsResource().AddGroup(nUserId,strGroupName,
                CMTool.getGroupTypeID(strGroupType),strGroupBulletin,strGroupTheme,strGroupProvince,strGroupCity,nGroupHeader);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList object) {
                List<CmdPacket> packetlist = CmdPacketToModel.onFetchCmdPacket(object);
                // An empty packet list does nothing at all: no toast and no group is added.
                if(packetlist.size()>0){
                    Toast.makeText(application, "创建成功", Toast.LENGTH_SHORT).show();
                    for(CmdPacket Cmdpacket:packetlist){
                        ImsGroupInfo GroupInfo = new ImsGroupInfo();
                        // Fields are first filled from the server packet. The assignments that
                        // follow then overwrite them with the values sent in the request, so for
                        // those fields the local record holds what this client asked for.
                        application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(Cmdpacket,GroupInfo);
                        // The creator id comes from application.GetLocalUserID(), not from the
                        // nUserId parameter.
                        GroupInfo.m_ulCreatorID= application.GetLocalUserID();
                        GroupInfo.m_szGroupName=strGroupName;
                        GroupInfo.m_ulGroupType=CMTool.getGroupTypeID(strGroupType);
                        GroupInfo.m_ulGroupHeader=nGroupHeader;
                        GroupInfo.m_szBulletin=strGroupBulletin;
                        GroupInfo.m_szTheme=strGroupTheme;
                        GroupInfo.m_szGroupProvince=strGroupProvince;
                        GroupInfo.m_szGroupCity=strGroupCity;
                        // 100*1024*1024 evaluates to 104,857,600, which fits comfortably in int
                        // arithmetic. Usage starts at zero for the new group.
                        GroupInfo.m_ulGroupFileSpace=100*1024*1024;
                        GroupInfo.m_ulGroupFileUsed=0;
                        // Each packet adds one record, so a reply with several packets adds
                        // several records carrying the same request values.
                        application.m_GroupMgrImpl.GetGroupItem().add(GroupInfo);
                    }
                }
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {
                // The empty marker is ignored without any notice. Any other ret goes to
                // HttpCallBack's two-argument onFailure.
                if (!object.get("ret").equals(Cmd.HttpResultEmpty))
                    onFailure(null, null);
            }

            // Left empty, so failures reported this way reach no one; AddGroup has no callback to
            // notify.
            @Override
            public void onFailure(String object) {

            }
        });
    }
}
