/*
 * Tracks one file upload whose data is sent over HTTP by a background HttpUploadThread, while
 * keeping the command-packet methods used for pausing and for server-driven data requests. Resume
 * opens the file, and SendRequest starts a thread from the current m_nDoneLength. The listener
 * given to that thread either finishes the session when the shared entity reports success, or
 * stores the new done length and reports it to the file manager. Every change to m_bIsPause is
 * mirrored into m_downLoadFileIsPauseEntity, which is handed to the thread. Cancel and Finish
 * close the file, remove the session from the manager's new list and delete its properties file.
 */
package cn.drarorio.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.interfaces.ICustomDownFileListener;
import cn.drarorio.model.DownLoadFileIsPauseEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.EventBusKey;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.httpdownload.HttpUploadThread;
import cn.drarorio.utils.impl.FileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

public class FileUploadSessionNew
{
	private FileMgrCImpl				m_fileMgr;
	public String						m_szFileName;
	private File						m_fileUpload;
	public long							m_ulFileLength = 0;
	public int							m_nDoneLength = 0;
	public long                         m_nSpeed = 0;
	public long							m_nLastDoneLength = 0;
	private boolean						m_bIsPause = true;
	private RandomAccessFile			m_randomAccess;
	/**
	 * This entity is passed to each HttpUploadThread. It carries the pause flag set here and the
	 * success flag that the listener reads.
	 */
	private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();
	
	private Properties					m_prop;
	private File						m_fileProp;
	
	public FileUploadSessionNew(FileMgrCImpl fileMgr, File fileUpload)
	{
		m_fileMgr = fileMgr;
		m_fileUpload = fileUpload;
		m_szFileName = m_fileUpload.getName();
		m_ulFileLength = m_fileUpload.length();
		StoreProp();
	}

	/**
	 * Reuses a loaded Properties object and its file without rewriting them. The length is read
	 * from disk once here.
	 */
	public FileUploadSessionNew(FileMgrCImpl fileMgr, Properties prop, File fileUpload, File fileProp)
	{
		m_fileMgr = fileMgr;
		m_fileUpload = fileUpload;
		m_fileProp = fileProp;
		m_prop = prop;
		m_szFileName = m_fileUpload.getName();
		m_ulFileLength = m_fileUpload.length();
	}



	public boolean IsPause()
	{
		return m_bIsPause;
	}

	public void Start()
	{
		// Forcing the paused state first lets Resume's guard pass, so a new upload thread is
		// always started.
		m_bIsPause = true;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		Resume();
	}

