/*
 * The constructor sets the fetch type, technology type and settings key before the parent
 * fragment's lifecycle reads them, and NewAdapter supplies the supply row adapter in place of the
 * parent's.
 */
package cn.drarorio.activity.homePage.technology;

import android.widget.BaseAdapter;

import cn.drarorio.R;
import cn.drarorio.adapter.TechMyCollectSupplyAdapter;
import cn.drarorio.model.ImsTechnologyInfo;

import java.util.List;

/**
 * 技术供应列表：与 TechnologyRequrieFragment 相同，只是取 "cg"（供应）类型，筛选条件存在 SetMgr "Supply"。
 */
public class TechnologySupplyFragment extends TechnologyRequrieFragment {

    public TechnologySupplyFragment() {
        m_szFetchType = "cg";
        m_szTechnologyType = "supply";
        m_szSetKey = "Supply";
    }

    @Override
    protected BaseAdapter NewAdapter(List<ImsTechnologyInfo> data) {
        return new TechMyCollectSupplyAdapter(getActivity(), data, R.layout.list_technology_item, false);
    }
}
