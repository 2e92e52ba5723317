/*
 * Static helpers shared across the app. Init must run first: it stores the application context
 * used by getWindowWidth, getWindowHeight and dip2px(float), and creates the storage folders whose
 * paths go into the public static fields; SaveBitmap writes under PIC_DIR. Time helpers take
 * seconds or milliseconds, convert to milliseconds and all format through Format; the chat-style
 * ones choose between today, yesterday and this year through DaysAgo and IsThisYear. Emotion codes
 * map two-digit numbers to EMOTIONS indexes, daily traffic subtracts a per-day baseline kept
 * through SetMgr, and the progress dialog is one static field shared by all callers.
 */
package cn.drarorio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.impl.SetMgr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具：目录、屏幕尺寸、时间文字、IM 文字、二维码、列表操作栏动画等。
 * 时间参数：名字里带 Times/Minutes 的取毫秒，其余取秒（与 getUnixTime 一致）。
 */
public class CMTool {
    /**
     * Init assigns each of these an absolute path after creating the folder; none of them is set
     * before Init runs.
     */
    public static String PIC_DIR = "";          //图片（缓存、二维码名片）
    public static String DOWNLOAD_DIR = "";     //下载文件
    public static String UPLOAD_TEMP_DIR = "";  //上传断点记录、压缩小图
    public static String WEB_DIR = "";          //WebView 缓存
    public static String RECORD_DIR = "";       //语音

    /**
     * Application context saved by Init; the overloads without a Context parameter read it, so
     * calling them before Init throws NullPointerException.
     */
    private static Context m_context;
    /**
     * The dialog progressDialogShow opened last, kept so progressDialogDismiss can close it from
     * any caller.
     */
    private static ProgressDialog m_progressDialog;

    /** 表情长图 R.mipmap.emotion 的 60 格，序号即格子下标；消息里写作 /:NN */
    private static final String[] EMOTIONS = {
            "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
            "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
            "偷笑", "愉快", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "悠闲",
            "奋斗", "咒骂", "疑问", "嘘", "晕", "疯了", "衰", "骷髅", "敲打", "再见",
            "擦汗", "抠鼻", "鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈",
            "快哭了", "阴险", "亲亲", "吓", "可怜", "菜刀", "西瓜", "啤酒", "篮球", "乒乓"};
    /**
     * Exactly two digits after "/:", so codes run from 00 to 99; "/:05" gives group "05", index 5,
     * "流泪". Codes from 60 up have no entry and stay as written.
     */
    private static final Pattern EMOTION_CODE = Pattern.compile("/:(\\d\\d)");
    private static final String PICTURE_CODE = "/:<bo";

    /** 群类型，下标即类型 ID */
    private static final String[] GROUP_TYPES = {"同事", "同学", "朋友", "亲友", "行业交流", "兴趣爱好", "其他"};

