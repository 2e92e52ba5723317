package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 服务资源接口
 *
 */
public interface IServerResource {
    //服务商详情
    @GET("v1/servicer/{id}")
    Call<Object> FetchserviceView(@Path("id") String id, @Query("ssid") String ssid);

    //服务商列表
    @GET("v1/servicer")
    Call<Object> Fetchservice(@Query("startrow") int currentPage,
                              @Query("rowcount") int pagesize,
                              @Query("ssid") String ssid,
                              @Query("city") String county,
                              @Query("servname") String servname,
                              @Query("servtype") String servtype,
                              @Query("province") String cityconstraint);

    //获取发布的需求
    @GET("v2/fwtorder/demand")
    Call<Object> FetchDemand(@Query("ssid") String ssid,
                             @Query("startrow") int page,
                             @Query("rowcount") int size,
                             @Query("status") String status);

    //添加发布需求
    @FormUrlEncoded
    @POST("v2/fwtdemand")
    Call<Object> AddDemand(@Field("id") String id,
                           @Field("ssid") String ssid,
                           @Field("title") String title,
                           @Field("province") String province,
                           @Field("city") String city,
                           @Field("email") String email,
                           @Field("content") String content,
                           @Field("kind1") String kind1,
                           @Field("kind2") String kind2,
                           @Field("price") String price,
                           @Field("tell") String tell,
                           @Field("mobile") String mobile,
                           @Field("enterprisename") String enterprisename,
                           @Field("closetime") String closetime,
                           @Field("isurgent") String isurgent);

    //获取提供的服务
    @GET("v2/fwtorder/service")
    Call<Object> FetchService(@Query("ssid") String ssid,
                              @Query("startrow") int page,
                              @Query("rowcount") int size,
                              @Query("status") String status);

    //安居工程机构/评估机构
    @GET("v2/fwtagency")
    Call<Object> FetchFwtagency(@Query("startrow") int startrow,
                                @Query("rowcount") int rowcount,
                                @Query("order") String order,
                                @Query("city") String city,
                                @Query("kind1") String kind1,
                                @Query("kind2") String kind2,
                                @Query("key") String key);

    //安居 评估 服务
    @GET("v2/fwtservice")
    Call<Object> FetchFwtservice(@Query("startrow") int startrow,
                                 @Query("rowcount") int rowcount,
                                 @Query("order") String order,
                                 @Query("city") String city,
                                 @Query("kind1") String kind1,
                                 @Query("kind2") String kind2,
                                 @Query("key") String key);

    //安居求购需求
    @GET("v2/fwtdemand")
    Call<Object> FetchFwtdemand(@Query("startrow") int startrow,
                                @Query("rowcount") int rowcount,
                                @Query("order") String order,
                                @Query("city") String city,
                                @Query("kind1") String kind1,
                                @Query("kind2") String kind2,
                                @Query("key") String key);

    //添加收藏
    @FormUrlEncoded
    @POST("v2/fwtfavorite")
    Call<Object> AddFavorite(@Field("favoriteid") String favoriteid,
                             @Field("type") String type,
                             @Field("ssid") String ssid);

    //删除收藏
    @DELETE("v2/fwtfavorite/delete")
    Call<Object> DeleteFavorite(@Query("favoriteid") String favoriteid,
                                @Query("type") String type,
                                @Query("ssid") String ssid);

    //删除我的服务
    @DELETE("v2/fwtservice")
    Call<Object> DeleteMyservice(@Query("ssid") String ssid,
                                 @Query("uid") String uid);

    //收藏列表
    @GET("v2/fwtfavorite")
    Call<Object> FetchFwtfavorite(@Query("ssid") String ssid,
                                  @Query("startrow") int startrow,
                                  @Query("rowcount") int rowcount,
                                  @Query("type") String type);

    //安居工程机构详情
    @GET("v2/fwtagency/{id}")
    Call<Object> FetchFwtOrgDetail(@Path("id") String id,
                                   @Query("ssid") String ssid);

    //安居工程机构下的服务列表
    @GET("v2/fwtagency/service/{id}")
    Call<Object> FetchFwtOrgService(@Path("id") String id,
                                    @Query("order") String order,
                                    @Query("startrow") int statrow,
                                    @Query("rowcount") int rowcount);

    //安居工程机构下的服务列表
    @GET("v2/fwtagency/service/{id}")
    Call<Object> FetchFwtOrgServiceMy(@Path("id") String id,
                                      @Query("order") String order,
                                      @Query("startrow") int statrow,
                                      @Query("rowcount") int rowcount,
                                      @Query("time") String time);

