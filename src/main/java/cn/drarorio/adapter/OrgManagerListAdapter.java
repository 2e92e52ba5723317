/*
 * Shows company rows with name, province, industry and technical field, a check toggle, and a
 * "more" button that slides a one-action panel into the row. Open panels are coordinated through
 * EventBus: getView and showMore post HidePopEntity, and the subscriber hides the panel held in
 * m_content if it is still attached, using the fast hide when the event id is "-1". The
 * subscription starts in the constructor and then follows the list parent's attach and detach.
 * Taps reach the ICustomListener with code 5 for the check toggle and code 3 for the panel's
 * notice action, each with the company and its position.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 机构信息管理列表适配器
 */
public class OrgManagerListAdapter extends BaseAdapter {

    /**
     * Held by reference; changeState flips isCheck on these same objects, so the caller sees the
     * change.
     */
    private List<ImsCompany> m_listItems;   // 机构列表
    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource;         // 自定义项视图源
    private ICustomListener m_listener;
    private Context m_Context;
    /**
     * The panel most recently opened by showMore; only this one is hidden when a HidePopEntity
     * arrives.
     */
    private View m_content;
    /**
     * The parent last seen by getView, so the attach listener is added once per parent rather than
     * on every bind.
     */
    private ViewGroup m_parent;
    /**
     * Static, so it is shared by every instance; changeState writes the last toggled company here.
     */
    private static ImsCompany lastItemInfo = null;

    public OrgManagerListAdapter(Context mContext, List<ImsCompany> orgData, int resource, boolean isOrg, ICustomListener listener) {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = orgData;
        this.m_listener = listener;
        // Registering at construction lets panel-hide events arrive before the list is ever
        // attached.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        // Skips the event when no panel was opened yet or when the panel has no parent.
        if (m_content != null && m_content.getParent() != null) {
            // Calling equals on the literal keeps a null id from throwing and sends it to the
            // normal hide.
            if ("-1".equals(entity.getId())) {
                // 快速隐藏
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Every position returns null, so callers get the company through m_listItems or the
        // listener callback instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        // Ties the bus subscription to the parent's window: it re-registers on attach and
        // unregisters on detach, so a detached list stops receiving hide events.
        if (m_parent != parent) {
            m_parent = parent;
            parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!EventBus.getDefault().isRegistered(OrgManagerListAdapter.this)) {
                        EventBus.getDefault().register(OrgManagerListAdapter.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (EventBus.getDefault().isRegistered(OrgManagerListAdapter.this)) {
                        EventBus.getDefault().unregister(OrgManagerListAdapter.this);
                    }
                }
            });
        }
        final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
        LinearLayout layout = ViewHolder.get(convertView, R.id.layout_allView);
        final ImageView m_imageCheck = ViewHolder.get(convertView, R.id.image_check);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textAddr = ViewHolder.get(convertView, R.id.text_addr);
        TextView m_textIndustry = ViewHolder.get(convertView, R.id.text_industry);
        TextView m_textProduct = ViewHolder.get(convertView, R.id.text_product);
        ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
        final ImsCompany result = m_listItems.get(position);
        m_textName.setText(result.m_strCorpname);
        m_textAddr.setText(result.m_strProvince);
        m_textIndustry.setText(result.m_strIndustry);
        m_textProduct.setText(result.m_strTechfield);
        // The toggle runs before the callback, so the listener receives the company with its new
        // isCheck value.
        m_imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(5, result, position);
            }
        });
        // The selected state is set from isCheck on every bind so a recycled row does not keep the
        // previous company's check.
        if (result.isCheck) {
            m_imageCheck.setSelected(result.isCheck);
        } else {
            m_imageCheck.setSelected(result.isCheck);
        }
        // Each bind posts a hide event built with no arguments, so an open panel is closed
        // whenever rows are rebound, for example while scrolling.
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
     * Closes any open panel first, then inflates a new one as wide as the screen minus 90 dp and
     * adds it to this row. On a 1080 px wide screen where 90 dp converts to 270 px, the panel is
     * 810 px wide.
     */
    private void showMore(View convertView, final ImsCompany result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        // 自定义更多视图
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        // In this list the panel offers a single action, and its label is set to "通知".
        textContact.setVisibility(View.GONE);
        textCollect.setText("通知");
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the panel's empty area only closes it.
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed before the listener gets code 3, so any UI the listener
                // opens is not covered by the panel.
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(3, result, position);
            }
        });
    }

    /**
     * Flips the check flag, stores the company in the shared static, and rebinds every visible row
     * so the check images update.
     */
    public void changeState(ImsCompany itemInfo) {
        itemInfo.isCheck = !itemInfo.isCheck;
        lastItemInfo = itemInfo;
        this.notifyDataSetChanged();
    }

}
