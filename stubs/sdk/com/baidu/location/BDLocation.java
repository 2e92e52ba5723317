// Stand-in for the Baidu location SDK, which no registry serves: a location fix with its address parts.
package com.baidu.location;

public class BDLocation {
    private double m_dLatitude;
    private double m_dLongitude;
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szStreet = "";

    public BDLocation(double latitude, double longitude, String province, String city, String district, String street) {
        m_dLatitude = latitude;
        m_dLongitude = longitude;
        m_szProvince = province;
        m_szCity = city;
        m_szDistrict = district;
        m_szStreet = street;
    }

    public double getLatitude() {
        return m_dLatitude;
    }

    public double getLongitude() {
        return m_dLongitude;
    }

    public String getProvince() {
        return m_szProvince;
    }

    public String getCity() {
        return m_szCity;
    }

    public String getDistrict() {
        return m_szDistrict;
    }

    public String getStreet() {
        return m_szStreet;
    }

    /** The whole address, from the province down to the street. */
    public String getAddrStr() {
        return m_szProvince + m_szCity + m_szDistrict + m_szStreet;
    }
}
