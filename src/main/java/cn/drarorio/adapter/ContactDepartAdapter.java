/*
 * Shows a mixed contact list in which each entry is either a department or a member, and picks a
 * row layout from the entry's runtime type. A department row gets its name and a fixed department
 * icon. A member row gets an avatar loaded through ImageLoaderUtil, a nickname, and a line
 * combining the online status with the member's theme. Callers fetch entries through
 * GetDepartItem, because getItem returns null.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.model.ImsDepartItem;
import cn.drarorio.model.ImsDepartMember;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ContactDepartAdapter extends BaseAdapter {
    private Activity m_context;
    private MyApplication m_application;
    private List<Object> m_listObject;
    public ContactDepartAdapter(MyApplication application,Activity context, List<Object> listObject) {
        m_application = application;
        m_context = context;
        m_listObject = listObject;
    }
    /**
     * Returns the raw entry, so callers must test its type with instanceof as getView does.
     */
    public Object GetDepartItem(int nPos)
    {
        return m_listObject.get(nPos);
    }
    @Override
    public int getCount() {
        return m_listObject.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids change when entries are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter reports a single view type, so a recycled convertView could carry either
        // layout. Each call therefore inflates the layout that matches the entry.
        View view1 = null;
        Object obj = m_listObject.get(position);
        if(obj instanceof ImsDepartItem)
        {
            ImsDepartItem item = (ImsDepartItem)obj;
            view1 = m_context.getLayoutInflater().inflate(R.layout.contact_depart_group_list, null);
            TextView textName = (TextView)view1.findViewById(R.id.text_name);
            textName.setText(item.m_szDepartName);
            ImageView imageView = (ImageView)view1.findViewById(R.id.iamge_icon);
            imageView.setImageResource(R.mipmap.depart);
        }
        else
        {
            // Any entry that is not an ImsDepartItem is cast to ImsDepartMember, so the list may
            // hold only these two types; any other object throws ClassCastException here.
            ImsDepartMember item = (ImsDepartMember)obj;
            view1 = m_context.getLayoutInflater().inflate(R.layout.contact_depart_user_list, null);
            ImageView viewHeader = (ImageView)view1.findViewById(R.id.view_header);
            TextView textNickName = (TextView)view1.findViewById(R.id.text_nickname);
            TextView textTheme = (TextView)view1.findViewById(R.id.text_theme);
            ImageLoaderUtil.setHeader(viewHeader, item.m_ImsUserInfo);
            textNickName.setText(item.m_ImsUserInfo.m_szNickName);
            // If getOnlineStatus returns S and the theme is T, the line reads "[S] T".
            textTheme.setText(String.format("[%s] %s", CMTool.getOnlineStatus(item.m_ImsUserInfo.m_usStatus), item.m_ImsUserInfo.m_szTheme));
        }

        return view1;
    }
}
