/*
 * Declares Retrofit GET calls for assessment data, each returning an untyped Call<Object>.
 */
package cn.drarorio.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Three calls identify the session by ssid; FetchAssessment filters by type instead.
 */
public interface IAssessResource {
	/**
	 * 考核评定
	 * */
	@GET("v1/assessment")
	 Call<Object> FetchAssessment(@Query("type") String type);
	
	/**年度考核表**/
	@GET("v1/companyannual")
	Call<Object> FetchAssessCompanyannual(@Query("ssid") String ssid);
	
	/**考核评分	**/
	@GET("v1/companyevalute")
	Call<Object> FetchAssessCompanyevalute(@Query("ssid") String ssid);
	
	/**评价程序**/
	@GET("v1/softprocet")
	Call<Object> FetchAssessSoftprocet(@Query("ssid") String ssid);

}
