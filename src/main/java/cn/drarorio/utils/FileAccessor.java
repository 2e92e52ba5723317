/*
 * Makes a reduced JPEG copy of an image for upload and returns the copy's absolute path. It reads
 * only the bounds first to pick a power-of-two sample size, then decodes and compresses the bitmap
 * into the upload temp directory.
 */
package cn.drarorio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件访问工具
 */
public class FileAccessor {
    private static final int MAX_SIDE = 800;   //压缩后长边不超过的像素
    private static final int QUALITY = 80;     //JPEG 质量

    /**
     * 把图片压缩成一份小图（长边约 800 像素，JPEG），存到上传临时目录，返回小图路径
     */
    public static String getSmallPicture(String szPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(szPath, options);
        // For an unreadable file both bounds stay negative, so the sample size stays 1 and the
        // real decode below returns null.
        int nSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles only while halving again keeps the long side at or above MAX_SIDE, so the
        // decoded long side ends below 1600. For example, 3000 px gives a sample size of 2 and a
        // decoded long side of 1500.
        while (nSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(szPath, options);
        if (bitmap == null) {
            throw new IOException("无法解码图片：" + szPath);
        }
        File dir = new File(CMTool.UPLOAD_TEMP_DIR);
        dir.mkdirs();
        // Keeps the source file name behind "small_", so a later call for the same name overwrites
        // the earlier copy.
        File small = new File(dir, "small_" + new File(szPath).getName());
        FileOutputStream out = new FileOutputStream(small);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return small.getAbsolutePath();
    }
}
