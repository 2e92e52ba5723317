/*
 * Feeds an expandable list whose group rows show a title string and whose child rows show
 * MyConcernModel names, and lets the user toggle children in and out of a selection list. A child
 * tap goes through select(), which matches by ID, and then notifyDataSetChanged() rebinds the rows
 * so isHas() can choose between the accept icon and the arrow icon. The adapter holds the caller's
 * group, child and selection lists by reference and changes only the selection list. It also
 * serves the pinned-header list view: getHeaderState reports a state for the floating header,
 * configureHeader fills it with the group's title, and a SparseIntArray keeps a click status for
 * each group.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.MyConcernModel;
import cn.drarorio.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

/**
 * 选择关键字以及企业 适配器
 */
public class OrgKeywordAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    /**
     * Indexed first by group position and then by child position, so every group index used by the
     * list needs an inner list here.
     */
    private ArrayList<ArrayList<MyConcernModel>> m_childrenData;
    private ArrayList<String> m_groupData;
    private LayoutInflater m_inflater;
    private Context m_context;
    private PinnedHeaderExpandableListView m_listView;
    private ICustomListener m_listener;
    /**
     * The constructor replaces this empty list with the caller's list, so toggles made by child
     * taps show up in the caller's list directly.
     */
    private ArrayList<MyConcernModel> m_selectList = new ArrayList<MyConcernModel>();
    /**
     * Click status keyed by group position; a group that was never set reads as 0 in
     * getGroupClickStatus.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();

    public OrgKeywordAdapter(ArrayList<ArrayList<MyConcernModel>> childrenData, ArrayList<String> groupData,
                             Context context, PinnedHeaderExpandableListView listView, ICustomListener listener,
                             ArrayList<MyConcernModel> selectList) {
        this.m_groupData = groupData;
        this.m_childrenData = childrenData;
        this.m_context = context;
        this.m_listView = listView;
        this.m_inflater = LayoutInflater.from(m_context);
        this.m_listener = listener;
        this.m_selectList = selectList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return m_childrenData.get(groupPosition).get(childPosition);
    }

    /**
     * Every child reports id 0, which goes with hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * 判断列表中是否已有相同ID的项
     *
     * @param existinglist 已选列表
     * @param model        要判断的项
     * @return 存在为true，不存在false
     */
    private boolean isHas(ArrayList<MyConcernModel> existinglist, MyConcernModel model) {
        // Two entries count as the same when their IDs are equal by equals, even if they are
        // different objects, so a freshly built model with a known ID still shows as selected.
        boolean flag = false;
        for (MyConcernModel item : existinglist) {
            if (item.getM_szID().equals(model.getM_szID())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 已选择则从列表移除，未选择则加入列表
     *
     * @param existinglist 已选列表
     * @param model        点击的列表项
     */
    private void select(ArrayList<MyConcernModel> existinglist, MyConcernModel model) {
        // Removing inside the for-each is followed at once by return, so iteration never continues
        // over the changed list. Only the first match is removed. For example, with selected IDs
        // [a, b], tapping b leaves [a], and tapping c then gives [a, c].
        for (MyConcernModel item : existinglist) {
            if (item.getM_szID().equals(model.getM_szID())) {
                existinglist.remove(item);
                return;
            }
        }
        existinglist.add(model);
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            final MyConcernModel model = m_childrenData.get(groupPosition).get(childPosition);
            ViewHolder holder = null;
            // A new row is inflated and its child views are cached in a holder kept as the row's
            // tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                try {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(m_context).inflate(R.layout.set_org_list_item, null);
                    holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
                    holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
                    holder.m_setLayout = (RelativeLayout) convertView.findViewById(R.id.layout_org);
                    holder.m_setTitle = (TextView) convertView.findViewById(R.id.text_org_title);
                    convertView.setTag(holder);
                } catch (Exception ex) {
                    // If building the row fails, the method returns whatever convertView holds at
                    // that moment and skips binding.
                    return convertView;
                }
            } else {
                // The recycled row already carries its holder from the inflate branch above.
                holder = (ViewHolder) convertView.getTag();
            }

            // 如果有，添加接收图片
            if (isHas(m_selectList, model)) {
                holder.m_setImage.setImageResource(R.mipmap.accept);
            } else {
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }
            // Rows are recycled, so visibility is set on every bind instead of relying on the
            // layout's defaults.
            holder.m_setLayout.setVisibility(View.VISIBLE);
            holder.m_setName.setText(model.getM_szName());
            holder.m_setTitle.setVisibility(View.GONE);

            // 设置点击
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tap flips this model's membership in the shared selection list, and the
                    // full rebind then redraws the icon of every visible row.
                    select(m_selectList, model);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }
        // Exceptions thrown during binding are swallowed, and the row is returned as far as it
        // got.
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return m_childrenData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return m_groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGroup holder = null;
        if (convertView == null) {
            // Group rows use their own layout and holder, separate from the child rows.
            convertView = m_inflater.inflate(R.layout.list_item_org_detail_group, null);
            holder = new ViewHolderGroup();
            holder.m_imageIco = (ImageView) convertView.findViewById(R.id.image_ico);
            holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        // 设置图片为基本信息的图片
        holder.m_imageIco.setImageResource(R.mipmap.org_baseinfo);
        // The title comes straight from m_groupData at the same position that getChildrenCount
        // uses on m_childrenData.
        holder.m_textName.setText(m_groupData.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * 定义的一个组的viewHodler。
     */
    private class ViewHolderGroup {
        private TextView m_textName;
        private ImageView m_imageIco;
    }

    /**
     * 定义的一个二级目录的viewHodler。
     */
    private class ViewHolder {
        public ImageView m_setImage;
        public TextView m_setName;
        public TextView m_setTitle;
        public RelativeLayout m_setLayout;
    }


    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Returns 2 when childPosition is the group's last child, 0 when the group row itself
        // (childPosition -1) is shown while collapsed, and 1 otherwise. For a group of 3 children,
        // position 2 gives 2, positions 0 and 1 give 1, and -1 gives 0 when collapsed or 1 when
        // expanded. For an empty group, childCount - 1 is -1, so the group row returns 2 before
        // the collapsed check is reached.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !m_listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Ignores childPosition and alpha and redraws the header with the same icon and title as
     * getGroupView, so the header view must contain image_ico and text_name.
     */
    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        // 设置图片为基本信息的图片
        ((ImageView) header.findViewById(R.id.image_ico)).setImageResource(R.mipmap.org_baseinfo);
        ((TextView) header.findViewById(R.id.text_name)).setText(m_groupData.get(groupPosition));
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // A later call for the same group overwrites its earlier status.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // The key is checked first so that groups with no stored status fall back to 0 explicitly.
        if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

}
