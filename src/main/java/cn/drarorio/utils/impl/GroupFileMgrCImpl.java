/*
 * Keeps group-file transfers: upload and download sessions, finished downloads, and the group
 * files this client has uploaded. InitAppData scans the same download and upload temp directories
 * as the personal file manager but resumes only records that carry a groupid. Every finished file
 * it finds goes into this manager's list as well. Incoming data packets reach sessions by file
 * name, with download names compared by their last path segment. RequestUpload checks for name
 * clashes and group quota before starting a session, and AddGroupFileItem records a finished
 * upload and charges its size to the group.
 */
package cn.drarorio.utils.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.drarorio.MyApplication;
import cn.drarorio.activity.homePage.cloud.GroupFileDownloadSession;
import cn.drarorio.activity.homePage.cloud.GroupFileUploadSession;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群文件管理：群文件的上传/下载会话（断点记录带 groupid）、已下载文件、本次上传完成的群文件。
 */
public class GroupFileMgrCImpl {
    public static String ROOT_FILE = "";    //群网盘当前目录，"\\" 分隔，"" 为根目录

    public MyApplication m_application;
    /**
     * Holds only files uploaded since this object was created; InitAppData does not clear it, and
     * RequestUpload uses it to find duplicates within a group.
     */
    private List<ImsFileItem> m_listGroupFile = new CopyOnWriteArrayList<ImsFileItem>();       //上传完成的群文件
    private List<File> m_listDownloadFile = new CopyOnWriteArrayList<File>();
    private List<GroupFileUploadSession> m_listUploadSession = new CopyOnWriteArrayList<GroupFileUploadSession>();
    private List<GroupFileDownloadSession> m_listDownloadSession = new CopyOnWriteArrayList<GroupFileDownloadSession>();

    public GroupFileMgrCImpl(MyApplication application) {
        m_application = application;
    }

    /**
     * 重建已下载文件列表，恢复本用户暂停的群会话（已在列表中的会话保留）
     */
    public void InitAppData() {
        m_listDownloadFile.clear();
        new File(CMTool.DOWNLOAD_DIR).mkdirs();
        new File(CMTool.UPLOAD_TEMP_DIR).mkdirs();
        File[] files = new File(CMTool.DOWNLOAD_DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String szName = files[i].getName();
            Properties prop = FileMgrCImpl.LoadProp(files[i], GetLocalUserID());
            if (prop != null && prop.getProperty("groupid") != null
                    && FindDownloadSession(prop.getProperty("filename")) == null) {
                // Partial data is stored under the local name, so a record for "docs\\a.txt"
                // resumes from "a.txt.tp.data".
                File fileData = new File(CMTool.DOWNLOAD_DIR, LocalName(prop.getProperty("filename")) + ".tp.data");
                m_listDownloadSession.add(new GroupFileDownloadSession(this, prop, fileData, files[i]));
            } else if (!szName.endsWith(".properties") && !szName.endsWith(".tp.data")) {
                m_listDownloadFile.add(files[i]);
            }
        }
        files = new File(CMTool.UPLOAD_TEMP_DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Properties prop = FileMgrCImpl.LoadProp(files[i], GetLocalUserID());
            // Records without a groupid belong to the personal file manager and are skipped.
            if (prop == null || prop.getProperty("groupid") == null)
                continue;
            File fileUpload = new File(prop.getProperty("filepath", ""));
            if (fileUpload.isFile() && FindUploadSession(fileUpload.getName()) == null)
                m_listUploadSession.add(new GroupFileUploadSession(this, prop, fileUpload, files[i]));
        }
    }

    /**
     * 路径中最后一个 "\\" 之后的文件名（本地保存用的名字）
     */
    private static String LocalName(String szFileName) {
        // With no "\\", lastIndexOf gives -1 and the whole name is kept; "a\\b\\c.txt" gives
        // "c.txt".
        return szFileName.substring(szFileName.lastIndexOf("\\") + 1);
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szCmd = InCmdPacket.GetCmd();
        String szFileName = InCmdPacket.GetAttrib("filename");
        // Unlike the personal manager, the namespace is not checked; commands are matched by name
        // alone.
        if (szCmd.equals("DOWNLOAD_DATA")) {
            GroupFileDownloadSession session = FindDownloadSession(szFileName);
            if (session != null)
                session.RecvData(InCmdPacket.GetAttribDT());
        } else if (szCmd.equals("UPLOAD_DATA")) {
            GroupFileUploadSession session = FindUploadSession(szFileName);
            if (session != null)
                session.ContinueToSendData(InCmdPacket);
        } else if (szCmd.equals("UPLOAD_END")) {
            GroupFileUploadSession session = FindUploadSession(szFileName);
            if (session != null)
                session.Finish(InCmdPacket);
        }
    }

