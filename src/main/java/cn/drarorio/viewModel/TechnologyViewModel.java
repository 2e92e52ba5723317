/*
 * Sends retrofit Calls for technology, expert, company and favorite requests and turns each
 * outcome into the caller's callback. Each method enqueues the given Call with an HttpCallBack
 * bound to the activity. Array replies are converted into lists by CmdPacketToModel or
 * ImsCompany.parse and passed to onSuccess. Map replies carry a "ret" status that decides which
 * callback runs. Retrofit runs a Call only once, so each Call passed in must be fresh.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.model.ImsExpertInfo;
import cn.drarorio.model.ImsTechnologyInfo;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 技术、专家、企业相关请求的ViewModel
 */
public class TechnologyViewModel {

    /**
     * 获取技术信息列表
     */
    public static void FetchTechnol(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        // enqueue returns at once; the overrides below run later, after this method has returned.
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                // onFetchTechnology turns the raw rows into ImsTechnologyInfo objects. The list is
                // passed to onSuccess as-is, so the receiver must cast its elements to that type.
                List<ImsTechnologyInfo> list= CmdPacketToModel.onFetchTechnology(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // A map reply carries no rows. When ret equals Cmd.HttpResultEmpty, that value is
                // passed to onFailure so the caller can tell "no data" apart from an error. Any
                // other ret goes to HttpCallBack's two-argument onFailure.
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            // Forwards the message unchanged. callBack is not null-checked here, so every fetch
            // method needs a non-null callback.
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        // Registration with the activity happens after enqueue, so the request is already under
        // way when it is recorded.
        activity.addRequrst(call);
    }
    /**
     * Same flow as FetchTechnol, except the rows are converted into ImsExpertInfo objects.
     */
    public static void FetchExpert(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsExpertInfo> list= CmdPacketToModel.onFetchExpert(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        activity.addRequrst(call);
    }

    /**
     * Uses ImsCompany.parse instead of CmdPacketToModel to build the list of ImsCompany.
     */
    public static void FetchCompanyInfo(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsCompany> list= ImsCompany.parse(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * Converts rows exactly as FetchExpert does. The two differ only in the Call the caller
     * supplies.
     */
    public static void FetchExpertInfo(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsExpertInfo> list= CmdPacketToModel.onFetchExpert(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * Passes the generic CmdPacket list rather than typed models, so the caller must pull fields
     * out itself.
     */
    public static void FetchTechnologyInfo(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<CmdPacket> list= CmdPacketToModel.onFetchCmdPacket(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * Expects a map reply; an array reply goes down the failure path. callBack may be null here,
     * and both callback paths check for that. This method does not pass the call to addRequrst.
     */
    public static void AddFavorite(final BaseActivity activity, Call call, final ResultStringCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(callBack!=null)
                {
                    String str=map.get("ret");
                    // HttpResultExecution leads to failure, while "exist" and "ok" both give
                    // onSuccess(null), so a favorite that already exists counts as success. Any
                    // other ret value calls neither callback.
                    if(str.equals(Cmd.HttpResultExecution))
                    {
                        onFailure(null,null);
                    }
                    else if(str.equals("exist"))
                    {
                        callBack.onSuccess(null);
                    }
                    else if(str.equals("ok"))
                    {
                        callBack.onSuccess(null);
                    }
                }
            }
            @Override
            public void onFailure(String str)
            {
                if(callBack!=null)
                    callBack.onFailure(str);
            }
        });

    }

    /**
     * Handles statuses the same way as AddFavorite, "exist" included, and also skips addRequrst.
     */
    public static void DeleteFavorite(final BaseActivity activity, Call call, final ResultStringCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(callBack!=null)
                {
                    String str=map.get("ret");
                    if(str.equals(Cmd.HttpResultExecution))
                    {
                        onFailure(null,null);
                    }
                    else if(str.equals("exist"))
                    {
                        callBack.onSuccess(null);
                    }
                    else if(str.equals("ok"))
                    {
                        callBack.onSuccess(null);
                    }
                }
            }
            @Override
            public void onFailure(String str)
            {
                if(callBack!=null)
                    callBack.onFailure(str);
            }
        });
    }
    /**
     * Same conversion as FetchExpert. The activity is still passed to the HttpCallBack constructor
     * before the null check below.
     */
    public static void FetchFavoriteExpert(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsExpertInfo> list= CmdPacketToModel.onFetchExpert(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        // Registration is skipped when activity is null; the request has already been enqueued
        // either way.
        if(activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same as FetchFavoriteExpert, but the rows become ImsTechnologyInfo through
     * onFetchTechnology.
     */
    public static void FetchFavoriteTechnology(final BaseActivity activity, Call call, final ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsTechnologyInfo> list= CmdPacketToModel.onFetchTechnology(array);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    onFailure(null,null);
            }
            @Override
            public void onFailure(String str)
            {
                callBack.onFailure(str);
            }
        });
        // As above, a null activity only skips registration; the enqueued call still runs.
        if(activity!=null)
            activity.addRequrst(call);
    }
}
