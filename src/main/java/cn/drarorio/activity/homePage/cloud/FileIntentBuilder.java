package cn.drarorio.activity.homePage.cloud;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能打开该类型的应用打开文件（类型按扩展名取）。
 */
public class FileIntentBuilder {

    /**
     * 没有能打开该文件的应用时抛出 ActivityNotFoundException，由调用者提示
     */
    public static void viewFile(Context context, File file) throws ActivityNotFoundException {
        String szMime = null;
        String szName = file.getName();
        // lastIndexOf takes the last dot, so "a.tar.gz" is looked up as "gz"; a name without a dot
        // leaves szMime null.
        int nDot = szName.lastIndexOf('.');
        if (nDot >= 0) {
            szMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    szName.substring(nDot + 1).toLowerCase(Locale.US));
        }
        if (szMime == null) {
            // An unknown or missing extension falls back to the wildcard type, so the intent can
            // still resolve against handlers of any type.
            szMime = "*/*";
        }

        Uri uri;
        try {
            // 新系统不允许把 file:// 交给别的应用，经 FileProvider（见 res/xml/file_paths）给出
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            // 不在 file_paths 所列目录中，或宿主没有注册 provider
            uri = Uri.fromFile(file);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, szMime);
        // Lets the receiving app read the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Required when context is not an Activity, since starting an activity from another
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
