/*
 * Shows the policy projects the user follows in a pull-to-refresh list and keeps the shared mark
 * list in m_IMCImpl in step with it. FetchProjectAlert rebuilds that list from the server, sorts
 * it with ImsPolicyAlertComparator and copies it into m_lists for MyAdapter. If the server reports
 * an empty result, the shared list is cleared and recommended projects are loaded instead, with
 * m_bRecommend set. Tapping a row opens SubscribeProjectListActivity for that project. Each row's
 * cancel area asks for confirmation and then calls DeletePolicyAlert, which removes the follow
 * from both lists on success, and returning to this page fetches again.
 */
package cn.drarorio.activity.mine.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsPolicyAlert;
import cn.drarorio.model.ImsPolicyAlertComparator;
import cn.drarorio.model.ImsPolicyAlertMark;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 项目关注：我关注的政策项目（新的在前），与 IMCImpl 的关注表保持一致；
 * 还没有关注时显示推荐项目。点一条看该项目的资讯，"取消订阅"删除这条关注。
 */
public class SubscribeProjectFragment extends BaseFragment {

    private MyApplication m_application;
    private PullRefreshListView m_listView;
    private MyAdapter m_adapter;
    /**
     * Filled in place and read by MyAdapter; it is never replaced.
     */
    private List<ImsPolicyAlert> m_lists = new ArrayList<>();
    private boolean m_bRecommend;       // 列表里是推荐项目
    /**
     * False until the first onResume, which follows loadData's own fetch, so the first resume does
     * not fetch twice.
     */
    private boolean m_bResumed;         // 第一次 onResume 之后，回到本页时刷新

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_adapter = new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = getViewById(R.id.list_view);
        m_listView.setAdapter(m_adapter);
        // Only pull-down refresh is used; onLoad just closes the footer.
        m_listView.setPullLoadEnabled(false);
        m_listView.UpdateEmptyView("暂无关注");
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                FetchProjectAlert();
            }

            @Override
            public void onLoad() {
                m_listView.onLoadComplete();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes m_lists directly, which assumes no header rows before the
                // data.
                ImsPolicyAlert alert = m_lists.get(position);
                Intent intent = new Intent(getActivity(), SubscribeProjectListActivity.class);
                // Passes the project's policy ID, whereas cancelling uses the follow record's
                // m_ulID.
                intent.putExtra("policyid", alert.m_ulPolicyID);
                intent.putExtra("matchnum", alert.m_ulMatchNum);
                intent.putExtra("title", alert.m_szTitle);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        m_listView.startFirst();
        FetchProjectAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again when coming back from another screen, for example after following a
        // project in SubscribeProjectActivity.
        if (m_bResumed) {
            FetchProjectAlert();
        }
        m_bResumed = true;
    }

    private void FetchProjectAlert() {
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchProjectAlert(MyApplication.m_szSessionId);
        PolicyViewModel.FetchProjectAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Cleared and refilled in place, so other holders of this shared list, such as
                // IsFollowed in SubscribeProjectActivity, see the server's current follows.
                List<ImsPolicyAlertMark> markList = m_application.m_IMCImpl.GetPolicyAlertMark();
                markList.clear();
                for (Object item : list) {
                    ImsPolicyAlertMark mark = new ImsPolicyAlertMark();
                    mark.m_ImsPolicyAlert = (ImsPolicyAlert) item;
                    markList.add(mark);
                }
                // Sorted before copying, so m_lists shows the comparator's order.
                Collections.sort(markList, new ImsPolicyAlertComparator());

                m_bRecommend = false;
                m_lists.clear();
                for (ImsPolicyAlertMark mark : markList) {
                    m_lists.add(mark.m_ImsPolicyAlert);
                }
                ShowList();
            }

            @Override
            public void onFailure(String errMsg) {
                // Cmd.HttpResultEmpty is treated as "no follows": the shared list is cleared and
                // recommendations are fetched. Other errors keep the current rows and only end the
                // refresh.
                if (Cmd.HttpResultEmpty.equals(errMsg)) {
                    // 还没有关注：显示推荐项目
                    m_application.m_IMCImpl.GetPolicyAlertMark().clear();
                    FetchProjectAlertRecommend();
                } else {
                    ShowList();
                }
            }
        });
    }

    private void FetchProjectAlertRecommend() {
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchProjectAlertRecommend();
        PolicyViewModel.FetchProjectAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                m_bRecommend = true;
                m_lists.clear();
                for (Object item : list) {
                    m_lists.add((ImsPolicyAlert) item);
                }
                ShowList();
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure no project is shown, so the "暂无关注" empty view appears.
                m_bRecommend = false;
                m_lists.clear();
                ShowList();
            }
        });
    }

    private void DeletePolicyAlert(final ImsPolicyAlert alert) {
        // Deletes by the follow record's m_ulID, sent as a string; the reply is read as a map
        // whose contents are not used.
        Call<Object> call = UtilHttpRequest.getINewsResource().DeletePolicyAlert("" + alert.m_ulID, MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                List<ImsPolicyAlertMark> markList = m_application.m_IMCImpl.GetPolicyAlertMark();
                // The loop runs backwards so removals do not skip entries, and every mark with
                // this record ID is removed.
                for (int i = markList.size() - 1; i >= 0; i--) {
                    if (markList.get(i).m_ImsPolicyAlert.m_ulID == alert.m_ulID) {
                        markList.remove(i);
                    }
                }
                // Removes the exact alert object that is bound to the tapped row.
                m_lists.remove(alert);
                ShowList();
                toast("取消成功");
            }

            @Override
            public void onFailure(String errMsg) {
                toast("取消失败");
            }
        });
    }

    private void ShowList() {
        // Ends the page's loading state, closes the pull header and redraws from m_lists; every
        // fetch path ends here.
        updateSuccessView();
        m_listView.onComplete();
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 一行一个关注的项目：标题、新增个数（有新增时高亮）、取消
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_lists.size();
        }

        @Override
        public Object getItem(int position) {
            return m_lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the policy subscription row layout, in which only the title, the count
                // and the cancel area are used here.
                convertView = m_inflater.inflate(R.layout.list_item_subscribe_policy, null);
            }
            final ImsPolicyAlert result = m_lists.get(position);

            TextView textTitle = ViewHolder.get(convertView, R.id.text_place);
            TextView textRegion = ViewHolder.get(convertView, R.id.text_region);
            TextView textClass = ViewHolder.get(convertView, R.id.text_class);
            TextView textNum = ViewHolder.get(convertView, R.id.text_num);
            LinearLayout layoutNum = ViewHolder.get(convertView, R.id.layout_num);
            LinearLayout layoutCancle = ViewHolder.get(convertView, R.id.m_layout_cancle);

            // A non-zero match count selects the "new" background and shows the count; for
            // example, 3 gives "新增3". A count of zero hides it.
            convertView.setBackgroundResource(result.m_ulMatchNum == 0 ?
                    R.drawable.selector_shape_round_sharp_no_border : R.drawable.selector_subscribe_new);
            textTitle.setText(result.m_szTitle);
            // Hidden on every bind, so recycled rows never show these fields.
            textRegion.setVisibility(View.GONE);
            textClass.setVisibility(View.GONE);
            layoutNum.setVisibility(result.m_ulMatchNum == 0 ? View.GONE : View.VISIBLE);
            textNum.setText(String.format("新增%d", result.m_ulMatchNum));

            // A new listener is set on each bind, so it captures this row's alert rather than the
            // alert of a row that was recycled.
            layoutCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recommended projects are not the user's follows, so cancelling one is
                    // refused without sending a request.
                    if (m_bRecommend) {
                        toast("推荐项目不能取消");
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("确定取消关注该项目？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeletePolicyAlert(result);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });
            return convertView;
        }
    }
}
