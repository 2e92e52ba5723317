/*
 * Result callback that receives a map of string keys to object values, or an error message.
 */
package cn.drarorio.listener;

import java.util.Map;

/**
 * Http解析_Map
 */

public abstract class ResultMapCallBack {
    public abstract void onSuccess(Map<String,Object> result);
    public abstract void onFailure(String errMsg);
}
