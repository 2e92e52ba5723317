/*
 * Screen for publishing a new service, or editing one when a ServerListEntity arrives under the
 * "item" extra. Each field is edited in a child activity started for a result, and
 * onActivityResult writes the returned values into the text views and the kind fields. The image
 * goes from gallery or camera, through a crop activity, to compression and upload; the returned
 * network path is kept in m_imsgeUrl. Submitting builds an entity from the fields and checks it in
 * updateCGPatent, which then sends AddService with location data and closes the screen on success.
 * When editing, loadData fills the form and FetchFwtserviceId fetches the kind ids and detailed
 * content.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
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
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.FileAccessor;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.UploadFileUtil;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.dealhead.ModifyAvatarDialog;
import cn.drarorio.viewModel.UtilModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * @description 发布服务
 */
public class MyServerPostServerActivity extends BaseActivity {
	
	
	/**
	 * Request codes for startActivityForResult; their values must stay distinct so
	 * onActivityResult can tell which child activity returned.
	 */
	private static final int FLAG_CHOOSE_TYPE = 11;
	private static final int RESULT_CAMERA_IMAGE = 0x4321;
	private static final int RESULT_LOAD_IMAGE = 0x1234;
	private static final int RESULT_CROP_IMAGE = 1000;
	
	private static final int FLAG_CHOOSE_DESCRIBE = 13;  //一句话描述
	private static final int FLAG_CHOOSE_PRICE = 15;  //提供的价格
	private static final int FLAG_CHOOSE_SERVERDESCRIBE = 17;      //服务描述
	
	private ImageView m_headerView;
	private RelativeLayout m_layoutHeaderViewSet;
	private RelativeLayout m_layoutType;          //服务类型
	private TextView m_textType;
	private RelativeLayout m_layoutDescribe;       //一句话描述
	private TextView m_textDescribe;
	private RelativeLayout m_layoutPrice;         //提供的价格
	private TextView m_textPrice;
	private RelativeLayout m_layoutServerDescribe;        //服务描述
	private TextView m_textServerDescribe;
	private TextView m_textSave;
	private TextView m_textPosts;
	private LinearLayout m_layoutFoot;    //尾部布局
	private LinearLayout m_layoutSave;         //保存
	private LinearLayout m_layoutPost;          //提交
	private TextView  m_textPost;
	
	/**
	 * Empty means a new service. It is passed to AddService as is, and onBtnCancel sets a result
	 * only when it is non-empty.
	 */
	private String m_Id = "";       //获取保存在服务器中的Id
	private String m_kind1 = "";            //大分类
	private String m_kind2 = "";           //小分类  
	/**
	 * Network path returned by the upload. updateCGPatent rejects submission while it is empty,
	 * and a failed upload resets it to empty.
	 */
	private String m_imsgeUrl = "";        //图片路径
	/**
	 * Local path of the compressed image, shown in m_headerView once the upload succeeds.
	 */
	private String m_filePathStr = "";		//图片显示路径
	/**
	 * Output file handed to the camera. The camera result is read from this path rather than from
	 * the returned Intent.
	 */
	private String m_capturePath = null;
	private ServerListEntity m_entity = null;  //我的服务传来的实体

