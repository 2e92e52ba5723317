// Stand-in for ShareSDK, which no registry serves: the one-key share sheet. show() hands the title and text on to the system's share
// sheet, the apps of this device being the platforms; the callers read no answer.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String m_szTitle;
    private String m_szText;

    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        m_szTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        m_szText = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, m_szTitle).putExtra(Intent.EXTRA_TEXT, m_szText);
        context.startActivity(Intent.createChooser(send, m_szTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
