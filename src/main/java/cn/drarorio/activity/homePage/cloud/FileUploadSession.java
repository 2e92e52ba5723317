/*
 * Uploads one local file through the file manager's command channel, with the server pulling the
 * data piece by piece. Start or Resume opens the file for reading and sends UPLOAD_REQ with the
 * file's name and length. Each server packet handed to ContinueToSendData names an offset and a
 * length, and the session answers with an UPLOAD_DATA packet holding that slice. Pause sends
 * UPLOAD_STOP, while Cancel and Finish close the file, remove the session from the manager's list
 * and delete its properties file. The m_bIsPause flag gates all of this: data requests that arrive
 * while paused are ignored.
 */
package cn.drarorio.activity.homePage.cloud;

import android.widget.Toast;

import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.impl.FileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class FileUploadSession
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

	private Properties					m_prop;
	private File						m_fileProp;
	
	/**
	 * Starts a fresh session. The length is read from disk once here and never refreshed, and the
	 * properties file describing the upload is written at once.
	 */
	public FileUploadSession(FileMgrCImpl fileMgr, File fileUpload)
	{
		m_fileMgr = fileMgr;
		m_fileUpload = fileUpload;
		m_szFileName = m_fileUpload.getName();
		m_ulFileLength = m_fileUpload.length();
		StoreProp();
	}

	/**
	 * Takes an already-loaded Properties object and its file as given, so unlike the other
	 * constructor it does not write the file again.
	 */
	public FileUploadSession(FileMgrCImpl fileMgr, Properties prop, File fileUpload, File fileProp)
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
		// Setting the flag to true first lets Resume's guard pass even if the session is already
		// running, so a request is always sent.
		m_bIsPause = true;
		Resume();
	}

	public void Pause()
	{
		m_bIsPause = true;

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

		try
		{
			// The reader is opened only once and stays open across pauses. If opening fails, the
			// session stays paused and no request is sent.
			if (m_randomAccess == null)
				m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			m_bIsPause = true;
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
			// A finally block runs even when close fails and the catch returns. So the session is
			// always removed from the list and its properties file deleted.
			m_fileMgr.GetFileUploadSessionList().remove(this);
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
			// This also runs when close throws. The file is registered with its length, the
			// session is removed and its record deleted, and then a short toast names the file.
			m_fileMgr.AddUserFile(m_szFileName, m_ulFileLength);
			m_fileMgr.GetFileUploadSessionList().remove(this);
			m_fileProp.delete();

			Toast toast = Toast.makeText(m_fileMgr.m_application, m_szFileName
					+ "上传完成", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void ContinueToSendData(CmdPacket inCmdPacket)
	{
		if (m_bIsPause)
			return;

		// The data attribute must hold at least two little-endian ints, the start offset and then
		// the requested length. Anything shorter cancels the upload.
		ByteBuffer bb = inCmdPacket.GetAttribDT();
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

		// A request running past the end is clamped. With a 1000-byte file, start 900 and length
		// 200 become length 100. A start equal to the file length gives a zero-length read.
		long lRemainLength = m_ulFileLength - nStartPos;
		if (nNeedReadLength > lRemainLength)
			nNeedReadLength = (int) lRemainLength;

		try
		{
			byte[] bytes = new byte[nNeedReadLength];

			int nReadLength = 0;
			int nReadLengthPerTime = 0;

			m_randomAccess.seek(nStartPos);

			// A single read may return fewer bytes than asked, so the loop repeats until the
			// clamped length is filled or end of file is reached.
			while (nReadLength < nNeedReadLength)
			{
				nReadLengthPerTime = m_randomAccess.read(bytes, nReadLength, nNeedReadLength - nReadLength);

				if (nReadLengthPerTime == -1)
					// End read
					break;

				nReadLength = nReadLength + nReadLengthPerTime;
			}

			// The reply is an 8-byte header echoing the start and the count actually read,
			// followed by those bytes. For the example above that is 900, 100 and then 100 bytes,
			// after which m_nDoneLength becomes 1000.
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
	 * Saves the user id and absolute path into name.upload.properties under the upload temp dir.
	 * Write errors are only printed.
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
		try
		{
			FileOutputStream fosProp = new FileOutputStream(m_fileProp);
			try
			{
				m_prop.store(fosProp, "");
			}
			finally
			{
				fosProp.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void SendRequest()
	{
		CmdPacket cmdPacket = new CmdPacket("XNS_FS_UF", "UPLOAD_REQ",
				m_fileMgr.GetLocalUserID(),
				m_fileMgr.GetLocalUserID());
		cmdPacket.PutAttrib("filename", m_szFileName);
		cmdPacket.PutAttribUL("filelength", m_ulFileLength);
		cmdPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		m_fileMgr.SendCmdPacket(cmdPacket);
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
}
