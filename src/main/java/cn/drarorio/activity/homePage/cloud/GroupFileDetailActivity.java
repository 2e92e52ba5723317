/*
 * Shows one group cloud file and offers two actions whose meaning depends on the "type" extra of
 * the launching Intent. With "download" or "local" the file is read from a local path and can be
 * opened or deleted, or opened or uploaded. With "cloud" it describes a server file that can be
 * opened if a local copy exists, or else downloaded, and deleted over HTTP after a role check.
 * initViews reads the extras, binds the views and calls PrepareUI, which attaches every click
 * listener. The activity registers as a packet listener in initViews and unregisters in onDestroy.
 * A successful server delete ends in OnDelete, which posts an EventBus key and closes the screen.
 */
package cn.drarorio.activity.homePage.cloud;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IDownFile;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.EventBusKey;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.impl.GroupFileMgrCImpl;
import cn.drarorio.view.FileTool;
import cn.drarorio.viewModel.UtilModel;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class GroupFileDetailActivity extends BaseActivity implements IPacketNotify {
    /**
     * Mode selector read from the Intent: "download", "local" or "cloud" pick a branch in
     * PrepareUI, and any other value leaves both action layouts without click listeners.
     */
    private String m_szType;
    private String m_szFileName;
    private long m_ulFileID;
    private long m_ulFileLength;
    private long m_ulMotifyTime;
    /**
     * Only read in the "download" and "local" modes; the "cloud" mode uses m_szFileName and
     * m_ulFileLength instead.
     */
    private String m_szFilePath;
    private long m_ulGroupID;
    /**
     * Compared in "cloud" mode with the local user id; a match lets the user delete without the
     * creator/manager role check.
     */
    private long m_ulMemberID;

    /**
     * The two action buttons: m_layoutUp opens or downloads, and m_layoutDelete deletes or, in
     * "local" mode, uploads.
     */
    private LinearLayout m_layoutUp;
    private LinearLayout m_layoutDelete;
    private TextView m_textUp;
    private TextView m_textDe;
    private ImageView m_imgUp;
    private ImageView m_imgDe;
    private MyApplication m_app;
    private ImageView m_imageIcon;
    private TextView m_textFileName;
    private TextView m_textFileSize;


    @Override
    public int getMainLayout() {
        return R.layout.activity_file_detail;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的文件");
        m_app = (MyApplication) getApplication();
        // Paired with RemovePacketNotifyListener in onDestroy; the two calls must stay matched.
        m_app.AddPacketNotifyListener(this);
        Intent itent = getIntent();
        this.m_szType = itent.getStringExtra("type");
        this.m_szFileName = itent.getStringExtra("filename");
        // Missing long extras fall back to 0, so a launch without "fileid" builds a file item with
        // id 0.
        this.m_ulFileID = itent.getLongExtra("fileid", 0L);
        this.m_ulFileLength = itent.getLongExtra("filelength", 0L);
        this.m_ulMotifyTime = itent.getLongExtra("motifytime", 0L);
        this.m_szFilePath = itent.getStringExtra("filepath");
        this.m_ulGroupID = itent.getLongExtra("groupid",0L);
        this.m_ulMemberID = itent.getLongExtra("memberid",0L);
        m_layoutDelete = (LinearLayout) getViewById(R.id.layout_delete);
        m_layoutUp = (LinearLayout) getViewById(R.id.layout_download);
        m_textDe = (TextView) getViewById(R.id.text_delete);
        m_textUp = (TextView) getViewById(R.id.text_download);
        m_imgDe = (ImageView) getViewById(R.id.img_delete);
        m_imgUp = (ImageView) getViewById(R.id.img_download);
        m_layoutDelete = (LinearLayout) getViewById(R.id.layout_delete);
        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        m_textFileName = (TextView) findViewById(R.id.text_filename);
        m_textFileSize = (TextView) findViewById(R.id.text_size);
        // Must run last here, because PrepareUI reads both the extras and the bound views.
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication app = (MyApplication) getApplication();
        app.RemovePacketNotifyListener(this);
    }

    private void PrepareUI() {
        // Each branch sets its own labels and icons, so the same layout serves three different
        // screens.
        if (this.m_szType.equals("download")) {
            m_textUp.setText("打开");
            m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
            m_textDe.setText("删除");
            m_imgDe.setImageResource(R.mipmap.icon_delete_cloud);
            //打开文件
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this, file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));
            m_layoutUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ActivityNotFoundException is caught so that a file type no installed app
                        // can open gives a toast instead of a crash.
                        FileIntentBuilder.viewFile(GroupFileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        Toast toast = Toast.makeText(GroupFileDetailActivity.this, "无法打开该文件，请安装相关应用", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            //删除文件
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The local copy is removed by file name only, then the screen closes
                            // with the reverse slide animation.
                            m_app.m_FileGroupMgrImpl.DeleteDownloadFile(file.getName());
                            finish();
                            GroupFileDetailActivity.this.overridePendingTransition(
                                    R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        } else if (this.m_szType.equals("local")) {
            m_textUp.setText("打开");
            m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
            m_textDe.setText("上传至网盘");
            // In this mode the second button uploads rather than deletes, so its label and icon
            // are swapped.
            m_imgDe.setImageResource(R.mipmap.icon_upload_cloud);
            //显示文件
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this, file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));
            //打开文件
            m_layoutUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FileIntentBuilder.viewFile(GroupFileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        Toast toast = Toast.makeText(GroupFileDetailActivity.this, "无法打开该文件，请安装相关应用", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            //上传文件
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Upload is not started directly: the server is first asked whether the group
                    // already holds a file with this name.
                    FetchFileIsrepeat(file);
                }
            });

        } else if (this.m_szType.equals("cloud")) {
            m_textDe.setText("删除");
            m_imgDe.setImageResource(R.mipmap.icon_delete_cloud);
            //显示文件
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this, m_szFileName));
            m_textFileName.setText(m_szFileName);
            m_textFileSize.setText(CMTool.getFileSize(m_ulFileLength));
            //下载文件
            final ImsFileItem fileItem = new ImsFileItem();
            fileItem.m_szFileName = this.m_szFileName;
            fileItem.m_ulFileID = this.m_ulFileID;
            fileItem.m_ulFileLength = this.m_ulFileLength;
            fileItem.m_ulMotifyTime = this.m_ulMotifyTime;
            fileItem.m_ulUserID = m_app.GetLocalUserID();
            fileItem.m_ulGroupID = this.m_ulGroupID;
            fileItem.m_szPath = GroupFileMgrCImpl.ROOT_FILE;
            String szFilename = m_szFileName;
            // Keeps only the part after the last backslash, e.g. "docs\\a.txt" gives lastIndexOf =
            // 4, so substring(5) is "a.txt", the name a downloaded copy is looked up by.
            if (szFilename != null && szFilename.contains("\\")) {
                szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1, szFilename.length());
            }
            // A non-null result means a local copy exists, so the first button opens it; null
            // switches the button to requesting a download.
            final File file = m_app.m_FileGroupMgrImpl.GetDownloadFile(szFilename);
            if (file != null) {
                m_textUp.setText("已下载，点击打开");
                m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
                //打开文件
                m_layoutUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FileIntentBuilder.viewFile(GroupFileDetailActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            Toast toast = Toast.makeText(GroupFileDetailActivity.this, "无法打开该文件，请安装相关应用", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
            } else {
                m_textUp.setText("下载至手机");
                // 去下载文件
                m_layoutUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After queuing the download the user is sent to the download list for
                        // this group; finish() removes this screen from the back stack.
                        m_app.m_FileGroupMgrImpl.RequestDownload(fileItem);
                        Intent in = new Intent(GroupFileDetailActivity.this, GroupFileDownloadActivity.class);
                        in.putExtra("groupid", m_ulGroupID);
                        in.putExtra("type", false);
                        GroupFileDetailActivity.this.startActivity(in);
                        GroupFileDetailActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        GroupFileDetailActivity.this.finish();
                    }
                });
            }

            //删除文件
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fileItem.m_ulUserID was set to the local user id above, so this compares the
                    // local user with the "memberid" extra; if they differ, only the "creator" or
                    // "manager" role may delete.
                    if(fileItem.m_ulUserID != m_ulMemberID){
                        ImsGroupMemberItem groupMemberItem =  m_app.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID,m_app.GetLocalUserID());
                        if(groupMemberItem.m_szMemberType.equals("creator")||groupMemberItem.m_szMemberType.equals("manager")){
                            deleteFile(fileItem);
                        }else{
                            NotDeleteFile();
                        }
                    }else{
                        deleteFile(fileItem);
                    }
                }
            });
        }
    }


    // 不能删除此文件
    private void NotDeleteFile() {
        // Information-only dialog: both buttons just dismiss it and nothing is deleted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("只有文件上传者、群主、管理员才能删除文件!");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }


    /**
     * Asks for confirmation; only the positive button reaches the HTTP delete in DeleteGroupFile.
     */
    private void deleteFile(final ImsFileItem fileItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除该文件？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The long ids are turned into strings by concatenation with "", and the path is
                // always ROOT_FILE.
                DeleteGroupFile(""+fileItem.m_ulFileID,""+fileItem.m_ulFileType, GroupFileMgrCImpl.ROOT_FILE, ""+fileItem.m_ulGroupID,fileItem.m_szFileName);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    /**
     * Called for packets passed to registered listeners; this activity only filters for the group
     * DELETE_FILE_ITEM command.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_GROUP") && szCmd.equals("DELETE_FILE_ITEM")) {
        }
    }

    /**
     * Reached only from a successful HTTP delete; confirming posts GROUPFILEDELETESUCCESS on the
     * default EventBus for any subscribers, then closes the screen.
     */
    private void OnDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("文件删除");
        builder.setMessage("文件删除成功");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(EventBusKey.GROUPFILEDELETESUCCESS);
                finish();
                GroupFileDetailActivity.this.overridePendingTransition(
                        R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Sends the delete with the session id from MyApplication; the callback decides between the
     * success dialog and a failure toast.
     */
    public void DeleteGroupFile(String fileId, String type, String path, final String groupid,final String filename) {
        IDownFile ifile = UtilHttpRequest.getIDownFile();
        Call<Object> call = ifile.DeleteGroupFile(MyApplication.m_szSessionId, fileId, type, path, "" + groupid,filename);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null map ends the callback silently, with no dialog and no toast.
                if (map == null) {
                    return;
                }
                // Only a "ret" of "ok" counts as success; any other value shows "删除失败".
                if (map.get("ret").equals("ok")) {
                    OnDelete();
                } else {
                    toast("删除失败");
                }
            }

            @Override
            public void onFailure(String throwable) {
            }
        });
    }

    /**
     * RequestUpload reports by code: 0 means the upload started and the screen moves on, 1 means
     * the file already exists, 2 means there is not enough space, and any other value gives no
     * feedback.
     */
    private void upLoadFile(File file) {
        short res = m_app.m_FileGroupMgrImpl.RequestUpload(this, file, m_ulGroupID);
        if (res == 0) {
            Toast toast = Toast.makeText(this, "文件开始上传", Toast.LENGTH_SHORT);
            toast.show();
            Intent in = new Intent(GroupFileDetailActivity.this, GroupFileLocalActivity.class);
            // REORDER_TO_FRONT brings an existing GroupFileLocalActivity in the task to the front
            // instead of stacking a new one.
            in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            in.putExtra("type", false);
            startActivity(in);
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
            finish();
        } else if (res == 1) {
            Toast toast = Toast.makeText(this, "该文件已存在网盘中", Toast.LENGTH_SHORT);
            toast.show();
        } else if (res == 2) {
            Toast toast = Toast.makeText(this, "您的网盘空间容量不足", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    //判断文件是否已存在网盘中，不存在则上传
    public void FetchFileIsrepeat(final File file) {
        // The duplicate check uses only the group id and the file name, so files with equal names
        // count as repeats even if their contents differ.
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchGroupFileIsrepeat(m_ulGroupID, file.getName());
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // "ok".equals(ret) also copes with a missing "ret" key, which then falls to the
                // generic retry toast.
                String ret = map.get("ret");
                // Only "ok" goes on to the upload; "repeat" and every other reply stay on this
                // screen with a toast.
                if ("ok".equals(ret)) {
                    upLoadFile(file);
                } else if ("repeat".equals(ret)) {
                    toast("该文件已存在网盘中");
                } else {
                    toast("获取网络数据失败，请重试");
                }
            }

            @Override
            public void onFailure(String throwable) {
                toast("获取网络数据失败，请重试");
            }
        });
    }
}
