/*
 * Edits the user's decision-support concerns: a province, one system, chosen ranks and offices,
 * and keywords. The selections start from the application's saved concern model. Loading then
 * cascades: systems by province, ranks and offices by system, and keywords by the chosen ranks and
 * offices, and each step rebuilds the grouped keyword list. Ranks and offices are picked in
 * SetOrgActivity and come back through onActivityResult. Saving sends every selection as
 * comma-joined ids, then fetches the concerns back into the application before it either opens
 * decision support or posts a reload event.
 */
package cn.drarorio.activity.homePage.org;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.OrgKeywordAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IOrgResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.MyConcernKeysModel;
import cn.drarorio.model.MyConcernModel;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.PinnedHeaderExpandableListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 设置决策支持的关注：所属体系、职级、分管处室和关键词。
 * 首次设置（从政务通进入）保存后打开决策支持；"update"为true时保存后返回决策支持并刷新。
 */
public class OrgPolicySupport extends BaseActivity {

    /**
     * The request codes tell onActivityResult whether the returned selection replaces the ranks or
     * the offices.
     */
    private static final int REQUEST_RANK = 1;
    private static final int REQUEST_OFFICE = 2;

    private MyApplication m_application;
    /**
     * Set from the "update" extra; onSaved uses it to choose between posting a refresh event and
     * opening decision support.
     */
    private boolean m_bUpdate = false;

    private TextView m_textSystem;
    private TextView m_textRank;
    private TextView m_textOffice;
    private EditText m_editContent;
    private PinnedHeaderExpandableListView m_listView;
    private OrgKeywordAdapter m_adapter;

    /**
     * The province is sent with the system query and with the save, but it is never changed on
     * this screen.
     */
    private String m_szProvince = "";
    private String m_szSystemId = "";
    private String m_szSystemName = "";
    /** 体系、职级、分管处室的全部选项 */
    private ArrayList<MyConcernModel> m_listSystem = new ArrayList<>();
    private ArrayList<MyConcernModel> m_listRankAll = new ArrayList<>();
    private ArrayList<MyConcernModel> m_listOfficeAll = new ArrayList<>();
    /** 已选的职级、分管处室、关键词 */
    private ArrayList<MyConcernModel> m_listRankSel = new ArrayList<>();
    private ArrayList<MyConcernModel> m_listOfficeSel = new ArrayList<>();
    /**
     * The same list object is handed to the adapter, and its ids are what AddMyConcern saves as
     * keywords.
     */
    private ArrayList<MyConcernModel> m_listKeySel = new ArrayList<>();
    /** 关键词分组：按所属职级/处室，外加自定义关键词 */
    private ArrayList<String> m_groupData = new ArrayList<>();
    /**
     * Runs parallel to m_groupData, so entry i holds the children of group i. Both lists are
     * shared by reference with the adapter, so they are cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<ArrayList<MyConcernModel>> m_childrenData = new ArrayList<>();
    /**
     * Every keyword under the selected ranks and offices, as last fetched; setKeywordGroups splits
     * this list into groups.
     */
    private ArrayList<MyConcernModel> m_listKeyAll = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_policy_support;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_bUpdate = getIntent().getBooleanExtra("update", false);

