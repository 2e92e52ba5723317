/*
 * Shows the progress of one assessment application as a timeline list plus a row of step icons.
 * The screen type and an optional entity arrive in the intent; initVariables reads them and binds
 * m_declareList to the adapter, and initViews builds the timeline at once from that entity through
 * setStatus. For two of the three type strings, loadData then queries the server through
 * FetchTypeNews, and the first parsed record is turned into the same kind of timeline by
 * setStatusEvaluate or setStatusAnnual. Each builder clears the shared list before filling it, so
 * whichever runs last decides what is shown.
 */
package cn.drarorio.activity.homePage.assess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.AssessServerStatusAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.AssessServerAnnualEntity;
import cn.drarorio.model.AssessServerEntity;
import cn.drarorio.model.AssessServerEvaluateEntity;
import cn.drarorio.model.AssessStatusEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AssessServerStatusActivity extends BaseActivity{
    /**
     * 跳转标识
     */
    private String m_type = "";
    private MyApplication m_application;
    /**
     * m_layoutStatus holds the row of step icons and m_layoutReturn is the panel shown instead of
     * it when a status equals 4; the builders toggle the two so exactly one of them is visible
     * after any status has been applied.
     */
    private LinearLayout m_layoutReturn,m_layoutStatus;
    private PullRefreshListView m_listviewNews;
    private AssessServerStatusAdapter m_adapter;
    /**
     * Backing list shared with m_adapter; every builder clears and refills it, then calls
     * notifyDataSetChanged so the list view redraws from the same instance.
     */
    private List<AssessStatusEntity> m_declareList;
    /**
     * m_nStartRow marks the page being loaded; only 0 is ever assigned here, and onFailure uses it
     * to tell a first-page empty result apart from a later page.
     */
    private int m_nStartRow = 0, m_nRowCount = 10;
    /**
     * Entity passed in under the "item" extra; it may be null, in which case setStatus is skipped
     * in initViews and the timeline waits for a server result.
     */
    private AssessServerEntity m_entity;
    /**
     * Icons come in pairs of a step image and the dot after it: a dot is set to the partly
     * selected image when its step is reached and to the fully selected image once the following
     * step is reached; m_imageCertificate is the last step and has no dot.
     */
    private ImageView m_imageSubmit,m_imageSubmitSelect,m_imageAssess,m_imageAssessSelect,
           m_imageAccept,m_imageAcceptSelect,m_imageCertificate ;
    /**
     * Each holds the first record parsed from a server reply, set in onSuccess just before the
     * matching builder reads it.
     */
    private AssessServerEvaluateEntity m_entityEvaluate;
    private AssessServerAnnualEntity m_entityAnnual;
    @Override
    public int getMainLayout() {
        return R.layout.activity_status_listview;
    }
    @Override
    protected void initVariables() {
        // Both extras may be absent; a null type falls through to the third title and to the third
        // type in action_Right1, and makes loadData skip the request.
        m_type = getIntent().getStringExtra("type");
        m_entity = getIntent().getParcelableExtra("item");
        m_application = (MyApplication) this.getApplication();
        m_declareList = new ArrayList<AssessStatusEntity>();
        // The adapter keeps a reference to m_declareList, so later code must mutate that list
        // rather than assign a new one.
        m_adapter = new AssessServerStatusAdapter(this, m_declareList,R.layout.list_assess_server_status,false);
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Any type other than the first two, including null, gets the third title.
        if("软件企业评估及认定".equals(m_type)){
            setTitle("软件企业评估及认定");
        }else if("软件企业年审申报".equals(m_type)){
            setTitle("软件企业年审申报");
        }else{
            setTitle("软件产品评估及认定");
        }
        setShowRight1(true);
        setTvRight1("申报流程");
        m_listviewNews = getViewById(R.id.list_view);
        // Pull-to-refresh and pull-to-load both start disabled; the only status data comes from
        // the intent entity and from loadData.
        m_listviewNews.setPullRefreshEnable(false);
        m_listviewNews.setPullLoadEnabled(false);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.UpdateEmptyView("暂无流程信息");

        m_layoutStatus = getViewById(R.id.layout_status);
        m_layoutReturn = getViewById(R.id.layout_return);
        m_imageSubmit = getViewById(R.id.image_submit);
        m_imageSubmitSelect = getViewById(R.id.image_submit_select);
        m_imageAssess = getViewById(R.id.image_assess);
        m_imageAssessSelect = getViewById(R.id.image_assess_select);
        m_imageAccept = getViewById(R.id.image_accept);
        m_imageAcceptSelect = getViewById(R.id.image_accept_select);
        m_imageCertificate = getViewById(R.id.image_certificate);

        /**
         * 列表拉动监听
         */
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }
            @Override
            public void onLoad() {
                FetchTypeNews();
            }
        });
        // Stops any refresh or load indicator, then setMore with the still-empty list (size 0,
        // below 10) marks that there is no more data and keeps load disabled.
        onRefreshComplete();
        setMore(m_declareList);
        // Builds the timeline from the intent entity straight away so the screen has content
        // before any server reply.
        if(m_entity!=null){
            updateSuccessView();
            setStatus();
        }
    }
    @Override
    public void action_Right1(View v) {
        // Forwards the same three-way type mapping to the info screen, so an unmatched or missing
        // type is sent on as the third type string.
        Intent intent = new Intent(this,AssessInfoActivity.class);
        if("软件企业评估及认定".equals(m_type)){
            intent.putExtra("type","软件企业评估及认定");
        }else if("软件企业年审申报".equals(m_type)){
            intent.putExtra("type","软件企业年审申报");
        }else {
            intent.putExtra("type","软件产品评估及认定");
        }

        jumpActivity(intent);
    }
    /**
     * 设置刷新开始行数
     */
    private void setRefresh() {
        // Resetting to 0 before fetching lets onFailure treat an empty reply as an empty first
        // page and clear the list.
        m_nStartRow = 0;
        FetchTypeNews();
    }

    @Override
    protected void loadData() {
        // With no type there is nothing to request, so the list keeps whatever setStatus produced.
        if(!StringUtils.isEmpty(m_type)){
            setRefresh();
        }
    }
    /**
     * 获取评估状态
     */
    private void FetchTypeNews() {
        // Only the two matched type strings build a request; for the third, call remains null when
        // passed to UtilModel.FetchList.
        Call<Object> call = null;
        if("软件企业评估及认定".equals(m_type)){//软件企业评估
            call= UtilHttpRequest.getIAssessResource().FetchAssessCompanyevalute(MyApplication.m_szSessionId);
        }else if("软件企业年审申报".equals(m_type)){//软件企业年审
            call= UtilHttpRequest.getIAssessResource().FetchAssessCompanyannual(MyApplication.m_szSessionId);
        }
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The reply is parsed with the parser matching m_type, and only its first record
                // drives the timeline; the rest of the array is ignored.
                updateSuccessView();
                if("软件企业评估及认定".equals(m_type)){//软件企业评估
                    List<AssessServerEvaluateEntity> list = AssessServerEvaluateEntity.parse(jsonArray);
                    m_entityEvaluate = list.get(0);
                    setStatusEvaluate();
                }else if("软件企业年审申报".equals(m_type)){//软件企业年审
                    List<AssessServerAnnualEntity> list = AssessServerAnnualEntity.parse(jsonArray);
                    m_entityAnnual = list.get(0);
                    setStatusAnnual();
                }
            }
            @Override
            public void onFailure(String message) {
                // A failure also ends the loading state; only a message equal to the string form
                // of Cmd.HttpResultEmpty on the first page clears the list, so other errors leave
                // the timeline built from the intent entity in place.
                updateSuccessView();
                onRefreshComplete();
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nStartRow == 0) {
                        m_declareList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    /**
     * 根据结果数量设置是否可加载更多
     * @param mResult
     */
    @SuppressWarnings("rawtypes")
    private void setMore(List mResult) {
        // Three cases: null marks more data without touching the load flag; 10 or more items, for
        // example 10, enables pull-to-load; fewer, for example 4, disables it.
        if (mResult == null) {// 未初始化
            m_listviewNews.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listviewNews.setHasMoreData(true);
            m_listviewNews.setPullLoadEnabled(true);
        } else {
            m_listviewNews.setHasMoreData(false);
            m_listviewNews.setPullLoadEnabled(false);
        }
    }

    /**
     * 结束刷新和加载
     */
    private void onRefreshComplete() {
        // Resets refreshing, refresh and load states together so neither indicator is left
        // spinning whichever pull started the request.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
    /**
     * Turns the intent entity's m_ulRevstatus into timeline rows and icon states: 0 means
     * submitted, 1, 2 and 3 add the review, acceptance and certificate steps in turn, and 4 means
     * returned.
     */
    private void setStatus(){
        if(m_entity!=null){
            m_declareList.clear();
            // Any status of 0 or more, 4 included, first adds the submission row; a negative
            // status leaves the list empty, and the else branch below still notifies the adapter.
            if(m_entity.m_ulRevstatus>=0){
                m_layoutReturn.setVisibility(View.GONE);
                m_layoutStatus.setVisibility(View.VISIBLE);
                m_imageSubmit.setBackgroundResource(R.mipmap.icon_soft_submit);
                m_imageSubmitSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                assessStatusEntity.m_ulResult = m_entity.m_ulRevstatus;
                assessStatusEntity.m_szName  = "企业提交";
                assessStatusEntity.m_szOpinion = "企业提交软件产品评估委托书";
                assessStatusEntity.m_ulTime  = m_entity.m_ulSubtime;
                m_declareList.add(assessStatusEntity);
            }
            // For status 4 the submission row is already in place, so the list ends with two rows,
            // submission then the return carrying the association's opinion and m_ulRevDate, and
            // the step icons are hidden behind m_layoutReturn.
            if(4==m_entity.m_ulRevstatus){//拒绝
                m_layoutReturn.setVisibility(View.VISIBLE);
                m_layoutStatus.setVisibility(View.GONE);
                AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                assessStatusEntity.m_ulResult = m_entity.m_ulRevstatus ;
                assessStatusEntity.m_szName  = "协会退回";
                assessStatusEntity.m_szOpinion = m_entity.m_szAssopinion;
                assessStatusEntity.m_ulTime  = m_entity.m_ulRevDate;
                m_declareList.add(assessStatusEntity);
                m_adapter.notifyDataSetChanged();
            }else{
                // The checks below are cumulative, not exclusive: status 2 passes the first two
                // and yields three rows in all (submission, review, acceptance), with the submit
                // and assess dots fully selected, the accept dot partly selected and the
                // certificate icon unchanged.
                if(m_entity.m_ulRevstatus >=1){//审核
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAssess.setBackgroundResource(R.mipmap.icon_soft_assess_pass);
                    m_imageSubmitSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageAssessSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entity.m_ulRevstatus;
                    assessStatusEntity.m_szName  = "协会审核通过";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会发送软件企业评估受理通知书";
                    assessStatusEntity.m_ulTime  = m_entity.m_ulRevDate;
                    m_declareList.add(assessStatusEntity);
                }
                if(m_entity.m_ulRevstatus >=2){//受理
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAssessSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageAccept.setBackgroundResource(R.mipmap.icon_soft_accept);
                    m_imageAcceptSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entity.m_ulRevstatus;
                    assessStatusEntity.m_szName  = "协会已受理";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会出具软件产品评估认定证书";
                    assessStatusEntity.m_ulTime  = m_entity.m_ulRevDate;
                    m_declareList.add(assessStatusEntity);
                }
                // Only this step takes its time from m_ulIssuingDate; the review and acceptance
                // rows both use m_ulRevDate, and any status above 3 other than 4 also passes every
                // check and gives four rows.
                if(m_entity.m_ulRevstatus >=3){//发证
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAcceptSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageCertificate.setBackgroundResource(R.mipmap.icon_soft_certificate);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entity.m_ulRevstatus;
                    assessStatusEntity.m_szName  = "协会已发证";
                    assessStatusEntity.m_szOpinion = "审阅公示，领取证书";
                    assessStatusEntity.m_ulTime  = m_entity.m_ulIssuingDate;
                    m_declareList.add(assessStatusEntity);
                }
                // One notification after all rows are added, so the list redraws once per call.
                m_adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Same step logic as setStatus, driven by m_ulEvaluateresult of the first fetched evaluation
     * record; it differs in the row texts and in using m_ulEvaluatedate for every association step
     * and m_ulSubmitTime for submission.
     */
    private void setStatusEvaluate(){
        if(m_entityEvaluate!=null){
            m_declareList.clear();
            if(m_entityEvaluate.m_ulEvaluateresult>=0){
                m_layoutReturn.setVisibility(View.GONE);
                m_layoutStatus.setVisibility(View.VISIBLE);
                m_imageSubmit.setBackgroundResource(R.mipmap.icon_soft_submit);
                m_imageSubmitSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                assessStatusEntity.m_ulResult = m_entityEvaluate.m_ulEvaluateresult;
                assessStatusEntity.m_szName  = "企业提交";
                assessStatusEntity.m_szOpinion = "企业提交软件企业评估委托书";
                assessStatusEntity.m_ulTime  = m_entityEvaluate.m_ulSubmitTime;
                m_declareList.add(assessStatusEntity);
            }
            // As in setStatus, status 4 yields two rows: the submission row from above plus a
            // return row with m_szEvaluateopinion.
            if(4==m_entityEvaluate.m_ulEvaluateresult){//拒绝
                m_layoutReturn.setVisibility(View.VISIBLE);
                m_layoutStatus.setVisibility(View.GONE);
                AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                assessStatusEntity.m_ulResult = m_entityEvaluate.m_ulEvaluateresult ;
                assessStatusEntity.m_szName  = "协会退回";
                assessStatusEntity.m_szOpinion = m_entityEvaluate.m_szEvaluateopinion;
                assessStatusEntity.m_ulTime  = m_entityEvaluate.m_ulEvaluatedate;
                m_declareList.add(assessStatusEntity);
                m_adapter.notifyDataSetChanged();
            }else{
                // Cumulative like setStatus: status 3 adds review, acceptance and certificate
                // rows, four rows in all, and leaves every dot fully selected and the certificate
                // icon set.
                if(m_entityEvaluate.m_ulEvaluateresult >=1){//审核
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAssess.setBackgroundResource(R.mipmap.icon_soft_assess_pass);
                    m_imageSubmitSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageAssessSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entityEvaluate.m_ulEvaluateresult;
                    assessStatusEntity.m_szName  = "协会审核通过";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会发送软件企业评估受理通知书";
                    assessStatusEntity.m_ulTime  = m_entityEvaluate.m_ulEvaluatedate;
                    m_declareList.add(assessStatusEntity);
                }
                if(m_entityEvaluate.m_ulEvaluateresult >=2){//受理
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAssessSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageAccept.setBackgroundResource(R.mipmap.icon_soft_accept);
                    m_imageAcceptSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entityEvaluate.m_ulEvaluateresult;
                    assessStatusEntity.m_szName  = "协会已受理";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会组织专家进行软件企业评估";
                    assessStatusEntity.m_ulTime  = m_entityEvaluate.m_ulEvaluatedate;
                    m_declareList.add(assessStatusEntity);
                }
                // Every association row in this method shares m_ulEvaluatedate, so review,
                // acceptance and certificate show the same time.
                if(m_entityEvaluate.m_ulEvaluateresult >=3){//发证
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAcceptSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageCertificate.setBackgroundResource(R.mipmap.icon_soft_certificate);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entityEvaluate.m_ulEvaluateresult;
                    assessStatusEntity.m_szName  = "协会已发证";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会出具软件企业评估认定证书";
                    assessStatusEntity.m_ulTime  = m_entityEvaluate.m_ulEvaluatedate;
                    m_declareList.add(assessStatusEntity);
                }
                m_adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Same step logic again, driven by m_ulResult of the first fetched annual-review record; the
     * row texts differ from the other two builders.
     */
    private void setStatusAnnual(){
        if(m_entityAnnual!=null){
            m_declareList.clear();
            if(m_entityAnnual.m_ulResult>=0){
                m_layoutReturn.setVisibility(View.GONE);
                m_layoutStatus.setVisibility(View.VISIBLE);
                m_imageSubmit.setBackgroundResource(R.mipmap.icon_soft_submit);
                m_imageSubmitSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                assessStatusEntity.m_ulResult = m_entityAnnual.m_ulResult;
                assessStatusEntity.m_szName  = "企业提交";
                assessStatusEntity.m_szOpinion = "企业提交软件企业年审委托书";
                // Every row built here, submission, return and each later step alike, takes its
                // time from m_ulAddtime, so all rows show one time.
                assessStatusEntity.m_ulTime  = m_entityAnnual.m_ulAddtime;
                m_declareList.add(assessStatusEntity);
            }
            // Status 4 gives the submission row plus a return row holding m_szOpinion, and shows
            // m_layoutReturn instead of the step icons.
            if(4==m_entityAnnual.m_ulResult){//拒绝
                m_layoutReturn.setVisibility(View.VISIBLE);
                m_layoutStatus.setVisibility(View.GONE);
                AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                assessStatusEntity.m_ulResult = m_entityAnnual.m_ulResult ;
                assessStatusEntity.m_szName  = "协会退回";
                assessStatusEntity.m_szOpinion = m_entityAnnual.m_szOpinion;
                assessStatusEntity.m_ulTime  = m_entityAnnual.m_ulAddtime;
                m_declareList.add(assessStatusEntity);
                m_adapter.notifyDataSetChanged();
            }else{
                // Each passed threshold both advances one icon pair and appends one row, so the
                // number of rows is the status plus one for statuses 0 to 3.
                if(m_entityAnnual.m_ulResult >=1){//审核
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAssess.setBackgroundResource(R.mipmap.icon_soft_assess_pass);
                    m_imageSubmitSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageAssessSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entityAnnual.m_ulResult;
                    assessStatusEntity.m_szName  = "协会审核通过";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会发送软件企业年审评估受理通知书";
                    assessStatusEntity.m_ulTime  = m_entityAnnual.m_ulAddtime;
                    m_declareList.add(assessStatusEntity);
                }
                if(m_entityAnnual.m_ulResult >=2){//受理
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAssessSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageAccept.setBackgroundResource(R.mipmap.icon_soft_accept);
                    m_imageAcceptSelect.setBackgroundResource(R.mipmap.icon_soft_dot_partselect);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entityAnnual.m_ulResult;
                    assessStatusEntity.m_szName  = "协会已受理";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会组织专家进行软件企业年审评估";
                    assessStatusEntity.m_ulTime  = m_entityAnnual.m_ulAddtime;
                    m_declareList.add(assessStatusEntity);
                }
                // The final step marks the accept dot fully selected and shows the certificate
                // icon; nothing later in the chain changes them.
                if(m_entityAnnual.m_ulResult >=3){//发证
                    m_layoutReturn.setVisibility(View.GONE);
                    m_layoutStatus.setVisibility(View.VISIBLE);
                    m_imageAcceptSelect.setBackgroundResource(R.mipmap.icon_soft_dot_allselect);
                    m_imageCertificate.setBackgroundResource(R.mipmap.icon_soft_certificate);

                    AssessStatusEntity assessStatusEntity = new AssessStatusEntity();
                    assessStatusEntity.m_ulResult = m_entityAnnual.m_ulResult;
                    assessStatusEntity.m_szName  = "协会已发证";
                    assessStatusEntity.m_szOpinion = "山东省软件行业协会出具加盖年审合格章的软件企业评估认定证书";
                    assessStatusEntity.m_ulTime  = m_entityAnnual.m_ulAddtime;
                    m_declareList.add(assessStatusEntity);
                }
                // Single notification after the rows for statuses 1 to 3 have been appended,
                // matching the notify done in the return branch.
                m_adapter.notifyDataSetChanged();
            }
        }
    }
}
