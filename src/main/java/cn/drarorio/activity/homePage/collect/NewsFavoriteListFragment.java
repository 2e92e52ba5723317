/*
 * Shows the signed-in user's saved news items in a pull-to-refresh list that is fetched from the
 * server a page at a time, and lets the user delete them one at a time, by checked selection, or
 * all at once. FetchFavoriteList fills m_lists, which the fragment, its adapter and the delete
 * handlers all share. m_startrow is the paging offset, and m_isRefresh decides whether the next
 * successful reply replaces the list or extends it. DeleteFavourite sends a delete request and
 * then either edits m_lists locally or reloads from the start. The adapter listens on EventBus for
 * HidePopEntity events to close its per-row action panel, so it must be unregistered in onDestroy.
 */
package cn.drarorio.activity.homePage.collect;

import android.app.Activity;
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
import cn.drarorio.activity.homePage.associationnotice.AssociationNoticeDetailActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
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

/**
 * Fragment hosting the favorites list; the base class drives initViews and loadData, and
 * getMainLayout supplies the layout.
 */
public class NewsFavoriteListFragment extends BaseFragment{

    private MyApplication m_application;
    private PullRefreshListView m_listview;
    private MyAdapter m_adapter;
    /**
     * Backing data for the adapter; every handler changes this one list in place, so each change
     * only needs notifyDataSetChanged.
     */
    private List<ImsNewsMark> m_lists = new ArrayList<ImsNewsMark>();
    /**
     * Start row of the next page request; it grows by each page's size and shrinks by one per row
     * deleted locally, so it keeps matching the rows still on the server.
     */
    private int m_startrow = 0;
    /**
     * Page size requested; setMore compares against the same value 8, written as a literal, to
     * decide whether another page may exist.
     */
    private int m_rowcount = 8;
    /**
     * True when the next successful fetch must clear m_lists first; it starts true so the first
     * load replaces whatever is there.
     */
    private boolean m_isRefresh = true;

    private int positionTemp=-1;
    private boolean isSingle=false;
    //删除收藏相关控件
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle,m_btnDelete,m_btnAllDelete;

    /**
     * Resets paging to the first page and reloads; it is used by pull-down, the first load,
     * delete-all and a returning detail screen.
     */
    private void setRefresh() {

        m_startrow = 0;
        m_isRefresh = true;

        FetchFavoriteList();
    }

    @Override
    protected void initVariables() {

    }

