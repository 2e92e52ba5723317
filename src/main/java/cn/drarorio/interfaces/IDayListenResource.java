package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The two FetchDayListen overloads call different paths. The short one searches v2/everyDayListen
 * by key; the long one filters v2/everyDayListen/list by place and department.
 */
public interface IDayListenResource {
	/**
	 * 获取历史每日聆听
	 * 
	 * @param startrow 起始位置
	 * @param rowcount 页面大小
	 * @param key 关键字
	 */
	@GET("v2/everyDayListen")
	public Call<Object> FetchDayListen(@Query("startrow") long startrow,
                                       @Query("rowcount") long rowcount,@Query("key") String key
    );

	/**
	 * 获取热点关键字
	 */
	@GET("v2/everyDayListen/hotkey")
	public Call<Object> FetchDayListenHotkey();
	
	/**
	 * 获取每日聆听资源
	 * 
	 * @param startrow       起始位置
	 * @param rowcount       页面大小
	 * @param hotkey         热点关键字
	 * @param place          地方
	 * @param province		        省主键id
	 * @param city                   市主键id
	 * @param district           区/县
	 * @param department            行业主键id
	 */
	@GET("v2/everyDayListen/list")
	public Call<Object> FetchDayListen(@Query("startrow") long startrow,
							    @Query("rowcount") long rowcount,
							    @Query("hotkey") String hotkey,
							    @Query("place") String place,
							    @Query("province") String province,
							    @Query("city")   String city,
							    @Query("district") String district,
							    @Query("department") String department);

}
