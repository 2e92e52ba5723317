/*
 * Fetches sign-up statistics for one meeting and turns the counts into degree shares for two pie
 * charts. The first chart splits all registrants into approved, rejected and not yet reviewed. The
 * second chart splits the approved registrants into signed in and not signed in. The response
 * handler clears the m_bvis flags for any chart with no data. It then clicks m_textVis in code, so
 * the shared click handler reveals only the chart layouts that still have data.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.view.PinChart;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

/**
 * 统计图表
 */
public class MyMeetingPinChartActivity extends BaseActivity {
    private TextView m_textVis,m_textChart1,m_textChart2,m_text1,m_text2,m_text3,m_text4,m_text5;
    private PinChart m_viewChart1,m_viewChart2;
    private LinearLayout m_layoutChart1,m_layoutChart2;
    /**
     * Defaults to 0 when the caller passes no meeting id; it is sent as a string in the statistics
     * request.
     */
    private long m_ulMeetingid = 0;
    /**
     * Both charts start as showable; a flag is cleared when its chart has no data, and the click
     * handler reads it.
     */
    private boolean m_bvis1=true,m_bvis2=true;
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_pinchart;
    }

    @Override
    protected void initVariables() {
        m_ulMeetingid = getIntent().getLongExtra("meetingid",0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("统计图表");
        m_textVis = (TextView) findViewById(R.id.text_vis);
        m_textChart1 = (TextView) findViewById(R.id.text_chart1);
        m_viewChart1 = (PinChart) findViewById(R.id.view_chart1);
        m_layoutChart1 = (LinearLayout) findViewById(R.id.layout_chart1);
        m_textChart2 = (TextView) findViewById(R.id.text_chart2);
        m_viewChart2 = (PinChart) findViewById(R.id.view_chart2);
        m_layoutChart2 = (LinearLayout) findViewById(R.id.layout_chart2);
        m_text1 = (TextView) findViewById(R.id.text_1);
        m_text2 = (TextView) findViewById(R.id.text_2);
        m_text3 = (TextView) findViewById(R.id.text_3);
        m_text4 = (TextView) findViewById(R.id.text_4);
        m_text5 = (TextView) findViewById(R.id.text_5);
        m_textVis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the first chart's layout is hidden, so a second click changes
                // nothing; each layout is shown only if its flag is still set.
                if (m_layoutChart1.getVisibility()!=View.VISIBLE){
                    if (m_bvis1){
                        m_layoutChart1.setVisibility(View.VISIBLE);
                    }
                    if (m_bvis2){
                        m_layoutChart2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The request starts during view setup and loadData is empty, so the success view appears
        // only after a response arrives.
        Call<Object> call = UtilHttpRequest.getIMeetingResource().FetchMeetingStatistical(""+m_ulMeetingid);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Concatenating with "" turns each map value into text before it is parsed as an
                // int.
                int all = Integer.parseInt(""+map.get("all"));
                int through = Integer.parseInt(""+map.get("through"));
                int notthrough = Integer.parseInt(""+map.get("notthrough"));
                int notaudit = Integer.parseInt(""+map.get("notaudit"));
                int signin = Integer.parseInt(""+map.get("signin"));
                int notsignin = Integer.parseInt(""+map.get("notsignin"));
                // With no registrants both flags are cleared, so the click leaves both chart
                // layouts hidden and only the placeholder texts show.
                if (all==0){
                    m_textChart1.setText("暂无报名人数");
                    m_textChart2.setText("暂无签到人数");
                    m_bvis1 = false;
                    m_bvis2 = false;
                    m_textVis.performClick();
                    updateSuccessView();
                }else {
                    int c1,c2,c3;
                    // Multiplying before dividing keeps small shares from becoming zero; for
                    // all=60 with through 30, notthrough 10 and notaudit 20 this gives 180, 60 and
                    // 120. Integer division truncates, so for all=7 and through=1 the share is 51
                    // and the three shares can sum to less than 360.
                    c1 = through*360/all;
                    c2 = notthrough*360/all;
                    c3 = notaudit*360/all;
                    m_viewChart1.humidity = new float[]{c1,c2,c3};
                    m_text1.setText("审核通过("+ through+")人");
                    m_text2.setText("审核未通过("+notthrough+")人");
                    m_text3.setText("未审核("+notaudit+")人");
                    m_text4.setText("已经签到("+signin+")人");
                    m_text5.setText("未签到("+notsignin+")人");
                    // No approved registrants would make the second chart divide by zero, so only
                    // that chart is flagged off while the first is still shown.
                    if (through==0){
                        m_textChart2.setText("暂无签到人数");
                        m_bvis2 = false;
                        m_textVis.performClick();
                        updateSuccessView();
                    }else{
                        int c4 ,c5;
                        // The second chart's shares are taken against the approved count; for
                        // example signin 3 and notsignin 2 with through 5 give 216 and 144.
                        c4 = signin*360/through;
                        c5 = notsignin*360/through;
                        m_viewChart2.humidity = new float[]{c4,c5};
                        m_textVis.performClick();
                        updateSuccessView();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure only a toast is shown; updateSuccessView is not called here.
                Toast.makeText(MyMeetingPinChartActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
