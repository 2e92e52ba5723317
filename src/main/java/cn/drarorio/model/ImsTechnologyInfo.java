/*
 * Holds one technology entry. The no-argument constructor leaves blank strings and zero numbers,
 * and the CmdPacket constructor fills each field by attribute key.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class ImsTechnologyInfo {
	public String m_szTechnologyID = ""; // 技术ID
	public String m_szTitle = ""; // 技术标题
	public String m_szIndustry = ""; // 行业
	public String m_szField = ""; // 领域
	public String m_szKeyword = ""; // 关键字
	public String m_szType = ""; // 类型
	public String m_szSubtype = ""; // 子分类
	public String m_szBrief = ""; // 技术简介
	public long m_ulCreateTime = 0; // 创建时间
	public long m_ulRecommend = 0; // 是否推荐
	public long m_ulViewCount = 0; // 浏览次数
	public long m_ulUserID = 0; // 用户ID
	public String m_szPic = ""; // 图片
	public String m_szOther = ""; // 其他内容
    /**
     * Has no explicit initializer, but as a long field it starts at 0, like the other numeric
     * fields.
     */
    public long m_ulIsCollection; // 是否收藏

    /**
     * Keeps the field initializers, so strings are empty rather than null.
     */
    public ImsTechnologyInfo(){}

    /**
     * Overwrites every field, so the blank defaults hold only where GetAttrib or GetAttribUL
     * return them. Numeric keys such as recommend, viewcount and iscollection go through
     * GetAttribUL, and the rest are strings.
     */
    public ImsTechnologyInfo(CmdPacket cmdPacket){
        m_szTechnologyID = cmdPacket.GetAttrib("technologyid");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szIndustry = cmdPacket.GetAttrib("industry");
        m_szField = cmdPacket.GetAttrib("field");
        m_szKeyword = cmdPacket.GetAttrib("keyword");
        m_szType = cmdPacket.GetAttrib("type");
        m_szSubtype = cmdPacket.GetAttrib("subtype");
        m_szBrief = cmdPacket.GetAttrib("brief");
        m_ulCreateTime = cmdPacket.GetAttribUL("createtime");
        m_ulRecommend = cmdPacket.GetAttribUL("recommend");
        m_ulViewCount = cmdPacket.GetAttribUL("viewcount");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_szOther = cmdPacket.GetAttrib("other");
        m_szPic = cmdPacket.GetAttrib("pic");
        m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
        m_ulViewCount = cmdPacket.GetAttribUL("viewcount");
    }
}
