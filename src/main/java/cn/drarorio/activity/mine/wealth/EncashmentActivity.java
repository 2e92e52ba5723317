/*
 * First step of a cash withdrawal: the user types an amount, which a text watcher keeps to at most
 * two decimal places. The amount is checked against the available cash passed as the "mymoney"
 * extra, then sent with that figure to EncashmentBankActivity. Just before starting that screen it
 * stores itself in the static m_instance, so the bank screen can close this step after a
 * successful withdrawal. onDestroy clears that reference only while it still points at this
 * activity.
 */
package cn.drarorio.activity.mine.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

/**
 * 现金提现界面。
 */

public class EncashmentActivity extends BaseActivity {
    /**
     * Set only on a valid "next" tap and read by EncashmentBankActivity, which finishes this step
     * and nulls it after a withdrawal succeeds.
     */
    public static EncashmentActivity m_instance = null;

    private Button m_enchashmentNextBtn; //下一步按钮
    private EditText m_editEncashment; //提现金额编辑框
    /**
     * Defaults to 0.0 when the extra is absent, in which case every positive amount is rejected as
     * too large.
     */
    private double m_dMyMoney; //我的现金
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Compared by identity so that a different, newer instance stored here is not cleared.
        if (m_instance == this) {
            m_instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initVariables() {}

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle("现金提现");

        m_enchashmentNextBtn = (Button) findViewById(R.id.enchashment_next_btn);
        m_editEncashment = (EditText) findViewById(R.id.edit_encashment);
        m_dMyMoney = getIntent().getDoubleExtra("mymoney",0.0);

        //增加TextChangedListener事件，对小数点输入进行控制。
        m_editEncashment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }
            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();

                // Example: "12.345" has its dot at 2 and three digits after it, so the character
                // at index 5 is deleted, leaving "12.34"; Android calls the watcher again after
                // the change, so longer pasted tails are trimmed one character at a time.
                int d = temp.indexOf(".");
                if(d >= 0){
                    if(temp.length() - d - 1 > 2) {
                        edt.delete(d+3, d+4); //小数点后只有2位有效。
                    } else if (d == 0) { //当小数点在第一位是，删除第一位小数点。
                        edt.delete(d, d+1);
                    }
                }
            }
        });

        m_enchashmentNextBtn.setOnClickListener(new View.OnClickListener() { //下一步点击事件
            @Override
            public void onClick(View v) {
                if(m_editEncashment.getText().toString().equals("")) {
                    Toast.makeText(EncashmentActivity.this, "请输入您的提现金额。", Toast.LENGTH_SHORT).show();
                } else {
                    double dEncashment = Double.parseDouble(m_editEncashment.getText().toString());
                    // Exceeding the balance is checked first, then a negative amount, then zero;
                    // only a positive amount within the balance moves on.
                    if(m_dMyMoney<dEncashment){
                        Toast.makeText(EncashmentActivity.this, "当前现金为" + m_dMyMoney + "元，提现不能超出可提现金额",Toast.LENGTH_SHORT).show();
                    } else if (dEncashment<0) {
                        Toast.makeText(EncashmentActivity.this, "您的提现金额不正确，不能提现。",Toast.LENGTH_SHORT).show();
                    } else if (dEncashment==0) {
                        Toast.makeText(EncashmentActivity.this, "您的提现金额不能为0，请输入您的提现金额。",Toast.LENGTH_SHORT).show();
                    } else {
                        // Published just before navigating, so the bank screen can finish this
                        // step once the withdrawal succeeds.
                        m_instance = EncashmentActivity.this;

                        Intent intent = new Intent(EncashmentActivity.this, EncashmentBankActivity.class);
                        intent.putExtra("mymoney", m_dMyMoney);
                        intent.putExtra("encashmentmoney", dEncashment);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_encashment;
    }
}
