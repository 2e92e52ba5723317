/*
 * Keeps one cached Retrofit for Cmd.HttpUrl and builds a new one whenever that url no longer
 * matches the cached base url.
 */
package cn.drarorio.common.http;

import cn.drarorio.utils.Cmd;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 共用的 Retrofit：Gson 解析（Object 结果为 ArrayList / LinkedTreeMap）。
 * 默认地址 Cmd.HttpUrl；地址改了（如测试指向本机）就重建。
 */
public class RetrofitInstance {
    private static Retrofit m_retrofit;

    /**
     * Synchronized so that concurrent callers do not each build and replace the cached instance.
     */
    public static synchronized Retrofit GetRetrofitInstance() {
        if (m_retrofit == null || !m_retrofit.baseUrl().toString().equals(Cmd.HttpUrl)) {
            m_retrofit = GetRetrofitInstance(Cmd.HttpUrl);
        }
        return m_retrofit;
    }

    public static Retrofit GetRetrofitInstance(String szBaseUrl) {
        return new Retrofit.Builder()
                .baseUrl(szBaseUrl.endsWith("/") ? szBaseUrl : szBaseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
