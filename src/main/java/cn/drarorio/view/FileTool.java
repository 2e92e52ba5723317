/*
 * Maps a file name to a drawable resource id for its icon, chosen by the lower-cased extension.
 * Both public methods classify the name through getFileType, which returns an index from 0 to 9.
 * They then pick from one of two parallel arrays, so the order of each array must match the TYPE_
 * constants. The Context argument is never read.
 */
package cn.drarorio.view;

import android.content.Context;

import cn.drarorio.R;

import java.util.Locale;

/**
 * 按文件扩展名取文件图标（列表用小图标，详情用大图标）。
 */
public class FileTool {

    /**
     * These values are indices into SMALL_ICONS and BIG_ICONS, so changing one means reordering
     * both arrays the same way.
     */
    private static final int TYPE_DOC = 0;
    private static final int TYPE_XLS = 1;
    private static final int TYPE_PPT = 2;
    private static final int TYPE_PDF = 3;
    private static final int TYPE_TXT = 4;
    private static final int TYPE_ZIP = 5;
    private static final int TYPE_IMAGE = 6;
    private static final int TYPE_AUDIO = 7;
    private static final int TYPE_VIDEO = 8;
    private static final int TYPE_OTHER = 9;

    private static final int[] SMALL_ICONS = {R.drawable.file_small_doc, R.drawable.file_small_xls,
            R.drawable.file_small_ppt, R.drawable.file_small_pdf, R.drawable.file_small_txt,
            R.drawable.file_small_zip, R.drawable.file_small_image, R.drawable.file_small_audio,
            R.drawable.file_small_video, R.drawable.file_small_other};

    private static final int[] BIG_ICONS = {R.drawable.file_big_doc, R.drawable.file_big_xls,
            R.drawable.file_big_ppt, R.drawable.file_big_pdf, R.drawable.file_big_txt,
            R.drawable.file_big_zip, R.drawable.file_big_image, R.drawable.file_big_audio,
            R.drawable.file_big_video, R.drawable.file_big_other};

    public static int getFileSmallIcon(Context context, String szFileName) {
        return SMALL_ICONS[getFileType(szFileName)];
    }

    public static int getFileBigIcon(Context context, String szFileName) {
        return BIG_ICONS[getFileType(szFileName)];
    }

    private static int getFileType(String szFileName) {
        // A null name, or a name with no dot at all, falls to TYPE_OTHER.
        if (szFileName == null || szFileName.lastIndexOf('.') < 0) {
            return TYPE_OTHER;
        }
        // Takes the text after the last dot, so "a.tar.gz" gives "gz" and counts as a zip. A
        // trailing dot gives an empty extension, which matches nothing and ends as TYPE_OTHER.
        // Locale.US keeps lower-casing stable whatever the device locale is.
        String szExt = szFileName.substring(szFileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        // String.matches must match the whole extension against one alternative, so "docx1"
        // matches none of these.
        if (szExt.matches("doc|docx|wps|rtf")) {
            return TYPE_DOC;
        } else if (szExt.matches("xls|xlsx|et|csv")) {
            return TYPE_XLS;
        } else if (szExt.matches("ppt|pptx|dps")) {
            return TYPE_PPT;
        } else if (szExt.equals("pdf")) {
            return TYPE_PDF;
        } else if (szExt.matches("txt|log|xml|json")) {
            return TYPE_TXT;
        } else if (szExt.matches("zip|rar|7z|tar|gz")) {
            return TYPE_ZIP;
        } else if (szExt.matches("jpg|jpeg|png|gif|bmp|webp")) {
            return TYPE_IMAGE;
        } else if (szExt.matches("mp3|wav|amr|aac|m4a|ogg|wma")) {
            return TYPE_AUDIO;
        } else if (szExt.matches("mp4|3gp|avi|mkv|mov|wmv|flv|rmvb")) {
            return TYPE_VIDEO;
        }
        return TYPE_OTHER;
    }
}
