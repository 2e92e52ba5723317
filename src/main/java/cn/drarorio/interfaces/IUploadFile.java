package cn.drarorio.interfaces;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 上传文件接口
 */

public interface IUploadFile {
    //.net项目
    @Multipart
    @POST("AppHandler.ashx")
    Call<Object> uploadDotNetImage(@PartMap Map<String, RequestBody> maps,
                                   @Part("project") RequestBody project,
                                   @Part("folder") RequestBody folder);

    //.net项目
    @Multipart
    @POST("FwtHandler.ashx")
    Call<Object> uploadDotNetImageOld(@PartMap Map<String, RequestBody> maps);

    //修改用户头像
    @Multipart
    @POST("v1/image/header")
    Call<Object> uploadBigHeaderImage(@PartMap Map<String, RequestBody> maps);

    //上传图片
    @Multipart
    @POST("v1/chat/image")
    Call<Object> uploadChatImage(@PartMap Map<String, RequestBody> maps);

    //删除用户文件
    @DELETE("v2/user/file")
    Call<Object> DeleteUserFile(@Query("ssid") String ssid,
                                @Query("uid") String uid,
                                @Query("filename") String filename);

    //上传用户文件
    @Multipart
    @POST("v2/user/file/{id}")
    Call<Object> uploadUserFile(@Path("id") String ssid,
                                @PartMap Map<String, RequestBody> maps);

}
