/*
 * Shows a fixed list of four ways to earn points, built from parallel arrays, inside a scroll view
 * under a fixed daily-login row of "+3". initVariables builds the adapter and the row list, and
 * initViews hands that adapter to the list view, so it relies on initVariables having run first.
 * Each row's action label opens the login screen when the user is not logged in. Otherwise it
 * picks the target screen by comparing the label text against the strings in m_goto.
 */
package cn.drarorio.activity.mine.mycoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.ContactRecommendActivity;
import cn.drarorio.activity.homePage.meeting.MeetingActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.VoteActivity;
import cn.drarorio.activity.mine.mytechnology.MyTechnologyActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.model.CoinModel;
import cn.drarorio.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CoinGetFragment extends BaseFragment {
    private MyListView            m_listviewCoins;
    private CoinGetFragmentAdapter        m_adapter;
    private List<CoinModel>               m_list;
    private CoinModel                     m_model;
    private ScrollView m_scroll;
    private MyApplication m_application;
    /**
     * m_img, m_source, m_add, m_notes and m_goto are read at the same index in initVariables. The
     * loop runs to m_img.length, so each other array needs at least as many entries, or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] m_img = {
            R.mipmap.icon_getcoin_release,//发布技术供应
            R.mipmap.icon_getcoin_signup,//报名参会
            R.mipmap.icon_getcoin_vote,//填写问卷
            R.mipmap.icon_getcoin_invite//邀请好友
    };
    private String[] m_source = {
            "发布技术供应获得积分",
            "报名参会获得积分",
            "填写问卷获得积分",
            "邀请好友获得积分"
    };
    private String[] m_add = {
            "+30",//发布技术供应
            "+30",//报名参会
            "+30",//填写问卷
            "+30"//邀请好友
    };
    private String[] m_notes = {
            "每发布一项可获得30分",
            "报名参会即可获得积分",
            "在线填写问卷即可获得积分",
            "邀请手机通讯录中的好友"
    };
    /**
     * The click handler in getView matches these exact strings to choose a screen. If a label here
     * is changed without changing it there, the button does nothing for a logged-in user.
     */
    private String[] m_goto = {
            "去发布",
            "去报名",
            "去填写",
            "去邀请"
    };
    private TextView m_loginAdd;
    private TextView m_textIntegralAdd;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listviewCoins = (MyListView) getViewById(R.id.list_coin_get);
        // m_adapter comes from initVariables; if it is still null at this point, the list shows
        // nothing.
        m_listviewCoins.setAdapter(m_adapter);
        m_loginAdd=(TextView) getViewById(R.id.text_loginadd);
        m_textIntegralAdd=(TextView) getViewById(R.id.text_integral_add);
        m_loginAdd.setText("每天登陆获得积分");//每天登陆获得积分
        m_textIntegralAdd.setText("+3");
        m_listviewCoins.setFocusable(false);

        m_scroll = (ScrollView) getViewById(R.id.my_scrollview);
        // Runs after the list is attached, so the page opens scrolled to its top.
        m_scroll.smoothScrollTo(0, 0);

        m_listviewCoins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_adapter = new CoinGetFragmentAdapter((BaseActivity) getActivity());
        m_list = new ArrayList<>();

        // One CoinModel is built per index. For example, i = 1 gives the signup icon, "报名参会获得积分",
        // note "报名参会即可获得积分", label "去报名" and "+30".
        for (int i = 0; i < m_img.length; i++) {
            int img = m_img[i];
            String source = m_source[i];
            String note = m_notes[i];
            String mgoto = m_goto[i];
            String add = m_add[i];
            // m_model only ever holds the most recently built row; the list keeps every row.
            m_model = new CoinModel(img, source, note, mgoto, add);
            m_list.add(m_model);

        }

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_coinget_list;
    }

    /**
     * The adapter reads the outer m_list directly, so its row count is whatever initVariables
     * built, four here.
     */
    public class CoinGetFragmentAdapter extends BaseAdapter {

        public BaseActivity context;
        public LayoutInflater inflater;
        public ViewHolder holder;

        public CoinGetFragmentAdapter(BaseActivity context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // This fresh holder is kept only when a new row view is inflated; for a recycled view
            // it is replaced by the holder stored in the tag.
            holder = new ViewHolder();
            final int mposition = i;
            // Inflates and looks up child views only when no recycled view is supplied. The tag
            // stores the holder so that later binds skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_coinget_item, null);
                holder.mImg = (ImageView) view.findViewById(R.id.img_flag);
                holder.mSource = (TextView) view.findViewById(R.id.text_source);
                holder.mtextIntegralAdd = (TextView) view.findViewById(R.id.text_integral_add);
                holder.mNote = (TextView) view.findViewById(R.id.text_notes);
                holder.mGoto = (TextView) view.findViewById(R.id.text_goto);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // All five fields are rewritten on every bind, because a recycled view may still show
            // another row's data.
            holder.mImg.setImageResource(m_list.get(mposition).m_imge);
            holder.mNote.setText(m_list.get(mposition).m_notes);
            holder.mSource.setText(m_list.get(mposition).m_flagSource);
            holder.mtextIntegralAdd.setText(m_list.get(mposition).m_add);
            holder.mGoto.setText(m_list.get(mposition).m_flagGoto);
            // A new listener is set on each bind and replaces the one from an earlier row, so
            // mposition always refers to the row currently shown.
            holder.mGoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked at click time, not at bind time, so a login that happens
                    // after the list was drawn is honored.
                    if (!m_application.IsLogin()) {//未登录
                        jumpActivity(new Intent(context, LoginActvity.class));
                    } else {
                        // If the label matches none of the four strings, the click does nothing.
                        if (m_list.get(mposition).m_flagGoto.equals("去发布")) {
                            jumpActivity(new Intent(getActivity(), MyTechnologyActivity.class));
                        } else if (m_list.get(mposition).m_flagGoto.equals("去报名")) {
                            jumpActivity(new Intent(getActivity(), MeetingActivity.class));
                        } else if (m_list.get(mposition).m_flagGoto.equals("去填写")) {
                            jumpActivity(new Intent(getActivity(), VoteActivity.class));
                        } else if (m_list.get(mposition).m_flagGoto.equals("去邀请")) {
                            jumpActivity(new Intent(getActivity(), ContactRecommendActivity.class));
                        }

                    }
                }

            });
            return view;
        }

        public class ViewHolder {
            public ImageView mImg;
            public TextView mSource;
            public TextView mNote;
            public TextView mGoto;
            public TextView mtextIntegralAdd;
        }
    }
}
