/*
 * Serves as the entry screen for a user's meetings, with four tappable rows that each open another
 * list screen. The ticket row and the join row both open MeetingTicketActivity and differ only in
 * the boolean "meeting" extra. The "发布" right title action opens the post-meeting screen. The page
 * needs no remote data, so loadData shows the success view at once.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的会议通
 */
public class MyMeetingActivity extends BaseActivity {
    /**
     * Each row layout is clickable; the listeners attached in initViews decide which screen it
     * opens.
     */
    private RelativeLayout m_layoutMeetingTacket,m_layoutMeetingJoin, m_layoutMeetingManage,m_layoutMeetingFavourite,m_layoutIdcard;
    @Override
    public int getMainLayout() {
        return R.layout.activity_mine_meeting;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的会议通");
        // Enables the right title text, whose tap arrives in action_Right1.
        setShowRight1(true);
        setTvRight1("发布");
        m_layoutMeetingTacket = (RelativeLayout) findViewById(R.id.layout_meeting_tacket);
        m_layoutMeetingJoin = (RelativeLayout) findViewById(R.id.layout_meeting_join);
        m_layoutMeetingManage = (RelativeLayout) findViewById(R.id.layout_meeting_manage);
        m_layoutMeetingFavourite = (RelativeLayout) findViewById(R.id.layout_meeting_favourite);
        m_layoutIdcard = (RelativeLayout) findViewById(R.id.layout_idcard);
        m_layoutMeetingTacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMeetingActivity.this, MeetingTicketActivity.class);
                // false tells MeetingTicketActivity to show the user's tickets; the join row below
                // opens the same screen with true.
                intent.putExtra("meeting",false);
                jumpActivity(intent );
            }
        });
        m_layoutMeetingJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMeetingActivity.this, MeetingTicketActivity.class);
                intent.putExtra("meeting",true);
                jumpActivity(intent );
            }
        });
        m_layoutMeetingManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MyMeetingActivity.this, MeetingManageListActivity.class));
            }
        });
        m_layoutMeetingFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MyMeetingActivity.this, MeetingFavouriteActivity.class));
            }
        });
        m_layoutIdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched for this page, so the success view replaces any loading state
        // straight away.
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this,MyMeetingPostMeetingActivity.class);
        jumpActivity(intent);
    }

    /**
     * Builds a one-item popup menu whose only entry, at position 0, opens the same post-meeting
     * screen as the right title action.
     */
    private void ShowPopupWindow(View v){
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_service;
        model.m_szName = "发布会议";
        list.add(model);
        ShowPopupWindow(v,list,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        Intent  intent =  new Intent(MyMeetingActivity.this,MyMeetingPostMeetingActivity.class);
                        jumpActivity(intent);
                        break;
                }
            }
        });
    }
}
