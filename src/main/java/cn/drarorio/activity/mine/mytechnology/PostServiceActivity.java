/*
 * Form for creating or editing a service post, with three fields: a name, an industry list and a
 * detail text. Each field row opens a separate editor activity for a result, and onActivityResult
 * copies the returned value into the matching m_szSet* field and its label. The save and post
 * buttons build a TechnologyModel that differs only in publish type ("01" or "02"). A new post
 * goes through addCGPatent; when a "model" extra was passed, the form is in edit mode and uses
 * updateCGPatent instead. After the server returns "ok", the model is broadcast on EventBus
 * through postEvent and the activity finishes.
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
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.viewModel.UtilModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PostServiceActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell which field's editor has returned.
	 */
	private static final int FLAG_CHOOSE_NAME = 0x01;
	private static final int FLAG_CHOOSE_DETAIL = 0x03;
	private static final int FLAG_CHOOSE_INDUSTRY = 0x07;

	private RelativeLayout m_layoutName;
	private RelativeLayout m_layoutIndustry;
	private RelativeLayout m_layoutDetail;

	private TextView m_TextName;
	private TextView m_TextIndustry;
	private TextView m_textDetail;
	private LinearLayout m_LayoutSave;
	private LinearLayout m_LayoutPost;
	private TextView m_TextPost;
	private ImageView m_ImgPost;

	/**
	 * Current field values used when saving or posting. They start empty for a new post and are
	 * seeded from m_model in edit mode.
	 */
	private String m_szSetIndustry = "";
	private String m_szSetName = "";
	private String m_szSetDetail = "";
	private float m_fDp;

	/**
	 * Server id of the created record. It stays empty until addCGPatent gets an "ok" response;
	 * once set, later adds are routed to updateCGPatent.
	 */
	private String m_szId = "";
	private MyApplication m_application;
	private TechnologyModel m_model;
	private boolean m_isDraft;
	private boolean m_isApprove;

	@Override
	public int getMainLayout() {
		return R.layout.activity_post_service;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// A null model means a new post. A non-null model switches initViews to edit mode.
		m_model = getIntent().getParcelableExtra("model");
		m_isDraft = getIntent().getBooleanExtra("draft", false);
		m_isApprove = getIntent().getBooleanExtra("approve", false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我有服务");
		m_fDp = getResources().getDisplayMetrics().density;
		m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
		m_layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
		m_TextName = (TextView) findViewById(R.id.text_name);
		m_TextIndustry = (TextView) findViewById(R.id.text_industry);
		m_textDetail = (TextView) findViewById(R.id.text_detail);

		m_LayoutSave = (LinearLayout) getViewById(R.id.layout_save);
		m_LayoutPost = (LinearLayout) getViewById(R.id.layout_post);
		m_TextPost = (TextView) getViewById(R.id.text_post);
		m_ImgPost = (ImageView) getViewById(R.id.img_post);

		// Only one listener set is installed. The edit set writes into m_model; the new-post set
		// builds a fresh model on every click.
		if (m_model != null) {
			UpdatePatentInfo();
		} else {
			InitListeners();
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	private void InitListeners() {
		m_layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
				// The name editor gets SET_TYPE 0x05 and the detail editor gets 0x06. The current
				// text is passed in SET_TEXT so the editor opens with it.
				intent.putExtra("SET_TYPE", (short) 0x05);
				intent.putExtra("SET_TEXT", m_szSetName);
				PostServiceActivity.this.startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short) 0x06);
				intent.putExtra("SET_TEXT", m_szSetDetail);
				PostServiceActivity.this.startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostServiceActivity.this, SetIndustryTopActivity.class);
				intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
				PostServiceActivity.this.startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_LayoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TechnologyModel model = new TechnologyModel();
				model.m_szType = "我有服务";
				model.m_szTitle = m_szSetName;

				// Turns the comma-separated industries into a JSON array with one object per
				// entry. For example, "A,B" becomes [{"industry1":"A"},{"industry1":"B"}]. An
				// empty string splits into one empty element, but addCGPatent rejects an empty
				// industry before any request is sent.
				String[] szArrayObj = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szTemp : szArrayObj) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("industry1", szTemp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(obj);
				}
				model.m_szIndustryJson = array.toString();
				model.m_szIndustry = m_szSetIndustry;
				model.m_szContent = m_szSetDetail;
				// Publish type "01" is the save path and "02" the post path. addCGPatent picks its
				// success toast from this value.
				model.m_szPublishType = "01";
				addCGPatent(model);
			}
		});

		m_LayoutPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TechnologyModel model = new TechnologyModel();
				model.m_szType = "我有服务";
				model.m_szTitle = m_szSetName;
				String[] szArrayObj = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szTemp : szArrayObj) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("industry1", szTemp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(obj);
				}
				model.m_szIndustryJson = array.toString();
				model.m_szIndustry = m_szSetIndustry;
				model.m_szContent = m_szSetDetail;
				model.m_szPublishType = "02";
				addCGPatent(model);
			}
		});
	}

	/**
	 * If this activity already has a server id, that id is copied into the model and the work is
	 * handed to updateCGPatent, which repeats the checks. Otherwise the first failing check shows
	 * a toast and no request is sent. The checks are: title length 1–25, a non-empty industry, and
	 * a detail of at least 20 characters (so a 19-character detail is rejected).
	 */
	private void addCGPatent(final TechnologyModel model) {

		if (m_szId.length() > 0) {
			model.m_szID = m_szId;
			updateCGPatent(model);
		} else if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
		} else if (model.m_szIndustry.length() == 0) {
			toast("请选择行业领域！");
		} else if (model.m_szContent.length() < 20) {
			toast("详细描述最少输入20字以上！");
		} else {
			// Both buttons stay unclickable while the request is in flight, so a second tap cannot
			// send a duplicate. Each callback restores them.
			m_LayoutSave.setClickable(false);
			m_LayoutPost.setClickable(false);
			ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
			Call<Object> call = iTechnologyResource.addCGService(MyApplication.m_szSessionId, model.m_szTitle, model.m_szIndustryJson, model.m_szContent,
					model.m_szPublishType);
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					// If "ret" is anything other than "ok", the buttons are re-enabled and the
					// form stays open with no message.
					if (map.get("ret").equals("ok")) {
						// The returned id is kept and attached to the model that is broadcast, so
						// subscribers receive the server id.
						m_szId = map.get("id");
						model.m_szID = m_szId;
						postEvent(model);
						if (model.m_szPublishType.equals("01")) {
							Toast.makeText(PostServiceActivity.this, "已保存为草稿", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PostServiceActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}

				@Override
				public void onFailure(String szMsg) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					Toast.makeText(PostServiceActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Sets the model's deadline to one year from now, cut to local midnight by formatting and
	 * re-parsing as yyyy-MM-dd. For example, 14:30 today becomes 00:00 on the same calendar day
	 * next year. If parsing fails, the current time is used instead. The model is then posted on
	 * the default EventBus.
	 */
	private void postEvent(TechnologyModel model) {
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, 1);
			Date date = sf.parse(sf.format(c.getTime()));
			model.m_ulDeadlinedate = date.getTime();
		} catch (ParseException e) {
			model.m_ulDeadlinedate = new Date().getTime();
			e.printStackTrace();
		}
		EventBus.getDefault().post(model);
	}

	@SuppressWarnings("deprecation")
	private void UpdatePatentInfo() {
		m_szSetName = m_model.m_szTitle;
		m_szSetDetail = m_model.m_szContent;

		m_szSetIndustry = m_model.m_szIndustry;
		m_TextName.setText(m_model.m_szTitle);

		m_textDetail.setText(m_model.m_szContent);
		m_TextIndustry.setText(m_model.m_szIndustry);
		InitUpdateListeners();
	}

	/**
	 * Works like InitListeners, except that save and post overwrite fields of m_model itself. This
	 * keeps its id and any other existing values, and the model goes straight to updateCGPatent.
	 */
	private void InitUpdateListeners() {
		m_layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short) 0x05);
				intent.putExtra("SET_TEXT", m_szSetName);
				PostServiceActivity.this.startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short) 0x06);
				intent.putExtra("SET_TEXT", m_szSetDetail);
				PostServiceActivity.this.startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostServiceActivity.this, SetIndustryTopActivity.class);
				intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
				PostServiceActivity.this.startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_LayoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_model.m_szType = "我有服务";
				m_model.m_szTitle = m_szSetName;
				String[] szArrayObj = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szTemp : szArrayObj) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("industry1", szTemp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(obj);
				}
				m_model.m_szIndustryJson = array.toString();
				m_model.m_szIndustry = m_szSetIndustry;
				m_model.m_szContent = m_szSetDetail;
				m_model.m_szPublishType = "01";
				updateCGPatent(m_model);
			}
		});

		m_LayoutPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_model.m_szType = "我有服务";
				m_model.m_szTitle = m_szSetName;
				String[] szArrayObj = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szTemp : szArrayObj) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("industry1", szTemp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(obj);
				}
				m_model.m_szIndustryJson = array.toString();
				m_model.m_szIndustry = m_szSetIndustry;
				m_model.m_szContent = m_szSetDetail;
				m_model.m_szPublishType = "02";
				updateCGPatent(m_model);
			}
		});
	}

	/**
	 * Uses the same three checks as addCGPatent and sends model.m_szID with the request. On "ok"
	 * it broadcasts the model, shows a toast and finishes. Any other "ret" leaves the form open.
	 */
	private void updateCGPatent(final TechnologyModel model) {
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
		} else if (model.m_szIndustry.length() == 0) {
			toast("请选择行业领域！");
		} else if (model.m_szContent.length() < 20) {
			toast("详细描述最少输入20字以上！");
		} else {
			m_LayoutSave.setClickable(false);
			m_LayoutPost.setClickable(false);
			ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
			Call<Object> call = iTechnologyResource.updateCGService(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson, model.m_szContent,
					model.m_szPublishType);
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					if (map.get("ret").equals("ok")) {
						postEvent(model);
						Toast.makeText(PostServiceActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				@Override
				public void onFailure(String szMsg) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					Toast.makeText(PostServiceActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code 100 means the session expired and the user must log in again
		if (resultCode == 100) {
			startActivity(new Intent(this, LoginActvity.class));
			finish();
		} else if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetName = data.getStringExtra("SET_TEXT");
				m_TextName.setText(m_szSetName);
			}
		} else if (requestCode == FLAG_CHOOSE_DETAIL && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetDetail = data.getStringExtra("SET_TEXT");
				m_textDetail.setText(m_szSetDetail);
			}
		} else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK) {
			if (data != null) {
				// The industry comes back under SET_INDUSTRY_TOP, although it was sent out under
				// GET_INDUSTRY.
				m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
				m_TextIndustry.setText(m_szSetIndustry);
			}
		}
	}
}
