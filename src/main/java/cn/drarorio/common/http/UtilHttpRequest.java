/*
 * Hands out lazily created Retrofit service proxies for the app's REST interfaces, each cached in
 * its own static field. Each getter checks its field, creates the proxy on the first call, and
 * returns that same object on every later call. All getters except getIMyWealth build their proxy
 * from RetrofitInstance.GetRetrofitInstance(); getIMyWealth builds its own Retrofit. No getter
 * reads another's field, so they can be called in any order.
 */
package cn.drarorio.common.http;

import cn.drarorio.interfaces.IAssessResource;
import cn.drarorio.interfaces.ICalendar;
import cn.drarorio.interfaces.ICoinResource;
import cn.drarorio.interfaces.IContactsResource;
import cn.drarorio.interfaces.IDayListenResource;
import cn.drarorio.interfaces.IDownFile;
import cn.drarorio.interfaces.IHomeResource;
import cn.drarorio.interfaces.IMeetingResource;
import cn.drarorio.interfaces.IMyWealth;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.interfaces.IOrgResource;
import cn.drarorio.interfaces.IRedbagResource;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.interfaces.IToDoResource;
import cn.drarorio.interfaces.IUploadFile;
import cn.drarorio.utils.Cmd;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every field below starts as null and is set once by its matching getter; nothing in this class
 * resets them, so a created proxy is reused from then on.
 */
public class UtilHttpRequest {
	
	/**
	 * 计划通知
	 */
	private static ICalendar newsICalendar;
	/**
	 * 资源首页
	 */
	private static INewsResource newsINewsResource;
	/**
	 * 科技资源
	 */
	private static ITechnologyResource newsITechnologyResource;
	/**
	 * 每日聆听
	 */
	private static IDayListenResource newsIDayListenResource;
	/**
	 * 上传文件
	 */
	private static IUploadFile newsIUploadFile;
	/**
	 * 上传文件
	 */
	private static IUploadFile newsIUploadFileWithUrl;
	/**
	 * 我的财富
	 */
	private static IMyWealth newsIMyWealth;
	/**
	 * 会议资源
	 */
	private static IMeetingResource newsIMeetingResource;
	/**
	 * 通讯录
	 */
	private static IContactsResource contactsResource;
	/**
	 * 待办事宜
	 */
	private static IToDoResource toDoResource;
	/**
	 * 活动资源
	 */
	private static IServerResource newsIServerResource;
	/**
	 * 主页广告服务
	 */
	private static IHomeResource newsIHomeResource;
	/**
	 * 金币服务
	 */
	private static ICoinResource newsICoinResource;
	/**
	 * 机构资源
	 */
	private static  IOrgResource newsIOrgResource;
	/**
	 * 文件管理
	 */
	private static IDownFile downFile;
	/**
	 * 红包资源
	 */
	private static IRedbagResource newsIRedbagResource;
	/**
	 * 考核评价资源
	 */
	private static IAssessResource newsIAssessResource;

	/**
	 * This is the pattern the other getters repeat, except getIMyWealth: the first call creates
	 * the proxy through RetrofitInstance.GetRetrofitInstance() and stores it, and later calls skip
	 * creation and return the stored proxy.
	 */
	public static ICalendar getICalendar() {
		if (newsICalendar == null) {
			newsICalendar = RetrofitInstance.GetRetrofitInstance().create(ICalendar.class);
		}
		return newsICalendar;
	}

	public static IDayListenResource getIDayListenResource() {
		if (newsIDayListenResource == null) {
			newsIDayListenResource = RetrofitInstance.GetRetrofitInstance().create(IDayListenResource.class);
		}
		return newsIDayListenResource;
	}

	public static IMeetingResource getIMeetingResource() {
		if (newsIMeetingResource == null) {
			newsIMeetingResource = RetrofitInstance.GetRetrofitInstance().create(IMeetingResource.class);
		}
		return newsIMeetingResource;
	}

