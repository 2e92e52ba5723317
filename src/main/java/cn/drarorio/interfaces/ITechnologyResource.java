/*
 * Declares Retrofit HTTP endpoints for technology results, companies, experts, favorites, and the
 * cg and xq publication groups, relative to whatever base URL the building Retrofit instance
 * supplies. Every method returns Call<Object>, so each response body is turned into a generic
 * object by that instance's converter, and nothing is sent until the caller executes or enqueues
 * the call. @Query values go into the URL, @Field values into a form-encoded body, and @Path
 * values replace the braces in the relative path. Each add method POSTs to a base path, and its
 * update twin PUTs to that path plus the record id. List calls page with startrow and rowcount.
 */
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
 * 科技资源接口
 */

public interface ITechnologyResource {
    //科技成果
    @GET("v2/technology")
    Call<Object> FetchTechnology(@Query("startrow") long page,
                                 @Query("rowcount") long size,
                                 @Query("type") String type,
                                 @Query("industry") String industry,
                                 @Query("ssid") String ssid,
                                 @Query("technologytype") String technologytype,
                                 @Query("province") String province,
                                 @Query("city") String city,
                                 @Query("region") String region,
                                 @Query("key") String key,
                                 @Query("field") String field);

    /**
     * Older v1 list of technology results that takes only paging, type and industry, with no ssid,
     * region or keyword filters like the v2 FetchTechnology above. The long page and size values
     * are written as decimal text, so page 0 and size 10 give startrow=0&rowcount=10. Retrofit
     * leaves a null type or industry out of the query string entirely instead of sending it as an
     * empty value. Callers picking between this and the v2 list should expect the two result
     * shapes to be whatever each server version returns, since both are read as a plain Object.
     */
    @GET("v1/technology")
    Call<Object> FetchTechnologyOld(@Query("startrow") long page,
                                    @Query("rowcount") long size,
                                    @Query("type") String type,
                                    @Query("industry") String industry);

    /**
     * Detail for one technology result on the v2 path, with the String id placed into the path
     * segment. Retrofit URL-encodes the id before inserting it, and a null id makes Retrofit throw
     * when the request is built instead of sending a request. Unlike FetchExpertInfo, no ssid is
     * sent here, so the server receives no session value with this request. A caller that needs
     * details tied to the signed-in user gets nothing from this method beyond what the bare id
     * returns.
     */
    @GET("v2/technology/{id}")
    Call<Object> FetchTechnologyInfo(@Path("id") String id);

    //科技公司
    @GET("v2/corporation/search")
    Call<Object> FetchCompany(@Query("startrow") long page,
                              @Query("rowcount") long size,
                              @Query("corpname") String corpname,
                              @Query("industry") String industry,
                              @Query("province") String province,
                              @Query("city") String city);

    /**
     * Detail for one company on the v1 path, while the company search above uses the v2
     * corporation/search path, so list and detail come from different API versions. The id is a
     * primitive long, so it can never be null and is written as plain digits, for example 42 gives
     * v1/corporation/42. No ssid or other query is attached. A caller holding an id from the v2
     * search must have it as a number to call this method, since the parameter accepts no text.
     */
    @GET("v1/corporation/{id}")
    Call<Object> FetchCompanyInfo(@Path("id") long id);

    //专家库
    @GET("v2/expert")
    Call<Object> FetchExpert(@Query("startrow") long page,
                             @Query("rowcount") long size,
                             @Query("field") String field,
                             @Query("expertname") String expertname,
                             @Query("professionaltitle") String professionaltitle,
                             @Query("experttype") String experttype,
                             @Query("province") String province,
                             @Query("city") String city,
                             @Query("region") String region);

    //专家库
    @GET("v1/expert")
    Call<Object> FetchExpertOld(@Query("startrow") long page,
                                @Query("rowcount") long size,
                                @Query("field") String field,
                                @Query("expertname") String expertname,
                                @Query("professionaltitle") String professionaltitle);

    /**
     * Expert detail on the v1 path, taking a long id in the path and the session ssid as a query
     * value. Retrofit omits a null ssid from the URL rather than failing. The same long expert id
     * type is used by AddFavoriteExpert, which sends it as the expertid field although its
     * parameter is named technologyid, and by DeleteFavoriteExpert, which puts it in the path. The
     * expert lists above come in v2 and v1 forms, while this detail call exists only on v1.
     */
    @GET("v1/expert/{id}")
    Call<Object> FetchExpertInfo(@Path("id") long id, @Query("ssid") String ssid);

    //我的收藏
    @GET("v2/favoritetechnology/")
    Call<Object> FetchFavoriteTechnology(@Query("ssid") String ssid,
                                         @Query("startrow") int startrow,
                                         @Query("rowcount") int rowcount,
                                         @Query("type") String type);

    //我的专家收藏
    @GET("v2/favoriteExpert/")
    Call<Object> FetchFavoriteExpert(@Query("ssid") String ssid,
                                     @Query("startrow") int startrow,
                                     @Query("rowcount") int rowcount);

    //添加技术收藏
    @FormUrlEncoded
    @POST("v2/favoritetechnology/")
    Call<Object> AddFavoriteTechnology(@Field("ssid") String ssid,
                                       @Field("technologyid") String technologyid,
                                       @Field("type") String type);

    //删除技术收藏
    @DELETE("v2/favoritetechnology/{id}")
    Call<Object> DeleteFavoriteTechnology(@Path("id") String id,
                                          @Query("ssid") String ssid);

    //添加专家收藏
    @FormUrlEncoded
    @POST("v2/favoriteExpert/")
    Call<Object> AddFavoriteExpert(@Field("ssid") String ssid,
                                   @Field("expertid") long technologyid);

