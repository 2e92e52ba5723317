/*
 * Binds ServerNeedListEntity rows into a recycled item layout and, when a row's more button is
 * tapped, adds an action panel inside that row. getView fills the row's text and wires the more
 * button to showMore, which inflates the panel, keeps it in m_content and sends its two button
 * taps to the ICustomListener as action codes 3 and 4. Closing the panel goes through EventBus,
 * where each HidePopEntity post reaches onEventMainThread and it hides m_content. The adapter is
 * subscribed only while a panel is open, because showMore registers it and the handler unregisters
 * it on the first event it receives.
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
import cn.drarorio.model.ServerNeedListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的任务 有求列表AdapterList
 * 
 */
public class MyServerDoneNeedListAdapter extends BaseAdapter
{
	private Context							m_Context;
	private LayoutInflater					m_listContainer;
	// 布局id
	private int								m_itemViewResource;
	private ICustomListener					m_listener;
	/**
	 * Panel most recently inflated by showMore and the only view onEventMainThread hides; it stays
	 * null until a panel is first opened.
	 */
	private View							m_content = null;
	/**
	 * Picks the label of the panel's second button in showMore: "1", "2" and "3" each set a label,
	 * and any other value leaves the label from the layout.
	 */
	private String							m_type;
	/**
	 * Held exactly as passed in, and getCount and getView read it on every call.
	 */
	final private List<ServerNeedListEntity>	m_listItems;

	public MyServerDoneNeedListAdapter( Context mContext, List<ServerNeedListEntity> data, int resource, ICustomListener listener, String type )
	{
		this.m_Context = mContext;
		m_listContainer = LayoutInflater.from( mContext );
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type = type;
	}

	@Subscribe
	public void onEventMainThread( HidePopEntity model )
	{
		// Unregisters before anything else, so one event ends the subscription even when there is
		// nothing to hide; showMore registers again for the next panel.
		EventBus.getDefault().unregister( this );
		// Nothing to hide when no panel has been opened yet or the panel is no longer attached to
		// a row.
		if ( m_content == null || m_content.getParent() == null )
		{
			return;
		}
		// An id of "-1" selects hideToolsFast; any other id goes to hideTools.
		if ( "-1".equals( model.getId() ) )
		{
			CMTool.hideToolsFast( m_Context, m_content );
		}
		else
		{
			CMTool.hideTools( m_Context, m_content );
		}
	}

	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem( int arg0 )
	{ 
		// Returns null for every position; the entity reaches the listener from showMore instead.
		return null;
	}

	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		// 自定义视图 通过convertView为null,刷新时不刷新缓存为null 刷新还是原来控件
		if( convertView == null )
		{
			// Inflated without a parent; a recycled view is reused as it is, and the fields set
			// below are overwritten on each bind.
			convertView = m_listContainer.inflate( m_itemViewResource, null );
		}
		// 获取list_item布局文件的视图
		final ServerNeedListEntity result = m_listItems.get( position );
		ImageView imageLine = ViewHolder.get( convertView, R.id.imgage_line );
		ImageView imageIcon = ViewHolder.get( convertView, R.id.image );
		ImageView imageNew = ViewHolder.get( convertView, R.id.image_new );
		TextView m_textName = ViewHolder.get( convertView, R.id.text_name );
		TextView m_textType = ViewHolder.get( convertView, R.id.text_type );
		TextView m_textCompany = ViewHolder.get( convertView, R.id.text_company );
		TextView m_textPrice = ViewHolder.get( convertView, R.id.text_price );
		ImageView m_imageMore = ViewHolder.get( convertView, R.id.image_more );
		LinearLayout layoutTag = ViewHolder.get( convertView, R.id.layout_tag );
		TextView textTag = ViewHolder.get( convertView, R.id.text_tag );
		TextView m_textTime = ViewHolder.get( convertView, R.id.text_time );
		// With no listener the more button is removed, so showMore, whose buttons call m_listener,
		// can't be reached from this row.
		if ( m_listener == null )
		{
			m_imageMore.setVisibility( View.GONE );
		}
		else
		{
			m_imageMore.setVisibility( View.VISIBLE );
		}
		// The urgent tag shows only for "1", and INVISIBLE keeps its space in the layout, unlike
		// GONE.
		if ( "1".equals( result.m_szIsurgent ) )
		{
			layoutTag.setVisibility( View.VISIBLE );
		}
		else
		{
			layoutTag.setVisibility( View.INVISIBLE );
		}

