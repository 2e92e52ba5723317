// Stand-in for ShareSDK, which no registry serves: the 微信朋友圈 platform, known to callers by its name.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";
}
