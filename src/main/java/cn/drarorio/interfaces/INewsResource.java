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

public interface INewsResource {

	/**
	 * 查看新闻列表
	 * 
	 * @param ssid
	 * @param type
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v2/news/typenews")
	Call<Object> FetchTypeNews(@Query("newstype") String type, @Query("type") String category, @Query("place") String place, @Query("department") String department, @Query("province") String province, @Query("city") String city, @Query("district") String region, @Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("ssid") String ssid, @Query("field") String field);
	
	/**
	 * Takes the same arguments in the same order and sends the same query names as FetchTypeNews,
	 * differing only in the v1 path. A change to one signature should be mirrored in the other to
	 * keep them interchangeable.
	 */
	@GET("v1/news/typenews")
	Call<Object> FetchTypeNewsSoft(@Query("newstype") String type, @Query("type") String category, @Query("place") String place, @Query("department") String department, @Query("province") String province, @Query("city") String city, @Query("district") String region, @Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("ssid") String ssid, @Query("field") String field);

	/**
	 * 获取推荐新闻列表
	 * 
	 * @param ssid
	 * @param type
	 * @param category
	 * @param place
	 * @param department
	 * @param province
	 * @param city
	 * @param region
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v2/news/old/typenews")
	Call<Object> FetchNewsRecommend(@Query("ssid") String ssid, @Query("newstype") String type, @Query("type") String category, @Query("place") String place, @Query("department") String department, @Query("province") String province, @Query("city") String city, @Query("district") String region, @Query("startrow") int startrow, @Query("rowcount") int rowcount);
	
	/**
	 * 最新资讯TOP
	 * 
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/news/topnews")
	Call<Object> FetchTopNews(@Query("startrow") int startrow, @Query("rowcount") int rowcount);

	/**
	 * 党政资讯新闻详情
	 * 
	 * @param newsid
	 * @param ssid
	 * @return
	 */
	@GET("v1/news/{id}")
	Call<Object> FetchNewsDetails(@Path("id") long newsid, @Query("ssid") String ssid);

	/**
	 * 科技资讯新闻详情
	 * 
	 * @param newsid
	 * @param ssid
	 * @return
	 */
	@GET("v1/news/soft/{id}")
	Call<Object> FetchNewsSoftDetails(@Path("id") long newsid, @Query("ssid") String ssid);
	
	/**
	 * 网页新闻详情
	 * 
	 * @param newsid
	 * @param ssid
	 * @return
	 */
	@GET("v1/news/web/{id}")
	Call<Object> FetchWebNewsDetails(@Path("id") long newsid, @Query("ssid") String ssid);

	/**
	 * 查询最新资讯
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param key
	 * @param newstype
	 * @return
	 */
	@GET("v2/news/search")
	Call<Object> SearchTypeNews(@Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("key") String key, @Query("newstype") String newstype);

	/**
	 * Same paging and key arguments as SearchTypeNews on a separate path. Here the category
	 * argument is the value sent as newstype.
	 */
	@GET("v2/news/searchInterpretation")
	Call<Object> SearchInterpretation(@Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("key") String key, @Query("newstype") String category);

	/**
	 * 搜索相关用户
	 * 
	 * @param user_type
	 * @return
	 */
	@GET("v2/userSearch")
	Call<Object> SearchUser(@Query("type") String user_type);

	/**
	 * 最新资讯收藏(党政)
	 * 
	 * @param ssid
	 * @param newsid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/favorite")
	Call<Object> AddFavorite(@Field("ssid") String ssid, @Field("newsid") long newsid);
	
	/**
	 * 科技新闻收藏
	 * 
	 * @param ssid
	 * @param newsid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/favoriteinterpretation")
	Call<Object> AddFavoriteIteinterpretation(@Field("ssid") String ssid, @Field("newsid") long newsid);

	/**
	 * 获取当前用户收藏的新闻(党政)
	 * 
	 * @param ssid
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/favorite")
	Call<Object> GetFavoriteNewsList(@Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount);
	
	/**
	 * 科技新闻收藏列表
	 * 
	 * @param ssid
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/favoriteinterpretation")
	Call<Object> GetFavoriteInterpretationNewsList(@Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount);

	/**
	 * 删除收藏(党政)
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @return
	 */
	@DELETE("v1/favorite/{ulFavouriteID}")
	Call<Object> DeleteMyFavourite(@Path("ulFavouriteID") String ulfavouriteid, @Query("ssid") String ssid);

	/**
	 * 科技新闻删除收藏
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @return
	 */
	@DELETE("v1/favoriteinterpretation/{ulFavouriteID}")
	Call<Object> DeleteMyFavouriteInterpretation(@Path("ulFavouriteID") String ulfavouriteid, @Query("ssid") String ssid);