    //服务详情
    @GET("v2/fwtservice/detail")
    Call<Object> FetchFwtserviceId(@Query("serviceid") String serviceid,
                                   @Query("ssid") String ssid);

    //服务分类
    @GET("v2/fwtservicekind")
    Call<Object> FetchFwtservicekind(@Query("serviceid") String serviceid);

    //安居求购详情
    @GET("v2/fwtdemand/detail")
    Call<Object> FetchFwtdemandId(@Query("demandid") String demandid,
                                  @Query("ssid") String ssid);

    //安居工程案件
    @GET("v2/fwtcase")
    Call<Object> FetchFwtCase(@Query("agencyid") String agencyid);

    //安居工程资质
    @GET("v2/fwtqualification")
    Call<Object> FetchFwtQualification(@Query("agencyid") String agencyid);

    //需求的投标列表
    @GET("v2/fwttender")
    Call<Object> FetchFwttender(@Query("demandid") String demandid,
                                @Query("startrow") int startrow,
                                @Query("rowcount") int rowcount);

    //提交订单
    @FormUrlEncoded
    @POST("v2/fwtorder")
    Call<Object> FetchFwtorder(@Field("ssid") String ssid,
                               @Field("agencyid") long agencyid,
                               @Field("serviceid") String serviceid,
                               @Field("content") String content,
                               @Field("message") String message);

    //我的需求列表
    @GET("v2/fwtdemand/mydemand")
    Call<Object> FetchMydemand(@Query("ssid") String ssid,
                               @Query("startrow") int startrow,
                               @Query("rowcount") int rowcount);

    //删除我的需求
    @DELETE("v2/fwtdemand/mydemand")
    Call<Object> DeleteMydemand(@Query("ssid") String ssid,
                                @Query("demandid") String demandid);

    //更新订单状态
    @FormUrlEncoded
    @PUT("v2/fwtorder/status")
    Call<Object> PutStatus(@Field("orderid") String orderid,
                           @Field("status") String status,
                           @Field("ssid") String ssid);

    //发送消息
    @FormUrlEncoded
    @POST("v2/webservice/sendmsg")
    Call<Object> Sendmsg(@Field("ssid") String ssid,
                         @Field("touserid") String touserid,
                         @Field("title") String title,
                         @Field("message") String message,
                         @Field("mobile") String mobile,
                         @Field("name") String name);

    //已发送消息列表
    @GET("v2/bulletin/sendmsg")
    Call<Object> FetchSendMsg(@Query("startrow") int startrow,
                              @Query("rowcount") int rowcount,
                              @Query("ssid") String ssid);

    //发送消息
    @FormUrlEncoded
    @POST("v2/webservice")
    Call<Object> AddWebservice(@Field("ssid") String ssid,
                               @Field("touserid") long touserid,
                               @Field("title") String title,
                               @Field("message") String message,
                               @Field("chdata") String chdata,
                               @Field("demandid") String demandid,
                               @Field("serviceid") String serviceid);

    //查询订单状态
    @GET("v2/fwtorder/status")
    Call<Object> GetOrderStatus(@Query("ssid") String ssid,
                                @Query("orderid") String orderid);

    //服务评价
    @GET("v2/fwtevaluation")
    Call<Object> FetchFwtEvaluation(@Query("serviceid") String serviceid,
                                    @Query("startrow") int startRow,
                                    @Query("rowcount") int rowcount,
                                    @Query("merit") String merit);

    //查询是否有服务
    @GET("v2/fwtservice/{id}")
    Call<Object> FetchFwtIsService(@Path("id") long ssid);

    //查询服务评论数量
    @GET("v2/fwtevaluation/evaluationcount")
    Call<Object> FetchFwtEvaluationCount(@Query("serviceid") String serviceid);

    //添加服务评论
    @FormUrlEncoded
    @POST("v2/fwtevaluation/")
    Call<Object> AddFwtEvaluation(@Field("ssid") String ssid,
                                  @Field("orderid") String orderid,
                                  @Field("serviceid") String serviceid,
                                  @Field("merit") String merit,
                                  @Field("attitude") String attitude,
                                  @Field("quality") String quality,
                                  @Field("content") String content);

    //添加服务
    @FormUrlEncoded
    @POST("v2/fwtservice")
    Call<Object> AddService(@Field("id") String id,
                            @Field("ssid") String ssid,
                            @Field("name") String title,
                            @Field("province") String province,
                            @Field("city") String city,
                            @Field("content") String content,
                            @Field("kind1") String kind1,
                            @Field("kind2") String kind2,
                            @Field("price") String price,
                            @Field("image") String images);


}
