// Stand-in for ShareSDK, which no registry serves: the QQ空间 platform, known to callers by its name.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";
}
