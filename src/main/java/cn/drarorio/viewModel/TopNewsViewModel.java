/*
 * Fetches top news: it enqueues the call, parses each string of the reply array into a CmdPacket
 * and then an ImsNews, and passes the list to callBack in reply order. An empty-result map becomes
 * its own failure code.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TopNewsViewModel extends BaseViewModel {

	public static void FetchTopNews(BaseActivity baseActivity,Call call, final ResultArrayCallBack callBack) {
		call.enqueue(new HttpCallBack(baseActivity) {
			@Override
			public void onArrayCallBack(ArrayList jsonArray) {
				List<ImsNews> topNewsModelList = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					String strJson = (String) jsonArray.get(i);
					CmdPacket cmdPacket = new CmdPacket();
					cmdPacket.SetString(strJson);
					// Each news item is built straight from its packet, and reply order is kept in
					// the list.
					ImsNews topNewsModel = new ImsNews(cmdPacket, false);
					topNewsModelList.add(topNewsModel);
				}
				callBack.onSuccess(topNewsModelList);
			}

			@Override
			public void onMapCallBack(Map<String, String> map) {
				if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
					callBack.onFailure(Cmd.HttpResultEmpty);
				} else {
					// Any map reply other than the empty-result code goes to the base class's
					// two-argument failure path.
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(String msg) {
				callBack.onFailure(msg);
			}
		});
		// The call is handed to the activity right after it is enqueued, before any reply arrives.
		baseActivity.addRequrst(call);

	}


	
}
