/*
 * Downloads one file into a ".tp.data" temp file in CMTool.DOWNLOAD_DIR, next to a ".properties"
 * file holding its name, length, news id and user id. A later session can be rebuilt from those
 * two files and continue from the temp file's length. Resume opens the temp file for appending and
 * starts an HttpDownloadThread whose listener feeds each chunk to RecvDataNew. A packet path
 * (ContinueToGetData, SendData, RecvData) instead requests 4096-byte chunks by offset through the
 * file manager. Finish renames the temp file, deletes the properties file and moves the session
 * from the manager's session list to its downloaded-file list.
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
import cn.drarorio.utils.impl.FileMgrCImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class FileDownloadSessionNew
{
    private FileMgrCImpl m_fileMgr;
    private Properties m_prop;
    private File m_fileDownload;
    private File m_fileProp;
    private String m_szXNS;

    public long m_ulFileLength = 0;
    public String m_szFileName;
    public long m_ulNewsId = 0;

    /**
     * Bytes already written to the temp file; this is the offset sent with each request. The Temp
     * field keeps its value from when the last HTTP request was sent.
     */
    public int m_nDoneLength = 0;
    public int m_nDoneLengthTemp = 0;
    public long m_nSpeed = 0;
    public long m_nLastDoneLength = 0;
    private  BufferedOutputStream m_bufferedOS;
    /**
     * Sessions start paused, and Resume acts only while this is true, so repeated Resume calls do
     * not start a second request while one is running.
     */
    private boolean m_bIsPause = true;
    private boolean m_bWriteError = false;

    private static final int MAX_DATA_SIZE = 4096;
    private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();
    public FileDownloadSessionNew(FileMgrCImpl fileMgr, ImsFileItem fileItem) {
        m_fileMgr = fileMgr;
        // The namespace goes into every packet built by SendData; a zero news id pairs with it,
        // the same rule the restoring constructor uses.
        m_szXNS = "XNS_FS_UF";
        m_szFileName = fileItem.m_szFileName;
        m_ulFileLength = fileItem.m_ulFileLength;
        m_ulNewsId = 0;
        // The properties file is written straight away, so the session is on disk before any data
        // is requested.
        StoreProp();
    }

    public FileDownloadSessionNew(FileMgrCImpl fileMgr, ImsNewsFile fileItem) {
        m_fileMgr = fileMgr;
        m_szXNS = "XNS_FS_NF";
        m_szFileName = fileItem.m_strFileName;
        m_ulFileLength = fileItem.m_ulFileLength;
        m_ulNewsId = fileItem.m_ulNewsID;
        StoreProp();
    }

    /**
     * Rebuilds a session from saved files; the data file's length becomes the resume offset, so a
     * 12288-byte temp file makes the next request start at 12288. The namespace is not stored and
     * is derived from the news id.
     */
    public FileDownloadSessionNew(FileMgrCImpl fileMgr, Properties prop, File fileData, File fileProp) {
        m_fileMgr = fileMgr;
        m_prop = prop;
        m_fileDownload = fileData;
        m_fileProp = fileProp;

        m_szFileName = m_prop.getProperty("filename");
        m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
        m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
        m_nDoneLength = (int)m_fileDownload.length();
        if (m_ulNewsId == 0)
            m_szXNS = "XNS_FS_UF";
        else
            m_szXNS = "XNS_FS_NF";
    }

    public boolean IsPause()
    {
        return m_bIsPause;
    }

    /**
     * Forces the paused state first so the following Resume always opens the stream and sends a
     * request.
     */
    public void Start() {
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        Resume();
    }
    /**
     * Sets the flag here and in the entity shared with the download thread; RecvDataNew flushes
     * buffered data when it finds the session paused.
     */
    public void Pause() {
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
    }

    public void Resume() {
        if (m_bIsPause)
        {
            m_bIsPause = false;
            m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
            // A new session has no data file until its first Resume; a restored one already has
            // it.
            if (m_fileDownload == null)
                m_fileDownload = new File(CMTool.DOWNLOAD_DIR, m_szFileName + ".tp.data");
            try
            {
                // Append mode adds resumed data after the bytes already on disk, matching the
                // start offset in the request; the stream stays open across pause and resume.
                if(m_bufferedOS == null)
                    m_bufferedOS = new BufferedOutputStream(new FileOutputStream(m_fileDownload, true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file cannot be opened, the session returns to paused without sending a
                // request.
                Pause();
                return;
            }

            SendRequest();
        }
    }

    /**
     * The finally block deletes both files and drops the session from the manager's list even when
     * flush or close throws.
     */
    public void Cancel()
    {
       Pause();
        try
        {
            if (m_bufferedOS != null)
            {
                m_bufferedOS.flush();
                m_bufferedOS.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally{
            m_fileDownload.delete();
            m_fileProp.delete();
            m_fileMgr.GetFileDownloadSessionListNew().remove(this);
        }
    }

    /**
     * While running, asks for up to MAX_DATA_SIZE bytes from the current offset as two
     * little-endian ints, e.g. 8192 then 4096; while paused it only flushes.
     */
    public void ContinueToGetData() {
        if (!m_bIsPause) {
            // request: offset followed by chunk size, little-endian
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(m_nDoneLength);
            bb.putInt(MAX_DATA_SIZE);
            SendData(bb);
        }else{
            try
            {
                m_bufferedOS.flush();
            }catch(IOException e)
            {
                e.printStackTrace();
            }
        }

    }
/**
 * Bound to the looper of the thread that builds the session; message 0 shows its text as a long
 * toast.
 */
private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 0:
                    Toast.makeText(m_fileMgr.m_application, msg.obj+"", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Each chunk is appended and progress grows by nReadLength. The download finishes when
     * progress reaches m_nDoneLengthTemp + totalLength, e.g. a request at offset 1000 with
     * totalLength 500 finishes at 1500.
     */
    public void RecvDataNew(byte[] data, int nReadLength,int totalLength)
    {
        // An error reported through the shared entity is shown as a toast, and the session is
        // cancelled, deleting its partial files.
        if( m_downLoadFileIsPauseEntity.isM_bIsError()){
            Message msg = new Message();
            msg.what = 0;
            msg.obj =  m_downLoadFileIsPauseEntity.getM_bErrorMsg();
            myHandler.sendMessage(msg);
            Cancel();
            try
            {
                m_bufferedOS.flush();
            }catch(IOException e)
            {
                e.printStackTrace();
            }

        }else {
            WriteDataToFile(data);
            if (m_bWriteError) {
                Cancel();
                return;
            }

            m_nDoneLength += nReadLength;
            System.out.println("m_nDoneLength:" + m_nDoneLength + "   m_nDoneLengthTemp" + m_nDoneLengthTemp + "   totalLength" + totalLength);
            if (m_nDoneLength < m_nDoneLengthTemp + totalLength)
            {
                // Flushing on pause makes the temp file length, later used as the restore offset,
                // match every byte received.
                if (m_bIsPause) {
                    try {
                        m_bufferedOS.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else
                Finish();
        }
    }
    /**
     * After flip the limit is reset to full capacity, then an offset int (skipped), a length int
     * and that many bytes are read, little-endian. While bytes remain below the file length it
     * requests the next chunk, so this path loops until done.
     */
    public void RecvData(ByteBuffer bb)
    {

        ((Buffer) bb).flip();
        ((Buffer) bb).limit(bb.capacity());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // skip the offset field
        bb.getInt();
        int iLength = bb.getInt();

        byte[] data = new byte[iLength];
        bb.get(data, 0, data.length);

        WriteDataToFile(data);
        if (m_bWriteError) {
            Cancel();
            return;
        }

        m_nDoneLength += iLength;

        if (m_nDoneLength < m_ulFileLength )
            ContinueToGetData();
        else
            Finish();

    }

    /**
     * Rewrites the properties file under the file's name; write errors are only printed.
     */
    private void StoreProp()
    {
        if (m_prop == null)
            m_prop = new Properties();
        m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
        m_prop.setProperty("filename", m_szFileName);
        m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
        m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));
        m_fileProp = new File(CMTool.DOWNLOAD_DIR, m_szFileName + ".properties");
        try
        {
            FileOutputStream fosProp = new FileOutputStream(m_fileProp);
            try {
                m_prop.store(fosProp, "");
            } finally {
                fosProp.close();
            }
        }catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL from the base, session id, UTF-8-encoded name and start offset. For news id 7
     * at offset 0 it ends "&start=0&type=news&newsid=7". If encoding is unsupported, the raw name
     * is used.
     */
    private void SendRequest()
    {
        String ssid = MyApplication.m_szSessionId;
        String url;
        String str="";
        if (m_ulNewsId != 0)
            str = "&type=news" + "&newsid=" + m_ulNewsId;

        try {
            url = Cmd.HttpUrl + "v2/user/file/" + ssid + "?filename=" + URLEncoder.encode(m_szFileName, "UTF-8") + "&start=" + m_nDoneLength + str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = Cmd.HttpUrl + "v2/user/file/" + ssid + "?filename=" + m_szFileName + "&start=" + m_nDoneLength + str;
        }
        // Marks where this request starts; RecvDataNew's completion check builds on it.
        m_nDoneLengthTemp = m_nDoneLength;
        // The shared entity, offset and listener go to the thread; the listener routes every chunk
        // to RecvDataNew.
        HttpDownloadThread httpDownloadThread = new HttpDownloadThread(m_downLoadFileIsPauseEntity, m_nDoneLength, 0, m_nDoneLength, url, listener);
        httpDownloadThread.start();

    }

    /**
     * The packet carries the name, the user id, the news id only when non-zero, and the
     * offset/size buffer as its data.
     */
    private void SendData(ByteBuffer bb)
    {
        CmdPacket outPacket = new CmdPacket(m_szXNS, "DOWNLOAD_DATA", m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
        outPacket.PutAttrib("filename", m_szFileName);
        outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
        if (m_ulNewsId != 0)
            outPacket.PutAttribUL("newsid", m_ulNewsId);
        outPacket.PutAttribDT(bb);
        m_fileMgr.SendCmdPacket(outPacket);
    }

    /**
     * An IOException sets m_bWriteError, which both receive methods check right after writing and
     * then cancel.
     */
    private void WriteDataToFile(byte[] data)
    {
        try
        {
            m_bufferedOS.write(data);
        }catch (IOException e)
        {
            e.printStackTrace();
            m_bWriteError = true;
        }
    }

    /**
     * Flush and close come before the rename so every buffered byte is in the final file. Any
     * IOException skips the rename and list updates.
     */
    private void Finish()
    {
        try
        {
            m_bufferedOS.flush();
            m_bufferedOS.close();
            File fileDone = new File(CMTool.DOWNLOAD_DIR, m_szFileName);

            m_fileDownload.renameTo(fileDone);
            m_fileProp.delete();

            // The finished file goes to the front of the downloaded list before the manager is
            // notified.
            m_fileMgr.GetDownloadFileList().add(0, fileDone);
            m_fileMgr.GetFileDownloadSessionListNew().remove(this);
            m_fileMgr.NotifyDownloadFinish(m_szFileName);
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * dealType is ignored; only the buffer and lengths are passed on.
     */
    private ICustomDownFileListener listener = new ICustomDownFileListener() {
        @Override
        public void onCustomListener(int dealType, byte[] buffer, int nReadLength, int totalLength)
        {
            RecvDataNew(buffer,nReadLength,totalLength);
        }
    };

}
