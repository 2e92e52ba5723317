/*
 * Lets the user move one friend, named by the "userid" extra, into another friend group. loadData
 * copies the application's user groups into m_data, skipping groups with ID -1 or 1. MyAdapter
 * draws m_data and marks the row whose ID equals the friend's current m_ulGroupID. A tap calls
 * UpdateFriendGroup with the friend's ID and the chosen group's ID, shows a toast and closes the
 * screen.
 */
package cn.drarorio.activity.contacts.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsGroupItem;

import java.util.ArrayList;
import java.util.List;

public class UpdateFriendGroupActivity extends BaseActivity {
    // 数据
    private List<ImsGroupItem> m_data;
    // MyApplication
    private MyApplication      m_application;
    // 用户ID
    private Long               m_ulUserID;
    // 适配器
    private MyAdapter          m_adapter;
    // 用户组列表
    private ListView           m_listUserGroup;

    @Override
    public int getMainLayout() {

        return R.layout.activity_update_friend_group;
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication)getApplication();
        m_data = new ArrayList<ImsGroupItem>();
        // If the intent has no "userid" extra, the ID is 0.
        m_ulUserID = getIntent().getLongExtra("userid", 0);
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("选择分组");
        m_listUserGroup = (ListView)findViewById(R.id.list_user_group);
        m_listUserGroup.setAdapter(m_adapter);
        // 好友组列表点击监听器
        m_listUserGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 方法名称：onItemClick
             * 功能描述：点击列表项
             * 参数描述：@param parent
             * 参数描述：@param view
             * 参数描述：@param position
             * 参数描述：@param id
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击之后，移动联系人到指定组，关闭窗口
                ImsGroupItem itemGroup = m_data.get(position);
                // A null entry gets an error toast instead, and the screen still closes.
                if (itemGroup != null) {
                    // The move goes through m_IMCImpl; the success toast is shown as soon as the
                    // call returns.
                    m_application.m_IMCImpl
                            .UpdateFriendGroup(m_ulUserID, itemGroup.m_ulGroupID);
                    Toast.makeText(UpdateFriendGroupActivity.this, "移动好友成功", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(UpdateFriendGroupActivity.this, "您要移动的分组不存在",
                            Toast.LENGTH_SHORT).show();
                }

                // The screen closes in both branches; the animation call follows finish so that it
                // applies to this exit.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {

        updateSuccessView();
        for (ImsGroupItem itemGroup : m_application.GetUserGroupItem()) {
            // Example: groups with IDs -1, 1, 5 and 7 leave only 5 and 7 in m_data.
            if (itemGroup.m_ulGroupID != -1 && itemGroup.m_ulGroupID != 1) {
                m_data.add(itemGroup);
            }
        }
    }

    /**
     * 类名称：MyAdapter 类描述: 好友分组列表适配器
     *
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Kept as a field but reset at the start of each getView, so it only ever holds the
         * current row's views.
         */
        private ViewHolder     holder = null;

        public MyAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return m_data.size();
        }

        /**
         * Returns null; the click listener reads m_data by position instead.
         */
        public Object getItem(int arg0) {

            return null;
        }

        /**
         * Every row gets ID 0.
         */
        public long getItemId(int arg0) {

            return 0;
        }

        public View getView(int arg0, View arg1, ViewGroup arg2) {

            holder = null;

            // A row is inflated and its views cached in a tag only when none is recycled.
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = mInflater.inflate(R.layout.view_update_friend_group, null);
                holder.m_textUserGroupName = (TextView)arg1.findViewById(R.id.text_user_group_name);
                holder.m_imageStatus = (ImageView)arg1.findViewById(R.id.image_status);

                arg1.setTag(holder);
            } else {
                holder = (ViewHolder)arg1.getTag();
            }

            ImsGroupItem itemGroup = m_data.get(arg0);
            holder.m_textUserGroupName.setText(itemGroup.m_szGroupName);
            // 如果为勾选状态，修改图标
            holder.m_imageStatus.setImageResource(R.mipmap.mine_arrow);
            // If the friend is not found, no row gets the checked icon.
            if (m_application.m_IMCImpl.GetUserItem(m_ulUserID) != null) {
                long ulGroupID = m_application.m_IMCImpl.GetUserItem(m_ulUserID).m_ulGroupID;
                if (ulGroupID == itemGroup.m_ulGroupID) {
                    holder.m_imageStatus.setImageResource(R.mipmap.chx_click);
                }
            }

            return arg1;
        }

        /**
         * Holds one row's name text and its marker icon.
         */
        private class ViewHolder {
            // 用户组名称
            public TextView  m_textUserGroupName;
            // 组是否被勾选
            public ImageView m_imageStatus;
        }
    }

}
