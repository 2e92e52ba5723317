/*
 * Lets the user follow policy projects, with a list of policy types on the left, loaded once in
 * loadData, and a list of projects on the right. The right list holds either the selected type's
 * projects or the results of a title search. SelectType and SearchPolicy both feed
 * FetchPolicyList, which refills m_listPolicy in place, and m_nSelectType records which type row
 * is highlighted, with -1 meaning search results are shown. Whether a project is already followed
 * is found by scanning the shared mark list in m_IMCImpl, both on tap and when drawing each row.
 * AddPolicyAlert therefore appends each new follow to that list and redraws so the "（已关注）" suffix
 * appears.
 */
package cn.drarorio.activity.mine.subscribe;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ImsPolicy;
import cn.drarorio.model.ImsPolicyAlert;
import cn.drarorio.model.ImsPolicyAlertComparator;
import cn.drarorio.model.ImsPolicyAlertMark;
import cn.drarorio.model.ImsPolicyType;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * 添加项目关注：左边政策栏目，右边该栏目下的政策项目（或按名称搜到的项目），点项目即关注。
 */
public class SubscribeProjectActivity extends BaseActivity {

    private MyApplication m_application;
    private EditText m_editSearch;
    private List<ImsPolicyType> m_listType = new ArrayList<>();
    private List<ImsPolicy> m_listPolicy = new ArrayList<>();
    private TypeAdapter m_adapterType;
    private PolicyAdapter m_adapterPolicy;
    /**
     * Index into m_listType of the highlighted type; it is -1 before the types load and while
     * search results are shown.
     */
    private int m_nSelectType = -1;

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_project;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_adapterType = new TypeAdapter();
        m_adapterPolicy = new PolicyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("添加关注");
        m_editSearch = getViewById(R.id.edit_search);
        ListView listType = getViewById(R.id.list_type);
        ListView listPolicy = getViewById(R.id.list_policy);
        listType.setAdapter(m_adapterType);
        listPolicy.setAdapter(m_adapterPolicy);

