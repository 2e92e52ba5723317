package cn.drarorio.model;

// 政策栏目
public class ImsPolicyType {
    /**
     * Plain holder with no constructor logic; every field starts null or 0.
     */
    public String m_szLocalID; //落地ID
    public long m_ulTypeID; //政策栏目的ID
    public String m_szTypeName; //栏目名称
    public String m_szCentralID;
}
