/*
 * Supplies FileTransferActivity's hooks for personal cloud downloads. The session tab reads
 * m_FileMgrImpl.GetFileDownloadSessionListNew. Because m_fileRoot stays null, the file tab lists
 * m_FileMgrImpl.GetDownloadFileList. A tapped file opens FileDetailActivity with type "download"
 * and its absolute path.
 */
package cn.drarorio.activity.homePage.cloud;

import android.content.Intent;

import java.io.File;
import java.util.List;

/**
 * 个人网盘与新闻附件的下载管理：正在下载（进度、速度、暂停/继续、取消）与已下载的文件。
 * 已下载的文件进入 FileDetailActivity（type "download"）打开或删除。
 */
public class FileDownloadActivity extends FileTransferActivity<FileDownloadSessionNew> {

    @Override
    protected void initVariables() {
        // Must run first: the base sets m_application, which GetSessionList and
        // GetDownloadFileList dereference.
        super.initVariables();
        SetTexts("下载管理", "正在下载", "已下载");
    }

    @Override
    protected List<FileDownloadSessionNew> GetSessionList() {
        return m_application.m_FileMgrImpl.GetFileDownloadSessionListNew();
    }

    @Override
    protected String GetSessionName(FileDownloadSessionNew session) {
        return session.m_szFileName;
    }

    @Override
    protected long GetSessionLength(FileDownloadSessionNew session) {
        return session.m_ulFileLength;
    }

    @Override
    protected long GetSessionDone(FileDownloadSessionNew session) {
        return session.m_nDoneLength;
    }

    @Override
    protected void UpdateSessionSpeed(FileDownloadSessionNew session) {
        // The base refresh loop calls this once per second, so the difference is bytes per second;
        // e.g. done 300000 with last tick at 200000 gives 100000.
        session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
        // Storing the current total makes the next tick's difference cover only the following
        // second.
        session.m_nLastDoneLength = session.m_nDoneLength;
    }

    @Override
    protected long GetSessionSpeed(FileDownloadSessionNew session) {
        return session.m_nSpeed;
    }

    @Override
    protected boolean IsSessionPause(FileDownloadSessionNew session) {
        return session.IsPause();
    }

    @Override
    protected void PauseSession(FileDownloadSessionNew session) {
        session.Pause();
    }

    @Override
    protected void ResumeSession(FileDownloadSessionNew session) {
        session.Resume();
    }

    @Override
    protected void CancelSession(FileDownloadSessionNew session) {
        session.Cancel();
    }

    @Override
    protected List<File> GetDownloadFileList() {
        return m_application.m_FileMgrImpl.GetDownloadFileList();
    }

    @Override
    protected void OnFileClick(File file) {
        Intent intent = new Intent(this, FileDetailActivity.class);
        intent.putExtra("type", "download");
        intent.putExtra("filepath", file.getAbsolutePath());
        jumpActivity(intent);
    }
}
