/*
 * Thin wrappers that enqueue a Retrofit call and forward the reply unparsed. FetchList expects an
 * array and treats a map reply as failure, while FetchMap expects a map and treats an array as
 * failure. Each one hands the call to the activity when an activity is given. GetString turns
 * <key=value> text into JSON pairs.
 */
package cn.drarorio.viewModel;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseSearchActivity;
import cn.drarorio.common.base.BaseViewModel;
import cn.drarorio.listener.HttpCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class UtilModel extends BaseViewModel {

    public static void FetchList(BaseActivity baseActivity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Both branches pass the same string, because the first passes the constant only
                // when ret already equals it. The callback therefore always receives the ret
                // value.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        // With a null activity the call is still enqueued; only the hand-off to the activity is
        // skipped.
        if (baseActivity != null) {
            baseActivity.addRequrst(call);
        }
    }

    public static void FetchMap(BaseActivity baseActivity, Call call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The whole map, ret included, goes to the caller, which must decide for itself
                // whether the reply means success.
                callBack.onSuccess(map);

            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (baseActivity != null) {
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same handling as the BaseActivity overload, for search screens.
     */
    public static void FetchList(BaseSearchActivity baseSearchActivity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(baseSearchActivity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (baseSearchActivity != null) {
            baseSearchActivity.addRequrst(call);
        }
    }

    // Turns a sequence of <key=value> entries into comma-separated "key":"value" JSON pairs
    private static String GetString(String szData) {
        // For example, "<a=1><b=2>" yields "a":"1","b":"2". nStart marks where the current key or
        // value begins, and nNum counts the characters since then.
        StringBuilder strJson = new StringBuilder();
        int nStart = 0, nNum = 0;
        char chChar;
        String strKey = "";
        boolean bEqual = false;
        for (int i = 0; i < szData.length(); i++) {
            chChar = szData.charAt(i);
            // A '<' opens an entry only at index 0 or right after '>', so a '<' inside a value is
            // kept as part of the value.
            if (chChar == '<' && (i == 0 || szData.charAt(i - 1) == '>')) {
                nStart = i + 1;
                nNum = 0;
            } else if (chChar == '=' && !bEqual) {
                bEqual = true;
                // Because nNum is reset and then incremented on the delimiter itself, here it
                // equals i - nStart + 1, so the substring ends just before the current '='.
                strKey = szData.substring(nStart, nStart + nNum - 1);
                nStart = i + 1;
                nNum = 0;
            } else if (chChar == '>') {
                bEqual = false;
                String strValue = szData.substring(nStart, nStart + nNum - 1);
                strJson.append("\"" + strKey + "\":\"" + strValue + "\",");
            }
            nNum++;
        }

        // Drops the trailing comma. Input that contains no '>' produces no pairs and returns "".
        if (strJson.length() > 0) {
            return strJson.substring(0, strJson.length() - 1);
        } else {
            return "";
        }
    }

}
