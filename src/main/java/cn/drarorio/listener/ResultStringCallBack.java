/*
 * Result callback that receives a map of string keys to string values, or an error message.
 */
package cn.drarorio.listener;

import java.util.Map;

/**
 * Http解析_String
 */

public abstract class ResultStringCallBack {
    public abstract void onSuccess(Map<String,String> result);
    public abstract void onFailure(String errMsg);
}