        MyConcernKeysModel model = m_application.m_myConcernKeysModel;
        if (model != null) {
            m_szProvince = model.m_szProvince;
            m_szSystemId = model.m_szDepartmentID;
            m_szSystemName = model.m_szDepartment;
            // The elements are copied into this screen's own lists, so edits here leave the
            // application's model alone until a save fetches it again.
            m_listRankSel.addAll(model.m_listRank);
            m_listOfficeSel.addAll(model.m_listOffice);
            m_listKeySel.addAll(model.m_listKeys);
        }
        // 没有关注省份时按政府用户所在省，再按定位省
        if (StringUtils.isEmpty(m_szProvince)) {
            // Falls back first to the government user's province, then to the located province;
            // the result can still be empty.
            m_szProvince = StringUtils.isEmpty(m_application.m_szGovProvince) ? MyApplication.m_szLocationProvince : m_application.m_szGovProvince;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("关注设置");
        setShowRight1(true);
        setTvRight1("保存");

        m_textSystem = (TextView) findViewById(R.id.text_system);
        m_textRank = (TextView) findViewById(R.id.text_rank);
        m_textOffice = (TextView) findViewById(R.id.text_office);
        m_editContent = (EditText) findViewById(R.id.edit_content);
        m_listView = (PinnedHeaderExpandableListView) findViewById(R.id.list_view);
        m_listView.setHeaderView(m_inflater.inflate(R.layout.list_item_org_detail_group, m_listView, false));
        // The adapter is built on the very lists this activity fills, so later changes only need
        // notifyDataSetChanged.
        m_adapter = new OrgKeywordAdapter(m_childrenData, m_groupData, this, m_listView, null, m_listKeySel);
        m_listView.setAdapter(m_adapter);

        m_textSystem.setText(m_szSystemName);
        setSelectText();

        findViewById(R.id.layout_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSystem();
            }
        });
        findViewById(R.id.layout_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOrg(true);
            }
        });
        findViewById(R.id.layout_office).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOrg(false);
            }
        });
        findViewById(R.id.text_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(m_editContent)) {
                    toast("请输入关键词");
                } else {
                    AddKeyWord(StringUtils.getEditText(m_editContent));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The system list loads on its own. With a saved system, the rank fetch runs and then
        // chains into the keyword fetch; otherwise keywords load straight from the saved
        // selections. Only FetchConcernSystem calls updateSuccessView, so the page appears once
        // the system request settles.
        FetchConcernSystem();
        if (!StringUtils.isEmpty(m_szSystemId)) {
            FetchConcernRank();
        } else {
            FetchConcernKeyword();
        }
    }

    @Override
    public void action_Right1(View v) {
        AddMyConcern();
    }

    private void selectSystem() {
        // An empty or not-yet-loaded system list only shows a toast.
        if (StringUtils.isEmpty(m_listSystem)) {
            toast("暂无可选体系");
            return;
        }
        String[] names = new String[m_listSystem.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = m_listSystem.get(i).getM_szName();
        }
        new AlertDialog.Builder(this).setTitle("所属体系").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyConcernModel model = m_listSystem.get(which);
                // Picking the current system again keeps the existing rank and office choices.
                if (model.getM_szID().equals(m_szSystemId)) {
                    return;
                }
                // 换了体系，职级和处室要重选
                m_szSystemId = model.getM_szID();
                m_szSystemName = model.getM_szName();
                m_textSystem.setText(m_szSystemName);
                // These lists are cleared before FetchConcernRank, so the regroup it triggers sees
                // no ranks or offices. Because m_listKeySel is kept, every selected keyword from
                // the old system then appears under 自定义关键词.
                m_listRankSel.clear();
                m_listOfficeSel.clear();
                setSelectText();
                FetchConcernRank();
            }
        }).show();
    }

    private void selectOrg(boolean bIsRank) {
        // The list is picked before validating, so the empty check can name the matching kind.
        ArrayList<MyConcernModel> list = bIsRank ? m_listRankAll : m_listOfficeAll;
        if (StringUtils.isEmpty(m_szSystemId)) {
            toast("请先选择所属体系");
            return;
        }
        if (StringUtils.isEmpty(list)) {
            toast(bIsRank ? "暂无可选职级" : "暂无可选分管处室");
            return;
        }
        Intent intent = new Intent(this, SetOrgActivity.class);
        intent.putExtra("isrank", bIsRank);
        // The full options and the current selection both go out; SetOrgActivity returns the new
        // selection under "ids".
        intent.putParcelableArrayListExtra("list", list);
        intent.putParcelableArrayListExtra("ids", bIsRank ? m_listRankSel : m_listOfficeSel);
        startActivityForResult(intent, bIsRank ? REQUEST_RANK : REQUEST_OFFICE);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing "ids" list keeps the previous selection and skips the keyword
        // reload.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<MyConcernModel> ids = data.getParcelableArrayListExtra("ids");
        if (ids == null) {
            return;
        }
        if (requestCode == REQUEST_RANK) {
            m_listRankSel.clear();
            m_listRankSel.addAll(ids);
        } else if (requestCode == REQUEST_OFFICE) {
            m_listOfficeSel.clear();
            m_listOfficeSel.addAll(ids);
        } else {
            return;
        }
        setSelectText();
        // New ranks or offices change which keywords are available, so keywords are fetched again.
        FetchConcernKeyword();
    }

    private void setSelectText() {
        m_textRank.setText(getNames(m_listRankSel));
        m_textOffice.setText(getNames(m_listOfficeSel));
    }

    /**
     * Joins display names with 、; for example, two ranks 处长 and 科长 give 处长、科长, and an empty list
     * gives "".
     */
    private static String getNames(List<MyConcernModel> list) {
        StringBuilder sb = new StringBuilder();
        for (MyConcernModel model : list) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(model.getM_szName());
        }
        return sb.toString();
    }

    /**
     * Joins ids with commas in list order, e.g. ids 3 and 7 give "3,7"; the result serves both as
     * the keyword query and as the save parameters.
     */
    private static String getIds(List<MyConcernModel> list) {
        StringBuilder sb = new StringBuilder();
        for (MyConcernModel model : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(model.getM_szID());
        }
        return sb.toString();
    }

    /**
     * 省内的体系
     */
    private void FetchConcernSystem() {
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchConcernSystem(m_szProvince);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // updateSuccessView runs in both branches, so the page is shown even when the
                // system list fails to load.
                updateSuccessView();
                m_listSystem.clear();
                m_listSystem.addAll(MyConcernModel.parse(jsonArray));
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();
            }
        });
    }

    /**
     * 体系下的职级（groupid 1）和分管处室（groupid 2）
     */
    private void FetchConcernRank() {
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchConcernRank(m_szSystemId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_listRankAll.clear();
                m_listOfficeAll.clear();
                for (MyConcernModel model : MyConcernModel.parse(jsonArray)) {
                    // Group id 2 marks an office, and every other group id, not only 1, is treated
                    // as a rank.
                    if (model.getM_ulGroupId() == 2) {
                        m_listOfficeAll.add(model);
                    } else {
                        m_listRankAll.add(model);
                    }
                }
                FetchConcernKeyword();
            }

            @Override
            public void onFailure(String message) {
                // A failure empties both option lists but still reloads keywords, so the grouped
                // list matches the current selection.
                m_listRankAll.clear();
                m_listOfficeAll.clear();
                FetchConcernKeyword();
            }
        });
    }

    /**
     * 已选职级和处室下的关键词
     */
    private void FetchConcernKeyword() {
        // A snapshot of the selections at request time; the callback groups by this snapshot, not
        // by whatever is selected when the response arrives.
        final ArrayList<MyConcernModel> listParent = new ArrayList<>(m_listRankSel);
        listParent.addAll(m_listOfficeSel);
        // With nothing selected, the request is skipped and every selected keyword lands in the
        // custom group.
        if (listParent.isEmpty()) {
            m_listKeyAll.clear();
            setKeywordGroups(listParent);
            return;
        }
        // A failed fetch is handled like an empty one and leaves only the custom group.
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchConcernKeyword(getIds(listParent));
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_listKeyAll.clear();
                m_listKeyAll.addAll(MyConcernModel.parse(jsonArray));
                setKeywordGroups(listParent);
            }

            @Override
            public void onFailure(String message) {
                m_listKeyAll.clear();
                setKeywordGroups(listParent);
            }
        });
    }

    /**
     * 按所属职级/处室分组；不在任何组里的已选关键词归入“自定义关键词”
     */
    private void setKeywordGroups(List<MyConcernModel> listParent) {
        // The group and child lists are rebuilt in place because the adapter holds these exact
        // objects.
        m_groupData.clear();
        m_childrenData.clear();
        ArrayList<MyConcernModel> listPlaced = new ArrayList<>();
        for (MyConcernModel parent : listParent) {
            ArrayList<MyConcernModel> children = new ArrayList<>();
            for (MyConcernModel key : m_listKeyAll) {
                if (parent.getM_szID().equals(key.getM_szParId())) {
                    children.add(key);
                }
            }
            // A rank or office with no matching keywords gets no group header at all.
            if (!children.isEmpty()) {
                m_groupData.add(parent.getM_szName());
                m_childrenData.add(children);
                listPlaced.addAll(children);
            }
        }
        ArrayList<MyConcernModel> listCustom = new ArrayList<>();
        // Matching is by id. For example, with selected keywords A and B where only A's parent is
        // a selected rank, A shows under that rank and B under 自定义关键词.
        for (MyConcernModel key : m_listKeySel) {
            boolean bPlaced = false;
            for (MyConcernModel placed : listPlaced) {
                if (placed.getM_szID().equals(key.getM_szID())) {
                    bPlaced = true;
                    break;
                }
            }
            if (!bPlaced) {
                listCustom.add(key);
            }
        }
        if (!listCustom.isEmpty()) {
            m_groupData.add("自定义关键词");
            m_childrenData.add(listCustom);
        }
        m_adapter.notifyDataSetChanged();
        // Every group is expanded after the rebuild, so all keywords show without tapping a
        // header.
        for (int i = 0; i < m_groupData.size(); i++) {
            m_listView.expandGroup(i);
        }
    }

    /**
     * 添加自定义关键词，并选中它
     */
    private void AddKeyWord(final String szKeyword) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
            return;
        }
        Call<Object> call = UtilHttpRequest.getIOrgResource().AddKeyWord(MyApplication.m_szSessionId, szKeyword);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A reply "ok" in any letter case counts as success. The new keyword is built
                // locally with the returned id, group 3 and parent 0, so it matches no rank or
                // office and lands in the custom group when FetchConcernKeyword regroups.
                if ("ok".equalsIgnoreCase(map.get("ret"))) {
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.PutAttrib("id", map.get("id"));
                    cmdPacket.PutAttrib("name", szKeyword);
                    cmdPacket.PutAttrib("groupid", "3");
                    cmdPacket.PutAttrib("parid", "0");
                    m_listKeySel.add(new MyConcernModel(cmdPacket));
                    m_editContent.setText("");
                    FetchConcernKeyword();
                } else if ("Error".equals(map.get("ret")) && "Auth Error".equals(map.get("error"))) {
                    toast("请重新登录");
                } else {
                    toast("添加失败");
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 保存关注，再取回“我的关注”供决策支持使用
     */
    private void AddMyConcern() {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
            return;
        }
        // At least one keyword is required, but system, ranks and offices may be empty, which
        // sends empty id strings.
        if (StringUtils.isEmpty(m_listKeySel)) {
            toast("请选择关注的关键词");
            return;
        }
        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        Call<Object> call = iOrgResource.AddMyConcern(MyApplication.m_szSessionId, getIds(m_listKeySel), m_szProvince,
                m_szSystemId, getIds(m_listRankSel), getIds(m_listOfficeSel));
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if ("ok".equalsIgnoreCase(map.get("ret"))) {
                    // Fetching again stores what the server now holds, so decision support reads
                    // the saved state and not this screen's lists.
                    FetchMyConcern();
                } else if ("Error".equals(map.get("ret")) && "Auth Error".equals(map.get("error"))) {
                    toast("请重新登录");
                } else {
                    toast("保存失败");
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void FetchMyConcern() {
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchMyConcern(MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_application.m_myConcernKeysModel = new MyConcernKeysModel(jsonArray);
                onSaved();
            }

            @Override
            public void onFailure(String message) {
                // On failure an existing model is kept as it is, even if it is stale, and an empty
                // one is created only when none exists; the screen still reports success because
                // the save itself succeeded.
                if (m_application.m_myConcernKeysModel == null) {
                    m_application.m_myConcernKeysModel = new MyConcernKeysModel();
                }
                onSaved();
            }
        });
    }

    private void onSaved() {
        toast("保存成功");
        // In both modes this screen then finishes, so Back does not return to it.
        if (m_bUpdate) {
            // 决策支持的三个列表按新的关注重新加载
            EventBus.getDefault().post(new EventBaseModel("", -1));
        } else {
            jumpActivity(new Intent(this, DecisionSupportActivity.class));
        }
        finish();
    }
}
