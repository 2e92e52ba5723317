/*
 * Tracks one resumable download of a group or news file into the download directory. Bytes are
 * appended to a ".tp.data" file, while the name, length, news id, group id and path go into a
 * sibling ".properties" file so a later session can be rebuilt from it. Resume opens the data file
 * in append mode and starts an HTTP download from the current offset. Each chunk arrives through
 * the listener in RecvDataNew, which appends it and advances m_nDoneLength up to the expected end;
 * Finish then renames the data file to its plain name, deletes the properties file and hands the
 * result to the manager. A second, packet-based path requests 4096-byte pieces with DOWNLOAD_DATA
 * commands and handles the replies in RecvData.
 */
package cn.drarorio.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.interfaces.ICustomDownFileListener;
import cn.drarorio.model.DownLoadFileIsPauseEntity;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.model.ImsNewsFile;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.httpdownload.HttpDownloadThread;
import cn.drarorio.utils.impl.GroupFileMgrCImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class GroupFileDownloadSession
{
	public long m_ulFileLength = 0, m_ulNewsId = 0, m_ulGroupID = 0;
	public String m_szFileName, m_szPath;
	public int m_nDoneLength = 0, m_nDoneLengthTemp = 0;
	public long m_nSpeed = 0,m_nLastDoneLength=0;
	private BufferedOutputStream m_bufferedOS;
	/**
	 * Starts true so that the first Resume, reached through Start, passes its paused check; false
	 * means a transfer is running.
	 */
	private boolean m_bIsPause = true;
	private boolean m_bWriteError = false;
	private static final int MAX_DATA_SIZE = 4096;
	
	private GroupFileMgrCImpl m_fileGroupMgr;
	private String m_szXNS;
	private File m_fileProp, m_fileDownload;
	private Properties m_prop;
	/**
	 * Every change to m_bIsPause is copied here, and RecvDataNew reads the error flag and message
	 * from this object.
	 */
	private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity= new DownLoadFileIsPauseEntity();//异步线程的停止状态和错误信息
	
	public  GroupFileDownloadSession(GroupFileMgrCImpl fileGroupMgr, ImsFileItem fileItem)
	{
		m_fileGroupMgr = fileGroupMgr;
		m_szXNS = "XNS_FS";
		m_szFileName = fileItem.m_szFileName;
		m_ulFileLength = fileItem.m_ulFileLength;
		m_ulGroupID = fileItem.m_ulGroupID;
		m_ulNewsId = 0;
		m_szPath = fileItem.m_szPath;
		// StoreProp may prefix m_szFileName with the root folder, so the name used in later
		// requests can differ from the item's name.
		StoreProp();
	}
	
	public  GroupFileDownloadSession(GroupFileMgrCImpl fileGroupMgr, ImsNewsFile fileItem)
	{
		m_fileGroupMgr = fileGroupMgr;
		m_szXNS = "XNS_FS";
		m_szFileName = fileItem.m_strFileName;
		m_ulFileLength = fileItem.m_ulFileLength;
		m_ulNewsId = fileItem.m_ulNewsID;
		StoreProp();
	}
	
	/**
	 * Rebuilds a session from a file written by StoreProp. The done length is taken from the data
	 * file's current size, so the next request starts right after the bytes already on disk.
	 */
	public GroupFileDownloadSession(GroupFileMgrCImpl fileGroupMgr, Properties prop, File fileData, File fileProp)
	{
		m_fileGroupMgr = fileGroupMgr;
		m_prop = prop;
		m_fileDownload = fileData;
		m_fileProp = fileProp;
		m_szFileName = m_prop.getProperty("filename");
		m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
		m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
		m_ulGroupID = Long.parseLong(m_prop.getProperty("groupid"));
		m_szPath = m_prop.getProperty("path");
		m_nDoneLength = (int) m_fileDownload.length();
		if (m_ulNewsId == 0)
			m_szXNS = "XNS_FS";
		else
			m_szXNS = "XNS_FS";
	}
	
	public boolean IsPause()
	{
		return m_bIsPause;
	}

	public void Start()
	{
		// Forcing the flag to true lets Resume's paused check pass, so a request is always sent.
		m_bIsPause = true;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		Resume(m_ulGroupID);
	}
	
	public void Pause()
	{
		m_bIsPause = true;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
	}

	public void Resume(long ulGroupId)
	{
		// The group id is only taken from the argument when the session has none, as with a news
		// file session.
		if (m_ulGroupID == 0)
			m_ulGroupID = ulGroupId;
		// When the session is already running, the call does nothing.
		if (m_bIsPause == true) {
			m_bIsPause = false;
			m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
			if (m_fileDownload == null) {
				String szFilename = m_szFileName;
				// Only the text after the last backslash is kept, so "docs\a.txt" becomes
				// "a.txt.tp.data".
				if (szFilename != null && szFilename.contains("\\"))
					szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1,
							szFilename.length());
				m_fileDownload = new File(CMTool.DOWNLOAD_DIR, szFilename + ".tp.data");
			}
			try {
				// Append mode keeps bytes from earlier runs so the file lines up with
				// m_nDoneLength; the stream is reused across pauses.
				if (m_bufferedOS == null)
					m_bufferedOS = new BufferedOutputStream(new FileOutputStream(m_fileDownload, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the file cannot be opened, the session goes back to paused and no request is
				// sent.
				m_bIsPause = true;
				m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
				return;
			}
			SendRequest();
		}
	}

	public void Cancel()
	{
		Pause();
		try {
			if(m_bufferedOS == null)
				return;
			m_bufferedOS.flush();
			m_bufferedOS.close();
		}
		 catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			// This block still runs after the early return when no stream was opened, so both
			// files are deleted and the session is removed either way.
			if (m_fileDownload != null)
				m_fileDownload.delete();
			m_fileProp.delete();
			m_fileGroupMgr.GetFileDownloadSessionList().remove(this);
		}
	}
	
	public void ContinueToGetData()
	{
		if (m_bIsPause == false) {
			// Requests the next piece as two little-endian ints, offset then size; offset 8192
			// gives the bytes 00 20 00 00 00 10 00 00.
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(m_nDoneLength);
			bb.putInt(MAX_DATA_SIZE);
			
			SendData(bb);
		} else {//如果暂停
			
			try {
				
				// While paused, only flushes what has arrived and sends no further request.
				m_bufferedOS.flush();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}

	public void RecvData(ByteBuffer bb)
	{
		// flip followed by a limit of the full capacity reads from position 0 across the whole
		// buffer; the first int is skipped and the second gives the count of data bytes that
		// follow.
		bb.flip();
		bb.limit(bb.capacity());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.getInt();
		int nReadLength = bb.getInt();
		byte[] data = new byte[nReadLength];
		bb.get(data, 0, data.length);
		WriteDataToFile(data);
		// A failed write has already cancelled the session, so the chunk is not counted.
		if (m_bWriteError)
			return;
		
		m_nDoneLength += nReadLength;
		// Each reply triggers the next request until the done length reaches the file length.
		if (m_nDoneLength < m_ulFileLength)
		{
			ContinueToGetData();
		}
		else
			Finish();
	}
	
	private void StoreProp()
	{
		if(m_prop == null)
			m_prop = new Properties();
		m_prop.setProperty("userid", String.valueOf(m_fileGroupMgr.GetLocalUserID()));
		// With a root of "docs" and a name of "a.txt" the name becomes "docs\a.txt"; a root that
		// already contains a backslash is joined without adding one.
		if(!GroupFileMgrCImpl.ROOT_FILE.equals("")){
			if(GroupFileMgrCImpl.ROOT_FILE.contains("\\"))
				m_szFileName = GroupFileMgrCImpl.ROOT_FILE + m_szFileName;
			else
				m_szFileName = GroupFileMgrCImpl.ROOT_FILE + "\\" + m_szFileName;
		}
		m_prop.setProperty("filename", m_szFileName);
		m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
		m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));
		m_prop.setProperty("groupid", String.valueOf(m_ulGroupID));
		m_prop.setProperty("path", m_szPath == null ? "" : m_szPath);

		// Written to disk at once so that an interrupted download can be restored through the
		// Properties constructor.
		m_fileProp = new File(CMTool.DOWNLOAD_DIR, m_szFileName + ".properties");
		try
		{
			FileOutputStream fosProp = new FileOutputStream(m_fileProp);
			try {
				m_prop.store(fosProp, "");
			} finally {
				fosProp.close();
			}
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void SendRequest()
	{
		final String ssid=MyApplication.m_szSessionId;
		String newsurl="";
		if (m_ulNewsId != 0)
			newsurl="&type=news&newsid=" + m_ulNewsId;
		
		 String url;
		try {
			// File name and path are URL-encoded as UTF-8, and start carries the resume offset.
			url = Cmd.HttpUrl+"v2/group/file/"+ssid+"?filename=" + URLEncoder.encode(m_szFileName, "UTF-8") + "&start=" + m_nDoneLength
					+ "&path=" + URLEncoder.encode(String.valueOf(m_szPath), "UTF-8") + "&groupid=" + m_ulGroupID+newsurl;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Falls back to the raw, unencoded values.
			url = Cmd.HttpUrl+"v2/group/file/"+ssid+"?filename=" + m_szFileName + "&start=" + m_nDoneLength
					+ "&path=" + m_szPath + "&groupid=" + m_ulGroupID+newsurl;
		}
		// log only the query part so the session id stays out of the log
		System.out.println("url:"+url.substring(url.indexOf("?filename=")));
		// Remembers the offset this request started from; RecvDataNew adds totalLength to it to
		// find the end.
		m_nDoneLengthTemp=m_nDoneLength;

		 new HttpDownloadThread(m_downLoadFileIsPauseEntity,m_nDoneLength,  0 , m_nDoneLength,  url, listener).start();

	}
	private ICustomDownFileListener listener = new ICustomDownFileListener() {
		public void onCustomListener(int nSize, byte[] data, int nReadLength, int totalLength)
		{
			RecvDataNew( data, nReadLength, totalLength);
			
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the session, so error
	 * toasts sent from the download thread are shown there.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case 0:
				{
					Toast.makeText(m_fileGroupMgr.m_application, msg.obj+"", Toast.LENGTH_LONG).show();
					break;
				}

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Called from the download thread through the listener, once per chunk.
	 */
	public void RecvDataNew(byte[] data, int nReadLength, int totalLength)
	{
		
		// On error, the message is shown as a long toast and Cancel deletes the partial data and
		// properties files.
		if(m_downLoadFileIsPauseEntity.isM_bIsError()){
			Message message=new Message();
			message.what=0;
			message.obj=m_downLoadFileIsPauseEntity.getM_bErrorMsg();
			myHandler.sendMessage(message);
			
			Cancel();
			try {
				m_bufferedOS.flush();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}else{
			WriteDataToFile(data);
			if (m_bWriteError)
				return;
			m_nDoneLength += nReadLength;
			System.out.println("m_nDoneLength:"+m_nDoneLength+"   m_nDoneLengthTemp"+m_nDoneLengthTemp+"   totalLength"+totalLength);
			// For example, a request started at 1000 with a reported totalLength of 5000 finishes
			// once m_nDoneLength reaches 6000.
			if (m_nDoneLength < (m_nDoneLengthTemp+totalLength))
			{
				// Flushing on pause keeps the data file's size equal to m_nDoneLength, which the
				// Properties constructor relies on when resuming.
				if (m_bIsPause == true) {//如果暂停
					try {
						m_bufferedOS.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else
				Finish();
		}
	
	}
	
	private void SendData(ByteBuffer bb)
	{
		// The packet is addressed from the local user to the local user and carries the group id,
		// file name, user id and the 8-byte range as its data.
		CmdPacket outPacket = new CmdPacket(m_szXNS, "DOWNLOAD_DATA", m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
		outPacket.PutAttribUL("groupid", m_ulGroupID);
		outPacket.PutAttrib("filename", m_szFileName);
		outPacket.PutAttribUL("userid", m_fileGroupMgr.GetLocalUserID());
		outPacket.PutAttribDT(bb);
		m_fileGroupMgr.SendCmdPacket(outPacket);
	}
	
	private void WriteDataToFile(byte[] data)
	{
		try{
			
			m_bufferedOS.write(data);
		}catch(IOException e){
			e.printStackTrace();
			// Callers check this flag before advancing m_nDoneLength.
			m_bWriteError = true;
			Cancel();
		}
	}
	
	private void Finish()
	{
		try {
		
			m_bufferedOS.flush();
			m_bufferedOS.close();
			// The final name drops any folder part before the last backslash or slash, so
			// "docs\a.txt" becomes "a.txt" in the download directory.
			String szFilename = m_szFileName;
			if (szFilename != null && szFilename.contains("\\"))
				szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1, szFilename.length());
			if (szFilename != null && szFilename.contains("/"))
				szFilename = szFilename.substring(szFilename.lastIndexOf("/") + 1);
			File fileDone = new File(CMTool.DOWNLOAD_DIR, szFilename);
			m_fileDownload.renameTo(fileDone);
			m_fileProp.delete();
			// The newest finished file goes to the front of the list.
			m_fileGroupMgr.GetDownloadFileList().add(0, fileDone);
			m_fileGroupMgr.GetFileDownloadSessionList().remove(this);
			
			m_fileGroupMgr.NotifyDownloadFinish(szFilename);
		}catch (IOException e) {
			// If flush or close fails, the rename, removal and notification are skipped and the
			// session stays in the manager's list.
			e.printStackTrace();
		}
	}
}
