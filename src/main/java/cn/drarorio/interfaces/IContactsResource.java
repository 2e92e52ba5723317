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

/**
 * startrow and rowcount are paging pairs: the first row to return and the number of rows.
 */
public interface IContactsResource {

	/** 
     * 获取当前用户所在的所有群组列表
     * */
	@GET("v1/userGroup")
	Call<Object> FetchUserGroup( @Query("userid") long userid);

    /**
     * 按用户名或昵称查找好友
     * @param username
     * @param startrow
     * @param rowcount
     */

    @GET("v1/userFriend/search")
    Call<Object> SearchFriend( @Query("username") String username, @Query("startrow") long startrow, @Query("rowcount") long rowcount);

    /**
     * 根据ID获取个人信息
     * */
    @GET("v1/userFriend/{id}")
    Call<Object> FetchUserFriend(@Path("id") long userid);

    /**
     * @param type       类型
     * @param msgId      消息编号
     * @param imageindex	组Id
     */
    @POST("v1/imLeavewords/repeat")
    @FormUrlEncoded
    Call<Object> repeat(@Field("imageindex")  Long imageindex, @Field("msgId")   String msgId,
                                        @Field("type")   String type);
    /**
     * 搜索群
     * @param groupname
     * @param startrow
     * @param rowcount
     */
    @GET("v1/group/search")
    Call<Object> SearchGroup(@Query("username") String groupname, @Query("startrow") long startrow, @Query("rowcount") long rowcount);

    /**
     * 添加群
     * @param userid
     * @param groupname
     * @param grouptype
     * @param groupbulletin
     * @param grouptheme
     * @param groupprovince
     * @param groupcity
     * @param groupheader
     */
    @POST("v1/group")
    @FormUrlEncoded
    Call<Object> AddGroup( @Field("userid") long userid,
                           @Field("groupname") String groupname,
                           @Field("grouptype") long grouptype,
                           @Field("groupbulletin") String groupbulletin,
                           @Field("grouptheme") String grouptheme,
                           @Field("groupprovince") String groupprovince,
                           @Field("groupcity") String groupcity,
                           @Field("groupheader") int groupheader);
    
    /**
     * 获取群信息
     * @param userid
     */
    @GET("v1/group")
    Call<Object> FetchGroup( @Query("userid") long userid);

    /**
     * 获取群成员
     *
     * @param groupid 群id
     */
    @GET("v1/group/members")
    Call<Object> FetchGroupMember( @Query("groupid") long groupid);

    /**
     * 获取群文件栏目
     *
     * @param userid 用户id
     */
    @GET("v1/department")
    Call<Object> FetchDepart(@Query("userid") long userid);

    /**
     * 获取群文件栏目成员
     *
     * @param Departid 栏目id
     */
    @GET("v1/department/item/{id}")
    Call<Object> FetchDepartMember(@Path("id") long Departid);
    
    /**
     * 获取用户或群变动信息
     * @param groupid
     */
    @GET("v1/userFriend/recentuser")
    Call<Object> FetchUserContactList(@Query("userid") long groupid);
    
    /**
     * 获取群组变动信息
     * @param groupid
     */
    @GET("v1/userFriend/recentgroup")
    Call<Object> FetchGroupContactList( @Query("userid") long groupid);
    
    /**
     * 获取指定用户聊天
     * @param userid
     * @param friendid
     * @param startrow
     * @param rowcount
     * @param key
     */
    @GET("v1/imLeavewords/userleaveword")
    Call<Object> FetchUserLeaveWord( @Query("userid") long userid,
    		                         @Query("friendid") long friendid,
                                     @Query("startrow") long startrow,
                                     @Query("rowcount") long rowcount,
                                     @Query("key") String key);
    
    /**
     * 获取指定群组聊天
     * @param userid
     * @param groupid
     * @param startrow
     * @param rowcount
     * @param key
     */
    @GET("v1/imLeavewords/groupleaveword")
    Call<Object> FetchGroupLeaveWord( @Query("userid") long userid,
                                      @Query("groupid") long groupid,
                                      @Query("startrow") long startrow,
                                      @Query("rowcount") long rowcount,
                                      @Query("key") String key);

    /**
     * 获取指定群组
     * @param groupid
     */
    @GET("v1/imLeavewords/group/{id}")
    Call<Object> FetchGroupLeaveword( @Path("id") long groupid);

    /**
     * 获取指定用户
     * @param userid
     */
    @GET("v1/imLeavewords/{id}")
    Call<Object> FetchUserLeaveword( @Path("id") long userid);

    /**
     * 删除用户聊天记录
     * @param fromuserid
     * @param touserid
     */
    @DELETE("v1/imLeavewords/user")
    Call<Object> DeleteUserWord( @Query("fromuserid") Long fromuserid, @Query("touserid") Long touserid);

    /**
     * 删除群组聊天记录
     * @param userid
     * @param groupid
     */
    @DELETE("v1/imLeavewords/group")
    Call<Object> DeleteGroupWord( @Query("userid") Long userid, @Query("groupid") Long groupid);

    /**
     * 删除个人聊天消息
     * @param userid
     * @param msgId
     */
    @DELETE("v1/imLeavewords/userword")
    Call<Object> DeleteUserWordByWordId( @Query("userid") Long userid, @Query("msgId") String msgId);

    /**
     * 删除群聊天消息
     * @param userid
     * @param msgId
     */
    @DELETE("v1/imLeavewords/groupword")
    Call<Object> DeleteGroupWordByWordId( @Query("userid") Long userid, @Query("msgId") String msgId);

    /**
     * 获取邀请好友地址
     * @param ssid
     * @param phone
     */
    @POST("v1/invite")
    @FormUrlEncoded
    Call<Object> InviteFriend( @Field("ssid") String ssid, @Field("mobile") String phone);
    
    /**
     * 获取公告信息
     * @param userid 用户id
     */
    @GET("v1/bulletin")
    Call<Object> FetchBulletin(@Query("userid") long userid);
    
    /**
     * 获取群排名
     * @param startrow
     * @param rowcount
     */
    @GET("v1/group/groupRank")
    Call<Object> FetchGroupRank(@Query("startrow") long startrow,
                                @Query("rowcount") long rowcount

    );

    /**
     * 获取聊天语音
     * @param type 类型
     * @param msgId 消息编号
     */
    @GET("v1/chat/chatvoice")
    Call<Object> FetchChatVoice(@Query("type") String type, @Query("msgId") String msgId);
    /**
     * 更新getuiID
     * @param ssid ssid号
     * @param clientid clientid
     */
    @PUT("v2/user/getuiinfo/")
    @FormUrlEncoded
    Call<Object> updateClientId(@Field("ssid") String ssid, @Field("clientid") String clientid);
}
