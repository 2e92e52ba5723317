/*
 * Second step of a cash withdrawal: it collects the bank, card holder, card number and reserved
 * phone number, with the bank chosen from a popup list filled by CMTool.getBankList. The requested
 * amount and the available cash come as extras, and the balance left after withdrawal is worked
 * out once the views are set up. After the inputs pass validation, AddEncashmentInfo submits them;
 * on an "ok" reply it finishes the first step through its static instance and posts the remaining
 * balance on EventBus. It then opens the success screen and finishes itself.
 */
package cn.drarorio.activity.mine.wealth;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.MyWealth;
import cn.drarorio.utils.CMTool;
import cn.drarorio.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class EncashmentBankActivity extends BaseActivity {
    /**
     * After initViews this holds the balance left once the withdrawal is made, not the original
     * cash.
     */
    private double m_dMyMoney; //我的现金
    private double m_dEncashmentMoney; //提现金额

    private RelativeLayout m_layoutSelectBank; //银行列表选择
    private TextView m_textSelectBank; //选择银行对话框
    private Button m_enchashmentNextBtn; //下一步按钮
    private EditText m_editBankAccount; //持卡人姓名
    private EditText m_editBankNumber; //银行卡号
    private EditText m_editMobile; //银行卡预留手机号
    private MyAdapter m_adapterBank;
    private PopupWindow m_popupBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle("填写银行卡信息");

        m_enchashmentNextBtn = (Button) findViewById(R.id.enchashment_next_btn);
        m_layoutSelectBank = (RelativeLayout) findViewById(R.id.layout_select_bank); //选择银行
        m_textSelectBank = (TextView) findViewById(R.id.text_select_bank);

        m_editBankAccount = (EditText) findViewById(R.id.edit_bank_account); // 持卡人姓名
        m_editBankNumber = (EditText) findViewById(R.id.edit_bank_number); //银行卡号
        m_editMobile = (EditText) findViewById(R.id.edit_moblie); //银行卡预留手机号

        m_dMyMoney = getIntent().getDoubleExtra("mymoney", 0.0);
        m_dEncashmentMoney = getIntent().getDoubleExtra("encashmentmoney", 0.0);
        // Example: 100.0 available and 30.0 requested leaves 70.0, which is later sent as the
        // remaining amount.
        m_dMyMoney -= m_dEncashmentMoney; //提现后我的剩余现金。

        m_adapterBank = new MyAdapter();

        //下一步按钮
        m_enchashmentNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strBankName = m_textSelectBank.getText().toString().trim();
                String strBankAccount = m_editBankAccount.getText().toString().trim();
                String strBankNumber = m_editBankNumber.getText().toString().trim();
                String strBankMobile = m_editMobile.getText().toString().trim();

                // The bank label still showing the prompt text means no bank has been picked from
                // the popup.
                if(strBankName.equals("请选择")){
                    Toast.makeText(EncashmentBankActivity.this, "银行卡类型不能为空，请输入。", Toast.LENGTH_SHORT).show();
                } else if (strBankAccount.equals("")){
                    Toast.makeText(EncashmentBankActivity.this, "持卡人姓名不能为空，请输入。", Toast.LENGTH_SHORT).show();
                } else if (strBankNumber.equals("")){
                    Toast.makeText(EncashmentBankActivity.this, "银行卡号不能为空，请输入。", Toast.LENGTH_SHORT).show();
                } else if (strBankNumber.length() < 16){
                    Toast.makeText(EncashmentBankActivity.this, "银行卡号不能少于16位，请确认卡号是否正确。", Toast.LENGTH_SHORT).show();
                } else if (strBankMobile.equals("")){
                    Toast.makeText(EncashmentBankActivity.this, "手机号码不能为空，请输入。", Toast.LENGTH_SHORT).show();
                } else if (!CMTool.getIsMobile(strBankMobile)){
                    Toast toast = Toast.makeText(EncashmentBankActivity.this, "", Toast.LENGTH_SHORT);
                    toast.setText("手机号码格式不正确，请重新输入。");
                    toast.show();
                } else{
                    //添加提现信息
                    AddEncashmentInfo(((MyApplication) getApplication()).m_szSessionId,
                            m_dEncashmentMoney, strBankAccount, strBankNumber, strBankName, strBankMobile,
                            m_dMyMoney, "Android客户端提现记录");
                }
            }
        });

        //选择银行列表
        m_layoutSelectBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its list are built only on the first tap and reused afterwards, so
                // the bank list is loaded once and the highlight starts at the first entry.
                if (m_popupBank == null) {
                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupBank = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, // 定义弹出窗口的宽度
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    m_popupBank.setBackgroundDrawable(new BitmapDrawable()); // 设置弹出窗口背景
                    m_popupBank.setOutsideTouchable(true); // 设置弹出窗体外部可点击
                    m_popupBank.setAnimationStyle(R.style.popup_style); // 设置弹出窗口动画

                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);
                    m_adapterBank.setBank();
                    listOptions.setAdapter(m_adapterBank);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            m_adapterBank.setSelectedPos(arg2);
                            String szBank = (String) m_adapterBank.getItem(arg2);
                            // An empty entry leaves the label unchanged, but the popup still
                            // closes.
                            if (!szBank.equals(""))
                                m_textSelectBank.setText(szBank);
                            m_popupBank.dismiss();
                        }
                    });
                }

                // A tap while the popup is showing closes it instead of reopening it.
                if (m_popupBank.isShowing()) {
                    m_popupBank.dismiss();
                } else {
                    m_popupBank.setFocusable(true); // 点击空白处时，隐藏掉pop窗口
                    // Centred on m_layoutTitle, a view inherited from BaseActivity.
                    m_popupBank.showAtLocation(m_layoutTitle, Gravity.CENTER, 0, 0);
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
        return R.layout.activity_encashment_bank;
    }

    /**
     * Sends the requested amount and the remaining balance as strings built by concatenation, e.g.
     * 30.0 becomes "30.0", together with the bank details and a remark, and acts on the "ret"
     * field of the reply.
     */
    private void AddEncashmentInfo(String szSSID, double nGetMoney, String strBankAccountHolder,
                                   String strBankNumber, String strBankName, String strMobile, double dAmount, String strRemark) {
        Call<Object> call = UtilHttpRequest.getIMyWealth().AddEncashmentInfo(szSSID,
                ""+nGetMoney, ""+dAmount, strRemark, strBankAccountHolder, strBankNumber, strBankName, strMobile);

        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret = map.get("ret");
                // Written with the constant first, so a reply without "ret" counts as a failure
                // instead of throwing.
                if("ok".equals(ret)) {
                    //finish
                    if(EncashmentActivity.m_instance!=null){
                        EncashmentActivity.m_instance.finish();
                        EncashmentActivity.m_instance=null;
                    }
                    //广播这个钱，通知更新到赚钱页面
                    MyWealth model = new MyWealth();
                    // The posted value is the remaining balance, so subscribers receive the cash
                    // left after withdrawal, not the amount withdrawn.
                    model.wealth = dAmount;
                    EventBus.getDefault().post(model);
                    //跳转
                    Intent intent = new Intent(EncashmentBankActivity.this, EncashmentSuccessActivity.class);
                    startActivity(intent);
                    EncashmentBankActivity.this.finish();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    // Any "ret" other than "ok" shows this toast; a transport failure reaches
                    // onFailure, which shows nothing.
                    EncashmentBankActivity.this.toast("提现失败！请稍后重试");
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the reverse slide animation, and the key is then still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Supplies the bank names for the popup list and highlights the row at nSelectedPos.
     */
    private class MyAdapter extends BaseAdapter {
        private List<String> listTechnology;
        private int nSelectedPos = 0;

        public void setBank() {
            listTechnology = CMTool.getBankList();
            nSelectedPos = 0;
        }

        public void setSelectedPos(int nPos) {
            nSelectedPos = nPos;
        }

        @Override
        public int getCount() {
            // Before setBank runs the list is null, so the adapter reports no rows.
            return listTechnology == null ? 0 : listTechnology.size();
        }

        @Override
        public Object getItem(int position) {
            return listTechnology.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled through a holder kept in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.textBank = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textBank.setText(listTechnology.get(position));
            // Both colours are set in each branch because recycled rows may carry the highlight of
            // an earlier position.
            if (position == nSelectedPos) {
                holder.textBank.setBackgroundResource(R.color.red);
                holder.textBank.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.textBank.setBackgroundResource(R.color.white);
                holder.textBank.setTextColor(getResources().getColor(R.color.tvc3));
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView textBank;
        }
    }
}