    /**
     * Binds views, attaches the adapter to m_lists, and wires the list gestures and the three
     * delete-bar buttons; m_application must be set here because OnFetchNewsList depends on it.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_application = (MyApplication) getActivity().getApplication();

        m_listview = (PullRefreshListView)getViewById(R.id.list_news);

        //删除收藏相关布局
        m_layoutDel=(RelativeLayout)getViewById(R.id.layout_del);
        m_btnCancle = (TextView)getViewById(R.id.button_cancle);
        m_btnDelete = (TextView)getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView)getViewById(R.id.button_all_delete);


        m_adapter = new MyAdapter(getActivity(), m_lists);
        m_listview.setAdapter(m_adapter);

        // Pull-down restarts from row 0, while pull-up keeps m_startrow and appends because
        // m_isRefresh is false.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchFavoriteList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {

                // An id of "-1" makes the adapter use the fast hide for any open row panel before
                // another screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                ImsNewsMark imsNewsMark = m_lists.get(position);
                // The type string picks the target screen: two fixed values open the notice detail
                // screen, the second also passing a from marker, and any other value, null
                // included, opens the history-view screen marked as a favorite. All three use
                // request code 33 so that onActivityResult can refresh.
                if (imsNewsMark.m_imsNews.m_szType != null && imsNewsMark.m_imsNews.m_szType.equals("通知")) {

                    Intent intent = new Intent(getActivity(), AssociationNoticeDetailActivity.class);
                    intent.putExtra("newsid", imsNewsMark.m_imsNews.m_ulNewsID);
                    intent.putExtra("type", "申报快讯");
                    intent.putExtra("isCollection", imsNewsMark.m_imsNews.m_ulIsCollection);
                    startActivityForResult(intent, 33);
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }else if (imsNewsMark.m_imsNews.m_szType != null && imsNewsMark.m_imsNews.m_szType.equals("assess")) {

                    Intent intent = new Intent(getActivity(), AssociationNoticeDetailActivity.class);
                    intent.putExtra("newsid", imsNewsMark.m_imsNews.m_ulNewsID);
                    intent.putExtra("type", "申报快讯");
                    intent.putExtra("isCollection", imsNewsMark.m_imsNews.m_ulIsCollection);
                    intent.putExtra("from", "assess");
                    startActivityForResult(intent, 33);
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }else {
                    Intent intent = new Intent(getActivity(), NewsHistoryViewActivity.class);
                    intent.putExtra("newsid", imsNewsMark.m_imsNews.m_ulNewsID);
                    intent.putExtra("typemark","favorite");
                    startActivityForResult(intent, 33);
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }



            }
        });

        // Delete-all only proceeds when the list has items; confirming sends an empty id, which
        // DeleteFavourite treats as all favorites.
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否有要删除的收藏信息
                if(m_lists.size()==0){
                    Toast.makeText(getActivity(), "没有要删除的收藏信息", Toast.LENGTH_LONG).show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The empty string makes DeleteFavourite's success branch clear and
                            // reload instead of removing one row.
                            DeleteFavourite("");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        // Checked rows are counted first so that an empty selection shows a toast instead of the
        // dialog.
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是否有选中列表

                int nNumber = 0;

                for(int i=0;i<m_lists.size();i++) {

                    if (m_lists.get(i).m_bSelected) {

                        nNumber += 1;
                    }
                }

                if(nNumber==0){
                    Toast toast=Toast.makeText(getActivity(),"至少选择一条收藏记录进行删除",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Sends one delete request per checked row; each request's success
                            // callback removes its own row by id, so no row is removed here.
                            for(int i=0;i<m_lists.size();i++){

                                if(m_lists.get(i).m_bSelected){

                                    isSingle = true;

                                    DeleteFavourite(""+ m_lists.get(i).m_imsNews.m_ulNewsID);
                                }
                            }
                            //进行删除操作
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }

            }
        });
        // Hides the delete bar and clears every m_bSelected flag; the redraw then hides all
        // checkboxes because getView checks the bar's visibility.
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_layoutDel.setVisibility(View.GONE);
                for(int i=0;i<m_lists.size();i++){
                    m_lists.get(i).m_bSelected=false;
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the delete bar; the redraw makes getView show a checkbox on each row.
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
     * Only a packet in the XNS_IM namespace with the FETCH_FAVORITE command is acted on, and each
     * such packet appends one item.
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
     * Unlike the HTTP path, this appends without touching m_startrow or m_isRefresh.
     */
    private void OnFetchNewsList(CmdPacket InCmdPacket) {

        ImsNewsMark imsNewsMark = new ImsNewsMark();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, imsNewsMark.m_imsNews);
        m_lists.add(imsNewsMark);
        m_adapter.notifyDataSetChanged();
    }

    private void FetchFavoriteList() {

        String szSSID = MyApplication.m_szSessionId;

        Call<Object> call = UtilHttpRequest.getINewsResource().GetFavoriteNewsList(szSSID, ""+m_startrow, ""+m_rowcount);
        // The loading dialog belongs to the host activity, which must be a BaseActivity or this
        // cast throws.
        final BaseActivity loadingDialog = ((BaseActivity) getActivity());
        PolicyViewModel.GetFavoriteNewsList(loadingDialog, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List listTemp) {
                // Wraps each returned news object in a mark so it can carry the per-row selection
                // flag.
                List<ImsNewsMark> list=new ArrayList<>();
                for(int i = 0; i < listTemp.size(); i++) {
                    ImsNewsMark imsNewsMark=new ImsNewsMark();
                    imsNewsMark.m_imsNews = (ImsNews) listTemp.get(i);

                    list.add(imsNewsMark);
                }
                System.out.println("list:::"+list.size());

                // Clearing only once a reply arrives keeps the old rows visible while a pull-down
                // refresh is running.
                if(m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                updateSuccessView();
                onRefreshComplete();
                // Example: with m_startrow at 0, a full page of 8 leaves pull-up enabled and moves
                // m_startrow to 8; a following page of 3 moves it to 11 and turns pull-up off.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_startrow += list.size();
                }
                m_adapter.notifyDataSetChanged();

            }

            // Rows are cleared only when this was a refresh and the message equals
            // Cmd.HttpResultEmpty; other failures keep the current rows. m_isRefresh stays true in
            // this case, so the next fetch still replaces the list.
            @Override
            public void onFailure(String message) {
                updateSuccessView();
                onRefreshComplete();
                if(message != null) {
                    if (m_isRefresh && message.equals(Cmd.HttpResultEmpty)) {
                        m_lists.clear();
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Deletes one news id, or all favorites when newsID is empty, and on success updates m_lists
     * to match.
     */
    private void DeleteFavourite(final String newsID) {
        String szSSID = MyApplication.m_szSessionId;

        Call<Object> call = UtilHttpRequest.getINewsResource().DeleteMyFavourite( newsID,szSSID);
        final BaseActivity loadingDialog = ((BaseActivity) getActivity());
        PolicyViewModel.DeleteMyFavourite(loadingDialog, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // A non-empty id removes the matching row. Decrementing m_startrow stops the next
                // page from skipping a row: after one of 11 loaded rows is removed, the next
                // request starts at 10.
                if(newsID.length()>0){
                    for(int i=0;i<m_lists.size();i++){
                        if(newsID.equals(""+m_lists.get(i).m_imsNews.m_ulNewsID)){
                            m_lists.remove(i);
                            if(m_startrow>0) m_startrow--;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }
                else{
                    // Delete-all empties the list and reloads from row 0, so the list then shows
                    // whatever the server still returns.
                    m_lists.clear();
                    setRefresh();
                    m_adapter.notifyDataSetChanged();
                }
                Toast.makeText(getActivity(),"取消成功" ,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                toast("取消失败");

            }
        });

    }

    /**
     * Ends both the pull-down and the pull-up state, so neither indicator stays visible after any
     * reply.
     */
    private void onRefreshComplete() {

        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Load-more stays enabled only when the page came back full; a null page keeps more-data on
     * without changing whether pull-up is enabled.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            if (mResult.size() >= 8) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * Row adapter over m_lists; it also holds in content the last action panel opened from a row's
     * more button.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater listContainer;
        private View content;

        public MyAdapter(Context context, List<ImsNewsMark> data) {
            mContext = context;
            listContainer = LayoutInflater.from(mContext);
            // This registration pairs with the unregister in onDestroy; until then the bus keeps a
            // reference to the adapter.
            EventBus.getDefault().register(this);
        }

        /**
         * Hides the open action panel only while it is still attached to a row; an id of "-1" uses
         * the fast hide and any other id the normal one.
         */
        @Subscribe
        public void onEventMainThread(HidePopEntity model) {
            if (content != null) {
                if (content.getParent() != null) {
                    if ("-1".equals(model.getId())) {
                        CMTool.hideToolsFast(mContext, content);
                    }else{
                        CMTool.hideTools(mContext, content);
                    }
                }
            }
        }

        public int getCount() {
            return m_lists.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView,	ViewGroup parent) {
            // Rows are recycled, and ViewHolder.get looks up the child views on the reused view.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.index_news_list, null);
            }

            final ImsNewsMark result = m_lists.get(position);
            LinearLayout layout = ViewHolder.get(convertView, R.id.layout_background);
            ImageView imageIng= ViewHolder.get(convertView,R.id.image_ing);
            TextView textTitle = ViewHolder.get(convertView, R.id.text_title);
            TextView m_textName=ViewHolder.get(convertView, R.id.text_name);
            TextView m_textType=ViewHolder.get(convertView, R.id.text_type);
            TextView m_textTime=ViewHolder.get(convertView, R.id.text_time);
            CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
            ImageView imageDetail=ViewHolder.get(convertView, R.id.image_detail);
            final ImageView m_imageMore = ViewHolder.get(convertView, R.id.img_more);

            // The listener is attached before setChecked below, so setChecked also runs it and
            // writes the shown state back into m_bSelected.
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        m_lists.get(position).m_bSelected=true;

                    }else{

                        m_lists.get(position).m_bSelected=false;
                    }
                }
            });

            if(m_layoutDel.getVisibility()==View.VISIBLE){
                m_cbDelete.setVisibility(View.VISIBLE);
                m_cbDelete.setChecked(m_lists.get(position).m_bSelected);
            }else{
                // With the delete bar hidden, unchecking here also clears the row's m_bSelected
                // through the listener set above.
                m_cbDelete.setChecked(false);
                m_cbDelete.setVisibility(View.GONE);
            }

            m_textName.setText(m_lists.get(position).m_imsNews.m_szTitle);

            // One fixed type value shows only the department; other types show department,
            // province and city joined by spaces, and String.format prints "null" for any of those
            // that is missing.
            if("中央".equals(m_lists.get(position).m_imsNews.m_szType)){
                m_textType.setText(m_lists.get(position).m_imsNews.m_szDepartment);
            }else{
                String szType = String.format("%s %s %s",
                        m_lists.get(position).m_imsNews.m_szDepartment,
                        m_lists.get(position).m_imsNews.m_szProvince,
                        m_lists.get(position).m_imsNews.m_szCity);
                m_textType.setText(szType);
            }

            m_textTime.setText(CMTool.getFormatedTimeContact(m_lists.get(position).m_imsNews.m_ulAddTime));


            // Each bind posts a hide event, so an open action panel closes whenever rows are
            // redrawn.
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, result, position);
                }
            });
            return convertView;
        }

        /**
         * Closes any open panel, then inflates a new one, adds it on top of the tapped row, and
         * stores it in content so that later hide events can find it.
         */
        private void showMore( View convertView,final ImsNewsMark result,final int position) {
            EventBus.getDefault().post(new HidePopEntity());
            content = listContainer.inflate(R.layout.list_item_server_need_more, null);
            // Panel width is the screen width minus 90dp, which leaves part of the row uncovered;
            // the height fills the row.
            content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup)convertView).addView(content);
            CMTool.showTools(mContext,content);

            LinearLayout layoutNone = ViewHolder.get(content,R.id.layout_none);
            TextView textContact = ViewHolder.get(content,R.id.text_contact);
            TextView textAddfavorite = ViewHolder.get(content,R.id.text_collect);

            // The contact action is hidden and the collect action is relabelled so that it removes
            // this row's favorite.
            textContact.setVisibility(View.GONE);
            textAddfavorite.setText("取消");
            // Tapping the empty area only closes the panel.
            layoutNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
            }
            });

            textAddfavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                 public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    DeleteFavourite(""+ result.m_imsNews.m_ulNewsID);

            }
            });
        }
    }

    /**
     * Unregisters the adapter that registered itself in its constructor.
     */
    @Override
    public void onDestroy() {
        if (m_adapter != null) {
            EventBus.getDefault().unregister(m_adapter);
        }
        super.onDestroy();
    }

    /**
     * A detail screen started with request code 33 that returns RESULT_OK triggers a reload from
     * the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                setRefresh();
            }
        }

    }
}
