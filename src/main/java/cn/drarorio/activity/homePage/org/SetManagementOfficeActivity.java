/*
 * Lets the user toggle any of six offices, with the selection kept as one comma-separated string
 * of the labels "分管处1" to "分管处6". The string arrives in the SET_MANAGEMENT_OFFICE extra, sets
 * which row icons start as accept, and is changed by each row's click listener. A tap removes the
 * row's label with OnRemoveType, or adds it, using TypeCount to decide whether a leading comma is
 * needed. Confirming returns the string under the same key with RESULT_OK.
 */
package cn.drarorio.activity.homePage.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.MyConcernModel;

import java.util.ArrayList;

/**
 * 描述:选择分管处室
 */

public class SetManagementOfficeActivity extends BaseActivity {

    private RelativeLayout m_layoutCooperationDevelopment;  //分管处1
    private ImageView m_setCooperationDevelopment;  //判断是否选中分管处1的图片

    private RelativeLayout m_layoutExclusiveLicence;  //分管处2
    private ImageView m_setExclusiveLicence; //判断是否选中分管处2的图片

    private RelativeLayout m_layoutResultsTransfer;   //分管处3
    private ImageView m_setResultsTransfer;  //判断是否选中分管处3的图片

    private RelativeLayout m_layoutTakeShares;        //分管处4
    private ImageView m_setTakeShares;    //判断是否选中分管处4的图片

    private RelativeLayout m_layoutVentureInvestment;  //分管处5
    private ImageView m_setVentureInvestment;    //判断是否选中分管处5的图片

    private RelativeLayout m_layoutVentureCapital;   //分管处6
    private ImageView m_setVentureCapital;       //判断是否选中分管处6的图片

