/*
 * Screen for posting a new service demand or editing an existing one. The mode depends on whether
 * a parcelable "item" extra is present. Most rows open a sub-screen through
 * startActivityForResult, and onActivityResult writes the returned text back into that row; the
 * deadline row opens an inline wheel dialog instead. Posting builds a fresh ServerNeedListEntity
 * from the displayed texts plus the category IDs kept in m_kind1/m_kind2. updateCGPatent validates
 * it and sends it through AddDemand. A successful post sets m_isChange, which onBtnCancel reads to
 * return RESULT_OK to the caller when an existing demand was edited.
 */
package cn.drarorio.activity.homePage.server;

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

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ServerNeedListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.vendor.timeutils.ScreenInfo;
import cn.drarorio.vendor.timeutils.WheelMain;
import cn.drarorio.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;

/**
 * 发布需求
 *
 */
public class MyServerPostNeedActivity extends BaseActivity {

    /**
     * Application instance; supplies the local user's name and phone numbers and, at post time,
     * the session id.
     */
    private MyApplication m_application;

    private RelativeLayout m_layoutType;        //需求分类选项
    private TextView m_textType;                //需求分类数据
    private RelativeLayout m_layoutName;        //需求方名称
    private TextView m_textName;                //需求方名称数据
    private RelativeLayout m_layoutDescribe;    //需求简述
    private TextView m_textDescribe;            //需求简述数据
    private RelativeLayout m_layoutTime;        //截止时间
    private TextView m_textTime;                //截止时间数据
    private RelativeLayout m_layoutPrice;       //预估价格
    private TextView m_textPrice;               //预估价格数据
    private RelativeLayout m_layoutEmail;       //电子邮箱
    private TextView m_textEmail;               //电子邮箱数据
    private RelativeLayout m_layoutServerDescribe;    //需求描述
    private TextView m_textServerDescribe;            //需求数据
    private TextView m_textSave;
    private TextView m_textPosts;
    private LinearLayout m_layoutFoot;              //下层布局
    private LinearLayout m_layoutSave;              //保存
    private LinearLayout m_layoutPost;              //发布
    private TextView m_textPost;                    //发布
    private RelativeLayout m_layoutIsurgent;        //是否加急
    private ImageView m_imageIsurgent;               //是否加急

    /**
     * Recreated each time getTime opens the dialog; the dialog's confirm button reads the chosen
     * time from it.
     */
    private WheelMain m_wheelMain;//时间控件

    /**
     * Category IDs, kept apart from m_textType, which only shows the names; validation and the
     * request use these IDs, so an edited label alone cannot change the category.
     */
    private String m_kind1 = "";//大类
    private String m_kind2 = "";//小类

