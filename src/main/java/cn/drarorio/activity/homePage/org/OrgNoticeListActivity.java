/*
 * Shows a paged list of companies, filterable by search key, industry and region, from which the
 * user checks the companies to receive a notice. The selection is then handed to
 * OrgSendNoticeActivity. Every filter change and the first load go through setRefresh, which
 * resets the paging offset, marks the next response as a first page and bumps m_requestSeq;
 * FetchCorporation then sends the query with the current filters. Pull-to-load-more calls
 * FetchCorporation with the current offset, and each response appends its rows. The shared
 * listener takes industry picks and checkbox toggles. Checked companies are kept in m_listSel,
 * which is also handed to the adapter, and the count label mirrors its size.
 */
package cn.drarorio.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.CompanyActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.OrgNoticeListAdapter;
import cn.drarorio.common.base.BaseSearchActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.model.ImsCompanyEventList;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowOrgIndustry;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OrgNoticeListActivity extends BaseSearchActivity {

    private LinearLayout                    m_mRoot;
    private LinearLayout                    m_layoutHead;
    private LinearLayout                    m_layoutIndustry;
    private TextView                        m_textIndustry;
    private LinearLayout                    m_layoutArea;
    private TextView                        m_textArea;
    private PullRefreshListView             m_listview;
    private OrgNoticeListAdapter            m_adapter;
    /**
     * Rows shown by the adapter, cleared only when the first response after a refresh arrives, so
     * old rows stay visible while the new query is in flight.
     */
    private ArrayList<ImsCompany>           m_lists;
    private RelativeLayout                  m_layoutBottom;
    private TextView                        m_textCount;

    /**
     * Checked companies; the same list object is passed to the adapter, so it is changed in place
     * and never reassigned.
     */
    private ArrayList<ImsCompany>           m_listSel;

    /**
     * Search text sent with every fetch; comes from the "key" extra at start and from the search
     * box later.
     */
    private String                          m_szKey             = "";

    private MyApplication                   m_application;

    /**
     * Offset of the next page, advanced by the number of rows received; after two full pages of 10
     * it is 20, and setRefresh puts it back to 0.
     */
    private int                             m_index             = 0;
    /**
     * True from setRefresh until the next accepted response, which then replaces the list instead
     * of appending to it.
     */
    private boolean                         m_isRefresh         = true;
    /**
     * Bumped on every refresh, so responses to requests sent before it are ignored.
     */
    private int                             m_requestSeq        = 0;

    /**
     * An empty string means no industry filter; the 全部 entry maps to it.
     */
    private String                          m_industry          = "";

    /**
     * Region filters, from broadest to narrowest; an empty string means that level is not
     * filtered.
     */
    private String                          m_szProvince        = "";
    private String                          m_szCity            = "";
    private String                          m_szDistrict        = "";

    /**
     * Parallel lists rebuilt on each send click; index i of both belongs to the same selected
     * company.
     */
    private ArrayList<Long>    m_listSelectID;
    private ArrayList<String>    m_listSelectName;

    /**
     * Receives events from the industry popup (type 0) and from the adapter's checkboxes (type 5);
     * other types are ignored.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int type, Object obj, int position) {

            switch (type) {
                case 0: // 行业
                    String strIndustry = (String)obj;
                    m_industry = strIndustry;
                    m_textIndustry.setText(m_industry);
                    // The 全部 entry clears the filter and puts the placeholder label back instead
                    // of showing the entry text.
                    if("全部".equals(strIndustry)){
                        m_industry = "";
                        m_textIndustry.setText("行业");
                    }
                    // Saves the current industry and region under the same "OrgNotice" key that is
                    // given to the area popup, then reruns the query from the first page.
                    SetMgr.PutString("OrgNotice", m_industry + " - -" + m_szProvince + " -"
                                                + m_szCity + " -" + m_szDistrict + " ");
                    setRefresh();
                    break;

                case 5: // 勾选
                    // The adapter sets isCheck before calling back, so the flag tells whether to
                    // add the company to the selection or remove it; the count label is then
                    // updated.
                    ImsCompany model = (ImsCompany)obj;
                    if (model.isCheck) {
                        m_listSel.add(model);
                    } else {
                        m_listSel.remove(model);
                    }
                    setSendVis();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initVariables() {
        m_listSel = new ArrayList<ImsCompany>();
        // A non-empty key means the screen opened with a search already set, and the industry/area
        // header is hidden below.
        m_szKey = getIntent().getStringExtra("key");
        m_lists = new ArrayList<ImsCompany>();
        m_application = (MyApplication)getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("发通知");
        m_mRoot = (LinearLayout)getViewById(R.id.m_root);
        m_layoutHead = (LinearLayout)getViewById(R.id.layout_head);
        
        m_layoutIndustry = (LinearLayout)findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        
        m_layoutArea = (LinearLayout)findViewById(R.id.layout_area);
        m_textArea = (TextView)findViewById(R.id.text_area);
        
        m_listview = (PullRefreshListView)getViewById(R.id.list_view);
        m_layoutBottom = (RelativeLayout)findViewById(R.id.layout_bottom);
        m_textCount = (TextView)findViewById(R.id.text_count);
        
        if (!StringUtils.isEmpty(m_szKey)) {
            m_layoutHead.setVisibility(View.GONE);
        }
        
        // The adapter gets m_listSel, so rows can show their checked state from the shared
        // selection.
        m_adapter = new OrgNoticeListAdapter(this, m_lists, R.layout.list_item_org_notice, true, listener, m_listSel);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // While a refresh is still waiting, a load-more would fetch with an offset that is
                // about to be reset, so the pull is just ended.
                if (m_isRefresh) {
                    m_listview.onLoadComplete();
                    return;
                }
                m_isRefresh = false;
                FetchCorporation();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a hide request for open popups before opening the company page for the
                // tapped row's user id.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsCompany model = m_lists.get(position);
                Intent intent = new Intent(OrgNoticeListActivity.this, CompanyActivity.class);
                intent.putExtra("userid", model.m_ulUserID);
                jumpActivity(intent);
            }
        });
        
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowOrgIndustry popupWindow = new PopupWindowOrgIndustry(OrgNoticeListActivity.this, v,
                                                                         v.getWidth(), listener, m_industry);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindow.showAsDropDown(v, 0, 1);
            }
        });
        
        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowArea popupWindow = new PopupWindowArea(OrgNoticeListActivity.this, v, v.getWidth(),
                                                                                null, "OrgNotice", false) {
                    // Overrides the area popup's callback to copy the chosen region into the
                    // filters before the popup's own handling runs via super.
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace,
                                           String szProvince, String szCity, String szDistrinct) {
                        OrgNoticeListActivity.this.m_szProvince = szProvince;
                        OrgNoticeListActivity.this.m_szCity = szCity;
                        OrgNoticeListActivity.this.m_szDistrict = szDistrinct;

                        // 全部 at a level clears that level and every narrower one; a province of 全部
                        // also resets the label to the placeholder.
                        if ("全部".equals(OrgNoticeListActivity.this.m_szProvince)) {
                            OrgNoticeListActivity.this.m_szProvince = "";
                            OrgNoticeListActivity.this.m_szCity = "";
                            OrgNoticeListActivity.this.m_szDistrict = "";
                            OrgNoticeListActivity.this.m_textArea.setText("地域");
                        }

                        if ("全部".equals(OrgNoticeListActivity.this.m_szCity)) {
                            OrgNoticeListActivity.this.m_szCity = "";
                            OrgNoticeListActivity.this.m_szDistrict = "";
                        }

                        if ("全部".equals(OrgNoticeListActivity.this.m_szDistrict)) {
                            OrgNoticeListActivity.this.m_szDistrict = "";
                        }

                        // The label ends up showing the narrowest level still set, because each
                        // later check overwrites it; province P, city C, district 全部 gives
                        // district "" and label C.
                        if (!StringUtils.isEmpty(OrgNoticeListActivity.this.m_szProvince)
                                && !"全部".equals(OrgNoticeListActivity.this.m_szProvince)) {
                            OrgNoticeListActivity.this.m_textArea.setText(OrgNoticeListActivity.this.m_szProvince);
                        }
                        if (!StringUtils.isEmpty(OrgNoticeListActivity.this.m_szCity)
                                && !"全部".equals(OrgNoticeListActivity.this.m_szCity)) {
                            OrgNoticeListActivity.this.m_textArea.setText(OrgNoticeListActivity.this.m_szCity);
                        }
                        if (!StringUtils.isEmpty(OrgNoticeListActivity.this.m_szDistrict)
                                && !"全部".equals(OrgNoticeListActivity.this.m_szDistrict)) {
                            OrgNoticeListActivity.this.m_textArea.setText(OrgNoticeListActivity.this.m_szDistrict);
                        }

                        // Same saved format as the industry path, so both filters persist together
                        // before the query restarts.
                        SetMgr.PutString("OrgNotice", OrgNoticeListActivity.this.m_industry + " - -"
                                                    + OrgNoticeListActivity.this.m_szProvince + " -"
                                                    + OrgNoticeListActivity.this.m_szCity + " -"
                                                    + OrgNoticeListActivity.this.m_szDistrict + " ");
                        OrgNoticeListActivity.this.setRefresh();

                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                    
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindow.showAsDropDown(v, 0, 1);
            }
        });
        
        m_layoutBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication myApplication = (MyApplication)getApplication();
                // Sending needs a login; without one the user goes to the login screen and the
                // selection is kept.
                if (myApplication.IsLogin() == false) {
                    jumpActivity(new Intent(OrgNoticeListActivity.this, LoginActvity.class));
                    return;
                }
                // Builds the id and name lists from the selection in the same order; the "userid"
                // field written below holds the company id m_ulCorpid.
                m_listSelectID = new ArrayList<Long>();
                m_listSelectName = new ArrayList<String>();
                for(int i = 0; i < m_listSel.size(); i ++) {
                    m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
                    m_listSelectName.add(m_listSel.get(i).m_strCorpname);
                }
                // An empty selection shows a toast and does not open the send screen.
                if(StringUtils.isEmpty(m_listSelectID)){
                    toast("请添加要发送的企业");
                    return;
                }
                // Each selected company becomes an object with "userid" and "username"; a put that
                // throws skips only that company.
                JSONArray jsonArray = new JSONArray();  
                if(m_listSelectID != null){
                    for (int i = 0; i < m_listSelectID.size(); i++) {  
                        JSONObject person;  
                        try {  
                            person = new JSONObject();  
                            person.put("userid", m_listSelectID.get(i));  
                            person.put("username", m_listSelectName.get(i));  
                            jsonArray.put(person);  
                        } catch (JSONException e) {  
                            e.printStackTrace();  
                        }  
                    }     
                  }
                Intent intent = new Intent(OrgNoticeListActivity.this, OrgSendNoticeActivity.class);
                // The send screen receives the company list, the member JSON text, and empty
                // title, intro and url values.
                intent.putExtra("list", m_listSel);
                intent.putExtra("member", jsonArray.toString());
                intent.putExtra("msgtitle", "");
                intent.putExtra("msgintro", "");
                intent.putExtra("url", "");
                jumpActivity(intent);
            }
        });

    }
    
    @Override
    public void action_EditSearch(View v, String key) {
        // A new search text restarts paging, so results for the old key are not mixed with the new
        // ones.
        m_szKey = key;
        setRefresh();
    };

    @Override
    protected void loadData() {
        // For government accounts the region filter starts from the account's province, city and
        // area. Each non-empty level overwrites the label, so the narrowest one is shown.
        if (m_application.m_bIsGov) {
            if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
                m_szProvince = m_application.m_szGovProvince;
                m_textArea.setText(m_szProvince);
            }

            if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
                m_szCity = m_application.m_szGovCity;
                m_textArea.setText(m_szCity);
            }

            if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
                m_szDistrict = m_application.m_szGovArea;
                m_textArea.setText(m_szDistrict);
            }
        }
        // First load of the list, using any region prefilled above.
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_notice;
    }

    private void setRefresh() {
        // Requests already in flight keep the old sequence number and are dropped when they
        // return. This also covers load-more requests, which do not bump it.
        m_requestSeq++;
        m_index = 0;
        m_isRefresh = true;
        FetchCorporation();
    }

    private void onRefreshComplete() {
        // Stops both the refresh and the load-more indicators, since the caller does not track
        // which pull started the request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A page of 10 rows, the size requested in FetchCorporation, suggests more data, so load-more
     * stays on; 7 rows turns it off. Null only sets hasMoreData and leaves pull-loading as it was.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        }
        else {
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            }
            else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }
    
    private void setSendVis() {
        // Shows how many companies are checked; called after selection changes and after each
        // response.
        m_textCount.setText(""+m_listSel.size());
    }
    
    public void FetchCorporation() {
        // Asks for 10 rows starting at m_index, with the key, industry and region filters; empty
        // strings mean no filter.
        Call<Object> call =
            UtilHttpRequest.getIOrgResource().FetchCorporation(m_index, 10, m_szKey, m_industry,
                                                            m_szProvince, m_szCity, m_szDistrict);

        // Captures the sequence at send time so a reply can be matched to the refresh that was
        // current when it was sent.
        final int seq = m_requestSeq;
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                if (seq != m_requestSeq) {
                    return;
                }
                List<ImsCompany> mResult = ImsCompany.parse(jsonArray);

                // First reply after a refresh replaces the old rows; later replies append to them.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_lists.addAll(mResult);
                    // The offset grows only by rows actually received, so a short last page moves
                    // it by less than 10.
                    m_index += mResult.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }

            @Override
            public void onFailure(String msg) {
                if (seq != m_requestSeq) {
                    return;
                }
                // A failure is handled as an empty page. After a refresh it leaves an empty list,
                // and load-more is turned off because the size is 0.
                List<ImsCompany> mResult = new ArrayList<ImsCompany>();

                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_lists.addAll(mResult);
                    m_index += mResult.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                setSendVis();
            }
        });
    }
    
    @Subscribe
    public void onEventMainThread(ImsCompanyEventList model) {

        // Replaces the selection in place with the company list from the event, then reloads the
        // list and updates the count.
        ArrayList<ImsCompany> list = model.getM_list();

        m_listSel.clear();
        m_listSel.addAll(list);
        setRefresh();
        setSendVis();
    }
}
