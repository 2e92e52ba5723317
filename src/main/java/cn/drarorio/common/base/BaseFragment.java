/*
 * Gives fragments the same shell as the activity base: a hidden title bar, a main area from
 * getMainLayout(), and loading and error prompts. The shell is built once in onCreate, and
 * onCreateView returns that same view instance each time. onCreate shows the loading state, then
 * calls initVariables, initViews and loadData in that order. Retrofit calls passed to addRequrst
 * are cancelled in onDestroy, and onActivityResult forwards results to the child fragment that
 * started the request.
 */
package cn.drarorio.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.view.circleprogress.CircleProgress;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {
    protected View m_contentView;

    public LayoutInflater m_inflater;
    private CircleProgress m_ProgressView;

    public LinearLayout m_layoutTitle;
    public LinearLayout m_layoutMain;

    public View m_viewTitle;
    public View m_viewMain;

    public View m_viewPromptLoading;
    public View m_viewPromptLoadingError;

    private List<Call> m_listRequest;
    private List<Call> getM_listRequest() {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<>();
        }

        return m_listRequest;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shell is built here rather than in onCreateView, so subclass hooks can reach views
        // during onCreate. The fragment is already attached at this point, so getActivity() is
        // available.
        m_contentView = this.getActivity().getLayoutInflater().inflate(R.layout.base_activity, null);

        m_inflater = this.getActivity().getLayoutInflater();
        // The content view is not yet attached, so lookups must go through m_contentView.
        m_ProgressView = getViewById(m_contentView, R.id.progress);
        m_ProgressView.startAnim();

        m_layoutTitle = (LinearLayout) getViewById(m_contentView, R.id.view_title);
        m_layoutMain = (LinearLayout) getViewById(m_contentView, R.id.view_main);

        m_viewPromptLoading = (View) getViewById(m_contentView, R.id.prompt_loading);
        m_viewPromptLoadingError = (View) getViewById(m_contentView, R.id.prompt_loading_error);

        m_viewTitle = (RelativeLayout) m_inflater.inflate(R.layout.base_header_title, null);
        m_viewMain = (LinearLayout) m_inflater.inflate(getMainLayout(), null);

        m_layoutTitle.addView(m_viewTitle);
        m_layoutMain.addView(m_viewMain,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs before the subclass hooks, so they start from the loading state with the title
        // hidden.
        init();
        initVariables();
        initViews(savedInstanceState);
        loadData();

        // Registration comes after loadData; the empty @Subscribe method below satisfies
        // EventBus's registration rule.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventAsync(Object params) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return m_contentView;
    }

    protected abstract void initVariables();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData();

    public abstract int getMainLayout();

    public void init(){
        //title
        m_layoutTitle.setVisibility(View.GONE);
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the loading prompt over a hidden main area; the error prompt's visibility is not
     * changed here.
     */
    public void reloadData(){
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);
    }

    public void updateErrorView() {
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.VISIBLE);
    }

    public void updateSuccessView() {
        m_layoutMain.setVisibility(View.VISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    public void updateData(){

    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) m_contentView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void toast(String string){
        Toast.makeText(this.getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    public void addRequrst(Call call) {
        getM_listRequest().add(call);
    }

    /**
     * 页面跳转
     * @param intent
     */
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Every call ever added is cancelled, since entries are never removed.
        if (m_listRequest != null && m_listRequest.size() > 0){
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getChildFragmentManager();
        // the upper 16 bits carry the 1-based index of the child fragment that started the request
        int index = requestCode >> 16;
        // An index of 0 means the request did not come from a child fragment, so nothing is
        // forwarded. For requestCode 0x20005, index is 2, then 1 after the decrement, and the
        // result goes to getFragments().get(1).
        if (index != 0) {
            index--;
            // A null list or an index out of range returns without delivering the result.
            if (fm.getFragments() == null || index < 0
                    || index >= fm.getFragments().size()) {
                return;
            }
            Fragment frag = fm.getFragments().get(index);
            if (frag == null) {
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }
        }
    }

    private void handleResult(Fragment frag, int requestCode, int resultCode,
                              Intent data) {
        // Passes only the lower 16 bits, 5 in the 0x20005 example, then recurses into every
        // non-null child. The whole subtree under the target receives the result, each with the
        // same masked code.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }
}
