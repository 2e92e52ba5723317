/*
 * Lets the user manage their own contact groups: list them, add one, rename one by tapping its
 * name, and delete an empty one through a per-row delete button. Groups at index 0 to 2 of the
 * application's group list are left out, so adapter position p always maps to application index p
 * + 3. Each change calls the m_IMCImpl group method, updates the local list and the application
 * entry, refreshes the adapter and posts an "UpdateFriend" EventBus event. Each item's
 * m_bIsChanged flag records which row shows its delete button, and taps on a row's icon or name
 * switch it.
 */
package cn.drarorio.activity.contacts.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupItem;
import cn.drarorio.model.ImsUserItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ManagerUserGroupActivity extends BaseActivity {
    private LinearLayout m_layoutAdd;
    private ListView m_listGroup;
    private MyAdapter m_adapter;
    // 分组名
    private String m_szUserGroupName;
    // 可管理的分组列表
    private List<ImsGroupItem> m_listUserGroupItems;
    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_manage_group;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_adapter = new MyAdapter(this);
    }

    /**
     * The title bar's right button, labelled 完成 in initViews, hands off to onBtnCancel.
     */
    @Override
    public void action_Right1(View v) {
        onBtnCancel();
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutAdd = (LinearLayout) this.findViewById(R.id.layout_add);
        m_listGroup = (ListView) this.findViewById(R.id.list_group_manager);
        this.setTitle("分组管理");
        this.setTvRight1("完成");
        this.setShowRight1(true);
        // 不显示返回键
        this.setShowBack(false);
        m_listUserGroupItems = new ArrayList<ImsGroupItem>();
        // 前三个分组为固定分组，不参与管理
        for (int i = 3; i < m_application.GetUserGroupItem().size(); i++) {
            ImsGroupItem imsGroupItem = m_application.GetUserGroupItem().get(i);
            // Clears any leftover delete-button flag so every row opens with its delete button
            // hidden.
            imsGroupItem.m_bIsChanged = false;
            m_listUserGroupItems.add(imsGroupItem);
        }
        m_listGroup.setAdapter(m_adapter);
        m_layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                final EditText editText = new EditText(ManagerUserGroupActivity.this);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(ManagerUserGroupActivity.this);
                inputDialog.setTitle("输入要添加的分组名：");
                inputDialog.setView(editText);
                inputDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is used exactly as typed, without trimming, so a name
                                // of spaces passes the empty check.
                                m_szUserGroupName = editText.getText().toString();
                                // A name of 10 characters is accepted and 11 is rejected with a
                                // toast; the dialog still closes.
                                if (m_szUserGroupName.length() > 10) {
                                    toast("群组长度不能超过10个字");
                                } else if (m_szUserGroupName != null && !m_szUserGroupName.equals("")) {
                                    // 判断本地是否已存在该分组
                                    for (ImsGroupItem imsGroupItem : m_application.GetUserGroupItem()) {
                                        if (imsGroupItem.m_szGroupName.equals(m_szUserGroupName)) {
                                            Toast.makeText(ManagerUserGroupActivity.this, "已存在该分组", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    m_application.m_IMCImpl.AddUserGroup(m_szUserGroupName);
                                    // The new ID is read from the application list at the index
                                    // just after the managed groups, size + 3; for example, with 2
                                    // managed groups that is index 5. A separate ImsGroupItem
                                    // object is then added to the local list.
                                    ImsGroupItem imsNewAddGroup = new ImsGroupItem(m_application.GetUserGroupItem().get(m_listUserGroupItems.size() + 3).m_ulGroupID, m_szUserGroupName);
                                    m_listUserGroupItems.add(imsNewAddGroup);
                                    m_adapter.notifyDataSetChanged();
                                    // The same "UpdateFriend" event is posted after a rename and
                                    // after a delete.
                                    EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                                    Toast toast = Toast.makeText(ManagerUserGroupActivity.this, "创建分组成功", Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                            }
                        });
                inputDialog.setNegativeButton("取消", null);
                inputDialog.show();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    public class MyAdapter extends BaseAdapter {

        /**
         * Defaults to the application context, but the constructor used in initVariables replaces
         * it with the activity.
         */
        Context context = ManagerUserGroupActivity.this.getApplication();
        boolean isShown = false;

        // 定义构造方法
        public MyAdapter() {
            super();
        }

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return m_listUserGroupItems.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listUserGroupItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Listeners are set again on every call because rows are recycled, and each one captures
         * this call's position and item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_manager_group, null);

                viewHolder.strName = (TextView) convertView.findViewById(R.id.text_groupname);
                viewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
                viewHolder.layoutName = (LinearLayout) convertView.findViewById(R.id.layout_groupname);
                viewHolder.layoutCancel = (Button) convertView.findViewById(R.id.layout_cancel);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A final copy of the holder, so the anonymous listeners below can reach this row's
            // views.
            final ViewHolder holder = viewHolder;

            final ImsGroupItem imsGroupItem = (ImsGroupItem) getItem(position);

            viewHolder.strName.setText(imsGroupItem.m_szGroupName);
            viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the tapped item and clears all the others, so at most one row has
                    // its delete button showing. Tapping the same icon again hides it.
                    for (ImsGroupItem item : m_listUserGroupItems) {
                        if (item.equals(imsGroupItem)) {
                            item.m_bIsChanged = !item.m_bIsChanged;
                        } else {
                            item.m_bIsChanged = false;
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                }
            });
            viewHolder.layoutName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on a name first dismisses any open delete button. Only if none was
                    // open does it go on to the rename dialog.
                    notifyDataSetChanged();
                    boolean isChanged = false;
                    for (ImsGroupItem item : m_listUserGroupItems) {
                        if (item.m_bIsChanged) {
                            isChanged = true;
                        }
                        item.m_bIsChanged = false;
                    }

                    if (!isChanged) {

                        final EditText editText = new EditText(ManagerUserGroupActivity.this);
                        AlertDialog.Builder inputDialog = new AlertDialog.Builder(ManagerUserGroupActivity.this);
                        inputDialog.setTitle("输入新组名");
                        // The dialog starts with the row's current name, trimmed.
                        editText.setText(holder.strName.getText().toString().trim());
                        inputDialog.setView(editText);
                        inputDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String UserGroupName = editText.getText().toString();
                                        if (UserGroupName.length() > 10) {
                                            toast("群组长度不能超过10个字");
                                        } else if (UserGroupName != null && !UserGroupName.equals("")) {
                                            // 判断本地是否已存在该分组
                                            for (ImsGroupItem imsGroupItem : m_application.GetUserGroupItem()) {
                                                if (imsGroupItem.m_szGroupName.equals(UserGroupName)) {
                                                    Toast.makeText(ManagerUserGroupActivity.this, "已存在该分组", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                            // position + 3 turns the adapter row into the
                                            // application list index; for example, row 0 is
                                            // application index 3.
                                            m_application.m_IMCImpl.UpdateUserGroup(m_application.GetUserGroupItem().get(position + 3).m_ulGroupID, UserGroupName);
                                            // Groups loaded at start are the same objects in both
                                            // lists, but a group added on this screen is a
                                            // separate object. That is why both the application
                                            // entry and the local item are set.
                                            m_application.GetUserGroupItem().get(position + 3).m_szGroupName = UserGroupName;
                                            ((ImsGroupItem) MyAdapter.this.getItem(position)).m_szGroupName = UserGroupName;
                                            m_adapter.notifyDataSetChanged();
                                            EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                                            Toast toast = Toast.makeText(ManagerUserGroupActivity.this, "修改组名成功", Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    }
                                });
                        inputDialog.setNegativeButton("取消", null);
                        inputDialog.create();
                        inputDialog.show();
                    }
                }
            });
            holder.layoutCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The users are fetched by the group's ID so the group can be checked for
                    // members before it is deleted.
                    List<ImsUserItem> listUserItems = m_application.m_IMCImpl.GetUserItemList(m_application.GetUserGroupItem().get(position + 3).m_ulGroupID);
                    isShown = false;
                    if (m_application.GetUserGroupItem() != null) {
                        // The body returns on the first user it meets. Any non-empty list
                        // therefore shows one toast, hides the delete button and leaves the group
                        // in place.
                        for (ImsUserItem userItem : listUserItems) {
                            // 判断该分组下是否存在用户，若存在，则不能删除该分组
                            Toast.makeText(ManagerUserGroupActivity.this, "该分组下存在用户，不能删除。", Toast.LENGTH_SHORT).show();
                            imsGroupItem.m_bIsChanged = false;
                            holder.layoutCancel.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // The group is deleted by ID through m_IMCImpl, then its object is removed
                    // from m_IMCImpl's group list and the row is removed from the local list.
                    m_application.m_IMCImpl.DeleteUserGroup(m_application.GetUserGroupItem().get(position + 3).m_ulGroupID);
                    ImsGroupItem imsNewAddGroup = m_application.GetUserGroupItem().get(position + 3);
                    m_application.m_IMCImpl.GetUserGroupItem().remove(imsNewAddGroup);
                    m_listUserGroupItems.remove(m_listUserGroupItems.get(position));
                    m_adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                    Toast.makeText(ManagerUserGroupActivity.this, "删除分组成功", Toast.LENGTH_SHORT).show();
                }
            });

            // Both branches are needed because a recycled row may still show the previous item's
            // button state.
            if (imsGroupItem.m_bIsChanged == true) {
                viewHolder.layoutCancel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layoutCancel.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches one row's views on its tag so recycled rows skip findViewById.
         */
        public class ViewHolder {

            private TextView strName; // 组名
            private LinearLayout layoutName; // 组名所在父容器，点击修改组名
            private ImageView imgDelete; // 分组前的删除图片
            private Button layoutCancel; // 删除分组按钮
        }
    }
}
