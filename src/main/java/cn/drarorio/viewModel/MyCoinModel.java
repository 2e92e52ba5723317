/*
 * Two static fetches for coin data. Each enqueues a Retrofit call and turns an array reply into
 * ImsMyCoin objects through CmdPacketToModel.OnfechCoin. A "ret" of Cmd.HttpResultEmpty becomes a
 * failure carrying that constant, and other codes go to the inherited two-argument onFailure. The
 * call is then registered with the activity through addRequrst.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMyCoin;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyCoinModel extends BaseViewModel {
	//获取金币变动
	public static void FetchCoinList(BaseActivity activity, Call call,
                                     ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<ImsMyCoin> list = CmdPacketToModel.OnfechCoin(jsonArray);
				callBack.onSuccess(list);
			}
			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if(jsonObject.get("ret").equals(Cmd.HttpResultEmpty)){
					callBack.onFailure(Cmd.HttpResultEmpty);
				}else{
					onFailure(null, null);
				}
			}
			@Override
			public void onFailure(String msg) {
				callBack.onFailure(msg);
			}
		});
		activity.addRequrst(call);
	}

	//获取我的金币
	public static void FetchCoinShow(BaseActivity activity, Call call, ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<ImsMyCoin> list = CmdPacketToModel.OnfechCoin(jsonArray);
				callBack.onSuccess(list);
			}
			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if(jsonObject.get("ret").equals(Cmd.HttpResultEmpty)){
					callBack.onFailure(Cmd.HttpResultEmpty);
				}else{
					onFailure(null, null);
				}
			}
			@Override
			public void onFailure(String msg) {
				callBack.onFailure(msg);
			}
		});
		activity.addRequrst(call);
	}

}
