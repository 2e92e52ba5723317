/*
 * Result callback that receives an ArrayList on success or an error message.
 */
package cn.drarorio.listener;

import java.util.ArrayList;

public abstract class ResultArrayCallBackNew {
    public abstract void onSuccess(ArrayList result);
    public abstract void onFailure(String errMsg);
}