    /**
     * Null when the screen was opened without an "item" extra, meaning a new demand; otherwise it
     * supplies the initial field values in loadData.
     */
    private ServerNeedListEntity m_entity = null;
    /**
     * Stays empty for a new demand and becomes the entity's uid when editing; it is sent as the
     * demand id to AddDemand and decides in onBtnCancel whether a result is returned.
     */
    private String m_Id = "";
    /**
     * Set only after the server answers "ok" to a post.
     */
    private boolean m_isChange = false;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * route each returned value to its row.
     */
    private static final int FLAG_CHOOSE_TYPE = 1;
    private static final int FLAG_CHOOSE_NAME = 2;
    private static final int FLAG_CHOOSE_DESCRIBE = 3;
    private static final int FLAG_CHOOSE_TIME = 4;
    private static final int FLAG_CHOOSE_PRICE = 5;
    private static final int FLAG_CHOOSE_EMAIL = 6;
    private static final int FLAG_CHOOSE_SERVERDESCRIBE = 7;
    @Override
    public int getMainLayout() {
        return R.layout.activity_server_post_need;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // getParcelableExtra yields null when the extra is missing, which puts the screen in
        // new-demand mode.
        m_entity = (ServerNeedListEntity) getIntent().getParcelableExtra("item");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initViews reads m_entity here, so initVariables has to run before it.
        if(m_entity == null){
            setTitle("发布需求");
        }else{
            setTitle("编辑需求");
        }
        m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutDescribe = (RelativeLayout) findViewById(R.id.layout_describe);
        m_textDescribe = (TextView) findViewById(R.id.text_describe);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_layoutPrice = (RelativeLayout) findViewById(R.id.layout_price);
        m_textPrice = (TextView) findViewById(R.id.text_price);
        m_layoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
        m_textEmail = (TextView) findViewById(R.id.text_email);
        m_layoutServerDescribe = (RelativeLayout) findViewById(R.id.layout_server_describe);
        m_textServerDescribe = (TextView) findViewById(R.id.text_server_describe);
        m_textSave = (TextView) findViewById(R.id.text_save);
        m_textPosts = (TextView) findViewById(R.id.text_posts);
        m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
        m_layoutSave = (LinearLayout) findViewById(R.id.layout_save);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_textPost = (TextView) findViewById(R.id.text_post);
        m_layoutIsurgent = (RelativeLayout) findViewById(R.id.layout_isurgent);
        m_imageIsurgent = (ImageView) findViewById(R.id.image_isurgent);

        m_layoutType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyServerPostNeedActivity.this, MyServerSelectTypeActivity.class);
                // The current category label goes out as GET_INDUSTRY; the chosen label comes back
                // as SET_INDUSTRY together with "kind1" and "kind2" IDs.
                intent.putExtra("GET_INDUSTRY", StringUtils.getEditText(m_textType));
                intent.putExtra("isOnlyOne", true);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        m_layoutName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyServerPostNeedActivity.this,MyserverSetTextActivity.class);
                // The short SET_TYPE value tells the shared text editor which field it edits: 1
                // name, 2 brief, 4 price, 5 email, 8 detailed description. The current text goes
                // out as SET_TEXT and returns under the same key.
                intent.putExtra("SET_TYPE",(short)1);
                intent.putExtra("SET_TEXT",StringUtils.getEditText(m_textName));
                startActivityForResult(intent,FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        m_layoutTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The deadline is picked in a dialog on this screen, so it never passes through
                // onActivityResult.
                getTime(m_textTime);
            }
        });
        m_layoutDescribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyServerPostNeedActivity.this,MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)2);
                intent.putExtra("SET_TEXT",StringUtils.getEditText(m_textDescribe));
                startActivityForResult(intent,FLAG_CHOOSE_DESCRIBE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        m_layoutPrice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyServerPostNeedActivity.this,MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)4);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textPrice));
                startActivityForResult(intent, FLAG_CHOOSE_PRICE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyServerPostNeedActivity.this,MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)5);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textEmail));
                startActivityForResult(intent, FLAG_CHOOSE_EMAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutServerDescribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyServerPostNeedActivity.this,MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)8);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textServerDescribe));
                startActivityForResult(intent, FLAG_CHOOSE_SERVERDESCRIBE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every field is read from what the screen currently shows rather than from
                // m_entity, so unsaved edits are exactly what gets sent; the phone numbers always
                // come from the logged-in user.
                ServerNeedListEntity model = new ServerNeedListEntity(new CmdPacket());
                model.m_szKind1 = m_kind1;//大类ID
                model.m_szKind2 = m_kind2;//小类ID
                model.m_szTell = m_application.m_IMCImpl.GetLocalUserInfo().m_szTelephone;//座机
                model.m_szMobile = m_application.m_IMCImpl.GetLocalUserInfo().m_szMobile;//手机
                model.m_szRequireName = StringUtils.getEditText(m_textName);//需求方名称
                model.m_szTitle = StringUtils.getEditText(m_textDescribe);//需求简述
                model.m_szClosetime = StringUtils.getEditText(m_textTime);//截止时间
                model.m_szPriceStr = StringUtils.getEditText(m_textPrice);//预估价钱
                model.m_szEmail = StringUtils.getEditText(m_textEmail);//电子邮箱
                // The urgency flag lives only in the image's selected state and is sent as "1" or
                // "0".
                model.m_szIsurgent = m_imageIsurgent.isSelected() ? "1" : "0";//加急
                model.m_szContent = StringUtils.getEditText(m_textServerDescribe);//需求描述
                updateCGPatent(model);
            }
        });
        m_layoutIsurgent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flips the selected state on each tap; the image's selected look shows the
                // current choice.
                if(m_imageIsurgent.isSelected()){
                    m_imageIsurgent.setSelected(false);
                }else{
                    m_imageIsurgent.setSelected(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The requester name defaults to the real name, or to the nickname when the real name is
        // empty; in edit mode the entity's stored name then overwrites it.
        String showName;
        MyApplication application = (MyApplication) getApplication();
        //判断真实姓名是否为空
        if (StringUtils.isEmpty(application.GetLocalUserInfo().m_szRealName)) {
            showName = application.GetLocalUserInfo().m_szNickName;//昵称
        } else {
            showName = application.GetLocalUserInfo().m_szRealName;//姓名
        }
        m_textName.setText(showName);
        updateSuccessView();
        if(m_entity != null){
            m_Id = m_entity.m_szUid;
            m_kind1 = m_entity.m_szKindid1;
            m_kind2 = m_entity.m_szKindid2;
            // The label is rebuilt as "main-sub" from the entity's category names, while the IDs
            // go into m_kind1/m_kind2.
            m_textType.setText(m_entity.m_szKind1 + "-" + m_entity.m_szKind2);
            m_textName.setText(m_entity.m_szRequireName);
            m_textDescribe.setText(m_entity.m_szTitle);
            // The stored deadline is a numeric string parsed as a long and formatted for display
            // by CMTool.getAllTimesDate.
            m_textTime.setText(CMTool.getAllTimesDate(Long.parseLong(m_entity.m_szClosetime)));
            // If the price cannot be formatted, the exception is swallowed and the price row keeps
            // its previous text.
            try {
                m_textPrice.setText("" + StringUtils.getFormatDouble(m_entity.m_szPrice));
            }catch(Exception e){

            }
            m_textEmail.setText(m_entity.m_szEmail);
            // Only the exact string "1" marks the demand as urgent.
            m_imageIsurgent.setSelected(m_entity.m_szIsurgent.equals("1"));
            m_textServerDescribe.setText(m_entity.m_szContent);
        }
    }


    /**
     * 发布
     * @param model 需求信息
     */
    private void updateCGPatent(ServerNeedListEntity model) {
        // Checks run in order, and the first failure shows its toast and stops the post. For
        // example, a detailed description of 19 characters passes the empty check but fails the 20
        // to 600 range. The price is never validated.
        if (model.m_szKind1.length() == 0 || model.m_szKind2.length() == 0) {
            toast("请选择选择需求分类！");
        } else if (model.m_szRequireName.length() == 0) {
            toast("请填写需求方名称！");
        } else if (model.m_szRequireName.length() > 30) {
            toast("需求方名称字数在30个以内！");
        } else if (model.m_szTitle.length() == 0) {
            toast("请填写需求简述！");
        }else if (model.m_szTitle.length() > 25) {
            toast("需求简述字数在25个以内！");
        }else if (model.m_szClosetime.length() == 0) {
            toast("请选择截止时间！");
        } else if (model.m_szEmail.length() == 0) {
            toast("请填写邮箱！");
        } else if (!CMTool.getIsEmail(model.m_szEmail)) {
            toast("请填写正确格式邮箱！");
        } else if (model.m_szContent.length() == 0) {
            toast("请填写需求详细信息！");
        } else if (model.m_szContent.length() < 20 || model.m_szContent.length() > 600) {
            toast("需求详细信息字数限制20~600字！");
        } else {
            MyApplication app = (MyApplication) this.getApplication();

            // Missing location falls back to 山东 and 济南. A trailing 省 or 市 is cut off, so "山东省"
            // becomes "山东" and "济南市" becomes "济南".
            String szLocationProvince = StringUtils.isEmpty(MyApplication.m_szLocationProvince) ? "山东" : ((MyApplication) this.getApplication()).m_szLocationProvince;
            if(szLocationProvince.endsWith("省")){
                szLocationProvince = szLocationProvince.substring(0, szLocationProvince.length() - 1);
            }
            String szLocationCity = StringUtils.isEmpty(MyApplication.m_szLocationCity) ? "济南" : ((MyApplication) this.getApplication()).m_szLocationCity;//当前市
            if(szLocationCity.endsWith("市")){
                szLocationCity = szLocationCity.substring(0, szLocationCity.length() - 1);
            }
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            // An empty m_Id adds a new demand; the entity's uid makes the same call edit it.
            Call<Object> call = iServerResource.AddDemand(
                    m_Id,//需求编号，添加传空
                    ((MyApplication)getApplication()).m_szSessionId,//登陆认证字符串
                    model.m_szTitle,//需求简述
                    szLocationProvince,//所在省
                    szLocationCity,//所在市
                    model.m_szEmail,//需求方邮箱
                    model.m_szContent,//需求论述
                    model.m_szKind1,//需求主分类
                    model.m_szKind2,//需求子分类
                    model.m_szPriceStr + "",//预估价
                    model.m_szTell,//联系电话
                    model.m_szMobile,
                    model.m_szRequireName,//需求方名称
                    model.m_szClosetime,//截止时间
                    model.m_szIsurgent//紧急程度，不急传0，急传1
            );

            // "ok" shows success, marks the change and leaves through onBtnCancel. "Error" with
            // "Auth Error" sends the user to login with mark "login". Any other answer reports a
            // failed submit, and transport failures land in onFailure.
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map.get("ret").equals("ok")) {
                        toast("发布成功");
                        m_isChange = true;
                        onBtnCancel();
                    } else if (map.get("ret").equals("Error") && map.get("error").equals("Auth Error")) {
                        toast("请重新登录");
                        Intent loginIntent = new Intent(MyServerPostNeedActivity.this,
                                LoginActvity.class);
                        loginIntent.putExtra("mark", "login");
                        jumpActivity(loginIntent);
                    } else {
                        toast("提交失败");
                    }
                }
                @Override
                public void onFailure(String message) {
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
    }


    /**
     * 跳转回调使用startActivityForResult，依次根据request判断是哪个跳转返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 from any child screen means authentication failed. It is checked
        // before the request code, so it wins over every field update and closes this screen.
        if (resultCode == 100) { //验证失败，重新登录
            startActivity(new Intent(this, LoginActvity.class));
            finish();
        } else if (requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK) {
            if (data != null) {
                String type = data.getStringExtra("SET_INDUSTRY");
                // The IDs change only when the returned label differs from the shown one, so
                // reselecting the same category keeps the current IDs.
                if (!StringUtils.getEditText(m_textType).equals(type)) {
                    m_textType.setText(type);
                    m_kind1 = data.getStringExtra("kind1");
                    m_kind2 = data.getStringExtra("kind2");
                }
            }
        } else if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {
            if (data != null) {
                // A null data intent leaves the row unchanged; the same guard applies to every
                // branch below.
                m_textName.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_DESCRIBE && resultCode == RESULT_OK) {
            if (data != null) {
                m_textDescribe.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_PRICE && resultCode == RESULT_OK) {
            if (data != null) {
                m_textPrice.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_EMAIL && resultCode == RESULT_OK) {
            if (data != null) {
                m_textEmail.setText(data.getStringExtra("SET_TEXT"));
            }
        }else if (requestCode == FLAG_CHOOSE_SERVERDESCRIBE && resultCode == RESULT_OK) {
            if (data != null) {
                m_textServerDescribe.setText(data.getStringExtra("SET_TEXT"));
            }
        }
    }

    /**
     * Inflates the wheel layout, sizes the wheel to the screen height, seeds it with a date, then
     * shows a confirm or cancel dialog that writes the choice into timeView.
     */
    private void getTime(final TextView timeView){
        final View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        m_wheelMain = new WheelMain(timepickerview,false);
        m_wheelMain.screenheight = screenInfo.getHeight();
        try{
                Calendar calendar = Calendar.getInstance();
                // When the row already has text it is parsed as yyyy-MM-dd; otherwise the calendar
                // stays at the current time. A parse failure jumps to the empty catch, so
                // initDateTimePicker is skipped.
                if(!StringUtils.isEmpty(timeView)) {
                    //取出当前年月日，显示在时间选择器上
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = simpleDateFormat.parse(StringUtils.getEditText(timeView));
                    calendar.setTime(date);
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                // Calendar.HOUR is the 12-hour field, so 15:30 yields hours 3 and minutes 30.
                int hours = calendar.get(Calendar.HOUR);
                int minutes = calendar.get(Calendar.MINUTE);
                m_wheelMain.initDateTimePicker(year, month, day, hours, minutes);
            }catch(Exception e){

            }

        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm copies the wheel's formatted time into the row; cancel leaves
                        // the row untouched.
                        String m_szSetTime = m_wheelMain.getTime();
                        timeView.setText(m_szSetTime);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    public void onBtnCancel() {
        // RESULT_OK is set only when editing an existing demand and after a successful post. A new
        // demand, or an edit left unposted, sets no result here before the base class closes the
        // screen.
        if(!StringUtils.isEmpty(m_Id)) {
            if (m_isChange) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
        }
        super.onBtnCancel();
    }
}