    public long GetLocalUserID() {
        return m_application.GetLocalUserID();
    }

    public void SendCmdPacket(CmdPacket OutCmdPacket) {
        if (m_application.m_router != null)
            m_application.m_router.AsynSendCmdPacket(OutCmdPacket);
    }

    public List<GroupFileDownloadSession> GetFileDownloadSessionList() {
        return m_listDownloadSession;
    }

    public List<GroupFileUploadSession> GetFileUploadSessionList() {
        return m_listUploadSession;
    }

    public List<File> GetDownloadFileList() {
        return m_listDownloadFile;
    }

    private GroupFileUploadSession FindUploadSession(String szFileName) {
        for (GroupFileUploadSession session : m_listUploadSession) {
            if (session.m_szFileName.equals(szFileName))
                return session;
        }
        return null;
    }

    private GroupFileDownloadSession FindDownloadSession(String szFileName) {
        for (GroupFileDownloadSession session : m_listDownloadSession) {
            // Both sides are cut to the local name, so a packet naming "c.txt" finds a session for
            // "a\\b\\c.txt", and a request for a same-named file in another folder finds that
            // session and is ignored.
            if (LocalName(session.m_szFileName).equals(LocalName(szFileName)))
                return session;
        }
        return null;
    }

    /**
     * 0 开始上传，1 该群已有同名文件（本次上传过或正在上传），2 群空间不足
     */
    public short RequestUpload(Context context, File file, long ulGroupID) {
        // A name already being uploaded clashes in any group, while finished uploads clash only
        // within the same group.
        if (FindUploadSession(file.getName()) != null)
            return 1;
        for (ImsFileItem item : m_listGroupFile) {
            if (item.m_ulGroupID == ulGroupID && item.m_szFileName.equals(file.getName()))
                return 1;
        }
        ImsGroupInfo groupInfo = m_application.GetGroupInfo(ulGroupID);
        // Quota is checked only when the group is known and its space is non-zero: with 500 space,
        // 450 used and a 100-byte file, 500 - 450 = 50 < 100 returns 2.
        if (groupInfo != null && groupInfo.m_ulGroupFileSpace > 0
                && groupInfo.m_ulGroupFileSpace - groupInfo.m_ulGroupFileUsed < file.length())
            return 2;

        GroupFileUploadSession session = new GroupFileUploadSession(this, file, ulGroupID);
        // Listed before Start, so packets answering the session can find it by name.
        m_listUploadSession.add(session);
        session.Start(ulGroupID);
        return 0;
    }

    public void OnUploadDataNew(String szFileName, int nDoneLength) {
        GroupFileUploadSession session = FindUploadSession(szFileName);
        if (session != null)
            session.ContinueToSendDataNew(nDoneLength);
    }

    public void AddGroupFileItem(String szFileName, long ulFileLength, long ulParentID, long ulGroupID) {
        ImsFileItem item = new ImsFileItem();
        item.m_szFileName = szFileName;
        item.m_ulFileLength = ulFileLength;
        item.m_ulParentID = ulParentID;
        item.m_ulGroupID = ulGroupID;
        item.m_ulUserID = GetLocalUserID();
        item.m_ulMotifyTime = CMTool.getUnixTime();
        m_listGroupFile.add(item);
        // Charges the size to the group info so the next RequestUpload sees less free space; an
        // unknown group is skipped.
        ImsGroupInfo groupInfo = m_application.GetGroupInfo(ulGroupID);
        if (groupInfo != null)
            groupInfo.m_ulGroupFileUsed += ulFileLength;
    }

    public void RequestDownload(ImsFileItem fileItem) {
        if (FindDownloadSession(fileItem.m_szFileName) != null)
            return;
        GroupFileDownloadSession session = new GroupFileDownloadSession(this, fileItem);
        m_listDownloadSession.add(session);
        session.Start();
    }

    /**
     * 下载会话在 HTTP 线程中结束，通知转到主线程
     */
    public void NotifyDownloadFinish(final String szFileName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // "group" tells NotifyFile that the finished file is a group file.
                m_application.NotifyFile(szFileName, "group");
            }
        });
    }

    public File GetDownloadFile(String szFileName) {
        for (File file : m_listDownloadFile) {
            if (file.getName().equals(szFileName) && file.exists())
                return file;
        }
        return null;
    }

    public void DeleteDownloadFile(String szFileName) {
        File file = GetDownloadFile(szFileName);
        if (file != null) {
            m_listDownloadFile.remove(file);
            file.delete();
        }
    }
}