        listType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectType(position);
            }
        });
        listPolicy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes m_listPolicy directly, matching PolicyAdapter's getItem.
                ImsPolicy imsPolicy = m_listPolicy.get(position);
                // A project already in the shared mark list only gets a notice, so it is not
                // followed a second time from here.
                if (IsFollowed(imsPolicy.m_ulPolicyID)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscribeProjectActivity.this);
                    builder.setMessage("已经关注了该项目");
                    builder.setPositiveButton("确认", null);
                    builder.show();
                } else {
                    AddPolicyAlert(imsPolicy);
                }
            }
        });
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false leaves other
                // actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String szKey = StringUtils.getEditText(m_editSearch);
                    if (StringUtils.isEmpty(szKey)) {
                        // An empty query returns to the type list, reselecting the last selected
                        // type, or the first one if a search had set the selection to -1.
                        SelectType(m_nSelectType < 0 ? 0 : m_nSelectType);
                    } else {
                        SearchPolicy(szKey);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        Call<Object> call = UtilHttpRequest.getINewsResource().GetPolicyType(MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                // Called on both success and failure, so the page leaves its loading state even
                // when the types fail to load.
                updateSuccessView();
                m_listType.clear();
                // Each packet becomes one type. typeid is read as a number and the other fields as
                // strings, and centralid and localid are later passed to GetPolicyList.
                for (CmdPacket cmdPacket : CmdPacketToModel.onFetchCmdPacket(result)) {
                    ImsPolicyType imsPolicyType = new ImsPolicyType();
                    imsPolicyType.m_ulTypeID = cmdPacket.GetAttribUL("typeid");
                    imsPolicyType.m_szTypeName = cmdPacket.GetAttrib("typename");
                    imsPolicyType.m_szCentralID = cmdPacket.GetAttrib("centralid");
                    imsPolicyType.m_szLocalID = cmdPacket.GetAttrib("localid");
                    m_listType.add(imsPolicyType);
                }
                m_adapterType.notifyDataSetChanged();
                // Loads the first type's projects straight away; if no types came back, SelectType
                // returns without sending a request.
                SelectType(0);
            }

            @Override
            public void onFailure(String errMsg) {
                updateSuccessView();
            }
        });
    }

    /**
     * 选中一个栏目，列出它的政策项目
     */
    private void SelectType(int position) {
        // Guards against an empty or short type list, for example SelectType(0) when no types
        // loaded; callers only pass non-negative positions.
        if (position >= m_listType.size()) {
            return;
        }
        m_nSelectType = position;
        // Redraws so that the row at the new position gets the red highlight in TypeAdapter.
        m_adapterType.notifyDataSetChanged();
        ImsPolicyType imsPolicyType = m_listType.get(position);
        FetchPolicyList(UtilHttpRequest.getINewsResource().GetPolicyList(MyApplication.m_szSessionId,
                imsPolicyType.m_szCentralID, imsPolicyType.m_szLocalID));
    }

    private void SearchPolicy(String szTitle) {
        // -1 matches no row, so no type stays highlighted while search results are shown.
        m_nSelectType = -1;
        m_adapterType.notifyDataSetChanged();
        FetchPolicyList(UtilHttpRequest.getINewsResource().GetSearchPolicyList(MyApplication.m_szSessionId, szTitle));
    }

    private void FetchPolicyList(Call<Object> call) {
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                // Type requests and searches share this handler and the same list, so whichever
                // response arrives last is what the list shows.
                m_listPolicy.clear();
                for (CmdPacket cmdPacket : CmdPacketToModel.onFetchCmdPacket(result)) {
                    ImsPolicy imsPolicy = new ImsPolicy();
                    imsPolicy.m_ulPolicyID = cmdPacket.GetAttribUL("policyid");
                    imsPolicy.m_szTitle = cmdPacket.GetAttrib("title");
                    m_listPolicy.add(imsPolicy);
                }
                m_adapterPolicy.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed request empties the project list rather than leaving the previous
                // projects under a new selection.
                m_listPolicy.clear();
                m_adapterPolicy.notifyDataSetChanged();
            }
        });
    }

    private boolean IsFollowed(long ulPolicyID) {
        // A linear scan of the shared follow list. PolicyAdapter calls this for every row it
        // draws, so the cost grows with rows times follows.
        for (ImsPolicyAlertMark mark : m_application.m_IMCImpl.GetPolicyAlertMark()) {
            if (mark.m_ImsPolicyAlert.m_ulPolicyID == ulPolicyID) {
                return true;
            }
        }
        return false;
    }

    //添加关注
    private void AddPolicyAlert(ImsPolicy imsPolicy) {
        Call<Object> call = UtilHttpRequest.getINewsResource().AddPolicyAlert(MyApplication.m_szSessionId,
                imsPolicy.m_szTitle, "" + imsPolicy.m_ulPolicyID);
        PolicyViewModel.AddPolicyAlert(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // This is the same shared list that SubscribeProjectFragment rebuilds, so the new
                // follow shows up there and in IsFollowed here without a reload.
                List<ImsPolicyAlertMark> markList = m_application.m_IMCImpl.GetPolicyAlertMark();
                // The reply is parsed into the added alerts, and each one is wrapped in a mark and
                // appended to the shared list.
                for (ImsPolicyAlert alert : ImsPolicyAlert.parse(jsonArray)) {
                    ImsPolicyAlertMark mark = new ImsPolicyAlertMark();
                    mark.m_ImsPolicyAlert = alert;
                    markList.add(mark);
                }
                // Re-sorted so the shared list keeps the comparator's order after the append.
                Collections.sort(markList, new ImsPolicyAlertComparator());
                // Redrawing runs IsFollowed again for each row, which adds "（已关注）" to the project
                // just followed.
                m_adapterPolicy.notifyDataSetChanged();
                toast("关注成功");
            }

            @Override
            public void onFailure(String errMsg) {
                toast("关注失败");
            }
        });
    }

    private class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listType.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listType.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused; ViewHolder.get looks up the text view on
                // each reuse.
                convertView = m_inflater.inflate(R.layout.index_news_place_list, null);
            }
            TextView textName = ViewHolder.get(convertView, R.id.text_place);
            textName.setText(m_listType.get(position).m_szTypeName);
            // Both branches set the background and the text color, so a recycled row that was
            // highlighted does not stay red.
            if (position == m_nSelectType) {
                textName.setBackgroundResource(R.color.red);
                textName.setTextColor(getResources().getColor(R.color.white));
            } else {
                textName.setBackgroundResource(R.color.white);
                textName.setTextColor(getResources().getColor(R.color.tvc3));
            }
            return convertView;
        }
    }

    private class PolicyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listPolicy.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listPolicy.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.index_news_place_list2, null);
            }
            TextView textName = ViewHolder.get(convertView, R.id.text_place);
            ImsPolicy imsPolicy = m_listPolicy.get(position);
            // Followed projects get the suffix appended to their title; for example, "X" becomes
            // "X（已关注）".
            textName.setText(IsFollowed(imsPolicy.m_ulPolicyID) ? imsPolicy.m_szTitle + "（已关注）" : imsPolicy.m_szTitle);
            return convertView;
        }
    }
}
