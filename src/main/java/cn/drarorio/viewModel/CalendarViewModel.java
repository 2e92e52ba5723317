/*
 * Loads policy notices for a time span by enqueueing the given Retrofit call with an HttpCallBack
 * bound to the activity, then registering the call with the activity. An array reply becomes a
 * list of ImsPolicyNotify in reply order, each built from a CmdPacket loaded with one JSON string.
 * A map reply whose "ret" equals Cmd.HttpResultEmpty is reported to the caller as that failure;
 * any other map reply goes to HttpCallBack's two-argument onFailure with nulls.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsPolicyNotify;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class CalendarViewModel {

    /**
     * 项目日历：取一段时间内的政策通知，每个包转为一条 ImsPolicyNotify，保持服务器的顺序
     */
    public static void FetchPolicyNoticeList(BaseActivity activity, Call<Object> call,
                                             final ResultArrayCallBack callBack) {
        // enqueue returns at once, and the reply reaches one of the overrides below later.
        call.enqueue(new HttpCallBack(activity) {
                         @Override
                         public void onArrayCallBack(ArrayList object) {
                             List<ImsPolicyNotify> policylist = new ArrayList<>();
                             for (int i = 0; i < object.size(); i++) {
                                 // Each element must be a String; any other element throws here,
                                 // and onSuccess is not called.
                                 String strJson = (String) object.get(i);
                                 CmdPacket cmdPacket = new CmdPacket();
                                 cmdPacket.SetString(strJson);
                                 policylist.add(new ImsPolicyNotify(cmdPacket));
                             }
                             // An empty array still succeeds, with an empty list.
                             callBack.onSuccess(policylist);
                         }

                         @Override
                         public void onMapCallBack(Map<String, String> object) {
                             // The constant comes first, so a reply with no "ret" key takes the
                             // else branch instead of throwing.
                             if (Cmd.HttpResultEmpty.equals(object.get("ret")))
                                 callBack.onFailure(Cmd.HttpResultEmpty);
                             else
                                 onFailure(null, null);
                         }

                         @Override
                         public void onFailure(String object) {
                             callBack.onFailure(object);
                         }
                     }
        );
        activity.addRequrst(call);
    }
}
