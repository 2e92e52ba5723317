/*
 * Turns a list of ServerNeedListEntity into rows that show the title, kind, an urgency tag, the
 * days left until the deadline and the price. Each row's "more" icon opens a panel that is added
 * to the row and kept in m_content. The constructor registers the adapter with the default
 * EventBus, so every HidePopEntity post calls onEventMainThread, which hides that panel. Panel
 * buttons pass codes 3 and 4, with the entity and position, to the listener. Registration follows
 * data-set observers, as in the other adapters.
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

public class ServerListServerNeedAdapter extends BaseAdapter {
	private Context m_Context; // 运行上下文
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource; // 自定义项视图源
	private List<ServerNeedListEntity> m_listItems; // 数据集合
	private ICustomListener m_listener; // 点击事件

	// 事件和View
	private View m_content; // 展开View
	/**
	 * The listener may be null; getView then hides the "more" icon, so the panel, whose buttons
	 * call the listener, can't be opened.
	 */
	public ServerListServerNeedAdapter(Context mContext, List<ServerNeedListEntity> data, int resource,
									   ICustomListener listener) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		m_listener = listener;

		EventBus.getDefault().register(this);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// The constructor has already registered, and a second EventBus register of the same
		// subscriber is rejected.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 重写EventBus接收函数 让“展开区域”隐藏
	 * @param model
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Nothing to hide before the first panel is opened.
		if (m_content == null) {
			return;
		}

		// A panel that isn't in a row is skipped.
		if (m_content.getParent() == null) {
			return;
		}

		// "-1" selects the fast hide; any other id, null included, gets the animated one.
		if ("-1".equals(model.getId())) {
			CMTool.hideToolsFast(m_Context, m_content);
		} else {
			CMTool.hideTools(m_Context, m_content);
		}
	}

	@Override
	public int getCount() {
		// The row count is the data list's size, and the list must not be null.
		return m_listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Entities reach callers only through the listener, not through getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}

		//获取Item布局实体
		final ServerNeedListEntity result = m_listItems.get(position);
		ImageView m_imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView m_imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
		LinearLayout layoutTag = ViewHolder.get(convertView, R.id.layout_tag);
		TextView m_textTag = ViewHolder.get(convertView, R.id.text_tag);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);

		// The icon state is set on every bind because a recycled row keeps whatever the previous
		// item left.
		if (m_listener == null) {
			m_imageMore.setVisibility(View.GONE);
		}else{
			m_imageMore.setVisibility(View.VISIBLE);
		}

		// Only "1" marks an item urgent; INVISIBLE keeps the tag's space so that rows stay
		// aligned.
		if ("1".equals(result.m_szIsurgent)) {
			layoutTag.setVisibility(View.VISIBLE);
		}else{
			layoutTag.setVisibility(View.INVISIBLE);
		}
		//设置“条目”信息
		m_textName.setText(result.m_szTitle);
		// Drops the "：" separator when there is no second kind.
		if(StringUtils.isEmpty(result.m_szKind2)){
			m_textType.setText(result.m_szKind1);
		}else{
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
		}

		// Remaining milliseconds divided by 86,400,000 give whole days, truncated toward zero. For
		// example, 36 h gives 1, "1天后截止"; 20 h or -20 h gives 0, "今天截止"; -30 h gives -1, "已截止".
		long days = result.m_ulResttime / (1000 * 60 * 60 * 24);
		if (0 == days) {
			m_textTime.setText("今天截止");
		} else
			if (days < 0) {
				m_textTime.setText("已截止");
			} else {
				m_textTime.setText(days + "天后截止");
			}
		// Unlike the service rows, the price here has no space after ￥ and no "起".
		m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));

		//通知点击事件 隐藏已展开项目
		EventBus.getDefault().post(new HidePopEntity());
		// A final copy is needed for the anonymous click listener.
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
	 * Posting first hides the previous panel while m_content still refers to it; the new panel
	 * then replaces it, sized to screen width less CMTool.Dp2Px(90).
	 */
	private void showMore(final View convertView, final ServerNeedListEntity result, final int position) {
		//通知点击事件 隐藏已展开项目
		EventBus.getDefault().post(new HidePopEntity());
		// 意向状态展开
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90.0f), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);
		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

		// An empty-area tap only closes the panel.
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
				// Code 3 marks the text_contact button and code 4 marks text_collect; the panel is
				// hidden before the callback.
				m_listener.onCustomListener(3, result, position);
			}
		});
		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});
	}

}
