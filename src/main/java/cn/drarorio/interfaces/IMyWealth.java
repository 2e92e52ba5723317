/*
 * Retrofit declarations for a user's money balance and withdrawal records, each returning
 * Call<Object> so the body's shape is left to the configured converter. Records are listed a page
 * at a time by startrow and rowcount strings, and one record is fetched by putting the value
 * passed as ssid into the {id} path segment.
 */
package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IMyWealth {

	/**
	 * 我的财富
	 * 
	 * @param ssid
	 * @return
	 */
	@GET("v1/money")
	Call<Object> FetchMyMoney(@Query("ssid") String ssid);

	/**
	 * 交易记录
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param ssid
	 * @return
	 */
	@GET("v1/redenvelope/getmoney")
	Call<Object> FetchEncashmentInfoList(@Query("startrow") String startrow, @Query("rowcount") String rowcount, @Query("ssid") String ssid);

	/**
	 * 交易记录详情
	 * 
	 * @param ssid
	 * @return
	 */
	@GET("v1/redenvelope/getmoney/{id}")
	Call<Object> FetchEncashmentInfoView(@Path("id") String ssid);

	/**
	 * Posts to the same path the record list is read from; every value, amounts included, is a
	 * form field string.
	 */
	@FormUrlEncoded
	@POST("v1/redenvelope/getmoney")
	Call<Object> AddEncashmentInfo(@Field("ssid") String ssid, @Field("getmoney") String getmoney, @Field("getAllmoney") String getAllmoney, @Field("remark") String remark, @Field("bankaccountholder") String bankaccountholder,
			@Field("banknumber") String banknumber, @Field("bankname") String bankname, @Field("mobile") String mobile);

}
