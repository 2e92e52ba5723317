// Stand-in for ShareSDK, which no registry serves: the 微信好友 platform, known to callers by its name.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
