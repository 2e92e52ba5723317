/*
 * Adapts a list of collected need entries, each showing a title, kind, price, an urgent tag and a
 * countdown in days to its deadline. getView binds each row, posts a HidePopEntity to close any
 * open panel, and shows the more button only when a listener was given. showMore inflates an
 * action panel into the row and forwards contact and cancel taps as codes 3 and 4. HidePopEntity
 * events hide the panel last stored in m_viewContent, and EventBus registration follows the adding
 * and removing of data set observers.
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
import cn.drarorio.model.ServerNeedListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unchecked")
public class MyServerCollectListNeedAdapter extends BaseAdapter{

	/**
	 * Only the most recently opened panel; replacing it leaves earlier panels unreachable by hide
	 * events.
	 */
	private View m_viewContent;
	private LayoutInflater m_listContainer;
	private Context m_Context;
	private List<ServerNeedListEntity> m_listItems;
	private int m_itemViewResource;
	
	/**
	 * May be null: getView then hides the more button, which keeps showMore, with its unchecked
	 * listener calls, out of reach.
	 */
	private ICustomListener m_listener;
	
	public MyServerCollectListNeedAdapter(Context mContext, List<ServerNeedListEntity> data,
			int resource, ICustomListener listener) {
		m_Context 			= mContext;
		m_listContainer 	= LayoutInflater.from(mContext);
		m_itemViewResource 	= resource;
		m_listItems 		= data;
		m_listener 		    = listener;
		
		// registerDataSetObserver checks isRegistered before registering again, since EventBus
		// rejects a second registration of the same subscriber.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * Removing any observer stops event delivery until an observer is added again.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	/**
	 * A "-1" id gives the fast hide and any other id the normal one; nothing happens when no panel
	 * exists or it has no parent.
	 */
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
	public int getCount() {
		return m_listItems.size();
	}

	/**
	 * Always null, and ids are always 0; rows read from m_listItems by position.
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
		
		// A view handed back by the list is reused; otherwise the item layout is inflated without
		// a parent.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		
		// 获取控件对象
		final ServerNeedListEntity result = (ServerNeedListEntity) m_listItems.get(position);
		
		ImageView  m_imageLine       = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView  m_image           = ViewHolder.get(convertView, R.id.image);
		ImageView  m_imageNew        = ViewHolder.get(convertView, R.id.image_new);
		TextView   m_textName        = ViewHolder.get(convertView, R.id.text_name);
		TextView   m_textType        = ViewHolder.get(convertView, R.id.text_type);
		TextView   m_textCompany     = ViewHolder.get(convertView, R.id.text_company);
		TextView   m_textPrice       = ViewHolder.get(convertView, R.id.text_price);
		ImageView  m_imageMore       = ViewHolder.get(convertView, R.id.image_more);

		LinearLayout m_layoutTag    = ViewHolder.get(convertView, R.id.layout_tag);
		TextView   m_textTag         = ViewHolder.get(convertView, R.id.text_tag);
		
		TextView  m_textTime         = ViewHolder.get(convertView, R.id.text_time);
		
		if(null == m_listener){
			m_imageMore.setVisibility(View.GONE);
		} else {
			m_imageMore.setVisibility(View.VISIBLE);
		}
		
		// Only an m_szIsurgent of exactly "1" shows the tag; INVISIBLE still takes up layout
		// space, unlike GONE.
		if ("1".equals(result.m_szIsurgent)) {
			m_layoutTag.setVisibility(View.VISIBLE);
		} else {
			m_layoutTag.setVisibility(View.INVISIBLE);
		}
		
		m_textName.setText(result.m_szTitle);
		// When the second kind is empty, only the first kind is shown, with no separator.
		if (StringUtils.isEmpty(result.m_szKind2)) {
			m_textType.setText(result.m_szKind1);
		} else {
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
		}
		
		// Whole days by integer division by 86,400,000 ms, truncating toward zero: 36 hours gives
		// 1 (1天后截止), 20 hours gives 0 (今天截止), and so does minus 20 hours; only 24 hours or more
		// past the deadline gives a negative value (已截止).
		long time = result.m_ulResttime / (60 * 60 * 1000 * 24);
		if (0 == time) {
			m_textTime.setText("今天截止");
		} else if(time < 0){
			m_textTime.setText("已截止");
		} else {
			m_textTime.setText(time + "天后截止");
		}
		
		// The company line is always blank in this list.
		m_textCompany.setText("");

		// The price has no 起 suffix here, unlike the service lists.
		m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));
		
		// Binding a row closes any open panel.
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
	 * The hide is posted before m_viewContent is overwritten, so the previous panel closes first;
	 * the width is the screen width minus 90 dp and the row must be a ViewGroup.
	 */
	private void showMore(View convertView, final ServerNeedListEntity result, final int position) {
		// 关闭其他弹出框
		EventBus.getDefault().post(new HidePopEntity());
		
		m_viewContent = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_viewContent.setLayoutParams(new ViewGroup.LayoutParams(
				(CMTool.getScreenWidth(m_Context) - CMTool
						.Dp2Px(m_Context, 90)), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_viewContent);
		CMTool.showTools(m_Context, m_viewContent);
		
		LinearLayout	layoutNone      = ViewHolder.get(m_viewContent, R.id.layout_none);
		TextView		textContact     = ViewHolder.get(m_viewContent, R.id.text_contact);
		TextView		textCollect     = ViewHolder.get(m_viewContent, R.id.text_collect);
		
		// The second action is labelled 取消 for collected needs.
		textCollect.setText("取消");
		
		layoutNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		// Each action closes the panel, then sends code 3 (contact) or 4 (cancel) with the entity
		// and position.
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