		m_textName.setText( result.m_szContent );
		// An empty second kind shows the first kind alone; otherwise both are joined with a
		// full-width colon, so kinds A and B give "A：B".
		if ( StringUtils.isEmpty( result.m_szKind2 ) )
		{
			m_textType.setText( result.m_szKind1 );
		}
		else
		{
			m_textType.setText( result.m_szKind1 + "：" + result.m_szKind2 );
		}
		// The divisor is one day in milliseconds and integer division truncates toward zero:
		// 216,000,000 (2.5 days) gives 2 and "2天后截止", anything strictly between minus and plus one
		// day gives 0 and "今天截止", and -129,600,000 (-1.5 days) gives -1 and "已截止".
		long time = result.m_ulResttime / ( 24 * 60 * 60 * 1000 );
		if ( 0 == time )
		{
			m_textTime.setText( "今天截止" );
		}
		else if ( time < 0 )
		{
			m_textTime.setText( "已截止" );
		}
		else
		{
			m_textTime.setText( time + "天后截止" );
		}

		m_textCompany.setText( result.m_szUsername );
		m_textPrice.setText( "￥" + StringUtils.getFormatDouble( result.m_szPrice ) );
		// 隐藏更多
		EventBus.getDefault().post( new HidePopEntity() );
		// Each bind sets a new click listener, so a recycled row always opens the panel with the
		// entity and position it was last bound to.
		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				showMore( finalConvertView, result, position );
			}
		} );
		return convertView;
	}

	/**
	 * The hide event is posted before m_content is replaced, so with EventBus's default delivery
	 * on the posting thread, a handler that receives it hides the previously opened panel, not the
	 * new one.
	 */
	private void showMore( View convertView, final ServerNeedListEntity result, final int position )
	{
		// 隐藏更多
		EventBus.getDefault().post( new HidePopEntity() );
		// While a panel is open this adapter is registered on the default bus, so every
		// HidePopEntity posted reaches it, including events posted by the other list adapters.
		if ( !EventBus.getDefault().isRegistered( this ) )
		{
			// Checked because EventBus throws when a subscriber registers a second time.
			EventBus.getDefault().register( this );
		}
		m_content = m_listContainer.inflate( R.layout.list_item_server_need_more, null );
		// The panel is the screen width less 90 dp: on a 1080-pixel screen where Dp2Px gives 270
		// for 90, it is 810 pixels wide.
		m_content.setLayoutParams( new ViewGroup.LayoutParams( CMTool.getScreenWidth( m_Context ) - CMTool.Dp2Px( m_Context, 90 ), ViewGroup.LayoutParams.MATCH_PARENT ) );
		( ( ViewGroup ) convertView ).addView( m_content );
		CMTool.showTools( m_Context, m_content );
		LinearLayout layoutNone = ViewHolder.get( m_content, R.id.layout_none );
		TextView textContact = ViewHolder.get( m_content, R.id.text_contact );
		TextView textCollect = ViewHolder.get( m_content, R.id.text_collect );
		if ( "1".equals( m_type ) )
		{
			textCollect.setText( "确认" );
		}
		else if ( "2".equals( m_type ) )
		{
			textCollect.setText( "完成" );
		}
		else if ( "3".equals( m_type ) )
		{
			textCollect.setText( "评价" );
		}
		// 点击空白区域隐藏
		layoutNone.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				EventBus.getDefault().post( new HidePopEntity() );
			}
		} );
		// 联系
		textContact.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				EventBus.getDefault().post( new HidePopEntity() );
				// Code 3 comes from the contact button and 4 from the second button; m_listener is
				// non-null here because the more button is hidden when it is null.
				m_listener.onCustomListener( 3, result, position );
			}
		} );

		textCollect.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				EventBus.getDefault().post( new HidePopEntity() );
				m_listener.onCustomListener( 4, result, position );
			}
		} );
	}
}
