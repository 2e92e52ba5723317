/*
 * Screen for writing a comment on a news item. initVariables reads the news ID; when a username is
 * passed it prefills the box with a quoted reply to that user, otherwise it shows a hint. The send
 * button rejects blank input with a toast, and OnC2SReceivedPacket closes the screen with result
 * code RESULT_NUMBER once a server packet with ret=ok arrives.
 */
package cn.drarorio.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.cmdpacket.CmdPacket;

public class NewsCommentActivity extends BaseActivity {
    /**
     * 0x0064 is 100; the caller receives this code when a comment is accepted.
     */
    private static final int RESULT_NUMBER = 0x0064;

    private MyApplication m_application;
    /**
     * Defaults to 0 when the intent has no web_newsid extra.
     */
    private long m_webNewsID;
    private String m_szCommentUserName;
    private String m_szCommentContent;
    private EditText m_textComment;
    private Button m_btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_comment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnSend = (Button) findViewById(R.id.button_send);
        m_textComment = (EditText) findViewById(R.id.text_comment);
        this.setTitle("评论");

        m_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes whitespace-only input count as empty. This local shadows
                // the field, so the quoted content from the intent stays in m_szCommentContent.
                String m_szCommentContent = m_textComment.getText().toString().trim();
                if (m_szCommentContent == null || m_szCommentContent.equals("")) {
                    Toast toast = Toast.makeText(NewsCommentActivity.this, "评论内容不能为空", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_textComment.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so when the keyboard starts hidden this opens
        // it and typing can begin at once.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        Intent intent = getIntent();
        m_webNewsID = intent.getLongExtra("web_newsid", 0);
        m_szCommentUserName = intent.getStringExtra("comment_username");
        m_szCommentContent = intent.getStringExtra("comment_content");

        if (m_szCommentUserName == null || m_szCommentUserName.equals("")) {
            m_textComment.setHint("请文明发言，遵守互联网七条公约");
        } else {
            // Reply format example: username "u1" and content "hi" give "// @u1: hi".
            m_textComment.setText("// @" + m_szCommentUserName + ": " + m_szCommentContent);
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * 接收到服务器返回消息
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only ret=ok is acted on, with a toast, result code 100 and finish; any other value
        // leaves the screen open.
        if (InCmdPacket.GetAttrib("ret").equals("ok")) {
            Toast.makeText(this, "评论发表成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_NUMBER);
            finish();
        }
    }
}
