/*
 * Shows one company's details, looked up by a user id passed in the launching Intent, and offers
 * dial, SMS and in-app chat actions. initVariables puts that id into a placeholder ImsCompany, and
 * loadData sends the fetch request built from it. A successful fetch replaces the placeholder with
 * the first result and fills the text views. The three click handlers read m_company only when
 * clicked, so they act on whichever object is stored at that moment.
 */
package cn.drarorio.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.List;

import retrofit2.Call;

/**
 * 公司详情
 * 
 */
public class CompanyActivity extends BaseActivity {

	/**
	 * Starts as a placeholder carrying only the user id; onSuccess replaces the whole object, so
	 * only the fetched fields remain afterwards.
	 */
	private ImsCompany m_company;
	private MyApplication m_application;
	private TextView m_textName;
	private TextView m_textBrief;
	private TextView m_textIndustry;
	private TextView m_textField;
	private TextView m_textScope;
	private TextView m_textProduct;
	private TextView m_textAddress;
	private LinearLayout m_layoutCall;
	private LinearLayout m_layoutSMS;
	private LinearLayout m_layoutIM;

	@Override
	public int getMainLayout() {
		return R.layout.activity_company;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_company = new ImsCompany();

		Intent intent = getIntent();
		// A missing "userid" extra gives 0, and that 0 is then used as the lookup id for the
		// request.
		long ulUserID = intent.getLongExtra("userid", 0);
		m_company.m_ulUserID = ulUserID;

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("企业详情");

        m_textName = (TextView) findViewById(R.id.text_name);
		m_textBrief = (TextView) findViewById(R.id.text_brief);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_textField = (TextView) findViewById(R.id.text_field);
		m_textScope = (TextView) findViewById(R.id.text_scope);
		m_textProduct = (TextView) findViewById(R.id.text_product);
		m_textAddress = (TextView) findViewById(R.id.text_address);

        m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
        m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
        m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);

        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when at least one number is present, and the telephone number wins
                // over the mobile: telephone "123" with mobile "456" dials "123".
                if( !StringUtils.isEmpty(m_company.m_strTelephone) ||
                        !StringUtils.isEmpty(m_company.m_strMobile) ) {
                    String szDialNum = "";
                    if(!StringUtils.isEmpty(m_company.m_strTelephone)) {
                        szDialNum = m_company.m_strTelephone;
                    }
                    else if(!m_company.m_strMobile.equals("")) {
                        szDialNum = m_company.m_strMobile;
                    }

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+szDialNum));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            }
        });

        m_layoutSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is used for SMS; a company with just a telephone number
                // gets no action here.
                if(m_company.m_strMobile != null &&
                        !m_company.m_strMobile.equals("")) {
                    Intent it = new Intent( Intent.ACTION_VIEW);
                    it.putExtra("sms_body", "");
                    it.putExtra( "address", m_company.m_strMobile);
                    // The MIME type routes the intent to the messaging app, with the recipient
                    // taken from "address" and an empty prefilled body.
                    it.setType("vnd.android-dir/mms-sms");
                    startActivity(it);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            }
        });

        m_layoutIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen instead of a chat.
                if(m_application.IsLogin()) {
                    long ulUserID = m_company.m_ulUserID;
                    // Clicking on one's own company does nothing, since the ids match.
                    if(ulUserID != m_application.GetLocalUserID()) {
                        // With the user's info known locally, the chat opens with it passed as a
                        // Parcelable; otherwise the user is only added as a temporary friend and
                        // no chat opens on this click.
                        ImsUserInfo t_imsUserInfo = m_application.GetUserInfo(ulUserID);
                        if(t_imsUserInfo != null) {
                            Intent intent = new Intent(CompanyActivity.this, UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", t_imsUserInfo);
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        } else {
                            m_application.m_IMCImpl.AddTempFriend(ulUserID);
                        }
                    }
                } else {
                    Intent intent = new Intent(CompanyActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }

            }
        });
	}

	@Override
	protected void loadData() {
		GetCompanyInfo();
	}

	private void GetCompanyInfo() {
		// The request uses the id set in initVariables, so that method must have run first.
		Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchCompanyInfo(m_company.m_ulUserID);
		TechnologyViewModel.FetchCompanyInfo(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List results) {
				// Only the first element is used, and it is cast to ImsCompany.
				m_company = (ImsCompany)results.get(0);

				// Views are filled before switching to the success view, so the first visible
				// state already shows the data.
				OnFetchCompanyInfo();
				updateSuccessView();
			}

			@Override
			public void onFailure(String message) {
				// A failure whose message equals the string form of Cmd.HttpResultEmpty still
				// shows the success view, with the placeholder's blank fields; any other failure
				// leaves the view as it was.
				if(message != null &&
						message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					updateSuccessView();
				}
			}
		});
	}

	private void OnFetchCompanyInfo() {
		m_textName.setText(m_company.m_strCorpname);
		m_textBrief.setText(m_company.m_strIntro);
		m_textIndustry.setText(m_company.m_strIndustry);
		m_textField.setText(m_company.m_strTechfield);
		m_textScope.setText(m_company.m_strScope);
		m_textProduct.setText(m_company.m_strProduct);
		m_textAddress.setText(m_company.m_strRegAddress);
	}

}
