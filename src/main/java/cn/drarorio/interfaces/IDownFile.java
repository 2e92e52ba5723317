package cn.drarorio.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 文件管理接口
 */
public interface IDownFile {
	/**
	 * 下载文件
	 * @param id ID号
	 * @param filename 文件名
	 * @param start 开始位置
	 *
	 */
	@Headers({"Content-Type: application/*"})
	@GET("v2/user/file/{id}")
	Call<ResponseBody> downFile(@Path("id") long id, @Query("filename") String filename,@Query("start") long start);


	/**
	 * Every part of the request is a String, including the {id} path segment. The other fields go
	 * in a form-encoded body.
	 */
	@FormUrlEncoded
	@POST("v2/group/file/{id}")
	Call<Object> AddGroupFile(@Path("id") String id, @Field("path") String path,
							  @Field("groupid") String groupid,
							  @Field("parentid") String parentid,
							  @Field("folder") String folder);

	/**
	 * 获取用户文件列表
	 * @param ssid ssid号
	 * @param startrow     起始位置
	 * @param rowcount      页面大小
	 */
	@GET("v2/user/file")
	Call<Object> FetchFileList(@Query("ssid") String ssid, @Query("startrow") int startrow,
	                           @Query("rowcount") int rowcount);

	/**
	 * 获取群文件列表
	 * @param ssid ssid号
	 * @param startrow     起始位置
	 * @param rowcount      页面大小
	 */
	@GET("v2/group/file/")
	Call<Object> FetchGroupFileList(@Query("ssid") String ssid,
									@Query("startrow") int startrow,
									@Query("rowcount") int rowcount,
									@Query("groupid") String groupid,
									@Query("parentid") String parentid);

	/**
	 * 删除文件
	 * @param ssid ssid号
	 */
	@DELETE("v2/group/file")
	Call<Object> DeleteGroupFile(@Query("ssid") String ssid,
								 @Query("uid") String uid,
								 @Query("type")   String type,
								 @Query("path")    String path,
								 @Query("groupid")    String groupid,
								 @Query("filename")    String filename
	                                     );

	/**
	 * 获取群使用容量
	 * @param id 群id号
	 */
	@GET("v2/group/file/used/{groupid}")
	Call<Object> FetchGroupUsed(@Path("groupid") String id);

	/**
	 * 获取个人使用容量
	 * @param ssid ssid号
	 */
	@GET("v2/user/file/used")
	Call<Object> FetchUsed(@Query("ssid") String ssid);

	/**
	 * 判断用户文件名是否重复
	 * @param id id号
	 * @param filename 文件名
	 */
	@GET("v2/user/file/isrepeat/{id}")
	Call<Object> FetchFileIsrepeat(@Path("id") long id, @Query("filename") String filename);

	/**
	 * 判断群文件名是否重复
	 * @param id id号
	 * @param filename 文件名
	 */
	@GET("v2/group/file/isrepeat/{id}")
	Call<Object> FetchGroupFileIsrepeat(@Path("id") long id, @Query("filename") String filename);

}
