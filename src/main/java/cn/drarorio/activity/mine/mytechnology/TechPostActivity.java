/*
 * Runs the shared publish form for technology supply and demand posts. A subclass's initViews
 * calls the Bind methods, which register each row's TextView id and open a picker screen or dialog
 * when the row is clicked. Results come back through onActivityResult or dialog callbacks into
 * SetValue, which keeps the value map and the TextView in step. On save or publish, Submit calls
 * the subclass's FillModel, CheckModel and GetSubmitCall in that order and disables both buttons
 * while the request runs. On an ok reply it posts the model through EventBus and closes.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.vendor.timeutils.ScreenInfo;
import cn.drarorio.vendor.timeutils.WheelMain;
import cn.drarorio.viewModel.UtilModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 我有专利/我有技术/我找技术/我找服务 发布表单的共同部分（同 PostServiceActivity、FindPatentActivity）：
 * 传入 "model" 时修改该条，否则新建；"保存"以 01（草稿）、"发布"以 02（审核中）提交，
 * 成功后经 EventBus 发出该 TechnologyModel 并关闭。extras draft、approve 同兄弟界面只读取。
 * 表单的每一行用 Bind* 绑定一个取值界面，取值按行中显示文字的 TextView id 保存。
 */
public abstract class TechPostActivity extends BaseActivity {

	protected MyApplication m_application;
	/**
	 * This is the model passed in for editing, or null when creating. When it exists, Submit fills
	 * this same object in place.
	 */
	protected TechnologyModel m_model;
	protected boolean m_isDraft;
	protected boolean m_isApprove;
	/**
	 * Holds the server id returned by a successful add. It stays empty until then, and once set it
	 * turns a later submit into an update.
	 */
	private String m_szId = "";

	private LinearLayout m_LayoutSave;
	private LinearLayout m_LayoutPost;
	private WheelMain m_wheelMain;

	/**
	 * Rows bound without a result screen still take an index, so request codes stay aligned with
	 * this list.
	 */
	private List<Integer> m_listTextId = new ArrayList<Integer>();		// 请求码 = 下标
	/**
	 * Holds the current value of each row, keyed by its TextView id. GetValue reads from here, not
	 * from the TextView, so a row's value changes only through SetValue.
	 */
	private Map<Integer, String> m_mapValue = new HashMap<Integer, String>();

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_model = getIntent().getParcelableExtra("model");
		m_isDraft = getIntent().getBooleanExtra("draft", false);
		m_isApprove = getIntent().getBooleanExtra("approve", false);
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/** 表单内容写入 model（m_szType、标题、各字段与 JSON） */
	protected abstract void FillModel(TechnologyModel model);

	/** 校验，返回要提示的文字，通过时返回 null */
	protected abstract String CheckModel(TechnologyModel model);

	/** bAdd 为 true 时新建，否则按 model.m_szID 修改 */
	protected abstract Call<Object> GetSubmitCall(TechnologyModel model, boolean bAdd);

