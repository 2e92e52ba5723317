/*
 * Runs a form screen that creates a meeting or, when an ImsMeeting arrives under the intent extra
 * "model", edits that meeting and submits it for review. Text fields are filled by child
 * activities started for results with request codes 1 to 13, and onActivityResult routes each
 * reply to its label, to a mirror m_szSet field and, when editing, to the model. Time rows use an
 * in-place wheel picker dialog, and the poster runs through gallery or camera, then crop, then
 * upload, which stores the remote URL. addMeeting reads the labels back, checks them, and sends a
 * single AddMeeting request guarded by m_bSubmitting.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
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
import cn.drarorio.interfaces.IMeetingResource;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.FileAccessor;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.UploadFileUtil;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.vendor.timeutils.ScreenInfo;
import cn.drarorio.vendor.timeutils.WheelMain;
import cn.drarorio.view.dealhead.ModifyAvatarDialog;
import cn.drarorio.viewModel.UtilModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyMeetingPostMeetingActivity extends BaseActivity {

	private RelativeLayout m_layoutType;
	private RelativeLayout m_layoutName ;
	private RelativeLayout m_layoutLocation ;

	private RelativeLayout  m_layoutSpecificLocation;
	private RelativeLayout m_layoutPoster ;
	private RelativeLayout m_layoutStarttime ;
	private RelativeLayout m_layoutEndtime ;
	private RelativeLayout m_layoutHost ;
	private RelativeLayout m_layoutUndertake;
	private RelativeLayout m_layoutSignupTelephone ;
	private RelativeLayout m_layoutIsopen ;
	private RelativeLayout m_layoutIsshow ;

	private RelativeLayout m_layoutNumber;
	private RelativeLayout m_layoutTicketname ;
	private RelativeLayout m_layoutTiketprice ;
	private RelativeLayout m_layoutSelltikettime ;

	private RelativeLayout m_layoutSignupEndtime ;
	private RelativeLayout m_layoutNoticeTelephone ;
	private RelativeLayout m_layoutEmail ;
	private RelativeLayout m_layoutMeetingContent ;


	private TextView m_textType;
	private TextView m_textName ;
	private TextView m_textLocation ;
	private TextView m_textSpecificLocation ;
	private ImageView m_viewPoster ;
	private TextView m_textStarttime;
	private TextView m_textEndtime;
	private TextView m_textHost ;
	private TextView m_textUndertake ;
	private TextView m_textSignupTelephone ;

	private TextView m_textNumber;
	private TextView m_textTicketName ;
	private TextView m_textTiketPrice ;
	private TextView m_textSelltiketTime ;

	private TextView m_textSignupEndtime ;
	private TextView m_textNoticeTelephone ;
	private TextView m_textEmail ;
	private TextView m_textMeetingContent ;



	private ImageView m_imageIsopen ;
	private ImageView m_imageIsshow ;

	private LinearLayout m_layoutSave;

	private TextView m_textSubmit;
	private LinearLayout m_layoutSubmit ;

	/**
	 * Set just before the AddMeeting request and cleared only when that request fails, so a second
	 * tap during a request returns at once instead of sending a duplicate.
	 */
	private boolean m_bSubmitting = false ;


	/**
	 * Meeting being edited, read from the intent in initVariables; null means a new meeting, and
	 * every write to it below is skipped in that case.
	 */
	private ImsMeeting m_model ;

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_meeting_post_meeting;
	}





	private MyApplication m_application;
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication)getApplication();
		// Runs before initViews, so initViews can use m_model to choose between prefilling the
		// form and leaving it empty.
		m_model = getIntent().getParcelableExtra("model") ;
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("发布会议");
		setTvRight1("提交");
		m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
		m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		m_layoutLocation = (RelativeLayout) findViewById(R.id.layout_location);
		m_layoutSpecificLocation = (RelativeLayout) findViewById(R.id.layout_specific_location);
		m_layoutPoster = (RelativeLayout) findViewById(R.id.layout_poster);
		m_layoutStarttime = (RelativeLayout) findViewById(R.id.layout_starttime);
		m_layoutEndtime = (RelativeLayout) findViewById(R.id.layout_endtime);
		m_layoutHost = (RelativeLayout) findViewById(R.id.layout_host);
		m_layoutUndertake = (RelativeLayout) findViewById(R.id.layout_undertake);
		m_layoutSignupTelephone = (RelativeLayout) findViewById(R.id.layout_signup_telephone);
		m_layoutIsopen = (RelativeLayout) findViewById(R.id.layout_isopen);
		m_layoutIsshow = (RelativeLayout) findViewById(R.id.layout_isshow);

		m_layoutNumber = (RelativeLayout) findViewById(R.id.layout_number);
		m_layoutTicketname = (RelativeLayout) findViewById(R.id.layout_ticketname);
		m_layoutTiketprice = (RelativeLayout) findViewById(R.id.layout_tiketprice);
		m_layoutSelltikettime = (RelativeLayout) findViewById(R.id.layout_selltikettime);

		m_layoutSignupEndtime = (RelativeLayout) findViewById(R.id.layout_signup_endtime);
		m_layoutNoticeTelephone = (RelativeLayout) findViewById(R.id.layout_notice_telephone);
		m_layoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
		m_layoutMeetingContent = (RelativeLayout) findViewById(R.id.layout_meetingcontent);

		m_textType = (TextView) findViewById(R.id.text_type);
		m_textName = (TextView) findViewById(R.id.text_name);
		m_textLocation = (TextView) findViewById(R.id.text_location);
		m_textSpecificLocation= (TextView) findViewById(R.id.text_specific_location);

		m_viewPoster = (ImageView) findViewById(R.id.view_poster);

		m_textStarttime = (TextView) findViewById(R.id.text_starttime);
		m_textEndtime = (TextView) findViewById(R.id.text_endtime);
		m_textHost= (TextView) findViewById(R.id.text_host);
		m_textUndertake= (TextView) findViewById(R.id.text_undertake);
		m_textSignupTelephone= (TextView) findViewById(R.id.text_signup_telephone);

		m_imageIsopen = (ImageView) findViewById(R.id.image_isopen);
		m_imageIsshow = (ImageView) findViewById(R.id.image_isshow);

		// Both toggles start selected, so a new meeting sends 1 for each unless the user turns it
		// off; when editing, UpdatePatentInfo overwrites them from the model.
		m_imageIsopen.setSelected(true);
		m_imageIsshow.setSelected(true);

		m_textNumber= (TextView) findViewById(R.id.text_number);
		m_textTicketName= (TextView) findViewById(R.id.text_ticketname);
		m_textTiketPrice= (TextView) findViewById(R.id.text_tiketprice);
		m_textSelltiketTime= (TextView) findViewById(R.id.text_selltikettime);

		m_textSignupEndtime= (TextView) findViewById(R.id.text_signup_endtime);
		m_textNoticeTelephone= (TextView) findViewById(R.id.text_notice_telephone);
		m_textEmail= (TextView) findViewById(R.id.text_email);
		m_textMeetingContent= (TextView) findViewById(R.id.text_meetingcontent);


		m_layoutSave = (LinearLayout) getViewById(R.id.layout_save);

		m_layoutSubmit = (LinearLayout) getViewById(R.id.layout_submit);
		m_textSubmit = (TextView) getViewById(R.id.text_submit);
		// Listeners are attached exactly once on either branch: directly for a new meeting, or at
		// the end of UpdatePatentInfo after the form has been filled.
		if (m_model!=null){
			UpdatePatentInfo() ;
		}else{
			InitListeners();
		}
	}


	
	@Override
	protected void loadData() {
		updateSuccessView();
	}


	/**
	 * Every text row opens a child activity with its own request code, passing a SET_TYPE field
	 * code and the current mirror text as SET_TEXT; onActivityResult must use the same codes (1
	 * type, 2 name, 3 address, 4 host, 5 undertake, 6 signup phone, 7 number, 8 ticket name, 9
	 * price, 10 notice phone, 11 email, 12 content, 13 location).
	 */
	private void InitListeners() {

		m_layoutType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,SetTypeActivity.class);
				// The type picker gets the numeric type code, not the label, and returns its
				// choice as the short extra SET_PATENT_TYPE.
				intent.putExtra("SET_TYPE", m_sSetType);
				startActivityForResult(intent,1);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)0) ;
				intent.putExtra("SET_TEXT", m_szSetName) ;
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});


		m_layoutLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location picker returns a single comma-joined string; addMeeting and the
				// code-13 result branch both expect exactly three parts from it.
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MyMeetingSetlocationActivity.class);
				intent.putExtra("SET_TEXT", m_szSetLocation) ;
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutSpecificLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)2) ;
				intent.putExtra("SET_TEXT", m_szSetSpecificLocation) ;
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutPoster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog has three choices: gallery, camera, or dismiss. The gallery and
				// camera paths end in onActivityResult, which crops the picture and then uploads
				// it.
				ModifyAvatarDialog dialog = new ModifyAvatarDialog(MyMeetingPostMeetingActivity.this, true) {

					@Override
					public void doGoToImg() {
						dismiss();
						// 从相册取图片
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// RESULT_LOAD_IMAGE routes the reply to the gallery branch of
						// onActivityResult, which looks up the file path before cropping.
						startActivityForResult(intent, RESULT_LOAD_IMAGE);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					}

					@Override
					public void doGoToPhone() {
						dismiss();
						// 用户点击了从照相机获取
						getImageFromCamera();

						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}

					@Override
					public void doGoToDefault(){
						dismiss();
					}
				};

				/* 设置概述文字居中 */
				AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				/* 设置文字大小为25 dip */
				AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				String dTitle = "请选择图片";
				spannable.append(dTitle);
				spannable.setSpan(span, 0, dTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(span_size, 0, dTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dialog.setTitle(spannable);
				dialog.show();

			}
		});

		m_layoutStarttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Time rows store nothing besides the label text; addMeeting parses the labels
				// themselves, so what the picker writes there must match the pattern yyyy-MM-dd
				// HH:mm.
				getTime(m_textStarttime);

			}
		});

		m_layoutEndtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_textEndtime);

			}
		});

		m_layoutHost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)3) ;
				intent.putExtra("SET_TEXT", m_szSetHost) ;
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutUndertake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)4) ;
				intent.putExtra("SET_TEXT", m_szSetUndertake) ;
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutSignupTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)5) ;
				intent.putExtra("SET_TEXT", m_szSetSignupTelephone) ;
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutIsopen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of the image is the only storage for this flag; addMeeting
				// sends 1 when selected and 0 otherwise.
				if (m_imageIsopen.isSelected()){
					m_imageIsopen.setSelected(false);
				}else{
					m_imageIsopen.setSelected(true);
				}
			}
		});

		m_layoutIsshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_imageIsshow.isSelected()){
					m_imageIsshow.setSelected(false);
				}else{
					m_imageIsshow.setSelected(true);
				}
			}
		});

		m_layoutNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)6) ;
				intent.putExtra("SET_TEXT", m_szSetNumber) ;
				startActivityForResult(intent, 7);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutTicketname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)7) ;
				intent.putExtra("SET_TEXT", m_szSetTicketname) ;
				startActivityForResult(intent, 8);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutTiketprice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)8) ;
				intent.putExtra("SET_TEXT", m_szSetTiketprice) ;
				startActivityForResult(intent, 9);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutSelltikettime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_textSelltiketTime);
			}
		});

		m_layoutSignupEndtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_textSignupEndtime);
			}
		});

		m_layoutNoticeTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)9) ;
				intent.putExtra("SET_TEXT", m_szSetNoticeTelephone) ;
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)10) ;
				intent.putExtra("SET_TEXT", m_szSetEmail) ;
				startActivityForResult(intent, 11);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutMeetingContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short)11) ;
				intent.putExtra("SET_TEXT", m_szSetMeetingcontent) ;
				startActivityForResult(intent, 12);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});


		// The submit row and the title bar's right button (action_Right1) both call addMeeting, so
		// both share the same m_bSubmitting guard.
		m_layoutSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMeeting();
			}
		});

	}

	/**
	 * Reads every value from the on-screen labels, not from the mirror fields, checks the required
	 * ones in screen order with a toast for the first failure, and sends the request only when all
	 * pass.
	 */
	private void addMeeting(){
		if (m_bSubmitting){
			return;
		}
		// String.split drops trailing empty parts, so "A,B," gives two parts and empty text gives
		// one; both fail the length check below.
		String [] palce = m_textLocation.getText().toString().split(",");

		// Each label is parsed to milliseconds and divided to seconds; empty or unparsable text
		// parses to 0, which the checks below treat as not chosen.
		long ulStartTime = getTime(m_textStarttime.getText().toString())/1000;
		long ulEndTime = getTime(m_textEndtime.getText().toString())/1000;
		long ulSellTime = getTime(m_textSelltiketTime.getText().toString())/1000;
		long ulSignupEndTime = getTime(m_textSignupEndtime.getText().toString())/1000;


		// Current time in seconds, for the not-in-the-past checks. For example, with now at
		// 1,000,000 a start of 999,940 (one minute earlier) is rejected.
		long time = new Date().getTime()/1000;
		// When editing, the model's times and status are written here, before validation, so they
		// change even if a check below returns early.
		if (m_model!=null){
			m_model.m_ulStartTime = ulStartTime;
			m_model.m_ulEndTime = ulEndTime;
			m_model.m_ulTicketSellTime = ulSellTime;
			m_model.m_ulTicketOverTime = ulSignupEndTime;
			m_model.m_ulStatus = 0;
		}

		if (m_textType.getText().toString().equals("") ){
			toast("请选择会议分类");
			return;
		}
		if (m_textName.getText().toString().equals("") ){
			toast("请输入会议名称");
			return;
		}
		// Requires province, city and region; the request uses all three parts of this array.
		if (palce.length !=3 ){
			toast("请正确选择会议地点");
			return;
		}
		if (m_textSpecificLocation.getText().toString().equals("") ){
			toast("请输入会议详细地址");
			return;
		}
		// Filled either by a successful upload or, when editing, from the model's banner; the
		// picture shown in the poster view alone does not satisfy this check.
		if (m_imsgeUrl==null|| m_imsgeUrl.equals("")){
			toast("请上传会议宣传海报");
			return;
		}
		if (ulStartTime==0 || ulStartTime<time){
			toast("请正确选择会议开始时间");
			return;
		}
		// The end may equal the start but not come before it; the start itself was already checked
		// against now above.
		if (ulEndTime==0 || ulEndTime<time || ulEndTime<ulStartTime){
			toast("请正确选择会议结束时间");
			return;
		}
		if (m_textHost.getText().toString().equals("") ){
			toast("请输入主办单位");
			return;
		}
		// The signup deadline is only checked against now, not against the start or end time; the
		// ticket sale time is not checked at all.
		if (ulSignupEndTime==0 || ulSignupEndTime<time){
			toast("请正确选择会议报名截止时间");
			return;
		}
		if (m_textNumber.getText().toString().equals("") ){
			toast("请输入会议限定人数");
			return;
		}
		if (m_textNoticeTelephone.getText() .toString().equals("")){
			toast("请输入通知手机号码");
			return;
		}

		if (m_textEmail.getText() .toString().equals("")){
			toast("请输入通知邮箱");
			return;
		}
		if (m_textMeetingContent.getText().toString().equals("") ){
			toast("请输入会议介绍");
			return;
		}

		// The flag is set before the asynchronous call, so a tap that arrives while the request is
		// in flight is stopped by the check at the top.
		m_layoutSave.setClickable(false);
		m_bSubmitting = true;

		IMeetingResource imRR = UtilHttpRequest.getIMeetingResource() ;
		// m_ulMeetingId is 0 for a new meeting and the existing ID when editing. The category is
		// sent as its label text, times as seconds, and the two toggles as 1 or 0. Undertake,
		// ticket and signup phone fields are sent even when empty.
		Call<Object> call = imRR.AddMeeting(MyApplication.m_szSessionId,m_ulMeetingId,
				m_textType.getText().toString(),m_textName.getText().toString(),
				palce[0],palce[1],palce[2],
				m_textSpecificLocation.getText().toString(),
				ulStartTime,ulEndTime,m_textHost.getText().toString(),
				m_textUndertake.getText().toString(),m_imsgeUrl,
				m_textNumber.getText().toString(),
				m_textMeetingContent.getText().toString(),m_textTicketName.getText().toString(),
				m_textTiketPrice.getText().toString(),ulSellTime,ulSignupEndTime,"",
				m_textSignupTelephone.getText().toString(),
				m_imageIsopen.isSelected()?1:0,
				m_imageIsshow.isSelected()?1:0,
				m_textNoticeTelephone.getText().toString(),
				m_textEmail.getText().toString());
		// Only a map whose "ret" is exactly "OK" counts as success; any other value, or no "ret"
		// key, takes the same path as a network failure and re-enables submission.
		UtilModel.FetchMap(MyMeetingPostMeetingActivity.this,call,new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				String szRet = map.get("ret");
				if (szRet != null && szRet.equals("OK")){

					toast("已成功提交审核");
					if (m_model!=null){
						// When editing, the updated model is marked changed and posted on the
						// default EventBus so subscribers can refresh before this screen closes.
						m_model.m_bIsChange = true ;
						EventBus.getDefault().post(m_model);
					}
					MyMeetingPostMeetingActivity.this.finish();
				}else{
					m_layoutSave.setClickable(true);
					m_bSubmitting = false;
					toast("提交失败，请稍候重试");
				}

			}

			@Override
			public void onFailure(String string) {
				m_layoutSave.setClickable(true);
				m_bSubmitting = false;
				toast("提交失败，请稍候重试");
			}
		});

	}


	@Override
	public void action_Right1(View v) {
		addMeeting() ;
	}

	/**
	 * Parses in the device's default time zone and returns epoch milliseconds, or 0 when the text
	 * does not match yyyy-MM-dd HH:mm (empty text included). Two labels one minute apart give
	 * results 60,000 apart, or 60 once addMeeting divides them to seconds.
	 */
	public static long getTime(String user_time)
	{
		long time = 0;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date d = sdf.parse(user_time);
			time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}


	/**
	 * Replaced on every picker opening; the confirm handler reads this field, so it always refers
	 * to the picker from the latest getTime call.
	 */
	private WheelMain m_wheelMain;


	/**
	 * Numeric category code from 1 to 8; it is passed to the type picker and turned into a label
	 * by the matching if-chains in UpdatePatentInfo and onActivityResult.
	 */
	private short m_sSetType = 0 ;
	/**
	 * The m_szSet strings mirror the labels' text so each editor opens with the current value;
	 * they start empty for a new meeting.
	 */
	private String m_szSetName = "" ;
	private String m_szSetLocation = "" ;
	private String m_szSetSpecificLocation = "" ;
	private String m_szSetHost = "" ;
	private String m_szSetUndertake = "" ;
	private String m_szSetSignupTelephone = "" ;


	private String m_szSetNumber = "" ;
	private String m_szSetTicketname = "" ;
	private String m_szSetNoticeTelephone = "" ;
	private String m_szSetTiketprice = "" ;
	private String m_szSetEmail = "" ;
	private String m_szSetMeetingcontent = "" ;

	/**
	 * Label matching m_sSetType; addMeeting sends m_textType's text rather than this field.
	 */
	private String m_szSetType = "";


	/**
	 * Builds the wheel picker, starts it at the label's current time or at now when StringUtils
	 * reports the label empty, and writes the confirmed value straight into that label. The month
	 * comes zero-based, as Calendar gives it.
	 */
	private void getTime(final TextView timeView) {
		final View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		m_wheelMain = new WheelMain(timepickerview,true);
		m_wheelMain.screenheight = screenInfo.getHeight();
		try {
			Calendar calendar = Calendar.getInstance();
			if (!StringUtils.isEmpty(timeView)) {
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = format1.parse(StringUtils.getEditText(timeView));
				calendar.setTime(date);
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);

			m_wheelMain.initDateTimePicker(year, month, day, h, m);
		} catch (Exception e) {
			// 时间解析失败时不初始化选择器
		}
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing besides the label is updated; time values reach the model only
						// when addMeeting reparses the labels.
						String m_szSetTime = m_wheelMain.getTime();
						timeView.setText(m_szSetTime);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();

	}


	/**
	 * Request codes for the image flow; they differ from each other and from the form codes 1 to
	 * 13, so onActivityResult can route replies in a separate if-chain.
	 */
	private final static int RESULT_CAMERA_IMAGE = 0x4321;// 拍照
	private final static int RESULT_LOAD_IMAGE = 0x1234;// 从相册里获取
	private final static int RESULT_CROP_IMAGE = 0x03E8;// 裁剪图片

	// 拍照
	private String m_capturePath = null;

	/**
	 * 用拍照的方式获得图片
	 */
	protected void getImageFromCamera() {
		// Capture needs mounted external storage because the camera writes the photo to a file
		// under CMTool.PIC_DIR; otherwise only a toast is shown.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 检测目录是否存在（不存在则生成）
			String out_file_path = CMTool.PIC_DIR;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The timestamped name gives each capture a new file, and the path is kept in a field
			// because the camera reply is expected to carry no path.
			m_capturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";

			// With EXTRA_OUTPUT set, the camera writes to m_capturePath, which is why the camera
			// branch of onActivityResult does not need data.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_capturePath)));
			getImageByCamera.putExtra("android.intent.extra.videoQuality", 1);

			startActivityForResult(getImageByCamera, RESULT_CAMERA_IMAGE);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the form from the meeting being edited. The category is sent as its label, so a
	 * category that is not a number is looked up among the labels; an unknown one becomes 0,
	 * which matches no label, so the type stays empty and addMeeting asks for it again.
	 */
	private void UpdatePatentInfo() {
		// Keeping the existing ID makes addMeeting send this meeting's ID instead of 0.
		m_ulMeetingId = m_model.m_ulMeetingID;
		try{
			m_sSetType = (short)Integer.parseInt(m_model.m_szCategory) ;
		}catch (Exception e){
			m_sSetType = (short)(Arrays.asList(SetTypeActivity.TYPES).indexOf(m_model.m_szCategory) + 1) ;
		}

		// Codes 1 to 8 map to labels here; any other value leaves m_textType and m_szSetType
		// empty, as they start.
		if (m_sSetType ==1){
			m_textType.setText("互联网");
			m_szSetType = "互联网" ;
		}else if (m_sSetType ==2){
			m_textType.setText("知识产权");
			m_szSetType = "知识产权" ;
		}else if (m_sSetType ==3){
			m_textType.setText("两化融合");
			m_szSetType = "两化融合" ;
		}else if (m_sSetType ==4){
			m_textType.setText("管理体系");
			m_szSetType = "管理体系" ;
		}else if (m_sSetType ==5){
			m_textType.setText("人才培养");
			m_szSetType = "人才培养" ;
		}else if (m_sSetType ==6){
			m_textType.setText("财税咨询");
			m_szSetType = "财税咨询" ;
		}else if (m_sSetType ==7){
			m_textType.setText("科技服务");
			m_szSetType = "科技服务" ;
		}else if (m_sSetType ==8){
			m_textType.setText("其他");
			m_szSetType = "其他" ;
		}

		m_szSetName = m_model.m_szName ;

		// Rebuilds the three-part comma string that the location picker and addMeeting expect.
		m_szSetLocation = m_model.m_szProvince+","+m_model.m_szCity+","+m_model.m_szRegion ;

		m_szSetSpecificLocation = m_model.m_szAddress ;
		m_szSetHost = m_model.m_szSponsor ;
		m_szSetUndertake = m_model.m_szOrganizer ;
		m_szSetSignupTelephone = m_model.m_szPhone ;
		// The quota is shown as text, and a later number reply parses it back into the model.
		m_szSetNumber = ""+m_model.m_ulQuota ;
		m_szSetTicketname = m_model.m_szTicketType ;
		m_szSetTiketprice = m_model.m_szTicketPrice ;
		m_szSetNoticeTelephone = m_model.m_szReviewPhone ;
		m_szSetEmail = m_model.m_szReviewEmail ;
		m_szSetMeetingcontent = m_model.m_szBrief ;

		m_textName.setText(m_model.m_szName);
		m_textLocation.setText(m_model.m_szProvince + "," + m_model.m_szCity + "," + m_model.m_szRegion);
		m_textSpecificLocation.setText(m_model.m_szAddress);

		// The model holds seconds, so they are scaled to milliseconds for display; addMeeting
		// reparses this text with yyyy-MM-dd HH:mm, so it must match that pattern to be
		// resubmitted.
		m_textStarttime.setText(CMTool.getAllTimeMinutes(m_model.m_ulStartTime*1000));
		m_textEndtime.setText(CMTool.getAllTimeMinutes(m_model.m_ulEndTime*1000));
		m_textHost.setText(m_model.m_szSponsor);
		m_textUndertake.setText(m_model.m_szOrganizer);
		m_textSignupTelephone.setText(m_model.m_szPhone);

		m_textNumber.setText("" + m_model.m_ulQuota);
		m_textTicketName.setText(m_model.m_szTicketType);
		m_textTiketPrice.setText(m_model.m_szTicketPrice);
		// A sell time of 0 or below leaves the label empty, so addMeeting reads it back as 0.
		if (m_model.m_ulTicketSellTime>0 ) {
			m_textSelltiketTime.setText(CMTool.getAllTimeMinutes(m_model.m_ulTicketSellTime*1000));
		}


		// Only the value 1 selects a toggle; any other model value shows it off and sends 0.
		m_imageIsopen.setSelected( m_model.m_ulIsOpen ==1 );
		m_imageIsshow.setSelected( m_model.m_ulIsShowJoinBtn ==1 );

		m_textSignupEndtime.setText(CMTool.getAllTimeMinutes(m_model.m_ulTicketOverTime*1000));
		m_textNoticeTelephone.setText(m_model.m_szReviewPhone);
		m_textEmail.setText(m_model.m_szReviewEmail);
		m_textMeetingContent.setText(m_model.m_szBrief);

		// Prefilling the URL lets an edit pass the poster check without uploading a new picture.
		m_imsgeUrl = m_model.m_szBanner ;
		ImageLoaderUtil.defaultImage(m_viewPoster, m_imsgeUrl);
		InitListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 各项设置页面返回的结果
		if (resultCode == 100) {
			// A result code of 100 from any child, whatever the request code, opens the login
			// screen and closes this form.
			startActivity(new Intent(this, LoginActvity.class));
			finish();
		}else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				// Each text reply updates three places together: the mirror field (for the next
				// editor opening), the label (read by addMeeting) and, when editing, the model
				// that is later posted on EventBus.
				m_szSetName = data.getStringExtra("SET_TEXT");
				m_textName.setText(m_szSetName);
				if (m_model!=null){
					m_model.m_szName = m_szSetName ;
				}
			}
		}else if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetSpecificLocation = data.getStringExtra("SET_TEXT");
				m_textSpecificLocation.setText(m_szSetSpecificLocation);
				if (m_model!=null){
					m_model.m_szAddress = m_szSetSpecificLocation ;
				}
			}
		}else if (requestCode == 4 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetHost = data.getStringExtra("SET_TEXT");
				m_textHost.setText(m_szSetHost);
				if (m_model!=null){
					m_model.m_szSponsor = m_szSetHost ;
				}
			}
		}else if (requestCode == 5 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetUndertake = data.getStringExtra("SET_TEXT");
				m_textUndertake.setText(m_szSetUndertake);
				if (m_model!=null){
					m_model.m_szOrganizer = m_szSetUndertake ;
				}
			}
		}else if (requestCode == 6 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetSignupTelephone = data.getStringExtra("SET_TEXT");
				m_textSignupTelephone.setText(m_szSetSignupTelephone);
				if (m_model!=null){
					m_model.m_szPhone = m_szSetSignupTelephone ;
				}
			}
		}else if (requestCode == 7 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetNumber = data.getStringExtra("SET_TEXT");
				m_textNumber.setText(m_szSetNumber);
				if (m_model!=null){
					// A reply that is not an integer still shows in the label, but the model's
					// quota keeps its old value.
					try {
						m_model.m_ulQuota = Integer.parseInt(m_szSetNumber);
					}catch (Exception e){

					}
				}
			}
		}else if (requestCode == 8 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetTicketname = data.getStringExtra("SET_TEXT");
				m_textTicketName.setText(m_szSetTicketname);
				if (m_model!=null){
					m_model.m_szTicketType = m_szSetTicketname  ;
				}
			}
		}else if (requestCode == 9 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetTiketprice = data.getStringExtra("SET_TEXT");
				m_textTiketPrice.setText(m_szSetTiketprice);
				if (m_model!=null){
					m_model.m_szTicketPrice = m_szSetTiketprice ;
				}
			}
		}else if (requestCode == 10 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetNoticeTelephone = data.getStringExtra("SET_TEXT");
				m_textNoticeTelephone.setText(m_szSetNoticeTelephone);
				if (m_model!=null){
					m_model.m_szReviewPhone = m_szSetNoticeTelephone;
				}
			}
		}else if (requestCode == 11 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetEmail = data.getStringExtra("SET_TEXT");
				m_textEmail.setText(m_szSetEmail);
				if (m_model!=null){
					m_model.m_szReviewEmail = m_szSetEmail ;
				}
			}
		}else if (requestCode == 12 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetMeetingcontent = data.getStringExtra("SET_TEXT");
				m_textMeetingContent.setText(m_szSetMeetingcontent);
				if (m_model!=null){
					m_model.m_szBrief = m_szSetMeetingcontent ;
				}
			}
		}else if (requestCode == 13 && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetLocation = data.getStringExtra("SET_TEXT");
				m_textLocation.setText(m_szSetLocation);
				if (m_model!=null){
					// The model is updated only when the reply splits into exactly three parts;
					// the label shows the reply in every case.
					String[] palce = m_szSetLocation.split(",") ;
					if (palce.length ==3 ){
						m_model.m_szProvince = palce[0] ;
						m_model.m_szCity = palce[1] ;
						m_model.m_szRegion = palce[2]  ;
					}
				}
			}
		}
		else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				// A missing extra gives -1, which matches no label, so the label stays as it was
				// while the model's category becomes "-1".
				m_sSetType = data.getShortExtra("SET_PATENT_TYPE", (short) -1);
				if ( m_sSetType ==1){
					m_textType.setText("互联网");
					m_szSetType = "互联网" ;
				}else if (m_sSetType ==2){
					m_textType.setText("知识产权");
					m_szSetType = "知识产权" ;
				}else if (m_sSetType ==3){
					m_textType.setText("两化融合");
					m_szSetType = "两化融合" ;
				}else if (m_sSetType ==4){
					m_textType.setText("管理体系");
					m_szSetType = "管理体系" ;
				}else if (m_sSetType ==5){
					m_textType.setText("人才培养");
					m_szSetType = "人才培养" ;
				}else if (m_sSetType ==6){
					m_textType.setText("财税咨询");
					m_szSetType = "财税咨询" ;
				}else if (m_sSetType ==7){
					m_textType.setText("科技服务");
					m_szSetType = "科技服务" ;
				}else if (m_sSetType ==8){
					m_textType.setText("其他");
					m_szSetType = "其他" ;
				}
				if (m_model!=null){
					m_model.m_szCategory = ""+m_sSetType ;
				}
			}
		}

		// 拍照返回，对应于getImageFromCamera()
		if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
			// Crops the file the camera was told to write; the reply intent is not read.
			if (m_capturePath != null && m_capturePath.length() > 0) {
				// 启动裁剪
				crop(m_capturePath);
			}
		}else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
			// 从相册返回的数据
			Uri selectedImage = data.getData();
			// Asks the media provider for the file path column of the picked item so the crop step
			// can receive a file path.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// 从数据视图中查询指定字段对应的数据
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

			String picturePath = null;
			// 判断，若查询不到，则可能是使用了第三方的相册（非系统相册）
			if (cursor == null) {
				// With no cursor, the URI path is used directly, but only if it ends in .jpg,
				// .jpeg, .png or .gif (case-sensitive); otherwise a toast is shown and nothing is
				// cropped.
				if (selectedImage != null) {
					// 获取图片的绝对路径
					String tmpPath = selectedImage.getPath();
					// 不支持的类型给出提示
					if (tmpPath != null
							&& (tmpPath.endsWith(".jpg") || tmpPath.endsWith(".jpeg") || tmpPath.endsWith(".png") || tmpPath.endsWith(".gif"))) {
						picturePath = tmpPath;
					} else {
						Toast.makeText(this, "相片格式不支持", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "相片不能选取", Toast.LENGTH_SHORT).show();
				}
			} else {
				// An empty cursor or a missing column leaves picturePath null, so no crop starts;
				// the cursor is closed in both cases.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				} else {
					Toast.makeText(this, "云相册相片不能选取", Toast.LENGTH_SHORT).show();
				}

				cursor.close();
			}
			// 获取到图片路径，启动裁剪
			if (picturePath != null && !picturePath.equals("")) {
				crop(picturePath);
			}

		}else if ((requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK && data != null)) {
			// Uploads the file that crop asked the cropper to write; the reply intent is only
			// required to be non-null.
			if (!StringUtils.isEmpty(m_sdcardTempFile)) {
				uploadImage(m_sdcardTempFile);
			}
		}
	}

	private String m_sdcardTempFile = "";
	private String m_filePathStr = "" ;

	// 裁剪图片
	private void crop(String url) {
		// The cropper reads the picture through a file URI made from the absolute path.
		Uri uri = Uri.parse("file:///" + url);
		// 打开裁剪页面
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// A new timestamped target is stored for each crop so the RESULT_CROP_IMAGE branch uploads
		// the file from the most recent crop.
		m_sdcardTempFile = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + m_sdcardTempFile));
		intent.putExtra("crop", "true");
		// 宽高比
		intent.putExtra("aspectX", 460);
		intent.putExtra("aspectY", 340);

		// 裁剪图片宽高
		intent.putExtra("outputX", 230);
		intent.putExtra("outputY", 170);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CROP_IMAGE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private String m_imsgeUrl = "";

	private long m_ulMeetingId = 0 ;

	/**
	 * 上传会议海报图片
	 * 
	 * @param filePath
	 */
	private void uploadImage(String filePath) {

		try {
			// Uploads a smaller copy when FileAccessor can make one and falls back to the cropped
			// file if that throws; the chosen path is kept in a field for the preview after a
			// successful upload.
			m_filePathStr = FileAccessor.getSmallPicture(filePath);

		} catch (Exception e) {
			System.out.println("压缩图片错误：" + e.toString());
			m_filePathStr = filePath;
			e.printStackTrace();
		}

		// The upload is asynchronous; m_imsgeUrl stays at its previous value until this callback
		// runs, so submitting before it finishes uses the old URL or fails the poster check.
		UploadFileUtil.UploadDotNetImage(m_filePathStr, "meeting", "images/custom", new ResultMapCallBack() {

			@Override
			public void onSuccess(Map<String, Object> map) {
				try {
					// The value is compared as text, so a missing key becomes "null" and takes the
					// failure branch.
					if ("true".equals("" + map.get("IsSucess"))) {
						// NetFile is the remote address that addMeeting sends; the preview below
						// shows the local file instead.
						m_imsgeUrl = "" + map.get("NetFile");
						ImageLoaderUtil.defaultImage(m_viewPoster, "file:///" + m_filePathStr);
						if (m_model!=null){
							m_model.m_szBanner = m_imsgeUrl ;
						}
					} else {
						// Clearing the URL on a reported failure makes addMeeting ask for a poster
						// again, even if one was set earlier.
						m_imsgeUrl = "" ;
						// The server's message is shown as is; a missing ErrorMsg shows the text
						// "null".
						toast("" + map.get("ErrorMsg"));
					}

					System.out.println("imsgeUrl:" + m_imsgeUrl);
				} catch (Exception e) {
					toast("上传失败");
				}
			}

			@Override
			public void onFailure(String string) {
				toast("上传失败");
			}
		});

	}





}
