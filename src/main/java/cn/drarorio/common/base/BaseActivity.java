/*
 * Gives every screen a shared shell: a title bar, a main area filled from the subclass's
 * getMainLayout(), and loading and error prompts, of which the visibility helpers show one at a
 * time. onCreate builds the shell, then calls the subclass hooks initVariables, initViews and
 * loadData in that order. Title-bar taps and the back key go through a single listener to
 * overridable action_ hooks and onBtnCancel. Retrofit calls passed to addRequrst are cancelled in
 * onDestroy, and the activity is registered with EventBus from onCreate until onDestroy.
 * StatService analytics are set up and reported only when the app is not debuggable.
 */
package cn.drarorio.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.drarorio.view.circleprogress.CircleProgress;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set in initBaseView, so subclasses can use it from initVariables onward.
     */
    public LayoutInflater m_inflater;
    public LinearLayout m_layoutActivity;
    private CircleProgress m_ProgressView;

    public LinearLayout m_layoutTitle;
    public LinearLayout m_layoutMain;

    public View m_viewTitle;
    public View m_viewMain;

    public View m_viewPromptLoading;
    public View m_viewPromptLoadingError;

    private RelativeLayout m_layoutIdTop;
    public TextView m_textBack;
    public TextView m_textTitle;
    public TextView m_textSubtitle;
    public TextView m_textRight1;
    public TextView m_textRight2;
    public ImageView m_right1Image;
    public ImageView m_right2Image;
    private TextView m_textEmptyTip;

    /**
     * Stays null until the first addRequrst, which is why onDestroy checks for null before
     * cancelling.
     */
    private List<Call> m_listRequest;
    private List<Call> getM_listRequest() {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<>();
        }
        return m_listRequest;
    }

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Entries are never removed, so every call ever added is cancelled here, whether or not it
        // already finished.
        if (m_listRequest != null && m_listRequest.size() > 0){
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics run only in non-debuggable builds. If reading the flags throws, the catch
        // reports anyway, so onResume and onPause stay paired.
        ApplicationInfo info = getApplicationInfo();
        try {
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onResume(this);
            }
        } catch (Exception e){
            StatService.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ApplicationInfo info = getApplicationInfo();
        try {
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onPause(this);
            }
        }catch (Exception e){
            StatService.onPause(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the screen opens, even if a field takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The shell layout must be set before initBaseView looks up its views. initBaseView calls
        // getMainLayout() before initVariables runs, so that method must not depend on state that
        // initVariables sets.
        setContentView(R.layout.base_activity);
        initBaseView();
        initVariables();
        initViews(savedInstanceState);
        loadData();

        // Registration comes after loadData, so events posted synchronously during loadData are
        // not delivered to this screen.
        EventBus.getDefault().register(this);

        ApplicationInfo info = getApplicationInfo();
        try {
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                // The catch branch repeats this same configuration, so a failure while reading the
                // flags still leaves analytics configured.
                StatService.setAppKey("YOUR_BAIDU_MTJ_APP_KEY");
                StatService.setSessionTimeOut(30);
                StatService.setOn(this, 1);
                StatService.setLogSenderDelayed(10);
                //设置发送策略和间隔时间。
                StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
            }
        } catch (Exception e){
            StatService.setAppKey("YOUR_BAIDU_MTJ_APP_KEY");
            StatService.setSessionTimeOut(30);
            StatService.setOn(this, 1);
            StatService.setLogSenderDelayed(10);
            //设置发送策略和间隔时间。
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        }
    }

    @Subscribe
    public void onEventAsync(Object params) {
    }

    /**
     * Shows a dimmed full-window menu below anchorView. Tapping outside the list closes it;
     * tapping an item closes it and then calls listener with that item's position.
     */
    public void ShowPopupWindow(View anchorView, List<BasePopUpWindowModel> items, final AdapterView.OnItemClickListener listener){
        LinearLayout layoutMoreRL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);

        ImageView m_imageArrow = (ImageView) layoutMoreRL.findViewById(R.id.image_arrow);
        ListView listView = (ListView)layoutMoreRL.findViewById(R.id.list_popup);
        layoutMoreRL.measure(0, 0);
        // Gives the arrow's distance from the right edge to the anchor's centre. Screen 1080,
        // anchor right 1040, width 80: 1080 - 1040 + 40 = 80. getRight() is relative to the
        // anchor's parent, so this matches the screen only when that parent starts at x = 0.
        int margin = CMTool.getWindowsWidth(this) - anchorView.getRight() + anchorView.getWidth() / 2;
        LinearLayout.LayoutParams lp    =   (LinearLayout.LayoutParams) m_imageArrow.getLayoutParams();
        lp.rightMargin = margin;
        m_imageArrow.setLayoutParams(lp);

        BasePopUpWindowAdapter adapter = new BasePopUpWindowAdapter(this, items, R.layout.list_item_popupwindow);
        listView.setAdapter(adapter);

        // The half-width size given here is replaced just below by FILL_PARENT for both width and
        // height.
        final PopupWindow m_popupWindow = new PopupWindow(layoutMoreRL, CMTool.getWindowsWidth(this)/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making it focusable lets it take the back key and touches; the background drawable lets
        // it be dismissed.
        m_popupWindow.setFocusable(true);
        // Black at alpha 0x33 dims the screen behind the list.
        int alphaColor	    =	0x33000000;
        ColorDrawable dw	=	new ColorDrawable(alphaColor);
        m_popupWindow.setBackgroundDrawable(dw);

        m_popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        m_popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int displayWidth = manager.getDefaultDisplay().getWidth();
        int popupWidth = m_popupWindow.getWidth() == ViewGroup.LayoutParams.FILL_PARENT ? displayWidth : m_popupWindow.getWidth();
        // Width is FILL_PARENT, so popupWidth equals displayWidth and the offset is 0 (1080/2 -
        // 1080/2).
        int xoff = displayWidth / 2 - popupWidth / 2;
        m_popupWindow.showAsDropDown(anchorView, xoff, 0);

        // The root layout fills the window, so a tap on the dimmed area outside the list lands
        // here and closes the menu.
        layoutMoreRL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses the menu first, then forwards the click to the caller's listener.
                m_popupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void setBackgroundColor(int color){
        m_layoutActivity.setBackgroundColor(color);
    }

    /**
     * Finds the shell views, inflates the header and the subclass's main layout into them, wires
     * the title-bar buttons, then shows the loading state. The root of the main layout must be a
     * LinearLayout, or the cast below throws.
     */
    private void initBaseView() {
        m_inflater = this.getLayoutInflater();
        m_layoutActivity = (LinearLayout)this.findViewById(R.id.activity_base);
        m_ProgressView = getViewById(R.id.progress);
        m_ProgressView.startAnim();

        m_layoutTitle = (LinearLayout) findViewById(R.id.view_title);
        m_layoutMain = (LinearLayout) findViewById(R.id.view_main);

        m_viewPromptLoading = (View) findViewById(R.id.prompt_loading);
        m_viewPromptLoadingError = (View) findViewById(R.id.prompt_loading_error);

        m_viewTitle = (RelativeLayout) m_inflater.inflate(R.layout.base_header_title, null);
        m_viewMain = (LinearLayout) m_inflater.inflate(getMainLayout(), null);

        // The header is attached before the lookups below, because findViewById on the activity
        // only sees views already in the hierarchy.
        m_layoutTitle.addView(m_viewTitle);
        m_layoutMain.addView(m_viewMain,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        m_layoutIdTop = (RelativeLayout)findViewById(R.id.id_top);

        m_textBack = (TextView)findViewById(R.id.m_back);
        m_textTitle = (TextView)findViewById(R.id.m_title);
        m_textSubtitle = (TextView)findViewById(R.id.m_subtitle);
        m_textRight1 = (TextView)findViewById(R.id.m_right1);
        m_textRight2 = (TextView)findViewById(R.id.m_right2);
        m_right1Image = (ImageView)findViewById(R.id.m_right1_image);
        m_right2Image = (ImageView)findViewById(R.id.m_right2_image);

        m_textBack.setOnClickListener(myOnClickListener);
        m_textRight1.setOnClickListener(myOnClickListener);
        m_textRight2.setOnClickListener(myOnClickListener);
        m_right1Image.setOnClickListener(myOnClickListener);
        m_right2Image.setOnClickListener(myOnClickListener);

        m_textEmptyTip = (TextView)findViewById(R.id.m_empty_tip);
        // Tapping the empty-tip text goes to action_LoadAgain.
        m_textEmptyTip.setOnClickListener(myOnClickListener);

        init();
    }

    /**
     * Loading state. The main area is INVISIBLE, not GONE, so it keeps its space while the spinner
     * shows.
     */
    public void init(){
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) this.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Error state: only the error prompt is visible.
     */
    public void updateErrorView() {
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * Loaded state: only the main area is visible.
     */
    public void updateSuccessView() {
        m_layoutMain.setVisibility(View.VISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    public void setHiddenTitleView(){
        m_layoutTitle.setVisibility(View.GONE);
    }

    public void setEmpty_tip(String tip){
        m_textEmptyTip.setText(tip);
    }

    public void setTitle(String title_str) {
        m_textTitle.setText(title_str);
    }

    /**
     * A null or empty title leaves the subtitle unchanged; this method never hides it.
     */
    public void setSubtitle(String title_str) {
        if (null != title_str && title_str.length() > 0){
            m_textSubtitle.setVisibility(View.VISIBLE);
            m_textSubtitle.setText(title_str);
        }
    }

    public void setShowRight1(boolean show) {
        if (show) {
            m_textRight1.setVisibility(View.VISIBLE);
        } else {
            m_textRight1.setVisibility(View.GONE);
        }
    }

    public void setShowRight2(boolean show) {
        if (show) {
            m_textRight2.setVisibility(View.VISIBLE);
        } else {
            m_textRight2.setVisibility(View.GONE);
        }
    }

    public void setShowBack(boolean show) {
        if (show) {
            m_textBack.setVisibility(View.VISIBLE);
        } else {
            m_textBack.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the parameter name, this sets whether the button is enabled, not whether it is
     * visible.
     */
    public void setEnabledRight1(boolean show) {
        m_textRight1.setEnabled(show);
    }

    public void setShowRight1Image(boolean show) {
        if (show) {
            m_right1Image.setVisibility(View.VISIBLE);
        } else {
            m_right1Image.setVisibility(View.GONE);
        }
    }

    public void setShowRight2Image(boolean show) {
        if (show) {
            m_right2Image.setVisibility(View.VISIBLE);
        } else {
            m_right2Image.setVisibility(View.GONE);
        }
    }

    /**
     * The title back button and the hardware back key both end here, so overriding this one method
     * intercepts every back action.
     */
    public void onBtnCancel() {
        finish();
    }

    public void back(View v) {
        onBtnCancel();
    }

    public void action_Right1(View v) {

    }

    public void action_Right2(View v) {

    }

    public void setTvRight1(String str){
        m_textRight1.setText(str);
    }

    public void setResourceRight1(int res){
        // Clears the text so that only the background resource shows.
        m_textRight1.setText("");
        m_textRight1.setBackgroundResource(res);
    }

    public void setRight1TvDrawableRight(String title, int res){
        m_textRight1.setText(title);
        Drawable choose_img = getResources().getDrawable(res);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        choose_img.setBounds(0, 0,choose_img.getMinimumWidth(), choose_img.getMinimumHeight());
        m_textRight1.setCompoundDrawables(null, null, choose_img, null);
        m_textRight1.setCompoundDrawablePadding(5);
    }

    public void setRight2TvDrawableRight(String title, int res){
        m_textRight2.setText(title);
        Drawable choose_img = getResources().getDrawable(res);
        choose_img.setBounds(0, 0,choose_img.getMinimumWidth(), choose_img.getMinimumHeight());
        m_textRight2.setCompoundDrawables(null, null, choose_img, null);
        m_textRight2.setCompoundDrawablePadding(5);
    }

    public void action_Right1Image(View v) {

    }

    public void action_Right2Image(View v) {

    }

    public void action_LoadAgain(){

    }

    public void setResourceRight1Image(int res){
        m_right1Image.setImageResource(res);
    }

    public void setResourceRight2Image(int res){
        m_right2Image.setImageResource(res);
    }

    /**
     * Sends each title-bar click to its hook by view id. Most of these hooks are empty here, so a
     * subclass must override them to react.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.m_back:
                    back(v);
                    break;
                case R.id.m_right1:
                    action_Right1(v);
                    break;
                case R.id.m_right2:
                    action_Right2(v);
                    break;
                case R.id.m_right1_image:
                    action_Right1Image(v);
                    break;
                case R.id.m_right2_image:
                    action_Right2Image(v);
                    break;
                case R.id.m_empty_tip:
                    action_LoadAgain();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key is consumed and sent to onBtnCancel; returning true stops the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBtnCancel();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 页面跳转
     * @param intent
     */
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        // The new screen slides in from the right. finish() below plays the reverse slide.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void toast(String string){
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers a call so that onDestroy cancels it.
     */
    public void addRequrst(Call call) {
        getM_listRequest().add(call);
    }

    protected abstract void initVariables();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData();

    /**
     * Called from initBaseView during super.onCreate, before any other subclass hook.
     */
    public abstract int getMainLayout();
}
