/*
 * Lets the user reorder the home-page tool entries by drag and drop and toggle which are shown.
 * The list comes from the JSON saved under "mainpagesort"; missing entries are topped up from the
 * built-in defaults, and an empty result is rebuilt from them. Leaving through onBtnCancel saves
 * the list and posts it on EventBus so other screens can pick up the new order.
 */
package cn.drarorio.activity.homePage;

import android.os.Bundle;

import cn.drarorio.R;
import cn.drarorio.adapter.MainPageSortListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.GridItemTool;
import cn.drarorio.model.GridItemToolEventList;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.dslv.DragSortListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainPageSortActivity extends BaseActivity {

    private DragSortListView         m_listView;           // dragdrop listview
    private List<GridItemTool>       m_lists;              // all data
    private MainPageSortListAdapter  m_adapter;            // adapter
    /**
     * Parallel arrays: index i pairs an icon name with its display name, and both have six
     * entries.
     */
    private String[]                 m_imageF = {"icon_policy", "icon_service", "icon_org", "icon_startup", "icon_assess", "icon_association"};
    private String[]                 m_nameF  = {"政策通", "服务通", "政务通", "创业通", "双软评估", "关于协会"};
    /**
     * from and to are adapter positions; the item is removed before it is inserted so that the
     * list size stays the same and to refers to the list without the item.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            GridItemTool item = (GridItemTool) m_adapter.getItem(from);
            m_adapter.remove(item);
            m_adapter.insert(item, to);
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_main_page_sort;
    }

    @Override
    protected void initVariables() {

        // With nothing saved the default "[]" gives an empty list, which initViews then fills with
        // defaults.
        String listStr = SetMgr.GetString("mainpagesort", "[]");
        m_lists = JsonUtil.convertJsonToList(listStr, new TypeToken<List<GridItemTool>>(){}.getType());

        // Missing entries are appended by position, unchecked: a saved list of 4 gets defaults 4
        // and 5 added, on the assumption that the saved entries stand for the first four defaults.
        if (!StringUtils.isEmpty(m_lists) && m_imageF.length > m_lists.size()) {
            for (int i = m_lists.size();i < m_imageF.length; i ++) {
                GridItemTool entity = new GridItemTool(m_nameF[i], m_imageF[i], false);
                m_lists.add(entity);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("更多");

        updateSuccessView();

        m_listView = (DragSortListView) findViewById(R.id.list_view);
        m_listView.setDropListener(onDrop);

        // Without a saved list all six defaults are added, each checked except "创业通".
        if (StringUtils.isEmpty(m_lists)) {
            m_lists = new ArrayList<>();
            for (int i = 0;i < m_imageF.length; i ++) {
                boolean isCheck = true;
                if (m_nameF[i].equals("创业通")) {
                    isCheck = false;
                }

                GridItemTool entity = new GridItemTool(m_nameF[i], m_imageF[i], isCheck);
                m_lists.add(entity);
            }
        }

        m_adapter = new MainPageSortListAdapter(this, m_lists, R.layout.list_item_main_page_sort);
        m_listView.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onBtnCancel() {

        // The current order and checked states are saved as JSON before the screen closes, and the
        // same list is posted for listeners.
        SetMgr.PutString("mainpagesort", JsonUtil.getJson((Object) m_lists));

        EventBus.getDefault().post(new GridItemToolEventList(m_lists));

        super.onBtnCancel();
    }
}
