/*
 * Shows a checkable list of names and returns the checked ones as one comma-separated string.
 * initVariables builds the entries from GetNames and marks those named in the incoming extra as
 * checked. Row clicks toggle an entry through the adapter, and the confirm button joins the
 * checked names and finishes with RESULT_OK. The title, input key, output key and name source are
 * overridable hooks, which lets a subclass reuse the screen for another list.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.drarorio.R;
import cn.drarorio.adapter.SetIndustryTopListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.RegionListEntity;
import cn.drarorio.model.SetIndustryListEntity;
import cn.drarorio.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 行业领域多选（一级行业，与技术需求/供应列表的"行业"筛选同一份 assets/tlg_region.txt）。
 * 传入 "GET_INDUSTRY"（逗号分隔的已选行业），确认后在 "SET_INDUSTRY_TOP" 中返回逗号分隔的所选行业。
 */
public class SetIndustryTopActivity extends BaseActivity {

    /**
     * Entries are kept in display order. The adapter and the confirm handler share this list, so
     * toggles made through the adapter are what action_Right1 reads.
     */
    private List<SetIndustryListEntity> m_list = new ArrayList<SetIndustryListEntity>();
    private SetIndustryTopListAdapter m_adapter;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_list;
    }

    @Override
    protected void initVariables() {
        String szSelected = getIntent().getStringExtra(GetInKey());
        // Matching is by exact name, so a previously chosen name that GetNames no longer supplies
        // is not kept on confirm.
        List<String> listSelected = szSelected == null ? new ArrayList<String>() : Arrays.asList(szSelected.split(","));
        // GetNames runs here, before initViews, so an override must not rely on any view.
        for (String szName : GetNames()) {
            SetIndustryListEntity entity = new SetIndustryListEntity();
            entity.setM_szName(szName);
            entity.setSelect(listSelected.contains(szName));
            m_list.add(entity);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(GetTitleText());
        setShowRight1(true);
        setTvRight1("确认");
        ListView listView = (ListView) findViewById(R.id.list_view);
        m_adapter = new SetIndustryTopListAdapter(this, m_list, R.layout.list_item_popupwind_server_sort);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_adapter.changeState(m_list.get(position));
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        // Names are joined in list order, not click order: checking the third entry and then the
        // first returns "first,third".
        StringBuilder sb = new StringBuilder();
        for (SetIndustryListEntity entity : m_list) {
            if (entity.isSelect()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(entity.getM_szName());
            }
        }
        // With nothing checked, the screen stays open and returns no result.
        if (sb.length() == 0) {
            toast("请至少选择一项");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(GetOutKey(), sb.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    protected String GetTitleText() {
        return "行业领域";
    }

    protected String GetInKey() {
        return "GET_INDUSTRY";
    }

    protected String GetOutKey() {
        return "SET_INDUSTRY_TOP";
    }

    /**
     * 一级行业名称；读取失败时为空列表
     */
    protected List<String> GetNames() {
        List<String> list = new ArrayList<String>();
        try {
            InputStream is = getAssets().open("tlg_region.txt");
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8
            // JSON.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            List<RegionListEntity> listRegion = JsonUtil.convertJsonToList(new String(buffer, "UTF-8"),
                    new TypeToken<List<RegionListEntity>>() {
                    }.getType());
            for (RegionListEntity entity : listRegion) {
                list.add(entity.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
