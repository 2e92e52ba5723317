/*
 * Form screen for a "我找服务" post, built on TechPostActivity's bind, fill, check and submit steps.
 * initViews binds each row to the loaded m_model when editing, or to a fresh TechnologyModel for a
 * new post. FillModel copies the displayed texts back into a model. CheckModel returns the first
 * failing rule's message or null, and GetSubmitCall picks the add or the update request. The
 * service type is a choice from SERVICE_TYPES, stored as its text in m_szInfoType.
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
 * 发布/修改"我找服务"：名称、行业、服务类型、截止日期、详细描述。
 */
public class FindServiceActivity extends TechPostActivity {

	/**
	 * Options offered for 服务类型; the chosen text itself, not an index, is passed as the info type
	 * in both requests.
	 */
	private static final String[] SERVICE_TYPES = { "知识产权", "法律服务", "财税咨询", "科技服务", "检验检测", "人才培养", "其他" };

	@Override
	public int getMainLayout() {
		return R.layout.activity_find_service;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我找服务");
		// A null m_model means a new post, so a blank model supplies the initial row values.
		TechnologyModel model = m_model != null ? m_model : new TechnologyModel();
		BindText(R.id.layout_name, R.id.text_name, TechSetTextActivity.SET_SERVICE_NAME, model.m_szTitle);
		BindIndustry(R.id.layout_industry, R.id.text_industry, model.m_szIndustry);
		BindChoice(R.id.layout_service_type, R.id.text_service_type, "服务类型", SERVICE_TYPES, model.m_szInfoType);
		BindDate(R.id.layout_time, R.id.text_time, GetModelDeadline());
		BindText(R.id.layout_detail, R.id.text_detail, TechSetTextActivity.SET_DETAIL, model.m_szContent);
		InitButtons();
	}

	@Override
	protected void FillModel(TechnologyModel model) {
		model.m_szType = "我找服务";
		model.m_szTitle = GetValue(R.id.text_name);
		model.m_szIndustry = GetValue(R.id.text_industry);
		// The requests take m_szIndustryJson, which ToJson builds from the displayed text with the
		// key "industry1"; the plain text stays in m_szIndustry for CheckModel.
		model.m_szIndustryJson = ToJson(model.m_szIndustry, "industry1");
		model.m_szInfoType = GetValue(R.id.text_service_type);
		model.m_ulDeadlineTime = GetValue(R.id.text_time);
		model.m_szContent = GetValue(R.id.text_detail);
	}

	@Override
	protected String CheckModel(TechnologyModel model) {
		// Rules run in display order and stop at the first failure. For example, a 26-character
		// name fails here even when every other field is empty.
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25)
			return "请正确填写名称！";
		if (model.m_szIndustry.length() == 0)
			return "请选择行业领域！";
		if (model.m_szInfoType.length() == 0)
			return "请选择服务类型！";
		if (model.m_ulDeadlineTime.length() == 0)
			return "请选择截止时间！";
		// The detail needs at least 20 characters: 19 fails and 20 passes.
		if (model.m_szContent.length() < 20)
			return "详细描述最少输入20字以上！";
		return null;
	}

	@Override
	protected Call<Object> GetSubmitCall(TechnologyModel model, boolean bAdd) {
		ITechnologyResource resource = UtilHttpRequest.getITechnologyResource();
		if (bAdd) {
			return resource.addXQService(MyApplication.m_szSessionId, model.m_szTitle, model.m_szIndustryJson,
					model.m_szInfoType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType);
		}
		// Update adds m_szID after the session id to identify the post; the other arguments match
		// the add call.
		return resource.updateXQService(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson,
				model.m_szInfoType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType);
	}
}
