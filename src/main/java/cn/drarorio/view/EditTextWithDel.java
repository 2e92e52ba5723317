/*
 * EditText that shows a clear icon at its right end only while it has focus and holds text, and
 * empties the field when a touch is released over that icon. The icon is re-evaluated after every
 * text change and every focus change.
 */
package cn.drarorio.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.drarorio.R;
import cn.drarorio.utils.CMTool;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示删除图标，点一下清空。
 */
public class EditTextWithDel extends EditText {

    private Drawable m_drawableDel;     // 右侧删除图标

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        m_drawableDel = getResources().getDrawable(R.mipmap.title_delete);
        int nSize = CMTool.dip2px(getContext(), 20);
        // Without bounds, setCompoundDrawables would draw nothing; here the icon is a 20 dp
        // square.
        m_drawableDel.setBounds(0, 0, nSize, nSize);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelIcon();
            }
        });
        // Applies the starting state to any text the base constructor already set.
        updateDelIcon();
    }

    private void updateDelIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean bShow = isFocused() && length() > 0;
        // The left, top and bottom drawables are kept; only the right slot is switched.
        setCompoundDrawables(drawables[0], drawables[1], bShow ? m_drawableDel : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在删除图标上时清空内容
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - m_drawableDel.getBounds().width()) {
            // The hit zone is a strip as wide as the icon, just left of the right padding,
            // measured from the view's left edge. Returning true keeps the base class from also
            // handling the release.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
