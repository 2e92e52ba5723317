/*
 * Lists the two things points can be spent on, built from parallel arrays with the same pattern as
 * the earning list. initVariables fills m_list and creates the adapter, and initViews attaches
 * that adapter to the list view. Unlike the earning list, rows get no click handling. The action
 * label is only recolored, so it is display only.
 */
package cn.drarorio.activity.mine.mycoin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.model.CoinModel;
import cn.drarorio.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CoinPrivilegeFragment extends BaseFragment {
    private MyListView            m_listviewCoins;
    private CoinPrivilegeFragmentAdapter adapter;
    private List<CoinModel>               m_list;
    private CoinModel                     m_model;
    private MyApplication m_application;
    /**
     * The parallel arrays are read at the same index; the row count comes from m_img.length, two
     * here. Each other array needs at least that many entries.
     */
    private int[] m_img = {
            R.mipmap.icon_getcoin_vote,
            R.mipmap.icon_getcoin_release

    };
    private String[] m_source = {
            "现金抽奖积分兑现",
            "6小时*7天推荐排名"
    };
    /**
     * The costs are shown as text exactly as written; nothing parses them or checks them against
     * the user's balance.
     */
    private String[] m_add = {
            "-100",
            "-2000"
    };
    private String[] m_notes = {
            "兑换抽奖机会",
            "服务机构推荐"
    };
    private String[] m_goto = {
            "去兑换",
            "待上线"
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listviewCoins = (MyListView) getViewById(R.id.list_news);
        // adapter is created in initVariables; it must exist before this call for the rows to
        // appear.
        m_listviewCoins.setAdapter(adapter);
        m_listviewCoins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        adapter = new CoinPrivilegeFragmentAdapter((BaseActivity) getActivity());
        m_list = new ArrayList<>();
        // For example, i = 0 gives the vote icon, "现金抽奖积分兑现", note "兑换抽奖机会", label "去兑换" and
        // "-100".
        for (int i = 0; i < m_img.length; i++) {
            String source = m_source[i];
            String note = m_notes[i];
            int image = m_img[i];
            String mgoto = m_goto[i];
            String add = m_add[i];
            m_model = new CoinModel(image, source, note, mgoto, add);
            m_list.add(m_model);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_coinprivilege_list;
    }

    public class CoinPrivilegeFragmentAdapter extends BaseAdapter {

        public BaseActivity context;
        public LayoutInflater inflater;
        public ViewHolder holder;

        public CoinPrivilegeFragmentAdapter(BaseActivity context) {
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
            holder = new ViewHolder();
            final int mposition = i;
            // The row view is inflated only when none is recycled. The holder travels in the view
            // tag so later binds reuse its child lookups.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_coinprivilege_item, null);
                holder.mImg = (ImageView) view.findViewById(R.id.img_flag);
                holder.mNote = (TextView) view.findViewById(R.id.text_notes);
                holder.mSource = (TextView) view.findViewById(R.id.text_source);
                holder.mTextIntegralAdd = (TextView) view.findViewById(R.id.text_integral_add);
                holder.mGoto = (TextView) view.findViewById(R.id.text_goto);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every field is reset on each bind so that a recycled view does not show the previous
            // row's text.
            holder.mImg.setImageResource(m_list.get(mposition).m_imge);
            holder.mNote.setText(m_list.get(mposition).m_notes);
            holder.mSource.setText(m_list.get(mposition).m_flagSource);
            holder.mTextIntegralAdd.setText(m_list.get(mposition).m_add);
            holder.mGoto.setText(m_list.get(mposition).m_flagGoto);
            // The label color is applied on every bind. No listener is set, so tapping the label
            // has no effect.
            holder.mGoto.setTextColor(context.getResources().getColor(R.color.background_color));
            return view;
        }

        public class ViewHolder {
            public ImageView mImg;
            public TextView mSource;
            public TextView mNote, mTextIntegralAdd;
            public TextView mGoto;
        }
    }
}
