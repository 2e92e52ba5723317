package cn.drarorio.model;

/*
* 描述：PopUpWindow的基础对像
*/
public class BasePopUpWindowModel {

    //ID
    public int m_nId;

    //名称
    public String m_szName;
}
