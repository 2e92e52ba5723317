/*
 * Lets the user send a notice with a title and body to a recipient list passed in the intent.
 * initViews pre-fills the title and body from the extras, turns the "member" JSON array into a
 * display line of names and a pipe-joined id string, and wires the post button. A tap runs
 * validate and then sendmsg. sendmsg shows a blocking progress dialog, disables the button and
 * posts the ids, title, content and the sender's name and mobile. Both callback paths dismiss the
 * dialog and re-enable the button.
 */
package cn.drarorio.activity.toDo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 描述:发送通知（给选中的联系人、服务商或专家）
 * extras: "member" JSON 数组 [{"userid":..,"username":..}]，"msgtitle"、"msgintro" 预填标题与内容，"url" 附在内容后
 */
public class SendNoticeActivity extends BaseActivity {
    private TextView m_textCount;               //收件人
    private EditText m_textNoticeTitle;         //通知标题
    private EditText m_textNoticeContext;       //通知内容
    private LinearLayout m_layoutPost;          //提交

    /**
     * 收件人用户ID，以 "|" 相连，如 "5|9"
     */
    private String m_szMemberID = "";
    /**
     * Created anew for each send; the callbacks dismiss the dialog from the latest send.
     */
    private ProgressDialog m_progressDialog;

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);

        setTitle("发送通知");

        String szTitle = getIntent().getStringExtra("msgtitle");
        String szIntro = getIntent().getStringExtra("msgintro");
        String szUrl = getIntent().getStringExtra("url");
        m_textNoticeTitle.setText(szTitle == null ? "" : szTitle);
        String szContent = szIntro == null ? "" : szIntro;
        if (!StringUtils.isEmpty(szUrl)) {
            // The url goes on its own line after the intro, or stands alone when the intro is
            // empty: intro "abc" with url "u" gives "abc\nu".
            szContent = szContent.length() == 0 ? szUrl : szContent + "\n" + szUrl;
        }
        m_textNoticeContext.setText(szContent);

        // 收件人
        int nCount = 0;
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        try {
            // If the extra is not a valid JSON array, the JSONException is caught and ids stays
            // empty, so validate later blocks the send. If an element lacks a numeric userid,
            // getLong throws part way and the names and ids built so far are kept.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("member"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject person = jsonArray.getJSONObject(i);
                // Separators go only before elements after the first, so two members give names
                // "A、B" and ids "5|9" with no trailing separator.
                if (nCount > 0) {
                    names.append("、");
                    ids.append("|");
                }
                names.append(person.optString("username"));
                ids.append(person.getLong("userid"));
                nCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_szMemberID = ids.toString();
        // nCount counts only elements processed before any parse failure.
        m_textCount.setText("您将发通知给" + nCount + "位收件人：" + names);

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    sendmsg();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**************数据验证*************************/
    private boolean validate() {
        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择要发送的收件人");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写通知标题");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写通知内容");
            return false;
        }
        return true;
    }

    /****************发送通知******************************/
    private void sendmsg() {
        // The dialog cannot be cancelled and the button is disabled, so a second tap cannot post a
        // duplicate notice while the request is pending.
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        m_layoutPost.setEnabled(false);

        // 发送者的姓名与手机随通知一起发出，收件人可据此联系
        ImsUserInfo userInfo = ((MyApplication) getApplication()).GetLocalUserInfo();
        // The real name is preferred; the nickname is sent when the real name is empty.
        String szName = StringUtils.isEmpty(userInfo.m_szRealName) ? userInfo.m_szNickName : userInfo.m_szRealName;

        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<Object> call = iServerResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID,
                StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext),
                userInfo.m_szMobile, szName);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                // ret is compared with "ok" ignoring case. An auth error needs ret exactly "Error"
                // and error exactly "Auth Error". Anything else, including a missing ret, gets the
                // generic failure toast.
                if ("ok".equalsIgnoreCase(map.get("ret"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeActivity.this);
                    builder.setMessage("您已成功发送通知");
                    // Not cancellable, so this dialog closes the activity only through its confirm
                    // button.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.create();
                    builder.show();
                } else if ("Error".equals(map.get("ret")) && "Auth Error".equals(map.get("error"))) {
                    toast("请重新登录");
                } else {
                    toast("提交失败");
                }
            }

            @Override
            public void onFailure(String error) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }
}
