/*
 * Provides a base screen for search pages. onCreate inflates a shared frame, adds a search header
 * and the subclass's content view, then runs the subclass hooks initVariables, initViews and
 * loadData in that order. The frame starts on the loading prompt, and subclasses switch to content
 * or to the error prompt with updateSuccessView and updateErrorView. The back key or back text
 * first closes an open search box, reporting an empty query through action_EditSearch, and
 * finishes the activity only when the box is already closed. Calls handed to addRequrst are
 * cancelled in onDestroy, and EventBus and Baidu statistics follow the lifecycle.
 */
package cn.drarorio.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.adapter.BasePopUpWindowAdapter;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.EditTextWithDel;
import cn.drarorio.view.circleprogress.CircleProgress;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public abstract class BaseSearchActivity extends FragmentActivity {
	public LinearLayout m_layoutActivity;
	
	public View m_viewTitle;
	public View m_viewMain;
	private TextView m_textEmptyTip;
	private RelativeLayout m_layoutIdTop;
	
	public View m_viewPromptLoading;	//正在加载提示布局
	public View m_viewPromptLoadingError;	//加载错误提示布局
	private CircleProgress m_ProgressView;
	
	public LayoutInflater m_inflater;
	public LinearLayout m_layoutMain,m_layoutTitle;
	private TextView m_textTitle;
	private TextView m_textCancel;
	public TextView m_textBack;
	private ImageView m_imageSearch;
	private EditTextWithDel m_editSearch;

	/**
	 * Calls registered through addRequrst, created lazily by getM_listRequest, so the list stays
	 * null until the first call is added, which onDestroy checks before cancelling.
	 */
	private List<Call> m_listRequest ;

	private List<Call> getM_listRequest() {
        if(m_listRequest==null){
            m_listRequest = new ArrayList<Call>();
        }
		return m_listRequest;
	}

	/** 初始化变量 实际用途为super内赋默认值,子类调用时可更改值;注意initVariables操作需要在InitViews方法之前 */
	protected abstract void initVariables();

	/**
	 * 初始化视图View的入口方法<br>
	 * <br>
	 * 此处对各个控件进行findViewById及其他初始化操作，尽量避免在onCreate方法内写//类似的注释，<br>
	 * 尽量使别人一眼看过去就知道这一大段是在做各个控件的初始化操作
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void initViews(Bundle savedInstanceState);
	
	/**
	 * 加载数据
	 */
	protected abstract void loadData();


	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	/**
	 * Unregisters from EventBus, matching the register in onCreate, then cancels every stored call
	 * so no response is handled after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		/**取消EventBus注册**/
		EventBus.getDefault().unregister(this);
		/**取消请求**/
		if(m_listRequest!=null && m_listRequest.size()>0){
			for (Call call:m_listRequest){
				call.cancel();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Statistics are reported only when the app is not built debuggable; if the flag check
		// throws, the catch reports the resume anyway.
		ApplicationInfo ai = getApplicationInfo();
		try {
			if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				StatService.onResume(this);
			}
		} catch (Exception e) {
			StatService.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with onResume: the same debuggable check decides whether the pause is reported.
		ApplicationInfo ai = getApplicationInfo();
		try {
			if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				StatService.onPause(this);
			}
		} catch (Exception e) {
			StatService.onPause(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**实现基础的UI**/
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.base_activity);
		// initBaseView runs first and already calls getMainLayout, so a subclass's getMainLayout
		// cannot rely on fields set in initVariables; initViews and loadData then see a fully
		// built frame showing the loading prompt.
		initBaseView();
		initVariables();
		initViews(savedInstanceState);
		loadData();

		/**注册EventBus**/
		EventBus.getDefault().register(this);

		/**初始化百度统计人数**/
		ApplicationInfo ai = getApplicationInfo();
		try {
			if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				// Sets a 30 session timeout, a log-sending delay of 10 and sending at app start;
				// the catch repeats the same setup when the flag check throws.
				StatService.setAppKey("YOUR_BAIDU_APP_KEY");
				StatService.setSessionTimeOut(30);
				StatService.setOn(this, 1);
				StatService.setLogSenderDelayed(10);
				StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
			}
		} catch (Exception e) {
			StatService.setAppKey("YOUR_BAIDU_APP_KEY");
			StatService.setSessionTimeOut(30);
			StatService.setOn(this, 1);
			StatService.setLogSenderDelayed(10);
			StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		}
	}

	@Subscribe
	public void onEventAsync(Object object){

	}

	/**
	 * 显示右三点pop
	 * @param view
	 * @param listdata
	 * @param listener
	 */
	public void ShowPopupWindow(View view, List<BasePopUpWindowModel> listdata, android.widget.AdapterView.OnItemClickListener listener) {
		LinearLayout mPopLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);
		ImageView m_imageArrow = (ImageView) mPopLayout.findViewById(R.id.image_arrow);
		ListView mlistview = (ListView) mPopLayout.findViewById(R.id.list_popup);
		// Measured with unspecified specs so the inflated layout has sizes before it is shown.
		mPopLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		//设置箭头位置
		int margin_right = CMTool.getWindowsWidth(this) - view.getRight() + view.getWidth() / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_imageArrow.getLayoutParams();
		lp.rightMargin = margin_right;
		m_imageArrow.setLayoutParams(lp);
		
		BasePopUpWindowAdapter adapter = new BasePopUpWindowAdapter(this, listdata, R.layout.list_item_popupwindow);
		mlistview.setAdapter(adapter);
		
		// Created at half the window width, but width and height are then set to MATCH_PARENT, so
		// the translucent 0x33000000 background covers the screen below the anchor.
		final PopupWindow m_popupWindow = new PopupWindow(mPopLayout, CMTool.getWindowsWidth(this)/2, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置允许在外点击消失
		m_popupWindow.setFocusable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景  
		ColorDrawable dw = new ColorDrawable(0x33000000);
		m_popupWindow.setBackgroundDrawable(dw);
		m_popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);  
        // Centres the popup horizontally: with MATCH_PARENT the width term becomes the display
        // width, so for a 1080 px display xoff = 540 - 540 = 0.
        int xoff = wm.getDefaultDisplay().getWidth()/2 - (m_popupWindow.getWidth() == LinearLayout.LayoutParams.MATCH_PARENT ? wm.getDefaultDisplay().getWidth() : m_popupWindow.getWidth())/2;  
		// 以view为锚点下拉显示，x方向偏移xoff个像素
		m_popupWindow.showAsDropDown(view, xoff, 0);

		// Taps on the dimmed area outside the list reach the root layout and close the popup.
		mPopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupWindow.dismiss();
			}
		});
		mlistview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the caller's listener runs, so the listener sees it
				// already dismissed.
				m_popupWindow.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
	}
	
	//设置根布局的背景色
	public void setBackgroundColor(int color){
		m_layoutActivity.setBackgroundColor(color);
	}
	
	private void initBaseView(){
		m_inflater = getLayoutInflater();
		m_layoutActivity = (LinearLayout) findViewById(R.id.activity_base);
		m_ProgressView = getViewById(R.id.progress);
		m_ProgressView.startAnim();
		m_layoutTitle = (LinearLayout) findViewById(R.id.view_title);
		m_layoutMain = (LinearLayout) findViewById(R.id.view_main);
		m_viewPromptLoading = findViewById(R.id.prompt_loading);
		m_viewPromptLoadingError = findViewById(R.id.prompt_loading_error);
		/** 标题栏信息初始化 */
		m_viewTitle = (RelativeLayout) m_inflater.inflate(R.layout.base_header_search, null);
		/** 内容view初始化 */
		m_viewMain = (LinearLayout) m_inflater.inflate(getMainLayout(), null);
		m_layoutTitle.addView(m_viewTitle);
		m_layoutMain.addView(m_viewMain, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// These ids are looked up after the header has been added to the activity, so lookups
		// reach views inside the inflated header.
		m_layoutIdTop = (RelativeLayout) findViewById(R.id.id_top);
		m_textBack = (TextView) findViewById(R.id.text_back);
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
		m_textCancel = (TextView) findViewById(R.id.text_cancel);
		m_textTitle = (TextView) findViewById(R.id.text_title);
		m_imageSearch = (ImageView) findViewById(R.id.image_search);
		m_textBack.setOnClickListener(myOnClickListener);
		m_textCancel.setOnClickListener(myOnClickListener);
		m_imageSearch.setOnClickListener(myOnClickListener);
		m_textEmptyTip=(TextView)findViewById(R.id.m_empty_tip);
		m_textEmptyTip.setOnClickListener(myOnClickListener);
		// Shows the loading prompt before any subclass hook runs.
		init();
		
		m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as the keyboard's search key, passes the current box
				// text to action_EditSearch; returning false leaves the default handling in place.
				action_EditSearch(v,StringUtils.getEditText(m_editSearch));
				return false;
			}});
		m_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
				}
			}
		});
	};
	
	public void init(){
		/** 可显示的内容初始化 */
		/** 默认显示正在加载界面 */
		m_layoutMain.setVisibility(View.INVISIBLE);
		m_viewPromptLoading.setVisibility(View.VISIBLE);
		m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
	}

	public abstract int getMainLayout();
	
	/** 保留的find控件方法 */
	protected <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}

	protected <T extends View> T getViewById(View view, int id) {
		return (T) view.findViewById(id);
	}

	public void updateErrorView() {
		/**更新加载失败界面*/
		m_layoutMain.setVisibility(View.INVISIBLE);
		m_viewPromptLoading.setVisibility(View.INVISIBLE);
		m_viewPromptLoadingError.setVisibility(View.VISIBLE);
	}
	
	public void updateSuccessView() {
		/**更新加载成功界面*/
		m_layoutMain.setVisibility(View.VISIBLE);
		m_viewPromptLoading.setVisibility(View.INVISIBLE);
		m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
	}
	
	public void setHiddenTitleView() {
		// GONE removes the whole title container, search box included, from the layout.
		m_layoutTitle.setVisibility(View.GONE);
	}
	
	public void setEmpty_tip(String tip) {
		m_textEmptyTip.setText(tip);
	}
	
	public void setTitle(String title_str) {
		m_textTitle.setText(title_str);
	}
	
	/**
	 * 显示右侧取消按钮
	 */
	public void setShowRight1(boolean isvisible) {
		if (isvisible) {
			m_textCancel.setVisibility(View.VISIBLE);
		} else {
			m_textCancel.setVisibility(View.GONE);// 不显示
		}
	}
	
	/**
	 * 显示返回按钮
	 */
	public void setShowBack(boolean isvisible) {
		if (isvisible) {
			m_textBack.setVisibility(View.VISIBLE);
		} else {
			m_textBack.setVisibility(View.GONE);// 不显示
		}
	}
	
	/** 标题栏及空提示的点击监听 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case  R.id.text_back:
				back(v);
				break;
			case  R.id.image_search:
				/** 显示搜索框 */
				m_textTitle.setVisibility(View.GONE);
				m_imageSearch.setVisibility(View.GONE);
				m_editSearch.setVisibility(View.VISIBLE);
				m_textCancel.setVisibility(View.VISIBLE);
				break;
			case R.id.text_cancel:
				/**隐藏搜索框*/
				m_editSearch.setVisibility(View.GONE);
				m_textCancel.setVisibility(View.GONE);
				m_textTitle.setVisibility(View.VISIBLE);
				m_imageSearch.setVisibility(View.VISIBLE);
				break;
			case R.id.m_empty_tip:
				// Tapping the empty tip calls action_LoadAgain, which does nothing unless a
				// subclass overrides it.
				action_LoadAgain();
				break;
			default:
				break;
			}
		}
	};
	
	public void onBtnCancel() {
		// While the search box is open, back closes it through the cancel click, clears the text
		// and reports an empty query to action_EditSearch; only with the box closed does the
		// activity finish.
		if (m_editSearch.getVisibility()==View.VISIBLE) {
			m_textCancel.performClick();
			m_editSearch.setText("");
			action_EditSearch(m_editSearch,"");
		} else {
			finish();
		}
	}

	public void back(View v) {
		onBtnCancel();
	}
	
	/**
	 * Empty hooks for subclasses; action_EditSearch receives the box text on editor actions and an
	 * empty string on cancel.
	 */
	public void action_TextSearch(View v,String textString){
		
	}
	
	public void action_EditSearch(View v,String editString){
		
	}
	
	public void action_LoadAgain(){
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The back key is consumed here and routed through onBtnCancel, so it closes the search
		// box before leaving the screen.
		case KeyEvent.KEYCODE_BACK:
			onBtnCancel();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public void toast(String s) {
		Toast.makeText(BaseSearchActivity.this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the call so onDestroy can cancel it.
	 */
	public void addRequrst(Call call){
        getM_listRequest().add(call);
    }

	public void jumpActivity(Intent intent){
		startActivity(intent);
		// Slides the new screen in from the right; finish uses the mirrored animations.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set after super.finish, so leaving slides this screen out to the
		// right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}



}
