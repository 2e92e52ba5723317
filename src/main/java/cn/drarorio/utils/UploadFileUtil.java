/*
 * Uploads local files as multipart requests and turns each reply into a ResultStringCallBack or
 * ResultMapCallBack call. Every method first asks GetFileBody for the file part; a missing file is
 * reported at once as FILE_NOT_EXISTS and no request is sent. Replies handled by HttpCallBack go
 * to onSuccess when they arrive as a map and to onFailure otherwise. The chat image methods take
 * the uploaded address from the ret entry, write it into the message and send that message. Their
 * list forms upload one file at a time, starting each next upload from the previous callback.
 */
package cn.drarorio.utils;

import cn.drarorio.MyApplication;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.common.http.progress.ProgressHelper;
import cn.drarorio.interfaces.IUploadFile;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ProgressListener;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.model.ImsMessage;

import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadFileUtil {
    /**
     * Message passed to onFailure when GetFileBody finds no file; it is not final, so it can be
     * reassigned.
     */
    public static String FILE_NOT_EXISTS = "文件不存在！";

    /**
     * Builds its own Retrofit client on every call instead of using the one from UtilHttpRequest.
     * callBack must be non-null, since every outcome calls it without a check.
     */
    public static void UploadUserFile(String filePath,String additional, final ResultStringCallBack callBack){
        final File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Retrofit.Builder builder =  new Retrofit.Builder()
                .addConverterFactory(new ChunkingConverterFactory(fileBody, new ProgressListener() {
                    @Override
                    public void onProgress(Buffer sink, long progress, long total, boolean done) {
                        System.out.println("onProgress: 这是上传的 " + progress + "total ---->" + total);
                    }
                }))
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Cmd.HttpUrl);

        OkHttpClient.Builder clientBuilder =  ProgressHelper.addProgress(null);
        clientBuilder.addInterceptor(interceptor);

        IUploadFile iUploadFile = builder.client(clientBuilder.build()).build().create(IUploadFile.class);
        // The request parts come from GetFileBody, not from fileBody above, which only the
        // chunking factory receives.
        Map<String,RequestBody> map = GetFileBody(filePath);

        if(map == null){
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = iUploadFile.uploadUserFile(additional,map);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // A JSON array reply counts as failure, with a null message.
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> jsonMap) {
                callBack.onSuccess(jsonMap);
            }

            @Override
            public void onFailure(String message) {
                callBack.onFailure(message);
            }
        });
    }



    /**
     * Same shape as UploadImage, which calls the same endpoint; callBack must be non-null.
     */
    public static void UploadBigHeaderImage(String filePath,
                                            final ResultStringCallBack callBack) {

        Map<String,RequestBody> map = GetFileBody(filePath);
        if (map == null) {
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadBigHeaderImage(map);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> jsonMap) {
                callBack.onSuccess(jsonMap);
            }

            @Override
            public void onFailure(String message) {
                callBack.onFailure(message);
            }
        });
    }

    /**
     * filePathArr must be non-empty and messageArr at least as long, because both are read at
     * index 0 up front and at each advanced index. The caller's callBack is called once per file.
     * Example with three files where the second fails: file 0 succeeds, file 1 starts and the
     * caller gets onSuccess. File 1 fails, file 2 starts and the caller gets onFailure with
     * messageArr[1].m_ulTime. File 2 succeeds, nothing more starts and the caller gets onSuccess.
     */
    public static void UploadChatImage(final List<String> filePathArr,
                                       final List<ImsMessage> messageArr, final MyApplication application,
                                       final ResultStringCallBack callBack) {
        // A one-element array so the anonymous callback can advance the shared index; a plain
        // local would have to be effectively final.
        final int[] position = {0};
        // 逐个上传，上一张完成后再上传下一张
        ResultStringCallBack stringCallBack = new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> jsonMap) {
                if(position[0]+1 < filePathArr.size()){
                    position[0]++;
                    // Passing this keeps one wrapper for the whole chain, so the counter carries
                    // across uploads. The next upload starts before the caller hears of this one.
                    // If the next file is missing, its failure is reported synchronously and so
                    // reaches the caller first.
                    UploadChatImage(filePathArr.get(position[0]), messageArr.get(position[0]), application, this);
                }
                if (callBack != null) {
                    callBack.onSuccess(jsonMap);
                }
            }

            @Override
            public void onFailure(String message) {
                // Read before the index advances, so the time identifies the file that failed. The
                // inner message, including FILE_NOT_EXISTS, is ignored.
                String failedTime = ""+messageArr.get(position[0]).m_ulTime;
                if (position[0] + 1 < filePathArr.size()) {
                    position[0]++;
                    UploadChatImage(filePathArr.get(position[0]), messageArr.get(position[0]), application, this);
                }
                if (callBack != null) {
                    callBack.onFailure(failedTime);
                }
            }
        };
        UploadChatImage(filePathArr.get(position[0]), messageArr.get(position[0]), application, stringCallBack);
    }

    /**
     * Uploads one chat image and sends message through application.m_IMCImpl only when the reply
     * holds a usable address. On any failure callBack receives message.m_ulTime as text, which
     * tells the caller which message failed.
     */
    public static void UploadChatImage(String filePath,
                                       final ImsMessage message, final MyApplication application,
                                       final ResultStringCallBack callBack) {

        Map<String,RequestBody> map = GetFileBody(filePath);
        if (map == null) {
            // callBack must be non-null when the file is missing, since this branch calls it
            // unchecked. The call happens synchronously, before this method returns.
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadChatImage(map);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                if (callBack != null) {
                    callBack.onFailure(null);
                }
            }

            @Override
            public void onMapCallBack(Map<String, String> jsonMap) {
                String imsgeUrl = jsonMap.get("ret");
                // The address must be non-empty and must not be the literal reply strings error or
                // Exception. Anything else, including a missing ret entry, falls through to
                // onFailure.
                if (imsgeUrl != null && imsgeUrl.length() > 0
                        && !imsgeUrl.equals("error") && !imsgeUrl.equals("Exception")) {
                    // Both fields are set before SendMessage, so the outgoing message already
                    // holds the server address.
                    message.m_szHttpData = imsgeUrl;
                    message.m_ulBmpCount = 0;
                    application.m_IMCImpl.SendMessage(message);
                    if (callBack != null) {
                        callBack.onSuccess(jsonMap);
                    }
                }else{
                    // Sends a bad reply down the same path as a transport failure, so the caller
                    // sees the message time in both cases.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null) {
                    callBack.onFailure("" + message.m_ulTime);
                }
            }
        });
    }

    /**
     * Group counterpart of the list form of UploadChatImage, with the same sequencing, index rules
     * and one callback per file.
     */
    public static void UploadGroupChatImage(final List<String> filePathArr,
                                       final List<ImsGroupMessage> messageArr, final MyApplication application,
                                       final ResultStringCallBack callBack) {
        final int[] position = {0};
        // 逐个上传，上一张完成后再上传下一张
        ResultStringCallBack stringCallBack = new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> jsonMap) {
                if(position[0]+1 < filePathArr.size()){
                    position[0]++;
                    UploadGroupChatImage(filePathArr.get(position[0]), messageArr.get(position[0]), application, this);
                }
                if (callBack != null) {
                    callBack.onSuccess(jsonMap);
                }
            }

            @Override
            public void onFailure(String message) {
                String failedTime = ""+messageArr.get(position[0]).m_ulTime;
                if (position[0] + 1 < filePathArr.size()) {
                    position[0]++;
                    UploadGroupChatImage(filePathArr.get(position[0]), messageArr.get(position[0]), application, this);
                }
                if (callBack != null) {
                    callBack.onFailure(failedTime);
                }
            }
        };
        UploadGroupChatImage(filePathArr.get(position[0]), messageArr.get(position[0]), application, stringCallBack);
    }

    /**
     * Posts to the same chat image endpoint as UploadChatImage and differs only in sending through
     * application.m_GroupMgrImpl.SendGroupMessage.
     */
    public static void UploadGroupChatImage(String filePath,
                                       final ImsGroupMessage message, final MyApplication application,
                                       final ResultStringCallBack callBack) {

        Map<String,RequestBody> map = GetFileBody(filePath);
        if (map == null) {
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadChatImage(map);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                if (callBack != null) {
                    callBack.onFailure(null);
                }
            }

            @Override
            public void onMapCallBack(Map<String, String> jsonMap) {
                String imsgeUrl = jsonMap.get("ret");
                if (imsgeUrl != null && imsgeUrl.length() > 0
                        && !imsgeUrl.equals("error") && !imsgeUrl.equals("Exception")) {
                    message.m_szHttpData = imsgeUrl;
                    message.m_ulBmpCount = 0;

                    application.m_GroupMgrImpl.SendGroupMessage(message);
                    if (callBack != null) {
                        callBack.onSuccess(jsonMap);
                    }
                }else{
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null) {
                    callBack.onFailure("" + message.m_ulTime);
                }
            }
        });
    }


    /**
     * Returns null when nothing exists at filePath, which every caller turns into FILE_NOT_EXISTS.
     * Otherwise it returns a one-entry map holding the whole file as the body.
     */
    private static Map<String,RequestBody> GetFileBody(String filePath){
        Map<String, RequestBody> map = null;
        File image = new File(filePath);
        if (image.exists()) {
            map = new HashMap<>();
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            // The key carries quote marks so that, written into a Content-Disposition name header,
            // it reads as a part named file with a filename. For example, a.jpg yields
            // name="file"; filename="a.jpg".
            map.put("file\"; filename=\"" + image.getName(), fileBody);
        }
        return map;
    }


    /**
     * Calls the same endpoint as UploadBigHeaderImage; callBack must be non-null.
     */
    public static void UploadImage(String filePath,final ResultStringCallBack callBack){

        Map<String,RequestBody> map = GetFileBody(filePath);
        if(map == null){
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadBigHeaderImage(map);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> jsonMap) {
                callBack.onSuccess(jsonMap);
            }

            @Override
            public void onFailure(String message) {
                callBack.onFailure(message);
            }
        });
    }


    /**
     * Sends the file to the Cmd.HttpPostFileUrl server, with project and type as text parts that
     * have no content type. Replies go through MyHttpCallBack, so success hands over a map of
     * objects rather than strings.
     */
    public static void UploadDotNetImage(String filePath,String project,String type,final ResultMapCallBack callBack){

        Map<String,RequestBody> map = GetFileBody(filePath);
        if(map == null){
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile(Cmd.HttpPostFileUrl).uploadDotNetImage(map,RequestBody.create(null, project), RequestBody.create(null, type));
        call.enqueue(new MyHttpCallBack(){
            @Override
            public void onMapCallBack(Map<String, Object> jsonMap) {
                callBack.onSuccess(jsonMap);
            }

            @Override
            public void onFailure(String message) {
                // Any failure reaches callBack as an empty string, whether it is a transport
                // error, a non-success status or a missing body.
                callBack.onFailure("");
            }
        });
    }

    /**
     * Adapts a raw Retrofit Callback to two outcomes. A JSON object body goes to onMapCallBack; a
     * non-success status, a missing body or a transport error goes to onFailure with null.
     */
    private static abstract class MyHttpCallBack implements Callback{

        public abstract void onMapCallBack(Map<String,Object> jsonMap);

        public abstract void onFailure(String message);

        @Override
        public void onResponse(Call call, Response response) {
            if (!response.isSuccessful() || response.body() == null) {
                onFailure((String) null);
                return;
            }
            // The body is expected to be the LinkedTreeMap Gson produces when a JSON object is
            // converted to an untyped result; any other body type would throw ClassCastException
            // here.
            Map<String, Object> map = (LinkedTreeMap)response.body();
            onMapCallBack(map);
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
            onFailure((String) null);
        }
    }


}
