package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IOrgResource {
	/**
	 * 获取我关注的决策
	 * 
	 * @param ssid
	 * @param province
	 * @param type
	 * @param searech
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/zwt/myconcern/list")
	Call<Object> FetchDecisionList(@Query("ssid") String ssid, @Query("province") String province, @Query("type") String type, @Query("search") String searech, @Query("startrow") int startrow, @Query("rowcount") int rowcount);

	/**
	 * 获取用户当前会话信息
	 * 
	 * @param ssid
	 * @return
	 */
	@GET("v2/user/govinfo")
	Call<Object> FetchGovInfo(@Query("ssid") String ssid);

	/**
	 * 获取部门关注的体系
	 * 
	 * @param province
	 * @return
	 */
	@GET("v1/zwt/myconcern/system")
	Call<Object> FetchConcernSystem(@Query("province") String province);

	/**
	 * 获取体系下的等级
	 * 
	 * @param systemid
	 * @return
	 */
	@GET("v1/zwt/myconcern/rank")
	Call<Object> FetchConcernRank(@Query("systemid") String systemid);

	/**
	 * 获取部门不同等级下的关键字
	 * 
	 * @param ids
	 * @return
	 */
	@GET("v1/zwt/myconcern/keyword")
	Call<Object> FetchConcernKeyword(@Query("ids") String ids);

	/**
	 * 添加部门不同等级下的关键字
	 * 
	 * @param ssid
	 * @param keyword
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/zwt/myconcern/keyword")
	Call<Object> AddKeyWord(@Field("ssid") String ssid, @Field("keyword") String keyword);

	/**
	 * 添加我关注的
	 * 
	 * @param ssid
	 * @param keys
	 * @param province
	 * @param systemid
	 * @param rank
	 * @param office
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/zwt/myconcern")
	Call<Object> AddMyConcern(@Field("ssid") String ssid, @Field("keys") String keys, @Field("province") String province, @Field("systemid") String systemid, @Field("rank") String rank, @Field("office") String office);

	/**
	 * 获取我关注的内容
	 * 
	 * @param ssid 
	 * @return
	 */
	@GET("v1/zwt/myconcern")
	Call<Object> FetchMyConcern(@Query("ssid") String ssid);

	/**
	 * 获取企业列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param corpname
	 * @param industry
	 * @param province
	 * @param city
	 * @param region
	 * @return
	 */
	@GET("v2/corporation/search")
	Call<Object> FetchCorporation(@Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("corpname") String corpname, @Query("industry") String industry, @Query("province") String province, @Query("city") String city, @Query("region") String region);

	/**
	 * 发送信息
	 * @param ssid
	 * @param touserid
	 * @param title
	 * @param message
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/webservice/zwt/sendmsg")
	Call<Object> Sendmsg(@Field("ssid") String ssid, @Field("touserid") String touserid, @Field("title") String title, @Field("message") String message);

}