	/**
	 * 快讯关键字订阅
	 * 
	 * @param ssid
	 * @param type
	 * @param place
	 * @param department
	 * @param province
	 * @param city
	 * @param region
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/newsalert")
	Call<Object> AddNewsAlert(@Query("ssid") String ssid, @Field("type") String type, @Field("place") String place, @Field("department") String department, @Field("province") String province, @Field("city") String city, @Field("district") String region);

	/**
	 * 快讯关键字订阅(党政)
	 * 
	 * @param ssid
	 * @param type
	 * @param place
	 * @param department
	 * @param province
	 * @param city
	 * @param region
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/newsalert/add")
	Call<Object> AddNewsAlertHome(@Query("ssid") String ssid, @Field("type") String type, @Field("place") String place, @Field("department") String department, @Field("province") String province, @Field("city") String city, @Field("district") String region);

	/**
	 * 删除资讯订阅
	 * 
	 * @param alertid
	 * @param ssid
	 * @return
	 */
	@DELETE("v1/newsalert/{szAlertID}")
	Call<Object> DeleteNewsAlert(@Path("szAlertID") String alertid, @Query("ssid") String ssid);

	/**
	 * 快讯订阅列表
	 * 
	 * @param ssid
	 * @return
	 */
	@GET("v1/newsalert")
	Call<Object> FetchNewsAlert(@Query("ssid") String ssid);

	/**
	 * 推荐的快讯订阅列表
	 * 
	 * @return
	 */
	@GET("v1/newsalert/recommend")
	Call<Object> FetchNewsAlertRecommend();

	/**
	 * 获取政策类型
	 * 
	 * @param ssid
	 * @return Call<Object>
	 */
	@GET("v1/policyalert/type")
	Call<Object> GetPolicyType(@Query("ssid") String ssid);

	/**
	 * 获取政策子类型
	 * 
	 * @param ssid
	 * @param centralId
	 * @param localId
	 * @return Call<Object>
	 */
	@GET("v1/policyalert/type/list")
	Call<Object> GetPolicyList(@Query("ssid") String ssid, @Query("centralid") String centralId, @Query("localid") String localId);
	
	/**
	 * 关键字检索政策
	 * 
	 * @param type
	 * @param string
	 * @return
	 */
	@GET("v1/policyalert/type/search")
	Call<Object> GetSearchPolicyList(@Query("ssid") String type, @Query("title") String string);

	/**
	 * 添加政策关键字
	 * 
	 * @param ssid
	 * @param title
	 * @param policyid
	 * @return Call<Object>
	 */
	@FormUrlEncoded
	@POST("v1/policyalert")
	Call<Object> AddPolicyAlert(@Field("ssid") String ssid, @Field("title") String title, @Field("policyid") String policyid);

	/**
	 * 删除政策关键字
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @return Call<Object>
	 */
	@DELETE("v1/policyalert/{szAlertID}")
	Call<Object> DeletePolicyAlert(@Path("szAlertID") String ulfavouriteid, @Query("ssid") String ssid);

	/**
	 * 协会活动列表
	 * 
	 * @param ssid
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/notice")
	Call<Object> FetchAssociationNotice(@Query("ssid") String ssid, @Query("startrow") int startrow, @Query("rowcount") int rowcount);

	/**
	 * 协会活动详情
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @return
	 */
	@GET("v1/notice/{id}")
	Call<Object> FetchAssociationNoticeDetails(@Path("id") long ulfavouriteid, @Query("ssid") String ssid);

	/**
	 * 协会活动详情-评估
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @return
	 */
	@GET("v1/notice/assessment/{id}")
	Call<Object> FetchAssociationNoticeAssessmentDetails(@Path("id") long ulfavouriteid, @Query("ssid") String ssid);

	/**
	 * 新闻订阅首页
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param type
	 * @param place
	 * @param department
	 * @param province
	 * @param city
	 * @param region
	 * @return
	 */
	@GET("v1/newsalert/list")
	Call<Object> GetNewsRecommendList(@Query("startrow") String startrow, @Query("rowcount") String rowcount, @Query("type") String type, @Query("place") String place, @Query("department") String department, @Query("province") String province, @Query("city") String city, @Query("district") String region);

	/**
	 * 新闻订阅选择关键字
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/newsalert/{szAlertID}")
	Call<Object> GetMyNewsAlertList(@Path("szAlertID") String ulfavouriteid, @Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount);

	/**
	 * 获取订阅新闻列表
	 * 
	 * @param ulfavouriteid
	 * @param ssid
	 * @param startrow
	 * @param rowcount
	 * @param policy
	 * @return
	 */
	@GET("v1/policyalert/policy/{ulPolicyID}")
	Call<Object> GetPolicyNewsList(@Path("ulPolicyID") String ulfavouriteid, @Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount, @Query("policy") String policy);

	/**
	 * 政策首页推荐政策订阅列表
	 * 
	 * @return
	 */
	@GET("v1/policyalert/recommend")
	Call<Object> FetchProjectAlertRecommend();
	
	/**
	 * 我的政策订阅列表
	 * 
	 * @param ssid
	 * @return
	 */
	@GET("v1/policyalert")
	Call<Object> FetchProjectAlert(@Query("ssid") String ssid);
	
	/**
	 * 修改密码
	 * 
	 * @param ssid
	 * @param oldpwd
	 * @param newpwd
	 * @return
	 */
	@FormUrlEncoded
	@PUT("v2/user")
	Call<Object> UpdatePasswd(@Field("ssid") String ssid,@Field("oldpwd") String oldpwd, @Field("newpwd") String newpwd);
	
	/**
	 * 注册
	 * 
	 * @param username
	 * @param userpass
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/user")
	Call<Object> Register(@Field("username") String username, @Field("userpass") String userpass);
	
}