    //删除专家收藏
    @DELETE("v2/favoriteExpert/{id}")
    Call<Object> DeleteFavoriteExpert(@Path("id") long id,
                                      @Query("ssid") String ssid);

    //草根科技成果发布
    @FormUrlEncoded
    @POST("v2/technology/cgpatent")
    Call<Object> addCGPatent(@Field("ssid") String ssid,
                             @Field("title") String title,
                             @Field("patentnum") String patentnum,
                             @Field("industry") String industry,
                             @Field("cooperationtype") String cooperationtype,
                             @Field("patenttradetype") String patenttradetype,
                             @Field("infotype") String infotype,
                             @Field("content") String content,
                             @Field("publishtype") String publishtype);

    //草根生产资料发布
    @FormUrlEncoded
    @POST("v2/technology/cgservice")
    Call<Object> addCGService(@Field("ssid") String ssid,
                              @Field("title") String title,
                              @Field("industry") String industry,
                              @Field("content") String content,
                              @Field("publishtype") String publishtype);

    //草根项目发布
    @FormUrlEncoded
    @POST("v2/technology/cgproject")
    Call<Object> addCGProject(@Field("ssid") String ssid,
                              @Field("title") String title,
                              @Field("maturitytype") String maturitytype,
                              @Field("industry") String industry,
                              @Field("cooperation") String cooperation,
                              @Field("tradetype") String tradetype,
                              @Field("infotype") String infotype,
                              @Field("content") String content,
                              @Field("publishtype") String publishtype);

    //修改草根科技成果发布
    @FormUrlEncoded
    @PUT("v2/technology/cgpatent/{id}")
    Call<Object> updateCGPatent(@Field("ssid") String ssid,
                                @Path("id") String infoid,
                                @Field("title") String title,
                                @Field("patentnum") String patentnum,
                                @Field("industry") String industry,
                                @Field("cooperationtype") String cooperationtype,
                                @Field("patenttradetype") String patenttradetype,
                                @Field("infotype") String infotype,
                                @Field("content") String content,
                                @Field("publishtype") String publishtype);

    //修改草根生产资料发布
    @FormUrlEncoded
    @PUT("v2/technology/cgservice/{id}")
    Call<Object> updateCGService(@Field("ssid") String ssid,
                                 @Path("id") String infoid,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //修改草根项目发布
    @FormUrlEncoded
    @PUT("v2/technology/cgproject/{id}")
    Call<Object> updateCGProject(@Field("ssid") String ssid,
                                 @Path("id") String infoid,
                                 @Field("title") String title,
                                 @Field("maturitytype") String maturitytype,
                                 @Field("industry") String industry,
                                 @Field("cooperation") String cooperation,
                                 @Field("tradetype") String tradetype,
                                 @Field("infotype") String infotype,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //需求科技成果发布
    @FormUrlEncoded
    @POST("v2/technology/xqtechnology")
    Call<Object> addXQTechnology(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("investment") String investment,
                                 @Field("industry") String industry,
                                 @Field("cooperation") String cooperation,
                                 @Field("deadlinedate") String deadlinedate,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //需求生产资料发布
    @FormUrlEncoded
    @POST("v2/technology/xqservice")
    Call<Object> addXQService(@Field("ssid") String ssid,
                              @Field("title") String title,
                              @Field("industry") String industry,
                              @Field("infotype") String infotype,
                              @Field("deadlinedate") String deadlinedate,
                              @Field("content") String content,
                              @Field("publishtype") String publishtype);

    //需求项目发布
    @FormUrlEncoded
    @POST("v2/technology/xqproject")
    Call<Object> addXQProject(@Field("ssid") String ssid,
                              @Field("title") String title,
                              @Field("industry") String industry,
                              @Field("cooperation") String cooperation,
                              @Field("deadlinedate") String deadlinedate,
                              @Field("content") String content,
                              @Field("publishtype") String publishtype);

    //修改需求科技成果发布
    @FormUrlEncoded
    @PUT("v2/technology/xqtechnology/{id}")
    Call<Object> updateXQTechnology(@Field("ssid") String ssid,
                                    @Path("id") String infoid,
                                    @Field("title") String title,
                                    @Field("investment") String investment,
                                    @Field("industry") String industry,
                                    @Field("cooperation") String cooperation,
                                    @Field("deadlinedate") String deadlinedate,
                                    @Field("content") String content,
                                    @Field("publishtype") String publishtype);

    //修改需求生产资料发布
    @FormUrlEncoded
    @PUT("v2/technology/xqservice/{id}")
    Call<Object> updateXQService(@Field("ssid") String ssid,
                                 @Path("id") String infoid,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("infotype") String infotype,
                                 @Field("deadlinedate") String deadlinedate,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //修改需求项目发布
    @FormUrlEncoded
    @PUT("v2/technology/xqproject/{id}")
    Call<Object> updateXQProject(@Field("ssid") String ssid,
                                 @Path("id") String infoid,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("cooperation") String cooperation,
                                 @Field("deadlinedate") String deadlinedate,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //草根发布列表
    @GET("v2/technology/cg")
    Call<Object> FetchTechnologyCG(@Query("startrow") long page,
                                   @Query("rowcount") long size,
                                   @Query("ssid") String ssid,
                                   @Query("publishType") String publishType);

    //需求发布列表
    @GET("v2/technology/xq")
    Call<Object> FetchTechnologyXQ(@Query("startrow") long page,
                                   @Query("rowcount") long size,
                                   @Query("ssid") String ssid,
                                   @Query("publishType") String publishType);
}
