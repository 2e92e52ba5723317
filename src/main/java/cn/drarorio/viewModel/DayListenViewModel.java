/*
 * Converts a list reply into ImsEverydayListen objects: each string element is loaded into a
 * CmdPacket through SetString and wrapped in a model object. The finished list goes to the
 * caller's callback. A map reply is treated as an empty result or an error, following the same ret
 * rule as ContactsViewModel.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsEverydayListen;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class DayListenViewModel {

    public static void FetchDayListen(BaseActivity activity, Call<Object> call,
                                      final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
                         @Override
                         public void onArrayCallBack(ArrayList object) {
                             List<ImsEverydayListen> policylist = new ArrayList<>();
                             for (int i = 0; i < object.size(); i++) {
                                 // Elements must be Strings; any other element type makes this
                                 // cast throw inside the callback.
                                 String strJson = (String) object.get(i);
                                 CmdPacket cmdPacket = new CmdPacket();
                                 cmdPacket.SetString(strJson);
                                 ImsEverydayListen ImsPolicyNotify = new ImsEverydayListen(cmdPacket);
                                 policylist.add(ImsPolicyNotify);
                             }
                             // Fires once with the full list, which is empty when the reply array
                             // is empty.
                             callBack.onSuccess(policylist);
                         }

                         @Override
                         public void onMapCallBack(Map<String, String> object) {
                             if (object.get("ret").equals(Cmd.HttpResultEmpty))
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
        // There is no null check here, so activity must not be null.
        activity.addRequrst(call);
    }
}
