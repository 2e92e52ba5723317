/*
 * Supplies FileTransferActivity's hooks for group file downloads. Sessions and downloaded files
 * come from m_FileGroupMgrImpl, and m_fileRoot stays null, so the file tab lists downloads. The
 * "groupid" extra is kept in m_ulGroupID. It is passed to Resume and forwarded to
 * GroupFileDetailActivity along with type "download" and the file path.
 */
package cn.drarorio.activity.homePage.cloud;

import android.content.Intent;

import java.io.File;
import java.util.List;

/**
 * 群文件的下载管理：正在下载（进度、速度、暂停/继续、取消）与已下载的文件。
 * 已下载的文件进入 GroupFileDetailActivity（type "download"）打开或删除。extra groupid（通知打开时为 0）。
 */
public class GroupFileDownloadActivity extends FileTransferActivity<GroupFileDownloadSession> {

    /**
     * Read once in initVariables; 0 when the extra is absent.
     */
    private long m_ulGroupID;

    @Override
    protected void initVariables() {
        super.initVariables();
        // Read after super so m_application is set; a missing extra yields 0, which Resume and the
        // detail screen then receive.
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        SetTexts("下载管理", "正在下载", "已下载");
    }

    @Override
    protected List<GroupFileDownloadSession> GetSessionList() {
        return m_application.m_FileGroupMgrImpl.GetFileDownloadSessionList();
    }

    @Override
    protected String GetSessionName(GroupFileDownloadSession session) {
        return session.m_szFileName;
    }

    @Override
    protected long GetSessionLength(GroupFileDownloadSession session) {
        return session.m_ulFileLength;
    }

    @Override
    protected long GetSessionDone(GroupFileDownloadSession session) {
        return session.m_nDoneLength;
    }

    @Override
    protected void UpdateSessionSpeed(GroupFileDownloadSession session) {
        // Per-second delta from the base refresh tick; e.g. 10000 then 60000 bytes gives 50000
        // bytes per second.
        session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
        // Baseline for the next tick.
        session.m_nLastDoneLength = session.m_nDoneLength;
    }

    @Override
    protected long GetSessionSpeed(GroupFileDownloadSession session) {
        return session.m_nSpeed;
    }

    @Override
    protected boolean IsSessionPause(GroupFileDownloadSession session) {
        return session.IsPause();
    }

    @Override
    protected void PauseSession(GroupFileDownloadSession session) {
        session.Pause();
    }

    @Override
    protected void ResumeSession(GroupFileDownloadSession session) {
        // Of the session actions here, only Resume takes the group ID; Pause and Cancel take no
        // argument.
        session.Resume(m_ulGroupID);
    }

    @Override
    protected void CancelSession(GroupFileDownloadSession session) {
        session.Cancel();
    }

    @Override
    protected List<File> GetDownloadFileList() {
        return m_application.m_FileGroupMgrImpl.GetDownloadFileList();
    }

    @Override
    protected void OnFileClick(File file) {
        Intent intent = new Intent(this, GroupFileDetailActivity.class);
        intent.putExtra("type", "download");
        intent.putExtra("filepath", file.getAbsolutePath());
        // Forwarded so the detail screen works in the same group.
        intent.putExtra("groupid", m_ulGroupID);
        jumpActivity(intent);
    }
}
