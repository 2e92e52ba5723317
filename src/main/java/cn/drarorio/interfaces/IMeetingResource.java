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

public interface IMeetingResource {

	/**
	 * 获取广告页
	 * 
	 * @return
	 */
	@GET("v1/meeting/ad")
	Call<Object> FetchMeetingAD();

	/**
	 * 获取热门会议
	 * 
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/meeting/hot")
	Call<Object> FetchHotMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount);

	/**
	 * 获取免费会议列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @return
	 */
	@GET("v1/meeting/free")
	Call<Object> FetchFreeMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount);

	/**
	 * 获取附近会议列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param province
	 * @param city
	 * @param region
	 * @return
	 */
	@GET("v1/meeting/near")
	Call<Object> FetchNearMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("province") String province, @Query("city") String city, @Query("region") String region);

	/**
	 * 搜索会议
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param key
	 * @return
	 */
	@GET("v1/meeting")
	Call<Object> FetchSearchMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("key") String key);

	/**
	 * 获取会议列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param type
	 * @param time
	 * @param free
	 * @param province
	 * @param city
	 * @param region
	 * @return
	 */
	@GET("v2/meeting")
	Call<Object> FetchMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String type, @Query("time") String time, @Query("free") String free, @Query("province") String province, @Query("city") String city, @Query("region") String region);

	/**
	 * 获取会议详情
	 * 
	 * @param id
	 * @param ssid
	 * @return
	 */
	@GET("v1/meeting/{id}")
	Call<Object> FetchMeetingDetail(@Path("id") long id, @Query("ssid") String ssid);

	/**
	 * 加入会议
	 * 
	 * @param ssid
	 * @param name
	 * @param mobile
	 * @param email
	 * @param other
	 * @param id
	 * @param majorticketid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/meeting/ticket")
	Call<Object> JoinMeeting(@Field("ssid") String ssid, @Field("name") String name, @Field("mobile") String mobile, @Field("email") String email, @Field("other") String other, @Field("meetingid") long id, @Field("majorticketid") long majorticketid);

	/**
	 * 重新加入会议
	 * 
	 * @param ssid
	 * @param name
	 * @param mobile
	 * @param email
	 * @param other
	 * @param meetingid
	 * @param id
	 * @return
	 */
	@FormUrlEncoded
	@PUT("v1/meeting/ticket/{id}")
	Call<Object> ReJoinMeeting(@Field("ssid") String ssid, @Field("name") String name, @Field("mobile") String mobile, @Field("email") String email, @Field("other") String other, @Field("meetingid") long meetingid, @Path("id") long id);

	/**
	 * 获取票
	 * 
	 * @param id
	 * @param ssid
	 * @return
	 */
	@GET("v1/meeting/ticket/{id}")
	Call<Object> FetchTicket(@Path("id") long id, @Query("ssid") String ssid);

	/**
	 * 会议签到
	 * 
	 * @param ssid
	 * @param code
	 * @param placeid
	 * @param meetingid
	 * @return
	 */
	@GET("v1/meeting/ticket/signin")
	Call<Object> GetSigninMeetingTicket(@Query("ssid") String ssid, @Query("code") String code, @Query("placeid") long placeid, @Query("meetingid") long meetingid);

	/**
	 * 删除当前会议
	 * 
	 * @param meetingid
	 * @param ssid
	 * @return
	 */
	@DELETE("v1/meeting/{meetingid}")
	Call<Object> DeleteFavourite(@Path("meetingid") long meetingid, @Query("ssid") String ssid);

	/**
	 * 删除所有会议
	 * 
	 * @param ssid
	 * @return
	 */
	@DELETE("v1/meeting")
	Call<Object> DeleteFavourite(@Query("ssid") String ssid);

	/**
	 * 获取会议收藏列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param ssid
	 * @return
	 */
	@GET("v1/meeting/favorite")
	Call<Object> GetMeetingFavoriteList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);

	/**
	 * 添加会议收藏
	 * 
	 * @param ssid
	 * @param meetingid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/meeting/favorite")
	Call<Object> AddFavorite(@Field("ssid") String ssid, @Field("meetingid") long meetingid);

	/**
	 * 获取会议统计
	 * 
	 * @param ticketgroupid
	 * @return
	 */
	@GET("v1/meeting/ticket/statistical/{id}")
	Call<Object> FetchMeetingStatistical(@Path("id") String ticketgroupid);

	/**
	 * 获取我的会议（报名的会议）
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param ssid
	 * @return
	 */
	@GET("v3/meeting/myMeeting")
	Call<Object> GetMyMeetingList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);

	/**
	 * 获取会议的参会人(已签到)
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param meetingid
	 * @param placeid
	 * @param ssid
	 * @return
	 */
	@GET("v1/meeting/signin")
	Call<Object> GetMyMeetingSinginMemberList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("meetingid") long meetingid, @Query("placeid") long placeid, @Query("ssid") String ssid);

	/**
	 * 添加会议地点
	 * 
	 * @param name
	 * @param meetingid
	 * @param placeid
	 * @return
	 */
	@FormUrlEncoded
	@POST("v1/meeting/place")
	Call<Object> AddMeetingPlace(@Field("placename") String name, @Field("meetingid") String meetingid, @Field("placeid") String placeid);

	/**
	 * 获取会议地点
	 * 
	 * @param meetingid
	 * @return
	 */
	@GET("v1/meeting/place/{meetingid}")
	Call<Object> FechMeetingPlaceList(@Path("meetingid") long meetingid);

	/**
	 * 删除会议地点
	 * 
	 * @param meetingid
	 * @return
	 */
	@DELETE("v1/meeting/place/{id}")
	Call<Object> deleteMeetingPlace(@Path("id") long meetingid);

	/**
	 * 创建会议
	 * 
	 * @param ssid
	 * @param meetingid
	 * @param category
	 * @param name
	 * @param province
	 * @param city
	 * @param region
	 * @param address
	 * @param starttime
	 * @param endtime
	 * @param sponsor
	 * @param organizer
	 * @param banner
	 * @param quota
	 * @param brief
	 * @param ticketType
	 * @param ticketPrice
	 * @param ticketSelltime
	 * @param ticketOvertime
	 * @param ticketSetting
	 * @param phones
	 * @param isopen
	 * @param isShowJoinBtn
	 * @param reviewPhone
	 * @param reviewEmail
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/meeting")
	Call<Object> AddMeeting(@Field("ssid") String ssid, @Field("meetingid") long meetingid, @Field("category") String category, @Field("name") String name, @Field("province") String province, @Field("city") String city, @Field("region") String region,
			@Field("address") String address, @Field("starttime") long starttime, @Field("endtime") long endtime, @Field("sponsor") String sponsor, @Field("organizer") String organizer, @Field("banner") String banner, @Field("quota") String quota,
			@Field("brief") String brief, @Field("ticketType") String ticketType, @Field("ticketPrice") String ticketPrice, @Field("ticketSelltime") long ticketSelltime, @Field("ticketOvertime") long ticketOvertime,
			@Field("ticketSetting") String ticketSetting, @Field("phones") String phones, @Field("isopen") int isopen, @Field("isShowJoinBtn") int isShowJoinBtn, @Field("reviewPhone") String reviewPhone, @Field("reviewEmail") String reviewEmail);

	/**
	 * 获取会议未参会人员
	 * 
	 * @param meetingid
	 * @param startrow
	 * @param rowcount
	 * @param wap
	 * @return
	 */
	@GET("v1/meeting/member/{meetingid}")
	Call<Object> GetMyMeetingNoSinginMemberList(@Path("meetingid") long meetingid, @Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String wap);

	/**
	 * 获取类型的会议列表
	 * 
	 * @param meetingid
	 * @return
	 */
	@GET("v1/meeting/group")
	Call<Object> FetchMeetingGroup(@Query("grouplist") String meetingid);

	/**
	 * 获取选票项
	 * 
	 * @param ssid
	 * @return
	 */
	@GET("v1/meeting/ticket/list")
	Call<Object> FetchMeetingTicket(@Query("ssid") String ssid);
	
	/**
	 * 获取报名信息列表
	 * 
	 * @param startrow
	 * @param rowcount
	 * @param meetingid
	 * @param ssid
	 * @return
	 */
	@GET("v1/meeting/ticket")
	Call<Object> FechMeetingSiginList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("meetingid") long meetingid, @Query("ssid") String ssid);
}
