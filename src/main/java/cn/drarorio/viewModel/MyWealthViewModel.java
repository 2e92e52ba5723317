/*
 * Static fetches for wealth and encashment data. Unlike the meeting helpers, each method builds
 * its model list inline: every array element is cast to String, loaded into a fresh CmdPacket with
 * SetString, and wrapped in a MyWealthEntity or RedEnvelopeGetMoney. Map replies follow the shared
 * pattern. Cmd.HttpResultEmpty becomes a failure with that constant, and other codes go to the
 * inherited two-argument onFailure. The activity must be non-null, because each call is registered
 * with addRequrst after enqueueing.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.MyWealthEntity;
import cn.drarorio.model.RedEnvelopeGetMoney;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyWealthViewModel extends BaseViewModel {
	//获取我的财富
	public static void FetchMyMoney(BaseActivity activity, Call call,
                                    ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				// The result list keeps the order of the array. An empty array gives an empty list
				// to onSuccess, which is different from the "ret" empty case below, which reports
				// a failure.
				List<MyWealthEntity> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					// Every element must be a String. Any other element type throws
					// ClassCastException here, before onSuccess is reached.
					String strJson = (String) jsonArray.get(i);
					CmdPacket obj = new CmdPacket();
					obj.SetString(strJson);
					// The entity is built from the packet right after SetString fills it, one
					// packet per element.
					MyWealthEntity ImsPolicyNotify = new MyWealthEntity(obj);
					list.add(ImsPolicyNotify);
				}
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
	
	//添加变现信息
	public static void FetchAddEncashmentInfo(BaseActivity activity, Call call,
                                              ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<MyWealthEntity> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					String strJson = (String) jsonArray.get(i);
					CmdPacket obj = new CmdPacket();
					obj.SetString(strJson);
					MyWealthEntity ImsPolicyNotify = new MyWealthEntity(obj);
					list.add(ImsPolicyNotify);
				}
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
	
	//获取变现信息列表
	public static void FetchEncashmentInfoList(BaseActivity activity, Call call,
                                               ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<RedEnvelopeGetMoney> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					String strJson = (String) jsonArray.get(i);
					CmdPacket obj = new CmdPacket();
					obj.SetString(strJson);
					RedEnvelopeGetMoney ImsPolicyNotify = new RedEnvelopeGetMoney(obj);
					list.add(ImsPolicyNotify);
				}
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

	//拉去变现详情
	public static void FetchEncashmentInfoView(BaseActivity activity, Call call, ResultArrayCallBack callBack){
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<RedEnvelopeGetMoney> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					String strJson = (String) jsonArray.get(i);
					CmdPacket obj = new CmdPacket();
					obj.SetString(strJson);
					RedEnvelopeGetMoney ImsPolicyNotify = new RedEnvelopeGetMoney(obj);
					list.add(ImsPolicyNotify);
				}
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
		// As in every method here, registration follows enqueue, and a null activity would throw
		// at this point after the request has already started.
		activity.addRequrst(call);
	}


}
