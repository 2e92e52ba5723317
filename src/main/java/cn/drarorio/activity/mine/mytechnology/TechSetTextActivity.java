/*
 * Edits one text field of the publish forms and returns the edit. The SET_TYPE extra selects the
 * title, hint, single-line or multi-line mode and length cap in PrepareUI. loadData runs PrepareUI
 * after initViews has filled the editor with SET_TEXT.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

/**
 * 技术供需发布表单的单项文字编辑。调用者传入 short "SET_TYPE" 与当前的 "SET_TEXT"，
 * 确认后以 RESULT_OK 在 "SET_TEXT" 中返回去掉首尾空白的文字。
 */
public class TechSetTextActivity extends BaseActivity {
	/**
	 * This is the default when SET_TYPE is missing; like any unlisted code, it makes PrepareUI
	 * close the screen.
	 */
	public static final short SET_NULL = -1;
	public static final short SET_PATENT_NAME = 1;		// 专利名称
	public static final short SET_PATENT_NUM = 2;		// 专利号
	public static final short SET_TECH_NAME = 3;		// 技术名称
	public static final short SET_TECH_OVERVIEW = 4;	// 技术概况
	public static final short SET_SERVICE_NAME = 5;		// 服务名称
	public static final short SET_DETAIL = 6;			// 详细描述
	public static final short SET_NAME = 7;				// 需求名称
	public static final short SET_OVERVIEW = 8;			// 技术概述
	public static final short SET_INVESTMENT = 9;		// 投资额

	private short m_sSetType;
	private EditText m_editText;

	@Override
	public int getMainLayout() {
		return R.layout.activity_set_text;
	}

	@Override
	protected void initVariables() {
		m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setShowRight1(true);
		setTvRight1("确认");
		m_editText = (EditText) findViewById(R.id.set_editText);
		// A null SET_TEXT leaves the editor empty.
		m_editText.setText(getIntent().getStringExtra("SET_TEXT"));
	}

	@Override
	protected void loadData() {
		updateSuccessView();
		PrepareUI();
	}

	private void PrepareUI() {
		switch (m_sSetType) {
		case SET_PATENT_NAME:
			SetSingleLine("专利名称", "最多输入25个字!", 25);
			break;
		case SET_PATENT_NUM:
			SetSingleLine("专利号", "请输入专利号!", 30);
			break;
		case SET_TECH_NAME:
			SetSingleLine("技术名称", "最多输入25个字!", 25);
			break;
		case SET_SERVICE_NAME:
			SetSingleLine("服务名称", "最多输入25个字!", 25);
			break;
		case SET_NAME:
			SetSingleLine("名称", "最多输入25个字!", 25);
			break;
		case SET_INVESTMENT:
			SetSingleLine("投资额", "例如：30万元", 20);
			break;
		case SET_TECH_OVERVIEW:
			SetMultiLine("技术概况");
			break;
		case SET_DETAIL:
			SetMultiLine("详细描述");
			break;
		case SET_OVERVIEW:
			SetMultiLine("技术概述");
			break;
		default:
			// Unknown types close the screen at once without setting a result, so the caller sees
			// a non-OK code and leaves the row as it was.
			finish();
			return;
		}
		m_editText.requestFocus();
	}

	private void SetSingleLine(String szTitle, String szHint, int nMax) {
		setTitle(szTitle);
		m_editText.setHint(szHint);
		m_editText.setSingleLine(true);
		// The filter caps typing and pasting at nMax characters, and that count includes
		// surrounding spaces that confirm later trims.
		m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nMax) });
	}

	private void SetMultiLine(String szTitle) {
		setTitle(szTitle);
		m_editText.setHint("字数限制20~600字!");
		m_editText.setMinLines(10);
		m_editText.setGravity(Gravity.TOP);
		// Only the 600-character upper bound is enforced here; the 20-character minimum named in
		// the hint is left to the form's own check.
		m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(600) });
	}

	@Override
	public void action_Right1(View view) {
		Intent intent = new Intent();
		// Because of trimming, the returned text can be shorter than what the filter allowed.
		intent.putExtra("SET_TEXT", m_editText.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
}
