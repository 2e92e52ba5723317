package cn.drarorio.model;

/**
 * Plain holder with no packet parsing or parceling; callers set fields directly. The high-tech
 * flag is a char here but a long in ImsCompany. Moving it there widens it; the other way needs a
 * cast that keeps only the low 16 bits.
 */
public class ImsCorpInfo {
	public long m_ulCorpID;             //公司id
    public String m_strCorpName;         //公司名称
    public String m_strIndustry;         //所属行业
    public String m_strTechField;        //高新技术领域
    public String m_strContactName;      //联系人姓名
    public String m_strTelephone;        //联系电话
    public String m_strMobile;           //手机
    public String m_strEmail;            //电子邮件
    public String m_strProvince;         //省
    public String m_strCity;             //市
    public String m_strRegion;           //区
    public String m_strRegAddress;       //注册地址
    public String m_strZipCode;          //邮政编码
    public String m_strRegCapital;       //注册资金
    public String m_strScope;            //公司规模
    public String m_strProduct;          //主营产品或服务
    public String m_strIntro;            //单位简介
    public long m_ulUserID;             //公司创建者用户id
    public char m_ucHighTech;            //是否是高新企业 0=普通企业 1=省级高新 2=国家级高新
    public long m_ulEmployee;      //员工人数
    public long m_ulRegTime;  //注册时间
}
