/*
 * Supplies FileTransferActivity's hooks for uploads to the personal cloud. Sessions come from
 * m_FileMgrImpl.GetFileUploadSessionListNew. Setting m_fileRoot to external storage turns the file
 * tab into a directory browser. A tapped file opens FileDetailActivity with type "local". The
 * base's empty GetDownloadFileList is never consulted, because m_fileRoot is non-null.
 */
package cn.drarorio.activity.homePage.cloud;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 上传到个人网盘：正在上传的文件（进度、速度、暂停/继续、取消）与手机上的文件。
 * 选中的文件进入 FileDetailActivity（type "local"）上传；开始上传后回到本界面（type false）。
 */
public class FileLocalActivity extends FileTransferActivity<FileUploadSessionNew> {

    @Override
    protected void initVariables() {
        super.initVariables();
        SetTexts("本地文件", "正在上传", "手机文件");
        // Must be set here, before initViews copies it into m_fileDir and ShowTab uses it to
        // decide whether the path bar is visible.
        m_fileRoot = Environment.getExternalStorageDirectory();
    }

    @Override
    protected List<FileUploadSessionNew> GetSessionList() {
        return m_application.m_FileMgrImpl.GetFileUploadSessionListNew();
    }

    @Override
    protected String GetSessionName(FileUploadSessionNew session) {
        return session.m_szFileName;
    }

    @Override
    protected long GetSessionLength(FileUploadSessionNew session) {
        return session.m_ulFileLength;
    }

    @Override
    protected long GetSessionDone(FileUploadSessionNew session) {
        return session.m_nDoneLength;
    }

    @Override
    protected void UpdateSessionSpeed(FileUploadSessionNew session) {
        // Per-second delta from the base refresh tick; e.g. 50000 then 80000 bytes done gives
        // 30000 bytes per second.
        session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
        // Keeps the baseline for the next tick.
        session.m_nLastDoneLength = session.m_nDoneLength;
    }

    @Override
    protected long GetSessionSpeed(FileUploadSessionNew session) {
        return session.m_nSpeed;
    }

    @Override
    protected boolean IsSessionPause(FileUploadSessionNew session) {
        return session.IsPause();
    }

    @Override
    protected void PauseSession(FileUploadSessionNew session) {
        session.Pause();
    }

    @Override
    protected void ResumeSession(FileUploadSessionNew session) {
        session.Resume();
    }

    @Override
    protected void CancelSession(FileUploadSessionNew session) {
        session.Cancel();
    }

    @Override
    protected void OnFileClick(File file) {
        Intent intent = new Intent(this, FileDetailActivity.class);
        // The detail screen reads "local" and the path to offer the upload.
        intent.putExtra("type", "local");
        intent.putExtra("filepath", file.getAbsolutePath());
        jumpActivity(intent);
    }
}
