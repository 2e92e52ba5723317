/*
 * Edits one text value for the calling screen and returns it as the activity result. The
 * "SET_TYPE" extra chooses the title, hint, length cap and keyboard in PrepareUI, and "SET_TEXT"
 * pre-fills the box. The confirm button returns the trimmed text under "SET_TEXT". A type with no
 * case in PrepareUI closes the screen.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsUserInfo;

public class MyserverSetTextActivity extends BaseActivity {


    /**
     * Values callers pass as "SET_TYPE"; SET_NULL is also the default when the extra is missing.
     * SET_NULL and SET_TIME have no case in PrepareUI, so they fall to finish().
     */
    public static final short SET_NULL = -1;
    public static final short SET_NAME = 1;
    public static final short SET_DESCRIBE = 2;
    public static final short SET_TIME = 3;
    public static final short SET_PRICE = 4;
    public static final short SET_EMAIL = 5;
    public static final short SET_SERVERDESCRIBE = 6;
    public static final short SET_SERVERPRICE = 7;
    public static final short SET_NEEDDESCRIBE = 8;
    public static final short SET_DESCRIBE_SERVER = 12;


    private MyApplication m_application;
    private ImsUserInfo m_userInfo;

    private EditText m_editText;

    private String m_szText;
    /**
     * Read once in initViews; PrepareUI switches on it.
     */
    private short m_sSetType;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setShowRight1(true);
        setTvRight1("确认");

        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();

        // The extra is read as a short, so callers must put a short; another type falls back to -1
        // and the screen closes.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);

        m_szText = getIntent().getStringExtra("SET_TEXT");//文本内容

        m_editText = (EditText) findViewById(R.id.set_editText);

        // Setting the text before PrepareUI adds a LengthFilter means a longer preset is shown in
        // full, because input filters act only on later edits.
        m_editText.setText(m_szText);
    }

    @Override
    protected void loadData() {

        updateSuccessView();
        // PrepareUI uses m_editText, so it must run after initViews has assigned it.
        PrepareUI();
    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    private void PrepareUI() {
        switch (m_sSetType) {
            case SET_NAME:
                setTitle("需求方名称");
                m_editText.setHint("最多输入30个字!");
                // LengthFilter caps input at 30 characters, matching the hint text.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
            case SET_DESCRIBE:
                setTitle("需求简述");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_PRICE:
                setTitle("需求价格");
                m_editText.setHint("此处为意向价格，最终价格需要与服务机构洽谈");
                // TYPE_CLASS_NUMBER brings up a digit keyboard, so the price is entered as digits
                // only.
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case SET_EMAIL:
                setTitle("邮箱");
                m_editText.setHint("请输入邮箱");
                break;
            case SET_SERVERDESCRIBE:
                setTitle("服务详细信息");
                m_editText.setHint("字数限制20~600字");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                // Only the 600 upper bound is applied by the filter.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(600)});
                break;
            case SET_SERVERPRICE:
                setTitle("服务价格");
                m_editText.setHint("请输入服务价格");
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                TextView m_textTip  = (TextView) findViewById(R.id.text_tip);
                m_textTip.setText("此处填写的是服务的最低价格，关于价格的确定还需要供需双方协商确定");
                m_textTip.setVisibility(View.VISIBLE);
                break;
            case SET_NEEDDESCRIBE:
                setTitle("需求详细信息");
                m_editText.setHint("字数限制20~600字");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(600)});
                break;
            case SET_DESCRIBE_SERVER:
                setTitle("服务简要简述");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            // finish() does not return from this method, so requestFocus below still runs.
            default:
                finish();

        }
        m_editText.requestFocus();

    }

    private void OnBtnOK() {
        Intent intent = new Intent();
        // Leading and trailing spaces are removed; an empty box returns "" with RESULT_OK, not a
        // cancel.
        intent.putExtra("SET_TEXT", m_editText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();

    }


}
