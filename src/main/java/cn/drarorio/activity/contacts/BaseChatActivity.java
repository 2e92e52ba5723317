/*
 * Provides the shared chat screen: a ListView of ImsMessage rows backed by m_listMessage, an
 * optional input bar, a long-press menu and voice playback. Incoming and historical messages enter
 * through AddMessage or InsertHistoryMessage, which split multi-picture messages into separate
 * text and picture rows. ChatAdapter then draws each row as voice, picture or HTML text with
 * emotion images. Text, images and recordings from the input bar are filled in by FillMessage,
 * handed to the subclass's SendChatMessage or UploadChatImage, and appended locally at once.
 * initVariables registers the packet listener that onDestroy removes and decodes the emotion strip
 * that every emotion lookup needs, so it must run before any row or grid is drawn.
 */
package cn.drarorio.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.toDo.SelectMemberActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.model.ImsMessage;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.AudioRecorder;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.FileAccessor;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.ActionSheetDialog;
import cn.drarorio.viewModel.ContactsViewModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 聊天界面的共同部分（一对一聊天、群聊、一对一聊天记录）：消息列表按 group_chat_list 画行（文字与表情码 /:NN、
 * 图片码 /:<bo、语音），长按复制/转发/删除，点语音播放，点图片看大图。
 * 有输入栏的界面在 initViews 里调 InitChatInput：表情、图片、按住说话、发送。
 * 子类在 initVariables 里先调 super.initVariables()（注册收包），onDestroy 时这里注销。
 */
public abstract class BaseChatActivity extends BaseActivity implements IPacketNotify {
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int RESULT_LOAD_IMAGE = 4660;
    /**
     * GetEmotion divides the strip's width by this count, and EmotionAdapter shows exactly this
     * many cells, so grid position N maps to code /:NN.
     */
    private static final int EMOTION_COUNT = 60;            // 表情长图 R.mipmap.emotion 的格数

    /**
     * Only image messages move through the sending states. getView shows a progress bar for
     * SENDING and an error icon for FAILED, and OK shows neither.
     */
    public static final long MSG_STATUS_OK = 0;             // 消息状态：已发出
    public static final long MSG_STATUS_SENDING = 1;        // 图片上传中
    public static final long MSG_STATUS_FAILED = 2;         // 图片上传失败

    protected MyApplication m_application;
    protected ImsUserInfo m_localUserInfo;
    /**
     * Backs ChatAdapter one row per entry. One server message can take several entries here,
     * because ProcessBmpMessage splits it into rows that share the same uid.
     */
    protected List<ImsMessage> m_listMessage = new ArrayList<ImsMessage>();
    protected ListView m_listViewChat;
    protected ChatAdapter m_adapter = new ChatAdapter();

    private Bitmap m_bitmapEmotion;
    private MediaPlayer m_mediaPlayer;
    /**
     * Created on the thread that builds the activity, so the voice-icon animation posted by
     * PlayVoice runs where it can touch views.
     */
    private Handler m_handler = new Handler();

    private PopupWindow m_popupWindow;
    private TextView m_textCopy, m_textForward;
    private LinearLayout m_layoutDivider, m_layoutDividerTwo;
    /**
     * Row last long-pressed. ShowPopup sets it, and the copy, forward and delete handlers read it.
     */
    private ImsMessage m_msgSelected;
    /**
     * Set by DeleteMessage just before DeleteWord. DeleteWordByWordId reads it to know which rows
     * to drop once the server confirms.
     */
    private ImsMessage m_msgDeleting;   // 等服务器确认删除的消息

    // 输入栏
    private EditText m_editMessage;
    private GridView m_gridEmotion;
    private Button m_buttonRecord;
    /**
     * Shared by StartRecord and StopRecord. Its state decides whether a release sends, cancels or
     * does nothing.
     */
    private AudioRecorder m_recorder = new AudioRecorder();
    private File m_fileRecord;
    /**
     * Wall-clock start of the current recording. StopRecord derives the length from it, and
     * SendVoice stores it in seconds as the voice start time.
     */
    private long m_ulRecordStart;       // 录音开始（毫秒）

    /** "user" 或 "group"：取聊天图片、语音时的类型 */
    protected abstract String GetChatType();

    /** 语音在本地的缓存文件 */
    protected abstract String GetVoicePath(ImsMessage message);

    /** 行头像 */
    protected abstract void SetRowHeader(ImageView imageView, ImsMessage message);

    /** 在服务器上删除一条消息（按消息 uid） */
    protected abstract void DeleteWord(ImsMessage message);

    /** 行上的发送者名称，null 不显示 */
    protected String GetRowName(ImsMessage message) {
        // With the default null, getView hides the name view, so a name shows only where a
        // subclass overrides this.
        return null;
    }

    /** 点对方头像 */
    protected void OnHeaderClick(ImsMessage message) {
    }

    /** 删除一条后（聊天记录界面记下"已改动"） */
    protected void OnMessageDeleted() {
    }

    /** 有输入栏的界面：新消息（收信人或群已填好） */
    protected ImsMessage NewMessage() {
        // FillMessage writes into the returned object without a null check, so any subclass that
        // calls InitChatInput must override this to return a non-null message.
        return null;
    }

