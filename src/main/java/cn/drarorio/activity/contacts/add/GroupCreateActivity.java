/*
 * A form for creating a group. The group type comes from a dialog built by GetGroupTypes, and the
 * avatar comes from a ten-cell grid whose chosen index is kept in m_nHeader. Province and city are
 * prefilled from the location stored in MyApplication. The right-hand button checks the name
 * length and the login state. It then passes every field to ContactsViewModel.AddGroup and closes
 * the screen.
 */
package cn.drarorio.activity.contacts.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群（AddContactActivity 以 "badd" = true 打开）：群名称、类型、省市、主题、公告、群头像（mipmap group00..group09），
 * 经 ContactsViewModel.AddGroup 提交，成功后提示"创建成功"并把新群加进我的群。
 */
public class GroupCreateActivity extends BaseActivity {
    private static final int HEADER_COUNT = 10;     // 群头像 group00 .. group09
    /**
     * Counted by String.length, so each UTF-16 unit counts as one.
     */
    private static final int NAME_MAX = 10;

    private MyApplication m_application;
    private boolean m_bAdd;
    private EditText m_editName, m_editProvince, m_editCity, m_editTheme, m_editBulletin;
    private TextView m_textType;
    /**
     * Index of the selected avatar, 0 to 9; the grid position is used as this index, and it starts
     * at the first avatar.
     */
    private int m_nHeader = 0;
    private HeaderAdapter m_headerAdapter = new HeaderAdapter();

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_create;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_bAdd = getIntent().getBooleanExtra("badd", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_bAdd ? "创建群" : "群资料");
        setTvRight1("完成");
        setShowRight1(true);
        m_editName = (EditText) findViewById(R.id.edit_groupname);
        m_editProvince = (EditText) findViewById(R.id.edit_province);
        m_editCity = (EditText) findViewById(R.id.edit_city);
        m_editTheme = (EditText) findViewById(R.id.edit_theme);
        m_editBulletin = (EditText) findViewById(R.id.edit_bulletin);
        m_textType = (TextView) findViewById(R.id.text_grouptype);
        m_editProvince.setText(MyApplication.m_szLocationProvince);
        m_editCity.setText(MyApplication.m_szLocationCity);

        final List<String> listType = GetGroupTypes();
        // The list always has at least one entry, because the first type is added before any
        // repeat can occur.
        m_textType.setText(listType.get(0));
        m_textType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GroupCreateActivity.this).setTitle("群类型")
                        .setItems(listType.toArray(new String[listType.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen type's name is kept as text, and that text is what
                                // AddGroup receives.
                                m_textType.setText(listType.get(which));
                            }
                        }).show();
            }
        });

        GridView gridHeader = (GridView) findViewById(R.id.grid_header);
        gridHeader.setAdapter(m_headerAdapter);
        gridHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the whole grid so the highlight moves from the previous cell to this
                // one.
                m_nHeader = position;
                m_headerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 群类型名称：CMTool.getGroupType 的下标即类型 ID，越界时给出最后一项，到重复为止
     */
    private static List<String> GetGroupTypes() {
        List<String> list = new ArrayList<String>();
        // The loop ends only when CMTool.getGroupType returns a name already collected. For
        // example, if types 0 to 2 are A, B and C and any larger ID gives C, then i = 3 yields C
        // again and the result is [A, B, C].
        for (long i = 0; ; i++) {
            String szType = CMTool.getGroupType(i);
            if (list.contains(szType)) {
                break;
            }
            list.add(szType);
        }
        return list;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        String szName = StringUtils.getEditText(m_editName);
        if (szName.length() == 0) {
            toast("请输入群名称");
            return;
        }
        // For example, an 11-character name is rejected with a toast and nothing is sent.
        if (szName.length() > NAME_MAX) {
            toast("群名称最多" + NAME_MAX + "个字");
            return;
        }
        // A false login state is reported as the network being unavailable.
        if (!m_application.IsLogin()) {
            toast("当前网络不可用，请检查网络设置");
            return;
        }
        ContactsViewModel.AddGroup(m_application, m_application.GetLocalUserID(), szName, m_textType.getText().toString(),
                StringUtils.getEditText(m_editBulletin), StringUtils.getEditText(m_editTheme),
                StringUtils.getEditText(m_editProvince), StringUtils.getEditText(m_editCity), m_nHeader);
        // The screen closes right after the request is handed off, without waiting for its
        // outcome.
        finish();
    }

    private class HeaderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return HEADER_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are plain ImageViews, so a recycled view can be reused as is.
            ImageView imageView = convertView == null ? new ImageView(GroupCreateActivity.this) : (ImageView) convertView;
            // Each cell is 56dp square, converted to pixels for the current density.
            int nSize = CMTool.dip2px(GroupCreateActivity.this, 56);
            imageView.setLayoutParams(new AbsListView.LayoutParams(nSize, nSize));
            // The 8-pixel padding leaves a margin where the background colour shows as a frame
            // around the selected avatar.
            imageView.setPadding(8, 8, 8, 8);
            ImageLoaderUtil.setGroupHeader(imageView, position);
            // 选中的头像加底色
            imageView.setBackgroundColor(position == m_nHeader ? getResources().getColor(R.color.blue) : Color.TRANSPARENT);
            return imageView;
        }
    }
}
