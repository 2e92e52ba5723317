/*
 * Shows the details of one file and gives it two actions, chosen by the "type" extra: "download"
 * is a finished download that can be opened or deleted on the phone, "local" is a phone file that
 * can be opened or uploaded, and "cloud" is a server file that can be opened if already
 * downloaded, downloaded, or deleted on the server. initViews reads the intent extras and views,
 * then PrepareUI sets the labels and click listeners. The activity registers as the application's
 * packet listener in initViews and unregisters in onDestroy. Server replies come through
 * UtilModel.FetchMap callbacks as a map whose "ret" key decides the outcome.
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
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.interfaces.IUploadFile;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.FileTool;
import cn.drarorio.viewModel.UtilModel;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class FileDetailActivity extends BaseActivity implements IPacketNotify {
    /**
     * Selects which layout PrepareUI builds; only "download", "local" and "cloud" are handled, and
     * any other value leaves the buttons without labels or listeners.
     */
    private String   m_szType;
    private ImageView m_imgDownload;
    private ImageView m_imgDelete;
    private TextView  m_textDownload;
    private TextView  m_textDelete;
    /**
     * Gives access to the file manager, session id and local user id; it is set in initViews
     * before anything else uses it.
     */
    private MyApplication m_application;
    private LinearLayout  m_layoutDownload;
    private LinearLayout  m_layoutDelete;
    /**
     * The name, id, length and modify time come from extras and are used only for "cloud" files;
     * m_szFilePath is used only for the "download" and "local" types.
     */
    private String              m_szFileName;
    /**
     * Besides building the cloud item, this id filters incoming delete packets and is passed to
     * the file manager after a server delete succeeds.
     */
    private long                m_ulFileID;
    private long                m_ulFileLength;
    private long                m_ulMotifyTime;
    private String              m_szFilePath;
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
        m_application = (MyApplication) getApplication();
        // Paired with RemovePacketNotifyListener in onDestroy, so packets stop reaching this
        // screen once it is destroyed.
        m_application.AddPacketNotifyListener(this);
        Intent intent        = getIntent();
        m_szType        = intent.getStringExtra("type");
        m_szFileName = intent.getStringExtra("filename");
        // Missing numeric extras default to 0.
        m_ulFileID      = intent.getLongExtra("fileid", 0);
        m_ulFileLength  = intent.getLongExtra("filelength", 0);
        m_ulMotifyTime = intent.getLongExtra("motifytime", 0);
        m_szFilePath = intent.getStringExtra("filepath");
        m_textDownload       = (TextView)getViewById(R.id.text_download);
        m_textDelete        = (TextView)getViewById(R.id.text_delete);
        m_layoutDelete    =(LinearLayout)getViewById(R.id.layout_delete);
        m_layoutDownload =(LinearLayout)getViewById(R.id.layout_download);
        m_imgDownload  =(ImageView)getViewById(R.id.img_download);
        m_imgDelete   =(ImageView)getViewById(R.id.img_delete);
        m_imageIcon   =(ImageView) findViewById(R.id.image_icon);
        m_textFileName =(TextView)findViewById(R.id.text_filename);
        m_textFileSize =(TextView)findViewById(R.id.text_size);
        // Runs last because it reads m_szType, the extras and every view reference set above.
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
    /**
     * Unregisters the listener added in initViews.
     */
    protected void onDestroy() {
        super.onDestroy();
        MyApplication application = (MyApplication) getApplication();
        application.RemovePacketNotifyListener(this);
    }
    private void PrepareUI() {
        if(m_szType.equals("download")){//下载中已完成文件的详细界面
            m_textDownload.setText("打开");
            m_textDelete.setText("删除");
            m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
            m_imgDelete.setImageResource(R.mipmap.icon_delete_cloud);
            // Name and size are read from disk, not from extras; File.length() returns 0 for a
            // missing file, so a vanished download shows a size of 0.
            final File file=new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(FileDetailActivity.this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));
            m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Throws ActivityNotFoundException when no installed app handles the file
                        // type; the catch turns this into a toast instead of a crash.
                        FileIntentBuilder.viewFile(FileDetailActivity.this,file);
                    }catch (ActivityNotFoundException e){
                        Toast toast = Toast.makeText(FileDetailActivity.this, "无法打开该文件，请安装相关应用", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
            });
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Deletes by bare file name, not full path, then closes with the
                            // left-to-right slide used for going back.
                            m_application.m_FileMgrImpl.DeleteDownloadFile(file.getName());
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        }else if(m_szType.equals("local")){//手机本地文件的详细界面
            m_textDownload.setText("打开");
            m_textDelete.setText("上传至网盘");
            m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
            m_imgDelete.setImageResource(R.mipmap.icon_upload_cloud);
            final File file=new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(FileDetailActivity.this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));
            m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FileIntentBuilder.viewFile(FileDetailActivity.this,file);
                    }catch (ActivityNotFoundException e){
                        Toast toast = Toast.makeText(FileDetailActivity.this, "无法打开该文件，请安装相关应用", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
            });
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uploading does not start here; the server duplicate check runs first and
                    // calls upLoadFile only when it answers "ok".
                    FetchFileIsrepeat(file);
                }
            });
        }else if(m_szType.equals("cloud")){//从服务器获得的远端文件的详细界面
            m_textDelete.setText("删除");
            m_imgDelete.setImageResource(R.mipmap.icon_delete_cloud);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(FileDetailActivity.this,m_szFileName));
            m_textFileName.setText(m_szFileName);
            m_textFileSize.setText(CMTool.getFileSize(m_ulFileLength));
            // Carries the current user id and the extras; the same item is used for the download
            // request and the delete dialog.
            final ImsFileItem   fileItem   = new ImsFileItem();
            fileItem.m_szFileName = m_szFileName;
            fileItem.m_ulFileID   = m_ulFileID;
            fileItem.m_ulFileLength = m_ulFileLength;
            fileItem.m_ulMotifyTime = m_ulMotifyTime;
            fileItem.m_ulUserID     = m_application.GetLocalUserID();
            // A non-null result means a local copy already exists, so the left button opens it;
            // null switches the button to starting a download.
            File file=m_application.m_FileMgrImpl.GetDownloadFile(m_szFileName);
            if(file!=null){
                m_textDownload.setText("已下载，点击打开");
                m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
                // A final copy is needed because the anonymous listener captures it.
                final File filefinal=file;
                m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FileIntentBuilder.viewFile(FileDetailActivity.this,filefinal);
                        }catch (ActivityNotFoundException e){
                            Toast toast = Toast.makeText(FileDetailActivity.this, "无法打开该文件，请安装相关应用", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });
            }else{
                m_textDownload.setText("下载至手机");
                m_imgDownload.setImageResource(R.mipmap.icon_download_cloud);
                m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queues the download, switches to the download list with type false and
                        // closes this screen, so the user watches progress there.
                        m_application.m_FileMgrImpl.RequestDownloadNew(fileItem);
                        Intent intent = new Intent(FileDetailActivity.this, FileDownloadActivity.class);
                        intent.putExtra("type",false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                });
            }
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The server request is sent; the file manager drops the file and the
                            // screen closes only when the server replies "ok".
                            DeleteUserFile(fileItem.m_ulFileID+"",fileItem.m_szFileName);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        }

    }
    /**
     * Sends the server delete request; the uid argument receives the file id as a decimal string
     * from the delete dialog, and filename is the cloud file name.
     */
    private void DeleteUserFile(String uid,String filename){
        IUploadFile uploadFile= UtilHttpRequest.getIUploadFile();
        final MyApplication application=(MyApplication)getApplication();
        // The request is authorised with the session id held by the application.
        Call<Object> call=uploadFile.DeleteUserFile(application.m_szSessionId,uid,filename);
        UtilModel.FetchMap(this,call,new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null map shows nothing, leaving the screen open with no message.
                if(map!=null){
                    String ret=map.get("ret");
                    if(ret.equals("ok")){
                        // The file manager drops the entry, then an ImsFileItem carrying only the
                        // file id is posted on EventBus so subscribers can remove that file;
                        // return skips the failure toasts.
                        m_application.m_FileMgrImpl.OnDeleteUserFileNew(m_ulFileID);
                        ImsFileItem  fileItem = new ImsFileItem();
                        fileItem.m_ulFileID   = m_ulFileID;
                        EventBus.getDefault().post(fileItem);
                        toast("删除成功");
                        finish();
                        return;
                    }else if(ret.equals("exist")){
                        toast("提交失败");
                    }else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                // Transport or parse failures show the same toast as a rejected reply.
                toast("提交失败");
            }
        });
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Packets arrive through the listener registered in initViews; only the XNS_IM_UF
        // namespace with command DEL_USER_FILE is handled and all others are ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if(szXNS.equals("XNS_IM_UF")) {

            if(szCmd.equals("DEL_USER_FILE")) {
                OnDelete(InCmdPacket);
                return;
            }

        }
    }
    private void OnDelete(CmdPacket inCmdPacket){
        // Ignores deletes for other files: if this screen shows file 42 and the packet carries
        // fileid 17, it returns at once.
        if (inCmdPacket.GetAttribUL("fileid")!=m_ulFileID){return;}
        // The dialog keeps the screen open until the user confirms, then closes it with the
        // backward slide.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("文件删除");
        builder.setMessage("文件删除成功");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.create();
        builder.show();
    }
    private void upLoadFile(File file){
        // 0: upload started, 1: file already in cloud, 2: cloud space full
        short res = m_application.m_FileMgrImpl.RequestUploadNew(file);
        // Codes other than 0, 1 and 2 show nothing and keep the screen open.
        if( res == 0 ){
            Toast toast = Toast.makeText(this, "文件开始上传", Toast.LENGTH_SHORT);
            toast.show();
            Intent intent = new Intent(this, FileLocalActivity.class);
            // REORDER_TO_FRONT brings an existing FileLocalActivity forward instead of stacking a
            // new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type",false);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }else if( res == 1 ){
            // The file manager can report a duplicate even after the server check in
            // FetchFileIsrepeat answered "ok".
            Toast toast = Toast.makeText(this, "该文件已存在网盘中", Toast.LENGTH_SHORT);
            toast.show();
        }else if( res == 2 ){
            Toast toast = Toast.makeText(this, "您的网盘空间容量不足", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    /**
     * Asks the server whether the local user already has a cloud file with this name; "ok" goes on
     * to upLoadFile, "repeat" shows the already-in-cloud toast, and any other reply or failure
     * asks the user to retry.
     */
    public void FetchFileIsrepeat(final File file){
        Call<Object> call=UtilHttpRequest.getIDownFile().FetchFileIsrepeat(m_application.GetLocalUserID(),file.getName());
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret=map.get("ret");
                // The literal is on the left so a missing "ret" key falls through to the retry
                // toast.
                if("ok".equals(ret)){//如果没有文件重复
                    upLoadFile(file);
                }else if("repeat".equals(ret)){//文件重复
                    toast("该文件已存在网盘中");
                }else{
                    toast("获取网络数据失败，请重试");
                }
            }

            @Override
            public void onFailure(String string) {
                toast("获取网络数据失败，请重试");
            }
        });
    }
}
