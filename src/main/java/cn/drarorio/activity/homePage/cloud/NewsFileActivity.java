/*
 * Screen for one news attachment: shows its name and size from the launching intent and offers
 * three actions. Forward copies the file to the user's cloud space, the cloud button opens
 * FileCloudActivity, and download requests the file and opens FileDownloadActivity. The activity
 * registers itself as a packet listener in initVariables and unregisters in onDestroy. While open,
 * it receives server replies in OnC2SReceivedPacket, which passes them to OnGetUserFile and
 * OnForwardReq by namespace and command.
 */
package cn.drarorio.activity.homePage.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.ImsNewsFile;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * 介绍：新闻中心文件
 * 
 */
public class NewsFileActivity extends BaseActivity implements IPacketNotify {

	private Button m_btnForward; //转发
	private Button m_btnCloud; //云空间
	private Button m_btnDownload; //文件下载
	private TextView m_textFileLength;
	private TextView m_textFileName;
	private long m_ulNewsID;
	private long m_ulFileID;
	private long m_ulFileLength;
	private String m_szFileName;
	private String m_szFilePath;
	private MyApplication m_application;

	/**
	 * 设置布局文件id
	 */
	@Override
	public int getMainLayout() {
		return R.layout.activity_news_file;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_application.RemovePacketNotifyListener(this);
	}
	
	@Override
    protected void initVariables()
    {
        m_application = (MyApplication)getApplication();
        m_application.AddPacketNotifyListener(this);
        Intent intent = getIntent();
        // Missing extras leave the ids and length at 0 and the strings null.
        m_ulNewsID = intent.getLongExtra("newsid", 0);
        m_ulFileID = intent.getLongExtra("fileid", 0);
        m_ulFileLength = intent.getLongExtra("filelength", 0);
        m_szFileName = intent.getStringExtra("filename");
        m_szFilePath = intent.getStringExtra("filepath");
    }

	/**
	 * 初始化界面
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		//转发按钮
		m_btnForward = (Button) findViewById(R.id.button_forward);
		//云空间按钮
		m_btnCloud = (Button) findViewById(R.id.button_cloud);
		//下载按钮
		m_btnDownload = (Button) findViewById(R.id.button_download);
		//文件名
		m_textFileName = (TextView) findViewById(R.id.text_filename);
		//文件长度
		m_textFileLength = (TextView) findViewById(R.id.text_filelength);
		
		//设置导航栏文字
		setTitle("附件下载");
		
		//获取intent中携带的文件名
		String strFileName = getIntent().getStringExtra("filename");
		//设置文件名
		m_textFileName.setText(strFileName);
		
		//获取文件的大小
		long ulFileLength = getIntent().getLongExtra("filelength", 0);
		// Name and size are read again from the intent here, so they match the fields set in
		// initVariables.
		m_textFileLength.setText(String.format("( 文件大小：%s )", 
				CMTool.getFileSize(ulFileLength)));
		
		//点击转发时
		m_btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//调用mgrimpl中的转发请求，进行转发操作
				short res = m_application.m_FileMgrImpl.ForwardReq(m_ulNewsID, 
						m_szFileName, m_ulFileLength);
				
				// ForwardReq returns 1 when the file is already in the cloud and 2 when space is
				// short; any other value shows nothing at this point.
				if (res == 1) {
					Toast toast = Toast
							.makeText(NewsFileActivity.this, "该文件已存在网盘中",Toast.LENGTH_SHORT);
					toast.show();
				}
				else if(res == 2) { 
					Toast toast = Toast
							.makeText(NewsFileActivity.this, "您的网盘空间容量不足",Toast.LENGTH_SHORT);
					toast.show();
				}
				
			}
		});
		
		//点击云空间的按钮事件
		m_btnCloud.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(NewsFileActivity.this, FileCloudActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		//点击文件下载的按钮事件
		m_btnDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The download request is built from the intent values stored in initVariables,
				// not from the text shown on screen.
				ImsNewsFile newsfile = new ImsNewsFile();
				newsfile.m_strFileName = m_szFileName;
				newsfile.m_strFilePath = m_szFilePath;
				newsfile.m_ulFileLength = m_ulFileLength;
				newsfile.m_ulNewsID = m_ulNewsID;
				MyApplication app = (MyApplication)getApplication();
				//向服务器发送消息
				app.m_FileMgrImpl.RequestDownloadNew(newsfile);
					
				Intent intentgo = new Intent(NewsFileActivity.this, FileDownloadActivity.class);
				// Tells FileDownloadActivity which mode to open in; this screen always passes
				// false.
				intentgo.putExtra("type", false);
				startActivity(intentgo);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	
	
	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	private void OnGetUserFile(CmdPacket inCmdPacket)
    {
        String szFileName = inCmdPacket.GetAttrib("filename");
        // Every registered listener receives every packet, so only a reply naming this activity's
        // file shows the toast.
        if (szFileName.equals(m_szFileName))
        {
        	Toast toast = Toast
					.makeText(NewsFileActivity.this, "已转发到您的云空间，点击云空间查看",Toast.LENGTH_SHORT);
			toast.show();
        }
    }
	
	private void OnForwardReq(CmdPacket InCmdPacket) {
    	String strErrCode = InCmdPacket.GetAttrib("errcode");
    	
    	
    	// Only the three error codes file_exist, error and ok lead to an action; any other code is
    	// ignored.
    	if (strErrCode.equals("file_exist")) {
    		Toast toast = Toast
					.makeText(NewsFileActivity.this, "您已转发过该文件",Toast.LENGTH_SHORT);
			toast.show();
		}
		else if (strErrCode.equals("error")) {
    		Toast toast = Toast
					.makeText(NewsFileActivity.this, "文件错误，暂时无法转发",Toast.LENGTH_SHORT);
			toast.show();
		}
    	else if (strErrCode.equals("ok")) {

			// On success the file is added to the user's file list and the forward count is
			// increased, keyed by the file id rather than the news id.
			m_application.m_FileMgrImpl.AddUserFile(m_szFileName, m_ulFileLength);
			//该新闻的转发数+1
			m_application.m_FileMgrImpl.ForwardNewsFileCount(m_ulFileID);
		}
    }
	
	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		
		String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only two namespace and command pairs are handled; all other packets are ignored.
        if (szXNS.equals("XNS_IM_UF")){
        	
        	if(szCmd.equals("GET_USER_FILE")) {
        		OnGetUserFile(InCmdPacket);
        	}
        }
        else if (szXNS.equals("XNS_FS_NF")){
        	
        	if (szCmd.equals("FORWARD_REQ")) {
        		OnForwardReq(InCmdPacket);
			}
        }
		
	}

}
