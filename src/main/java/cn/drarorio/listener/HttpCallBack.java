/*
 * Adapts a Retrofit callback by the exact runtime class of the parsed body: an ArrayList goes to
 * onArrayCallBack and a Gson LinkedTreeMap to onMapCallBack. A null or any other body goes through
 * onFailure(Call, Throwable), which shows a toast and calls onFailure(String).
 */
package cn.drarorio.listener;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallBack implements Callback{
    /**
     * Static, so every instance shares the context from the most recently constructed callback.
     */
    public static Context m_context;
    public HttpCallBack(Context context){
        m_context=context==null?null:context.getApplicationContext();
    }
    @Override
    public void onResponse(Call call, Response response) {
        if(response.body()==null) {
            onFailure(null,null);
            return;
        }

        // Compares classes with equals, not instanceof, so a subclass of either type falls through
        // to failure.
        if(response.body().getClass().equals(ArrayList.class)){
            onArrayCallBack((ArrayList)response.body());
        }
        else if(response.body().getClass().equals(LinkedTreeMap.class)){
            Map<String,String> map=(Map<String,String>)response.body();
            onMapCallBack(map);
        }
        else onFailure(null,null);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A null throwable or message counts as an error; only "Canceled" and "Socket closed" are
        // silenced.
        if(t == null|| t.getMessage()== null || !(t.getMessage().equals("Canceled") || t.getMessage().equals("Socket closed"))) {
            if(m_context!=null) Toast.makeText(m_context, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            onFailure("网络请求异常，请稍后重试！");
        }
    }
    public abstract void onArrayCallBack(ArrayList object);
    public abstract void onMapCallBack(Map<String,String> map);
    public abstract void onFailure(String errMsg);
}
