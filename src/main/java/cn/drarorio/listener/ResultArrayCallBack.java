/*
 * Result callback that receives a List on success or an error message.
 */
package cn.drarorio.listener;

import java.util.List;

public abstract class ResultArrayCallBack {
    public abstract void onSuccess(List result);
    public abstract void onFailure(String errMsg);
}
