/*
 * Keeps the local user's personal cloud-disk state: the file list and quota learned from XNS_IM_UF
 * packets, the upload and download sessions, and the files already downloaded. InitAppData
 * rebuilds this state from the download and upload temp directories. It restarts sessions from
 * .properties resume records that belong to the user and carry no groupid, then asks the server
 * for quota and file list. Incoming packets are routed by command to the matching session by file
 * name. Sessions call back into the manager to send packets, report progress and announce
 * completion. Uploads and news-attachment forwards both pass CheckUserFile first.
 */
package cn.drarorio.utils.impl;

import android.os.Handler;
import android.os.Looper;

import cn.drarorio.MyApplication;
import cn.drarorio.activity.homePage.cloud.FileDownloadSessionNew;
import cn.drarorio.activity.homePage.cloud.FileUploadSession;
import cn.drarorio.activity.homePage.cloud.FileUploadSessionNew;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.model.ImsNewsFile;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 个人网盘文件管理：网盘文件与空间、上传/下载会话（断点续传记录在 .properties 中）、已下载文件。
 * 会话在 HTTP 线程里回调本类，列表因此用 CopyOnWriteArrayList。
 */
public class FileMgrCImpl {
    public MyApplication m_application;
    private List<ImsFileItem> m_listUserFile = new CopyOnWriteArrayList<ImsFileItem>();        //网盘文件
    private long m_ulFileSpace = 0;     //网盘总空间，0 表示未知
    private long m_ulFileUsed = 0;      //网盘已用空间
    private List<File> m_listDownloadFile = new CopyOnWriteArrayList<File>();                  //已下载文件
    private List<FileUploadSession> m_listUploadSession = new CopyOnWriteArrayList<FileUploadSession>();
    private List<FileUploadSessionNew> m_listUploadSessionNew = new CopyOnWriteArrayList<FileUploadSessionNew>();
    private List<FileDownloadSessionNew> m_listDownloadSessionNew = new CopyOnWriteArrayList<FileDownloadSessionNew>();

    public FileMgrCImpl(MyApplication application) {
        m_application = application;
    }

    /**
     * 重建已下载文件列表，恢复本用户暂停的会话（已在列表中的会话保留），登录时向服务器取网盘文件与空间
     */
    public void InitAppData() {
        m_listUserFile.clear();
        // Quota goes back to 0, which CheckUserFile treats as unknown until a GET_USER_SPACE reply
        // arrives.
        m_ulFileSpace = 0;
        m_ulFileUsed = 0;
        m_listDownloadFile.clear();
        new File(CMTool.DOWNLOAD_DIR).mkdirs();
        new File(CMTool.UPLOAD_TEMP_DIR).mkdirs();
        File[] files = new File(CMTool.DOWNLOAD_DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String szName = files[i].getName();
            Properties prop = LoadProp(files[i], GetLocalUserID());
            // A resume record of this user with no groupid, whose file has no session yet, becomes
            // a paused download session; its partial data is expected in "<filename>.tp.data".
            if (prop != null && prop.getProperty("groupid") == null
                    && FindDownloadSession(prop.getProperty("filename")) == null) {
                File fileData = new File(CMTool.DOWNLOAD_DIR, prop.getProperty("filename") + ".tp.data");
                m_listDownloadSessionNew.add(new FileDownloadSessionNew(this, prop, fileData, files[i]));
            } else if (!szName.endsWith(".properties") && !szName.endsWith(".tp.data")) {
                m_listDownloadFile.add(files[i]);
            }
        }
        files = new File(CMTool.UPLOAD_TEMP_DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Properties prop = LoadProp(files[i], GetLocalUserID());
            // Only this user's personal upload records pass; records with a groupid are left for
            // the group file manager.
            if (prop == null || prop.getProperty("groupid") != null)
                continue;
            File fileUpload = new File(prop.getProperty("filepath", ""));
            // A missing "filepath" defaults to "", which is not a file, so such a record is
            // skipped, like one whose source file is gone.
            if (fileUpload.isFile() && FindUploadSession(fileUpload.getName()) == null)
                m_listUploadSessionNew.add(new FileUploadSessionNew(this, prop, fileUpload, files[i]));
        }

        // Quota and file list are requested only when there is a router to send through and a
        // non-zero user ID.
        if (m_application.m_router != null && GetLocalUserID() != 0) {
            SendUserCmd("XNS_IM_UF", "GET_USER_SPACE");
            SendUserCmd("XNS_IM_UF", "GET_USER_FILE");
        }
    }