	/**
	 * Set only after a successful submit; onBtnCancel reads it to decide whether to report
	 * RESULT_OK.
	 */
	private boolean m_isChange = false;
	/**
	 * Crop output file chosen in crop(); when the crop result arrives, this file is uploaded.
	 */
	private String m_sdcardTempFile = "";
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_server_post_server;
	}

	@Override
	protected void initVariables() {
		// Null puts the screen in publish mode. Non-null makes initViews and loadData fill the
		// form for editing.
		m_entity = (ServerListEntity)getIntent().getParcelableExtra("item");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		if(m_entity == null){
			setTitle("发布服务");
		} else {
			setTitle("编辑服务");
		}
		m_layoutHeaderViewSet = (RelativeLayout) findViewById(R.id.userset_headview_layout);
		m_headerView = (ImageView) findViewById(R.id.view_header);
		m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
		m_textType = (TextView) findViewById(R.id.text_type);
		m_layoutDescribe = (RelativeLayout) findViewById(R.id.layout_describe);
		m_textDescribe = (TextView) findViewById(R.id.text_describe);
		m_layoutPrice = (RelativeLayout) findViewById(R.id.layout_price);
		m_textPrice = (TextView) findViewById(R.id.text_price);
		m_layoutServerDescribe = (RelativeLayout) findViewById(R.id.layout_server_describe);
		m_textServerDescribe = (TextView) findViewById(R.id.text_server_describe);
		m_textSave = (TextView) findViewById(R.id.text_save);
		m_textPosts = (TextView) findViewById(R.id.text_posts);
		m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
		m_layoutSave = (LinearLayout) findViewById(R.id.layout_save);
		m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
		m_textPost = (TextView) findViewById(R.id.text_post);
		// Opens a dialog with three choices: gallery pick, camera capture, or closing without
		// action.
		m_layoutHeaderViewSet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
						MyServerPostServerActivity.this, true) {

					// Gallery pick; the chosen Uri comes back under RESULT_LOAD_IMAGE and is
					// resolved to a file path there.
					public void doGoToImg() {
						dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, RESULT_LOAD_IMAGE);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}

					public void doGoToPhone() {
						dismiss();
						getImageFromCamera();
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}

					// Default choice only closes the dialog, so the current image and m_imsgeUrl
					// are unchanged.
					public void doGoToDefault() {
						
						dismiss();
					}
				};
				Layout.Alignment align_center = Layout.Alignment.ALIGN_CENTER;
				AlignmentSpan span = new AlignmentSpan.Standard(align_center);
				// The dialog title is centred at 25 with dip true, so the size is in
				// density-independent pixels, not raw pixels.
				AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				String dTitle = "请选择图片";
				spannable.append(dTitle);
				spannable.setSpan(span, 0, dTitle.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(span_size, 0, dTitle.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				modifyAvatarDialog.setTitle(spannable);
				modifyAvatarDialog.show();
			}
		});
		m_layoutType.setOnClickListener(new View.OnClickListener() {    //选择服务类型
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyServerPostServerActivity.this,MyServerSelectTypeActivity.class);
				// Sends the current type text so the selector can show it; "isOnlyOne" is passed
				// as true.
				intent.putExtra("GET_INDUSTRY", StringUtils.getEditText(m_textType));
				intent.putExtra("isOnlyOne", true);
				startActivityForResult(intent, FLAG_CHOOSE_TYPE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutDescribe.setOnClickListener(new View.OnClickListener() {  //一句话描述
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyServerPostServerActivity.this,MyserverSetTextActivity.class);
				// The short SET_TYPE values 12, 7 and 6 tell MyserverSetTextActivity which field
				// it is editing. The current text is sent under SET_TEXT and read back under the
				// same key.
				intent.putExtra("SET_TYPE", (short) 12);
				intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textDescribe));
				startActivityForResult(intent, FLAG_CHOOSE_DESCRIBE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutPrice.setOnClickListener(new View.OnClickListener() {  //提供的价格
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyServerPostServerActivity.this, MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short) 7);
				intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textPrice));
				startActivityForResult(intent, FLAG_CHOOSE_PRICE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutServerDescribe.setOnClickListener(new View.OnClickListener() {   //服务描述
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyServerPostServerActivity.this, MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", (short) 6);
				intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textServerDescribe));
				startActivityForResult(intent, FLAG_CHOOSE_SERVERDESCRIBE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		
		
		
		m_layoutPost.setOnClickListener(new View.OnClickListener() {       //提交
			
			@Override
			public void onClick(View v) {
				// A new entity on an empty CmdPacket, filled only with the fields the check and
				// the request use; m_szUid is not set, and the id is passed separately as m_Id.
				ServerListEntity model = new ServerListEntity(new CmdPacket());
				model.m_szImage = m_imsgeUrl;
				model.m_szKind1 = m_kind1;
				model.m_szKind2 = m_kind2;
				model.m_szName = StringUtils.getEditText(m_textDescribe);
				model.m_szContent = StringUtils.getEditText(m_textServerDescribe);
				model.m_szPriceStr = StringUtils.getEditText(m_textPrice);
				updateCGPatent(model);
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void loadData() {
		// The content view is shown at once. In edit mode the detail fetch calls it again when
		// data arrives.
		updateSuccessView();
		if(m_entity != null){
			m_Id = m_entity.m_szUid;
			m_imsgeUrl = m_entity.m_szImage;
			ImageLoaderUtil.defaultImage(m_headerView, m_entity.m_szImage);
			// Only the displayed text is set here. m_kind1 and m_kind2 stay empty until the
			// FetchFwtserviceId callback fills them with kind ids, so a submit before then fails
			// the classification check.
			m_textType.setText(m_entity.m_szKind1 + "-" + m_entity.m_szKind2);
			m_textDescribe.setText(m_entity.m_szName);
			// If price formatting throws, the price field is left empty and loading goes on.
			try {
				m_textPrice.setText(""+StringUtils.getFormatDouble(m_entity.m_szPrice));
			} catch (Exception e) {
			}
			FetchFwtserviceId();
			
		}

	}
	
	//校验并提交
	private void updateCGPatent(ServerListEntity model) {
		if (model.m_szImage.length() == 0) {
			toast("请选择产品图片！");
		} else if (model.m_szKind1.length() == 0
				|| model.m_szKind2.length() == 0) {
			toast("请选择选择服务分类！");
		} else if (model.m_szName.length() == 0) {
			toast("请填写服务简要描述！");
		} else if (model.m_szName.length() >15) {
			toast("服务简要描述字数在15个之内！");
		} else if (model.m_szContent.length() == 0) {
			toast("请填写服务详细信息！");
		} else if(model.m_szContent.length() < 20 || model.m_szContent.length() > 600){
			toast("服务详细信息字数限制20~600字！");
		} else if (model.m_szPriceStr.length() == 0) {
			toast("请填写可提供价格！");
		} else if(!CMTool.isNumber(model.m_szPriceStr)){
			toast("价格应为数字！");
		} else {
			// Fixed defaults, replaced by the application's located province and city when those
			// are non-empty. One trailing province or city suffix character is stripped, so a name
			// ending in 省 loses that final character.
			String city = "济南";
			String province = "山东";
			MyApplication application = (MyApplication) getApplication();
			if (!StringUtils.isEmpty(application.m_szLocationProvince)) {
				application = (MyApplication) getApplication();
				province = application.m_szLocationProvince;
			}
			if(province.endsWith("省")){
				province = province.substring(0, province.length()-1);
			}
			application = (MyApplication) getApplication();
			if (!StringUtils.isEmpty(application.m_szLocationCity)) {
				application = (MyApplication) getApplication();
				city = application.m_szLocationCity;
			}
			if(city.endsWith("市")){
				city = city.substring(0, city.length()-1);
			}
			IServerResource iServerResource = UtilHttpRequest.getIServerResource();
			application = (MyApplication) getApplication();
			// The session id comes from the application. The price is sent as the raw validated
			// string, not converted to a number.
			Call<Object> call = iServerResource.AddService(m_Id, application.m_szSessionId, model.m_szName, province, city, model.m_szContent,
					model.m_szKind1, model.m_szKind2,""+model.m_szPriceStr,model.m_szImage); 
			UtilModel.FetchMap(this, call,new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					if (map.get("ret").equals("ok")) {
						// Success marks m_isChange before onBtnCancel, so an edit returns
						// RESULT_OK to the caller.
						toast("发布成功");
						m_isChange = true;
						onBtnCancel();
					} else if (map.get("ret").equals("Error")
							&& map.get("error").equals("Auth Error")) {
						toast("请重新登录");
						Intent intent = new Intent(MyServerPostServerActivity.this,
								LoginActvity.class);
						intent.putExtra("mark", "login");
						jumpActivity(intent);
					} else {
						toast("提交失败");
					}
				}

				@Override
				public void onFailure(String info) {
					toast("网络请求异常，请稍后重试！");
				}
			});
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from any child activity is checked before the request codes; it opens
		// login and finishes this screen.
		if (resultCode == 100) {
			startActivity(new Intent(MyServerPostServerActivity.this, LoginActvity.class));
			finish();
		}else if(requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK){
			if(null!=data){
				String type = data.getStringExtra("SET_INDUSTRY");
				// Kinds update only when the returned type text differs from the shown text, so
				// picking the same type again keeps the existing kind values.
				if(!StringUtils.getEditText(m_textType).equals(type)){
					m_textType.setText(type);
					m_kind1 = data.getStringExtra("kind1");
					m_kind2 = data.getStringExtra("kind2");
					
				}
			}
		}else if(requestCode == FLAG_CHOOSE_DESCRIBE && resultCode == RESULT_OK){
			if(null!=data){
				m_textDescribe.setText(data.getStringExtra("SET_TEXT"));
			}
		}else if(requestCode == FLAG_CHOOSE_PRICE && resultCode == RESULT_OK){
			if(null!=data){
				m_textPrice.setText(data.getStringExtra("SET_TEXT"));
			}
		}else if(requestCode == FLAG_CHOOSE_SERVERDESCRIBE && resultCode == RESULT_OK){
			if(null!=data){
				m_textServerDescribe.setText(data.getStringExtra("SET_TEXT"));
			}
		}
		
		// A separate if-chain from the one above, so image results are handled whatever the
		// earlier branches did.
		if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
			// The camera writes to m_capturePath through EXTRA_OUTPUT, so no data Intent is needed
			// here.
			if (m_capturePath != null && m_capturePath.length() > 0) {
				crop(m_capturePath);
			}

		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Asks the provider for the DATA column to turn the content Uri into a file path.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);

			String picturePath = null;
			// With no cursor, the Uri's own path is used only if it ends in .jpg, .jpeg, .png or
			// .gif; any other ending shows an unsupported-format toast.
			if (cursor == null) {
				if (selectedImage != null) {
					String tmpPath = selectedImage.getPath();
					if ((null != tmpPath) && (tmpPath.endsWith(".jpg")
							|| tmpPath.endsWith(".jpeg") || tmpPath
								.endsWith(".png") || tmpPath.endsWith(".gif"))) {
						picturePath = tmpPath;
					} else {
						Toast.makeText(this, "相片格式不支持", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "相片不能选取", Toast.LENGTH_SHORT).show();
				}
			} else {
				// An empty cursor leaves picturePath null, so nothing is cropped. The cursor is
				// closed on both branches.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				} else {
					Toast.makeText(this, "云相册相片不能选取", Toast.LENGTH_SHORT)
							.show();
				}

				cursor.close();
			}

			if (picturePath != null && !picturePath.equals("")) {
				crop(picturePath);
			}
		} else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			// The cropped file is uploaded from m_sdcardTempFile; the returned data is only
			// checked for null.
			if (!StringUtils.isEmpty(m_sdcardTempFile)) {
				uploadImage(m_sdcardTempFile);
			}
		}
	}
	
	/**
	 * The url is a local file path, turned into a file Uri. Each call picks a new timestamped
	 * output file in CMTool.PIC_DIR and asks for a 227:207 crop scaled to 227 by 207 pixels.
	 */
	private void crop(String url) {
		Uri uri = Uri.parse("file:///" + url);
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		m_sdcardTempFile = CMTool.PIC_DIR + "/"
				+ System.currentTimeMillis() + ".jpg";
		intent.putExtra("output", Uri.parse("file:///" + m_sdcardTempFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 227);
		intent.putExtra("aspectY", 207);
		intent.putExtra("outputX", 227);
		intent.putExtra("outputY", 207);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CROP_IMAGE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void uploadImage(String filePath) {
		try {
			// If compression throws, the uncompressed file is uploaded instead.
			m_filePathStr = FileAccessor.getSmallPicture(filePath);
		} catch (Exception e) {
			System.out.println("压缩图片错误："+e.toString());
			m_filePathStr = filePath;
			e.printStackTrace();
		}
		UploadFileUtil.UploadDotNetImage(m_filePathStr, "fwt",
				"images/custom", new ResultMapCallBack() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						try {
							// Values are joined with "" so a missing key becomes "null" and fails
							// the check instead of throwing. On success the local compressed file,
							// not the network path, is displayed.
							if ("true".equals(map.get("IsSucess") + "")) {
								m_imsgeUrl = map.get("NetFile") + "";
								ImageLoaderUtil.defaultImage(m_headerView,
										"file:///" + m_filePathStr);
							} else {
								m_imsgeUrl = "";
								toast(map.get("ErrorMsg") + "");
							}
							System.out.println("imsgeUrl:"+m_imsgeUrl);
						} catch (Exception e) {
							toast("上传失败");
						}
					}

					@Override
					public void onFailure(String info) {
						toast("上传失败");
					}
				});
	}
	
	protected void getImageFromCamera() {
		// Runs only when external storage is mounted. The picture directory is created if missing,
		// and a timestamped file becomes the capture target.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			String out_file_path = CMTool.PIC_DIR;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			m_capturePath = CMTool.PIC_DIR + "/"
					+ System.currentTimeMillis() + ".jpg";
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(m_capturePath)));
			// Passes "android.intent.extra.videoQuality" as 1 with the capture request.
			getImageByCamera.putExtra(
					"android.intent.extra.videoQuality", 1);
			startActivityForResult(getImageByCamera,
					RESULT_CAMERA_IMAGE);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBtnCancel() {
		// A result is set only in edit mode after a successful submit; otherwise the caller gets
		// the default result.
		if (!StringUtils.isEmpty(m_Id)) {
			if (m_isChange) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
		}
		super.onBtnCancel();
	}
	
	/**
	 * Dereferences m_entity, so it is meant for edit mode; loadData calls it only when m_entity is
	 * non-null.
	 */
	public void FetchFwtserviceId(){
		
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		MyApplication application = (MyApplication) getApplication();
		Call<Object> call = iServerResource.FetchFwtserviceId(m_entity.m_szUid,
				application.m_szSessionId);
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList jsonArray) {
				updateSuccessView();
				List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
				if (!StringUtils.isEmpty(list)) {
					// Only the first entry is used, for the kind ids and detailed content; an
					// empty list leaves the form as loadData set it.
					ServerListEntity entityDetail = list.get(0);
					m_kind1 = entityDetail.m_szKindid1;
					m_kind2 = entityDetail.m_szKindid2;
					m_textServerDescribe.setText(entityDetail.m_szContent);
				}
			}
			@Override
			public void onFailure(String info) {
				// A toast appears only when info equals the string form of Cmd.HttpResultEmpty;
				// other failures are silent.
				if (info != null
						&& info.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					toast("获取失败");
				}
			}
		});
		
	}
	

	
}
