/*
 * A comment-entry screen for one news item. It reads the news ID and an optional quoted user and
 * comment from the Intent, then either prefills a quote or shows a hint. The trimmed text is sent
 * through m_IMCImpl.AddNewsComment, and the outcome arrives later as a packet. The activity
 * registers as a packet listener in initVariables and removes itself in onDestroy. A packet whose
 * "ret" is "ok" shows a toast, returns code 100 and closes.
 */
package cn.drarorio.activity.homePage.policy;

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
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.utils.cmdpacket.CmdPacket;

public class NewsCommentActivity extends BaseActivity implements IPacketNotify {

    /**
     * A custom result code, not RESULT_OK, that tells the caller a comment was posted.
     */
    private static final int RESULT_NUMBER = 100;

    private MyApplication m_application;
    private long m_webNewsID;
    private String m_szCommentUserName;
    private String m_szCommentContent;
    private Button m_btnSend;
    private EditText m_textComment;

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
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnSend = (Button)findViewById(R.id.button_send);
        m_textComment = (EditText)findViewById(R.id.text_comment);

        setTitle("评论");
        m_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local holds the typed text, not the field of the same name. Because it is
                // trimmed, input made only of whitespace counts as empty and is rejected.
                String m_szCommentContent = m_textComment.getText().toString().trim();
                if (m_szCommentContent == null || m_szCommentContent.equals("")) {
                    Toast toast = Toast.makeText(cn.drarorio.activity.homePage.policy.NewsCommentActivity.this,
                            "评论内容不能为空", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // Nothing is returned here; success or failure comes back through
                    // OnC2SReceivedPacket.
                    m_application.m_IMCImpl.AddNewsComment(m_webNewsID, m_szCommentContent);
                }
            }
        });

    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        // The field is looked up here too so that it can take focus and the soft keyboard can be
        // toggled open as the screen starts.
        m_textComment = (EditText)findViewById(R.id.text_comment);
        m_textComment.setFocusable(true);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no "web_newsid".
        m_webNewsID = intent.getLongExtra("web_newsid", 0);
        m_szCommentUserName = intent.getStringExtra("comment_username");
        m_szCommentContent = intent.getStringExtra("comment_content");
        if (m_szCommentUserName == null || m_szCommentUserName.equals("")){
            m_textComment.setHint("请文明发言，遵守互联网七条公约");
        }else {
            // When replying, the quote is put into the text itself, so the sent comment is the
            // quote plus whatever the user types after it.
            m_textComment.setText("// @" + m_szCommentUserName + ": " + m_szCommentContent);
        }

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Any packet the application dispatches to its listeners arrives here. Only "ret" equal to
     * "ok" closes the screen; any other value leaves it open with the text kept.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        if(InCmdPacket.GetAttrib("ret").equals("ok")) {
            Toast.makeText(this, "评论发表成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_NUMBER);
            finish();

        }
    }
}
