/*
 * Turns a list of ServerOrgEntity into rows with agency name, main service, good-rate percent,
 * image, a check icon and a "more" icon. Tapping the check icon calls changeState, which flips the
 * entity's isCheck and refreshes the list, and then reports code 5 to the listener. The "more"
 * icon opens a panel kept in m_content; because the constructor registers with the default
 * EventBus, each HidePopEntity post calls onEventMainThread to hide it. Binds, panel opens and
 * panel taps all post that event.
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
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerListServerOrgAdapter extends BaseAdapter {
	private Context m_Context; // 运行上下文
	private LayoutInflater m_listContainer; // 视图容器
	private List<ServerOrgEntity> m_listItems; // 数据集合
    private int m_itemViewResource; // 自定义项视图源
	private ICustomListener m_listener; // 点击事件

	// 事件和View
	private View m_content; // 展开View
	/**
	 * Static, so it is shared by every instance and outlives any single adapter; changeState
	 * writes it on each toggle.
	 */
	private static ServerOrgEntity lastItemInfo = null; // 用于保存上次点击时的结构体

	/**
	 * Registers with EventBus at once; the check and panel buttons call the listener, so it must
	 * not be null.
	 */
	public ServerListServerOrgAdapter(Context mContext, List<ServerOrgEntity> orgData, int resource, boolean isOrg,
									  ICustomListener listener) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = orgData;
		m_listener = listener;

		EventBus.getDefault().register(this);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Skips registering again, since the constructor already did and EventBus rejects a
		// duplicate.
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
		// Until the first "more" tap there is no panel.
		if (m_content == null) {
			return;
		}

		// A panel that isn't in a row is not hidden.
		if (m_content.getParent() == null) {
			return;
		}

		// "-1" selects the fast hide; any other id, null included, gets CMTool.hideTools.
		if ("-1".equals(model.getId())) {
			CMTool.hideToolsFast(m_Context, m_content);
		} else {
			CMTool.hideTools(m_Context, m_content);
		}
	}

	@Override
	public int getCount() {
		// The row count is the organization list's size.
		return m_listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Entities reach callers only through listener callbacks.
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

		ImageView m_imageCheck = ViewHolder.get(convertView, R.id.image_check);
		ImageView m_imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView m_imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
		//设置“条目”信息
		final ServerOrgEntity result = m_listItems.get(position);
		m_textName.setText(result.m_szAgencyName);
		m_textType.setText("主营：" + result.m_szMainService + "等");
		// The fraction is truncated to a whole percent, for example 0.956 shows "95%".
		m_textCompany.setText("好评率：" + (int)(result.m_dGoodRate * 100) + "%");
		// Organization rows have no price.
		m_textPrice.setVisibility(View.GONE);
		// changeState runs before the callback, so the listener already sees the flipped isCheck.
		m_imageCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeState(result);
				m_listener.onCustomListener(5, result, position);
			}
		});
		// The selected state is reapplied on every bind because recycled rows keep the previous
		// item's state.
		if(result.isCheck){
			m_imageCheck.setSelected(result.isCheck);
		}else {
			m_imageCheck.setSelected(result.isCheck);
		}
		ImageLoaderUtil.defaultImage(m_image, result.m_szImage);

		// Posting on each bind hides an open panel when rows are rebound, including after
		// changeState refreshes the list.
		EventBus.getDefault().post(new HidePopEntity());
		// A final copy is needed for the anonymous listener.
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
	 * Posting first hides the old panel before m_content is pointed at the new one, which is sized
	 * to the screen width less CMTool.Dp2Px(90).
	 */
	private void showMore(final View convertView, final ServerOrgEntity result, final int position) {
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
				// Code 3 marks text_contact and code 4 marks text_collect, each sent after the
				// panel is hidden.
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

	/**
	 * Flips the entity's check state in place, so the change stays on the shared entity in the
	 * caller's list.
	 */
	public void changeState(ServerOrgEntity itemInfo) {
		itemInfo.isCheck = !itemInfo.isCheck; // 将选中状态反转
		lastItemInfo = itemInfo; // 保存这次的点击状态

		// The refresh rebinds the visible rows, which redraws the check icon and, through
		// getView's post, closes any open panel.
		notifyDataSetChanged(); // 刷新listview的子项内容
	}
}
