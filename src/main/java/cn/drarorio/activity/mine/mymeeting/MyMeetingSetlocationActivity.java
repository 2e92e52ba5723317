/*
 * Walks the user through a three-level region pick in one ListView. The province list shows first,
 * a tap on a province reloads the list with that province's cities, and a tap on a city reloads it
 * with the city's districts. The two fields m_szProvince and m_szCity hold the whole state: an
 * empty province means the province level is showing, a set province with an empty city means the
 * city level, and both set means the district level. The back handler unwinds the same state one
 * level at a time.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.PoliticalMap;
import cn.drarorio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议地点（省、市、区）选择：一个列表依次列出省、该省的市、该市的区县，选到区县即返回。
 * The caller passes the current "省,市,区" as "SET_TEXT"; the pick comes back under the same key
 * as "province,city,region" with RESULT_OK. A city with no districts in the data returns itself
 * as the region, so the text always has three parts.
 */
public class MyMeetingSetlocationActivity extends BaseActivity {

    private TextView m_textLocation;
    private ListView m_listLocation;
    private ArrayAdapter<String> m_adapter;
    /**
     * Backing list of m_adapter; ShowList refills this same list in place, because the
     * ArrayAdapter was built on it and reads from it.
     */
    private List<String> m_listData = new ArrayList<String>();

    /**
     * An empty string, not null, marks "not chosen yet"; the click and back handlers test it with
     * equals("") on the field itself.
     */
    private String m_szProvince = "";
    private String m_szCity = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_set_location;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议地点");
        m_textLocation = (TextView) findViewById(R.id.text_location);
        m_listLocation = (ListView) findViewById(R.id.list_location);

        String szText = getIntent().getStringExtra("SET_TEXT");
        // The incoming text is only shown as a hint and preselects nothing, so a pick starts from
        // the province list.
        m_textLocation.setText(StringUtils.isEmpty(szText) ? "请选择省份" : "当前：" + szText);

        m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_listData);
        m_listLocation.setAdapter(m_adapter);
        m_listLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String szItem = m_listData.get(position);
                // The level is read from which fields are still empty, so one listener serves all
                // three lists. For example, a tap while the province is set and the city is empty
                // stores the city and loads its districts.
                if (m_szProvince.equals("")) {
                    m_szProvince = szItem;
                    ShowList(PoliticalMap.getCityList(getResources(), m_szProvince));
                } else if (m_szCity.equals("")) {
                    m_szCity = szItem;
                    List<String> listDistrict = PoliticalMap.getDistrictList(getResources(), m_szProvince, m_szCity);
                    if (listDistrict.isEmpty()) {
                        OnBtnOK(m_szCity);
                    } else {
                        ShowList(listDistrict);
                    }
                } else {
                    OnBtnOK(szItem);
                }
            }
        });
        ShowList(PoliticalMap.getProvinceList(getResources()));
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void ShowList(List<String> list) {
        // At the province level the header is left alone, so the initial "当前：…" or "请选择省份" text
        // stays. Once a province is picked, the header shows "province city", with the city part
        // blank until one is chosen.
        if (!m_szProvince.equals("")) {
            m_textLocation.setText(m_szProvince + " " + m_szCity);
        }
        m_listData.clear();
        m_listData.addAll(list);
        m_adapter.notifyDataSetChanged();
        // Scrolls back to the top so a new level does not open at the previous list's scroll
        // position.
        m_listLocation.setSelection(0);
    }

    private void OnBtnOK(String szRegion) {
        Intent intent = new Intent();
        intent.putExtra("SET_TEXT", m_szProvince + "," + m_szCity + "," + szRegion);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 返回键先回到上一级列表，省列表时关闭界面
     */
    @Override
    public void onBtnCancel() {
        // Clearing the city returns to that province's city list; the header then shows the
        // province followed by an empty city.
        if (!m_szCity.equals("")) {
            m_szCity = "";
            ShowList(PoliticalMap.getCityList(getResources(), m_szProvince));
        } else if (!m_szProvince.equals("")) {
            m_szProvince = "";
            // ShowList does not touch the header while the province is empty, so it is reset here
            // by hand.
            m_textLocation.setText("请选择省份");
            ShowList(PoliticalMap.getProvinceList(getResources()));
        } else {
            super.onBtnCancel();
        }
    }
}
