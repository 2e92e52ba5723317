package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 主界面接口
 */
public interface IHomeResource {

	/**
	 * 请求主界面资源
	 */
	@GET("v2/homead")
	Call<Object> HomeAdModelResource();

	/**
	 * feedback方法
	 * @param ssid ssid号
	 * @param feedback 反馈内容
	 * @param product 产品
	 * @param platform 系统
	 * @param phone 电话
	 */
	@POST("v1/feedback")
	@FormUrlEncoded
	Call<Object> AddFeedback(@Field("ssid") String ssid, @Field("product") String product, @Field("feedback") String feedback,
	                         @Field("phone") String phone, @Field("platform") String platform);

	/**
	 * 广告信息获取
	 *
	 */
	@GET("v2/homead/")
	Call<Object> FetchMainPageAD(@Query("strType") String strType, @Query("strImage") String strImage,
								 @Query("strPacket") String strPacket, @Query("strTarget") String strTarget,
								 @Query("mapParamaters") String mapParamaters);
}
