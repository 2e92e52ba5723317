/*
 * Starts an asynchronous download of a user's stored file from a byte offset. It goes through a
 * Retrofit client whose OkHttp builder comes from ProgressHelper and logs full request and
 * response bodies. The progress handler is registered on ProgressHelper rather than on the call.
 * The returned Call lets the caller cancel, and only transport failures reach callBack.
 */
package cn.drarorio.utils;

import cn.drarorio.common.http.progress.DownloadProgressHandler;
import cn.drarorio.common.http.progress.ProgressHelper;
import cn.drarorio.interfaces.IDownFile;
import cn.drarorio.listener.ResultStringCallBack;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownFileUtil {

    public static Call DownUserCloud(long userID, String fileName, long offset,
                                     DownloadProgressHandler downloadProgressHandler, final ResultStringCallBack callBack){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Retrofit.Builder builder =  new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Cmd.HttpUrl);

        OkHttpClient.Builder clientBuilder =  ProgressHelper.addProgress(null);
        clientBuilder.addInterceptor(interceptor);
        IDownFile iDownFile = builder.client(clientBuilder.build()).build().create(IDownFile.class);
        // Set before the call is created and enqueued, so the handler is in place before any bytes
        // arrive.
        ProgressHelper.setProgressHandler(downloadProgressHandler);
        Call call = iDownFile.downFile(userID, fileName, offset);
        call.enqueue(new Callback() {
            // A response of any status is not passed on to callBack.
            @Override
            public void onResponse(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure("下载失败");
                }
            }
        });
        return call;
    }
}
