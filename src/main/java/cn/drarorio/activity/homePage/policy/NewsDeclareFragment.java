/*
 * Shows a pull-to-refresh, paged list of news items for the type passed in the fragment arguments,
 * in either a filtered mode or a location-based recommended mode. Filters for topic, department,
 * province, city, district and place are picked through three drop-down popups, saved as one
 * dash-separated string per type, and restored on load; each change resets paging and refetches
 * through FetchTypeNews. Recommend mode clears those filters and queries with the app-wide
 * location fields, first requesting a location fix when province and city are both empty. Both
 * fetch paths share m_declareList, m_nStartRow and m_bIsRefresh: a refresh resets the offset and
 * replaces the list, while a load-more appends to it.
 */
package cn.drarorio.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyNewsFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowRegion;
import cn.drarorio.popupwindow.PopupWindowSystem;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class NewsDeclareFragment extends BaseFragment
{
    private PullRefreshListView m_listviewNews; // 本身ListView
    private MyNewsFragmentAdapter m_adapter; // 数据展示Adapter

    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutRecommend; // 推荐
    private LinearLayout m_layoutArea; // 地区
    private LinearLayout m_layoutRegion; // 领域
    private LinearLayout m_layoutSystem; // 系统

    private TextView m_textRecommend; // 推荐文字
    private TextView m_textArea; // 地域
    private TextView m_textPalace; // 领域
    private TextView m_textSystem; // 系统

    /**
     * Filter values sent with each filtered query; an empty string means no restriction on that
     * field.
     */
    private String m_szPlace = "";
    private String m_szProvince = "";
    private String m_szCity = ""; // 城市
    private String m_szDistrict = ""; // 区

    /**
     * Topic filter, sent to the server as the topic argument and shown on the m_textPalace label.
     */
    private String m_szRegion = "";
    private String m_szDepartment = "";

    private PopupWindowArea m_popupWindowArea;
    private PopupWindowRegion m_popupWindowRegion;
    private PopupWindowSystem m_popupWindowSystem;

    /**
     * Offset of the next page. It advances by the number of rows each successful fetch returns and
     * goes back to 0 on every refresh.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 10;

    private boolean m_bRunning = false;
    private MyApplication m_application;
    /**
     * True when the next successful result should replace the list rather than be appended to it.
     */
    private boolean m_bIsRefresh = true;
    private String m_szTime; // 更新时间
    /**
     * Backing list shared with m_adapter. Fetches change it in place and then notify the adapter,
     * so it must stay the same instance.
     */
    private List<ImsNews> m_declareList; // 资讯列表

    /**
     * Set from setUserVisibleHint; an empty-result response clears the list only while this is
     * true.
     */
    private boolean m_isVisible = false; // 是否显示
    /**
     * Set in onDestroy so that a location fix arriving after the fragment is destroyed triggers no
     * refresh.
     */
    private boolean m_isFinished = false; // 退出标志

    private String m_type = ""; // 本身类型
    /**
     * Persisted under "declareIsRecommed", so the mode chosen last is restored the next time the
     * fragment is created.
     */
    private boolean m_isRecommend = false;// 是否是推荐

    /**
     * Binds the header, filter labels and list, then wires pull and load-more actions, item clicks
     * and the three filter popups. It attaches m_adapter, so initVariables must already have built
     * the adapter and m_declareList, or the list gets a null adapter.
     */
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_isFinished = false;
        m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
        m_layoutRecommend = (LinearLayout) getViewById(R.id.layout_recommend);
        m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
        m_layoutRegion = (LinearLayout) getViewById(R.id.layout_palace);
        m_layoutSystem = (LinearLayout) getViewById(R.id.layout_system);
        m_layoutHead.setVisibility(View.GONE);

        m_textRecommend = (TextView) getViewById(R.id.text_recommend);
        m_textArea = (TextView) getViewById(R.id.text_area);
        m_textPalace = (TextView) getViewById(R.id.text_palace);
        m_textSystem = (TextView) getViewById(R.id.text_system);
        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);

        // Pull-down restarts from row 0 in the current mode; load-more keeps the offset and
        // appends the next page.
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                if (m_isRecommend)
                    setRefreshRecommend();
                else
                    setRefresh();
            }

            @Override
            public void onLoad()
            {
                // Cleared before fetching so the next page is added after the rows already shown.
                m_bIsRefresh = false;
                if (m_isRecommend)
                    FetchNewsRecommend();
                else
                    FetchTypeNews();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The "-1" HidePopEntity is posted before the detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position indexes m_declareList directly, which only holds if the list
                // view adds no header rows ahead of the data.
                ImsNews news = m_declareList.get(position);
                Intent intent = new Intent(getActivity(),
                        NewsViewActivity.class);
                intent.putExtra("newsid", news.m_ulNewsID);
                intent.putExtra("type", m_type);
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                intent.putExtra("isCollection", news.m_ulIsCollection);

                // Request code 0 is not checked in onActivityResult; any returned news id updates
                // the collection flag.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        m_layoutRecommend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no cached province or city, a location fix is requested first, and
                // MyLocationListenner starts the recommended fetch once the fix arrives. Otherwise
                // the fetch uses the cached location right away.
                if (StringUtils.isEmpty(MyApplication.m_szLocationProvince)
                        && StringUtils.isEmpty(MyApplication.m_szLocationCity))
                {
                    // The existing location client is reused if it is already running; otherwise
                    // it is started with the listener.
                    if (((MyApplication) getActivity().getApplication())
                            .isStartedLocationClient())
                    {
                        ((MyApplication) getActivity().getApplication())
                                .requestLocationClient(new MyLocationListenner());
                    }
                    else
                    {
                        ((MyApplication) getActivity().getApplication())
                                .startLocationClient(new MyLocationListenner());
                    }
                }
                else
                {
                    setRefreshRecommend();
                }
            }
        });

        // Each tap builds a new area popup, keyed by m_type plus "policyNews" so it matches the
        // saved filter string for this type.
        m_layoutArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupWindowArea = new PopupWindowArea(getActivity(), v,
                        v.getWidth(), null, m_type + "policyNews", true)
                {
                    @Override
                    public void SelectType(String szType,
                            String szDepartment, String szPlace,
                            String szProvince, String szCity,
                            String szDistrinct)
                    {
                        // The "全部" choice at a level clears that level and every level below it.
                        // For example, province A with city "全部" keeps the province and empties
                        // both city and district.
                        m_szPlace = szPlace;
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;
                        // Choosing "全部" as the province clears the whole area filter and resets
                        // the label to its default text.
                        if ("全部".equals(m_szProvince))
                        {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }
                        if ("全部".equals(m_szCity))
                        {
                            m_szCity = "";
                            m_szDistrict = "";
                        }
                        if ("全部".equals(m_szDistrict))
                        {
                            m_szDistrict = "";
                        }
                        // These checks run in order from broad to narrow, so the label ends up
                        // showing the most specific non-empty level. For example, province P, city
                        // C and an empty district show C.
                        if (!StringUtils.isEmpty(m_szProvince)
                                && !"全部".equals(m_szProvince))
                        {
                            m_textArea.setText(m_szProvince);
                        }
                        if (!StringUtils.isEmpty(m_szCity)
                                && !"全部".equals(m_szCity))
                        {
                            m_textArea.setText(m_szCity);
                        }
                        if (!StringUtils.isEmpty(m_szDistrict)
                                && !"全部".equals(m_szDistrict))
                        {
                            m_textArea.setText(m_szDistrict);
                        }

                        // With no place chosen, the department filter is cleared only if it is one
                        // of the fixed central departments listed below; any other department
                        // stays.
                        if (StringUtils.isEmpty(m_szPlace))
                        {
                            String[] arr = new String[] { "国务院", "发改委", "科技部",
                                    "工信部", "财政部", "农业部", "商务部" };
                            for (int i = 0; i < arr.length; i++)
                            {
                                if (arr[i].equals(m_szDepartment))
                                {
                                    m_szDepartment = "";
                                    m_textSystem.setText("系统");
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // A chosen place overrides the province, city and district text on the
                            // label and always clears the department filter.
                            m_textArea.setText(m_szPlace);
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        // Saved as "topic -department -province -city -district -place ". The
                        // trailing space keeps the sixth field in place: String.split drops
                        // trailing empty strings, so with all fields empty " - - - - - " still
                        // splits into six entries, which getLoacal indexes 0 to 5.
                        SetMgr.PutString(m_type + "policyNews", m_szRegion
                                + " -" + m_szDepartment + " -" + m_szProvince
                                + " -" + m_szCity + " -" + m_szDistrict + " -"
                                + m_szPlace + " ");
                        // Refreshing also leaves recommend mode, so changing any filter switches
                        // the list back to filtered results.
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace,
                                szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowArea.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.transparent));
                m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                    }
                });

                m_popupWindowArea.showAsDropDown(v, 0, 1);
            }
        });

        m_layoutRegion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup gets the current topic so that it can mark it as selected.
                m_popupWindowRegion = new PopupWindowRegion(getActivity(), v,
                        v.getWidth(), null, m_szRegion)
                {
                    @Override
                    public void SelectType(String szType,
                            String szDepartment, String szPlace,
                            String szProvince, String szCity,
                            String szDistrinct)
                    {
                        // This popup returns its choice through the szPlace argument, which is
                        // stored as the topic and not as the place.
                        m_szRegion = szPlace;
                        m_textPalace.setText(m_szRegion);
                        // "全部" clears the topic filter and restores the default label.
                        if ("全部".equals(m_szRegion))
                        {
                            m_szRegion = "";
                            m_textPalace.setText("领域");
                        }
                        SetMgr.PutString(m_type + "policyNews", m_szRegion
                                + " -" + m_szDepartment + " -" + m_szProvince
                                + " -" + m_szCity + " -" + m_szDistrict + " -"
                                + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace,
                                szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowRegion.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.transparent));
                m_popupWindowRegion.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                    }
                });
                m_popupWindowRegion.showAsDropDown(v, 0, 1);
            }
        });

        m_layoutSystem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup gets the area label text, so what it is given is the most specific
                // area shown, or the default label when no area is set.
                String szPlace = m_textArea.getText().toString().trim();
                m_popupWindowSystem = new PopupWindowSystem(
                        getActivity(), v, v.getWidth(), null,
                        m_szDepartment, szPlace)
                {
                    @Override
                    public void SelectType(String szType,
                            String szDepartment, String szPlace,
                            String szProvince, String szCity,
                            String szDistrinct)
                    {
                        // A department of "全部" is stored as empty, which removes the department
                        // filter.
                        m_szDepartment = szDepartment;
                        m_textSystem.setText(m_szDepartment);
                        if ("全部".equals(m_szDepartment))
                        {
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        SetMgr.PutString(m_type + "policyNews", m_szRegion
                                + " -" + m_szDepartment + " -" + m_szProvince
                                + " -" + m_szCity + " -" + m_szDistrict + " -"
                                + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace,
                                szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowSystem.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.transparent));
                m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                    }
                });
                m_popupWindowSystem.showAsDropDown(v, 0, 1);
            }
        });

    }

    /**
     * Leaves recommend mode (grey label, flag saved as false) and reloads the filtered list from
     * row 0. The current filters are kept.
     */
    private void setRefresh()
    {
        m_textRecommend.setTextColor(getResources().getColor(R.color.tvc6));
        m_isRecommend = false;
        SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    /**
     * Enters recommend mode (red label, flag saved as true), clears every filter and reloads from
     * row 0 with the location-based query.
     */
    private void setRefreshRecommend()
    {
        m_textRecommend.setTextColor(getResources().getColor(R.color.red));
        m_isRecommend = true;
        SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
        // Filters are cleared here so that a later switch back to filtered mode starts without any
        // filter.
        clearAll();
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchNewsRecommend();
    }

    /**
     * Reads the type argument and the saved mode, creates the list only if it does not exist yet,
     * builds the adapter on it, and formats the current time into m_szTime.
     */
    @Override
    protected void initVariables()
    {
        m_type = getArguments().getString("type");
        m_isRecommend = SetMgr.GetBoolean("declareIsRecommed", false);
        m_application = (MyApplication) getActivity().getApplication();
        // The list is created only once, so a list left over from an earlier call keeps its rows
        // and stays tied to the new adapter.
        if (m_declareList == null)
        {
            m_declareList = new ArrayList<ImsNews>();
        }
        m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(),
                m_declareList, R.layout.list_top_news_item, false);
        SimpleDateFormat sdf = new SimpleDateFormat("更新于 yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        m_szTime = sdf.format(date);
    }

    /**
     * Copies the collection flag returned by the detail screen onto the matching row as 1 or 0 and
     * redraws the list. It reads the extras directly from the returned intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent date)
    {
        super.onActivityResult(requestCode, resultCode, date);
        boolean isCollection = date.getBooleanExtra("isCollection", false);
        long newsid = date.getLongExtra("newsid", 0);
        // Id 0 is the default when no "newsid" extra is present, so nothing is updated in that
        // case.
        if (newsid > 0)
            for (ImsNews news : m_declareList)
            {
                if (news.m_ulNewsID == newsid)
                {
                    news.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
    }

    /**
     * Hides the recommend option for the "政策快讯" and "科技动态" types. It then opens the saved mode:
     * recommend mode fetches directly, while filtered mode restores the saved filters first.
     */
    @Override
    protected void loadData()
    {
        if ("政策快讯".equals(m_type) || "科技动态".equals(m_type))
        {
            m_layoutRecommend.setVisibility(View.GONE);
        }
        // If recommend mode is restored for a type whose option is hidden, it still runs.
        if (m_isRecommend)
        {
            setRefreshRecommend();
        }
        else
        {
            getLoacal();
            setRefresh();
        }
    }

    /**
     * Restores the six saved filter fields for this type and sets the labels. When several area
     * levels are saved, the place label wins, then district, city and province.
     */
    private void getLoacal()
    {
        // 保存格式: 领域 -系统 -省 -市 -区 -地方
        String szDeclare = SetMgr.GetString(m_type + "policyNews", "");
        if (szDeclare != null && !szDeclare.equals(""))
        {
            // Relies on the six-field format written by the selectors. A value that itself
            // contains "-" would shift every later field.
            String[] strings = szDeclare.split("-");
            m_szRegion = strings[0].trim();
            m_szDepartment = strings[1].trim();
            m_szProvince = strings[2].trim();
            m_szCity = strings[3].trim();
            m_szDistrict = strings[4].trim();
            m_szPlace = strings[5].trim();

            // szData joins only the non-empty fields with dashes; for topic T and city C it gives
            // "T-C".
            String szPlace = m_szPlace.equals("") ? "" : "-" + m_szPlace;
            String szDepartment = m_szDepartment.equals("") ? ""
                    : "-" + m_szDepartment;
            String szProvince = m_szProvince.equals("") ? ""
                    : "-" + m_szProvince;
            String szCity = m_szCity.equals("") ? "" : "-" + m_szCity;
            String szDistrict = m_szDistrict.equals("") ? ""
                    : "-" + m_szDistrict;
            String szData = m_szRegion + szDepartment + szProvince
                    + szCity + szDistrict + szPlace;
            if (!StringUtils.isEmpty(m_szRegion))
            {
                m_textPalace.setText(m_szRegion);
            }
            if (!StringUtils.isEmpty(m_szDepartment))
            {
                m_textSystem.setText(m_szDepartment);
            }
            if (!StringUtils.isEmpty(m_szProvince))
            {
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_szCity))
            {
                m_textArea.setText(m_szCity);
            }
            if (!StringUtils.isEmpty(m_szDistrict))
            {
                m_textArea.setText(m_szDistrict);
            }
            if (!StringUtils.isEmpty(m_szPlace))
            {
                m_textArea.setText(m_szPlace);
            }
        }
    }

    /**
     * Resets all six filter fields and returns the three labels to their default text. The saved
     * string is not changed here.
     */
    private void clearAll()
    {
        m_szRegion = "";
        m_szDepartment = "";
        m_szProvince = "";
        m_szCity = ""; // 城市
        m_szDistrict = ""; // 区
        m_szPlace = "";

        m_textPalace.setText("领域");
        m_textSystem.setText("系统");
        m_textArea.setText("地域");
    }

    /**
     * Queries the current page with the filters stored in the fields. On success it replaces or
     * appends rows depending on m_bIsRefresh.
     */
    private void FetchTypeNews()
    {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        String szType = m_type;
        String szDepartment = m_szDepartment;
        // 国务院按中央查询
        String szPlace = "国务院".equals(m_szDepartment) ? "中央" : m_szPlace;
        String szProvince = m_szProvince;
        String szCity = m_szCity;
        String szDistrict = m_szDistrict;
        int StartRow = m_nStartRow;
        int RowCount = m_nRowCount;
        String szSerssionId = MyApplication.m_szSessionId;
        String szTopic = m_szRegion;

        // The empty second argument is sent as-is in every filtered request.
        Call<Object> call = iNewsResource.FetchTypeNewsSoft(szType, "",
                szPlace, szDepartment, szProvince, szCity, szDistrict, StartRow,
                RowCount, szSerssionId, szTopic);

        PolicyViewModel.FetchTypeNews((BaseActivity) getActivity(), call,new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The list is cleared only when a response arrives, so old rows stay visible while
                // a refresh is loading.
                if (m_bIsRefresh)
                    m_declareList.clear();

                m_declareList.addAll(list);
                // The offset moves by the rows actually received. For example, 0 becomes 10 after
                // a full page and 17 after a further 7 rows.
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();

                onRefreshComplete();
                updateSuccessView();
                // A page holding at least m_nRowCount rows (10 by default) allows load-more; a
                // shorter page, such as 7 rows, ends paging.
                if (list.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            // Every failure ends the spinner and shows the content view. Only the empty-result
            // code clears the rows, and only when this is a refresh while the fragment is visible.
            @Override
            public void onFailure(String code) {
                updateSuccessView();
                onRefreshComplete();
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_isVisible) {
                            if (m_bIsRefresh) {
                                m_declareList.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
            }
        });
    }

    /**
     * Fetches the recommended page from the static location fields in MyApplication and fixed
     * category and scope values. The filter fields are not sent, and the same paging and list
     * handling as FetchTypeNews follows.
     */
    private void FetchNewsRecommend()
    {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        // Location fields that are still empty are passed as they are, which happens when no fix
        // has succeeded yet.
        Call<Object> call = iNewsResource.FetchNewsRecommend(MyApplication.m_szSessionId, m_type, "订阅市级及省级、中央资讯", "地方", "", MyApplication.m_szLocationProvince, MyApplication.m_szLocationCity, MyApplication.m_szLocationDistrict, m_nStartRow, m_nRowCount);


        PolicyViewModel.FetchTypeNews((BaseActivity) getActivity(), call,new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // This mirrors the filtered callback, so both modes share the same offset, list
                // and has-more rules.
                if (m_bIsRefresh)
                    m_declareList.clear();

                m_declareList.addAll(list);
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();

                onRefreshComplete();
                updateSuccessView();
                if (list.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String code) {
                updateSuccessView();
                onRefreshComplete();
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isVisible) {
                        if (m_bIsRefresh) {
                            m_declareList.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends the pull-to-refresh and load-more indicators together, so either kind of request can
     * finish with one call.
     */
    private void onRefreshComplete()
    {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    /**
     * Keeps m_isVisible in step with the pager's visibility hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            m_isVisible = true;
        }
        else
        {
            m_isVisible = false;
        }
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_news_list;
    }

    /**
     * Message 0 resets the offset to 0, sets a page size of 8 and reloads the saved filter fields.
     * It does not update the labels or fetch anything; other messages are ignored.
     */
    Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    {
                        m_nStartRow = 0;
                        // From here on, the page size is 8 for both fetch modes, and it is also
                        // the threshold for whether more data exists.
                        m_nRowCount = 8;
                        if (m_declareList == null)
                        {
                            m_declareList = new ArrayList<ImsNews>();
                        }

                        // This applies the same parsing and six-field rule as getLoacal.
                        String szDeclare = SetMgr
                                .GetString(m_type + "policyNews", "");
                        if (szDeclare != null && !szDeclare.equals(""))
                        {
                            String[] strings = szDeclare.split("-");
                            m_szRegion = strings[0].trim();
                            m_szDepartment = strings[1].trim();
                            m_szProvince = strings[2].trim();
                            m_szCity = strings[3].trim();
                            m_szDistrict = strings[4].trim();
                            m_szPlace = strings[5].trim();

                            String szPlace = m_szPlace.equals("") ? ""
                                    : "-" + m_szPlace;
                            String szDepartment = m_szDepartment
                                    .equals("") ? "" : "-" + m_szDepartment;
                            String szProvince = m_szProvince.equals("") ? ""
                                    : "-" + m_szProvince;
                            String szCity = m_szCity.equals("") ? ""
                                    : "-" + m_szCity;
                            String szDistrict = m_szDistrict.equals("") ? ""
                                    : "-" + m_szDistrict;
                            String szData = m_szRegion + szDepartment
                                    + szProvince + szCity + szDistrict
                                    + szPlace;
                        }
                        break;
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sets the finished flag before the base teardown, so that later location callbacks return
     * early.
     */
    @Override
    public void onDestroy()
    {
        m_isFinished = true;
        super.onDestroy();
    }

    /**
     * Receives location fixes requested from the recommend button. It stores the result in the
     * static MyApplication fields and then reloads recommend mode.
     */
    public class MyLocationListenner implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // The fragment is already destroyed, so nothing is stored and no refresh is started.
            if (m_isFinished)
                return;
            // A null fix still enters recommend mode, using whatever location values were already
            // cached.
            if (location == null)
            {
                setRefreshRecommend();
                return;
            }

            String currentAddress = location.getAddrStr();
            System.out.println("currentAddress:" + currentAddress);
            System.out.println("" + location.getLatitude());
            System.out.println("" + location.getLongitude());

            // Stored in MyApplication static fields, so later recommend taps skip the location
            // request as long as a province or city is set.
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();
            MyApplication.m_szLocationProvince = location.getProvince();
            MyApplication.m_szLocationCity = location.getCity();
            MyApplication.m_szLocationDistrict = location.getDistrict();
            MyApplication.m_szLocationStreet = location.getStreet();
            setRefreshRecommend();
        }
    }
}
