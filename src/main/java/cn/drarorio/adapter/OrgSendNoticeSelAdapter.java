/*
 * Lists chosen companies with industry and technical-field lines, a call button, a delete button,
 * and a "more" panel whose only action is delete. Both delete paths report code 4 with the company
 * and its position to the ICustomListener; removing the company from the list is up to the caller.
 * Open panels are hidden through EventBus as in the other panel list, but here the subscription
 * follows the registration of data-set observers rather than the view's attach state. The call
 * button dials the company's mobile number, or its telephone number when no mobile is set.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通知机构列表适配器
 */
public class OrgSendNoticeSelAdapter extends BaseAdapter {

    private List<ImsCompany> m_listItems;   // 机构列表
    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource;         // 自定义项视图源
    private ICustomListener m_listener;
    private Context m_Context;
    /**
     * Static, so it is shared by every instance; changeState writes the last toggled company here.
     */
    private static ImsCompany lastItemInfo = null;
    /**
     * The panel most recently opened by showMore; only this one is hidden by incoming events.
     */
    private View m_content;

    public OrgSendNoticeSelAdapter(Context mContext, List<ImsCompany> orgData, int resource, ICustomListener listener) {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = orgData;
        this.m_listener = listener;
        // Registering here lets hide events arrive before any list view adopts the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // When a list view attaches the adapter it registers an observer, which re-subscribes the
        // adapter to the bus if an earlier unregister dropped it.
        super.registerDataSetObserver(observer);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Any single observer removal ends the bus subscription, even if other observers remain
        // registered.
        super.unregisterDataSetObserver(observer);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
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
        final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
        final TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
        LinearLayout m_layoutCall = ViewHolder.get(convertView, R.id.layout_call);
        final ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
        ImageView m_imageDel = ViewHolder.get(convertView, R.id.image_del);
        final ImsCompany result = m_listItems.get(position);
        m_textName.setText(result.m_strCorpname);
        m_textType.setText("所属行业：" + result.m_strIndustry);
        m_textCompany.setText("技术领域：" + result.m_strTechfield);

        // This list has no price, so the view is hidden on every bind, including recycled rows.
        m_textPrice.setVisibility(View.GONE);

        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone;
                // The mobile number wins when both are set. With an empty mobile and a non-empty
                // telephone, the telephone is dialled. With both empty, only a toast appears and
                // no dial intent is built.
                if (!StringUtils.isEmpty(result.m_strMobile)) {
                    phone = result.m_strMobile;
                } else if (!StringUtils.isEmpty(result.m_strTelephone)) {
                    phone = result.m_strTelephone;
                } else {
                    Toast.makeText(m_Context, "该企业未留电话", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. Any exception, such as the absence of an app that can dial, is
                    // swallowed, so the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    m_Context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        m_imageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same code 4 as the panel's delete action, so the listener handles both
                // paths alike.
                m_listener.onCustomListener(4, result, position);
            }
        });

        // Each bind posts a hide event built with no arguments, so an open panel is closed
        // whenever rows are rebound.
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
     * Flips the check flag, stores the company in the shared static, and rebinds every visible
     * row.
     */
    public void changeState(ImsCompany itemInfo) {
        itemInfo.isCheck = !itemInfo.isCheck;
        lastItemInfo = itemInfo;
        this.notifyDataSetChanged();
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
        textContact.setVisibility(View.GONE);
        // Here the panel's one action is labelled "删除" and leads to the same delete callback as
        // the row's delete icon.
        textCollect.setText("删除");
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
                // The panel is closed before the listener gets code 4, so the caller can remove
                // the row without leaving the panel behind.
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }

}
