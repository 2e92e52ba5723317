package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both time bounds are sent as plain long numbers in the query string.
 */
public interface ICalendar {
	/**
	 * @param starttime  起始时间
	 * @param endtime    截止时间
	 */
	@GET("v1/policy")
	Call<Object> FetchPolicyNotifyList(@Query("starttime") long starttime,@Query("endtime") long endtime);
}
