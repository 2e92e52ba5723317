/*
 * Adapts a list of collected entries in one of two modes, service entries or organisation entries,
 * chosen by which constructor is used and fixed by m_bIsOrg. getView binds each row from the list
 * for that mode, posts a HidePopEntity to close any open panel, and points the row's more button
 * at the matching showMore overload. showMore inflates an action panel into the row and forwards
 * contact and cancel taps to the listener with codes 3 and 4. Each HidePopEntity reaches
 * onEventMainThread, which hides the panel last stored in m_viewContent. EventBus registration
 * starts in the constructor and is switched off and on again as data set observers are removed and
 * added.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.database.DataSetObserver;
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
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unchecked")
public class MyServerCollectListAdapter extends BaseAdapter{

	/**
	 * Holds only the panel most recently opened by showMore, so a HidePopEntity can only ever hide
	 * this one view; once showMore replaces it, an earlier panel can no longer be reached through
	 * it.
	 */
	private View m_viewContent;	
	private LayoutInflater m_listContainer;
	private ICustomListener m_listener;
	private Context m_Context;
	private List<ServerListEntity> m_listItems;
	private List<ServerOrgEntity> m_orgList;
	/**
	 * Selects the list that getCount and getView read. The list constructor leaves m_orgList null
	 * and the org constructor leaves m_listItems null, so only the list for the current mode may
	 * be touched.
	 */
	private boolean m_bIsOrg;
	private int m_itemViewResource;
	
	public MyServerCollectListAdapter(Context mContext, List<ServerListEntity> data,
			int resource, ICustomListener listener) {
		m_Context 			= mContext;
		m_listContainer 	= LayoutInflater.from(mContext);
		m_itemViewResource 	= resource;
		m_listItems 		= data;
		m_listener          = listener;
		
		// Registers at construction; registerDataSetObserver checks isRegistered first because
		// EventBus rejects registering the same subscriber twice.
		EventBus.getDefault().register(this);
	}
	
	public MyServerCollectListAdapter(Context mContext, List<ServerOrgEntity> orgData,
			int resource, boolean isOrg, ICustomListener listener) {
		m_Context 			= mContext;
		m_listContainer 	= LayoutInflater.from(mContext);
		m_itemViewResource 	= resource;
		m_listener          = listener;
		m_orgList 		    = orgData;
		m_bIsOrg            = isOrg;
		
		EventBus.getDefault().register(this);
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model)
	{
		if (m_viewContent != null && m_viewContent.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_viewContent);
			} else {
				CMTool.hideTools(m_Context, m_viewContent);
			}
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Unregisters from EventBus whenever any observer is removed, even if others remain; the next
	 * registerDataSetObserver call registers it again.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public int getCount() {
		return m_bIsOrg ? m_orgList.size() : m_listItems.size();
	}

	/**
	 * Returns null and id 0 for every position; rows read their entities straight from the lists
	 * instead.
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
		
		// A row handed back by the list is reused. Inflating with a null root means the layout_
		// attributes on the item layout's root are not applied.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		
		// 获取控件对象
		ImageView  m_imageLine       = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView  m_image           = ViewHolder.get(convertView, R.id.image);
		ImageView  m_imageNew        = ViewHolder.get(convertView, R.id.image_new);
		TextView   m_textName        = ViewHolder.get(convertView, R.id.text_name);
		TextView   m_textType        = ViewHolder.get(convertView, R.id.text_type);
		TextView   m_textCompany     = ViewHolder.get(convertView, R.id.text_company);
		TextView   m_textPrice       = ViewHolder.get(convertView, R.id.text_price);
		ImageView  m_imageMore       = ViewHolder.get(convertView, R.id.image_more);
		
		if (m_bIsOrg) {
			final ServerOrgEntity result = (ServerOrgEntity) m_orgList.get(position);
			
			m_textName.setText(result.m_szCompanyname);
			m_textType.setText("主营：" + result.m_szMainService + "等");
			// The rate is a fraction turned into a whole percentage by truncation: 0.987 becomes
			// 98.7, is cast to 98, and is shown as 98%.
			m_textCompany.setText("好评率：" + ((int)(result.m_dGoodRate * 100) + "%"));
			// Organisation rows carry no price, so the price view is hidden.
			m_textPrice.setVisibility(View.GONE);
			
			ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
			
			// Posting on every bind closes any open panel whenever rows are rebound, for example
			// while scrolling or after a data change.
			EventBus.getDefault().post(new HidePopEntity());
			// The click listener is replaced on each bind, so a recycled row's button always acts
			// on the entity and position it was last bound to.
			final View finalConvertView = convertView;
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		} else {
			final ServerListEntity result = (ServerListEntity) m_listItems.get(position);
			
			m_textName.setText(result.m_szName);
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
			m_textCompany.setText(result.m_szCompanyname);
			// The price goes through StringUtils.getFormatDouble and is shown after ￥ and before
			// 起.
			m_textPrice.setText("￥ " + StringUtils.getFormatDouble(result.m_szPrice) + "起");
			
			ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
			
			EventBus.getDefault().post(new HidePopEntity());
			final View finalConvertView = convertView;
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Opens the action panel on a service row. The hide is posted first and delivered
	 * synchronously, so the old panel still held in m_viewContent closes before the field is
	 * overwritten; reversing these steps would leave that panel open.
	 */
	private void showMore(View convertView, final ServerListEntity result, final int position) {
		// 关闭其他弹出框
		EventBus.getDefault().post(new HidePopEntity());
				
		m_viewContent = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The width is the screen width minus 90 dp in pixels: on a 1080 px screen where 90 dp is
		// 270 px, the panel is 810 px wide, and its height fills the row. The row must be a
		// ViewGroup for the cast that follows.
		m_viewContent.setLayoutParams(new ViewGroup.LayoutParams(
				(CMTool.getScreenWidth(m_Context) - CMTool
						.Dp2Px(m_Context, 90)), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_viewContent);
		CMTool.showTools(m_Context, m_viewContent);
		
		LinearLayout	layoutNone       = ViewHolder.get(m_viewContent, R.id.layout_none);
		TextView		textContact      = ViewHolder.get(m_viewContent, R.id.text_contact);
		TextView		textCollect      = ViewHolder.get(m_viewContent, R.id.text_collect);
		
		// In this collected list the second action is labelled 取消.
		textCollect.setText("取消");
		
		// Tapping the empty area only closes the panel.
		layoutNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		// Both actions close the panel and then pass code 3 (contact) or 4 (cancel) with the
		// entity and its position; m_listener is called without a null check.
		textContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				
				// 3: contact action
				m_listener.onCustomListener(3, result, position);
			}
		});
		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				
				// 4: collect/cancel action
				m_listener.onCustomListener(4, result, position);
			}
		});
	}
	
	/**
	 * Repeats the service-row steps for an organisation row. The listener gets a ServerOrgEntity
	 * under the same codes 3 and 4, so it has to check which entity type arrived.
	 */
	private void showMore(View convertView, final ServerOrgEntity result, final int position) {
		// 关闭其他弹出框
		EventBus.getDefault().post(new HidePopEntity());
				
		m_viewContent = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_viewContent.setLayoutParams(new ViewGroup.LayoutParams(
				(CMTool.getScreenWidth(m_Context) - CMTool
						.Dp2Px(m_Context, 90)), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_viewContent);
		CMTool.showTools(m_Context, m_viewContent);
		
		LinearLayout	layoutNone       = ViewHolder.get(m_viewContent, R.id.layout_none);
		TextView		textContact      = ViewHolder.get(m_viewContent, R.id.text_contact);
		TextView		textCollect      = ViewHolder.get(m_viewContent, R.id.text_collect);
		
		textCollect.setText("取消");
		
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
		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				
				// 4: collect/cancel action
				m_listener.onCustomListener(4, result, position);
			}
		});
	}
}
