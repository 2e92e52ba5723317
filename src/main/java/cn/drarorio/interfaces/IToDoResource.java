package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 待办事项资源接口
 */

public interface IToDoResource {
  //获取待办事项列表
  @GET("v2/bulletin")
  Call<Object> FetchToDo(@Query("startrow") long page,
                         @Query("rowcount") long size,
                         @Query("ssid") String ssid);

  //获取待办事项总数
  @GET("v2/bulletin/count")
  Call<Object> FetchToDoCount(@Query("ssid") String ssid);

  //处理待办事项
  @FormUrlEncoded
  @PUT("v2/bulletin/ignore/{id}")
  Call<Object> updateState(@Field("ssid") String ssid,
                           @Path("id") long id);

  //删除待办事项
  @DELETE("v2/bulletin/{id}")
  Call<Object> DeleteToDoBulletin(@Path("id") String id,
                                  @Query("ssid") String ssid);
}
