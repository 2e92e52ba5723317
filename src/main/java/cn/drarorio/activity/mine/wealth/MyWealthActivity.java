/*
 * Shows a balance passed in as the "mymoney" double extra, formatted to two decimals. From here
 * the user can open EncashmentActivity, or EncashmentRecordListActivity through the right
 * title-bar action. m_dMyMoney is also replaced whenever a MyWealth event reaches
 * onEventMainThread, which redraws the text, so the button check always uses the latest value
 * received. The button forwards the amount only when it is above zero; otherwise it shows a short
 * toast.
 */
package cn.drarorio.activity.mine.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.MyWealth;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

public class MyWealthActivity extends BaseActivity {

	private TextView m_textMyWealth;
	private Button m_enchashmentBtn; // 提现按钮
	/**
	 * Current balance: read from the intent, overwritten by MyWealth events, and passed on as
	 * "mymoney".
	 */
	private double m_dMyMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// Defaults to 0 when the extra is missing, which makes the button show the toast instead
		// of navigating.
		m_dMyMoney = getIntent().getDoubleExtra("mymoney",0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("\u6211\u7684\u4f59\u989d");
		
		setShowRight1(true);
		setTvRight1("\u63d0\u73b0\u8bb0\u5f55");
		
		m_enchashmentBtn = (Button) findViewById(R.id.enchashment_btn);
		m_textMyWealth = (TextView) findViewById(R.id.text_my_wealth);
		DecimalFormat df = new DecimalFormat("######0.00");
		// For example, a balance of 3.5 shows as ￥3.50.
		m_textMyWealth.setText("￥" + df.format(m_dMyMoney));
		m_enchashmentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a strictly positive balance is passed on; 0 or a negative value produces
				// the toast.
				if (m_dMyMoney > 0) {
					Intent intent = new Intent(MyWealthActivity.this,
							EncashmentActivity.class);
					intent.putExtra("mymoney", m_dMyMoney);
					startActivity(intent);
					MyWealthActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else {
					Toast.makeText(MyWealthActivity.this, "\u60a8\u7684\u4f59\u989d\u4e3a0.00\u5143\uff0c\u4e0d\u80fd\u63d0\u73b0\u3002" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Subscribe
	public void onEventMainThread(MyWealth model) {
		this.m_dMyMoney = model.wealth;
		DecimalFormat df = new DecimalFormat("######0.00");
		m_textMyWealth.setText("￥" + df.format(m_dMyMoney));
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_wealth;
	}
	
	@Override
	public void action_Right1(View v) {
		Intent intent = new Intent(this, EncashmentRecordListActivity.class);
		jumpActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
