/*
 * Shows the double-software assessment home screen as two fixed grids of three entries each.
 * initViews builds both grids from parallel name and icon arrays and binds each through its own
 * MyFactoryAdapter. Tapping a service-grid entry sends users who are not logged in to
 * LoginActvity. Logged-in users go to the list or status screen chosen by the entry's display
 * name. Tapping a notice-grid entry opens AssessNoticeActivity with a type string and has no login
 * check. Nothing is fetched, so loadData only switches straight to the success view.
 */
package cn.drarorio.activity.homePage.assess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.GridItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 双软评估 <br>
 */

public class AssessActivity extends BaseActivity {

    //应用列表
    private List<GridItem> m_factoryList;
    private MyFactoryAdapter m_adapterTool;
    private MyGridView m_gridviewServer;
    /**
     * Icons are matched to m_nameF by index. Each name in m_nameF is also a case label in the
     * service click switch, so renaming an entry without updating the switch makes its tap do
     * nothing.
     */
    private int[] m_imageF = new int[]{
            R.mipmap.icon_soft_product_assess, R.mipmap.icon_soft_company_assess, R.mipmap.icon_soft_company_annual,
    };
    private String[] m_nameF = new String[]{
            "软件产品评估及认定", "软件企业评估及认定", "软件企业年审申报",
    };

    //通知列表
    private List<GridItem> m_factoryListNotice;
    private MyFactoryAdapter m_adapterToolNotice;
    private MyGridView m_gridviewNotice;
    private int[] m_imageFNotice = new int[]{
            R.mipmap.icon_soft_product_assess_list, R.mipmap.icon_soft_company_assess_list, R.mipmap.icon_soft_company_annual_list,
    };
    /**
     * These are index-matched with m_imageFNotice. The notice click switch maps each name to the
     * shorter type extra that AssessNoticeActivity uses.
     */
    private String[] m_nameFNotice = new String[]{
            "软件产品评估及认定名单", "软件企业评估及认定名单", "软件企业年审通过名单",
    };

    /**
     * Read on every service-grid tap to decide whether the user must log in first.
     */
    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_assess;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("双软评估");
        m_gridviewServer = (MyGridView)findViewById(R.id.gridview_server);
        m_gridviewNotice = (MyGridView)findViewById(R.id.gridview_notice);

        m_factoryList = new ArrayList<>();
        // The loop is bounded by the name array, so each icon array must be at least as long as
        // its name array, or building the GridItem throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < m_nameF.length; i++) {
            GridItem gridItem = new GridItem(m_nameF[i], m_imageF[i]);
            m_factoryList.add(gridItem);
        }
        m_factoryListNotice = new ArrayList<>();
        for (int i = 0; i < m_nameFNotice.length; i++) {
            GridItem gridItem = new GridItem(m_nameFNotice[i], m_imageFNotice[i]);
            m_factoryListNotice.add(gridItem);
        }
        // Each grid gets its own adapter over its own list, so the click handlers can index their
        // list directly by position.
        m_adapterTool = new MyFactoryAdapter(this, m_factoryList);

        m_gridviewServer.setAdapter(m_adapterTool);

        m_adapterToolNotice = new MyFactoryAdapter(this, m_factoryListNotice);

        m_gridviewNotice.setAdapter(m_adapterToolNotice);

        // 设置GirdView项的监听器
        m_gridviewServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes m_factoryList directly because the adapter serves this same
                // list in order.
                GridItem item = m_factoryList.get(position);
                if(StringUtils.isEmpty(item.getName())) return;
                // The login check runs before the switch, so without a login all three entries
                // lead to LoginActvity.
                if (!m_application.IsLogin()) {
                    Intent intent = new Intent(AssessActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                } else {
                    switch (item.getName()){
                        // The product entry first goes to a list of applications. The two company
                        // entries go straight to AssessServerStatusActivity, with their own
                        // display name as the type extra.
                        case "软件产品评估及认定":
                            Intent intent = new Intent(AssessActivity.this, AssessServerListActivity.class);
                            jumpActivity(intent);
                            break;
                        case "软件企业评估及认定":
                            intent = new Intent(AssessActivity.this, AssessServerStatusActivity.class);
                            intent.putExtra("type", "软件企业评估及认定");
                            jumpActivity(intent);
                            break;
                        case "软件企业年审申报":
                            intent = new Intent(AssessActivity.this, AssessServerStatusActivity.class);
                            intent.putExtra("type", "软件企业年审申报");
                            jumpActivity(intent);
                            break;
                            default:
                                break;
                    }
                }
            }

        });

        m_gridviewNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GridItem item = m_factoryListNotice.get(position);
                if(StringUtils.isEmpty(item.getName())) return;
                switch (item.getName()){
                    // The type extra is a shortened key, not the grid label. For example,
                    // "软件产品评估及认定名单" sends "软件产品", which AssessNoticeActivity matches for its title
                    // and sends as the fetch parameter.
                    case "软件产品评估及认定名单":
                        Intent intent = new Intent(AssessActivity.this, AssessNoticeActivity.class);
                        intent.putExtra("type", "软件产品");
                        jumpActivity(intent);
                        break;
                    case "软件企业评估及认定名单":
                        intent = new Intent(AssessActivity.this, AssessNoticeActivity.class);
                        intent.putExtra("type", "软件企业");
                        jumpActivity(intent);
                        break;
                    case "软件企业年审通过名单":
                        intent = new Intent(AssessActivity.this, AssessNoticeActivity.class);
                        intent.putExtra("type", "软件企业年审");
                        jumpActivity(intent);
                        break;
                    default:
                        break;
                }
            }

        });

    }


    @Override
    protected void loadData() {
        // Both grids are static, so there is nothing to load before showing the content.
        updateSuccessView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Adapter used by both grids. It renders each GridItem as an icon plus a name from
     * item_zwt_gridview_small.
     */
    public class MyFactoryAdapter extends BaseAdapter {
        private List<GridItem> list;
        private Context context;
        private LayoutInflater layoutInflater;

        public MyFactoryAdapter(Context context, List<GridItem> list) {
            this.list = list;
            this.context = context;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: a row is inflated and its views looked up only when convertView
         * is null, and the holder is stored in the view's tag. Recycled views read the holder back
         * instead of searching again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_zwt_gridview_small, null);
                holder = new ViewHolder();
                holder.m_layoutItem = (LinearLayout)convertView.findViewById(R.id.layout_item);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.img_mine);
                holder.name = (TextView) convertView
                        .findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Runs on every bind, including recycled views, so each cell's LinearLayout height is
            // set again each time.
            CMTool.setHeightLinearLayout(context,holder.m_layoutItem,10,8,2,1);
            holder.name.setText(list.get(position).getName());

            // An exception while setting the image is caught and ignored, so the name is still
            // shown.
            try {
                holder.imageView.setImageResource(list.get(position).getImage());
            } catch (Exception e) {
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
            private LinearLayout m_layoutItem;
        }
    }

}
