/*
 * Carries a list of ImsCompany; the constructor keeps the caller's list itself, cast to ArrayList,
 * so it must be one.
 */
package cn.drarorio.model;

import java.util.ArrayList;
import java.util.List;

public class ImsCompanyEventList {
    private ArrayList<ImsCompany> m_list;
    
    public ImsCompanyEventList(List<ImsCompany> list) {
        m_list = (ArrayList<cn.drarorio.model.ImsCompany>) list;
    }

    public ArrayList<ImsCompany> getM_list() {
        return m_list;
    }

    public void setM_list(ArrayList<ImsCompany> m_list) {
        this.m_list = m_list;
    }
}
