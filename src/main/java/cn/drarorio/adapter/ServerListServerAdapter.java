/*
 * Turns either a list of service entries or a list of organization entries into list rows,
 * depending on which constructor built the adapter and the m_bIsOrg flag. getView fills each row's
 * text and image and wires its "more" icon to a showMore variant that inflates a panel, adds it to
 * that row and keeps it in m_content. Every instance registers with the default EventBus, and
 * every HidePopEntity post reaches onEventMainThread, which hides the kept panel. Posts are made
 * on each row bind, on each panel open and on each panel tap. Panel buttons pass codes 3 and 4,
 * with the entity and row position, to the ICustomListener.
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

public class ServerListServerAdapter extends BaseAdapter {
	private Context m_Context; // 运行上下文
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource; // 自定义项视图源
	private List<ServerListEntity> m_listItems; // 数据集合
	private List<ServerOrgEntity> m_orgList; // 数据集合
	private ICustomListener m_listener; // 点击事件

	// 事件和View
	private View m_content; // 展开View
	/**
	 * True only through the first constructor's isMyServer argument; it routes the "more" icon to
	 * showMoreMyServer, which relabels the panel buttons.
	 */
	private boolean m_bIsMyServer; // 是否是我的服务记者专用
	/**
	 * Set only by the org constructor; when true, getCount and getView read m_orgList, and
	 * m_listItems is left unset.
	 */
	private boolean m_bIsOrg; // 是否是我的 机构专用

	/**
	 * Service-list constructor; it registers with EventBus at once, so the instance receives hide
	 * events even before a list attaches it.
	 */
	public ServerListServerAdapter(Context mContext, List<ServerListEntity> data, int resource, boolean isMyServer,
								   ICustomListener listener, String def) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		m_bIsMyServer = isMyServer;
		m_listener = listener;

		EventBus.getDefault().register(this);
	}

	/**
	 * Leaves both flags false, so rows use the plain service showMore panel.
	 */
	public ServerListServerAdapter(Context mContext, List<ServerListEntity> data, int resource, ICustomListener listener) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		m_listener = listener;

		EventBus.getDefault().register(this);
	}


	/**
	 * 重写EventBus接收函数 让“展开区域”隐藏
	 * @param model
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// m_content stays null until the first "more" tap, so there is nothing to hide yet.
		if (m_content == null) {
			return;
		}

		// A panel with no parent is not in any row, so there is nothing on screen to hide.
		if (m_content.getParent() == null) {
			return;
		}

		// An id of "-1" selects the fast hide; any other id, null included, gets CMTool.hideTools.
		if ("-1".equals(model.getId())) {
			CMTool.hideToolsFast(m_Context, m_content);
		} else {
			CMTool.hideTools(m_Context, m_content);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// The constructor has already registered, and EventBus rejects a second register of the
		// same subscriber, so the check is needed.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		// Stops hide events once an observer is removed, for example when a list drops this
		// adapter; a later registerDataSetObserver registers again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Organization-list constructor; pass isOrg true so getCount and getView read orgData.
	 */
	public ServerListServerAdapter(Context mContext, List<ServerOrgEntity> orgData, int resource, boolean isOrg,
								   ICustomListener listener) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_orgList = orgData;
		m_bIsOrg = isOrg;
		m_listener = listener;

		EventBus.getDefault().register(this);
	}

	@Override
	public int getCount() {
		// The count comes from whichever list the mode flag selects.
		if(m_bIsOrg){
			return m_orgList.size();
		}else {
			return m_listItems.size();
		}
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are not exposed here; callers receive the entity only through the listener
		// callbacks.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a fresh row is inflated, with no parent.
		if (convertView == null) {
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}

		//获取Item布局实体
		ImageView m_imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView m_imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);

		// Three row styles: organization rows, "my service" rows (edit panel) and plain service
		// rows.
		if (m_bIsOrg) {
			final ServerOrgEntity result = m_orgList.get(position);
			m_textName.setText(result.m_szAgencyName);
			m_textType.setText("主营：" + result.m_szMainService + "等");
			// The rate is taken as a fraction and truncated to a whole percent, for example 0.956
			// becomes 95.
			m_textCompany.setText("好评率：" + (int)(result.m_dGoodRate * 100) + "%");
			// Organization rows have no price, so the price view is removed from the layout.
			m_textPrice.setVisibility(View.GONE);
			ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
			// Posting on every bind hides an open panel whenever rows are rebound, for example
			// while scrolling reuses a row that holds one.
			EventBus.getDefault().post(new HidePopEntity());
			// The anonymous listener can capture only a final local, so the row view is copied.
			final View finalConvertView = convertView;
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		}else if (m_bIsMyServer) {
			final ServerListEntity result = m_listItems.get(position);
			m_textName.setText(result.m_szName);
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
			m_textCompany.setText(result.m_szCompanyname);
			// Price text is "￥ ", the value formatted by StringUtils.getFormatDouble, then "起".
			m_textPrice.setText("￥ " + StringUtils.getFormatDouble(result.m_szPrice) + "起");
			ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
			EventBus.getDefault().post(new HidePopEntity());
			final View finalConvertView = convertView;
			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreMyServer(finalConvertView, result, position);
				}
			});
		} else {
			final ServerListEntity result = m_listItems.get(position);
			m_textName.setText(result.m_szName);
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
			m_textCompany.setText(result.m_szCompanyname);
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
	 * Posting first hides the current panel while m_content still points to it; once m_content is
	 * reassigned, the hide handler can no longer reach the old panel.
	 */
	private void showMore(final View convertView, final ServerListEntity result, final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		// 意向状态展开
		m_content = m_listContainer.inflate(R.layout.list_item_server_like_more, null);
		// The panel is as wide as the screen less CMTool.Dp2Px(90). For example, if Dp2Px returns
		// 270 on a 1080-pixel screen, the panel is 810 wide and fills the row's height.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90.0f), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		// Shows the panel only after it is added to the row.
		CMTool.showTools(m_Context, m_content);
		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textGood = ViewHolder.get(m_content, R.id.text_good);
		TextView textCount = ViewHolder.get(m_content, R.id.text_count);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
		//设置展开条目信息
		textGood.setText(StringUtils.getFormatDouble100(result.m_szGoodrate) + "%");
		// The exchange count is shown with "次" appended.
		textCount.setText(result.m_ulExchange + "次");
		// A tap on the panel's empty area only closes it.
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
				// Code 3 marks the text_contact button and code 4 marks text_collect; both hide
				// the panel before calling the listener.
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
	 * Organization variant: it uses the need_more layout, which has no rating or count fields to
	 * fill.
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
	 * Same as the service showMore, but the first button reads "编辑" and the second is relabelled
	 * "删除" and then removed from layout.
	 */
	private void showMoreMyServer(final View convertView, final ServerListEntity result, final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		// 意向状态展开
		m_content = m_listContainer.inflate(R.layout.list_item_server_like_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90.0f), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);
		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textGood = ViewHolder.get(m_content, R.id.text_good);
		TextView textCount = ViewHolder.get(m_content, R.id.text_count);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
		textContact.setText("编辑");
		textCollect.setText("删除");
		// While this is GONE, the code-4 listener set below cannot be tapped.
		textCollect.setVisibility(View.GONE);
		// The rate text comes from StringUtils.getFormatDouble100 with "%" appended.
		textGood.setText(StringUtils.getFormatDouble100(result.m_szGoodrate) + "%");
		textCount.setText(result.m_ulExchange + "次");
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