    /**
     * Labels appear in tap order, for example "分管处2,分管处1". A label is appended only when
     * contains() finds it absent, so none repeats. Since all six labels have the same length and
     * differ only in the final digit, no label is a substring of another, which keeps the
     * contains() checks exact.
     */
    private String m_szSetManagementOffice = "";   //分管处室
    private ArrayList<MyConcernModel> m_list = new ArrayList<>();  //集合

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_management_office;
    }

    @Override
    protected void initVariables() {
        // Must not be null, because initViews calls contains() on it right away.
        m_szSetManagementOffice = getIntent().getStringExtra("SET_MANAGEMENT_OFFICE"); //获取分管处室
        m_list = getIntent().getParcelableArrayListExtra("list");  //获得对象
        System.out.println();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        /*------------初始化页面控件-----------*/
        setTitle("分管处室");
        setShowRight1(true);
        setTvRight1("确认");

        m_layoutCooperationDevelopment = (RelativeLayout) findViewById(R.id.layout_cooperation_development);
        m_setCooperationDevelopment = (ImageView) findViewById(R.id.set_cooperation_development);

        m_layoutExclusiveLicence = (RelativeLayout) findViewById(R.id.layout_exclusive_licence);
        m_setExclusiveLicence = (ImageView) findViewById(R.id.set_exclusive_licence);

        m_layoutResultsTransfer = (RelativeLayout) findViewById(R.id.layout_results_transferring);
        m_setResultsTransfer = (ImageView) findViewById(R.id.set_results_transferring);

        m_layoutTakeShares = (RelativeLayout) findViewById(R.id.layout_take_shares);
        m_setTakeShares = (ImageView) findViewById(R.id.set_take_shares);

        m_layoutVentureInvestment = (RelativeLayout) findViewById(R.id.layout_venture_investment);
        m_setVentureInvestment = (ImageView) findViewById(R.id.set_venture_investment);

        m_layoutVentureCapital = (RelativeLayout) findViewById(R.id.layout_venture_capital);
        m_setVentureCapital = (ImageView) findViewById(R.id.set_venture_capital);

        /*------------设置 哪些类型被选中-----------*/
        if (m_szSetManagementOffice.contains("分管处1")) {
            m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处2")) {
            m_setExclusiveLicence.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处3")) {
            m_setResultsTransfer.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处4")) {
            m_setTakeShares.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处5")) {
            m_setVentureInvestment.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处6")) {
            m_setVentureCapital.setImageResource(R.mipmap.accept);
        }

        /*-----------------------------设置控件的点击事件----------------------------*/

        //分管处1——点击显示选中图标
        m_layoutCooperationDevelopment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected office is deselected: its label is cut from the string and the icon
                // returns to the arrow.
                if (m_szSetManagementOffice.contains("分管处1")) {
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice, "分管处1");  //如果点击去掉分管配置
                    m_setCooperationDevelopment.setImageResource(R.mipmap.mine_arrow);     //图片为箭头
                } else {
                    // TypeCount returns 0 only for the empty string, so the first label is stored
                    // without a comma and later ones get ",label" appended. Example: "分管处2" plus
                    // office 1 becomes "分管处2,分管处1".
                    int iChosenOfficeCount = TypeCount(m_szSetManagementOffice);
                    if (iChosenOfficeCount == 0) {
                        m_szSetManagementOffice = "分管处1";
                        m_setCooperationDevelopment.setImageResource(R.mipmap.accept); //图片为选中图标
                    } else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处1";
                        m_setCooperationDevelopment.setImageResource(R.mipmap.accept); //图片为选中图标
                    }
                }
            }
        });

        //分管处2——点击显示选中图标
        m_layoutExclusiveLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same toggle as office 1, applied to label "分管处2".
                if (m_szSetManagementOffice.contains("分管处2")) {
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice, "分管处2");
                    m_setExclusiveLicence.setImageResource(R.mipmap.mine_arrow);
                } else {
                    int iChosenOfficeCount = TypeCount(m_szSetManagementOffice);
                    if (iChosenOfficeCount == 0) {
                        m_szSetManagementOffice = "分管处2";
                        m_setExclusiveLicence.setImageResource(R.mipmap.accept); //图片为选中图标
                    } else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处2";
                        m_setExclusiveLicence.setImageResource(R.mipmap.accept); //图片为选中图标
                    }
                }
            }
        });

        //分管处3——点击显示选中图标
        m_layoutResultsTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same toggle as office 1, applied to label "分管处3".
                if (m_szSetManagementOffice.contains("分管处3")) {
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice, "分管处3");
                    m_setResultsTransfer.setImageResource(R.mipmap.mine_arrow);
                } else {
                    int iChosenOfficeCount = TypeCount(m_szSetManagementOffice);
                    if (iChosenOfficeCount == 0) {
                        m_szSetManagementOffice = "分管处3";
                        m_setResultsTransfer.setImageResource(R.mipmap.accept); //图片为选中图标
                    } else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处3";
                        m_setResultsTransfer.setImageResource(R.mipmap.accept); //图片为选中图标
                    }
                }
            }
        });

        //分管处4——点击显示选中图标
        m_layoutTakeShares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same toggle as office 1, applied to label "分管处4".
                if (m_szSetManagementOffice.contains("分管处4")) {
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice, "分管处4");
                    m_setTakeShares.setImageResource(R.mipmap.mine_arrow);
                } else {
                    int iChosenOfficeCount = TypeCount(m_szSetManagementOffice);
                    if (iChosenOfficeCount == 0) {
                        m_szSetManagementOffice = "分管处4";
                        m_setTakeShares.setImageResource(R.mipmap.accept); //图片为选中图标
                    } else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处4";
                        m_setTakeShares.setImageResource(R.mipmap.accept); //图片为选中图标
                    }
                }
            }
        });

        //分管处5——点击显示选中图标
        m_layoutVentureInvestment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same toggle as office 1, applied to label "分管处5".
                if (m_szSetManagementOffice.contains("分管处5")) {
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice, "分管处5");
                    m_setVentureInvestment.setImageResource(R.mipmap.mine_arrow);
                } else {
                    int iChosenOfficeCount = TypeCount(m_szSetManagementOffice);
                    if (iChosenOfficeCount == 0) {
                        m_szSetManagementOffice = "分管处5";
                        m_setVentureInvestment.setImageResource(R.mipmap.accept); //图片为选中图标
                    } else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处5";
                        m_setVentureInvestment.setImageResource(R.mipmap.accept); //图片为选中图标
                    }
                }
            }
        });

        //分管处6——点击显示选中图标
        m_layoutVentureCapital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same toggle as office 1, applied to label "分管处6".
                if (m_szSetManagementOffice.contains("分管处6")) {
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice, "分管处6");
                    m_setVentureCapital.setImageResource(R.mipmap.mine_arrow);
                } else {
                    int iChosenOfficeCount = TypeCount(m_szSetManagementOffice);
                    if (iChosenOfficeCount == 0) {
                        m_szSetManagementOffice = "分管处6";
                        m_setVentureCapital.setImageResource(R.mipmap.accept); //图片为选中图标
                    } else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处6";
                        m_setVentureCapital.setImageResource(R.mipmap.accept); //图片为选中图标
                    }
                }
            }
        });

    }

    /*******************加载数据***************************/
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /********************点击确认完成操作********************/
    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    /**
     * The current string is returned even if it is empty, which means no office is selected.
     */
    private void OnBtnOK() {
        Intent intent = new Intent();
        intent.putExtra("SET_MANAGEMENT_OFFICE", m_szSetManagementOffice);     //返回被修改的分管处室
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /********************去除分管类型 (replace方法是String类方法,可以字符替换)********************/
    private String OnRemoveType(String szOldWay, String szType) {
        // Removes the label, then repairs the one comma flaw its position leaves, and only the
        // first matching branch runs. Removing a middle label turns "分管处1,分管处2,分管处3" into
        // "分管处1,,分管处3", and collapsing ",," gives "分管处1,分管处3". Removing the first label leaves a
        // leading comma that is stripped. Removing the last label, as in "分管处1,分管处2" becoming
        // "分管处1,", drops the final character. An empty result, or a non-empty result with no
        // comma, returns "".
        String szWay = szOldWay.replace(szType, "");
        if (szWay.equals("")) {
            szWay = "";
        } else if (szWay.contains(",,")) {
            szWay = szWay.replace(",,", ",");
        } else if (szWay.indexOf(",") == 0) {
            szWay = szWay.substring(1, szWay.length()); //去除字符首的“,”
        } else if (szWay.contains(",")) {
            szWay = szWay.substring(0, szWay.length() - 1);
        } else {
            szWay = "";
        }
        return szWay;
    }

    /********************计算类型的数量********************/
    private int TypeCount(String szOldWay) {
        // Counts labels by their commas, but stops at 3, so 3 means three or more. "" gives 0, a
        // string with no comma after its first character gives 1, one such comma gives 2, and more
        // give 3. Example: "分管处1,分管处2,分管处5" has its first comma at index 4, the rest "分管处2,分管处5"
        // still has a comma, so the result is 3. The callers only compare the result with 0.
        int iTypeCount;
        if (szOldWay.equals("")) {
            iTypeCount = 0;
        } else if (szOldWay.indexOf(",") > 0) {
            String szNewWay = szOldWay.substring(szOldWay.indexOf(",") + 1, szOldWay.length());
            if (szNewWay.indexOf(",") > 0) {
                iTypeCount = 3;
            } else {
                iTypeCount = 2;
            }
        } else {
            iTypeCount = 1;
        }
        return iTypeCount;
    }


}
