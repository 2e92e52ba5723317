/*
 * Shows one patent supply entry, passed in as the parcelable "model" extra, and lets the user edit
 * it or change its publish state. The "status" extra (draft, check, approve or return) sets the
 * commit button's label and icon or hides it, and sets the flags passed to PostPatentActivity for
 * editing. Commit sends updateCGPatent with only the session, the ID and a new publish type: "02"
 * submits a draft and "01" withdraws an entry under review. On an "ok" reply the changed model is
 * posted on the EventBus, where the list fragments move or drop the row. The activity's own
 * TechnologyModel handler, when an event arrives, redraws the fields and closes the screen.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

//我的供应专利的详细信息
public class MySupplyPatentViewActivity extends BaseActivity{

    /**
     * Read from the "status" extra. Every branch calls equals on it, so the extra must be present.
     */
    private String m_szStatus;
	private TextView m_textName;        //专利名称
	private RelativeLayout m_layoutPatentID;
	private TextView m_textPatentID;
	private RelativeLayout m_layoutIndustry;
	private TextView m_textIndustry;          //行业分类
	private RelativeLayout m_layoutWay;		 
	private TextView m_textWay;               //合作方式
	private RelativeLayout m_layoutPatentType;    //专利类型
	private TextView m_textPatentType;
	private RelativeLayout m_layoutTransactionStatus; //交易状态
	private TextView m_textTransactionStatus;    //交易状态
	private TextView m_textDetailHint;    //技术概况
	private TextView m_textDetail;			//详细描述               
	private LinearLayout m_layoutUpdate, m_layoutCommit;
	private TextView m_textCommit,m_textUpdate;
	private ImageView m_imgUpdate,m_imgCommit;
	/**
	 * The entry shown. Commit changes its publish type before sending, and an incoming event
	 * replaces it.
	 */
	private TechnologyModel m_model;
	private MyApplication m_application;
	@Override
	public int getMainLayout() {
		return R.layout.activity_my_technology_view;
	}
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		//获取上一页面传递的对象
		m_model =(TechnologyModel) getIntent().getParcelableExtra("model");	
		getIntent().getLongExtra("supplyid", 0);
        m_szStatus =getIntent().getStringExtra("status");
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我有专利");
		m_textName = (TextView) findViewById(R.id.text_name);
		m_layoutPatentID = (RelativeLayout) findViewById(R.id.layout_patentid);
		m_textPatentID = (TextView) findViewById(R.id.text_patentid);
		m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
		m_textWay = (TextView) findViewById(R.id.text_way);
		m_layoutPatentType = (RelativeLayout) findViewById(R.id.layout_patent_type);
		m_textPatentType = (TextView) findViewById(R.id.text_patent_type);
		m_layoutTransactionStatus = (RelativeLayout) findViewById(R.id.layout_transaction_status);
		m_textTransactionStatus = (TextView) findViewById(R.id.text_transaction_status);
		m_textDetailHint =(TextView) findViewById(R.id.text_detail_hint);
		m_textDetail = (TextView) findViewById(R.id.text_detail);
		m_textCommit = (TextView) findViewById(R.id.text_commit);
		m_textUpdate = (TextView) findViewById(R.id.text_update);
		m_imgUpdate = (ImageView) getViewById(R.id.img_update);
		m_imgCommit = (ImageView) getViewById(R.id.img_commit);		
		m_layoutUpdate =(LinearLayout) getViewById(R.id.layout_update);
		m_layoutCommit =(LinearLayout) getViewById(R.id.layout_commit);	

		// Rows only a patent uses are switched on here, and the summary heading is set to 技术概况.
		m_layoutPatentID.setVisibility(View.VISIBLE);
		m_layoutIndustry.setVisibility(View.VISIBLE);
		m_layoutWay.setVisibility(View.VISIBLE);
		m_layoutPatentType.setVisibility(View.VISIBLE);
		m_layoutTransactionStatus.setVisibility(View.VISIBLE);	
		m_textDetailHint.setText("技术概况");
		//根据供应状态设置布局
		if (m_szStatus.equals("draft")){
			m_textCommit.setText("提     交");
			m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
		}else if (m_szStatus.equals("check")){
			m_textCommit.setText("撤销审核");
			m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
		}else if (m_szStatus.equals("approve")){
			m_layoutCommit.setVisibility(View.GONE);
		}else if (m_szStatus.equals("return")){
			m_layoutCommit.setVisibility(View.GONE);
		}
		//修改专利的点击事件
		m_layoutUpdate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(MySupplyPatentViewActivity.this,PostPatentActivity.class);
				// draft and return open the editor as a draft, check as a non-draft, and approve
				// as a non-draft with the approve flag. An unknown status passes no flags.
				if (m_szStatus.equals("draft")){
					intent.putExtra("draft", true);
				}else if(m_szStatus.equals("check")){
					intent.putExtra("draft", false);
				}else if (m_szStatus.equals("approve")){
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
				}else if(m_szStatus.equals("return")){
					intent.putExtra("draft", true);
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("model",m_model);
				intent.putExtras(bundle);								
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		//提交、撤销审核的点击事件
		m_layoutCommit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
                // Commit acts only for draft and check; for approve and return the button is
                // hidden.
                if (m_szStatus.equals("draft")){  //提交草稿的项目
					// "02" marks the entry as submitted, which makes the draft list drop it when
					// the model is posted.
					m_model.m_szPublishType ="02";
					ITechnologyResource request = UtilHttpRequest.getITechnologyResource();
					// Only the session, the ID and the publish type carry values; every other
					// field is sent as an empty string.
					Call<Object> call = request.updateCGPatent(MyApplication.m_szSessionId,
							m_model.m_szID, "", "", "", "", "", "", "", m_model.m_szPublishType);                           
					UtilModel.FetchMap(MySupplyPatentViewActivity.this, call,new ResultStringCallBack(){
						@Override
						public void onSuccess(Map<String, String> map) {
							// Only an "ok" reply posts the model and shows a toast; any other
							// reply does nothing visible.
							if (map.get("ret").equals("ok")) {
								// The posted model reaches any registered TechnologyModel
								// subscriber, including the list fragments and this activity's own
								// handler.
								EventBus.getDefault().post(m_model);
                                Toast.makeText(MySupplyPatentViewActivity.this, "提交成功",Toast.LENGTH_SHORT).show();
							}									
						}
						@Override
						public void onFailure(String string) {
                            Toast.makeText(MySupplyPatentViewActivity.this, "网络请求异常，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					});
                }else if (m_szStatus.equals("check")){ //撤销审核的项目
                    // "01" puts the entry back among drafts. The draft list reloads when it gets
                    // an "01" entry it lacks, and the returned list removes it.
                    m_model.m_szPublishType ="01";
					ITechnologyResource request = UtilHttpRequest.getITechnologyResource();
					Call<Object> call = request.updateCGPatent(MyApplication.m_szSessionId,
							m_model.m_szID, "", "", "", "", "", "", "", m_model.m_szPublishType);                           
					UtilModel.FetchMap(MySupplyPatentViewActivity.this, call,new ResultStringCallBack(){
						@Override
						public void onSuccess(Map<String, String> map) {
							if (map.get("ret").equals("ok")) {
								EventBus.getDefault().post(m_model);
                                Toast.makeText(MySupplyPatentViewActivity.this, "撤销成功",Toast.LENGTH_SHORT).show();
							}									
						}
						@Override
						public void onFailure(String string) {
                            Toast.makeText(MySupplyPatentViewActivity.this, "网络请求异常，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					});
                }
			}
		});
	}

	@Override
	protected void loadData() {
		// The fields come straight from the passed model with no request, and then the content
		// view is shown.
		OnFetchPatentView();
		updateSuccessView();
	}

	//eventbus 事件处理
	@SuppressWarnings("unused")
	@Subscribe
	public void onEventMainThread(TechnologyModel model){
		// Any TechnologyModel event is taken, whatever its ID. The fields are redrawn and the
		// screen closes, so a successful commit ends here.
		m_model =model;
		OnFetchPatentView();
        finish();
	}
	//处理详情显示
	private void OnFetchPatentView(){	
		// Trade type is shown in the patent-type row and info type in the transaction-status row.
		m_textName.setText(m_model.m_szTitle);
		m_textPatentID.setText(m_model.m_szPatentnum);
		m_textIndustry.setText(m_model.m_szIndustry);
		m_textWay.setText(m_model.m_szCooperationType);
		m_textPatentType.setText(m_model.m_szTradeType);
		m_textTransactionStatus.setText(m_model.m_szInfoType);		
		m_textDetail.setText(m_model.m_szContent);
	}

}
