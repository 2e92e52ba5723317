/*
 * Form screen for a "我有专利" post on TechPostActivity. It binds seven rows from the edited model or
 * a blank one, with two fixed choice lists: PATENT_TYPES saved in m_szTradeType and TRADE_STATUS
 * saved in m_szInfoType. FillModel copies the rows back, CheckModel returns the first failing
 * rule's message, and GetSubmitCall sends the patent add or update request. Unlike the demand
 * forms, it has no deadline row.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.os.Bundle;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.model.TechnologyModel;

import retrofit2.Call;

/**
 * 发布/修改"我有专利"：名称、专利号、行业、合作方式、专利类型、交易状态、技术概况。
 */
public class PostPatentActivity extends TechPostActivity {

	/**
	 * The patent type is stored in m_szTradeType and the trade status in m_szInfoType; binding,
	 * FillModel and both requests use this same mapping, so a change must touch all of them.
	 */
	private static final String[] PATENT_TYPES = { "发明专利", "实用新型专利", "外观设计专利" };
	private static final String[] TRADE_STATUS = { "技术正在推广", "转让技术成果", "技术过期", "技术终止转让" };

	@Override
	public int getMainLayout() {
		return R.layout.activity_post_patent;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我有专利");
		TechnologyModel model = m_model != null ? m_model : new TechnologyModel();
		BindText(R.id.layout_name, R.id.text_name, TechSetTextActivity.SET_PATENT_NAME, model.m_szTitle);
		BindText(R.id.layout_patentid, R.id.text_patentid, TechSetTextActivity.SET_PATENT_NUM, model.m_szPatentnum);
		BindIndustry(R.id.layout_industry, R.id.text_industry, model.m_szIndustry);
		BindWay(R.id.layout_way, R.id.text_way, model.m_szCooperationType);
		BindChoice(R.id.layout_patent_type, R.id.text_patent_type, "专利类型", PATENT_TYPES, model.m_szTradeType);
		BindChoice(R.id.layout_transaction_status, R.id.text_transaction_status, "交易状态", TRADE_STATUS, model.m_szInfoType);
		BindText(R.id.layout_technical_overview, R.id.text_technical_overview, TechSetTextActivity.SET_TECH_OVERVIEW, model.m_szContent);
		InitButtons();
	}

	@Override
	protected void FillModel(TechnologyModel model) {
		model.m_szType = "我有专利";
		model.m_szTitle = GetValue(R.id.text_name);
		model.m_szPatentnum = GetValue(R.id.text_patentid);
		model.m_szIndustry = GetValue(R.id.text_industry);
		// Industry and way become ToJson output under "industry1" and "type" for the request; the
		// plain texts are what CheckModel tests.
		model.m_szIndustryJson = ToJson(model.m_szIndustry, "industry1");
		model.m_szCooperationType = GetValue(R.id.text_way);
		model.m_szCooperationTypeJson = ToJson(model.m_szCooperationType, "type");
		model.m_szTradeType = GetValue(R.id.text_patent_type);
		model.m_szInfoType = GetValue(R.id.text_transaction_status);
		model.m_szContent = GetValue(R.id.text_technical_overview);
	}

	@Override
	protected String CheckModel(TechnologyModel model) {
		// A title of 1–25 characters passes; 26 characters returns the name message before the
		// patent number is checked.
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25)
			return "请正确填写名称！";
		// The patent number is checked only for presence, not for format.
		if (model.m_szPatentnum.length() == 0)
			return "请填写专利号！";
		if (model.m_szIndustry.length() == 0)
			return "请选择行业领域！";
		if (model.m_szCooperationType.length() == 0)
			return "请选择合作方式！";
		if (model.m_szTradeType.length() == 0)
			return "请选择专利类型！";
		if (model.m_szInfoType.length() == 0)
			return "请选择交易状态！";
		// The overview must be at least 20 characters long.
		if (model.m_szContent.length() < 20)
			return "技术概况最少输入20字以上！";
		return null;
	}

	@Override
	protected Call<Object> GetSubmitCall(TechnologyModel model, boolean bAdd) {
		ITechnologyResource resource = UtilHttpRequest.getITechnologyResource();
		if (bAdd) {
			// Sends the JSON forms of industry and way, but the plain texts of patent type and
			// trade status.
			return resource.addCGPatent(MyApplication.m_szSessionId, model.m_szTitle, model.m_szPatentnum,
					model.m_szIndustryJson, model.m_szCooperationTypeJson, model.m_szTradeType, model.m_szInfoType,
					model.m_szContent, model.m_szPublishType);
		}
		// Same arguments as the add call, with m_szID inserted after the session id to name the
		// post being updated.
		return resource.updateCGPatent(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szPatentnum,
				model.m_szIndustryJson, model.m_szCooperationTypeJson, model.m_szTradeType, model.m_szInfoType,
				model.m_szContent, model.m_szPublishType);
	}
}