	public void Pause()
	{
		m_bIsPause = true;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		CmdPacket cmdPacket = new CmdPacket("XNS_FS_UF",
				"UPLOAD_STOP", m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
		cmdPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		cmdPacket.PutAttrib("filename", m_szFileName);
		m_fileMgr.SendCmdPacket(cmdPacket);
	}

	public void Resume()
	{
		if (m_bIsPause == false)
			return;

		m_bIsPause = false;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		try
		{
			// The reader is opened once and kept across pauses. If opening fails, both the field
			// and the shared entity go back to paused.
			if (m_randomAccess == null)
				m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			m_bIsPause = true;
			m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
			return;
		}

		SendRequest();

	}

	public void Cancel()
	{
		Pause();

		try
		{
			if (m_randomAccess != null)
				m_randomAccess.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			m_fileMgr.GetFileUploadSessionListNew().remove(this);
			m_fileProp.delete();
		}

	}

	public void Finish()
	{
		try
		{
			m_randomAccess.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			m_fileMgr.GetFileUploadSessionListNew().remove(this);
			m_fileProp.delete();

			//发送上传成功事件
			EventBus.getDefault().post(EventBusKey.FILEUPLOADSUCCESS);
			myHandler.sendEmptyMessage(0);
		}
	}
   /**
    * The no-argument constructor binds this handler to the looper of the thread that builds the
    * session. Message 0 shows a long toast naming the finished file.
    */
   private Handler myHandler = new Handler()
   {
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:// 提示上传完成
			Toast.makeText(m_fileMgr.m_application, m_szFileName
					+ "上传完成",  Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	};
  };
	public void ContinueToSendData(CmdPacket inCmdPacket)
	{
		if (m_bIsPause)
			return;
		ByteBuffer bb = inCmdPacket.GetAttribDT();
		// The data attribute must start with two little-endian ints, the start offset and the
		// requested length. Fewer than 8 bytes cancels the upload.
		if (bb == null || bb.capacity() < 8)
		{
			Cancel();
			return;
		}

		bb.limit(bb.capacity());
		bb.order(ByteOrder.LITTLE_ENDIAN);

		int nStartPos = bb.getInt();
		int nNeedReadLength = bb.getInt();

		if (nStartPos < 0 || nNeedReadLength < 0 || nStartPos > m_ulFileLength)
		{
			Cancel();
			return;
		}

		// Requests past the end are clamped. For example, with a 1000-byte file, start 900 and
		// length 200 become length 100.
		long lRemainLength = m_ulFileLength - nStartPos;
		if (nNeedReadLength > lRemainLength)
			nNeedReadLength = (int) lRemainLength;

		try
		{
			byte[] bytes = new byte[nNeedReadLength];

			int nReadLength = 0;
			int nReadLengthPerTime = 0;

			m_randomAccess.seek(nStartPos);

			while (nReadLength < nNeedReadLength)
			{
				nReadLengthPerTime = m_randomAccess.read(bytes, nReadLength, nNeedReadLength - nReadLength);

				if (nReadLengthPerTime == -1)
					// End read
					break;

				nReadLength = nReadLength + nReadLengthPerTime;
			}

			// The header echoes the start and the count actually read, which may be less than
			// asked at end of file, and then the bytes follow.
			ByteBuffer bbToSend = ByteBuffer.allocate(8 + nNeedReadLength);
			bbToSend.order(ByteOrder.LITTLE_ENDIAN);
			bbToSend.putInt(nStartPos);
			bbToSend.putInt(nReadLength);
			bbToSend.put(bytes, 0, nReadLength);

			SendData(bbToSend);

			m_nDoneLength = nStartPos + nReadLength;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Adopts a done length reported from elsewhere, but only while running, so progress stays
	 * frozen during a pause.
	 */
	public void ContinueToSendDataNew(int m_nDoneLengthTemp)
	{
		if (m_bIsPause)
			return;
		m_nDoneLength = m_nDoneLengthTemp;
	}
	
	/**
	 * Writes the same record as the command-based session. The stream is closed in finally whether
	 * or not the store succeeded.
	 */
	private void StoreProp()
	{
		if (m_prop == null)
		{
			m_prop = new Properties();
		}

		m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
		m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());

		m_fileProp = new File(CMTool.UPLOAD_TEMP_DIR, m_szFileName + ".upload.properties");
		FileOutputStream propOut = null;
		try
		{
			propOut = new FileOutputStream(m_fileProp);
			m_prop.store(propOut, "");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (propOut != null)
			{
				try
				{
					propOut.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**上传进度回调*/
	private ICustomDownFileListener  listener  = new ICustomDownFileListener()
	{
		
		// Receives progress from the upload thread. Once the shared entity reports success the
		// session finishes. Otherwise the new done length is stored and passed to the file
		// manager. The what, buf and filesize arguments go unused.
		@Override
		public void onCustomListener(int what, byte[] buf, int nDoneLengthTemp,int filesize)
		{
			if (m_downLoadFileIsPauseEntity.isM_bIsSuccess())
			{
			   Finish();
			}
			else
			{
				 m_nDoneLength = nDoneLengthTemp;
				 SendDataNew(m_szFileName, m_nDoneLength);
			}
		}
	};
	private void SendRequest()
	{
		// The success flag is cleared before each new thread, so a success left over from an
		// earlier run is not read as belonging to this one.
		m_downLoadFileIsPauseEntity.setM_bIsSuccess(false);
        String ssid = MyApplication.m_szSessionId;
		// The URL is Cmd.HttpUrl, then v2/user/file/, then the current session id. The thread
		// receives the current m_nDoneLength, and starting it returns at once.
		String url = Cmd.HttpUrl+"v2/user/file/"+ssid;
		HttpUploadThread httpUpThread = new HttpUploadThread(m_downLoadFileIsPauseEntity,m_nDoneLength,0, m_nDoneLength ,url,listener,m_fileUpload,null);
		httpUpThread.start();
	}

	private void SendData(ByteBuffer bb)
	{
		CmdPacket cmdPacket = new CmdPacket("XNS_FS_UF", "UPLOAD_DATA",
				m_fileMgr.GetLocalUserID(),
				m_fileMgr.GetLocalUserID());
		cmdPacket.PutAttrib("filename", m_szFileName);
		cmdPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		cmdPacket.PutAttribDT(bb);
		m_fileMgr.SendCmdPacket(cmdPacket);
	}
	/**
	 * Forwards the file name and done length to the file manager's OnUploadDataNew.
	 */
	private void SendDataNew(String szFilename, int nDownLength)
	{
		m_fileMgr.OnUploadDataNew(szFilename, nDownLength);// 文件上传反馈
	}
}
