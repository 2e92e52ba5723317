/*
 * Supplies FileTransferActivity's hooks for uploads to a group space. Sessions come from
 * m_FileGroupMgrImpl.GetFileUploadSessionList. m_fileRoot is set to external storage, so the file
 * tab browses phone directories. The "groupid" extra, 0 when absent, is passed to Pause, Resume
 * and Cancel. It is also forwarded to GroupFileDetailActivity with type "local" when a file is
 * tapped.
 */
package cn.drarorio.activity.homePage.cloud;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 上传到群空间：正在上传的文件（进度、速度、暂停/继续、取消）与手机上的文件。extra groupid。
 * 选中的文件进入 GroupFileDetailActivity（type "local"）上传；开始上传后回到本界面（type false）。
 */
public class GroupFileLocalActivity extends FileTransferActivity<GroupFileUploadSession> {

    private long m_ulGroupID;

    @Override
    protected void initVariables() {
        super.initVariables();
        // Read after super and before any session action, since every action below passes it on.
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        SetTexts("本地文件", "正在上传", "手机文件");
        // Set here so initViews starts browsing from this root and shows the path bar.
        m_fileRoot = Environment.getExternalStorageDirectory();
    }

    @Override
    protected List<GroupFileUploadSession> GetSessionList() {
        return m_application.m_FileGroupMgrImpl.GetFileUploadSessionList();
    }

    @Override
    protected String GetSessionName(GroupFileUploadSession session) {
        return session.m_szFileName;
    }

    @Override
    protected long GetSessionLength(GroupFileUploadSession session) {
        return session.m_ulFileLength;
    }

    @Override
    protected long GetSessionDone(GroupFileUploadSession session) {
        return session.m_nDoneLength;
    }

    @Override
    protected void UpdateSessionSpeed(GroupFileUploadSession session) {
        // Per-second delta from the base refresh tick; e.g. 0 then 40000 bytes gives 40000 bytes
        // per second.
        session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
        // Baseline for the next tick.
        session.m_nLastDoneLength = session.m_nDoneLength;
    }

    @Override
    protected long GetSessionSpeed(GroupFileUploadSession session) {
        return session.m_nSpeed;
    }

    @Override
    protected boolean IsSessionPause(GroupFileUploadSession session) {
        return session.IsPause();
    }

    @Override
    protected void PauseSession(GroupFileUploadSession session) {
        // Pause, Resume and Cancel all receive the group ID here.
        session.Pause(m_ulGroupID);
    }

    @Override
    protected void ResumeSession(GroupFileUploadSession session) {
        session.Resume(m_ulGroupID);
    }

    @Override
    protected void CancelSession(GroupFileUploadSession session) {
        session.Cancel(m_ulGroupID);
    }

    @Override
    protected void OnFileClick(File file) {
        Intent intent = new Intent(this, GroupFileDetailActivity.class);
        intent.putExtra("type", "local");
        intent.putExtra("filepath", file.getAbsolutePath());
        // Forwarded so the upload goes to the same group.
        intent.putExtra("groupid", m_ulGroupID);
        jumpActivity(intent);
    }
}
