package cn.drarorio.activity.homePage.collect;

import cn.drarorio.activity.mine.subscribe.MyFavouritePolicyActivity;

/**
 * 我的收藏：资讯 / 解读两页收藏列表，就是 MyFavouritePolicyActivity 那个界面。
 */
public class MyCollectActivity extends MyFavouritePolicyActivity {
}