	/**
	 * 保存、发布两个按钮
	 */
	protected void InitButtons() {
		m_LayoutSave = (LinearLayout) getViewById(R.id.layout_save);
		m_LayoutPost = (LinearLayout) getViewById(R.id.layout_post);
		m_LayoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit("01");
			}
		});
		m_LayoutPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit("02");
			}
		});
	}

	protected String GetValue(int nTextId) {
		String szValue = m_mapValue.get(nTextId);
		// A row that was never bound, or was bound with null, reads as an empty string, so
		// subclass checks can call length() without null tests.
		return szValue == null ? "" : szValue;
	}

	private void SetValue(int nTextId, String szValue) {
		m_mapValue.put(nTextId, szValue == null ? "" : szValue);
		((TextView) findViewById(nTextId)).setText(GetValue(nTextId));
	}

	private int AddRow(int nTextId, String szValue) {
		m_listTextId.add(nTextId);
		SetValue(nTextId, szValue);
		return m_listTextId.size() - 1;
	}

	/** 文字（TechSetTextActivity） */
	protected void BindText(int nLayoutId, final int nTextId, final short sSetType, String szValue) {
		// The row's index doubles as the request code; onActivityResult uses it to find this row's
		// TextView again.
		final int nRequest = AddRow(nTextId, szValue);
		findViewById(nLayoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TechPostActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", sSetType);
				// The current value is passed to the editor so it opens pre-filled.
				intent.putExtra("SET_TEXT", GetValue(nTextId));
				startActivityForResult(intent, nRequest);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/** 行业领域（SetIndustryTopActivity，可多选） */
	protected void BindIndustry(int nLayoutId, final int nTextId, String szValue) {
		final int nRequest = AddRow(nTextId, szValue);
		findViewById(nLayoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TechPostActivity.this, SetIndustryTopActivity.class);
				intent.putExtra("GET_INDUSTRY", GetValue(nTextId));
				startActivityForResult(intent, nRequest);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/** 合作方式（SetWayActivity，可多选） */
	protected void BindWay(int nLayoutId, final int nTextId, String szValue) {
		final int nRequest = AddRow(nTextId, szValue);
		findViewById(nLayoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TechPostActivity.this, SetWayActivity.class);
				intent.putExtra("SET_TYPE", GetValue(nTextId));
				startActivityForResult(intent, nRequest);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/** 单选（对话框列表） */
	protected void BindChoice(int nLayoutId, final int nTextId, final String szTitle, final String[] items, String szValue) {
		// The returned request code is not needed because the dialog writes the value directly,
		// but the row still takes an index.
		AddRow(nTextId, szValue);
		findViewById(nLayoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TechPostActivity.this).setTitle(szTitle)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stored value is the item's text, not its position.
								SetValue(nTextId, items[which]);
							}
						}).show();
			}
		});
	}

	/** 截止日期（WheelMain，yyyy-MM-dd） */
	protected void BindDate(int nLayoutId, final int nTextId, String szValue) {
		AddRow(nTextId, szValue);
		findViewById(nLayoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View timepickerview = LayoutInflater.from(TechPostActivity.this).inflate(R.layout.timepicker, null);
				// A fresh picker is built on each click, and the field is read back in the
				// positive button callback.
				m_wheelMain = new WheelMain(timepickerview, false);
				m_wheelMain.screenheight = new ScreenInfo(TechPostActivity.this).getHeight();
				Calendar calendar = Calendar.getInstance();
				// The picker starts at the current date and time.
				m_wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
				new AlertDialog.Builder(TechPostActivity.this).setTitle("选择时间").setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								SetValue(nTextId, m_wheelMain.getTime());
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	/** 修改时的截止日期文字 */
	protected String GetModelDeadline() {
		// A deadline of zero means none and shows as empty text.
		return m_model == null || m_model.m_ulDeadlinedate == 0 ? "" : CMTool.getDayTimes(m_model.m_ulDeadlinedate);
	}

	/**
	 * 逗号分隔的取值转成提交用的 JSON，如 "A,B" 与 key "industry1" 得 [{"industry1":"A"},{"industry1":"B"}]
	 */
	protected static String ToJson(String szValues, String szKey) {
		JSONArray array = new JSONArray();
		// Input without commas, such as "A", gives [{"key":"A"}], because split then returns the
		// whole string as its only element.
		for (String szTemp : szValues.split(",")) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(szKey, szTemp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		return array.toString();
	}

	private void Submit(String szPublishType) {
		// When editing, the passed model itself is filled, so its fields change even if the check
		// that follows fails.
		final TechnologyModel model = m_model != null ? m_model : new TechnologyModel();
		FillModel(model);
		// The type is set before CheckModel, so the check and the request both see the chosen
		// type.
		model.m_szPublishType = szPublishType;
		String szError = CheckModel(model);
		if (szError != null) {
			toast(szError);
			return;
		}
		// 新建成功后再提交则改为修改同一条
		final boolean bAdd = m_model == null && m_szId.length() == 0;
		// An update without a passed model reuses the id saved by an earlier add; a passed model
		// keeps its own m_szID.
		if (!bAdd && m_model == null) {
			model.m_szID = m_szId;
		}
		// Both buttons stay unclickable until either callback runs, so one tap cannot send two
		// requests.
		m_LayoutSave.setClickable(false);
		m_LayoutPost.setClickable(false);
		UtilModel.FetchMap(this, GetSubmitCall(model, bAdd), new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				m_LayoutSave.setClickable(true);
				m_LayoutPost.setClickable(true);
				// Any reply other than ret "ok" re-enables the buttons and leaves the form open
				// with no message.
				if (map != null && "ok".equals(map.get("ret"))) {
					if (bAdd) {
						// The new id is stored on both the activity and the model, so the posted
						// event carries it.
						m_szId = map.get("id");
						model.m_szID = m_szId;
					}
					postEvent(model);
					// Any update shows 更新成功; a new item shows the draft or the published message
					// according to its publish type.
					if (!bAdd) {
						Toast.makeText(TechPostActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
					} else if (model.m_szPublishType.equals("01")) {
						Toast.makeText(TechPostActivity.this, "已保存为草稿", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TechPostActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			}

			@Override
			public void onFailure(String szMsg) {
				m_LayoutSave.setClickable(true);
				m_LayoutPost.setClickable(true);
				Toast.makeText(TechPostActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 截止日期换成毫秒（没有截止日期的类型为一年后）后发出，列表与详情界面据此更新
	 */
	private void postEvent(TechnologyModel model) {
		// For example, with no deadline text, a submit made on any day posts midnight of the same
		// date one year later in the device time zone. Formatting to yyyy-MM-dd and parsing back
		// drops the time of day.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (model.m_ulDeadlineTime.length() > 0) {
				model.m_ulDeadlinedate = sf.parse(model.m_ulDeadlineTime).getTime();
			} else {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.YEAR, 1);
				model.m_ulDeadlinedate = sf.parse(sf.format(c.getTime())).getTime();
			}
		} catch (ParseException e) {
			// If the text does not parse, the current time is used instead.
			model.m_ulDeadlinedate = new Date().getTime();
		}
		EventBus.getDefault().post(model);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from a child screen sends the user to login and closes this form.
		if (resultCode == 100) {
			startActivity(new Intent(this, LoginActvity.class));
			finish();
		} else if (resultCode == RESULT_OK && data != null && requestCode >= 0 && requestCode < m_listTextId.size()) {
			// The keys of the text editor, industry list and way list are tried in turn, and the
			// first one present wins. A result carrying none of them leaves the row unchanged.
			String szValue = data.getStringExtra("SET_TEXT");
			if (szValue == null) {
				szValue = data.getStringExtra("SET_INDUSTRY_TOP");
			}
			if (szValue == null) {
				szValue = data.getStringExtra("SET_WAY_TYPE");
			}
			if (szValue != null) {
				SetValue(m_listTextId.get(requestCode), szValue);
			}
		}
	}
}
