/*
 * A plain data holder for one row of the city list, with a getter and a setter per field and no
 * other logic. Each field stays null until it is set.
 */
package cn.drarorio.view.citylist;

/**
 * 城市列表的一行：城市名、分组字母（或"定位"、"全部"）、当前定位城市。
 */
public class CityModel {

    private String m_szCityName;        // 城市名
    private String m_szNameSort;        // 分组字母
    private String m_szCurrentCity;     // 当前定位城市（只用于"定位"一行）

    public String getCityName() {
        return m_szCityName;
    }

    public void setCityName(String szCityName) {
        m_szCityName = szCityName;
    }

    public String getNameSort() {
        return m_szNameSort;
    }

    public void setNameSort(String szNameSort) {
        m_szNameSort = szNameSort;
    }

    public String getCurrentCity() {
        return m_szCurrentCity;
    }

    public void setCurrentCity(String szCurrentCity) {
        m_szCurrentCity = szCurrentCity;
    }
}
