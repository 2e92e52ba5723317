package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 金币服务接口
 */
public interface ICoinResource {

	/**
	 * 获取用户历史签到
	 *
	 * @param ssid ssid号
	 * @param startrow     起始位置
	 * @param rowcount      页面大小
	 */
	@GET("v2/jifen") Call<Object> GetCoinList(@Query("ssid") String ssid,@Query("startrow")  int startrow,
											  @Query("rowcount") int rowcount);

	/**
	 * 获取提示语
	 *
	 * @param ssid ssid号
	 */
	@GET("v2/jifen/tip")
	Call<Object> GetCoinShow(@Query("ssid") String ssid);


}
