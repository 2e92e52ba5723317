/*
 * Adapts a list of service orders, showing each one's name, creation time, kind, counterpart and
 * price. m_isServer picks whether the counterpart is the user or the agency, and m_type picks the
 * label of the panel's second action, or hides it. The row's more button calls showMore, which
 * inflates an action panel and forwards contact and state taps as codes 3 and 4. HidePopEntity
 * events hide the panel last stored in m_content. EventBus registration starts in the constructor
 * and is then tied to the list view's attach and detach.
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
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unchecked")
public class MyServerDoneListAdapter extends BaseAdapter{

	/**
	 * Only the panel most recently opened by showMore; hide events act on this view alone.
	 */
	private View m_content;	
	private LayoutInflater m_listContainer;
	private ICustomListener m_listener;
	private Context m_Context;
	/**
	 * The last list view seen by getView, so that the attach listener is added only when the
	 * parent changes, not on every bind.
	 */
	private ViewGroup m_parent;
	
	private List<ServerListEntity> m_listItems;
	private int m_itemViewResource;
	/**
	 * "1", "2" and "3" label the panel's second action 确认, 完成 and 评价; any other value, null
	 * included, hides it.
	 */
	private String m_type;
	/**
	 * Only the exact value "server" shows the user as 需求方; anything else shows the agency as 服务机构.
	 */
	private String m_isServer;

	public MyServerDoneListAdapter(Context mContext, List<ServerListEntity> data,
			int resource, ICustomListener listener, String type, String isServer) {
		m_Context 			= mContext;
		m_listContainer 	= LayoutInflater.from(m_Context);
		m_itemViewResource 	= resource;
		m_listItems 		= data;
		m_listener 		    = listener;
		m_type              = type;
		m_isServer          = isServer;
		
		// Later re-registration is guarded by isRegistered, since EventBus rejects registering the
		// same subscriber twice.
		EventBus.getDefault().register(this);
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model)
	{
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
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
		
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		// A listener is added each time a different parent appears; switching back to an earlier
		// parent adds another one alongside the first.
		if (m_parent != parent) {
			m_parent = parent;
			parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				// Registers again when the list is reattached, after the detach below unregistered
				// it.
				@Override
				public void onViewAttachedToWindow(View v) {
					if (!EventBus.getDefault().isRegistered(MyServerDoneListAdapter.this)) {
						EventBus.getDefault().register(MyServerDoneListAdapter.this);
					}
				}

				// Stops hide events while the list is off screen.
				@Override
				public void onViewDetachedFromWindow(View v) {
					if (EventBus.getDefault().isRegistered(MyServerDoneListAdapter.this)) {
						EventBus.getDefault().unregister(MyServerDoneListAdapter.this);
					}
				}
			});
		}
			
		ImageView  m_imageLine      = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView  m_imageNew       = ViewHolder.get(convertView, R.id.image_new);
		TextView   m_textName       = ViewHolder.get(convertView, R.id.text_name);
		TextView   m_textTime       = ViewHolder.get(convertView, R.id.text_time);
		TextView   m_textType       = ViewHolder.get(convertView, R.id.text_type);
		TextView   m_textCompany    = ViewHolder.get(convertView, R.id.text_company);
		TextView   m_textPrice      = ViewHolder.get(convertView, R.id.text_price);
		ImageView  m_imageMore      = ViewHolder.get(convertView, R.id.image_more);

		final ServerListEntity result = (ServerListEntity) m_listItems.get(position);
		
		m_textName.setText(result.m_szServicename);
		
		// The creation time is formatted by CMTool.getNewsFormatedTimeNo after the 创建时间 label.
		m_textTime.setText("创建时间：" + CMTool.getNewsFormatedTimeNo(result.m_ulCreatetime));
		
		m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
		if ("server".equals(m_isServer)) {
			m_textCompany.setText("需求方：" + result.m_szUsername);
		} else {
			m_textCompany.setText("服务机构：" + result.m_szAgencyname);
		}

		// Shown as ￥, the formatted price, then 起, as in the collected service list.
		m_textPrice.setText("￥ " + StringUtils.getFormatDouble(result.m_szPrice) + "起");
		
		// Every bind closes any open panel, so panels do not stay open on rows being rebound.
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
	 * The hide is posted before m_content is overwritten, so the previously open panel closes
	 * first; the panel is then added to the row, which must be a ViewGroup.
	 */
	private void showMore(View convertView, final ServerListEntity result, final int position) {
		// 关闭其他弹出框
		EventBus.getDefault().post(new HidePopEntity());
		
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The width is the screen width minus 90 dp in pixels; for example 1080 px minus 270 px
		// gives 810 px.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(
				(CMTool.getScreenWidth(m_Context) - CMTool
						.Dp2Px(m_Context, 90)), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_content);

		CMTool.showTools(m_Context, m_content);

		LinearLayout	layoutNone     = ViewHolder.get(m_content, R.id.layout_none);
		TextView		textContact    = ViewHolder.get(m_content, R.id.text_contact);
		TextView		textCollect    = ViewHolder.get(m_content, R.id.text_collect);
		
		if ("1".equals(m_type)) {
			textCollect.setText("确认");
			textCollect.setVisibility(View.VISIBLE);
		} else if ("2".equals(m_type)) {
			textCollect.setText("完成");
			textCollect.setVisibility(View.VISIBLE);
		} else if ("3".equals(m_type)) {
			textCollect.setText("评价");
			textCollect.setVisibility(View.VISIBLE);
		} else {
			textCollect.setVisibility(View.GONE);
		}
		
		layoutNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		textContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				
				// 3: contact action
				m_listener.onCustomListener(3, result, position);
			}
		});
		// Only reachable when m_type made this action visible; sends code 4 with the entity and
		// position after closing the panel.
		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				
				// 4: state action (confirm / finish / evaluate)
				m_listener.onCustomListener(4, result, position);
			}
		});
	}
}
