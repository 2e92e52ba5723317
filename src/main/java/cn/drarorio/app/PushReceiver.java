/*
 * Opens a news item when a push broadcast delivers a payload that names one. Only action 10001 is
 * handled. Its payload bytes become a JSON string, whose "newsid" value is parsed to a long and
 * passed to NewsViewActivity. Any parse failure silently skips the launch.
 */
package cn.drarorio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.drarorio.MyApplication;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle localBundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + localBundle.getInt("action"));

        // Any "action" other than 10001 falls to the default branch and is ignored.
        switch (localBundle.getInt("action")) {
            // payload message delivered by the push service
            case 10001: {

                byte[] payload = localBundle.getByteArray("payload");
                if (payload != null) {
                    // Decodes the payload with the platform default charset.
                    String pushJson = new String(payload);

                    MyApplication app = (MyApplication) context.getApplicationContext();
                    // This substring test matches "newsid" anywhere in the text, even inside a
                    // value, so the JSON parse below can still fail. That failure is swallowed by
                    // the catch.
                    if (pushJson.contains("newsid")){
                        try {
                            JSONObject obj = new JSONObject(pushJson);
                            String newsID = obj.getString("newsid");
                            // For {"newsid":"123"} this gives 123L; getString also turns a numeric
                            // 123 into "123". A value that is not a number throws
                            // NumberFormatException, so nothing is launched.
                            long nNewsId = Long.parseLong(newsID);

                            Intent intentStart = new Intent(context, NewsViewActivity.class);
                            intentStart.putExtra("newsid", nNewsId);
                            // The remaining extras are fixed: empty strings for these fields and
                            // "y" for "topnews".
                            intentStart.putExtra("type", "");
                            intentStart.putExtra("place", "");
                            intentStart.putExtra("department", "");
                            intentStart.putExtra("province", "");
                            intentStart.putExtra("city", "");
                            intentStart.putExtra("topnews", "y");
                            // A receiver's context is not an Activity, so startActivity needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentStart);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
