/*
 * Wraps org.json lookups and one shared Gson so that callers get a value or a default instead of
 * an exception. Each key lookup parses the text again. On any JSONException, whether from bad
 * text, a missing key or a wrong type, it prints the trace and returns an empty string, 0 or
 * false. Gson conversions print the error and return null, and isGoodJson reports whether the text
 * parses.
 */
package cn.drarorio.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

	/**
	 * Gson instances are thread-safe, so this single static one serves all conversions.
	 */
	public static Gson gson = new Gson();

	public static String getArrayString(String json, String key){
		String str = "";
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray(key);
			// Re-serializes the array; a key holding an object or a scalar throws and leaves the
			// empty string.
			str = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取String类型数据
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getString(String json, String key)
	{
		String string = "";
		try {
			JSONObject obj = new JSONObject(json);
			string = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	public static String getString(JSONObject obj, String key)
	{
		String string = "";
		try {
			string = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * 获取int类型数据
	 * @param json
	 * @param key
	 * @return
	 */
	public static int getInt(String json, String key)
	{
		int num = 0;
		try {
			JSONObject obj = new JSONObject(json);
			num = obj.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 获取boolean类型数据
	 * @param json
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(String json, String key)
	{
		boolean bool = false;
		try {
			JSONObject obj = new JSONObject(json);
			bool = obj.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * 将JSON字符串解析为指定对象
	 * @param clazz 类型
	 * @param json JSON字符串
	 * @return
	 */
	public static <T> T convertJsonToObject(String json, Class<T> clazz){
		T t = null;
		try {
			// Gson also returns null for null input, so null means either no input or a parse
			// error.
			t = gson.fromJson(json, clazz);
		} catch (Exception e) {
			System.out.println("解析JsonToObject错误:" + e.toString());
		}
		return t;
	}

	/**
	 * 将JSON字符串解析为指定List
	 * @param clazz 类型
	 * @param json JSON字符串
	 * @return
	 */
	public static <T> List<T> convertJsonToList(String json, Type clazz){
		List<T> list =null ;
		try {
			// clazz must be the full list type, such as one from a TypeToken. A raw List type
			// gives elements Gson picks itself, e.g. LinkedTreeMap for objects.
			list = gson.<List<T>>fromJson(json, clazz);
		} catch (Exception e) {
			System.out.println("解析JsonToList错误:" + e.toString());
		}
		return list;
	}

	/**
	 * 将指定对象转换为JSON格式数据
	 * @param clazz 指定对象
	 * @return
	 */
	public static String getJson(Object clazz) {
		String json = null;
		try {
			json = gson.toJson(clazz);
		} catch (Exception e) {
			System.out.println("解析getJson错误:" + e.toString());
		}
		return json;
	}

	/**
	 * 将指定对象转换为JSON格式数据
	 * @param clazz 指定对象
	 * @return
	 */
	public static String getJson(List<Type> clazz) {
		// For a List<Type> argument the compiler picks this overload over the Object one; the
		// output is the same.
		String json = null;
		try {
			json = gson.toJson(clazz);
		} catch (Exception e) {
			System.out.println("解析getJson错误:" + e.toString());
		}
		return json;
	}

	/**
	 * 判断字符串JSON格式是否正确
	 * @param goodJson JSON字符串
	 * @return 字符串JSON格式ture：是/false：否
	 */
	public static boolean isGoodJson(String goodJson){
		if(StringUtils.isEmpty(goodJson)) {
			return false;
		}
		boolean bool = false;
		try {
			// Gson's JsonParser reads leniently, so text that is not strict JSON, such as an
			// unquoted word, can still pass; only a JsonParseException counts as failure.
			new JsonParser().parse(goodJson);
			bool = true;
		} catch(JsonParseException e) {
			System.out.println("错误的json格式:" + goodJson);
			bool = false;
		}
		return bool;
	}

	public static String convertListToJson(List<String> time) {
		String json = "[]";
		try {
			// Gson writes a null list as the text null; the default [] remains only if
			// serialization throws.
			json = gson.toJson(time);
		} catch (Exception e) {
			System.out.println("解析getJson错误:" + e.toString());
		}
		return json;
	}
}
