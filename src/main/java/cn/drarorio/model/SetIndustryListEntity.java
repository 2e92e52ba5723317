/*
 * Plain Serializable holder that pairs a name with a selection flag; isSelect starts false until
 * setSelect changes it.
 */
package cn.drarorio.model;

import java.io.Serializable;

public class SetIndustryListEntity implements Serializable {

    private boolean isSelect; //是否选中
    private String m_szName;

    public String getM_szName() {
        return m_szName;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
