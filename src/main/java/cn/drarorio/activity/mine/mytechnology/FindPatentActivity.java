/*
 * Edits one "我找专利" entry (title, industry, cooperation type, deadline and description) and sends
 * it to the server as a new entry or an update. initViews picks one of two listener sets: one that
 * builds a fresh TechnologyModel when no model was passed in, and one that changes the passed-in
 * model and keeps its id. Each row opens a picker activity or a date dialog and writes its answer
 * into the m_szSet* strings and the matching TextView. Save sends publish type "01" and Post sends
 * "02". Both check the fields, disable the two buttons during the Retrofit call, and on a "ok"
 * reply post the model on the default EventBus and close the screen.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import cn.drarorio.utils.CMTool;
import cn.drarorio.vendor.timeutils.ScreenInfo;
import cn.drarorio.vendor.timeutils.WheelMain;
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

public class FindPatentActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult matches them to decide which
     * returned extra to read and which field to update.
     */
    private static final int FLAG_CHOOSE_NAME = 1;
    private static final int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 3;
    private static final int FLAG_CHOOSE_WAY = 4;
    private static final int FLAG_CHOOSE_STATE = 6;
    private static final int FLAG_CHOOSE_INDUSTRY = 7;
    private RelativeLayout m_layoutName;
    private RelativeLayout m_layoutIndustry;
    private RelativeLayout m_layoutWay;
    private RelativeLayout m_layoutTime;
    private RelativeLayout m_layoutTechnicalOverview;
    private TextView m_TextName;
    private TextView m_TextIndustry;
    private TextView m_TextWay;
    private TextView m_TextTime;
    private TextView m_textTechnicalOverview;
    /**
     * Working copies of the user's choices start as empty strings, so the length checks and
     * split(",") calls on Save and Post can run before anything is picked.
     */
    private String m_szSetName = "";
    private String m_szSetTechOverview = "";
    private String m_szSetWay = "";
    private String m_szSetState = "";
    private String m_szSetTime = "";
    /**
     * Numeric status read from a picker result; onActivityResult maps values 0 to 3 to
     * m_szSetState and a label.
     */
    private short m_sSetState = 0;
    private String m_szSetIndustry = "";
    private LinearLayout m_LayoutSave;
    private LinearLayout m_LayoutPost;
    private TextView m_TextPost;
    private MyApplication m_application;
    private TechnologyModel m_model;
    private ImageView m_ImgPost;
    private float m_fDp;
    private WheelMain m_wheelMain;
    /**
     * Server id from the first successful add; once it is non-empty, addXQProject sends later
     * saves as updates of that id instead of new entries.
     */
    private String m_szId = "";
    private boolean m_isDraft;
    /**
     * Read from the "approve" extra in initVariables; nothing else in this class reads it.
     */
    private boolean m_isApprove;

    @Override
    public int getMainLayout() {
        return R.layout.activity_find_patent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        // initViews reads m_model, so these extras must be unpacked before it runs; a missing
        // "model" extra leaves m_model null and selects create mode.
        m_application = (MyApplication) getApplication();
        m_model = (TechnologyModel) getIntent().getParcelableExtra("model");
        // Both flags fall back to false when the starting Intent does not carry them.
        m_isDraft = getIntent().getBooleanExtra("draft", false);
        m_isApprove = getIntent().getBooleanExtra("approve", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找专利");
        // Screen density factor, stored for later use; m_fDp is not read elsewhere in this class.
        m_fDp = getResources().getDisplayMetrics().density;
        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_layoutTechnicalOverview = (RelativeLayout) findViewById(R.id.layout_technical_overview);

        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_TextWay = (TextView) findViewById(R.id.text_way);
        m_TextTime = (TextView) findViewById(R.id.text_time);
        // The save and post buttons are looked up with getViewById while the other views use
        // findViewById; both results are cast to the same widget types.
        m_LayoutSave = (LinearLayout) getViewById(R.id.layout_save);
        m_LayoutPost = (LinearLayout) getViewById(R.id.layout_post);
        m_TextPost = (TextView) getViewById(R.id.text_post);
        m_ImgPost = (ImageView) getViewById(R.id.img_post);
        m_textTechnicalOverview = (TextView) findViewById(R.id.text_technical_overview);
        // Only one of the two methods runs, so exactly one listener set is installed: the update
        // set when a model was passed in, the create set otherwise.
        if (m_model != null) {
            UpdatePatentInfo();
        } else {
            InitListeners();
        }
    }

    @Override
    protected void loadData() {
        // Called by the base class after the views are set up; this screen loads nothing remote
        // before it is shown.
        updateSuccessView();
    }

    /**
     * Installs the create-mode listeners, where every Save or Post click builds a brand-new
     * TechnologyModel from the current m_szSet* values.
     */
    private void InitListeners() {
        //设置名字
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                // Type 7 selects the title editor in TechSetTextActivity, and the current text is
                // passed so the editor opens prefilled; the reply comes back as "SET_TEXT" under
                // FLAG_CHOOSE_NAME.
                intent.putExtra("SET_TYPE", (short) 7);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //描述
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                // Type 8 opens the same text editor for the description; the reply is routed under
                // FLAG_CHOOSE_TECHNOLOGY_OVERVIEW.
                intent.putExtra("SET_TYPE", (short) 8);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //设置时间
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date dialog, which writes both m_szSetTime and the given label when
                // the user confirms.
                getTime(m_TextTime);
            }
        });

        //设置行业领域
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetIndustryTopActivity.class);
                // Passes the current comma-separated industry list so the picker can show it; the
                // new list returns as "SET_INDUSTRY_TOP".
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //设置合作方式
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetWayActivity.class);
                // The current cooperation-type list goes out under the key "SET_TYPE", and the new
                // choice comes back as "SET_WAY_TYPE".
                intent.putExtra("SET_TYPE", m_szSetWay);
                startActivityForResult(intent, FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A fresh model is built on every click, so only the fields set below reach
                // addXQProject; the id, if any, is added there from m_szId.
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找专利";
                model.m_szTitle = m_szSetName;
                // Each comma-separated industry becomes one {"industry1": ...} object, e.g. "A,B"
                // gives [{"industry1":"A"},{"industry1":"B"}]. An empty string still splits into
                // one empty element, which yields [{"industry1":""}].
                String[] arr = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String array1 : arr) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("industry1", array1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj);
                }
                // The JSON form is what the request sends; the plain string is what the length
                // check in addXQProject reads.
                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;
                // The cooperation fields are set only when a type was chosen; otherwise the new
                // model keeps whatever those two fields hold by default.
                if (m_szSetWay.length() > 0) {
                    arr = m_szSetWay.split(",");
                    array = new JSONArray();
                    // Same conversion as for industries, but with the key "type", e.g. "X,Y" gives
                    // [{"type":"X"},{"type":"Y"}].
                    for (String array1 : arr) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", array1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                    }
                    model.m_szCooperationTypeJson = array.toString();
                    model.m_szCooperationType = m_szSetWay;
                }
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetTechOverview;
                // "01" marks the entry as a draft; addXQProject shows the draft toast for it on
                // success.
                model.m_szPublishType = "01";
                addXQProject(model);
            }
        });

        // Post builds the same model as Save and differs only in publish type "02", which
        // addXQProject reports as published.
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找专利";
                model.m_szTitle = m_szSetName;
                String[] arr = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String array1 : arr) {
                    JSONObject obj = new JSONObject();

                    try {
                        obj.put("industry1", array1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj);
                }
                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;
                if (m_szSetWay.length() > 0) {
                    arr = m_szSetWay.split(",");
                    array = new JSONArray();
                    for (String array1 : arr) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", array1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                    }
                    model.m_szCooperationTypeJson = array.toString();
                    model.m_szCooperationType = m_szSetWay;
                }
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetTechOverview;
                model.m_szPublishType = "02";
                addXQProject(model);
            }
        });
    }

    /**
     * Edit mode: copies the passed model into the working strings and labels, so unchanged fields
     * are sent back as they were, then installs the update listeners.
     */
    private void UpdatePatentInfo() {
        m_szSetName = m_model.m_szTitle;
        m_szSetTechOverview = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetWay = m_model.m_szCooperationType;
        // The model holds the deadline as a number (m_ulDeadlinedate); CMTool.getDayTimes turns it
        // back into the day string that the date dialog also produces.
        m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate);

        m_TextName.setText(m_model.m_szTitle);
        m_textTechnicalOverview.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextWay.setText(m_model.m_szCooperationType);
        m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate));
        InitUpdateListeners();
    }

    /**
     * Same row pickers as InitListeners, but Save and Post write into m_model itself, so its
     * m_szID stays in place and the request goes straight to updateXQProject.
     */
    private void InitUpdateListeners() {
        //设置名字
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", (short) 7);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //描述
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", (short) 8);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //设置时间
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTime(m_TextTime);
            }
        });

        //设置行业领域
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //设置合作方式
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetWayActivity.class);
                intent.putExtra("SET_TYPE", m_szSetWay);
                startActivityForResult(intent, FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The existing m_model instance is changed in place, and that same object is later
                // posted on the EventBus after a successful update.
                m_model.m_szType = "我找专利";
                m_model.m_szTitle = m_szSetName;
                // Industry and cooperation strings are turned into JSON arrays the same way as in
                // create mode.
                String[] arr = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String array1 : arr) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("industry1", array1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj);
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                if (m_szSetWay.length() > 0) {
                    arr = m_szSetWay.split(",");
                    array = new JSONArray();
                    for (String array1 : arr) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", array1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                    }
                    m_model.m_szCooperationTypeJson = array.toString();
                    m_model.m_szCooperationType = m_szSetWay;
                }
                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetTechOverview;
                // Publish type "01" is sent here too; updateXQProject shows the same "更新成功" toast
                // for draft and post.
                m_model.m_szPublishType = "01";
                updateXQProject(m_model);
            }
        });

        // Post in edit mode, identical to Save above except for publish type "02".
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_model.m_szType = "我找专利";
                m_model.m_szTitle = m_szSetName;
                String[] arr = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String array1 : arr) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("industry1", array1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj);
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                if (m_szSetWay.length() > 0) {
                    arr = m_szSetWay.split(",");
                    array = new JSONArray();
                    for (String array1 : arr) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", array1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                    }
                    m_model.m_szCooperationTypeJson = array.toString();
                    m_model.m_szCooperationType = m_szSetWay;
                }
                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "02";
                updateXQProject(m_model);
            }
        });
    }

    /**
     * Sends an edit of an existing entry identified by model.m_szID, but only after the field
     * checks pass.
     */
    private void updateXQProject(final TechnologyModel model) {
        // Checks run in order and only the first failure is shown: title 1 to 25 chars, industry
        // chosen, cooperation type chosen, deadline chosen, and description of at least 20 chars
        // (19 chars is rejected).
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25)
            toast("请正确填写名称！");
        else if (model.m_szIndustry.length() == 0)
            toast("请选择行业领域！");
        else if (model.m_szCooperationType.length() == 0)
            toast("请选择合作方式！");
        else if (model.m_ulDeadlineTime.length() == 0)
            toast("请选择截止时间！");
        else if (model.m_szContent.length() < 20)
            toast("技术概况最少输入20字以上！");
        else {
            // Both buttons are disabled while the request is in flight so a second tap cannot send
            // a duplicate; each callback turns them back on.
            m_LayoutSave.setClickable(false);
            m_LayoutPost.setClickable(false);
            ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
            // The session id from the application object authenticates the call; the id, JSON
            // lists, deadline string, description and publish type go with it.
            Call<Object> call = iTechnologyResource.updateXQProject(m_application.m_szSessionId,
                    model.m_szID,
                    model.m_szTitle,
                    model.m_szIndustryJson,
                    model.m_szCooperationTypeJson,
                    model.m_ulDeadlineTime,
                    model.m_szContent,
                    model.m_szPublishType);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    String ret = result.get("ret");
                    // Only a "ok" reply closes the screen; any other ret value re-enables the
                    // buttons and shows nothing.
                    if (ret.equals("ok")) {
                        // The event is posted before finish() so listeners get the updated model
                        // while this screen is closing.
                        postEvent(model);
                        Toast.makeText(FindPatentActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(String errString) {
                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    Toast.makeText(FindPatentActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills m_ulDeadlinedate with epoch milliseconds parsed from the deadline string before
     * posting, so receivers get a numeric date as well as the text.
     */
    private void postEvent(TechnologyModel model) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sf.parse(model.m_ulDeadlineTime);
            model.m_ulDeadlinedate = date.getTime();
        } catch (ParseException e) {
            model.m_ulDeadlinedate = new Date().getTime();
            e.printStackTrace();
        }
        // The model object itself is posted on the default bus, so subscribers receive this same
        // instance.
        EventBus.getDefault().post(model);
    }

    /**
     * Save and Post in create mode come here; the branch on m_szId decides between a first add and
     * an update of an entry this screen already created.
     */
    private void addXQProject(final TechnologyModel model) {
        if (m_szId.length() > 0) {
            // The stored server id is attached so updateXQProject edits the entry already created,
            // and it runs its own field checks.
            model.m_szID = m_szId;
            updateXQProject(model);
        } else {
            // The same checks, in the same order, as updateXQProject, repeated here because the
            // add request skips that method.
            if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25)
                toast("请正确填写名称！");
            else if (model.m_szIndustry.length() == 0)
                toast("请选择行业领域！");
            else if (model.m_szCooperationType.length() == 0)
                toast("请选择合作方式！");
            else if (model.m_ulDeadlineTime.length() == 0)
                toast("请选择截止时间！");
            else if (model.m_szContent.length() < 20)
                toast("技术概况最少输入20字以上！");
            else {
                m_LayoutSave.setClickable(false);
                m_LayoutPost.setClickable(false);
                ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
                // The add request carries no id; the server returns one in the reply map under
                // "id".
                final Call<Object> call = iTechnologyResource.addXQProject(m_application.m_szSessionId,
                        model.m_szTitle,
                        model.m_szIndustryJson,
                        model.m_szCooperationTypeJson,
                        model.m_ulDeadlineTime,
                        model.m_szContent,
                        model.m_szPublishType);
                UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        String ret = result.get("ret");
                        if (ret.equals("ok")) {
                            // The returned id is stored on the screen and on the model, so a later
                            // save from this screen becomes an update and event subscribers see
                            // the new id.
                            m_szId = result.get("id");
                            model.m_szID = m_szId;
                            postEvent(model);
                            // The publish type picks the message: "01" reports a saved draft and
                            // any other value reports publication.
                            if (model.m_szPublishType.equals("01"))
                                Toast.makeText(FindPatentActivity.this, "已保存为草稿", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(FindPatentActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String errString) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        Toast.makeText(FindPatentActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: session expired, go back to login
        if (resultCode == 100) {
            startActivity(new Intent(this, LoginActvity.class));
            finish();
        } else {
            // Each branch needs RESULT_OK and non-null data; a cancelled picker leaves the stored
            // value and its label unchanged.
            if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {
                if (data != null) {
                    // The text editor returns its result under "SET_TEXT" for both the title and
                    // the description requests.
                    m_szSetName = data.getStringExtra("SET_TEXT");
                    m_TextName.setText(m_szSetName);
                }
            } else if (requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW && resultCode == RESULT_OK) {
                if (data != null) {
                    m_szSetTechOverview = data.getStringExtra("SET_TEXT");
                    m_textTechnicalOverview.setText(m_szSetTechOverview);
                }
            } else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK) {
                if (data != null) {
                    // Stored as the same comma-separated string that Save and Post later split
                    // into the industry JSON array.
                    m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
                    m_TextIndustry.setText(m_szSetIndustry);
                }
            } else if (requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK) {
                if (data != null) {
                    // Stored as the comma-separated cooperation types that Save and Post split
                    // into the "type" JSON array.
                    m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
                    m_TextWay.setText(m_szSetWay);
                }
            } else if (requestCode == FLAG_CHOOSE_STATE && resultCode == RESULT_OK) {
                if (data != null) {
                    // The default of -1 matches none of the four cases below, so a missing extra
                    // leaves the status and its label unchanged.
                    m_sSetState = data.getShortExtra("SET_STATUS_TYPE", (short) -1);
                    // Status codes 0 to 3 each map to one fixed label, which is stored in
                    // m_szSetState and shown in the deadline TextView.
                    if (m_sSetState == 0) {
                        m_szSetState = "技术正在推广";
                        m_TextTime.setText("技术正在推广");
                    } else if (m_sSetState == 1) {
                        m_szSetState = "转让技术成果";
                        m_TextTime.setText("转让技术成果");
                    } else if (m_sSetState == 2) {
                        m_szSetState = "技术过期";
                        m_TextTime.setText("技术过期");
                    } else if (m_sSetState == 3) {
                        m_szSetState = "技术终止转让";
                        m_TextTime.setText("技术终止转让");
                    }
                }
            }
        }
    }

    /**
     * 获取时间
     */
    private void getTime(final TextView m_TextTimes) {
        // Builds a new WheelMain on each call and keeps it in m_wheelMain, because the confirm
        // listener reads the chosen value from it after the dialog closes.
        View timepickerview = LayoutInflater.from(
                this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        m_wheelMain = new WheelMain(timepickerview, false);
        // The wheel is given the screen height, measured through ScreenInfo, before it is
        // initialised.
        m_wheelMain.screenheight = screenInfo.getHeight();
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), and it is passed on as is to
            // initDateTimePicker.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.HOUR is the 12-hour field, so 3 PM is passed as 3.
            int hours = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            // Any exception while setting the start values is only printed; the dialog is still
            // shown with whatever the wheel already holds.
            m_wheelMain.initDateTimePicker(year, month, day, hours, minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog timesDialog = new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the confirm button writes back; the value becomes both the label
                        // text and the deadline string sent by Save and Post.
                        m_szSetTime = m_wheelMain.getTime();
                        m_TextTimes.setText(m_szSetTime);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel does nothing, so the earlier deadline and its label stay as they were.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }
}
