package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Red packet and payment endpoints. money and state go as int in the charge calls, but money is a
 * double in AddPayment, whose toString form is sent, so 10 becomes "10.0". GetPayCharge sends its
 * amount argument as the count field. Red packet ids are int in FetchRedUserList but long in
 * CatchRedbag, so an id above 2147483647 only fits the latter. The long friendid and groupid are
 * always sent, zero included.
 */
public interface IRedbagResource {
	/**
	 * 添加Charge
	 * 
	 * @param money
	 * @param ssid
	 * @param title
	 * @param state
	 * @param orderid
	 * @param content
	 * @param channel
	 * @param ip
	 * @param friendid
	 * @param groupid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/pingpay/charge")
	Call<Object> GetCharge(@Field("money") int money, @Field("ssid") String ssid, @Field("title") String title, @Field("state") int state, @Field("orderid") String orderid, @Field("content") String content, @Field("channel") String channel, @Field("ip") String ip, @Field("friendid") long friendid, @Field("groupid") long groupid);

	/**
	 * 添加payment
	 * 
	 * @param money
	 * @param ssid
	 * @param title
	 * @param state
	 * @param orderid
	 * @param content
	 * @param channel
	 * @param remark
	 * @param amount
	 * @param friendid
	 * @param groupid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/pingpay/pay")
	Call<Object> GetPayCharge(@Field("money") int money, @Field("ssid") String ssid, @Field("title") String title, @Field("state") int state, @Field("orderid") String orderid, @Field("content") String content, @Field("channel") String channel, @Field("remark") String remark, @Field("count") int amount, @Field("friendid") long friendid, @Field("groupid") long groupid);

	/**
	 * 添加红包
	 * 
	 * @param title
	 * @param ssid
	 * @param count
	 * @param money
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/pingpay")
	Call<Object> AddPayment(@Field("title") String title, @Field("ssid") String ssid, @Field("count") int count, @Field("money") double money);

	/**
	 * 红包列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/pingpay")
	Call<Object> FetchRedList(@Query("startrow") int startrow, @Query("rowcount") int rowcount);

	/**
	 * 领取红包列表
	 * 
	 * @param red_id
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/pingpay/{id}")
	Call<Object> FetchRedUserList(@Path("id") int red_id, @Query("startrow") int startrow, @Query("rowcount") int rowcount);

	/**
	 * 领取红包
	 * 
	 * @param ssid
	 * @param nickname
	 * @param red_id
	 * @return
	 */
	@GET("v1/pingpay/red")
	Call<Object> CatchRedbag(@Query("ssid") String ssid, @Query("nickname") String nickname, @Query("id") long red_id);
}
