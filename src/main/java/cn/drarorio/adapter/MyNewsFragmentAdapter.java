/*
 * Shows news items, each row with a title, a formatted release time and a "more" button that opens
 * a small action menu for adding or removing a favorite. Open menus are closed through EventBus:
 * drawing a row, opening a menu, tapping its empty area or choosing its action each post a
 * HidePopEntity. onEventMainThread receives that event and hides the last menu kept in m_content.
 * The constructor flag decides whether the menu action removes or adds a favorite. Both requests
 * go through PolicyViewModel with the session id from MyApplication. On success they update the
 * item's m_ulIsCollection and redraw the list.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyNewsFragmentAdapter extends BaseAdapter
{
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private List<ImsNews> m_listItems;
	private MyApplication m_application = null;
	private int m_itemViewResource;
	/**
	 * Holds the last menu view inflated by showMore. Each new menu replaces it, so a HidePopEntity
	 * event only hides that one.
	 */
	private View m_content;
	/**
	 * When true the menu button reads "取消" and removes a favorite. When false it reads "收藏" and
	 * adds one.
	 */
	private boolean m_flag;
	
	public MyNewsFragmentAdapter(BaseActivity context, List<ImsNews> data, int resource, boolean flag)
	{
		m_Context = context;
		m_flag = flag;
		m_listContainer = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_listItems = data;
		m_application = (MyApplication)context.getApplication();
		m_itemViewResource = resource;
		// Registration comes before any post from getView or showMore, so this adapter receives
		// its own hide events.
		EventBus.getDefault().register(this);
		// Unregistered when the owning activity is destroyed.
		m_application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			@Override
			public void onActivityStarted(Activity activity) {}
			@Override
			public void onActivityResumed(Activity activity) {}
			@Override
			public void onActivityPaused(Activity activity) {}
			@Override
			public void onActivityStopped(Activity activity) {}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			@Override
			public void onActivityDestroyed(Activity activity)
			{
				// The callbacks fire for every activity in the application, so cleanup runs only
				// when the owning one is destroyed.
				if (activity == m_Context)
				{
					EventBus.getDefault().unregister(MyNewsFragmentAdapter.this);
					m_application.unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}
	
	@Subscribe
    public void onEventMainThread(HidePopEntity model){
        // A menu with a null parent is not attached to any row, so there is nothing to hide.
        if(m_content != null && m_content.getParent() != null){
            // An id of "-1" takes the fast hide path. Any other id, including null, uses
            // hideTools.
            if("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            }else{
                CMTool.hideTools(m_Context,m_content);
            }
        }
    }

	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		final int position = index;
		// convertView is ignored, so each call builds a fresh row and no row state carries over
		// between positions.
		View view = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
		final ImsNews imsNews = m_listItems.get(index);
		ImageView imageLine = (ImageView) ViewHolder.get(view, R.id.imgage_line);											                       
        TextView m_textName = (TextView) ViewHolder.get(view, R.id.text_name);	 
        TextView m_textReleastTime = (TextView) ViewHolder.get(view, R.id.text_release_time);
        LinearLayout layout = (LinearLayout) ViewHolder.get(view, R.id.linear_add_comment);
        ImageView imageFavorite = (ImageView) ViewHolder.get(view, R.id.image_favorite);
        TextView textFavorite = (TextView) ViewHolder.get(view, R.id.text_favorite);
        final ImageView m_imgMore = (ImageView) ViewHolder.get(view, R.id.image_more);
        
        m_textName.setText(imsNews.m_szTitle);
        // The "%s" format with one argument only turns the formatted time into a String.
        String time = String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate));
        m_textReleastTime.setText(time);
        
        // Posting a hide event on every row draw closes any open menu whenever the list redraws,
        // for example after notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        //更多操作菜单
        final View finalConvertView = view; 
        
        m_imgMore.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		showMore(finalConvertView, imsNews, position); 
        	}
        });

		return view;
	}
	
	private void showMore(View convertView, final ImsNews result, final int position)
	{
		// Any open menu is hidden first, because m_content is overwritten next and the old menu
		// could no longer be reached by later events.
		EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        m_content.setLayoutParams(
                new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        // The row's root view must be a ViewGroup for the menu to be added to it. Otherwise this
        // cast throws ClassCastException.
        ViewGroup parentView = (ViewGroup)convertView;
        parentView.addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout  layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
        TextView  textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
        TextView  textAddfavorite = (TextView) ViewHolder.get(m_content, R.id.text_collect);
        
        // The contact action is always hidden in this list.
        textContact.setVisibility(View.GONE);
        if(m_flag){
        	textAddfavorite.setText("取消");
        }else{
        	textAddfavorite.setText("收藏");
        }
        //点击空白
        layoutNone.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
        
        textAddfavorite.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The menu closes before the action runs, whichever branch follows.
				EventBus.getDefault().post(new HidePopEntity());
				if (!m_flag)
				{
					if(m_application.IsLogin())
					{
						// 0 means the item is not yet collected. Any other value shows a toast
						// instead of sending a request.
						if(result.m_ulIsCollection == 0)
						{
							AddFavorite((BaseActivity)m_Context, result.m_ulNewsID, position);
						}
						else
						{
							Toast.makeText(m_Context, "已收藏", Toast.LENGTH_SHORT).show();
						}
						// This redraw runs at once, before the AddFavorite request answers. The
						// success handler redraws again after setting m_ulIsCollection to 1.
						notifyDataSetChanged();
					}
					else
					{
						// When not logged in, the login screen is opened through the activity's
						// jumpActivity.
						Intent intent = new Intent((BaseActivity)m_Context, LoginActvity.class);
						((BaseActivity)m_Context).jumpActivity(intent);
					}
				} else
				{
					// In favorites mode the removal is sent without a login check.
					DeleteFavourite((BaseActivity)m_Context ,result.m_ulNewsID, position);
				}
			}
		});
    
	}
	
	
	private void AddFavorite(final BaseActivity context, long newsID, final int itemId)
	{
		// Login is checked again here. The other branch opens LoginActvity with a "mark" extra of
		// "login" and a slide transition.
		if(m_application.IsLogin())
		{
			INewsResource iNewsResource = 
					UtilHttpRequest.getINewsResource();
			Call<Object> call = iNewsResource.AddFavorite(m_application.m_szSessionId, newsID);
			PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack()
			{
				@Override
				public void onSuccess(Map<String, String> map)
				{
					// itemId is the row position captured when the menu opened, so the item is
					// looked up by that index when the answer arrives.
					m_listItems.get(itemId).m_ulIsCollection = 1;
					Toast.makeText(m_Context, "收藏成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					
				}
				
				// On failure nothing changes and no message is shown.
				@Override
				public void onFailure(String error)
				{
					
				}
			});
		}
		else
		{
			Intent intent = new Intent(context, LoginActvity.class);
			intent.putExtra("mark", "login");
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	
	//取消收藏
	private void DeleteFavourite(final BaseActivity context, long policyID, final int itemId)
	{
		INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
		// The id is sent as a string, followed by the session id, whereas AddFavorite takes the
		// session id first and a long id.
		Call<Object> call = iNewsResource.DeleteMyFavourite(policyID
				+ "", m_application.m_szSessionId);
		PolicyViewModel.DeleteMyFavourite(context, call,
				new ResultMapCallBack()
				{

					@Override
					public void onSuccess(Map<String, Object> map)
					{
						//取消成功
						Toast.makeText(m_Context, "取消成功", Toast.LENGTH_SHORT).show();
						// Clearing the flag marks the item as not collected. The item stays in
						// m_listItems.
						m_listItems.get(itemId).m_ulIsCollection = 0;
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(String error)
					{
					}
				});

	}
}
