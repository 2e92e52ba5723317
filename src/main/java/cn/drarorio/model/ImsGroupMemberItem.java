package cn.drarorio.model;

// 群成员

public class ImsGroupMemberItem
{
    public long         m_ulGroupID;        //群ID
    public ImsUserInfo  m_imsUserInfo;      //用户信息
    public String       m_szMemberName;     //群名片：姓名
    public String       m_szMemberEmail;    //群名片：邮箱
    public String       m_szMemberMobile;   //群名片：手机
    public String       m_szMemberRemark;   //群名片：备注
    public String       m_szMemberType = "";//成员类型 creator / manager / 其他

    public ImsGroupMemberItem()
    {
        m_imsUserInfo = new ImsUserInfo();
    }
}
