/*
 * Single-field text editor screen. It reads a field code and starting text from the launching
 * Intent, sets the title, hint and length limits for that field, and on the confirm button
 * validates the trimmed text and returns it under "SET_TEXT" with RESULT_OK. PrepareUI depends on
 * m_sSetType and m_editText, which initViews sets.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;

public class MymeetingSetTextActivity extends BaseActivity {
	// 常量
	public static final short SET_NULL = -1;
	/**
	 * Field codes passed in the SET_TYPE extra; each one selects a title and hint in PrepareUI and
	 * the checks in OnBtnOK.
	 */
	public static final short SET_MEETING_NAME = 0;// 会议名称
	public static final short SET_PATENT_ID = 1;// 专利ID
	public static final short SET_SPCIFIC_LOCATION = 2;// 详细地址
	public static final short SET_HOST = 3;// 主办单位
	public static final short SET_UNDERTAKE = 4;// 承办单位
	public static final short SET_SIGNUP_TELEPHONE = 5;// 报名电话
	public static final short SET_NUMBER = 6;// 会场限定人数
	public static final short SET_TIKET_NAME = 7;// 票种名称
	public static final short SET_TIKETPRICE = 8;// 票价
	public static final short SET_NOTICE_TELEPHONE = 9;// 通知电话
	public static final short SET_EMAIL = 10;// 邮箱
	public static final short SET_MEETING_CONTENT = 11;// 会议介绍
	// 全局变量
	private MyApplication m_application;
	// 本地变量
	private ImsUserInfo m_userInfo;
	/**
	 * Field code from the SET_TYPE extra, or SET_NULL (-1) when the extra is absent, in which case
	 * PrepareUI closes the screen.
	 */
	private short m_sSetType;
	/**
	 * Holds the incoming text first, then the trimmed edited text that is sent back.
	 */
	private String m_szText;
	// 布局
	private EditText m_editText;

	@Override
	public int getMainLayout() {
		return R.layout.activity_set_text;
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setShowRight1(true);
		setTvRight1("确认");

		m_application = (MyApplication) getApplication();

		m_userInfo = m_application.GetLocalUserInfo();

		// The caller must put a short, such as SET_EMAIL (10), because getShortExtra falls back to
		// SET_NULL for any other type.
		m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
		m_szText = getIntent().getStringExtra("SET_TEXT");

		m_editText = (EditText) findViewById(R.id.set_editText);
		m_editText.setText(m_szText);
	}

	@Override
	protected void loadData() {
		updateSuccessView();
		PrepareUI();
	}


	/**
	 * 准备UI
	 */
	private void PrepareUI() {
		switch (m_sSetType) {
		case SET_MEETING_NAME:
			setTitle("会议名称");
			m_editText.setHint("最多输入25个字!");
			// LengthFilter caps typed or pasted input at 25 characters and replaces any filters
			// set earlier.
			m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
			break;

		case SET_HOST:
			setTitle("主办单位");
			m_editText.setHint("主办单位最多输入25个字!");
			m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
			break;

		case SET_UNDERTAKE:
			setTitle("承办单位");
			m_editText.setHint("承办单位最多输入25个字!");
			m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
			break;

		case SET_SIGNUP_TELEPHONE:
			setTitle("报名电话");
			m_editText.setHint("请输入报名电话!");
			break;

		case SET_MEETING_CONTENT:
			setTitle("会议介绍");
			m_editText.setHint("字数限制20~600字!");
			// No length filter is set here, so the 20 to 600 range is enforced only on confirm.
			m_editText.setMinLines(10);
			m_editText.setGravity(Gravity.TOP);
			break;

		case SET_NUMBER:
			setTitle("会场限定人数");
			m_editText.setHint("请输入会场限定人数!");
			break;

		case SET_TIKET_NAME:
			setTitle("票种名称");
			m_editText.setHint("请输入票种名称!");
			break;

		case SET_NOTICE_TELEPHONE:
			setTitle("通知电话");
			m_editText.setHint("用于发送审核会议结果信息，请如实填写!");
			break;

		case SET_SPCIFIC_LOCATION:
			setTitle("详细地址");
			m_editText.setHint("最多输入30个字!");
			m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			break;

		case SET_EMAIL:
			setTitle("通知邮箱");
			m_editText.setHint("用于发送审核会议结果信息，请如实填写!");
			break;

		case SET_TIKETPRICE:
			setTitle("票价");
			m_editText.setHint("留空表示免费!");
			break;

		// Any code without a case here, including SET_NULL and SET_PATENT_ID, closes the activity.
		default:
			finish();
			break;
		}

		// 获得焦点
		m_editText.requestFocus();
	}

	@Override
	public void action_Right1(View view) {
		OnBtnOK();
	}

	private void OnBtnOK() {
		// Trimming first means the checks and the returned value ignore surrounding whitespace, so
		// "  abc " becomes "abc".
		m_szText = m_editText.getText().toString().trim();

		switch (m_sSetType) {
		case SET_MEETING_NAME:

			break;

		case SET_PATENT_ID:

			break;

		case SET_HOST:

			break;

		case SET_UNDERTAKE:

			break;

		case SET_SIGNUP_TELEPHONE:

			break;

		case SET_MEETING_CONTENT:
			if (m_szText.isEmpty()) {
				toast("请输入会议介绍!");
				// Each early return keeps the screen open with no result set.
				return;
			}
			// Worked example: 19 characters is rejected, 20 and 600 are accepted, and 601 is
			// rejected.
			if (m_szText.length() < 20 || m_szText.length() > 600) {
				toast("请正确输入会议介绍(20~600字)!");
				return;
			}
			break;

		case SET_NUMBER:
			if (m_szText.isEmpty()) {
				toast("请输入会场限定人数!");
				return;
			}
			if (!CMTool.isInteger(m_szText)) {
				toast("请正确输入会场限定人数!");
				return;
			}
			break;

		case SET_TIKET_NAME:

			break;

		case SET_NOTICE_TELEPHONE:
			if (m_szText.isEmpty()) {
				toast("请输入通知电话!");
				return;
			}
			if (!CMTool.getIsMobile(m_szText)) {
				toast("请正确输入通知电话!");
				return;
			}
			break;

		case SET_SPCIFIC_LOCATION:

			break;

		case SET_EMAIL:
			if (m_szText.isEmpty()) {
				toast("请输入通知邮箱!");
				return;
			}
			if (!CMTool.getIsEmail(m_szText)) {
				toast("请正确输入通知邮箱!");
				return;
			}
			break;

		case SET_TIKETPRICE:

			break;

		default:

			break;
		}

		// Fields without checks reach this point with any text, including an empty string, such as
		// a blank ticket price.
		Intent intent = new Intent();

		intent.putExtra("SET_TEXT", m_szText);

		setResult(RESULT_OK, intent);
		finish();
		// Called after finish to set this screen's exit animation.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
