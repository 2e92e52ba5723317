/*
 * Builds one policy news subscription from list selections and sends it to the server. Four linked
 * lists feed four string fields, and the first entry of each list stands for no choice and stores
 * an empty string. Choosing a place resets the others and shows the region lists only for the
 * third place entry; choosing a province refills the city list. The done button derives the alert
 * type from the chosen region level. CheckAndAddNewsAlert then applies the ten-item cap and a
 * duplicate test against the application's mark list, and AddNewsAlert posts the request and
 * merges the reply into that list.
 */
package cn.drarorio.activity.mine.subscribe;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyNewsCityAdapter;
import cn.drarorio.adapter.MyNewsDepartmentAdapter;
import cn.drarorio.adapter.MyNewsPlaceAdapter;
import cn.drarorio.adapter.MyNewsProvinceAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsNewsSubscribeComparator;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * 添加政策订阅：选系统（全部 / 中央部委 / 地方系统）和地域（省、市），
 * 同样的订阅不重复添加，最多 10 条（规则同 PolicyActivity.CheckAndAddNewsAlert）。
 */
public class SubscribeNewsActivity extends BaseActivity {

    private MyApplication m_application;
    private MyNewsPlaceAdapter m_adapterPlace;
    private MyNewsDepartmentAdapter m_adapterDepartment;
    private MyNewsProvinceAdapter m_adapterProvince;
    private MyNewsCityAdapter m_adapterCity;
    private LinearLayout m_layoutRegion;

    /**
     * These hold the current selections; an empty string means the first, unrestricted entry of
     * that list.
     */
    private String m_szPlace = "";
    private String m_szDepartment = "";
    private String m_szProvince = "";
    private String m_szCity = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_news;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_adapterPlace = new MyNewsPlaceAdapter(this);
        m_adapterDepartment = new MyNewsDepartmentAdapter(this);
        m_adapterProvince = new MyNewsProvinceAdapter(this);
        m_adapterCity = new MyNewsCityAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("添加订阅");
        setShowRight1(true);
        setTvRight1("完成");
        updateSuccessView();

        m_layoutRegion = getViewById(R.id.layout_region);
        ListView listPlace = getViewById(R.id.list_place);
        ListView listDepartment = getViewById(R.id.list_department);
        ListView listProvince = getViewById(R.id.list_province);
        ListView listCity = getViewById(R.id.list_city);
        listPlace.setAdapter(m_adapterPlace);
        listDepartment.setAdapter(m_adapterDepartment);
        listProvince.setAdapter(m_adapterProvince);
        listCity.setAdapter(m_adapterCity);

