/*
 * Shows to-do and notification entries, where m_nType picks the icon, the status label or "查看详情>>"
 * (view details) link, and the meaning of the status codes. Friend requests (type 1), join-group
 * requests (type 4) and group invitations (type 5) show an accept button while their status is 0.
 * Tapping it calls the matching accept method on the application's IM or group manager. update
 * then marks matching pending entries and the list is redrawn. All other types only display, and
 * types not listed get a default icon and a details link.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ToDoCountModel;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ToDoAdapter extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Reached through the activity; it supplies the IM and group managers that the accept buttons
     * call.
     */
    private MyApplication m_application;
    private List<ToDoModel> m_listItems;

    public ToDoAdapter(Context mContext, List<ToDoModel> data, int resource) {
        m_context = mContext;
        m_listContainer = LayoutInflater.from(m_context);
        m_itemViewResource = resource;
        m_listItems = data;

        // The context must be a BaseActivity whose application is a MyApplication, or construction
        // fails with ClassCastException.
        m_application = (MyApplication) ((BaseActivity) mContext).getApplication();
    }

    @Override
    public int getCount() {
        // Counts the shared list directly, so changes to it need notifyDataSetChanged.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an entry when the list is reordered.
        return position;
    }

    private void update(ToDoModel toDoModel) {
        EventBus.getDefault().post(new ToDoCountModel(1,false));
        for (ToDoModel item : m_listItems) {
            if(item.m_nStatus == 0 && item.m_nType == toDoModel.m_nType
                    && (item.m_ulFromId == toDoModel.m_ulFromId
                            && toDoModel.m_ulFromId != 0
                            && item.m_ulGroupId == toDoModel.m_ulGroupId
                        || item.m_ulFromId == toDoModel.m_ulFromId
                            && toDoModel.m_ulFromId != 0
                            && item.m_ulGroupId == toDoModel.m_ulGroupId
                            && toDoModel.m_ulGroupId != 0)){
                EventBus.getDefault().post(new ToDoCountModel(1,false));
                item.m_nStatus = toDoModel.m_nStatus;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps the previous entry's views, so each field and listener is set again
        // below.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView m_iconImage = ViewHolder.get(convertView, R.id.image_icon);
        TextView m_textTitle = ViewHolder.get(convertView, R.id.text_title);
        TextView m_textContent = ViewHolder.get(convertView, R.id.text_content);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
        TextView m_textState = ViewHolder.get(convertView, R.id.text_state);
        TextView m_textForward = ViewHolder.get(convertView, R.id.text_forward);
        TextView m_textMore = ViewHolder.get(convertView, R.id.text_more);

        final ToDoModel model = m_listItems.get(position);
        m_textTitle.setText(model.m_szTitle);
        m_textContent.setText(model.m_szDetail);
        m_textTime.setText(CMTool.getFormatedTime(model.m_ulTime));

        // Reset before the switch because rows are reused: the details link starts hidden and the
        // status label drops any accept listener from an earlier entry. Only pending rows bound
        // below become clickable again, since setOnClickListener makes a view clickable.
        m_textMore.setVisibility(View.GONE);
        m_textState.setOnClickListener(null);
        m_textState.setClickable(false);
        // Type 1 status codes: 0 pending, 1 agreed, 2 rejected, 7 ignored. Any other status leaves
        // the label's text and colors as the reused row had them.
        switch (model.m_nType) {
            case 1:
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.m_ulFromId);
                m_textState.setVisibility(View.VISIBLE);
                if (model.m_nStatus == 0) {
                    m_textState.setText("接受");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.white));
                    m_textState.setBackgroundResource(R.drawable.shape_logout_btn);
                    m_textState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Order matters: the manager call goes first, update then copies the
                            // status onto matching pending entries, and notifyDataSetChanged
                            // redraws the rows from those statuses.
                            m_application.m_IMCImpl.AcceptFriend(model);
                            update(model);
                            notifyDataSetChanged();
                        }
                    });
                } else if (model.m_nStatus == 1) {
                    m_textState.setText("已同意");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 2) {
                    m_textState.setText("已拒绝");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    m_textState.setText("已忽略");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            // These types show the sender's avatar with no status label and no details link.
            case 2:
            case 3:
            case 66:
            case 77:
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.m_ulFromId);
                m_textState.setVisibility(View.GONE);
                break;
            case 4:
                // An empty title falls back to "申请加入群" (request to join group). The check reads
                // the TextView, so it sees the title set just above. Status codes here are 0
                // pending, 3 agreed, 4 rejected, 7 ignored.
                if (m_textTitle.getText() == null || m_textTitle.getText().length() == 0) {
                    m_textTitle.setText("申请加入群");
                }
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.m_ulFromId);
                m_textState.setVisibility(View.VISIBLE);
                if (model.m_nStatus == 0) {
                    m_textState.setText("接受");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.white));
                    m_textState.setBackgroundResource(R.drawable.shape_logout_btn);
                    m_textState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same accept order as for friend requests, but through the group
                            // manager's join-request method.
                            m_application.m_GroupMgrImpl.AcceptJoinGroup(model);
                            update(model);
                            notifyDataSetChanged();
                        }
                    });
                } else if (model.m_nStatus == 3) {
                    m_textState.setText("已同意");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 4) {
                    m_textState.setText("已拒绝");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }else if (model.m_nStatus == 7) {
                    m_textState.setText("已忽略");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            // Group invitations use 0 pending, 5 agreed, 6 rejected and 7 ignored, so one status
            // number means different things across types.
            case 5:
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.m_ulFromId);
                m_textState.setVisibility(View.VISIBLE);
                if (model.m_nStatus == 0) {
                    m_textState.setText("接受");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.white));
                    m_textState.setBackgroundResource(R.drawable.shape_logout_btn);
                    m_textState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same accept order again, through the group manager's invitation
                            // method.
                            m_application.m_GroupMgrImpl.AcceptInviteGroup(model);
                            update(model);
                            notifyDataSetChanged();
                        }
                    });
                } else if (model.m_nStatus == 5) {
                    m_textState.setText("已同意");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 6) {
                    m_textState.setText("已拒绝");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }else if (model.m_nStatus == 7) {
                    m_textState.setText("已忽略");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            // Types 7 and 8 share one notice icon, and types 6 and 9 share another, each with its
            // own key and fallback drawable.
            case 7:
            case 8:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_MEETING_THROUGH",R.mipmap.icon_inform_meeting);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                break;
            case 6:
            case 9:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_SERVICE_APPLY",R.mipmap.icon_contract);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                break;
            // Replaces the title with "用户咨询" (user consultation) and moves the entry's own title
            // into the content line, overwriting the detail text set above.
            case 16:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_SERVICE_MSG",R.mipmap.icon_inform_one_msg);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                m_textTitle.setText("用户咨询");
                m_textContent.setText(model.m_szTitle);
                break;
            // Any type not listed above gets the generic notice icon and a details link.
            default:
                ImageLoaderUtil.defaultImage(m_iconImage, "default",R.mipmap.icon_inform);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                break;
        }

        return convertView;
    }
}