    /** 有输入栏的界面：发出消息 */
    protected void SendChatMessage(ImsMessage message) {
    }

    /** 有输入栏的界面：上传图片，成功后由上传工具发出消息 */
    protected void UploadChatImage(String szPath, ImsMessage message, ResultStringCallBack callBack) {
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Paired with RemovePacketNotifyListener in onDestroy. Without this call the activity
        // receives no packets.
        m_application.AddPacketNotifyListener(this);
        m_localUserInfo = m_application.GetLocalUserInfo();
        // Decoded once and cut up by GetEmotion for the grid, the input box and every rendered
        // row.
        m_bitmapEmotion = BitmapFactory.decodeResource(getResources(), R.mipmap.emotion);
    }

    @Override
    protected void onStop() {
        // Stops playback when the screen leaves the foreground. The player itself is kept until
        // onDestroy.
        StopVoice();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_application.RemovePacketNotifyListener(this);
        // A recording still running when the finger never lifted is cancelled, not stopped, so no
        // half-finished file is sent.
        if (m_recorder.GetState() == AudioRecorder.REC_RECORDING) {
            m_recorder.Cancel();
        }
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            // Set to null so an animation runnable still queued on m_handler sees no player and
            // stops re-posting itself.
            m_mediaPlayer = null;
        }
        super.onDestroy();
    }

    protected boolean IsMine(ImsMessage message) {
        // Decides bubble side, bubble background, icon set and whether a header tap does anything.
        return message.m_ulFromUserID == m_application.GetLocalUserID();
    }

    protected void ScrollToBottom() {
        // The adapter is refreshed first so getCount includes rows just added. On an empty list
        // the selection target becomes -1.
        m_adapter.notifyDataSetChanged();
        m_listViewChat.setSelection(m_adapter.getCount() - 1);
    }

    /**
     * 一条消息加到列表末尾；历史里带多张图片的消息（bmpcount>0）拆成文字行和图片行
     */
    protected void AddMessage(ImsMessage message) {
        // Split rows are appended in their original order, so a message's text and pictures stay
        // together at the end of the list.
        if (message.m_ulBmpCount > 0) {
            m_listMessage.addAll(ProcessBmpMessage(message));
        } else {
            m_listMessage.add(message);
        }
    }

    /**
     * 较早的消息插到列表开头（服务器按时间倒序返回，逐条插到开头即为正序）；已在列表里的（同 uid）跳过
     */
    protected void InsertHistoryMessage(ImsMessage message) {
        // Guards against the same page being loaded twice, since SetOnLoadEarlier can fire
        // repeatedly at the top of the list.
        if (HasMessage(message.m_szUID)) {
            return;
        }
        if (message.m_ulBmpCount > 0) {
            // addAll at index 0 keeps the split rows in their own order ahead of everything
            // already shown.
            m_listMessage.addAll(0, ProcessBmpMessage(message));
        } else {
            m_listMessage.add(0, message);
        }
    }

    protected boolean HasMessage(String szUID) {
        // A missing or empty uid never counts as present, so such messages are always inserted.
        // The check scans the whole list linearly.
        if (szUID == null || szUID.length() == 0) {
            return false;
        }
        for (ImsMessage item : m_listMessage) {
            if (szUID.equals(item.m_szUID)) {
                return true;
            }
        }
        return false;
    }

    private List<ImsMessage> ProcessBmpMessage(ImsMessage message) {
        List<ImsMessage> resList = new ArrayList<ImsMessage>();
        // The -1 limit keeps trailing empty pieces, so the piece count is always the number of
        // markers plus one. For example "a/:<bob/:<bo" gives "a", "b" and "".
        String[] resString = message.m_szMessage.split("/:<bo", -1);
        for (int i = 0; i < resString.length; i++) {
            // Empty pieces, where two markers touch or one starts or ends the text, produce no
            // text row, but the marker after them still produces a picture row.
            if (!resString[i].equals("")) {
                ImsMessage msg = message.clone();
                msg.m_szMessage = resString[i];
                msg.m_ulBmpCount = 0;
                resList.add(msg);
            }
            // A marker sits between every pair of pieces, so a picture row follows each piece
            // except the last. Tracing "a/:<bob/:<bo" gives: text a, picture 0, text b, picture 1.
            if (i != resString.length - 1) {
                ImsMessage picMsg = message.clone();
                picMsg.m_szMessage = "/:<bo";
                picMsg.m_ulBmpCount = 1;
                // The picture index is the marker's position in the text. GetImageUrl passes it to
                // the server fetch so each row loads its own picture.
                picMsg.m_ulBmpNum = i;
                resList.add(picMsg);
            }
        }
        return resList;
    }

    /**
     * 一对一消息包（IM 的 MESSAGE / FETCH_LEAVEWORD，或 REST 聊天记录）转成消息
     */
    protected static ImsMessage PopCmdPacketToImsMessage(CmdPacket InCmdPacket) {
        ImsMessage message = new ImsMessage();
        // Header UIDs are preferred. When the header carries 0 the ids come from the "fromuid" and
        // "touid" attributes instead, which is how packets without header routing still get a
        // sender and receiver.
        message.m_ulFromUserID = InCmdPacket.GetFromUID() != 0 ? InCmdPacket.GetFromUID() : InCmdPacket.GetAttribUL("fromuid");
        message.m_ulToUserID = InCmdPacket.GetToUID() != 0 ? InCmdPacket.GetToUID() : InCmdPacket.GetAttribUL("touid");
        message.m_ulTime = InCmdPacket.GetAttribUL("time");
        message.m_szMessage = InCmdPacket.GetAttrib("msg");
        message.m_ulFontSize = InCmdPacket.GetAttribUL("fontsize");
        message.m_ulFontColor = InCmdPacket.GetAttribUL("fontcolor");
        message.m_ulFontFlag = InCmdPacket.GetAttribUL("fontflag");
        message.m_szFontFace = InCmdPacket.GetAttrib("fontface");
        message.m_ulAudioCount = InCmdPacket.GetAttribUL("audiocount");
        message.m_ulBmpCount = InCmdPacket.GetAttribUL("bmpcount");
        message.m_ulBmpNum = InCmdPacket.GetAttribUL("bmpnum");
        message.m_szUID = InCmdPacket.GetAttrib("uid");
        message.m_szHttpData = InCmdPacket.GetAttrib("httpdata");
        message.m_szImageWidth = InCmdPacket.GetAttrib("imagewidth");
        message.m_szImageHeight = InCmdPacket.GetAttrib("imageheight");
        message.m_ulVoiceStartTime = InCmdPacket.GetAttribUL("voicestarttime");
        return message;
    }

    /**
     * 收到的语音消息带着语音数据（DT）时存成本地缓存文件，播放时就不用再向服务器取
     */
    protected void SaveVoiceData(CmdPacket InCmdPacket, ImsMessage message) {
        byte[] data = InCmdPacket.GetDT();
        // Only voice messages that actually carry bytes are cached. Others leave OnVoiceClick to
        // fetch the voice later.
        if (message.m_ulAudioCount > 0 && data != null && data.length > 0) {
            WriteFile(GetVoicePath(message), data);
        }
    }

    private static boolean WriteFile(String szPath, byte[] data) {
        try {
            // FileNotFoundException is an IOException, so a missing directory or an unwritable
            // path also yields false instead of throwing.
            FileOutputStream out = new FileOutputStream(szPath);
            try {
                out.write(data);
            } finally {
                // Closed in finally so a failed write still releases the file handle before the
                // catch reports it.
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] ReadFile(File file) {
        try {
            // The buffer is sized from the file length. A zero-length file gives an empty array,
            // which SendVoice treats as a failed recording.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int nRead = 0;
                while (nRead < data.length) {
                    // read may return fewer bytes than requested, so the loop keeps filling from
                    // the current offset until the buffer is full or the stream ends.
                    int n = in.read(data, nRead, data.length - nRead);
                    if (n < 0) {
                        break;
                    }
                    nRead += n;
                }
            } finally {
                in.close();
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把列表上的消息放到剪贴板/转发用的群消息里（SelectMemberActivity 读 "groupmessage"）
     */
    private ImsGroupMessage ToGroupMessage(ImsMessage message) {
        // Group messages are forwarded as they are. Other messages are copied field by field into
        // a new ImsGroupMessage so SelectMemberActivity always receives that one type.
        if (message instanceof ImsGroupMessage) {
            return (ImsGroupMessage) message;
        }
        ImsGroupMessage groupMessage = new ImsGroupMessage();
        groupMessage.m_ulFromUserID = message.m_ulFromUserID;
        groupMessage.m_ulTime = message.m_ulTime;
        groupMessage.m_szMessage = message.m_szMessage;
        groupMessage.m_ulFontSize = message.m_ulFontSize;
        groupMessage.m_ulFontColor = message.m_ulFontColor;
        groupMessage.m_ulFontFlag = message.m_ulFontFlag;
        groupMessage.m_szFontFace = message.m_szFontFace;
        groupMessage.m_szUID = message.m_szUID;
        groupMessage.m_szHttpData = message.m_szHttpData;
        return groupMessage;
    }

    ///////////////////////////////// 输入栏 /////////////////////////////////

    /**
     * 输入栏：语音/键盘切换、输入框、按住说话、表情、图片、发送（activity_chat 的这些 id）
     */
    protected void InitChatInput() {
        // All of these ids must exist in the current content view, otherwise findViewById returns
        // null and the first setAdapter or setOnClickListener call throws.
        m_editMessage = (EditText) findViewById(R.id.edit_message);
        m_gridEmotion = (GridView) findViewById(R.id.grid_emotion);
        m_buttonRecord = (Button) findViewById(R.id.button_record);
        final Button buttonVoice = (Button) findViewById(R.id.button_voice);
        final Button buttonSend = (Button) findViewById(R.id.button_send);

        m_gridEmotion.setAdapter(new EmotionAdapter());
        m_gridEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed straight through as the emotion index, 0 to 59.
                InsertEmotion(position);
            }
        });

        findViewById(R.id.button_emotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it and the emotion grid are not open at the same
                // time.
                HideKeyboard();
                m_gridEmotion.setVisibility(m_gridEmotion.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        findViewById(R.id.button_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szText = m_editMessage.getText().toString();
                // Input that is only whitespace is ignored, but other text is sent untrimmed, with
                // any emotion codes the input box holds.
                if (szText.trim().length() == 0) {
                    return;
                }
                SendText(szText);
                m_editMessage.setText("");
                // The emotion grid is closed after sending so the list regains its space.
                m_gridEmotion.setVisibility(View.GONE);
            }
        });

        // 语音 / 键盘 切换
        buttonVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_buttonRecord.getVisibility() == View.VISIBLE) {
                    m_buttonRecord.setVisibility(View.GONE);
                    m_editMessage.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.VISIBLE);
                    buttonVoice.setText("语音");
                } else {
                    // Switching to voice closes both the keyboard and the emotion grid, and hides
                    // the text box and the send button.
                    HideKeyboard();
                    m_gridEmotion.setVisibility(View.GONE);
                    m_buttonRecord.setVisibility(View.VISIBLE);
                    m_editMessage.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.GONE);
                    buttonVoice.setText("键盘");
                }
            }
        });

        // 按住说话，松开发送，手指上移到按钮外松开则取消
        m_buttonRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event consumes ACTION_DOWN, which is what lets the
                // button receive the later UP and CANCEL events for the same touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_buttonRecord.setText("松开 发送");
                        StartRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        m_buttonRecord.setText("按住 说话");
                        // A Y below 0 means the finger was released above the button's top edge,
                        // which cancels the recording. Any release inside or below the button
                        // sends it.
                        StopRecord(event.getY() < 0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        m_buttonRecord.setText("按住 说话");
                        // A gesture the system takes away, such as one stolen by a parent view,
                        // always discards the recording.
                        StopRecord(true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // m_editMessage is null until InitChatInput runs, so screens without an input bar skip
        // hiding the keyboard.
        if (imm != null && m_editMessage != null) {
            imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
        }
    }

    private Bitmap GetEmotion(int nIndex) {
        // Each cell is the strip's width over 60. With a 1440-pixel strip, index 5 starts at x =
        // 120 and is 24 pixels wide. An index of 60 or more runs past the edge, and createBitmap
        // throws.
        int nWidth = m_bitmapEmotion.getWidth() / EMOTION_COUNT;
        return Bitmap.createBitmap(m_bitmapEmotion, nWidth * nIndex, 0, nWidth, m_bitmapEmotion.getHeight());
    }

    /**
     * 表情码 /:NN 插到光标处，输入框里显示成表情图
     */
    private void InsertEmotion(int nIndex) {
        // Two digits with a leading zero: index 7 becomes "/:07" and index 42 becomes "/:42".
        String szCode = String.format("/:%02d", nIndex);
        SpannableString spannable = new SpannableString(szCode);
        // The ImageSpan only changes how the code is drawn. getText().toString() still returns the
        // plain code, so the sent message carries "/:07" and not an image.
        spannable.setSpan(new ImageSpan(this, GetEmotion(nIndex)), 0, szCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getSelectionStart returns -1 when the box has no cursor, so the code falls back to
        // inserting at the start.
        int nStart = Math.max(m_editMessage.getSelectionStart(), 0);
        m_editMessage.getText().insert(nStart, spannable);
    }

    /**
     * 新消息的共同字段：发送者、时间（秒）、内容、字体、消息 uid
     */
    private void FillMessage(ImsMessage message, String szText) {
        message.m_ulFromUserID = m_application.GetLocalUserID();
        message.m_ulTime = CMTool.getUnixTime();
        message.m_szMessage = szText;
        message.m_ulFontSize = 12;
        message.m_ulFontColor = 0;
        message.m_ulFontFlag = 0;
        message.m_szFontFace = "宋体";
        // Local user id, a dash and the current milliseconds, for example "42-123456789". This uid
        // keys image upload, the voice cache, duplicate checks and server deletion.
        message.m_szUID = m_application.GetLocalUserID() + "-" + System.currentTimeMillis();
        message.m_szHttpData = "";
        message.m_szResources = "";
        message.m_szImageWidth = "";
        message.m_szImageHeight = "";
    }

    private void AddSentMessage(ImsMessage message) {
        m_listMessage.add(message);
        ScrollToBottom();
        // Posted after every local send, including images still uploading, and again by SendImage
        // when the upload succeeds.
        EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
    }

    private void SendText(String szText) {
        ImsMessage message = NewMessage();
        FillMessage(message, szText);
        // The message is handed to the subclass before it appears locally, so the row shows right
        // away whether or not delivery succeeds.
        SendChatMessage(message);
        AddSentMessage(message);
    }

    /**
     * 图片：压缩成小图存进 PIC_DIR（本地显示用），先上传，上传成功后带着图片地址（httpdata）发出
     */
    private void SendImage(String szPath) {
        String szSmall;
        try {
            // A failure to read or shrink the picked file aborts before any message is created.
            szSmall = FileAccessor.getSmallPicture(szPath);
        } catch (IOException e) {
            toast("图片读取失败");
            return;
        }
        final ImsMessage message = NewMessage();
        FillMessage(message, "/:<bo");
        message.m_ulBmpCount = 1;
        message.m_ulBmpNum = 0;
        // Names the local copy after the message uid so GetImageUrl can find it in PIC_DIR later.
        message.m_szResources = message.m_szUID + ".jpg";
        File picFile = new File(CMTool.PIC_DIR, message.m_szResources);
        // If the shrunk file cannot be moved into PIC_DIR, it is uploaded from where it is and
        // resources is cleared. GetImageUrl then skips the local lookup and uses the http data or
        // a server fetch.
        if (!new File(szSmall).renameTo(picFile)) {
            picFile = new File(szSmall);
            message.m_szResources = "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are read, with no pixels allocated, to record the width and height
        // sent with the message.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
        message.m_szImageWidth = String.valueOf(options.outWidth);
        message.m_szImageHeight = String.valueOf(options.outHeight);
        message.m_ulMessageStatus = MSG_STATUS_SENDING;
        // The row is added in the SENDING state before the upload starts, so getView shows its
        // progress bar at once.
        AddSentMessage(message);

        UploadChatImage(picFile.getAbsolutePath(), message, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // The callback changes the same object that sits in m_listMessage, so notifying
                // the adapter is enough to redraw that row.
                message.m_ulMessageStatus = MSG_STATUS_OK;
                m_adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }

            @Override
            public void onFailure(String errMsg) {
                message.m_ulMessageStatus = MSG_STATUS_FAILED;
                m_adapter.notifyDataSetChanged();
                toast("图片发送失败");
            }
        });
    }

    private void StartRecord() {
        // Any playing voice is stopped first so playback does not overlap the new recording.
        StopVoice();
        m_fileRecord = new File(CMTool.RECORD_DIR, "record-" + System.currentTimeMillis() + ".amr");
        m_ulRecordStart = System.currentTimeMillis();
        m_recorder.Start(m_fileRecord);
        // When the recorder fails to start, its state stays off REC_RECORDING, so the later
        // StopRecord returns without doing anything.
        if (m_recorder.GetState() != AudioRecorder.REC_RECORDING) {
            toast("录音失败，请检查麦克风");
        }
    }

    private void StopRecord(boolean bCancel) {
        // This guard also covers a touch whose start failed and a second UP or CANCEL for the same
        // gesture.
        if (m_recorder.GetState() != AudioRecorder.REC_RECORDING) {
            return;
        }
        if (bCancel) {
            m_recorder.Cancel();
            m_fileRecord.delete();
            return;
        }
        m_recorder.Stop();
        // Integer division rounds down: 1999 ms gives 1 second and is sent, 900 ms gives 0 and is
        // rejected as too short.
        long ulSeconds = (System.currentTimeMillis() - m_ulRecordStart) / 1000;
        if (ulSeconds < 1) {
            toast("说话时间太短");
            m_fileRecord.delete();
            return;
        }
        SendVoice(m_fileRecord, ulSeconds);
    }

    /**
     * 语音：audiocount 为秒数，语音数据（AMR）随消息一起发出（DT），本地留一份缓存
     */
    private void SendVoice(File fileRecord, long ulSeconds) {
        ImsMessage message = NewMessage();
        FillMessage(message, "[语音]");
        message.m_ulAudioCount = ulSeconds;
        // Stored in seconds, while m_ulRecordStart itself is in milliseconds.
        message.m_ulVoiceStartTime = m_ulRecordStart / 1000;
        File voiceFile = new File(GetVoicePath(message));
        // Moving the recording to the voice cache path lets OnVoiceClick find it locally later. If
        // the move fails, the original recording file is read instead.
        if (!fileRecord.renameTo(voiceFile)) {
            voiceFile = fileRecord;
        }
        byte[] data = ReadFile(voiceFile);
        if (data == null || data.length == 0) {
            toast("录音失败，请检查麦克风");
            return;
        }
        message.m_data = ByteBuffer.allocate(data.length);
        // The voice bytes travel in m_data only for the SendChatMessage call.
        message.m_data.put(data);
        SendChatMessage(message);
        message.m_data = null;      // ImsMessage 过 Parcel 时 m_data 必须为空
        AddSentMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything else, such as a cancelled pick or a different request code, is ignored here
        // after the base class has seen it.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            String szPath = GetImagePath(data.getData());
            if (szPath == null) {
                toast("相片不能选取");
            } else {
                SendImage(szPath);
            }
        }
    }

    private String GetImagePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String szPath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the media provider for the DATA column, which holds the picked image's file path.
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            // With no cursor, for example for a provider that does not answer the query, the URI's
            // own path is used as the file path.
            szPath = uri.getPath();
        } else {
            int nColumn = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor or a missing DATA column leaves the path null, which
            // onActivityResult reports as a picture that cannot be chosen.
            if (cursor.moveToFirst() && nColumn >= 0) {
                szPath = cursor.getString(nColumn);
            }
            // The cursor is closed on every branch that opened it, whether a row was found or not.
            cursor.close();
        }
        return szPath;
    }

    ///////////////////////////////// 列表 /////////////////////////////////

    /**
     * 滚到顶部时取更早的消息
     */
    protected void SetOnLoadEarlier(final Runnable loadEarlier) {
        m_listViewChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling settles with the first row visible. An empty list never
                // triggers loading, so the first page must come from elsewhere.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && m_listMessage.size() > 0) {
                    loadEarlier.run();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listMessage.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listMessage.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they change whenever rows are inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImsMessage message = m_listMessage.get(position);
            ViewHolder holder;
            // Views are inflated and looked up only for new rows. Recycled rows reuse the holder
            // stored in their tag, so every branch below must set visibility and content both
            // ways.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.group_chat_list, null);
                holder.m_viewUserHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_username);
                holder.m_textMessage = (TextView) convertView.findViewById(R.id.text_message);
                holder.m_imageMessage = (ImageView) convertView.findViewById(R.id.image_message);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_imageVoice = (ImageView) convertView.findViewById(R.id.image_voice);
                holder.m_layoutChatForm = (LinearLayout) convertView.findViewById(R.id.layout_chatform);
                holder.m_progressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
                holder.m_imageSendError = (ImageView) convertView.findViewById(R.id.image_send_error);
                holder.m_imageSendError.setImageResource(android.R.drawable.stat_notify_error);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 时间：第一行总显示，其后与上一行不同才显示
            String szTime = CMTool.getFormatedTime(message.m_ulTime);
            // Rows compare their formatted times, not raw seconds. The split rows of one message
            // share a time, so only the first of them shows it.
            if (position == 0 || !szTime.equals(CMTool.getFormatedTime(m_listMessage.get(position - 1).m_ulTime))) {
                holder.m_textTime.setText(szTime);
                holder.m_textTime.setVisibility(View.VISIBLE);
            } else {
                holder.m_textTime.setVisibility(View.GONE);
            }

            String szName = GetRowName(message);
            holder.m_textName.setVisibility(szName == null ? View.GONE : View.VISIBLE);
            // Setting null text on a hidden view is harmless and clears a name left over from a
            // recycled row.
            holder.m_textName.setText(szName);

            SetRowHeader(holder.m_viewUserHeader, message);
            RelativeLayout.LayoutParams paramOfHeader = (RelativeLayout.LayoutParams) holder.m_viewUserHeader.getLayoutParams();
            RelativeLayout.LayoutParams paramOfMessage = (RelativeLayout.LayoutParams) holder.m_layoutChatForm.getLayoutParams();
            final boolean bMine = IsMine(message);
            if (bMine) {
                holder.m_textName.setGravity(Gravity.RIGHT);
                // Passing 0 removes the opposite rule a recycled row may still carry. Otherwise
                // both ALIGN_PARENT rules, or both RIGHT_OF and LEFT_OF, would apply at once.
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramOfMessage.addRule(RelativeLayout.RIGHT_OF, 0);
                paramOfMessage.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
                holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_to);
                holder.m_layoutChatForm.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                holder.m_textName.setGravity(Gravity.LEFT);
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramOfMessage.addRule(RelativeLayout.LEFT_OF, 0);
                paramOfMessage.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
                holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_from);
                holder.m_layoutChatForm.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            // The params are set back so the changed rules take effect on the reused views.
            holder.m_viewUserHeader.setLayoutParams(paramOfHeader);
            holder.m_layoutChatForm.setLayoutParams(paramOfMessage);

            holder.m_progressBar.setVisibility(message.m_ulMessageStatus == MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
            holder.m_imageSendError.setVisibility(message.m_ulMessageStatus == MSG_STATUS_FAILED ? View.VISIBLE : View.GONE);

            final ImageView imageVoice = holder.m_imageVoice;
            if (message.m_ulAudioCount > 0) {
                holder.m_textMessage.setVisibility(View.VISIBLE);
                holder.m_imageMessage.setVisibility(View.GONE);
                // Voice rows show the length in seconds followed by a double quote, for example
                // 5".
                holder.m_textMessage.setText(String.format("%d\"", message.m_ulAudioCount));
                holder.m_imageVoice.setVisibility(View.VISIBLE);
                holder.m_imageVoice.setImageResource(bMine ? R.mipmap.chatto_voice_playing : R.mipmap.chatfrom_voice_playing);
            } else {
                holder.m_imageVoice.setVisibility(View.GONE);
                String szMsg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
                // Picture rows are recognised by the "[图片]" marker in the converted text. The same
                // test in the click handler and ShowPopup keeps the three places in agreement.
                if (szMsg.contains("[图片]")) {
                    holder.m_imageMessage.setVisibility(View.VISIBLE);
                    holder.m_textMessage.setVisibility(View.GONE);
                    ImageLoaderUtil.defaultImage(holder.m_imageMessage, GetImageUrl(message));
                } else {
                    holder.m_imageMessage.setVisibility(View.GONE);
                    holder.m_textMessage.setVisibility(View.VISIBLE);
                    // Emotion codes turned into img tags by the converters are drawn through
                    // m_imgGetter, which cuts each image from the strip.
                    holder.m_textMessage.setText(Html.fromHtml(szMsg, m_imgGetter, null));
                }
            }

            // Listeners are replaced on every bind so a recycled view always acts on the message
            // at its current position.
            holder.m_layoutChatForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.m_ulAudioCount > 0) {
                        OnVoiceClick(message, imageVoice, bMine);
                    } else if (CMTool.EmotionToChianReplace(message.m_szMessage).contains("[图片]")) {
                        OpenBigImage(message);
                    }
                }
            });
            holder.m_layoutChatForm.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ShowPopup(v, message);
                    return true;
                }
            });
            holder.m_viewUserHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own header does nothing, and only other people's headers reach
                    // OnHeaderClick.
                    if (!bMine) {
                        OnHeaderClick(message);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {
        ImageView m_viewUserHeader;
        TextView m_textName;
        TextView m_textMessage;
        ImageView m_imageMessage;
        TextView m_textTime;
        ImageView m_imageVoice;
        LinearLayout m_layoutChatForm;
        ProgressBar m_progressBar;
        ImageView m_imageSendError;
    }

    /**
     * 图片地址：本地缓存（PIC_DIR/resources），否则消息里的图片地址，否则按消息 uid 与图片序号向服务器取
     */
    private String GetImageUrl(ImsMessage message) {
        if (message.m_szResources != null && message.m_szResources.length() > 0) {
            File picFile = new File(CMTool.PIC_DIR + File.separator + message.m_szResources);
            if (picFile.exists()) {
                return "file://" + picFile.getAbsolutePath();
            }
        }
        // Only http data that starts with "http" counts as a usable address. Any other value falls
        // through to the server fetch.
        if (message.m_szHttpData != null && message.m_szHttpData.startsWith("http")) {
            return message.m_szHttpData;
        }
        // Last resort: the server picture chosen by message uid, chat type and picture index
        // within the message.
        return ImageLoaderUtil.GetChatImageUrl(message.m_szUID, GetChatType(), message.m_ulBmpNum);
    }

    private void OpenBigImage(ImsMessage message) {
        Intent intent = new Intent(this, BigImageViewActivity.class);
        intent.putExtra("msgid", message.m_szUID);
        intent.putExtra("resources", message.m_szResources);
        // The viewer is told it is a group chat only when GetChatType returns exactly "group".
        intent.putExtra("isGroup", GetChatType().equals("group"));
        intent.putExtra("bmpnum", message.m_ulBmpNum);
        intent.putExtra("httpdata", message.m_szHttpData);
        jumpActivity(intent);
    }

    /** 表情码转成的 <img src="N">：从表情长图里截第 N 格 */
    private Html.ImageGetter m_imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            try {
                // The src of each img tag is parsed as the emotion index. A non-number or an index
                // past the strip throws, and null is returned in place of a drawable.
                Bitmap pic = GetEmotion(Integer.parseInt(source));
                Drawable drawable = new BitmapDrawable(getResources(), pic);
                // Bounds must be set for the drawable to take up space in the text, and here they
                // match the cell's full size.
                drawable.setBounds(0, 0, pic.getWidth(), pic.getHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }
    };

    private class EmotionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return EMOTION_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as ImageViews, and every cell is cropped again from the
            // strip on each bind.
            ImageView imageView = convertView == null ? new ImageView(BaseChatActivity.this) : (ImageView) convertView;
            imageView.setPadding(6, 6, 6, 6);
            imageView.setImageBitmap(GetEmotion(position));
            return imageView;
        }
    }

    ///////////////////////////////// 长按菜单 /////////////////////////////////

    private void ShowPopup(View anchor, ImsMessage message) {
        // Built once on first use and then reused for every long press.
        if (m_popupWindow == null) {
            InitPopupWindow();
        }
        m_msgSelected = message;
        // 图片、语音只能删除
        boolean bText = message.m_ulAudioCount == 0 && !CMTool.EmotionToChianReplace(message.m_szMessage).contains("[图片]");
        int nVisibility = bText ? View.VISIBLE : View.GONE;
        m_textCopy.setVisibility(nVisibility);
        m_layoutDivider.setVisibility(nVisibility);
        m_textForward.setVisibility(nVisibility);
        m_layoutDividerTwo.setVisibility(nVisibility);
        // showAsDropDown places the popup below the anchor. Shifting it up by the anchor's height
        // plus 60 pixels moves it above the bubble.
        m_popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - 60);
    }

    private void InitPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        m_textCopy = (TextView) popupView.findViewById(R.id.text_Copy);
        m_textForward = (TextView) popupView.findViewById(R.id.text_forward);
        TextView textDelete = (TextView) popupView.findViewById(R.id.text_delete);
        m_layoutDivider = (LinearLayout) popupView.findViewById(R.id.layout_divider);
        m_layoutDividerTwo = (LinearLayout) popupView.findViewById(R.id.layout_divider2);

        m_textCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw message text, so emotions appear as their /:NN codes.
                clipboard.setText(m_msgSelected.m_szMessage);
            }
        });

        m_textForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
                Intent intent = new Intent(BaseChatActivity.this, SelectMemberActivity.class);
                intent.putExtra("ischat", true);
                Bundle bundle = new Bundle();
                // The message is always passed as an ImsGroupMessage parcel under "groupmessage",
                // whatever kind of chat it came from.
                bundle.putParcelable("groupmessage", ToGroupMessage(m_msgSelected));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });

        textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
                // Captured before the dialog opens, so a later long press that changes
                // m_msgSelected cannot change which message is deleted.
                final ImsMessage message = m_msgSelected;
                new ActionSheetDialog(BaseChatActivity.this).builder()
                        .setTitle("删除后将不会出现在您的消息记录中")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        DeleteMessage(message);
                                    }
                                }).show();
            }
        });

        m_popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so touches outside the popup can dismiss it.
        m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        m_popupWindow.setOutsideTouchable(true);
    }

    /**
     * 删除一条消息：服务器上按 uid 删除，确认后同一消息拆出的各行一起去掉（还没有 uid 的只从列表去掉）
     */
    private void DeleteMessage(ImsMessage message) {
        // Messages with a uid wait for the server. DeleteWordByWordId reads m_msgDeleting, so it
        // must run after this point and only for this message.
        if (message.m_szUID != null && message.m_szUID.length() > 0) {
            m_msgDeleting = message;
            DeleteWord(message);
            return;
        }
        // Without a uid the server has nothing to delete, so only this one row leaves the list.
        m_listMessage.remove(message);
        m_adapter.notifyDataSetChanged();
        OnMessageDeleted();
    }

    /**
     * 服务器上按 uid 删除一条一对一（userword）或群（groupword）消息
     */
    protected void DeleteWordByWordId(Call<Object> call) {
        // Captured now so the callback removes the message being deleted when the request was
        // made, even if m_msgDeleting is overwritten before the reply arrives.
        final ImsMessage message = m_msgDeleting;
        ContactsViewModel.DeleteUserWordByWordId(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // Walks backward so removing a row does not shift rows not yet checked. A message
                // split into text, picture 0, text and picture 1 loses all four rows, since they
                // share one uid.
                for (int i = m_listMessage.size() - 1; i >= 0; i--) {
                    if (message.m_szUID.equals(m_listMessage.get(i).m_szUID)) {
                        m_listMessage.remove(i);
                    }
                }
                m_adapter.notifyDataSetChanged();
                OnMessageDeleted();
            }

            @Override
            public void onFailure(String errMsg) {
                toast("删除失败");
            }
        });
    }

    ///////////////////////////////// 语音播放 /////////////////////////////////

    private void OnVoiceClick(final ImsMessage message, final ImageView imageMark, final boolean bMine) {
        final String szPath = GetVoicePath(message);
        // A cached file, written by SaveVoiceData, SendVoice or an earlier fetch, is played
        // without contacting the server.
        if (new File(szPath).exists()) {
            PlayVoice(imageMark, bMine, szPath);
            return;
        }
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice(GetChatType(), message.m_szUID);
        ContactsViewModel.FetchChatVoice(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // The voice comes back Base64-encoded under "ret". An empty value, or one
                // containing "Execution Error", is treated as not found.
                String szBase64 = map.get("ret");
                if (szBase64 != null && szBase64.length() > 0 && !szBase64.contains("Execution Error")
                        && WriteFile(szPath, Base64.decode(szBase64, Base64.DEFAULT))) {
                    PlayVoice(imageMark, bMine, szPath);
                } else {
                    toast("文件未找到");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                toast("文件未找到");
            }
        });
    }

    private void StopVoice() {
        // Does nothing when no player exists or nothing is playing. The player is kept for reuse.
        if (m_mediaPlayer != null && m_mediaPlayer.isPlaying()) {
            m_mediaPlayer.stop();
        }
    }

    /**
     * 播放（正在播放时再点则停止）；播放中每 500 毫秒换一帧语音图标
     */
    private void PlayVoice(final ImageView imageMark, final boolean bMine, String szPath) {
        try {
            if (m_mediaPlayer == null) {
                m_mediaPlayer = new MediaPlayer();
            }
            // A click while anything is playing only stops playback, even on a different row. A
            // second click is then needed to start the new voice.
            if (m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
                return;
            }
            // reset brings the reused player back to its idle state, which setDataSource requires
            // after an earlier playback.
            m_mediaPlayer.reset();
            m_mediaPlayer.setDataSource(szPath);
            // prepare runs synchronously, so a missing or unreadable file fails here and lands in
            // the catch.
            m_mediaPlayer.prepare();
            m_mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            toast("文件未找到");
            return;
        }
        final int[] frames = bMine
                ? new int[]{R.mipmap.chatto_voice_playing_f1, R.mipmap.chatto_voice_playing_f2, R.mipmap.chatto_voice_playing_f3}
                : new int[]{R.mipmap.chatfrom_voice_playing_f1, R.mipmap.chatfrom_voice_playing_f2, R.mipmap.chatfrom_voice_playing_f3};
        m_handler.post(new Runnable() {
            private int m_nFrame = 0;

            @Override
            public void run() {
                if (m_mediaPlayer != null && m_mediaPlayer.isPlaying()) {
                    // Cycles through three frames every 500 ms: f1 at 0 ms, f2 at 500, f3 at 1000,
                    // and f1 again at 1500.
                    imageMark.setImageResource(frames[m_nFrame++ % 3]);
                    m_handler.postDelayed(this, 500);
                } else {
                    // Once playback ends, is stopped or the player is released, the runnable stops
                    // re-posting itself and restores the still voice icon.
                    imageMark.setImageResource(bMine ? R.mipmap.chatto_voice_playing : R.mipmap.chatfrom_voice_playing);
                }
            }
        });
    }
}
