package cn.drarorio.interfaces;

/**
 * Description: 密码输入完成响应
 */
public interface OnPasswordInputFinish {
    /**
     * 密码成功输入后触发
     */
    void inputFinish();
}
