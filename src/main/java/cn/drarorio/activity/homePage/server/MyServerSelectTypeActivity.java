/*
 * Lets the user pick a category and returns it to the calling screen as the activity result.
 * initViews reads an optional comma-separated preset into up to three label slots. Tapping the
 * first slot opens PopupWindowServerTypeSub, whose callback stores the two chosen entries' ids and
 * a combined label. setVis then decides which slot rows stay visible. The confirm button sends
 * back the first slot's text and both ids.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.ICustom2Listener;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.popupwindow.PopupWindowServerTypeSub;
import cn.drarorio.utils.StringUtils;

public class MyServerSelectTypeActivity extends BaseActivity{


    private RelativeLayout m_layoutIndustry1;
    private TextView m_textIndustry1;


    private RelativeLayout m_layoutIndustry2;
    private TextView m_textIndustry2;

    private RelativeLayout m_layoutIndustry3;
    private TextView m_textIndustry3;


    /**
     * Raw preset from the "GET_INDUSTRY" extra, split on commas in initViews; may be null or
     * empty.
     */
    private String m_nSetIndustry;
    /**
     * An empty string marks an unset slot; setVis counts and hides slots by this test, so clearing
     * a slot means setting it back to "".
     */
    private String m_szIndustry1 = "";
    private String m_szIndustry2 = "";
    private String m_szIndustry3 = "";


    /**
     * m_szUid values of the two entries chosen in the popup; they stay "" until a selection
     * arrives and are returned as "kind1" and "kind2".
     */
    private String m_kind1="";
    private String m_kind2="";

    /**
     * When true, setVis changes no visibility and the layout keeps whatever initViews set.
     */
    private boolean m_isOnlyOne = false;




    @Override
    protected void initVariables() {
        m_isOnlyOne = getIntent().getBooleanExtra("isOnlyOne", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择分类");
        setShowRight1(true);
        setTvRight1("确认");

        m_nSetIndustry = getIntent().getStringExtra("GET_INDUSTRY");

        m_layoutIndustry1 = (RelativeLayout) findViewById(R.id.layout_industry1);
        m_textIndustry1 = (TextView) findViewById(R.id.text_industry1);

        m_layoutIndustry2 = (RelativeLayout) findViewById(R.id.layout_industry2);
        m_textIndustry2 = (TextView) findViewById(R.id.text_industry2);

        m_layoutIndustry3 = (RelativeLayout) findViewById(R.id.layout_industry3);
        m_textIndustry3 = (TextView) findViewById(R.id.text_industry3);

        // Placeholder label that stays only if the preset has no first value.
        m_textIndustry1.setText("分类");

        // A preset of "A,B" gives arr.length 2, so slots 1 and 2 show "A" and "B" and slot 3 stays
        // "". A preset with more than three parts fills no slot.
        if (!StringUtils.isEmpty(m_nSetIndustry))
        {
            String[] arr = m_nSetIndustry.split(",");
            if (arr.length == 1)
            {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(arr[0]);
                m_szIndustry1 = arr[0];
            }
            else if (arr.length == 2)
            {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(arr[0]);
                m_textIndustry2.setText(arr[1]);
                m_szIndustry1 = arr[0];
                m_szIndustry2 = arr[1];
            }
            else if (arr.length == 3)
            {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_layoutIndustry3.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(arr[0]);
                m_textIndustry2.setText(arr[1]);
                m_textIndustry3.setText(arr[2]);
                m_szIndustry1 = arr[0];
                m_szIndustry2 = arr[1];
                m_szIndustry3 = arr[2];
            }

            // Runs only when a preset exists; with no preset, the rows keep their layout-defined
            // visibility.
            setVis();
        }


        //点击事件
        m_layoutIndustry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only slot 1 opens the picker. The anchor's width sizes the popup to the row, and
                // the current m_kind1/m_kind2 are passed into each new popup.
                PopupWindowServerTypeSub popupWindowServerType = new PopupWindowServerTypeSub(MyServerSelectTypeActivity.this, v, v.getWidth(), listener,m_kind1,m_kind2);


                popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                // Drops the popup 1 pixel below the tapped row.
                popupWindowServerType.showAsDropDown(v, 0, 1);

            }
        });
    }


    @Override
    protected void loadData() {

        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {

        OnBtnOK();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_tech_set_industry;
    }

    /**
     * Only m_szIndustry1 is returned as "SET_INDUSTRY"; values held in slots 2 and 3 are not sent
     * back.
     */
    private void OnBtnOK()
    {
        Intent intent = new Intent();
        intent.putExtra("SET_INDUSTRY", m_szIndustry1);
        intent.putExtra("kind1", m_kind1);
        intent.putExtra("kind2", m_kind2);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * The popup reports a choice with type 0, t1 being the first-level entry and t2 the
     * second-level one; other types are ignored.
     */
    private ICustom2Listener listener = new ICustom2Listener() {
        @Override
        public void onCustomListener(int type, Object t1, Object t2, int position) {
            switch (type) {
                case 0:
                    ServerTypeListEntity listEntity1 = (ServerTypeListEntity) t1;
                    ServerTypeListEntity listEntity2 = (ServerTypeListEntity)t2;
                    m_kind1 = listEntity1.m_szUid;
                    m_kind2 = listEntity2.m_szUid;

                    // Entries with m_szUserid "A" and "B" give the label "A-B", which overwrites
                    // any preset text in slot 1.
                    m_szIndustry1 = listEntity1.m_szUserid + "-"+listEntity2.m_szUserid;

                    m_textIndustry1.setText(m_szIndustry1);

                    // Slot 1 is now non-empty, so setVis may reveal the next empty slot.
                    setVis();
                    break;
            }
        }
    };

    /**
     * Hides every empty slot, then re-shows the first empty one so one blank row is offered.
     * Example: only slot 1 filled gives i = 1, slot 2 is the first empty one and becomes visible.
     */
    private void setVis(){

           if (!m_isOnlyOne){
               if (StringUtils.isEmpty(m_szIndustry1))
               {
                   m_layoutIndustry1.setVisibility(View.GONE);
               }
               if (StringUtils.isEmpty(m_szIndustry2))
               {
                   m_layoutIndustry2.setVisibility(View.GONE);
               }
               if (StringUtils.isEmpty(m_szIndustry3))
               {
                   m_layoutIndustry3.setVisibility(View.GONE);
               }
               int i = 0;
               if (!StringUtils.isEmpty(m_szIndustry1))
                   ++i;
               if (!StringUtils.isEmpty(m_szIndustry2))
                   ++i;
               if (!StringUtils.isEmpty(m_szIndustry3))
                   ++i;

               // With nothing filled, slot 1 is the row left to tap.
               if (i == 0)
               {
                   m_layoutIndustry1.setVisibility(View.VISIBLE);
               }
               else if (i == 1)
               {
                   if (StringUtils.isEmpty(m_szIndustry1))
                   {
                       m_layoutIndustry1.setVisibility(View.VISIBLE);
                   }
                   else if (StringUtils.isEmpty(m_szIndustry2))
                   {
                       m_layoutIndustry2.setVisibility(View.VISIBLE);
                   }
                   else
                   {
                       m_layoutIndustry3.setVisibility(View.VISIBLE);
                   }
               }
               else if (i == 2)
               {
                   if (StringUtils.isEmpty(m_szIndustry1))
                   {
                       m_layoutIndustry1.setVisibility(View.VISIBLE);
                   }
                   else if (StringUtils.isEmpty(m_szIndustry2))
                   {
                       m_layoutIndustry2.setVisibility(View.VISIBLE);
                   }
                   else
                   {
                       m_layoutIndustry3.setVisibility(View.VISIBLE);
                   }
               }
           }

    }

}
