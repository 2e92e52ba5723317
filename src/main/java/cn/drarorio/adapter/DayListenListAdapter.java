/*
 * Lists daily-listen audio items, each row showing title, creation time, source, an optional hot
 * key, playback progress and a playing indicator. Each row also has a "more" popup offering a
 * share action. Closing popups is coordinated over EventBus: the adapter subscribes to
 * HidePopEntity, and posting one hides whichever popup m_content currently points at. The
 * constructor registers the subscription, and the DataSetObserver hooks register or unregister it
 * again as observers are added and removed. A share choice is reported to the ICustomListener with
 * code 3, the item and its position.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsEverydayListen;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayListenListAdapter extends BaseAdapter{
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<ImsEverydayListen> m_listItems;
    private Context m_context;
    private ICustomListener m_listener;

    public DayListenListAdapter(Context context, List<ImsEverydayListen> data, int resource, ICustomListener listener) {
        m_context = context;
        m_listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
        m_nItemViewResource = resource;
        m_listItems = data;
        m_listener = listener;
        // Registering here lets the adapter receive HidePopEntity events from construction onward,
        // before any observer is attached. EventBus accepts the registration because
        // onEventMainThread is annotated with @Subscribe.
        EventBus.getDefault().register(DayListenListAdapter.this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The isRegistered guard is needed because EventBus throws when the same subscriber is
        // registered twice, and the constructor has already registered it once.
        if (!EventBus.getDefault().isRegistered(DayListenListAdapter.this)) {
            EventBus.getDefault().register(DayListenListAdapter.this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Dropping the subscription here stops event delivery to the adapter once the list stops
        // observing it.
        if (EventBus.getDefault().isRegistered(DayListenListAdapter.this)) {
            EventBus.getDefault().unregister(DayListenListAdapter.this);
        }
    }

    /**
     * With the default thread mode, EventBus delivers on the posting thread, whatever the method
     * name says. An id of "-1" selects CMTool.hideToolsFast; any other id goes through
     * CMTool.hideTools.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        // Skips the hide when no popup has been created yet or when the last popup is no longer
        // inside a parent.
        if (m_content!=null && m_content.getParent()!=null) {
            String szNews = entity.getId();
            if ("-1".equals(szNews)) {
                CMTool.hideToolsFast(m_context, m_content);
            } else {
                CMTool.hideTools(m_context, m_content);
            }
        }
    }

    @Override
    public int getCount()
    {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    /**
     * Holds only the most recently shown popup. showMore writes it and the event handler reads it,
     * so one popup is managed at a time.
     */
    private View m_content;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        if (convertView == null) {
            convertView = m_listContainer.inflate(m_nItemViewResource, null);
        }

        final ImsEverydayListen result = m_listItems.get(position);

        LinearLayout layout_background = ViewHolder.get(convertView, R.id.layout_background);
        final ImageView image_ing = ViewHolder.get(convertView, R.id.image_ing);
        TextView m_text_title = ViewHolder.get(convertView, R.id.text_title);
        TextView time = ViewHolder.get(convertView, R.id.time);
        TextView fm = ViewHolder.get(convertView, R.id.fm);
        TextView hotkey = ViewHolder.get(convertView, R.id.hotkey);
        ImageView artist = ViewHolder.get(convertView, R.id.artist);
        SeekBar m_pbDuration = ViewHolder.get(convertView, R.id.pbDuration);
        // Disabled so the seek bar only displays progress and cannot be dragged by the user.
        m_pbDuration.setEnabled(false);

        ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);

        m_text_title.setText(result.m_szTitle);
        // m_szCreatedTime must match "yyyy-MM-dd HH:mm:ss". A null or badly formed value throws
        // inside parse, and the catch leaves the time blank instead of failing the row.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(result.m_szCreatedTime);
            time.setText(CMTool.getNewsFormatedTime(date));
        } catch (Exception e) {
            time.setText("");
        }
        fm.setText(result.m_szSourceForm);
        // GONE, so an empty hot key takes no space in the row.
        if (StringUtils.isEmpty(result.m_szHotKey)) {
            hotkey.setVisibility(View.GONE);
        } else {
            hotkey.setVisibility(View.VISIBLE);
            hotkey.setText(result.m_szHotKey);
        }

        // A state of 1 sets the animation background and starts it. A state of 0 shows the
        // indicator but stops its animation. Any other value restores the normal title color and
        // hides the indicator.
        if(result.isPlaying==1)
        {
            m_text_title.setTextColor(m_context.getResources().getColor(R.color.red));
            image_ing.setVisibility(View.VISIBLE);
            // Setting the animation drawable as background is what lets getBackground return an
            // AnimationDrawable that can be started.
            image_ing.setBackgroundResource(R.drawable.anim_daylisten);
            AnimationDrawable animationDrawable= (AnimationDrawable) image_ing.getBackground();
            animationDrawable.start();
        }
        else if(result.isPlaying==0)
        {
            m_text_title.setTextColor(m_context.getResources().getColor(R.color.red));
            image_ing.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable= (AnimationDrawable) image_ing.getBackground();
            animationDrawable.stop();
        }
        else
        {
            m_text_title.setTextColor(m_context.getResources().getColor(R.color.tvc3));
            image_ing.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable= (AnimationDrawable) image_ing.getBackground();
            animationDrawable.stop();
        }

        m_pbDuration.setProgress(result.m_progress);

        // Posting on every bind closes any open popup whenever rows are rebound, for example on
        // scroll or refresh. The popup lives inside a row view that may now show a different item.
        EventBus.getDefault().post(new HidePopEntity());

        // convertView is reassigned above, so it is not effectively final and cannot be captured
        // by the anonymous listener without this copy.
        final View finalConvertView = convertView;
        m_imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,result,position);
            }
        });

        return convertView;
    }

    /**
     * Replaces the list reference instead of copying it, so the adapter keeps using the ArrayList
     * passed in.
     */
    public void refresh(ArrayList<ImsEverydayListen> result) {
        m_listItems = result;
        notifyDataSetChanged();
    }

    private void showMore(View convertView,ImsEverydayListen result,int position)
    {
        // Hides any popup already open before m_content is repointed, so the previous popup can
        // still be reached and closed.
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The popup width is the screen width minus 90dp. If Dp2Px gives 270 for 90dp, a
        // 1080-pixel-wide screen yields an 810-pixel popup.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        // The cast requires the row layout's root to be a ViewGroup, because the popup is added as
        // an extra child of that root.
        ViewGroup item = (ViewGroup) convertView;
        item.addView(m_content);
        CMTool.showTools(m_context, m_content);

        LinearLayout layout_none = ViewHolder.get(m_content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(m_content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_content, R.id.text_collect);

        // In this list the popup drops its contact option and relabels the collect option as share
        // ("分享").
        text_contact.setVisibility(View.GONE);
        text_collect.setText("分享");

        // Tapping the empty area of the popup closes it through the same event path used
        // elsewhere.
        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        text_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup before reporting. The position passed on is the row index at
                // the time getView attached this listener.
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(3, result, position);
            }
        });
    }
}
