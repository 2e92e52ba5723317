/*
 * Static helpers that start asynchronous Retrofit requests for meeting data and pass each response
 * to a caller callback. Each method enqueues the given Call with an anonymous HttpCallBack. An
 * array reply is converted through CmdPacketToModel, or ignored, and handed to onSuccess. A map
 * reply is judged by its "ret" value, and other failures pass their message straight through. Most
 * methods then hand the Call to the activity with addRequrst after enqueueing; the ticket and join
 * methods run without an activity.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MeetingViewModel {
    //获取会议列表
	public static void FetchMeeting(BaseActivity activity, Call call, ResultArrayCallBack callBack){
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<ImsMeeting> list = CmdPacketToModel.onFetchMeeting(jsonArray);
				callBack.onSuccess(list);
			}
			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if(jsonObject.get("ret").equals(Cmd.HttpResultEmpty)){
					callBack.onFailure(Cmd.HttpResultEmpty);
				}else{
					// Any other "ret" value goes to the two-argument onFailure inherited from
					// HttpCallBack, not to the one-argument override below, so how unexpected
					// codes are reported is decided by HttpCallBack.
					onFailure(null, null);
				}
			}
			@Override
			public void onFailure(String msg) {
				callBack.onFailure(msg);
			}
		});
		// The activity must be non-null here because it is dereferenced without a check.
		// Registration comes after enqueue, so the request is already in flight when the activity
		// receives it.
		activity.addRequrst(call);
	}
	//获取会议详情
	public static void FetchMeetingDetail(BaseActivity activity, Call call, ResultMapCallBack callBack){
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				Map<String,Object>map = CmdPacketToModel.onFetchMeetingDetail(jsonArray);
				callBack.onSuccess(map);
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
	//获取会议组
	public static void FetchMeetingGroup(BaseActivity activity, Call call, ResultArrayCallBack callBack){
		call.enqueue(new HttpCallBack(activity) {

			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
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
		if(activity != null){
			activity.addRequrst(call);
		}
	}
	//获取会议票据
	public static void FetchMeetingTicket(Call call, ResultArrayCallBack callBack){
		call.enqueue(new HttpCallBack(null) {

			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<ImsMeetingTicket> list = CmdPacketToModel.onFetchMeetingTicket(jsonArray);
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
	}

	/**
	 * Registers for a meeting. Success carries no data: onSuccess(null) fires for any array reply
	 * and for a map whose "ret" is "ok".
	 */
	public static void JoinMeeting(Call call, ResultMapCallBack callBack) {
		call.enqueue(new HttpCallBack(null) {
			@Override public void onArrayCallBack(ArrayList jsonArray) {
				callBack.onSuccess(null);
			}
			@Override public void onMapCallBack(Map<String, String> jsonObject) {
				String repMsg = jsonObject.get("ret");
				// The null check guards the comparison. "Already Join" is turned into a
				// user-facing message saying this phone number has already signed up.
				if(repMsg != null && repMsg.equals("Already Join")){
					callBack.onFailure("该手机号已报名");
				}else if("ok".equals(repMsg)){
					callBack.onSuccess(null);
				}else{
					onFailure(null, null);
				}
			}
			@Override public void onFailure(String msg) {
				callBack.onFailure(msg);
			}
		});
	}


	//收藏会议
	public static void AddFavorite(BaseActivity activity, Call call, ResultStringCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> jsonObject) {
               String res =  jsonObject.get("ret");
               // Checking null first keeps a missing "ret" from throwing. Both a missing value and
               // Cmd.HttpResultExecution go to the inherited failure handler.
               if(res == null || res.equals(Cmd.HttpResultExecution)){
                    onFailure(null, null);
               }else if(res.equals("exist")){
                  callBack.onSuccess(null);
               }else if(res.equals("OK")){
                  callBack.onSuccess(null);
                }else{
                    onFailure(null, null);
                }
            }
            @Override
            public void onFailure(String msg) {
               callBack.onFailure(msg);
            }
        });
	}



	//删除收藏
	public static void DeleteFavourite(BaseActivity activity, Call call, ResultMapCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				callBack.onSuccess(null);
			}

			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				String repMsg = jsonObject.get("ret");
				// An "Already Join" reply from this endpoint is reported with a fixed message
				// meaning the deletion failed.
				if (repMsg != null && repMsg.equals("Already Join")) {
					callBack.onFailure("删除失败");


				} else if ("OK".equals(repMsg)) {
					callBack.onSuccess(null);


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
	//获取会议场地列表
	public static void FechMeetingPlaceList(BaseActivity activity, Call call, ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
				callBack.onSuccess(list);
			}

			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if (jsonObject.get("ret").equals(Cmd.HttpResultEmpty)) {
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
		if (activity != null) {
			activity.addRequrst(call);
		}
	}

	//拉取会议签到列表
	public static void FechMeetingSigninList(BaseActivity activity, Call call, ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
				callBack.onSuccess(list);
			}

			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if (jsonObject.get("ret").equals(Cmd.HttpResultEmpty)) {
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
		if (activity != null) {
			activity.addRequrst(call);
		}
	}

	//获取会议未签到人员列表
	public static void GetMyMeetingNoSinginMemberList(BaseActivity activity, Call call, ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
				callBack.onSuccess(list);
			}

			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if (jsonObject.get("ret").equals(Cmd.HttpResultEmpty)) {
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
		if (activity != null) {
			activity.addRequrst(call);
		}
	}

	//获取签到会议票据
	public static void GetSigninMeetingTicket(BaseActivity activity, Call call, ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
				callBack.onSuccess(list);
			}

			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if (jsonObject.get("ret").equals(Cmd.HttpResultEmpty)) {
					callBack.onFailure(Cmd.HttpResultEmpty);
				} else if (jsonObject.get("ret").equals(Cmd.HttpResultExecution)) {
					callBack.onFailure(jsonObject.get("error"));
				} else {
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(String msg) {
				callBack.onFailure(msg);
			}
		});
		if (activity != null) {
			activity.addRequrst(call);
		}
	}


	//获取我的会议收藏列表
	public static void GetMeetingFavoriteList(BaseActivity activity, Call call, ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(activity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
				callBack.onSuccess(list);
			}

			@Override
			public void onMapCallBack(Map<String, String> jsonObject) {
				if (jsonObject.get("ret").equals(Cmd.HttpResultEmpty)) {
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
		if (activity != null) {
			activity.addRequrst(call);
		}
	}
}
