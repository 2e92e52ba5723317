/*
 * Checks how HttpCallBack routes a Retrofit success response by the runtime type Gson gives the
 * body. Each call's callback appends to a shared log, so the asserted string records both which
 * callbacks ran and in what order.
 */
package cn.drarorio.listener;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Response;

/** HttpCallBack hands a JSON array to onArrayCallBack, an object to onMapCallBack, and anything else to onFailure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpCallBackTest {
    /**
     * Every callBack() instance writes here, so the log builds up across all four calls.
     */
    private final StringBuilder m_szLog = new StringBuilder();

    private HttpCallBack callBack() {
        return new HttpCallBack(RuntimeEnvironment.getApplication()) {
            @Override public void onArrayCallBack(ArrayList object) { m_szLog.append("array").append(object.size()); }
            @Override public void onMapCallBack(Map<String, String> map) { m_szLog.append("map:").append(map.get("ret")); }
            @Override public void onFailure(String errMsg) { m_szLog.append("fail"); }
        };
    }

    @Test
    public void dispatchesArrayMapAndOtherReplies() {
        Gson gson = new Gson();
        // Parsing into Object.class makes Gson return its generic list and map types for the
        // dispatcher to inspect; the Call argument is passed as null.
        callBack().onResponse(null, Response.success(gson.fromJson("[\"<a=1>\",\"<a=2>\"]", Object.class)));
        callBack().onResponse(null, Response.success(gson.fromJson("{\"ret\":\"ok\"}", Object.class)));
        assertEquals("array2map:ok", m_szLog.toString());

        // 12 parses to a Double and a null body has no type, so each lands in onFailure, adding
        // fail twice.
        callBack().onResponse(null, Response.success(gson.fromJson("12", Object.class)));
        callBack().onResponse(null, Response.success(null));
        assertEquals("array2map:okfailfail", m_szLog.toString());
        // The failure path also shows this toast, using the application context given to the
        // constructor.
        assertEquals("网络请求异常，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }
}
