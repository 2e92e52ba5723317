/*
 * Reuses MySubscibeActivity, overriding only the message type key and the page title it asks for.
 */
package cn.drarorio.activity.toDo;

import cn.drarorio.activity.toDo.mysubscribe.MySubscibeActivity;

/**
 * 系统推送：与我的订阅同一页面，列出 "msg" 类系统消息
 */
public class SysMsgListActivity extends MySubscibeActivity {

    @Override
    protected String GetMsgType() {
        return "msg";
    }

    @Override
    protected String GetMsgTitle() {
        return "系统推送";
    }
}
