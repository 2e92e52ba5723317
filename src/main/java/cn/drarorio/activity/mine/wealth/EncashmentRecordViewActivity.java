/*
 * Shows one record whose ID arrives as the "getmoneyid" long extra from the list screen. initViews
 * builds a placeholder RedEnvelopeGetMoney that holds only that ID. loadData sends the ID through
 * IMyWealth.FetchEncashmentInfoView, and the callback replaces the placeholder with the first
 * returned item. The callback then fills the status, amount, time, phone and bank fields, writing
 * to the text views only if the activity is not finishing when the response arrives.
 */
package cn.drarorio.activity.mine.wealth;

import android.os.Bundle;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IMyWealth;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.RedEnvelopeGetMoney;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.MyWealthViewModel;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;

public class EncashmentRecordViewActivity extends BaseActivity {

	private MyApplication m_application;
	private TextView m_textState;
	private TextView m_textEnchashment;
	private TextView m_textTime;
	private TextView m_textEncashmentInfo;

	private RedEnvelopeGetMoney m_redEnvelopeGetMoney;
	private TextView m_textMoblie;

	@Override
	public int getMainLayout() {
		return R.layout.activity_encashment_record_view;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) this.getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("\u63d0\u73b0\u8bb0\u5f55");

		// The placeholder carries the ID for the request; if the response list is empty, this
		// object stays in use with only the ID set.
		m_redEnvelopeGetMoney = new RedEnvelopeGetMoney();
		// Defaults to 0 when the extra is absent.
		m_redEnvelopeGetMoney.m_ulGetMoneyID = getIntent().getLongExtra(
				"getmoneyid", 0);
		m_textState = (TextView) findViewById(R.id.text_state);
		m_textEnchashment = (TextView) findViewById(R.id.text_enchashment);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textEncashmentInfo = (TextView) findViewById(R.id.text_encashment_info);
		m_textMoblie = (TextView) findViewById(R.id.text_moblie);
	}

	@Override
	protected void loadData() {
		FetchNews();
		// updateSuccessView runs right after FetchNews returns, not from inside the response
		// callback.
		updateSuccessView();
	}

	private void FetchNews() {
		IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
		String nmoneyid = m_redEnvelopeGetMoney.m_ulGetMoneyID + "";
		Call<Object> requestOrderFormCall = iMyWealth.FetchEncashmentInfoView(nmoneyid);

		MyWealthViewModel.FetchEncashmentInfoView(this, requestOrderFormCall,
				new ResultArrayCallBack() {

					@Override
					public void onSuccess(List list) {
						System.out.println("list:::" + list.size());
						if (!StringUtils.isEmpty(list)) {
							// Only the first item is used; any further items are ignored.
							m_redEnvelopeGetMoney = (RedEnvelopeGetMoney) list.get(0);
						}

						// Skips all view updates when the response arrives after the activity has
						// begun finishing.
						if (!(EncashmentRecordViewActivity.this.isFinishing())) {
							long nState = m_redEnvelopeGetMoney.m_ulState;
							// Same 0, 1 and other-value state mapping as the list rows, but the
							// text for other values is longer here.
							if (nState == 0) {
								m_textState.setText("\u6b63\u5728\u63d0\u73b0\u4e2d");
								m_textState.setTextColor(getResources().getColor(R.color.selector_gray_text_color));
							} else if (nState == 1) {
								m_textState.setText("\u63d0\u73b0\u6210\u529f");
								m_textState.setTextColor(getResources().getColor(R.color.green));
							} else {
								m_textState.setText("\u63d0\u73b0\u5931\u8d25(\u94f6\u884c\u8d26\u6237\u4fe1\u606f\u9519\u8bef,\u63d0\u73b0\u91d1\u989d\u5df2\u9000\u56de\u6211\u7684\u73b0\u91d1)");
								m_textState.setTextColor(getResources().getColor(R.color.red));
							}

							DecimalFormat df = new DecimalFormat("######0.00");
							// The amount is prefixed with a minus sign and formatted to two
							// decimals, e.g. "100" shows as -100.00.
							m_textEnchashment.setText("-"
									+ df.format(Double
											.parseDouble(m_redEnvelopeGetMoney.m_szGetMoney)));
							m_textTime.setText(String.format("\u63d0\u73b0\u65f6\u95f4: %s",
							        CMTool.getNewsFormatedTime(m_redEnvelopeGetMoney.m_ulEnchashmentDate)));

							m_textMoblie.setText(m_redEnvelopeGetMoney.m_szMobile);

							String bankAccount = m_redEnvelopeGetMoney.m_szBankNumber;
							// Keeps only the last five characters of the account number, e.g.
							// "1234567890" becomes "67890".
							bankAccount = bankAccount.substring(bankAccount
									.length() - 5);
							// Combined as bank name, the five-character tail in brackets, then the
							// account holder.
							String szEncashmentInfo = m_redEnvelopeGetMoney.m_szBankName
									+ "(" + bankAccount + ") "
									+ m_redEnvelopeGetMoney.m_szBankAccountHolder;
							m_textEncashmentInfo.setText(szEncashmentInfo);
						}
					}

					@Override
					public void onFailure(String result) {
						if (result == null) {
							return;
						}
						if (result.equals(Cmd.HttpResultEmpty)) {

						}
					}
				});
	}

}
