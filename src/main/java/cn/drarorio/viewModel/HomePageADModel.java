/*
 * Holds a meeting id string and a helper that enqueues a call and registers it with the activity.
 * All three reply overrides are empty, so callBack is never invoked.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBack;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class HomePageADModel extends BaseViewModel{

    public String m_strMeetingID = "";

    public static void FetchMainPageAD(BaseActivity activity,Call<String> call,final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList object) {
            }
            @Override
            public void onMapCallBack(Map<String,String> object) {

            }

            @Override
            public void onFailure(String object) {

            }
        });
        // There is no null check, so activity must be non-null.
        activity.addRequrst(call);
    }

}
