/*
 * Form screen for a "我找技术" post on top of TechPostActivity. Beyond the service form's fields it
 * adds a cooperation way, bound through BindWay, and an investment amount, and it has no fixed
 * choice list of its own. FillModel reads every row back into the model, CheckModel reports the
 * first empty or out-of-range field, and GetSubmitCall sends the model to the add or the update
 * request depending on bAdd.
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
 * 发布/修改"我找技术"：名称、行业、合作方式、投资额、截止日期、详细描述。
 */
public class FindTechnologyActivity extends TechPostActivity {

	@Override
	public int getMainLayout() {
		return R.layout.activity_find_technology;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我找技术");
		// Editing uses the loaded m_model; a new post starts from an empty TechnologyModel.
		TechnologyModel model = m_model != null ? m_model : new TechnologyModel();
		BindText(R.id.layout_name, R.id.text_name, TechSetTextActivity.SET_NAME, model.m_szTitle);
		BindIndustry(R.id.layout_industry, R.id.text_industry, model.m_szIndustry);
		BindWay(R.id.layout_way, R.id.text_way, model.m_szCooperationType);
		BindText(R.id.layout_investment, R.id.text_investment, TechSetTextActivity.SET_INVESTMENT, model.m_szInvestment);
		// The deadline row is filled from GetModelDeadline rather than read straight from a model
		// field.
		BindDate(R.id.layout_time, R.id.text_time, GetModelDeadline());
		BindText(R.id.layout_detail, R.id.text_detail, TechSetTextActivity.SET_DETAIL, model.m_szContent);
		InitButtons();
	}

	@Override
	protected void FillModel(TechnologyModel model) {
		model.m_szType = "我找技术";
		model.m_szTitle = GetValue(R.id.text_name);
		model.m_szIndustry = GetValue(R.id.text_industry);
		model.m_szIndustryJson = ToJson(model.m_szIndustry, "industry1");
		model.m_szCooperationType = GetValue(R.id.text_way);
		// Industry and way both go to the server as ToJson output under the keys "industry1" and
		// "type"; the plain texts stay on the model for CheckModel.
		model.m_szCooperationTypeJson = ToJson(model.m_szCooperationType, "type");
		// Investment is kept as the entered text; CheckModel only requires it to be non-empty.
		model.m_szInvestment = GetValue(R.id.text_investment);
		model.m_ulDeadlineTime = GetValue(R.id.text_time);
		model.m_szContent = GetValue(R.id.text_detail);
	}

	@Override
	protected String CheckModel(TechnologyModel model) {
		// The title must be 1–25 characters, so an empty name and a 26-character name get the same
		// message.
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25)
			return "请正确填写名称！";
		if (model.m_szIndustry.length() == 0)
			return "请选择行业领域！";
		if (model.m_szCooperationType.length() == 0)
			return "请选择合作方式！";
		if (model.m_szInvestment.length() == 0)
			return "请填写投资额！";
		if (model.m_ulDeadlineTime.length() == 0)
			return "请选择截止时间！";
		if (model.m_szContent.length() < 20)
			return "详细描述最少输入20字以上！";
		return null;
	}

	@Override
	protected Call<Object> GetSubmitCall(TechnologyModel model, boolean bAdd) {
		ITechnologyResource resource = UtilHttpRequest.getITechnologyResource();
		if (bAdd) {
			return resource.addXQTechnology(MyApplication.m_szSessionId, model.m_szTitle, model.m_szInvestment,
					model.m_szIndustryJson, model.m_szCooperationTypeJson, model.m_ulDeadlineTime,
					model.m_szContent, model.m_szPublishType);
		}
		// Update differs from add only by m_szID after the session id; the argument order is
		// otherwise the same in both calls, so a change to one call should be mirrored in the
		// other.
		return resource.updateXQTechnology(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szInvestment,
				model.m_szIndustryJson, model.m_szCooperationTypeJson, model.m_ulDeadlineTime,
				model.m_szContent, model.m_szPublishType);
	}
}
