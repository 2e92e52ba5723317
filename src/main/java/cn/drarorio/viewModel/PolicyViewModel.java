/*
 * Static helpers that each take a Retrofit Call built elsewhere, enqueue it with an HttpCallBack
 * subclass, and turn the server reply into a call on one of the result callback interfaces. A
 * packet-array reply is converted into model objects through CmdPacketToModel or
 * HotSearchEntity.parse, or forwarded raw, and then handed to onSuccess. A map reply is judged by
 * its "ret" entry, which picks an empty-result failure, a success, or the base class's
 * two-argument onFailure. Every method except AddFavorite and DeleteMyFavourite registers the call
 * with the activity through addRequrst after enqueueing it, and the two recommend fetches also
 * store their parsed lists on the application's m_IMCImpl before reporting success.
 */
package cn.drarorio.viewModel;

import cn.drarorio.MyApplication;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HotSearchEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsPolicyAlert;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Holds no state of its own. Every method is static and touches only its arguments, the activity
 * and, for the recommend fetches, the application object.
 */
public class PolicyViewModel extends BaseViewModel {

    // 查询资讯
    public static void FetchTypeNews(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        // The anonymous subclass is bound to baseActivity through the HttpCallBack constructor and
        // supplies the three hooks below. The same shape repeats in each method of this class.
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // The raw packet list is converted before it reaches the caller, so
                // callBack.onSuccess receives a List of ImsNews rather than packets.
                List<ImsNews> pos = CmdPacketToModel.onFetchImsNews(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Only the "ret" entry of the map is read. Every other entry in the map is
                // ignored.
                String result = map.get("ret");
                // Cmd.HttpResultEmpty is forwarded as the failure message itself, so a caller can
                // compare the err string against that constant to tell "no data" apart from other
                // failures.
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // Any other "ret" value is delegated to the inherited two-argument onFailure
                    // with both arguments null, not to callBack directly.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                // Single-argument failures pass the message through unchanged to the caller's
                // callback.
                callBack.onFailure(err);
            }
        });
        // Registration happens after enqueue, so the request is already under way by then. An
        // exception thrown while registering is caught and dropped, so it never reaches the caller
        // of FetchTypeNews.
        try {
            baseActivity.addRequrst(call);
        } catch (Exception e) {

        }
    }

    /**
     * Follows the same pattern as FetchTypeNews, with two differences. Parsing goes through
     * HotSearchEntity.parse instead of CmdPacketToModel, and addRequrst is not wrapped in a try
     * block, so an exception from it propagates after the call is already enqueued.
     */
    public static void FetchSearchUser(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {

                // onSuccess receives HotSearchEntity items here, a different element type from the
                // news fetches even though the callback interface is the same ResultArrayCallBack.
                List<HotSearchEntity> pos = HotSearchEntity.parse(cmdpacketArray);

                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }


    //获取资讯解读模块的资讯信息
    public static void FetchNewsInterpretation(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Shares the onFetchNewsInterpretation converter with
                // FetchNewsInterpretationDateils, so the list reply and the detail reply both
                // yield ImsNews lists built the same way.
                List<ImsNews> pos = CmdPacketToModel.onFetchNewsInterpretation(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //获取新闻资讯详情的数据
    public static void FetchNewsDateils(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // The detail fetch does not convert to a model. onFetchCmdPacket yields CmdPacket
                // objects, so the caller gets packets rather than ImsNews.
                List<CmdPacket> pos = CmdPacketToModel.onFetchCmdPacket(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //获取新闻解读详情的数据
    public static void FetchNewsInterpretationDateils(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Uses the same converter as FetchNewsInterpretation, so the detail result has the
                // same element type as the interpretation list.
                List<ImsNews> pos = CmdPacketToModel.onFetchNewsInterpretation(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //查询新闻推荐模块订阅信息的函数
    public static void FetchNewsAlertRecommend(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Parsed into ImsNewsAlert through the same converter FetchNewsAlert uses. The two
                // methods differ only in the caching step that follows.
                List<ImsNewsAlert> pos = CmdPacketToModel.onFetchNewsAlert(cmdpacketArray);
                // The activity's Application is cast to MyApplication, so this path requires
                // MyApplication to be the app's application class. Any other class fails the cast
                // with ClassCastException before the callback runs.
                MyApplication application = (MyApplication) baseActivity .getApplication();
                // The list is stored on m_IMCImpl before onSuccess runs, so code triggered by the
                // callback already sees the new recommend list there.
                application.m_IMCImpl.SetRecommendNewsList(pos);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //查询新闻订阅模块订阅信息的函数
    public static void FetchNewsAlert(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Unlike FetchNewsAlertRecommend, the parsed list is only returned to the caller.
                // Nothing is cached on the application.
                List<ImsNewsAlert> pos = CmdPacketToModel.onFetchNewsAlert(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //查询政策推荐模块订阅信息的函数
    public static void FetchProjectAlertRecommend(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // This is the policy counterpart of FetchNewsAlertRecommend. The reply is
                // converted to ImsPolicyAlert, then cached through SetRecommendPolicyList before
                // the callback fires.
                List<ImsPolicyAlert> pos = CmdPacketToModel.onFetchPolicyAlert(cmdpacketArray);
                MyApplication application = (MyApplication) baseActivity .getApplication();
                application.m_IMCImpl.SetRecommendPolicyList(pos);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //查询政策订阅模块订阅信息的函数
    public static void FetchProjectAlert(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Not cached, in contrast to FetchProjectAlertRecommend, so m_IMCImpl keeps
                // whatever recommend policy list it had before.
                List<ImsPolicyAlert> pos = CmdPacketToModel.onFetchPolicyAlert(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //添加收藏信息的函数
    public static void AddFavorite(final BaseActivity baseActivity, Call call, final ResultStringCallBack callBack) {
        // Neither AddFavorite nor DeleteMyFavourite calls addRequrst, so these calls are enqueued
        // without being registered on the activity.
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // A packet-array reply is not accepted as the answer to an add. It is treated as a
                // failure through the two-argument onFailure.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                // HttpResultExecution goes to the two-argument onFailure. "exist" and "ok" both
                // count as success with a null value, so adding an existing favorite looks the
                // same as a fresh add. Any other ret value also goes to the two-argument onFailure.
                if (result.equals(Cmd.HttpResultExecution)) {
                    onFailure(null, null);
                } else if (result.equals("exist")) {
                    callBack.onSuccess(null);
                } else if (result.equals("ok")) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }

            }

            @Override
            public void onFailure(String err) {
                // Failures reach a ResultStringCallBack here, while successes carry a null value
                // rather than any text from the reply.
                callBack.onFailure(err);
            }
        });
    }


    //添加新闻资讯订阅的函数
    public static void AddNewsAlertHome(BaseActivity baseActivity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // The add-subscription methods skip model conversion and forward the raw,
                // unconverted packet list to the ResultArrayCallBackNew callback.
                callBack.onSuccess(cmdpacketArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                // An empty result is reported as a failure for an add as well, carrying the same
                // HttpResultEmpty marker that the fetch methods use.
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //添加新闻资讯订阅的函数
    public static void AddNewsAlert(BaseActivity baseActivity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Handling is identical to AddNewsAlertHome: raw packets on success, the same
                // "ret" checks on a map reply.
                callBack.onSuccess(cmdpacketArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //添加政策订阅的函数
    public static void AddPolicyAlert(BaseActivity baseActivity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Policy subscriptions use the same raw forwarding as the news subscription adds.
                callBack.onSuccess(cmdpacketArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //删除新闻订阅，成功时返回空列表
    public static void DeleteNewsAlert(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // The reply's packets are discarded and success is reported with a new empty list,
                // so a delete never hands data back to the caller.
                List<ImsNewsAlertMark> pos = new ArrayList<>();
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                // Even for a delete, HttpResultEmpty goes to the caller as a failure, so an empty
                // reply is not counted as a successful delete.
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //查询新闻资讯推荐表当中的数据
    public static void GetNewsRecommendList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // onFetchNewsRecommendList is also used by GetMyNewsAlertList, so both return
                // ImsNews built the same way.
                List<ImsNews> pos = CmdPacketToModel.onFetchNewsRecommendList(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //查询新闻资讯订阅的列表
    public static void GetMyNewsAlertList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // The subscription list reuses the recommend-list converter, so its items have the
                // same shape as GetNewsRecommendList results.
                List<ImsNews> pos = CmdPacketToModel.onFetchNewsRecommendList(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }


    //获取政策新闻的列表
    public static void GetPolicyNewsList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Uses onFetchPopCmdPacketToImsNews, a different converter from the other ImsNews
                // fetches, though the element type is still ImsNews.
                List<ImsNews> pos = CmdPacketToModel.onFetchPopCmdPacketToImsNews(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //获取收藏的新闻资讯列表
    public static void GetFavoriteNewsList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Favorites are parsed with onFetchImsNews, the same converter FetchTypeNews uses.
                List<ImsNews> pos = CmdPacketToModel.onFetchImsNews(cmdpacketArray);
                callBack.onSuccess(pos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                if (result.equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
        baseActivity.addRequrst(call);
    }

    //我的收藏删除收藏项
    public static void DeleteMyFavourite(BaseActivity baseActivity, Call call, final ResultMapCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList cmdpacketArray) {
                // Any packet-array reply counts as a successful delete and is reported as
                // onSuccess with a null value.
                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                // result is checked for null before the comparison, so a map with no "ret" entry
                // falls through to the two-argument onFailure.
                if (result != null && result.equals("Already Join")) {
                    // An "Already Join" reply is reported as a failure with a fixed Chinese
                    // message instead of the raw ret value.
                    callBack.onFailure("删除失败");
                } else if (result != null && result.equals("ok")) {
                    // An "ok" reply gives success with null, matching the array branch, so callers
                    // see one kind of success whichever reply form arrives.
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String err) {
                callBack.onFailure(err);
            }
        });
    }

}
