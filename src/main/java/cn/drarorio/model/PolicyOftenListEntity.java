/*
 * Serializable holder for a province, a city and a district plus an integer count, read and
 * written through getters and setters. The count drives the highest-first order used by
 * PolicyOftenComparator.
 */
package cn.drarorio.model;

import java.io.Serializable;

public class PolicyOftenListEntity implements Serializable {

    private String m_szProvince;

    private String m_szCity;

    private String m_szDistrict;

    /**
     * Held as an int, so sorting compares counts numerically rather than as text.
     */
    private int m_szCount;

    public String getM_szProvince() {
        return m_szProvince;
    }

    public void setM_szProvince(String m_szProvince) {
        this.m_szProvince = m_szProvince;
    }

    public String getM_szCity() {
        return m_szCity;
    }

    public void setM_szCity(String m_szCity) {
        this.m_szCity = m_szCity;
    }

    public String getM_szDistrict() {
        return m_szDistrict;
    }

    public void setM_szDistrict(String m_szDistrict) {
        this.m_szDistrict = m_szDistrict;
    }

    public int getM_szCount() {
        return m_szCount;
    }

    public void setM_szCount(int m_szCount) {
        this.m_szCount = m_szCount;
    }
}
