/*
 * Binds ServerNeedListEntity rows into a recycled item layout, showing title, kinds, days left,
 * user name and price, and lets a row open an action panel whose two buttons both read 删除. getView
 * fills the row and wires the more button to showMore, which inflates the panel into the row,
 * keeps it in m_content and reports taps to the ICustomListener as codes 3 and 4. Closing goes
 * over EventBus: each HidePopEntity post reaches onEventMainThread, which hides m_content. The
 * subscription starts in the constructor and is dropped and renewed through the data set observer
 * calls.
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

public class MyServerDoneNoServerListAdapter extends BaseAdapter
{
	private Context							m_Context;
	private LayoutInflater					m_listContainer;
	// 布局id
	private int								m_nItemViewResource;
	private ICustomListener					m_listener;
	/**
	 * Panel most recently inflated by showMore; the only view the event handler hides, null until
	 * the first panel opens.
	 */
	private View							m_content = null;
	/**
	 * Held as passed in; getCount and getView read it on every call.
	 */
	final private List<ServerNeedListEntity>	m_listItems;

	public MyServerDoneNoServerListAdapter( Context mContext, List<ServerNeedListEntity> data, int resource, ICustomListener listener )
	{
		this.m_Context = mContext;
		m_listContainer = LayoutInflater.from( mContext );
		this.m_nItemViewResource = resource;
		m_listItems = data;
		this.m_listener = listener;
		// Registering on the default bus means every HidePopEntity posted reaches this adapter,
		// including events posted by other adapters. It is dropped when a list view detaches and taken
		// up again when one attaches.
		EventBus.getDefault().register( this );
	}

	@Override
	public void registerDataSetObserver( DataSetObserver observer )
	{
		super.registerDataSetObserver( observer );
		// The constructor has already registered, and EventBus throws on a second registration, so
		// this check is needed on the first attach.
		if ( !EventBus.getDefault().isRegistered( this ) )
		{
			EventBus.getDefault().register( this );
		}
	}

	@Override
	public void unregisterDataSetObserver( DataSetObserver observer )
	{
		super.unregisterDataSetObserver( observer );
		// Unregisters only while subscribed; a detach with no live subscription makes no call.
		if ( EventBus.getDefault().isRegistered( this ) )
		{
			EventBus.getDefault().unregister( this );
		}
	}

	@Subscribe
	public void onEventMainThread( HidePopEntity model )
	{
		// Skips when no panel has been opened or the panel is no longer attached to a row.
		if ( m_content == null || m_content.getParent() == null )
		{
			return;
		}
		// An id of "-1" goes to hideToolsFast, and any other id goes to hideTools.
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
		// Returns null for every position; the listener gets the entity from showMore instead.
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
		if ( convertView == null )
		{
			// Inflated without a parent; a recycled view is reused, and the fields set below are
			// overwritten on every bind.
			convertView = m_listContainer.inflate( m_nItemViewResource, null );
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
		// Without a listener the more button is gone, so the panel buttons that call m_listener
		// can't be opened.
		if ( m_listener == null )
		{
			m_imageMore.setVisibility( View.GONE );
		}
		else
		{
			m_imageMore.setVisibility( View.VISIBLE );
		}
		// The urgent tag is always hidden in this list, and INVISIBLE keeps its space.
		layoutTag.setVisibility( View.INVISIBLE );
		m_textName.setText( result.m_szTitle );
		// An empty second kind shows the first kind alone; otherwise both are joined with a
		// full-width colon, e.g. "A：B".
		if ( StringUtils.isEmpty( result.m_szKind2 ) )
		{
			m_textType.setText( result.m_szKind1 );
		}
		else
		{
			m_textType.setText( result.m_szKind1 + "：" + result.m_szKind2 );
		}
		// The divisor is one day in milliseconds and the division truncates toward zero:
		// 302,400,000 (3.5 days) gives 3 and "3天后截止", values strictly between minus and plus one
		// day give 0 and "今天截止", and -172,800,000 gives -2 and "已截止".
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
		// A recycled row gets a new click listener on each bind, holding the entity and position
		// of that bind.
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
	 * The hide event is posted before m_content is reassigned, so with EventBus's default delivery
	 * on the posting thread the handler closes the previous panel rather than the new one.
	 */
	private void showMore( View convertView, final ServerNeedListEntity result, final int position )
	{
		// 隐藏更多
		EventBus.getDefault().post( new HidePopEntity() );
		m_content = m_listContainer.inflate( R.layout.list_item_server_need_more, null );
		// Width is the screen width less 90 dp; with a 1080-pixel screen and Dp2Px returning 270
		// the panel is 810 pixels wide.
		m_content.setLayoutParams( new ViewGroup.LayoutParams( CMTool.getScreenWidth( m_Context ) - CMTool.Dp2Px( m_Context, 90 ), ViewGroup.LayoutParams.MATCH_PARENT ) );
		( ( ViewGroup ) convertView ).addView( m_content );
		CMTool.showTools( m_Context, m_content );
		LinearLayout layoutNone = ViewHolder.get( m_content, R.id.layout_none );
		TextView textContact = ViewHolder.get( m_content, R.id.text_contact );
		TextView textCollect = ViewHolder.get( m_content, R.id.text_collect );
		// Both buttons read 删除, and the listener tells them apart only by code: 3 for the first, 4
		// for the second.
		textContact.setText( "删除" );
		textCollect.setText( "删除" );
		// 点击空白区域隐藏
		layoutNone.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				EventBus.getDefault().post( new HidePopEntity() );
			}
		} );
		textContact.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				EventBus.getDefault().post( new HidePopEntity() );
				// m_listener is non-null here, because the more button that opens this panel is
				// hidden when it is null.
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
