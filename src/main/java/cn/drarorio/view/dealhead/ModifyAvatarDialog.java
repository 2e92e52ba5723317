/*
 * Builds a dialog in code with no window title: a vertical stack of centred text rows for an
 * optional title, the album, the camera and cancel. Clicks on the three action rows reach onClick,
 * which calls the matching abstract method. The dialog never dismisses itself, so each subclass
 * decides whether to close it. A touch outside the dialog cancels it.
 */
package cn.drarorio.view.dealhead;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.utils.CMTool;

/**
 * 选择图片来源的对话框：相册、拍照、取消。调用者覆盖三个 doGoTo 方法处理各按钮。
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

    private TextView m_textTitle;
    private TextView m_textImg;         // 相册
    private TextView m_textPhone;       // 拍照
    private TextView m_textDefault;     // 取消

    /**
     * @param bShowCancel 是否显示"取消"按钮（不显示时点对话框外面关闭）
     */
    public ModifyAvatarDialog(Context context, boolean bShowCancel) {
        super(context);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The title row stays hidden until setTitle is called.
        m_textTitle = newTextView(context, context.getResources().getColor(R.color.tvc3));
        m_textTitle.setVisibility(View.GONE);
        m_textImg = newTextView(context, context.getResources().getColor(R.color.blue));
        m_textImg.setText("从相册选择");
        m_textPhone = newTextView(context, context.getResources().getColor(R.color.blue));
        m_textPhone.setText("拍照");
        m_textDefault = newTextView(context, context.getResources().getColor(R.color.tvc6));
        m_textDefault.setText("取消");
        // A touch outside cancels the dialog whether or not this row shows, because of the setting
        // at the end of the constructor.
        m_textDefault.setVisibility(bShowCancel ? View.VISIBLE : View.GONE);
        m_textImg.setOnClickListener(this);
        m_textPhone.setOnClickListener(this);
        m_textDefault.setOnClickListener(this);
        // The array order is the top-to-bottom order. Rows set to GONE take no space.
        for (TextView text : new TextView[]{m_textTitle, m_textImg, m_textPhone, m_textDefault}) {
            layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // With the window title turned off, the title appears in the first row of the layout
        // instead.
        m_textTitle.setText(title);
        m_textTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity. The title row has no listener, so only the three action
        // rows reach this method.
        if (v == m_textImg) {
            doGoToImg();
        } else if (v == m_textPhone) {
            doGoToPhone();
        } else if (v == m_textDefault) {
            doGoToDefault();
        }
    }

    /** 从相册选择 */
    public abstract void doGoToImg();

    /** 拍照 */
    public abstract void doGoToPhone();

    /** 取消 */
    public abstract void doGoToDefault();

    private static TextView newTextView(Context context, int nColor) {
        int nPadding = CMTool.dip2px(context, 14);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) takes sp, so the text scales with the user's font setting.
        text.setTextSize(16);
        text.setTextColor(nColor);
        text.setPadding(nPadding, nPadding, nPadding, nPadding);
        return text;
    }
}
