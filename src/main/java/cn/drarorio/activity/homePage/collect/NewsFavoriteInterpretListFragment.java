/*
 * Shows the user's saved policy-interpretation news in a pull-to-refresh list that is paged from
 * the server ten rows at a time. Each row can be opened, picked for a multi-delete, or removed
 * from its own slide-out menu, and the whole list can be deleted at once. m_lists is the one
 * backing store that the adapter, click handlers and network callbacks all read and change, and
 * m_startrow is the server offset that moves with each append or removal. m_bIsRefresh decides
 * whether the next successful fetch replaces the rows or appends to them. HidePopEntity events on
 * EventBus tell the adapter to hide the row menu that is open.
 */
package cn.drarorio.activity.homePage.collect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsNewsMark;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class NewsFavoriteInterpretListFragment extends BaseFragment {

    /**
     * Rows in display order; the click and checkbox handlers index it directly with the list
     * position.
     */
    private List<ImsNewsMark> m_lists = new ArrayList<>();

    private MyAdapter m_adapter;
    private PullRefreshListView m_listview;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;

    private MyApplication m_application;

    /**
     * Offset of the next page requested from the server, grown by each page received and shrunk by
     * each single delete.
     */
    private int m_startrow = 0;
    /**
     * Page size sent to the server; setMore uses the same count of 10 to decide whether more pages
     * may exist.
     */
    private int m_rowcount = 10;
    /**
     * True until the next successful fetch, which then clears the old rows before adding the new
     * ones.
     */
    private boolean m_bIsRefresh = true;

    private int positionTemp = -1;
    private boolean isSingle = false;

    /**
     * Starts again from offset 0. The list is not cleared here, so the old rows stay visible until
     * the response arrives.
     */
    private void setRefresh(){
        m_startrow = 0;
        m_bIsRefresh = true;
        FetchFavoriteList();
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_application = (MyApplication)getActivity().getApplication();

        m_listview = getViewById(R.id.list_news);
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);

        m_adapter = new MyAdapter(getActivity(),m_lists);

        m_listview.setAdapter(m_adapter);

        // Pull down reloads from the start; pull up keeps m_startrow so that the server returns
        // the next page.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchFavoriteList();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The "-1" id makes the adapter hide any open row menu with hideToolsFast before
                // the detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsMark imsNewsMark = m_lists.get(arg2);
                Intent intent = new Intent(getActivity(), NewsInterpretationViewActivity.class);
                intent.putExtra("newsid", imsNewsMark.m_imsNews.m_ulNewsID);
                intent.putExtra("type", "政策解读");
                intent.putExtra("typemark", "favorite");
                intent.putExtra("isCollection", 1L);
                intent.putExtra("isFromMy", true);
                // Request code 33 is checked in onActivityResult, where RESULT_OK reloads the
                // list.
                startActivityForResult(intent,33);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_lists.size() == 0){
                    Toast.makeText(getActivity(),"没有要删除的收藏信息",Toast.LENGTH_LONG).show();
                }else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Passing an empty ID takes the branch in DeleteFavourite's success
                            // handler that clears and reloads the whole list.
                            DeleteFavourite("");
                        }

                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the ticked rows so that an empty selection gets a toast instead of a
                // dialog.
                int nNumber = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected) {
                        nNumber++;
                    }
                }

                if (nNumber == 0) {
                    Toast toast = Toast.makeText(getActivity(), "至少选择一条收藏记录进行删除", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Sends one delete request per ticked row. Rows leave m_lists only in
                            // each request's success callback, so this loop walks the unchanged
                            // list.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected) {
                                    isSingle = true;
                                    DeleteFavourite(m_lists.get(i).m_imsNews.m_ulNewsID +"");
                                }
                            }
                        }
                    });

                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_layoutDel.setVisibility(View.GONE);
                // Rebinding the rows hides their checkboxes. Rows off screen are not rebound, so
                // every row's selection is reset here.
                for (int i = 0; i < m_lists.size(); i++) {
                    m_lists.get(i).m_bSelected = false;
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the delete bar and rebinds the rows, so getView makes each checkbox visible with its
     * stored selection.
     */
    public void setVisible(){
        m_layoutDel.setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }


    @Override
    public int getMainLayout() {
        return R.layout.activity_news_favorite;
    }

    /**
     * Handles pushed packets; only the XNS_IM namespace with the FETCH_FAVORITE command adds a
     * row, and all others are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_FAVORITE")) {
                OnFetchNewsList(InCmdPacket);
            }
        }
    }

    /**
     * Appends one row per packet and leaves m_startrow unchanged, so paging offsets count only
     * rows fetched over HTTP.
     */
    private void OnFetchNewsList(CmdPacket InCmdPacket) {
        ImsNewsMark imsNewsMark = new ImsNewsMark();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, imsNewsMark.m_imsNews);
        m_lists.add(imsNewsMark);
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Requests m_rowcount rows from offset m_startrow for the current session. For example, a
     * first page of 10 sets the offset to 10 and keeps load-more on; a second page of 4 sets it to
     * 14 and turns load-more off.
     */
    private void FetchFavoriteList(){
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call = iNewsResource.GetFavoriteInterpretationNewsList(MyApplication.m_szSessionId,m_startrow+"",m_rowcount+"");
        PolicyViewModel.FetchNewsInterpretation((BaseActivity)getActivity(),call,new ResultArrayCallBack() {
            @Override
            public void onSuccess(List listTemp) {
                // Wraps each returned ImsNews in a fresh ImsNewsMark, so new rows start
                // unselected.
                List<ImsNewsMark> list = new ArrayList<ImsNewsMark>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsMark imsNewsMark = new ImsNewsMark();
                    imsNewsMark.m_imsNews = (ImsNews) listTemp.get(i);
                    list.add(imsNewsMark);
                }
                System.out.println("list:::"+list.size());
                // Resetting the flag here makes later pages append; clearing only on success means
                // the rows never go blank while a request is in flight.
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                updateSuccessView();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_startrow += list.size();
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                onRefreshComplete();
                updateSuccessView();
                // Only an empty-result reply during a refresh empties the list; other failures
                // keep the rows already shown.
                if (string != null && string.equals(Cmd.HttpResultEmpty) && m_bIsRefresh) {
                    m_lists.clear();
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With an ID, a success removes each row whose news ID matches and takes one off m_startrow
     * per removal. For example, 20 loaded rows with one deleted give an offset of 19, which stays
     * aligned with the server's shortened list. With an empty ID, a success clears everything and
     * reloads from offset 0.
     */
    private void DeleteFavourite(final String ulNewsID) {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call = iNewsResource.DeleteMyFavouriteInterpretation(ulNewsID,MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite((BaseActivity)getActivity(),call,new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if(ulNewsID.length()>0){
                    for(int i =0;i<m_lists.size();i++){
                        if(ulNewsID.equals(m_lists.get(i).m_imsNews.m_ulNewsID+"")){
                            m_lists.remove(i);
                            m_startrow--;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    m_lists.clear();
                    setRefresh();
                    m_adapter.notifyDataSetChanged();
                }
                Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String string) {
                toast("取消失败");
            }
        });
    }

    /**
     * Binds rows straight from the outer m_lists. It registers itself with EventBus when
     * constructed, and onDestroy unregisters it. content holds the row menu most recently inflated
     * by showMore.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private Context mContext;
        private View content;

        public MyAdapter(Context mContext, List<ImsNewsMark> data) {
            this.mContext = mContext;
            listContainer = LayoutInflater.from(mContext);
            EventBus.getDefault().register(this);
        }

        /**
         * Acts only while the last menu is still attached to a row. The "-1" id posted by item
         * clicks uses hideToolsFast, and other ids use hideTools.
         */
        @Subscribe
        public void onEventMainThread(HidePopEntity model) {
            if (content != null && content.getParent() != null) {
                if ("-1".equals(model.getId())) {
                    CMTool.hideToolsFast(mContext,content);
                }else {
                    CMTool.hideTools(mContext,content);
                }
            }
        }

        @Override
        public int getCount() {
            return m_lists.size();
        }

        /**
         * The item-click handler reads m_lists by position itself and never calls getItem.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.index_news_list, null);
            }
            final ImsNewsMark result = m_lists.get(position);
            LinearLayout m_layoutBackground = ViewHolder.get(convertView,R.id.layout_background);
            ImageView m_imageIng = ViewHolder.get(convertView,R.id.image_ing);
            TextView m_textTitle = ViewHolder.get(convertView,R.id.text_title);
            TextView m_textName = ViewHolder.get(convertView,R.id.text_name);
            TextView m_textType = ViewHolder.get(convertView,R.id.text_type);
            TextView m_textTime = ViewHolder.get(convertView,R.id.text_time);
            CheckBox m_cbDelete = ViewHolder.get(convertView,R.id.cb_delete);
            ImageView m_imageDetail = ViewHolder.get(convertView,R.id.image_detail);
            ImageView m_imageMore = ViewHolder.get(convertView,R.id.img_more);

            // The listener is replaced on every bind so that a recycled checkbox writes to the row
            // it now shows. Because it is set before setChecked below, that call also writes its
            // value back into m_bSelected.
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        m_lists.get(position).m_bSelected = true;
                    } else {
                        m_lists.get(position).m_bSelected = false;
                    }
                }
            });

            if (m_layoutDel.getVisibility() == View.VISIBLE) {
                m_cbDelete.setVisibility(View.VISIBLE);
                m_cbDelete.setChecked(m_lists.get(position).m_bSelected);
            } else {
                // While the delete bar is hidden, this unticks the box, and through the listener
                // above it also clears this row's m_bSelected.
                m_cbDelete.setChecked(false);
                m_cbDelete.setVisibility(View.GONE);
            }

            m_textName.setText(m_lists.get(position).m_imsNews.m_szTitle);
            // Rows of type "中央" show only the department; others show department, province and
            // city joined by single spaces.
            if(m_lists.get(position).m_imsNews.m_szType.equals("中央")){
                m_textType.setText(m_lists.get(position).m_imsNews.m_szDepartment);
            }else{
                String szType = String.format("%s %s %s",m_lists.get(position).m_imsNews.m_szDepartment,m_lists.get(position).m_imsNews.m_szProvince,m_lists.get(position).m_imsNews.m_szCity);
                m_textType.setText(szType);
            }

            m_textTime.setText(CMTool.getFormatedTimeContact(m_lists.get(position).m_imsNews.m_ulAddTime));

            // Every bind asks the adapter to hide the open menu, so a menu does not stay on a row
            // that has been recycled or rebound.
            EventBus.getDefault().post(new HidePopEntity());

            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView,result,position);
                }
            });

            return convertView;
        }

        /**
         * Closes any earlier menu, then inflates a new one as wide as the screen minus 90dp and
         * adds it to the row's root view, which must be a ViewGroup. On a 1080px-wide screen at
         * density 3, that width is 1080 - 270 = 810px. content is reassigned so later events hide
         * this menu.
         */
        private void showMore(View convertView, ImsNewsMark result,final int position) {
            EventBus.getDefault().post(new HidePopEntity());
            content = listContainer.inflate(R.layout.list_item_server_need_more, null);
            content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext)-CMTool.Dp2Px(mContext, 90),ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup)convertView).addView(content);
            CMTool.showTools(mContext,content);

            LinearLayout layout_none = (LinearLayout) ViewHolder.get(content, R.id.layout_none);
            TextView text_contact = (TextView) ViewHolder.get(content, R.id.text_contact);
            TextView text_addfavorite = (TextView) ViewHolder.get(content, R.id.text_collect);

            // In this list the contact entry is hidden and the collect entry is relabelled to act
            // as remove-from-favorites.
            text_contact.setVisibility(View.GONE);
            text_addfavorite.setText("取消");

            // Tapping the menu's empty area just closes the menu.
            layout_none.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                }
            });

            // Closes the menu before sending the delete request for this row's news ID.
            text_addfavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    DeleteFavourite(result.m_imsNews.m_ulNewsID+"");
                }
            });
        }
    }

    /**
     * Ends both the refresh and the load-more indicators, since either kind of pull can lead here.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null result sets has-more without touching pull-load. A full page of 10 or more keeps
     * loading enabled, and anything shorter marks the end and disables pull-up.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * Unregisters the adapter that registered itself in its constructor; otherwise EventBus would
     * keep holding the adapter, and through it this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_adapter != null) {
            EventBus.getDefault().unregister(m_adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 33 is the request code used when a row's detail screen is opened.
        if (requestCode == 33) {
            if (resultCode == getActivity().RESULT_OK) {
                setRefresh();
            }
        }
    }
}
