/*
 * Runs the login screen. It checks that both fields are filled, asks the application object to
 * send a login request, and then waits for the server's reply, which arrives through the
 * packet-listener callback rather than as a return value. The activity registers itself as a
 * listener during setup and unregisters in onDestroy, so replies reach it only between those two
 * points. While a request is pending, a spinner dialog shows and the login button is disabled.
 * Both are reset when the LOGIN reply arrives, when the request cannot be sent, or when the user
 * cancels. On success the credentials are saved to settings and the activity finishes.
 */
package cn.drarorio.activity.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.main.MainActivity;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.AppUpdate;

/**
* 登录界面
*/
public class LoginActvity extends BaseActivity implements IPacketNotify
{
	private EditText		m_editUserName;
	private EditText		m_editPassword;
	private Button			m_buttonLogin;
	private Button			m_buttonPsd;
	private CheckBox		m_checkboxVisible;
	private ProgressDialog 	m_progressDialog;
	/**
	 * Filled from the "mark" extra. When it equals "login", a successful login always returns
	 * RESULT_OK to the caller, whatever m_bLogBackIn holds.
	 */
	private String			m_szMark="";
	//登录成功后是否进入首页 true：是 false：否
	private boolean			m_bLogBackIn=false;
	
	@Override
	public void action_Right1(View v) {
		Intent intent = new Intent(LoginActvity.this,RegisterActivity.class);
		// Request code 10 is matched in onActivityResult, which reloads the saved credentials and
		// logs in automatically.
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initVariables() {
		setTitle("登录");
		setShowRight1(true);
		setTvRight1("注册");
		// Thread violations are only logged, but the VM policy below uses penaltyDeath, so a
		// leaked SQLite object kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
        .penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		MyApplication application = (MyApplication)getApplication();
		// Registers before any request can be sent, so the LOGIN reply reaches
		// OnC2SReceivedPacket. This is undone in onDestroy.
		application.AddPacketNotifyListener(this);
		
		m_editUserName 	= (EditText)findViewById(R.id.edit_username);
		m_editPassword 	= (EditText)findViewById(R.id.edit_password);
		m_buttonLogin 		= (Button)findViewById(R.id.button_login);
		m_buttonPsd			= (Button)findViewById(R.id.button_password);
		m_checkboxVisible =(CheckBox)findViewById(R.id.checkbox_visible);
		
		// Prefills the fields from the values OnLogin saved after the last successful login, or
		// leaves them empty if nothing was saved.
		m_editUserName.setText(SetMgr.GetString("user_name", ""));
		m_editPassword.setText(SetMgr.GetString("user_password", ""));
		
		if(getIntent().getStringExtra("mark")!=null){
			m_szMark=getIntent().getStringExtra("mark");
		}
		//登录成功后是否进入首页
		m_bLogBackIn=getIntent().getBooleanExtra("logbackin", false);
		
		m_buttonLogin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) 
			{
				if(m_editUserName.getText().length()==0){
					Toast toast = Toast.makeText(LoginActvity.this, "请输入用户名", Toast.LENGTH_SHORT);
					toast.show();
				} else if (m_editPassword.getText().length()==0){
					Toast toast = Toast.makeText(LoginActvity.this, "请输入密码", Toast.LENGTH_SHORT);
					toast.show();
				} else
				{					
					// Disabled to prevent a second request while one is pending. It is re-enabled
					// by OnLogin, by the cancel button, or when Login returns false.
					m_buttonLogin.setEnabled(false);
					
					m_progressDialog = new ProgressDialog( LoginActvity.this );
					m_progressDialog.setMessage( "登录中..." );
					m_progressDialog.setCancelable( false );
					m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Cancel only hides the dialog and re-enables the button. The request is not
					// withdrawn, so a late LOGIN reply is still handled by OnLogin.
					m_progressDialog.setButton("取消", new DialogInterface.OnClickListener() 
					{
               			public void onClick(DialogInterface dialog, int which) 
               			{               				
               				m_progressDialog.dismiss();
               				m_buttonLogin.setEnabled( true );
               			}
               		});
					m_progressDialog.show();
					
					MyApplication application = (MyApplication)getApplication();
					// A false return is shown as a network error and the screen is reset at once.
					// A true return means the outcome arrives later through OnLogin.
					if ( !application.Login( m_editUserName.getText().toString(), 
											 m_editPassword.getText().toString(),
											 AppUpdate.GetVerName(LoginActvity.this)) )
					{
						m_progressDialog.dismiss();
						m_buttonLogin.setEnabled( true );
						Toast toast = Toast.makeText(LoginActvity.this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		});
		
		m_buttonPsd.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActvity.this,RegisterActivity.class);
				// Opens RegisterActivity with a "flag" extra of "1", unlike the launch from
				// action_Right1, which passes no extra and uses request code 10.
				intent.putExtra("flag", "1");
				jumpActivity(intent);
			}
		});
		
		m_checkboxVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// HideReturnsTransformationMethod shows the password as plain text, and
					// PasswordTransformationMethod masks it again.
					m_editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else{
					m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				m_checkboxVisible.setChecked(isChecked);
			}
		});   
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 注册
    	if (requestCode == 10)
    	{
    		m_editUserName.setText(SetMgr.GetString("user_name", ""));
			m_editPassword.setText(SetMgr.GetString("user_password", ""));
			// The automatic login runs only when settings hold both a name and a password. If
			// registration saved nothing, no request is sent.
			if(m_editUserName.getText().length()!=0 && m_editPassword.getText().length()!=0)
			{					
				m_buttonLogin.setEnabled(false);
				
				m_progressDialog = new ProgressDialog( LoginActvity.this );
				m_progressDialog.setMessage( "登录中..." );
				m_progressDialog.setCancelable( false );
				m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_progressDialog.setButton("取消", new DialogInterface.OnClickListener() 
				{
           			public void onClick(DialogInterface dialog, int which) 
           			{               				
           				m_progressDialog.dismiss();
           				m_buttonLogin.setEnabled( true );
           			}
           		});
				m_progressDialog.show();
				
				MyApplication application = (MyApplication)getApplication();
				if ( !application.Login( m_editUserName.getText().toString(), 
										 m_editPassword.getText().toString(),
										 AppUpdate.GetVerName(LoginActvity.this)) )
				{
					m_progressDialog.dismiss();
					m_buttonLogin.setEnabled( true );
					Toast toast = Toast.makeText(LoginActvity.this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
    	}
    }

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) 
	{	
		String	szXNS = InCmdPacket.GetXns();
		String	szCmd = InCmdPacket.GetCmd();
		
		// Only XNS_IM/LOGIN packets are acted on here. Any other packet the application delivers
		// is ignored.
		if(szXNS.equals("XNS_IM") )
		{
			if(szCmd.equals("LOGIN")){				
				OnLogin(InCmdPacket);
			}
		}
	}
	
	private void OnLogin(CmdPacket InCmdPacket)
	{
		m_buttonLogin.setEnabled( true );
		// The dialog is null only if no request was ever started from this screen.
		if (m_progressDialog != null)
		{
			m_progressDialog.dismiss();
		}
		
		// Return code 0 means success, 3 an unknown account and 4 a wrong password. Any other
		// value gets a generic message. Every non-zero code calls Logout before the toast.
		short sRet=InCmdPacket.GetAttribUS("ret");
		if(sRet==3){
			MyApplication application=(MyApplication)getApplication();
			application.Logout();
			Toast toast = Toast.makeText(LoginActvity.this, "您输入的帐号不存在", Toast.LENGTH_SHORT);
			toast.show();
		}else if(sRet==4){
			MyApplication application=(MyApplication)getApplication();
			application.Logout();
			Toast toast = Toast.makeText(LoginActvity.this, "您输入的密码错误", Toast.LENGTH_SHORT);
			toast.show();
		}else if(sRet==0){
			String username=m_editUserName.getText().toString();
			String userpwd=m_editPassword.getText().toString();
			SetMgr.PutString("user_name", username);
			SetMgr.PutString("user_password", userpwd);
			SetMgr.PutBoolean("user_login", true);
			// For example, mark "login" returns RESULT_OK with the reverse animation. Any other
			// mark with logbackin true opens MainActivity, and with logbackin false it returns
			// RESULT_OK. Every success path then finishes.
			if(!m_szMark.equals("login")){
				if(m_bLogBackIn){
					startActivity(new Intent(LoginActvity.this,MainActivity.class));
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
			}else{
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			finish();
		}else{
			MyApplication application=(MyApplication)getApplication();
			application.Logout();
			Toast toast = Toast.makeText(LoginActvity.this, "您输入的帐号或密码错误", Toast.LENGTH_SHORT);
			toast.show();
		}
		
	}
	
	@Override
	protected void onDestroy()
    {
    	super.onDestroy();
    	MyApplication application = (MyApplication)getApplication();
    	// Pairs with the registration in initVariables, so packets stop arriving at this activity
    	// once it is destroyed.
    	application.RemovePacketNotifyListener(this);
    }
}
