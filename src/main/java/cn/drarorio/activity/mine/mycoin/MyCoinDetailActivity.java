/*
 * Shows the score passed in by the caller above a two-page pager with custom tab headers. Tapping
 * a header only sets the pager's page. Page changes come back through onPageSelected into
 * setPageSelected, which recolours both headers and toggles their underlines, so the header state
 * follows the pager rather than the tap. The fragment list is filled once in initViews, and the
 * adapter reads from it by position.
 */
package cn.drarorio.activity.mine.mycoin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分规则：当前积分，下面两页 0 赚积分（CoinGetFragment）、1 积分特权（CoinPrivilegeFragment）
 */
public class MyCoinDetailActivity extends BaseActivity {

    private TextView m_textCoin;
    private LinearLayout m_layoutGet;
    private TextView m_textGet;
    private ImageView m_lineGet;
    private LinearLayout m_layoutPrivilege;
    private TextView m_textPrivilege;
    private ImageView m_linePrivilege;
    private ViewPager m_viewpager;
    /**
     * Holds the pages in index order. The header clicks use the literal indexes 0 and 1, so adding
     * or reordering fragments requires changing those handlers and setPageSelected too.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    private String m_szSumScore;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_coin_detail;
    }

    @Override
    protected void initVariables() {
        // 可能为空（我的积分页本身没收到总分）
        m_szSumScore = getIntent().getStringExtra("sumscore");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("积分规则");
        // Nothing is fetched for this screen, so the content is marked loaded right away.
        updateSuccessView();

        m_textCoin = (TextView) findViewById(R.id.text_coin);
        // A missing score extra is shown as the text 0.
        m_textCoin.setText(m_szSumScore == null ? "0" : m_szSumScore);

        m_layoutGet = (LinearLayout) findViewById(R.id.layout_get);
        m_textGet = (TextView) findViewById(R.id.text_get);
        m_lineGet = (ImageView) findViewById(R.id.line_get);
        m_layoutPrivilege = (LinearLayout) findViewById(R.id.layout_privilege);
        m_textPrivilege = (TextView) findViewById(R.id.text_privilege);
        m_linePrivilege = (ImageView) findViewById(R.id.line_privilege);
        m_viewpager = (ViewPager) findViewById(R.id.m_viewpager);

        m_layoutGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });
        m_layoutPrivilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });

        m_listFragment.add(new CoinGetFragment());
        m_listFragment.add(new CoinPrivilegeFragment());

        m_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                setPageSelected(index);
            }
        });
        // getItem returns the prebuilt instance at the given position, 0 or 1.
        // FragmentPagerAdapter calls it only when the fragment for that position is not already in
        // the fragment manager.
        m_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return m_listFragment.get(position);
            }

            @Override
            public int getCount() {
                return m_listFragment.size();
            }
        });
    }

    @Override
    protected void loadData() {
        // 第 0 页已是当前页时不会回调 onPageSelected，直接标出
        setPageSelected(0);
    }

    /**
     * Index 0 makes the earn header red with its underline visible and the privilege header tvc6
     * with its underline hidden; index 1 is the reverse. INVISIBLE keeps the line's space, so the
     * headers do not shift.
     */
    private void setPageSelected(int index) {
        m_textGet.setTextColor(getResources().getColor(index == 0 ? R.color.red : R.color.tvc6));
        m_lineGet.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        m_textPrivilege.setTextColor(getResources().getColor(index == 1 ? R.color.red : R.color.tvc6));
        m_linePrivilege.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
