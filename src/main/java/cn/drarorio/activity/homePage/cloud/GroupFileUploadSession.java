/*
 * Manages one file upload to a group's shared storage, from a local file to a server-side group
 * file entry. The first constructor writes a properties file (user id, absolute path, group id)
 * under CMTool.UPLOAD_TEMP_DIR; the second takes an already-loaded Properties object and its file
 * instead. Start and Resume open the file for reading and start an HttpUploadThread. That thread
 * reports progress and success through the listener and through downLoadFileIsPauseEntity, which
 * mirrors the pause flag. Pause sends UPLOAD_STOP over the command channel. Cancel and both Finish
 * methods close the file, remove this session from the manager's upload list and delete the
 * properties file.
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
import cn.drarorio.utils.impl.GroupFileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

//群组上传会话
public class GroupFileUploadSession
{
	private static final int UPDATE = 0;

    /**
     * Owner of this session. It supplies the local user id, the command channel, the shared upload
     * session list and the application context used for toasts.
     */
    private GroupFileMgrCImpl m_fileGroupMgr;
  //数据流
    private RandomAccessFile m_randomAccess;
    //上传的文件
    private File m_fileUpload;
    //属性文件
    private File m_fileProp;
    //属性片段
    private Properties m_prop;
    //文件长度
    public long m_ulFileLength = 0L;
    //文件名字
    public String m_szFileName;
    //完成长度
    public int m_nDoneLength = 0;
    //速度
    public long m_nSpeed = 0L;
    /**
     * Both are false at construction so the first Resume goes ahead; every later change to
     * m_bIsPause is copied into the entity so the upload thread sees the same state.
     */
    public long m_nLastDoneLength = 0L;
   
    //是否暂停
    private boolean m_bIsPause = true;
    private DownLoadFileIsPauseEntity downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();
    //文件服务器保存路径
    private String m_szPath = "";
    //父节点的网盘ID
    private long m_szParentid = 0L;
    /**
     * Overwritten by Start and Resume, so it holds the group id of the most recent call.
     */
    private long ulGroupID = 0L;

    //构造函数
    public GroupFileUploadSession(GroupFileMgrCImpl fileGroupMgr, File file, long ulGroupID)
    {
        m_fileGroupMgr = fileGroupMgr;
        m_fileUpload = file;
        m_szFileName = file.getName();
        m_ulFileLength = file.length();
        this.ulGroupID = ulGroupID;
        // Needs m_fileUpload and m_szFileName set first, because it builds the properties file
        // name from the file name.
        StoreProp(ulGroupID);
    }

    public GroupFileUploadSession(GroupFileMgrCImpl fileGroupMgr, Properties prop, File fileUpload, File fileProp)
    {
        m_fileGroupMgr = fileGroupMgr;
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
    
    public void Start(long ulGroupID)
    {
       this.ulGroupID = ulGroupID;
       // Forces the paused state so that Resume, which does nothing unless paused, always opens
       // the file and sends a new request.
       m_bIsPause = true;
       downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
       Resume(ulGroupID);
    }
    //讨论组文件暂停
    public void Pause(long ulGroupID)
    {
        m_bIsPause = true;
        downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        System.out.println("进行暂停了了了了了了了："+downLoadFileIsPauseEntity.isM_bIsPause());
        // The local user id fills both id slots of the command packet; the server identifies the
        // upload by group id, user id and file name.
        CmdPacket outPacket = new CmdPacket("XNS_FS", "UPLOAD_STOP", m_fileGroupMgr.GetLocalUserID(),
                m_fileGroupMgr.GetLocalUserID());
        outPacket.PutAttribUL("groupid", ulGroupID);
        outPacket.PutAttribUL("userid", m_fileGroupMgr.GetLocalUserID());
        outPacket.PutAttrib("filename", m_szFileName);
        m_fileGroupMgr.SendCmdPacket(outPacket);
    }
    //讨论组文件恢复上传
    public void Resume(long ulGroupID)
    {
        this.ulGroupID = ulGroupID;
        if (m_bIsPause)
        {
            m_bIsPause = false;
            downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
            try
            {
                // The reader is kept open across pause and resume and is only closed by Cancel or
                // Finish.
                if (m_randomAccess == null)
                {
                    m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                // If the file cannot be opened, the session returns to paused so a later Resume
                // can try again.
                m_bIsPause = true;
                downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
                return ;
            }
            SendRequest(ulGroupID);
        }
    }
    //讨论组取消上传
    public void Cancel(long ulGroupID)
    {
        Pause(ulGroupID);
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
            // Runs even when close throws and the catch returns, so the session is always unlisted
            // and its properties file deleted.
            m_fileGroupMgr.GetFileUploadSessionList().remove(this);
            m_fileProp.delete();
        }
    }

    /**
     * Name : void Finish(CmdPacket inCmdPacket) Description : 结束群组文件上传
     * 
     * @param : inCmdPacket
     */
    public void Finish(CmdPacket inCmdPacket)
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
            //添加讨论组文件
            m_fileGroupMgr.AddGroupFileItem(m_szFileName, m_ulFileLength,
                inCmdPacket.GetAttribUL("parentid"),
                inCmdPacket.GetAttribUL("groupid"));
            m_fileGroupMgr.GetFileUploadSessionList().remove(this);
            m_fileProp.delete();   
            Toast toast = Toast.makeText(m_fileGroupMgr.m_application, m_szFileName+"上传完成",
					 Toast.LENGTH_SHORT);
			 toast.show();
        }
    }

    //继续发送数据（分包进行发送）
    public void ContinueToSendData(CmdPacket inCmdPacket)
    {
        if (!m_bIsPause)
        {
            // Packet payload starts with two little-endian ints: start offset and requested
            // length. With no payload the upload is cancelled.
            ByteBuffer bb = inCmdPacket.GetAttribDT();
            if (bb == null)
            {
                Cancel(inCmdPacket.GetAttribUL("groupid"));
            }
            else
            {
            	// Reads from position zero across the whole buffer whatever its current position
            	// and limit were.
            	bb.limit(bb.capacity());
            	bb.order(ByteOrder.LITTLE_ENDIAN);
                int nStartPos = bb.getInt();
                int nNeedReadLength = bb.getInt();
                if (nStartPos < 0 || nNeedReadLength < 0 || nStartPos > m_ulFileLength)
                {
                    return;
                }
                // Clamps the request to the bytes left in the file. Example: file length 1000,
                // start 900, requested 500 gives min(500, 100) = 100 bytes.
                nNeedReadLength = (int) Math.min((long) nNeedReadLength, m_ulFileLength - nStartPos);
                try
                {
                    byte[] bytes = new byte[nNeedReadLength];
                    int nReadLength = 0;
                    m_randomAccess.seek(nStartPos);
                    // read may return fewer bytes than asked, so it loops until the clamped length
                    // is filled or end of file returns -1.
                    while (nReadLength < nNeedReadLength)
                    {
                        int nReadLengthPerTime = m_randomAccess.read(bytes,
                            nReadLength, nNeedReadLength - nReadLength);
                        if (nReadLengthPerTime == -1)
                        {
                            break;
                        }
                        else
                        {
                            nReadLength += nReadLengthPerTime;
                        }
                    }

                    // Reply layout mirrors the request: 8-byte header (start, bytes actually read)
                    // then the data. For the example above that is 108 bytes with header 900, 100.
                    ByteBuffer bbToSend = ByteBuffer
                        .allocate(nNeedReadLength + 8);
                    bbToSend.order(ByteOrder.LITTLE_ENDIAN);
                    bbToSend.putInt(nStartPos);
                    bbToSend.putInt(nReadLength);
                    bbToSend.put(bytes, 0, nReadLength);
                    long ulGroupID = inCmdPacket.GetAttribUL("groupid");
                    SendData(bbToSend, ulGroupID);
                    // Progress becomes the end of the chunk just sent, e.g. 900 + 100 = 1000.
                    m_nDoneLength = nStartPos + nReadLength;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Progress is only taken while running, so an update arriving after a pause does not move it.
     */
    public void ContinueToSendDataNew(int m_nDoneLengthTemp)
    {
        if (!m_bIsPause)
        {
        	m_nDoneLength = m_nDoneLengthTemp;
        }
    }

    private void StoreProp(long ulGroupID)
    {
        if (m_prop == null)
            m_prop = new Properties();
        m_prop.setProperty("userid", String.valueOf(m_fileGroupMgr.GetLocalUserID()));
        m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());
        m_prop.setProperty("groupid", String.valueOf(ulGroupID));
        // One properties file per file name, so two uploads of files with the same name share this
        // path.
        m_fileProp = new File(CMTool.UPLOAD_TEMP_DIR, m_szFileName + ".upload.properties");
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(m_fileProp);
            m_prop.store(out, "");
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
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //发送请求上传
    private void SendRequest(long ulGroupID)
    {
    	// Clears the shared success flag before a new request; the listener finishes the session
    	// only once that flag reads true again.
    	downLoadFileIsPauseEntity.setM_bIsSuccess(false);
    	String ssid = MyApplication.m_szSessionId;
		// The session id is part of the URL path; the printed URL leaves it out.
		String url = Cmd.HttpUrl + "v2/group/file/"
				+ ulGroupID + "/" + ssid;
		System.out.println("url:" + Cmd.HttpUrl + "v2/group/file/" + ulGroupID);
		Map<String, String> fields1 = new HashMap<String, String>();
		fields1.put("path", m_szPath);
		fields1.put("groupid", "" + ulGroupID);
		fields1.put("parentid", "" + m_szParentid);
        // The current progress is passed to the upload thread twice, so a resumed upload starts
        // from where the last one stopped.
        new HttpUploadThread(downLoadFileIsPauseEntity,m_nDoneLength,0, m_nDoneLength,url,listener,m_fileUpload,fields1).start();
    }

    //发送数据
    private void SendData(ByteBuffer bb, long ulGroupID)
    {
        CmdPacket outPacket = new CmdPacket("XNS_FS", "UPLOAD_DATA", m_fileGroupMgr.GetLocalUserID(),
            m_fileGroupMgr.GetLocalUserID());
        outPacket.PutAttribUL("groupid", ulGroupID);
        outPacket.PutAttrib("filename", m_szFileName);
        outPacket.PutAttribDT(bb);
        m_fileGroupMgr.SendCmdPacket(outPacket);
    } 
    
    private void SendDataNew(String szFilename, int m_nDoneLength)
    {
    	m_fileGroupMgr.OnUploadDataNew(szFilename, m_nDoneLength);
    } 
    
    /**
     * Upload thread callback. Once the shared success flag is set it ends the session. Otherwise
     * it treats length as the bytes done so far and forwards that to the manager for progress
     * display.
     */
    private ICustomDownFileListener listener = new  ICustomDownFileListener()
	{
		@Override
		public void onCustomListener(int result, byte[] buffer,int length, int totalLength) 
		{
			if (downLoadFileIsPauseEntity.isM_bIsSuccess())
			{
				//上传成功，结束会话
				Finish();
			}
			else
			{
				m_nDoneLength = length;
				//更新进度条到UI层
				//调用通知上层
				SendDataNew(m_szFileName, m_nDoneLength);
				
			}
		}
	};
	
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built this session. This lets Finish() show its toast there even when the
	 * listener calls it from the upload thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case UPDATE:
				Toast toast = Toast.makeText(m_fileGroupMgr.m_application,m_szFileName+"上传完成",
						 Toast.LENGTH_LONG);
				 toast.show();
				break;	

			default:
				break;
		}
			super.handleMessage(msg);
		}
	};

    /**
     * Completion path for the HTTP upload: unlike Finish(CmdPacket) it adds no group file item
     * itself. Instead it posts FILEUPLOADSUCCESS on the default EventBus for subscribers and shows
     * its toast through myHandler.
     */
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
            // Runs even if closing the reader throws, so cleanup and the success event always
            // happen.
            m_fileGroupMgr.GetFileUploadSessionList().remove(this);
            m_fileProp.delete();
            //更新讨论组列表
            EventBus.getDefault().post(EventBusKey.FILEUPLOADSUCCESS);
    		myHandler.sendEmptyMessage(UPDATE);
        }
    }

}