    /**
     * 读取 *.properties 断点记录；不是该用户的记录返回 null
     */
    static Properties LoadProp(File file, long ulUserID) {
        // Returns null for any other file, for a read failure, or when the record's "userid"
        // differs; for user 42 the property must read exactly "42".
        if (!file.getName().endsWith(".properties"))
            return null;
        Properties prop = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            prop.load(in);
            in.close();
        } catch (IOException e) {
            return null;
        }
        return String.valueOf(ulUserID).equals(prop.getProperty("userid")) ? prop : null;
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szCmd = InCmdPacket.GetCmd();
        String szFileName = InCmdPacket.GetAttrib("filename");
        if (InCmdPacket.GetXns().equals("XNS_IM_UF")) {
            // XNS_IM_UF packets update the disk state; packets of every other namespace are
            // matched only by command name below.
            if (szCmd.equals("GET_USER_SPACE")) {
                m_ulFileSpace = InCmdPacket.GetAttribUL("space");
                m_ulFileUsed = InCmdPacket.GetAttribUL("used");
            } else if (szCmd.equals("GET_USER_FILE")) {
                // Replaces any entry with the same name; when there is none the lookup gives null
                // and the removal changes nothing.
                m_listUserFile.remove(FindUserFile(szFileName));
                m_listUserFile.add(new ImsFileItem(InCmdPacket));
            } else if (szCmd.equals("DEL_USER_FILE")) {
                OnDeleteUserFileNew(InCmdPacket.GetAttribUL("fileid"));
            }
        } else if (szCmd.equals("DOWNLOAD_DATA")) {
            FileDownloadSessionNew session = FindDownloadSession(szFileName);
            if (session != null)
                session.RecvData(InCmdPacket.GetAttribDT());
        } else if (szCmd.equals("UPLOAD_DATA") || szCmd.equals("UPLOAD_END")) {
            // Every old-style session with this file name receives the packet, and then the
            // new-style session with that name, if any, receives it too.
            for (FileUploadSession session : m_listUploadSession) {
                if (!session.m_szFileName.equals(szFileName))
                    continue;
                if (szCmd.equals("UPLOAD_DATA"))
                    session.ContinueToSendData(InCmdPacket);
                else
                    session.Finish();
            }
            FileUploadSessionNew session = FindUploadSession(szFileName);
            // The only other command that reaches here is UPLOAD_END, which finishes the session.
            if (session != null && szCmd.equals("UPLOAD_DATA"))
                session.ContinueToSendData(InCmdPacket);
            else if (session != null)
                session.Finish();
        }
    }

    public long GetLocalUserID() {
        return m_application.GetLocalUserID();
    }

    public void SendCmdPacket(CmdPacket OutCmdPacket) {
        // Without a router the packet is dropped without notice.
        if (m_application.m_router != null)
            m_application.m_router.AsynSendCmdPacket(OutCmdPacket);
    }

    private void SendUserCmd(String szXNS, String szCmd) {
        // The local user is both sender and receiver, and is repeated in the "userid" attribute.
        CmdPacket OutCmdPacket = new CmdPacket(szXNS, szCmd, GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("userid", GetLocalUserID());
        SendCmdPacket(OutCmdPacket);
    }

    /**
     * These getters hand out the live lists, so changes made through them change the manager's
     * state.
     */
    public List<FileUploadSession> GetFileUploadSessionList() {
        return m_listUploadSession;
    }

    public List<FileUploadSessionNew> GetFileUploadSessionListNew() {
        return m_listUploadSessionNew;
    }

    public List<FileDownloadSessionNew> GetFileDownloadSessionListNew() {
        return m_listDownloadSessionNew;
    }

    public List<File> GetDownloadFileList() {
        return m_listDownloadFile;
    }

    private ImsFileItem FindUserFile(String szFileName) {
        for (ImsFileItem item : m_listUserFile) {
            // Names match exactly and case-sensitively; the first match wins.
            if (item.m_szFileName.equals(szFileName))
                return item;
        }
        return null;
    }

    private FileUploadSessionNew FindUploadSession(String szFileName) {
        for (FileUploadSessionNew session : m_listUploadSessionNew) {
            if (session.m_szFileName.equals(szFileName))
                return session;
        }
        return null;
    }

    private FileDownloadSessionNew FindDownloadSession(String szFileName) {
        for (FileDownloadSessionNew session : m_listDownloadSessionNew) {
            if (session.m_szFileName.equals(szFileName))
                return session;
        }
        return null;
    }

    /**
     * 0 开始上传，1 网盘中已有同名文件，2 网盘空间不足
     */
    public short RequestUploadNew(File file) {
        short res = CheckUserFile(file.getName(), file.length());
        if (res == 0) {
            FileUploadSessionNew session = new FileUploadSessionNew(this, file);
            // The session is listed before Start, so packets for its name that arrive once it
            // starts can already find it.
            m_listUploadSessionNew.add(session);
            session.Start();
        }
        return res;
    }

    private short CheckUserFile(String szFileName, long ulFileLength) {
        // A name clash wins over space: a duplicate name returns 1 even when space is also short.
        // Space is checked only once it is known (non-zero): with 1000 space, 900 used and a
        // 200-byte file, 1000 - 900 = 100 < 200 gives 2.
        if (FindUserFile(szFileName) != null || FindUploadSession(szFileName) != null)
            return 1;
        if (m_ulFileSpace > 0 && m_ulFileSpace - m_ulFileUsed < ulFileLength)
            return 2;
        return 0;
    }

    /**
     * Progress reported by a session is handed back to the session with that name; unknown names
     * are ignored.
     */
    public void OnUploadDataNew(String szFileName, int nDoneLength) {
        FileUploadSessionNew session = FindUploadSession(szFileName);
        if (session != null)
            session.ContinueToSendDataNew(nDoneLength);
    }

    public void RequestDownloadNew(ImsFileItem fileItem) {
        // A second request for a name that already has a session is ignored.
        if (FindDownloadSession(fileItem.m_szFileName) == null)
            StartDownload(new FileDownloadSessionNew(this, fileItem));
    }

    public void RequestDownloadNew(ImsNewsFile newsFile) {
        if (FindDownloadSession(newsFile.m_strFileName) == null)
            StartDownload(new FileDownloadSessionNew(this, newsFile));
    }

    private void StartDownload(FileDownloadSessionNew session) {
        m_listDownloadSessionNew.add(session);
        session.Start();
    }

    /**
     * 下载会话在 HTTP 线程中结束，通知转到主线程
     */
    public void NotifyDownloadFinish(final String szFileName) {
        // The Handler targets the main looper, so NotifyFile runs on the UI thread whatever thread
        // calls this; null marks a personal file, where the group manager passes "group".
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_application.NotifyFile(szFileName, null);
            }
        });
    }

    public File GetDownloadFile(String szFileName) {
        for (File file : m_listDownloadFile) {
            // The file must still exist on disk; a listed file deleted elsewhere is not returned.
            if (file.getName().equals(szFileName) && file.exists())
                return file;
        }
        return null;
    }

    public void DeleteDownloadFile(String szFileName) {
        // A name that is not in the list, or no longer on disk, is left alone.
        File file = GetDownloadFile(szFileName);
        if (file != null) {
            m_listDownloadFile.remove(file);
            file.delete();
        }
    }

    public void AddUserFile(String szFileName, long ulFileLength) {
        // An existing name is left unchanged and its size is not counted twice; otherwise used
        // space grows, so the next CheckUserFile sees less free space.
        if (FindUserFile(szFileName) != null)
            return;
        ImsFileItem item = new ImsFileItem();
        item.m_szFileName = szFileName;
        item.m_ulFileLength = ulFileLength;
        item.m_ulUserID = GetLocalUserID();
        item.m_ulMotifyTime = CMTool.getUnixTime();
        m_listUserFile.add(item);
        m_ulFileUsed += ulFileLength;
    }

    /**
     * 删除由 REST 完成（FileDetailActivity），这里只更新本地的网盘文件列表
     */
    public void DeleteUserFile(ImsFileItem fileItem) {
        OnDeleteUserFileNew(fileItem.m_ulFileID);
    }

    public void OnDeleteUserFileNew(long ulFileID) {
        // The copy-on-write iterator walks a snapshot, so removing inside the loop does not
        // disturb it; each entry with this ID is removed and its length is taken off the used
        // space.
        for (ImsFileItem item : m_listUserFile) {
            if (item.m_ulFileID == ulFileID) {
                m_listUserFile.remove(item);
                m_ulFileUsed -= item.m_ulFileLength;
            }
        }
    }

    /**
     * 新闻附件转存到网盘：1 已有同名文件，2 空间不足，0 已发送请求（结果见 FORWARD_REQ 回包）
     */
    public short ForwardReq(long ulNewsID, String szFileName, long ulFileLength) {
        // Uses the same name and space checks as an upload; nothing is added to the local file
        // list here.
        short res = CheckUserFile(szFileName, ulFileLength);
        if (res == 0) {
            CmdPacket OutCmdPacket = new CmdPacket("XNS_FS_NF", "FORWARD_REQ", GetLocalUserID(), GetLocalUserID());
            OutCmdPacket.PutAttribUL("newsid", ulNewsID);
            OutCmdPacket.PutAttrib("filename", szFileName);
            OutCmdPacket.PutAttribUL("filelength", ulFileLength);
            OutCmdPacket.PutAttribUL("userid", GetLocalUserID());
            SendCmdPacket(OutCmdPacket);
        }
        return res;
    }

    public void ForwardNewsFileCount(long ulFileID) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_FS_NF", "FORWARD_COUNT", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("fileid", ulFileID);
        SendCmdPacket(OutCmdPacket);
    }
}
