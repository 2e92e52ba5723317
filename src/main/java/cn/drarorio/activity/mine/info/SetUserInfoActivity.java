/*
 * Shows and edits the logged-in user's profile. It registers itself as a packet listener in
 * initVariables and removes itself in onDestroy. UpdateUI re-reads the local user object and fills
 * every view; it runs on each onResume, after each local edit, after a default header is chosen,
 * and when a SET_USERINFO packet arrives. The seven text fields share one edit path: parallel
 * arrays map a row index to its views and title, and GetField/SetField map the same index to a
 * field of the user object. An edit changes the local object first and then calls SetUserInfo.
 */
package cn.drarorio.activity.mine.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

/**
 * 个人资料：修改本人的头像（默认头像）、昵称、实名、个性签名、性别、地址、手机、电话、邮箱。
 * 每改一项即改本地 ImsUserInfo 并以 SET_USERINFO 发给服务器（IMCImpl.SetUserInfo）。
 */
public class SetUserInfoActivity extends BaseActivity implements IPacketNotify {

    /**
     * Request code for DefaultImageActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_HEADER = 1;

    // 可直接编辑的文字项：行、显示框、标题按下标一一对应，取值与赋值见 GetField / SetField
    private static final int[] ROW_IDS = {R.id.layout_nickname, R.id.layout_realname, R.id.layout_theme,
            R.id.layout_address, R.id.layout_mobile, R.id.layout_telephone, R.id.layout_email};
    private static final int[] TEXT_IDS = {R.id.text_nickname, R.id.text_realname, R.id.text_theme,
            R.id.text_address, R.id.text_mobile, R.id.text_telephone, R.id.text_email};
    /**
     * The three arrays and the switch cases in GetField/SetField must keep the same order and
     * length. Index 0 is the nickname, which EditField refuses to empty, and index 6 reaches the
     * default branch (email).
     */
    private static final String[] TITLES = {"昵称", "真实姓名", "个性签名", "联系地址", "手机", "联系电话", "电子邮箱"};

    private MyApplication m_application;
    private ImsUserInfo m_userInfo;
    private ImageView m_imageHeader;
    private TextView m_textUserName;
    private TextView m_textGender;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_user_info;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registered here and removed in onDestroy, so packets reach this screen for its whole
        // lifetime; the two calls must stay paired.
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("个人资料");
        m_imageHeader = (ImageView) findViewById(R.id.image_header);
        m_textUserName = (TextView) findViewById(R.id.text_username);
        m_textGender = (TextView) findViewById(R.id.text_gender);

        findViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SetUserInfoActivity.this, DefaultImageActivity.class), REQUEST_HEADER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        findViewById(R.id.layout_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(SetUserInfoActivity.this, SetGenderActivity.class));
            }
        });
        // Adds one listener per text row. nField is a final copy of i, so each closure keeps its
        // own index; for example, the fourth row (i = 3) always edits the address.
        for (int i = 0; i < ROW_IDS.length; i++) {
            final int nField = i;
            findViewById(ROW_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditField(nField);
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; the views are filled by UpdateUI in onResume.
        updateSuccessView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 性别在 SetGenderActivity 里就地修改，回来时重画
        UpdateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    private void UpdateUI() {
        // 登录后 IMCImpl 会换掉本地用户对象，每次重取
        m_userInfo = m_application.GetLocalUserInfo();
        ImageLoaderUtil.setHeader(m_imageHeader, m_userInfo);
        m_textUserName.setText(m_userInfo.m_szUserName);
        // A gender of 0 shows 男, and every other value shows 女.
        m_textGender.setText(m_userInfo.m_usGender == 0 ? "男" : "女");
        for (int i = 0; i < TEXT_IDS.length; i++) {
            ((TextView) findViewById(TEXT_IDS[i])).setText(GetField(i));
        }
    }

    /**
     * Maps a row index to a user field. Any index other than 0 to 5 returns the email, so
     * out-of-range indexes are not rejected.
     */
    private String GetField(int nField) {
        switch (nField) {
            case 0: return m_userInfo.m_szNickName;
            case 1: return m_userInfo.m_szRealName;
            case 2: return m_userInfo.m_szTheme;
            case 3: return m_userInfo.m_szAddress;
            case 4: return m_userInfo.m_szMobile;
            case 5: return m_userInfo.m_szTelephone;
            default: return m_userInfo.m_szEmail;
        }
    }

    /**
     * Uses the same index mapping as GetField. It writes into whatever m_userInfo currently holds,
     * so UpdateUI or onActivityResult must have set that object first.
     */
    private void SetField(int nField, String szValue) {
        switch (nField) {
            case 0: m_userInfo.m_szNickName = szValue; break;
            case 1: m_userInfo.m_szRealName = szValue; break;
            case 2: m_userInfo.m_szTheme = szValue; break;
            case 3: m_userInfo.m_szAddress = szValue; break;
            case 4: m_userInfo.m_szMobile = szValue; break;
            case 5: m_userInfo.m_szTelephone = szValue; break;
            default: m_userInfo.m_szEmail = szValue; break;
        }
    }

    /**
     * Opens a dialog prefilled with the current value. On confirm the text is trimmed: an empty
     * nickname is refused with a toast, and an unchanged value sends nothing. Anything else is
     * stored locally, sent and redrawn, and fields other than the nickname may be cleared to
     * empty.
     */
    private void EditField(final int nField) {
        final EditText editText = new EditText(this);
        editText.setText(GetField(nField));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TITLES[nField]);
        builder.setView(editText);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String szValue = editText.getText().toString().trim();
                if (nField == 0 && szValue.length() == 0) {
                    toast("昵称不能为空");
                    return;
                }
                // Comparing against the stored value skips a server call when the trimmed text is
                // unchanged; for example, "  Tom " against a stored "Tom" sends nothing.
                if (szValue.equals(GetField(nField))) {
                    return;
                }
                SetField(nField, szValue);
                // SetUserInfo is given no value, so the change has to be in the local user object
                // before this call.
                m_application.m_IMCImpl.SetUserInfo(); // 发送后台个人信息设置
                UpdateUI();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves the header alone. A missing extra gives
        // -1, which the next check also ignores.
        if (requestCode == REQUEST_HEADER && resultCode == RESULT_OK && data != null) {
            // "headerphoto" 是默认头像的序号；选了默认头像就不再用上传的照片
            int nIndex = data.getIntExtra("headerphoto", -1);
            if (nIndex >= 0) {
                // Re-read instead of using the field, in case the local user object was replaced
                // while the picker was open.
                m_userInfo = m_application.GetLocalUserInfo();
                m_userInfo.m_ulUserHeader = nIndex;
                m_userInfo.m_ulHeaderPhoto = 0;
                m_application.m_IMCImpl.SetUserInfo();
                UpdateUI();
            }
        }
    }

    /**
     * Runs for every packet the application passes to listeners; only XNS_IM with SET_USERINFO
     * leads to a redraw, and all others are ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // 服务器的 SET_USERINFO 回复（IMCImpl 已先更新本地用户）
        if (InCmdPacket.GetXns().equals("XNS_IM") && InCmdPacket.GetCmd().equals("SET_USERINFO")) {
            UpdateUI();
        }
    }
}
