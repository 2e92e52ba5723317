// Stand-in for ShareSDK, which no registry serves: the 新浪微博 platform, known to callers by its name.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    /** The share parameters that callers fill for every platform. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
