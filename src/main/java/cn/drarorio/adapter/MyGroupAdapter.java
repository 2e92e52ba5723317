/*
 * Shows the groups passed in as rows with a name, a theme and a header image set from the group's
 * header value. Each row reuses its views through a ViewHolder kept in the view's tag. The list is
 * held by reference, so the owner must call notifyDataSetChanged after changing it.
 */
package cn.drarorio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.ContactsActivity;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
    private MyApplication m_application;
    private ContactsActivity m_context;

    private List<ImsGroupInfo> m_listGroup;

    public MyGroupAdapter(MyApplication application, List<ImsGroupInfo> ListGroup, ContactsActivity context) {
        m_listGroup = ListGroup;
        m_application = application;
        m_context = context;
    }

    @Override
    public int getCount() {
        return m_listGroup.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View m_convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row inflates the layout and caches its three views; later binds reuse
        // them.
        if (m_convertView == null) {
            holder = new ViewHolder();
            m_convertView = m_context.getLayoutInflater().inflate(R.layout.contact_group_list, null);
            holder.m_imageIcon = (ImageView) m_convertView.findViewById(R.id.image_icon);
            holder.m_textName = (TextView) m_convertView.findViewById(R.id.text_name);
            holder.m_textTheme = (TextView) m_convertView.findViewById(R.id.text_theme);
            m_convertView.setTag(holder);
        } else {
            holder = (ViewHolder) m_convertView.getTag();
        }
        ImsGroupInfo im = m_listGroup.get(position);
        holder.m_textName.setText(im.m_szGroupName);
        holder.m_textTheme.setText(im.m_szTheme);

        // Runs on every bind, so a recycled row's image is replaced along with its texts.
        ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, im.m_ulGroupHeader);
        return m_convertView;
    }

    public final class ViewHolder {
        public TextView m_textName;
        public TextView m_textTheme;
        public ImageView m_imageIcon;
    }
}
