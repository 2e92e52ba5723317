/*
 * Loads a province, city and district tree from a raw text resource once, caches it in a static
 * map, and hands out copies of its levels. Load parses each "province|city|districts" line into
 * nested LinkedHashMaps, so file order is kept. Each getter goes through Load and returns a fresh
 * ArrayList, so callers can insert rows without touching the cache.
 */
package cn.drarorio.model;

import android.content.res.Resources;

import cn.drarorio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 行政区划：省 → 市 → 区，数据来自 res/raw/political_map.txt（每行 "省|市|区,区,..."）。
 * Every getter returns a new mutable list (callers insert "全部" at 0); an unknown name gives
 * an empty list.
 */
public class PoliticalMap
{
    /**
     * Null until the first Load finishes; after that it is shared by every caller, and the
     * Resources passed to later calls are not used.
     */
    private static Map<String, Map<String, List<String>>> m_mapProvince;

    /**
     * Synchronized so that two first callers do not both parse; the finished map is only assigned
     * at the end.
     */
    private static synchronized Map<String, Map<String, List<String>>> Load(Resources res)
    {
        if (m_mapProvince != null)
            return m_mapProvince;
        Map<String, Map<String, List<String>>> mapProvince = new LinkedHashMap<String, Map<String, List<String>>>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.political_map), "UTF-8"));
            String szLine;
            while ((szLine = reader.readLine()) != null)
            {
                // The -1 limit keeps trailing empty fields, so "P|C|" gives three parts and a city
                // with no districts, where a plain split would give two parts and drop the line. A
                // blank line gives one part and is skipped.
                String[] parts = szLine.trim().split("\\|", -1);
                if (parts.length < 3)
                    continue;
                Map<String, List<String>> mapCity = mapProvince.get(parts[0]);
                if (mapCity == null) {
                    mapCity = new LinkedHashMap<String, List<String>>();
                    mapProvince.put(parts[0], mapCity);
                }
                List<String> listDistrict = new ArrayList<String>();
                // Empty pieces are dropped, so "a,,b" yields a and b, and an empty district field
                // yields an empty list.
                for (String szDistrict : parts[2].split(","))
                    if (szDistrict.length() > 0)
                        listDistrict.add(szDistrict);
                // A repeated province|city pair replaces the earlier district list.
                mapCity.put(parts[1], listDistrict);
            }
        } catch (IOException e) {
            // A read failure is only printed; provinces parsed before it stay in the map that is
            // cached below.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        m_mapProvince = mapProvince;
        return m_mapProvince;
    }

    // 全部省份
    public static List<String> getProvinceList(Resources res)
    {
        return new ArrayList<String>(Load(res).keySet());
    }

    // 某省的城市
    public static List<String> getCityList(Resources res, String szProvince)
    {
        Map<String, List<String>> mapCity = Load(res).get(szProvince);
        return mapCity == null ? new ArrayList<String>() : new ArrayList<String>(mapCity.keySet());
    }

    // 某市的区县
    public static List<String> getDistrictList(Resources res, String szProvince, String szCity)
    {
        Map<String, List<String>> mapCity = Load(res).get(szProvince);
        List<String> listDistrict = mapCity == null ? null : mapCity.get(szCity);
        return listDistrict == null ? new ArrayList<String>() : new ArrayList<String>(listDistrict);
    }

    // 全国城市，去掉"市"字（如"深圳"），供城市选择列表使用
    public static List<String> getCityAllList(Resources res)
    {
        List<String> list = new ArrayList<String>();
        for (Map<String, List<String>> mapCity : Load(res).values())
        {
            for (String szCity : mapCity.keySet())
            {
                // E.g. "深圳市" becomes "深圳"; a name without a trailing 市 is kept as is.
                String szName = szCity.endsWith("市") ? szCity.substring(0, szCity.length() - 1) : szCity;
                // A name that appears again after stripping is kept once, at its first position.
                if (!list.contains(szName))
                    list.add(szName);
            }
        }
        return list;
    }
}
