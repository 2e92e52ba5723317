/*
 * Static helpers for blank checks on strings, collections and text views, for money-style number
 * formatting, and for formatting epoch times as minute-precision date strings.
 */
package cn.drarorio.utils;

import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或空串（只含空白也算空）
     */
    public static boolean isEmpty(String str) {
        // trim makes an all-whitespace string such as "  " count as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * null 或没有元素
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 输入框内容为空
     */
    public static boolean isEmpty(TextView view) {
        // Reuses getEditText, so text that is only spaces counts as empty.
        return view == null || isEmpty(getEditText(view));
    }

    /**
     * 输入框/文本框内容，去掉首尾空白
     */
    public static String getEditText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /**
     * 金额：最多两位小数，去掉多余的 0，如 12.50 -> 12.5，3.0 -> 3
     */
    public static String getFormatDouble(double value) {
        // Rounds to two decimals with DecimalFormat's default half-even rule and the default
        // locale's symbols. For example, 2.345 gives "2.34".
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * 比率转百分数，如 0.956 -> 95.6
     */
    public static String getFormatDouble100(double value) {
        // For example, 0.956 becomes 95.6 after scaling, and the two-decimal format then absorbs
        // any floating-point tail.
        return getFormatDouble(value * 100);
    }

    /**
     * 秒 -> yyyy-MM-dd HH:mm
     */
    public static String toDate(long ulSeconds) {
        return toDateMill(ulSeconds * 1000);
    }

    /**
     * 毫秒 -> yyyy-MM-dd HH:mm
     */
    public static String toDateMill(long ulMillis) {
        // A new formatter is made per call and uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ulMillis));
    }
}
