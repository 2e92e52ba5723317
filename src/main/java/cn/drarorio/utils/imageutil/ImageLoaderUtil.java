/*
 * Wraps the Universal Image Loader singleton with app-wide settings and helpers that show remote
 * images, avatars and group icons in ImageViews. initImageLoader must run first: it configures the
 * loader's caches and thread pool, builds the shared default display options and decodes the
 * avatar sprite sheet into m_bitmap. The other helpers read these static fields. The defaultImage
 * and displayImage overloads differ only in which options, target size and listener they pass to
 * ImageLoader.displayImage. An avatar is either a tile cut from the sprite sheet or a remote photo
 * that uses that tile as its placeholder, and the GetChatImageUrl pair builds chat image URLs.
 */
package cn.drarorio.utils.imageutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.drarorio.R;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil{
    /**
     * Shared display options: a loading image for loading, empty-URI and failure, memory and disk
     * caching, stretched scaling and RGB_565. The overloads that take no options use it.
     */
    private static DisplayImageOptions m_options = null;
    /**
     * Kept so setGroupHeader can resolve mipmap names to resource ids.
     */
    private static Context m_context = null;
    /**
     * Avatar sprite sheet that the setHeader overloads slice into tiles; it stays null until
     * initImageLoader runs.
     */
    private static Bitmap m_bitmap = null;

    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        m_context = context;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Images kept in the memory cache are decoded no larger than the window size in pixels.
        config.memoryCacheExtraOptions(CMTool.getWindowWidth(),CMTool.getWindowHeight());
        config.diskCacheExtraOptions(CMTool.getWindowWidth(), CMTool.getWindowHeight(), null);
        // Three loader threads at one step below normal priority take tasks in first-in, first-out
        // order.
        config.threadPoolSize(3); // 线程池内加载的数量
        config.threadPriority(Thread.NORM_PRIORITY - 1);
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        // Only one decoded size per image URI is held in memory.
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        config.memoryCacheSize(2 * 1024 * 1024);// 缓存到内存的最大数据
        config.memoryCacheSizePercentage(13);
        // Files are stored under CMTool.PIC_DIR and named by the hash code of their URI through
        // the generator set below.
        config.diskCache(new UnlimitedDiskCache(new File(CMTool.PIC_DIR)));// 自定义缓存路径
        config.diskCacheSize(50 * 1024 * 1024);// 50M
        // 50 Mb sd卡(本地)缓存的最大值
        config.diskCacheFileCount(100); // 可以缓存的文件数量
        config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        config.imageDownloader(new BaseImageDownloader(context));
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        config.writeDebugLogs(); // 打印日志信息
        // The loader is initialised before m_options and m_bitmap exist, so display calls made
        // while this method is still running get null options or a null sprite sheet.
        ImageLoader.getInstance().init(config.build());

        // 图片的相关配置信息
        m_options = new DisplayImageOptions.Builder()
                // 设置图片 在下载期间显示的图片
                .showImageOnLoading(R.mipmap.image_load)
                // 设置图片Uri为空或者是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.image_load)
                // 设置图片加载或解码过程错误时候显示的图片
                .showImageOnFail(R.mipmap.image_load)
                .delayBeforeLoading(1000)
                // 加载图片时会在内存中加载缓存
                .cacheInMemory(true)
                // 加载图片时会在磁盘中加载缓存
                .cacheOnDisk(true)
                .cacheInMemory(true)
                // 设置图片的显示比例
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                // 设置图片的编码
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Decoded without density scaling, so the 56-column slicing in setHeader works on the
        // image file's own pixel sizes.
        m_bitmap = decodeResource(m_context.getResources(), R.mipmap.header_big);
    }

    /**
     * Builds options matching m_options except that the caller's resource is shown while loading,
     * for an empty URI and on failure.
     */
    public static void defaultImage(ImageView imageView, String url ,int loadImageRes) {
        DisplayImageOptions displayImageOptions;
        displayImageOptions = new DisplayImageOptions.Builder()
                // 设置图片 在下载期间显示的图片
                .showImageOnLoading(loadImageRes)
                // 设置图片Uri为空或者是错误的时候显示的图片
                .showImageForEmptyUri(loadImageRes)
                // 设置图片加载或解码过程错误时候显示的图片
                .showImageOnFail(loadImageRes)
                .delayBeforeLoading(1000)
                // 加载图片时会在内存中加载缓存
                .cacheInMemory(true)
                // 加载图片时会在磁盘中加载缓存
                .cacheOnDisk(true)
                .cacheInMemory(true)
                // 设置图片的显示比例
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                // 设置图片的编码
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        displayImage(imageView,displayImageOptions,url);
    }

    /**
     * Uses the shared m_options, which stay null until initImageLoader has run.
     */
    public static void defaultImage(ImageView imageView, String url) {
        displayImage(imageView,m_options,url);
    }
    /**
     * The ImageViewAware wrapper lets the explicit targetSize decide the decode size.
     */
    public static void defaultImage(ImageView imageView, String url,
                                    ImageSize targetSize) {
        ImageLoader.getInstance().displayImage(url,
                new ImageViewAware(imageView), m_options, targetSize, null, null);
    }
    public static void defaultImage(ImageView imageView, String url,
                                    ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, m_options,
                listener);
    }


    public static void defaultImage(ImageView imageView, String url, ImageSize targetSize,
                                    ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url,
                new ImageViewAware(imageView), m_options, targetSize, listener, null);

    }

    /**
     * Routes through the four-argument defaultImage with a null listener.
     */
    public static void displayImage(ImageView imageView, DisplayImageOptions options, String url) {
       defaultImage(imageView,url,null,options);
    }

    public static void displayImage(ImageView imageView,DisplayImageOptions options, String url,
                                    ImageSize targetSize) {
        ImageLoader.getInstance().displayImage(url,
                new ImageViewAware(imageView), options, targetSize, null, null);
    }

    public static void defaultImage(ImageView imageView, String url,
                                    ImageLoadingListener listener,DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options,
                listener);
    }
    private static Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        try {
            // Opening the raw resource fills value with the density of the folder the image came
            // from; the stream itself is closed at once.
            resources.openRawResource(id, value).close();
        } catch (IOException e) {
            // Only the TypedValue is needed here.
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With the target density set to the source density, decodeResource scales by 1, so a tile
        // image from a lower-density folder keeps its file pixel size on a denser screen.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }
    /**
     * The sprite sheet is treated as 56 equal columns: a 2800-pixel-wide sheet gives 50-pixel
     * columns, and avatar index 3 starts at x = 150.
     */
    public static void setHeader(ImageView imageView, long ulUserHeader) {
        int nHeight = m_bitmap.getHeight();
        int nWidth = m_bitmap.getWidth()/56;
        Bitmap defaultBitmap = Bitmap.createBitmap(m_bitmap, (int)ulUserHeader*nWidth,0,nHeight,nWidth);
        imageView.setImageBitmap(defaultBitmap);
    }
    public static void setHeader(ImageView imageView, long ulUserHeader,
                                 long ulHeaderPhoto, long ulUserId) {
        // Shows the remote photo at the URL built from the photo id and user id, with the user's
        // sprite tile as the image for loading, an empty URI and failure.
        String url = CMTool.getHeaderUrl(ulHeaderPhoto, ulUserId);
        //预先加载缓存的图片
        int nHeight = m_bitmap.getHeight();
        int nWidth = m_bitmap.getWidth()/56;
        Bitmap defaultBitmap = Bitmap.createBitmap(m_bitmap, 
        		(int)ulUserHeader*nWidth,0,nHeight,nWidth);
        Drawable bd = new BitmapDrawable(defaultBitmap);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                // 设置图片 在下载期间显示的图片
                .showImageOnLoading(bd)
                // 设置图片Uri为空或者是错误的时候显示的图片
                .showImageForEmptyUri(bd)
                // 设置图片加载或解码过程错误时候显示的图片
                .showImageOnFail(bd).delayBeforeLoading(1000)
                // 加载图片时会在磁盘中加载缓存
.cacheOnDisk(true)
                // 加载图片时会在内存中加载缓存
                .cacheInMemory(true)
                // 设置图片的显示比例
.imageScaleType(ImageScaleType.NONE)
                // 设置图片的编码
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The request is sized to a 55 dp square, converted to pixels for this screen.
        ImageSize imageSize = new ImageSize(CMTool.dip2px(55), CMTool.dip2px(55));
        displayImage(imageView,options,url ,imageSize);

    }
    
    /**
     * A photo id of 0 means the user has only a built-in avatar, so just the sprite tile is shown;
     * otherwise the remote photo is loaded over that tile.
     */
    public static void setHeader(ImageView imageView, ImsUserInfo imsUserInfo) {

        if (imsUserInfo.m_ulHeaderPhoto == 0) {
            setHeader(imageView, imsUserInfo.m_ulUserHeader);
        } else {
            setHeader(imageView, imsUserInfo.m_ulUserHeader,
                    imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserID);
        }
    }

    public static void setGroupHeader(ImageView imageView, long ulGroupHeader) {
        String imageID = null;
        // Indexes up to 9 are zero-padded to two digits: 5 becomes "group05", while 12 becomes
        // "group12".
        if (ulGroupHeader > 9) {
            imageID = "group" + ulGroupHeader;
        } else {
            imageID = "group0" + ulGroupHeader;
        }
        // getIdentifier returns 0 when no mipmap with that name exists.
        int id = m_context.getResources().getIdentifier(imageID, "mipmap",
                m_context.getPackageName());
        // The icon is set right away, before the loader request, so the view shows it without
        // waiting for the one-second load delay.
        imageView.setImageResource(id);
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                // 设置图片 在下载期间显示的图片
                .showImageOnLoading(id)
                // 设置图片Uri为空或者是错误的时候显示的图片
                .showImageForEmptyUri(id)
                // 设置图加载或解码过程错误时候显示的图片
                .showImageOnFail(id)
                .delayBeforeLoading(1000)
                // 加载图片时会在内存中加载缓存
                .cacheInMemory(true)
                // 加载图片时会在磁盘中加载缓存
                .cacheOnDisk(true)
                .cacheInMemory(true)
                // 设置图片的显示比例
                .imageScaleType(ImageScaleType.NONE)
                // 设置图片的编码
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // All three placeholder slots in these options point at the same group icon.
        displayImage(imageView,displayImageOptions,"group");
    }

    /**
     * 获取聊天图片url
     */
    public static String GetChatImageUrl(
                                          String szMsgId, String szType, long ulBmpCount) {

        // Defaults the requested size to 150 by 150.
        return GetChatImageUrl(szMsgId, szType, ulBmpCount, 150, 150);
    }


    /**
     * 获取聊天图片url
     */
    public static String GetChatImageUrl(
                                          String szMsgId, String szType, long ulBmpCount, int width, int height) {

        // Cmd.HttpUrl is used as the prefix, and height comes before width in the query. Message
        // "abc", type "1", index 2 and size 150 by 150 give Cmd.HttpUrl followed by
        // "v1/chat/chatimg/?msgId=abc&type=1&imageindex=2&height=150&width=150".
        String strImageUrlString = String
                .format("%sv1/chat/chatimg/?msgId=%s&type=%s&imageindex=%s&height=%s&width=%s",
                        Cmd.HttpUrl, szMsgId, szType, ulBmpCount, height, width);
        return strImageUrlString;
    }

}