        // 全部 / 中央 / 地方：中央列部委，地方列各系统并可选地域
        listPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_adapterPlace.setSelectedPos(position);
                m_adapterPlace.notifyDataSetChanged();
                // Entry 0 is the all-systems choice and stores an empty place.
                m_szPlace = position == 0 ? "" : m_adapterPlace.getItem(position).toString();
                // Changing the place clears every lower choice, so no department or region from
                // the old place is submitted.
                m_szDepartment = "";
                m_szProvince = "";
                m_szCity = "";
                // The department adapter switches its list according to the place position.
                m_adapterDepartment.setCentralOrLocal(position);
                m_adapterDepartment.setSelectedPos(-1);
                m_adapterDepartment.notifyDataSetChanged();
                m_adapterProvince.setSelectedPos(0);
                m_adapterProvince.notifyDataSetChanged();
                m_adapterCity.setEmptyCity();
                m_adapterCity.notifyDataSetChanged();
                // The region lists are shown only for position 2. For the other places, province
                // and city stay empty because they were just cleared.
                m_layoutRegion.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }
        });
        listDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_adapterDepartment.setSelectedPos(position);
                m_adapterDepartment.notifyDataSetChanged();
                m_szDepartment = position == 0 ? "" : m_adapterDepartment.getItem(position).toString();
            }
        });
        listProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_adapterProvince.setSelectedPos(position);
                m_adapterProvince.notifyDataSetChanged();
                // A new province always clears the city, even when the same province is picked
                // again.
                m_szCity = "";
                if (position == 0) {
                    m_szProvince = "";
                    m_adapterCity.setEmptyCity();
                } else {
                    m_szProvince = m_adapterProvince.getItem(position).toString();
                    // Loads the chosen province's cities and highlights their first entry, which
                    // stands for no city.
                    m_adapterCity.setCity(m_szProvince);
                    m_adapterCity.setSelectedPos(0);
                }
                m_adapterCity.notifyDataSetChanged();
            }
        });
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_adapterCity.setSelectedPos(position);
                m_adapterCity.notifyDataSetChanged();
                m_szCity = position == 0 ? "" : m_adapterCity.getItem(position).toString();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void action_Right1(View v) {
        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
        imsNewsAlert.m_strPlace = m_szPlace;
        imsNewsAlert.m_strDepartment = m_szDepartment;
        imsNewsAlert.m_strProvince = m_szProvince;
        imsNewsAlert.m_strCity = m_szCity;
        // District is not offered here and is always sent empty.
        imsNewsAlert.m_strDistrict = "";
        // 地方订阅按地域级别分类，同首页订阅提示
        if (m_szCity.length() > 0) {
            imsNewsAlert.m_strType = "订阅市级及省级、中央资讯";
        } else if (m_szProvince.length() > 0) {
            imsNewsAlert.m_strType = "订阅省级及中央资讯";
        } else {
            imsNewsAlert.m_strType = "";
        }
        CheckAndAddNewsAlert(imsNewsAlert);
    }

    //检查是否重复订阅
    private void CheckAndAddNewsAlert(ImsNewsAlert imsNewsAlert) {
        List<ImsNewsAlertMark> markList = m_application.m_IMCImpl.GetNewsAlertMark();
        // The cap counts existing marks, so with ten already present nothing is checked or sent.
        if (markList.size() >= 10) {
            toast("最多可以订阅10条");
            return;
        }
        for (ImsNewsAlertMark newsAlertMark : markList) {
            ImsNewsAlert alert = newsAlertMark.m_imsNewsAlert;
            // A duplicate needs the same place, department and type. A new alert without a
            // province then matches outright. One with a province matches an alert of that
            // province when the new alert has no city or the cities agree. For example, existing
            // {地方, D, P, X} and new {地方, D, P, X} with the same type show the dialog and send
            // nothing.
            if (alert.m_strPlace.equals(imsNewsAlert.m_strPlace)
                    && alert.m_strDepartment.equals(imsNewsAlert.m_strDepartment)
                    && alert.m_strType.equals(imsNewsAlert.m_strType)) {
                if (imsNewsAlert.m_strProvince.equals("")
                        || (alert.m_strProvince.equals(imsNewsAlert.m_strProvince)
                        && (imsNewsAlert.m_strCity.equals("") || alert.m_strCity.equals(imsNewsAlert.m_strCity)))) {
                    UNSubScribeAlertDialog();
                    return;
                }
            }
        }
        AddNewsAlert(imsNewsAlert);
    }

    //添加订阅
    private void AddNewsAlert(ImsNewsAlert newsAlert) {
        Call<Object> call = UtilHttpRequest.getINewsResource().AddNewsAlert(MyApplication.m_szSessionId, newsAlert.m_strType,
                newsAlert.m_strPlace, newsAlert.m_strDepartment, newsAlert.m_strProvince, newsAlert.m_strCity, newsAlert.m_strDistrict);
        PolicyViewModel.AddNewsAlert(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Only the first parsed alert's id is used to find a mark to refresh.
                List<ImsNewsAlert> list = ImsNewsAlert.parse(jsonArray);
                if (list.size() > 0) {
                    List<ImsNewsAlertMark> markList = m_application.m_IMCImpl.GetNewsAlertMark();
                    ImsNewsAlertMark imsNewsAlertMark = null;
                    for (ImsNewsAlertMark item : markList) {
                        // If several marks share the id, the last one found is refreshed.
                        if (item.m_imsNewsAlert.m_ulAlertID == list.get(0).m_ulAlertID) {
                            imsNewsAlertMark = item;
                        }
                    }
                    // An unknown id appends a new mark to the list that GetNewsAlertMark returned.
                    if (imsNewsAlertMark == null) {
                        imsNewsAlertMark = new ImsNewsAlertMark();
                        markList.add(imsNewsAlertMark);
                    }
                    // Every command packet in the reply is applied to the same mark's alert, in
                    // reply order.
                    for (CmdPacket cmdPacket : CmdPacketToModel.onFetchCmdPacket(jsonArray)) {
                        m_application.m_IMCImpl.PopCmdPacketToImsNewsAlert(cmdPacket, imsNewsAlertMark.m_imsNewsAlert);
                    }
                    // The list is resorted after each add so it keeps the comparator's order.
                    Collections.sort(markList, new ImsNewsSubscribeComparator());
                }
                // Success is reported and the screen closed even when the reply holds no alert.
                toast("订阅成功");
                finish();
            }

            @Override
            public void onFailure(String string) {
                // On failure, the screen stays open with its selections, so the user can retry.
                toast("订阅失败");
            }
        });
    }

    //重复订阅弹出框
    private void UNSubScribeAlertDialog() {
        // This dialog is shown instead of a request when the duplicate test matches. It only
        // informs the user and closes on confirm.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", null);
        builder.show();
    }
}