    /**
     * getBankList copies this into a new ArrayList, so callers can change their list without
     * touching the array.
     */
    private static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
            "招商银行", "中国邮政储蓄银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行", "广发银行",
            "平安银行", "兴业银行", "浦发银行"};

    public static void Init(Context context) {
        // The application context is preferred so the static field does not keep the caller's
        // Activity alive; the passed context is kept only when it has none.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then.
        File base = m_context.getExternalFilesDir(null);
        if (base == null) {
            base = m_context.getFilesDir();
        }
        PIC_DIR = MakeDir(base, "pic");
        DOWNLOAD_DIR = MakeDir(base, "download");
        UPLOAD_TEMP_DIR = MakeDir(base, "upload");
        WEB_DIR = MakeDir(base, "web");
        RECORD_DIR = MakeDir(base, "record");
        // Subfolders that saveUserBitmap, saveGroupBitmap and saveTicketBitmap write into;
        // SaveBitmap also creates them on demand.
        MakeDir(new File(PIC_DIR), "user");
        MakeDir(new File(PIC_DIR), "group");
        MakeDir(new File(PIC_DIR), "ticket");
    }

    private static String MakeDir(File parent, String szName) {
        File dir = new File(parent, szName);
        // The mkdirs result is ignored: an existing folder is fine, and the path is returned even
        // if creation failed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    ///////////////////////////////// 设备 /////////////////////////////////

    public static boolean CheckNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            // Only this app's own process is checked; it counts as foreground only at
            // IMPORTANCE_FOREGROUND, and a missing entry gives false.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowsWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getWindowWidth() {
        return getScreenWidth(m_context);
    }

    public static int getWindowsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowHeight() {
        return getWindowsHeight(m_context);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int Dp2Px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(float dpValue) {
        return dip2px(m_context, dpValue);
    }

    /**
     * 当前 unix 时间（秒）
     */
    public static long getUnixTime() {
        // Integer division drops the milliseconds, giving the seconds every seconds-based helper
        // here expects.
        return System.currentTimeMillis() / 1000;
    }

    ///////////////////////////////// 时间文字 /////////////////////////////////

    private static String Format(String szPattern, long ulMillis) {
        // A new SimpleDateFormat per call uses the default locale and time zone and is never
        // shared between threads; non-Latin characters in a pattern, as in "昨天 HH:mm", are copied
        // literally.
        return new SimpleDateFormat(szPattern).format(new Date(ulMillis));
    }

    /** 距今天的天数：0 今天，1 昨天 */
    private static long DaysAgo(long ulSeconds) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Anything at or after local midnight today, future times included, gives 0; earlier times
        // count whole days back plus one. 23:00 yesterday is 1 h before midnight, so 0 + 1 = 1;
        // 23:00 two days back is 25 h before, so 1 + 1 = 2.
        long diff = today.getTimeInMillis() - ulSeconds * 1000;
        return diff <= 0 ? 0 : diff / 86400000L + 1;
    }

    private static boolean IsThisYear(long ulSeconds) {
        // Compares the four-digit year strings of the given time and of now.
        return Format("yyyy", ulSeconds * 1000).equals(Format("yyyy", System.currentTimeMillis()));
    }

    /**
     * 聊天/消息时间（秒）：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
     */
    public static String getFormatedTime(long ulSeconds) {
        long days = DaysAgo(ulSeconds);
        // Future times land in this first branch because DaysAgo returns 0 for them.
        if (days == 0) {
            return Format("HH:mm", ulSeconds * 1000);
        } else if (days == 1) {
            return Format("昨天 HH:mm", ulSeconds * 1000);
        } else if (IsThisYear(ulSeconds)) {
            return Format("MM-dd HH:mm", ulSeconds * 1000);
        }
        return Format("yyyy-MM-dd HH:mm", ulSeconds * 1000);
    }

    /**
     * 列表里的短时间（秒）：今天 HH:mm，昨天 "昨天"，今年 MM-dd，更早 yyyy-MM-dd
     */
    public static String getFormatedTimeContact(long ulSeconds) {
        long days = DaysAgo(ulSeconds);
        if (days == 0) {
            return Format("HH:mm", ulSeconds * 1000);
        } else if (days == 1) {
            return "昨天";
        } else if (IsThisYear(ulSeconds)) {
            return Format("MM-dd", ulSeconds * 1000);
        }
        // Earlier years show the full date without the time.
        return getDayTime(ulSeconds);
    }

    /**
     * 资讯发布时间（秒）：一分钟内"刚刚"，一小时内"N分钟前"，一天内"N小时前"，否则 yyyy-MM-dd
     */
    public static String getNewsFormatedTime(long ulSeconds) {
        long diff = getUnixTime() - ulSeconds;
        // A future time makes diff negative, fails every branch and shows the date. Each unit
        // truncates: 150 s ago gives "2分钟前", 7199 s gives "1小时前".
        if (diff >= 0 && diff < 60) {
            return "刚刚";
        } else if (diff >= 0 && diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff >= 0 && diff < 86400) {
            return diff / 3600 + "小时前";
        }
        return getDayTime(ulSeconds);
    }

    public static String getNewsFormatedTime(Date date) {
        // Milliseconds are truncated to whole seconds.
        return getNewsFormatedTime(date.getTime() / 1000);
    }

    /**
     * 不用"N分钟前"等说法的日期（秒）：yyyy-MM-dd
     */
    public static String getNewsFormatedTimeNo(long ulSeconds) {
        return getDayTime(ulSeconds);
    }

    /**
     * 日期（秒）：yyyy-MM-dd
     */
    public static String getDayTime(long ulSeconds) {
        return getDayTimes(ulSeconds * 1000);
    }

    /**
     * 日期（毫秒）：yyyy-MM-dd
     */
    public static String getDayTimes(long ulMillis) {
        return Format("yyyy-MM-dd", ulMillis);
    }

    /**
     * 日期（毫秒）：yyyy-MM-dd（发布需求时再按这个格式读回）
     */
    public static String getAllTimesDate(long ulMillis) {
        return getDayTimes(ulMillis);
    }

    /**
     * 不带年份（秒）：MM-dd HH:mm
     */
    public static String getUnyearTime(long ulSeconds) {
        return Format("MM-dd HH:mm", ulSeconds * 1000);
    }

    /**
     * 日期时间（秒）：yyyy-MM-dd HH:mm
     */
    public static String getAllTime(long ulSeconds) {
        return getAllTimeMinutes(ulSeconds * 1000);
    }

    /**
     * 日期时间（毫秒）：yyyy-MM-dd HH:mm（发布会议时再按这个格式读回）
     */
    public static String getAllTimeMinutes(long ulMillis) {
        return Format("yyyy-MM-dd HH:mm", ulMillis);
    }

    /**
     * 完整日期时间（毫秒）：yyyy-MM-dd HH:mm:ss
     */
    public static String getAllTimes(long ulMillis) {
        return Format("yyyy-MM-dd HH:mm:ss", ulMillis);
    }

    /**
     * 完整日期时间（秒）：yyyy-MM-dd HH:mm:ss
     */
    public static String getAllTimes1000(long ulSeconds) {
        return getAllTimes(ulSeconds * 1000);
    }

    /**
     * 距截止时间（秒）还剩多久："还剩N天" / "还剩N小时" / "还剩N分钟"
     */
    public static String getDifferDayTime(long ulSeconds) {
        // Past deadlines clamp to 0 and read "还剩0分钟". Each unit truncates: 90000 s gives "还剩1天",
        // 3599 s gives "还剩59分钟".
        long diff = Math.max(ulSeconds - getUnixTime(), 0);
        if (diff >= 86400) {
            return "还剩" + diff / 86400 + "天";
        } else if (diff >= 3600) {
            return "还剩" + diff / 3600 + "小时";
        }
        return "还剩" + diff / 60 + "分钟";
    }

    /**
     * 时间（秒）是否已经过去
     */
    public static boolean getCompareToTime(long ulSeconds) {
        // Strictly earlier than now, so the current second itself is not yet past.
        return ulSeconds < getUnixTime();
    }

    /**
     * 某月（1-12）第一天 0 点（秒）
     */
    public static long getMonthStartDay(int nYear, int nMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so after setting the year, the zero-based month and day 1,
        // the result is local midnight; nMonth 12 becomes Calendar month 11.
        calendar.clear();
        calendar.set(nYear, nMonth - 1, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 某月（1-12）最后一秒（秒）
     */
    public static long getMonthEndDay(int nYear, int nMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(nYear, nMonth - 1, 1);
        // Adding one month and subtracting one second yields the last second of nMonth; December
        // rolls into January of the next year, so it needs no special case.
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() / 1000 - 1;
    }

    ///////////////////////////////// IM 文字 /////////////////////////////////

    public static String getOnlineStatus(short usStatus) {
        switch (usStatus) {
            case Cmd.IMS_USER_STATUS_ONLINE:
                return "在线";
            case Cmd.IMS_USER_STATUS_BUSY:
                return "忙碌";
            case Cmd.IMS_USER_STATUS_LEAVE:
                return "离开";
            case Cmd.IMS_USER_STATUS_HIDE:
                return "隐身";
            default:
                // Any status not listed, unknown values included, reads as offline.
                return "离线";
        }
    }

    public static String getOnlineClient(String szClient) {
        if (Cmd.IMS_CLIENT_ANDROID.equals(szClient) || Cmd.IMS_CLIENT_IOS.equals(szClient)
                || Cmd.IMS_CLIENT_WP.equals(szClient)) {
            return "手机";
        } else if (Cmd.IMS_CLIENT_WEB.equals(szClient)) {
            return "网页";
        }
        // Any client value not matched above reads as computer.
        return "电脑";
    }

    public static String getGroupType(long ulType) {
        // The range check runs before the cast to int; anything outside 0 to 6 maps to the last
        // type, "其他".
        if (ulType >= 0 && ulType < GROUP_TYPES.length) {
            return GROUP_TYPES[(int) ulType];
        }
        return GROUP_TYPES[GROUP_TYPES.length - 1];
    }

    public static long getGroupTypeID(String szType) {
        int index = Arrays.asList(GROUP_TYPES).indexOf(szType);
        // An unknown name maps to 6, the index of "其他", mirroring getGroupType.
        return index >= 0 ? index : GROUP_TYPES.length - 1;
    }

    /**
     * 消息预览：表情码 /:NN 换成 [名称]，图片码 /:<bo 换成 [图片]
     */
    public static String EmotionToChianReplace(String szMsg) {
        if (szMsg == null) {
            return "";
        }
        // Pictures are replaced first; "/:<" is not followed by digits, so EMOTION_CODE never
        // matches inside a picture code.
        szMsg = szMsg.replace(PICTURE_CODE, "[图片]");
        Matcher matcher = EMOTION_CODE.matcher(szMsg);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // Codes from 60 to 99 keep their original text: "/:13" becomes "[呲牙]" while "/:75"
            // stays as it is.
            String szText = index < EMOTIONS.length ? "[" + EMOTIONS[index] + "]" : matcher.group();
            // quoteReplacement keeps any "$" or "\" in the replacement from being read as a group
            // reference or an escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(szText));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 表情码 /:NN 和 [名称] 换成 &lt;img src="N"&gt;，供 Html.fromHtml 按表情长图下标取图
     */
    public static String EmotionReplace(String szMsg) {
        if (szMsg == null) {
            return "";
        }
        Matcher matcher = EMOTION_CODE.matcher(szMsg);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // The src holds the EMOTIONS index, so "/:00" becomes <img src="0">; codes from 60 up
            // are left as written.
            String szText = index < EMOTIONS.length ? "<img src=\"" + index + "\">" : matcher.group();
            matcher.appendReplacement(sb, Matcher.quoteReplacement(szText));
        }
        matcher.appendTail(sb);
        String szResult = sb.toString();
        // Bracketed names typed as text, such as "[微笑]", get the same tag after the codes are
        // done, so both spellings end up identical.
        for (int i = 0; i < EMOTIONS.length; i++) {
            szResult = szResult.replace("[" + EMOTIONS[i] + "]", "<img src=\"" + i + "\">");
        }
        return szResult;
    }

    /**
     * HTML 转纯文本（去标签、转义字符、图片占位符）
     */
    public static String HtmlText(String szHtml) {
        if (szHtml == null) {
            return "";
        }
        // Html.fromHtml puts U+FFFC where an image was; it is removed and the surrounding
        // whitespace trimmed.
        return Html.fromHtml(szHtml).toString().replace("\uFFFC", "").trim();
    }

    ///////////////////////////////// 图片、二维码 /////////////////////////////////

    public static Bitmap Create2DCode(Context context, String szText) throws WriterException {
        // 200 dp in pixels, so the code has the same on-screen size at any density.
        int nSize = dip2px(context, 200);
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 so that Chinese text is encoded as such; a margin of one module keeps the quiet
        // zone thin.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // Encoding problems, such as text too long for a QR code, reach the caller as
        // WriterException.
        BitMatrix matrix = new QRCodeWriter().encode(szText, BarcodeFormat.QR_CODE, nSize, nSize, hints);
        // The size is read back from the matrix rather than assumed to be nSize.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) lives at y * width + x, black for a set module and
                // white otherwise.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** 图片存成 PIC_DIR/szFolder/szName（PNG） */
    public static void SaveBitmap(Bitmap bitmap, String szFolder, String szName) {
        // The folder is created here too, so saving works even if Init's subfolders are gone.
        File dir = new File(PIC_DIR, szFolder);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, szName));
            try {
                // PNG is lossless, so the quality of 100 is ignored; the stream closes in finally
                // whatever compress does.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failures are only printed; callers are not told that the file is missing.
            e.printStackTrace();
        }
    }

    /** 用户名片二维码 -> PIC_DIR/user/&lt;id&gt;-scan.bmp */
    public static void saveUserBitmap(Bitmap bitmap, long ulUserID) {
        // An existing file for the same ID is overwritten, since FileOutputStream truncates it.
        SaveBitmap(bitmap, "user", ulUserID + "-scan.bmp");
    }

    /** 群名片二维码 -> PIC_DIR/group/&lt;id&gt;-scan.bmp */
    public static void saveGroupBitmap(Bitmap bitmap, long ulGroupID) {
        SaveBitmap(bitmap, "group", ulGroupID + "-scan.bmp");
    }

    /** 电子票二维码 -> PIC_DIR/ticket/&lt;id&gt;-ticketscan.bmp */
    public static void saveTicketBitmap(Bitmap bitmap, long ulTicketID) {
        SaveBitmap(bitmap, "ticket", ulTicketID + "-ticketscan.bmp");
    }

    /**
     * 头像照片地址
     */
    public static String getHeaderUrl(long ulHeaderPhoto, long ulUserID) {
        // Both values are numbers, so no URL encoding is needed; the base comes from Cmd.HttpUrl.
        return Cmd.HttpUrl + "v1/image/header?userid=" + ulUserID + "&picid=" + ulHeaderPhoto;
    }

    /**
     * 省内存地读取图片资源（RGB_565）
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha, so transparent images
        // lose their transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getBmp(Context context, int resId) {
        return readBitMap(context, resId);
    }

    ///////////////////////////////// 其它 /////////////////////////////////

    /**
     * 字节数转文字：B / KB / MB / GB
     */
    public static String getFileSize(long ulSize) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Powers of 1024 with two decimals: 1023 gives "1023B", 1536 gives "1.50KB", 3145728 gives
        // "3.00MB"; anything from 1 GiB up is shown in GB.
        if (ulSize < 1024) {
            return ulSize + "B";
        } else if (ulSize < 1024L * 1024) {
            return df.format(ulSize / 1024.0) + "KB";
        } else if (ulSize < 1024L * 1024 * 1024) {
            return df.format(ulSize / (1024.0 * 1024)) + "MB";
        }
        return df.format(ulSize / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String GetFormatTraffic(long ulBytes) {
        return getFileSize(ulBytes);
    }

    public static long GetAllTrafficRxBytes(Context context) {
        // TrafficStats returns UNSUPPORTED (-1) on devices without per-UID stats; max turns that
        // into 0.
        return Math.max(TrafficStats.getUidRxBytes(context.getApplicationInfo().uid), 0);
    }

    public static long GetAllTrafficTxBytes(Context context) {
        return Math.max(TrafficStats.getUidTxBytes(context.getApplicationInfo().uid), 0);
    }

    public static long GetTodayTrafficRxBytes(Context context) {
        // Today's usage is the current counter minus the counter recorded at today's first query.
        return GetAllTrafficRxBytes(context) - TodayBase(context, "traffic_rx", GetAllTrafficRxBytes(context));
    }

    public static long GetTodayTrafficTxBytes(Context context) {
        return GetAllTrafficTxBytes(context) - TodayBase(context, "traffic_tx", GetAllTrafficTxBytes(context));
    }

    /**
     * 今天第一次查看时的流量计数（存在设置里，换天或计数被清零后重记）
     */
    private static long TodayBase(Context context, String szKey, long ulNow) {
        String szToday = getDayTimes(System.currentTimeMillis());
        long ulBase = ulNow;
        // Stored as "yyyy-MM-dd,count"; a missing or malformed value fails the checks below and is
        // rewritten.
        String[] saved = SetMgr.GetString(szKey, "").split(",");
        if (saved.length == 2 && saved[0].equals(szToday)) {
            // A stored count that is not a number throws NumberFormatException here.
            ulBase = Long.parseLong(saved[1]);
        }
        // Rebased when the day changed or the counter fell below the base: with a base of 5000, a
        // reading of 8000 gives today's usage 3000, while a reading of 3000 resets the base to
        // 3000 and gives 0.
        if (ulBase > ulNow || !saved[0].equals(szToday)) {
            ulBase = ulNow;
            SetMgr.PutString(szKey, szToday + "," + ulNow);
        }
        return ulBase;
    }

    public static boolean isInteger(String str) {
        // matches needs the whole string: "-12" passes, "+12" and "1.0" do not.
        return str != null && str.matches("-?\\d+");
    }

    public static boolean isNumber(String str) {
        // The fraction needs digits after the dot, so "1.5" passes and "1." fails.
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean getIsMobile(String str) {
        // Eleven digits: a leading 1, a second digit from 3 to 9, then nine more.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    public static boolean getIsEmail(String str) {
        // A local part of word characters, dots, plus and minus signs; the domain needs at least
        // one dot.
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 网址的 HTTP 状态码，连接失败为 -1（阻塞，须在后台线程调用）
     */
    public static int getRespStatus(String szUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(szUrl).openConnection();
            // Five-second connect and read timeouts bound the wait; any failure, from a bad URL to
            // a timeout, returns -1.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            return conn.getResponseCode();
        } catch (Exception e) {
            return -1;
        } finally {
            if (conn != null) {
                // The connection is released whether or not a code was read.
                conn.disconnect();
            }
        }
    }

    public static List<String> getBankList() {
        return new ArrayList<String>(Arrays.asList(BANKS));
    }

    /**
     * 与某用户聊天：本地有他的信息就打开聊天，否则请求加为临时好友（回复后由 MainActivity 打开聊天）
     */
    public static void jumpContact(Context context, long ulUserID) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        // The cast requires the application object to be a MyApplication.
        ImsUserInfo userInfo = application.GetUserInfo(ulUserID);
        if (userInfo == null) {
            // Without local info, only the temporary friend request is sent; no screen opens here.
            application.m_IMCImpl.AddTempFriend(ulUserID);
            return;
        }
        Intent intent = new Intent(context, UserChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cn.drarorio.ImsUserInfo", userInfo);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added only then.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void progressDialogShow(Activity activity, boolean bShow) {
        // Passing false does nothing; it does not close an open dialog.
        if (!bShow) {
            return;
        }
        // Any previous dialog is closed first, so the static field never loses track of one that
        // is showing.
        progressDialogDismiss();
        m_progressDialog = new ProgressDialog(activity);
        m_progressDialog.setMessage("加载中...");
        m_progressDialog.show();
    }

    public static void progressDialogDismiss() {
        if (m_progressDialog != null) {
            if (m_progressDialog.isShowing()) {
                m_progressDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a later show starts fresh.
            m_progressDialog = null;
        }
    }

    /**
     * 列表行的操作栏从右侧滑入
     */
    public static void showTools(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.in_from_right));
    }

    /**
     * 操作栏向右滑出，结束后从行里移除
     */
    public static void hideTools(final Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted instead of done inside onAnimationEnd, so the parent is not
                // changed while it is still handling the finished animation.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        hideToolsFast(context, view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 操作栏立即移除
     */
    public static void hideToolsFast(Context context, View view) {
        // clearAnimation first stops a running slide; a view with no parent is left alone.
        view.clearAnimation();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * 按屏宽定高（父布局为 LinearLayout）：宽 = (屏宽 - fMarginDp) / fColumns，高 = 宽 * nHeight / nWidth
     */
    public static void setHeightLinearLayout(Context context, View view, int nWidth, int nHeight, float fColumns, float fMarginDp) {
        // Example: a 1080 px screen, a 20 dp margin at density 3 (60 px) and 2 columns give a
        // width of 510; a 16 by 9 ratio gives 510 * 9 / 16 = 286.875, truncated to 286.
        int height = CountHeight(context, nWidth, nHeight, fColumns, fMarginDp);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Existing LayoutParams are reused so their width and parent-specific fields stay; new
        // MATCH_PARENT ones are built only when the view has none.
        view.setLayoutParams(lp != null ? SetHeight(lp, height) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 同 setHeightLinearLayout，父布局为 RelativeLayout
     */
    public static void setHeightRelativeLayout(Context context, View view, int nWidth, int nHeight, int nColumns, int nMarginDp) {
        int height = CountHeight(context, nWidth, nHeight, nColumns, nMarginDp);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // As above, but a view without params gets RelativeLayout.LayoutParams; the int arguments
        // widen to float.
        view.setLayoutParams(lp != null ? SetHeight(lp, height) : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private static int CountHeight(Context context, int nWidth, int nHeight, float fColumns, float fMarginDp) {
        float itemWidth = (getScreenWidth(context) - dip2px(context, fMarginDp)) / fColumns;
        // Float division, so nWidth 0 gives infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        return (int) (itemWidth * nHeight / nWidth);
    }

    private static ViewGroup.LayoutParams SetHeight(ViewGroup.LayoutParams lp, int height) {
        // Mutates and returns the same object; setLayoutParams still has to be called to trigger a
        // new layout.
        lp.height = height;
        return lp;
    }
}