	public static IMyWealth getIMyWealth() {
		if (newsIMyWealth == null) {
			// Builds a separate Retrofit with Cmd.HttpUrl as base URL and a Gson converter rather
			// than calling RetrofitInstance, so this service takes its base URL directly from
			// Cmd.HttpUrl and gets none of the configuration RetrofitInstance applies.
			Retrofit retrofit = new Retrofit.Builder().baseUrl(Cmd.HttpUrl).addConverterFactory(GsonConverterFactory.create()).build();
			newsIMyWealth = retrofit.create(IMyWealth.class);
		}
		return newsIMyWealth;
	}

	public static INewsResource getINewsResource() {
		if (newsINewsResource == null) {
			newsINewsResource = RetrofitInstance.GetRetrofitInstance().create(INewsResource.class);
		}
		return newsINewsResource;
	}

	public static ITechnologyResource getITechnologyResource() {
		if (newsITechnologyResource == null) {
			newsITechnologyResource = RetrofitInstance.GetRetrofitInstance().create(ITechnologyResource.class);
		}
		return newsITechnologyResource;
	}

	public static IUploadFile getIUploadFile() {
		if (newsIUploadFile == null) {
			newsIUploadFile = RetrofitInstance.GetRetrofitInstance().create(IUploadFile.class);
		}
		return newsIUploadFile;
	}

	/**
	 * Caches in newsIUploadFileWithUrl, separate from the no-argument overload's field. The url
	 * only matters on the first call: once the field is set, a later call with a different url
	 * still returns the proxy built for the first url.
	 */
	public static IUploadFile getIUploadFile(String url) {
		if (newsIUploadFileWithUrl == null) {
			newsIUploadFileWithUrl = RetrofitInstance.GetRetrofitInstance(url).create(IUploadFile.class);
		}
		return newsIUploadFileWithUrl;
	}
	
	public static IContactsResource getIContactsResource() {
		if (contactsResource == null) {
			contactsResource = RetrofitInstance.GetRetrofitInstance().create(IContactsResource.class);
		}
		return contactsResource;
	}

	public static IToDoResource getIToDoResource() {
		if (toDoResource == null) {
			toDoResource = RetrofitInstance.GetRetrofitInstance().create(IToDoResource.class);
		}
		return toDoResource;
	}

	public static IServerResource getIServerResource() {
		if (newsIServerResource == null) {
			newsIServerResource = RetrofitInstance.GetRetrofitInstance().create(IServerResource.class);
		}
		return newsIServerResource;
	}

	public static IHomeResource getIHomeResource() {
		if (newsIHomeResource == null) {
			newsIHomeResource = RetrofitInstance.GetRetrofitInstance().create(IHomeResource.class);
		}
		return newsIHomeResource;
	}

	public static ICoinResource getICoinResource() {
		if (newsICoinResource == null) {
			newsICoinResource = RetrofitInstance.GetRetrofitInstance().create(ICoinResource.class);
		}
		return newsICoinResource;
	}
	public static IOrgResource getIOrgResource() {
		if (newsIOrgResource == null) {
			newsIOrgResource = RetrofitInstance.GetRetrofitInstance().create(IOrgResource.class);
		}
		return newsIOrgResource;
	}
	/**
	 * IDownFile's downFile call returns a raw ResponseBody, so file bytes are not passed through
	 * the Gson converter.
	 */
	public static IDownFile getIDownFile() {
		if (downFile == null) {
			downFile = RetrofitInstance.GetRetrofitInstance().create(IDownFile.class);
		}
		return downFile;
	}
	public static IRedbagResource getIRedbagResource() {
		if (newsIRedbagResource == null) {
			newsIRedbagResource = RetrofitInstance.GetRetrofitInstance().create(IRedbagResource.class);
		}
		return newsIRedbagResource;
	}

	public static IAssessResource getIAssessResource() {
		if (newsIAssessResource == null) {
			newsIAssessResource = RetrofitInstance.GetRetrofitInstance().create(IAssessResource.class);
		}
		return newsIAssessResource;
	}

}
