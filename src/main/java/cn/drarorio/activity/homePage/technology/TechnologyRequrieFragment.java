/*
 * Shows a paged, pull-to-refresh list of technology entries fetched from the server, filtered by
 * industry, type and area picked in three drop-down popups. Each filter change saves all filters
 * as one dash-joined string under m_szSetKey and restarts from row 0. getLoacal reads that string
 * back when the views are built. FetchTechnol is the only path to the server: a refresh resets
 * m_nStartRow, load-more keeps it, and a sequence number drops answers to requests that a newer
 * one has replaced. m_dataRequire is the one list the adapter shows; fetch results, EventBus
 * view-count events and results from the detail screen all edit it in place.
 */
package cn.drarorio.activity.homePage.technology;

import android.widget.BaseAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.TechMyCollectRequireAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsTechnologyInfo;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowRegionRequrie;
import cn.drarorio.popupwindow.PopupWindowTypeTlg;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechnologyRequrieFragment extends BaseFragment {
    private PullRefreshListView m_List;
    /**
     * Built by NewAdapter in initVariables over m_dataRequire, so every change to that list needs
     * notifyDataSetChanged on this adapter.
     */
    private BaseAdapter m_adapter;
    // 技术供应列表（TechnologySupplyFragment）换成 "cg"、"supply" 与 "Supply"
    protected String m_szFetchType = "xq";
    /**
     * Sent to the detail screen as "technologytype".
     */
    protected String m_szTechnologyType = "require";
    /**
     * SetMgr key under which the current filters are saved and restored, so each list variant
     * keeps its own last selection.
     */
    protected String m_szSetKey = "Requrie";
    private MyApplication m_application;
    /**
     * The only backing list of the adapter; a refresh clears it and load-more appends to it.
     */
    private List<ImsTechnologyInfo> m_dataRequire;
    private int m_nStartRow = 0; // 服务器端数据开始行号
    private int m_nRowCount = 10; // 每页行数
    private boolean m_bRunning = false;
    private int m_nFetchSeq = 0; // 最近一次请求的序号
    /**
     * Type filter from the type popup; empty means no type filter.
     */
    private String m_szExperttype = "";
    private String m_szRegion = ""; // 分类列表类型
    private String m_szProvince = ""; // 省
    private String m_szCity = ""; // 市

    /**
     * Search keyword sent with every request. It is read in initViews, so it must be set before
     * the views are built.
     */
    public String m_szKey = "";
    /**
     * Set by setUserVisibleHint; an empty-result answer clears the list only while the fragment is
     * visible.
     */
    private boolean m_bVisible = false;
    private LinearLayout m_layoutRegion, m_layoutType, m_layoutArea;
    private TextView m_textRegion, m_textType, m_textArea;
    private String m_szDistrict = "";

    @Override
    public int getMainLayout() {
        return R.layout.fragment_technology_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // A keyword-driven list has no filter header.
        if (m_szKey.length() > 0)
            getViewById(R.id.layout_head).setVisibility(View.GONE);

        m_List = (PullRefreshListView) getViewById(R.id.list_news);

        // 行业
        m_layoutRegion = (LinearLayout) getViewById(R.id.layout_region);
        m_textRegion = (TextView) getViewById(R.id.text_region);

        // 类型
        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
        m_textType = (TextView) getViewById(R.id.text_type);

        // 区域
        m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
        m_textArea = (TextView) getViewById(R.id.text_area);

        // m_adapter comes from initVariables; if that has not run yet, the list gets a null
        // adapter and shows nothing.
        m_List.setAdapter(m_adapter);
        // Pull-down restarts from row 0; pull-up fetches the next page from m_nStartRow.
        m_List.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                RefreshNewsList();
            }

            @Override
            public void onLoad() {
                FetchTechnol();
            }
        });

        m_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Posted before the detail screen opens; any subscriber to HidePopEntity receives
                // it.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsTechnologyInfo item = m_dataRequire.get(arg2);
                Intent intent = new Intent(getActivity(), TechnologyViewActivity.class);
                intent.putExtra("technologyid", item.m_szTechnologyID);
                intent.putExtra("technologytype", m_szTechnologyType);
                intent.putExtra("isCollection", item.m_ulIsCollection);
                // Request code 0; onActivityResult reads back the collection flag for the chosen
                // item.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

        });

        // 选择行业
        m_layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popup gets the current industry value, and the override below receives the
                // pick.
                PopupWindowRegionRequrie placePop = new PopupWindowRegionRequrie(getActivity(), view, view.getWidth(), null, m_szRegion) {
                    @Override
                    public void SelectType(String type, String department, String place, String province, String city, String szDistrinct) {
                        m_szRegion = place;
                        m_textRegion.setText(m_szRegion);
                        // Picking "全部" clears the industry filter and restores the default label.
                        if ("全部".equals(m_szRegion)) {
                            m_szRegion = "";
                            m_textRegion.setText("行业");
                        }

                        // Worked example of the saved format: industry A, province P, city C,
                        // district D and type T give "A - -P -C -D -T ". getLoacal splits this on
                        // "-" into "A ", " ", "P ", "C ", "D ", "T " and trims slots 0, 2, 3, 4
                        // and 5. Slot 1 is always blank.
                        SetMgr.PutString(m_szSetKey, m_szRegion + " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szExperttype + " ");
                        // Any filter change restarts from the first page.
                        RefreshNewsList();
                        super.SelectType(type, department, place, province, city, szDistrinct);
                    }
                };
                placePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                placePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                placePop.showAsDropDown(view, 0, 1);
            }
        });

        // 选择类型
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupWindowTypeTlg placePop = new PopupWindowTypeTlg(getActivity(), view, view.getWidth(), null, m_szExperttype) {
                    @Override
                    public void SelectType(String type, String department, String place, String province, String city, String szDistrinct) {
                        m_szExperttype = place;
                        m_textType.setText(m_szExperttype);
                        // Same handling as the industry filter: "全部" means no type filter.
                        if ("全部".equals(m_szExperttype)) {
                            m_szExperttype = "";
                            m_textType.setText("类型");
                        }

                        SetMgr.PutString(m_szSetKey, m_szRegion + " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szExperttype + " ");
                        RefreshNewsList();
                        super.SelectType(type, department, place, province, city, szDistrinct);
                    }
                };
                placePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                placePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                placePop.showAsDropDown(view, 0, 1);
            }
        });

        // 选择区域
        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Unlike the other two popups, this one gets m_szSetKey rather than the current
                // value.
                PopupWindowArea placePop = new PopupWindowArea(getActivity(), view, view.getWidth(), null, m_szSetKey, false) {
                    @Override
                    public void SelectType(String type, String department, String place, String province, String city, String district) {
                        m_szProvince = province;
                        m_szCity = city;
                        m_szDistrict = district;

                        // "全部" at a higher level clears every level below it: a province pick
                        // clears city and district, and a city pick clears district.
                        if ("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }

                        if ("全部".equals(m_szCity)) {
                            m_szCity = "";
                            m_szDistrict = "";
                        }

                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict = "";
                        }

                        // These checks run in order, so the label ends up showing the most
                        // specific level picked: district over city over province. Example:
                        // province P, city C and an empty district show C.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }

                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }

                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }

                        SetMgr.PutString(m_szSetKey, m_szRegion + " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szExperttype + " ");
                        RefreshNewsList();
                        super.SelectType(type, department, place, province, city, district);
                    }
                };
                placePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                placePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                placePop.showAsDropDown(view, 0, 1);
            }
        });

        // Runs after the three labels are bound, because it writes the restored filters into them.
        getLoacal();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // An existing list is reused, so a second call keeps the rows already loaded.
        if (m_dataRequire == null)
            m_dataRequire = new ArrayList<ImsTechnologyInfo>();

        // The adapter wraps this same list object, so later edits to m_dataRequire show up after
        // notifyDataSetChanged.
        m_adapter = NewAdapter(m_dataRequire);
    }

    @Subscribe
    public void onEventMainThread(ImsTechnologyInfo model) {
        for (int i = 0; i < m_dataRequire.size(); i++) {
            ImsTechnologyInfo item = m_dataRequire.get(i);
            if (item.m_szTechnologyID.equals(model.m_szTechnologyID)) {
                item.m_ulViewCount++;
                m_adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    @Override
    protected void loadData() {
        // The first load is a refresh, starting from row 0 with the restored filters.
        RefreshNewsList();
    }

    /**
     * Ends both the pull-down and the pull-up indicator, whichever one started the fetch.
     */
    private void RefreshComplete() {
        m_List.setRefreshing(false);
        m_List.onRefreshComplete();
        m_List.onLoadComplete();
    }

    private void FetchTechnol() {
        ITechnologyResource iTechnology = UtilHttpRequest.getITechnologyResource();
        // All current filters and the keyword go with each request; m_nStartRow picks the page.
        Call<Object> call = iTechnology.FetchTechnology(m_nStartRow, m_nRowCount, m_szFetchType, m_szRegion, MyApplication.m_szSessionId, m_szExperttype, m_szProvince, m_szCity, m_szDistrict, m_szKey, "");
        // Raised once per request. Each callback compares its own number with the latest and
        // returns early if a newer request has started, so a slow older page cannot overwrite a
        // newer refresh.
        final int nSeq = ++m_nFetchSeq;

        TechnologyViewModel.FetchTechnol((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (nSeq != m_nFetchSeq)
                    return;
                RefreshComplete();
                // A start row of 0 means a refresh, so the old rows are replaced rather than
                // appended to.
                if (m_nStartRow == 0) {
                    m_dataRequire.clear();
                }

                // A full page suggests more rows: with 10 per page, 10 rows returned enable
                // load-more and 7 turn it off.
                if (list.size() >= m_nRowCount) {
                    m_List.setHasMoreData(true);
                } else {
                    m_List.setHasMoreData(false);
                }

                m_dataRequire.addAll(list);
                // Advances by the rows actually received: 0, then 10, then 20 for full pages.
                m_nStartRow += list.size();

                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }

            @Override
            public void onFailure(String Msg) {
                if (nSeq != m_nFetchSeq)
                    return;
                updateSuccessView();
                RefreshComplete();
                // An empty-result code on the first page clears stale rows, but only while the
                // fragment is visible; on later pages the list is kept.
                if (Msg != null && Msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bVisible && m_nStartRow == 0) {
                        m_dataRequire.clear();
                        m_adapter.notifyDataSetChanged();
                    }

                    RefreshComplete();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_bVisible = true;
        } else {
            m_bVisible = false;
        }
    }

    private void RefreshNewsList() {
        // Resetting the start row makes FetchTechnol replace the list instead of appending.
        m_nStartRow = 0;
        FetchTechnol();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the ID and collection flag set by the detail screen and copies the flag onto the
        // matching row as 1 or 0.
        boolean bIsCollection = data.getBooleanExtra("isCollection", false);
        String szTechnologyID = data.getStringExtra("TechnologyID");

        // An empty ID leaves the list unchanged.
        if (szTechnologyID.length() > 0)
            for (ImsTechnologyInfo Info : m_dataRequire) {
                if (Info.m_szTechnologyID.equals(szTechnologyID)) {
                    Info.m_ulIsCollection = bIsCollection ? 1L : 0L;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
    }

    // 初始化上一次筛选条件
    private void getLoacal() {

        // An empty string means nothing has been saved yet, so the defaults stay.
        String  szRequire = SetMgr.GetString(m_szSetKey, "");
        if(szRequire==null){
            return;
        }
        if(!szRequire.equals("")){
            // Slots follow the order written in the popup handlers; slot 1 is the blank between
            // the two leading dashes.
            String[] szvalue = szRequire.split("-");
            m_szRegion=szvalue[0].trim();
            m_szProvince=szvalue[2].trim();
            m_szCity=szvalue[3].trim();
            m_szDistrict=szvalue[4].trim();
            m_szExperttype=szvalue[5].trim();
            // Labels change only for non-empty values, and the area label takes the most specific
            // level, as after a pick.
            if(!StringUtils.isEmpty(m_szRegion)){
                m_textRegion.setText(m_szRegion);
            }
            if(!StringUtils.isEmpty(m_szExperttype)){
                m_textType.setText(m_szExperttype);
            }

            if (!StringUtils.isEmpty(m_szProvince)) {
                m_textArea.setText(m_szProvince);
            }

            if (!StringUtils.isEmpty(m_szCity)) {
                m_textArea.setText(m_szCity);
            }

            if (!StringUtils.isEmpty(m_szDistrict)) {
                m_textArea.setText(m_szDistrict);
            }
        }
    }

    /**
     * Hook for the adapter; subclasses can return another adapter over the same list.
     */
    protected BaseAdapter NewAdapter(List<ImsTechnologyInfo> data) {
        return new TechMyCollectRequireAdapter(getActivity(), data, R.layout.list_technology_item, false);
    }
}
