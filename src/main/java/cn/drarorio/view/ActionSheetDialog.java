/*
 * Builds a bottom-anchored dialog entirely in code: a vertical layout with an optional title at
 * the top, a Cancel row at the bottom, and option rows inserted between them in the order they are
 * added. builder() must be called first, because every setter and show use the layout, title and
 * dialog it creates. Tapping an option calls its listener with a 1-based index and then dismisses
 * the dialog; Cancel only dismisses.
 */
package cn.drarorio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.utils.CMTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单：标题、若干选项、取消。
 * new ActionSheetDialog(ctx).builder().setTitle(..).addSheetItem(..).show()
 */
public class ActionSheetDialog {

    /** 选项文字颜色 */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String m_szColor;

        SheetItemColor(String szColor) {
            m_szColor = szColor;
        }

        public String getName() {
            return m_szColor;
        }
    }

    public interface OnSheetItemClickListener {
        /** which 从 1 开始，按加入的顺序 */
        void onClick(int which);
    }

    private Context m_context;
    private Dialog m_dialog;
    private LinearLayout m_layoutContent;
    private TextView m_textTitle;
    /**
     * Only its size is read, to number each new option and to find its insertion index.
     */
    private List<TextView> m_listItems = new ArrayList<TextView>();

    public ActionSheetDialog(Context context) {
        m_context = context;
    }

    public ActionSheetDialog builder() {
        int nPadding = CMTool.dip2px(m_context, 12);
        m_layoutContent = new LinearLayout(m_context);
        m_layoutContent.setOrientation(LinearLayout.VERTICAL);
        m_layoutContent.setBackgroundColor(m_context.getResources().getColor(R.color.background_color));

        m_textTitle = new TextView(m_context);
        m_textTitle.setGravity(Gravity.CENTER);
        m_textTitle.setPadding(nPadding, nPadding, nPadding, nPadding);
        m_textTitle.setTextSize(13);
        m_textTitle.setTextColor(m_context.getResources().getColor(R.color.tvc9));
        m_textTitle.setBackgroundColor(Color.WHITE);
        // Stays hidden until setTitle, so a sheet without a title shows no empty header.
        m_textTitle.setVisibility(View.GONE);
        m_layoutContent.addView(m_textTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textCancel = newItemView("取消", m_context.getResources().getColor(R.color.tvc3));
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8 dp gap above Cancel shows the layout background, setting Cancel apart from the
        // options.
        params.topMargin = CMTool.dip2px(m_context, 8);
        m_layoutContent.addView(textCancel, params);

        m_dialog = new Dialog(m_context, R.style.ActionSheetDialogStyle);
        m_dialog.setContentView(m_layoutContent);
        Window window = m_dialog.getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height places the sheet across the bottom
            // edge of the screen.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String szTitle) {
        m_textTitle.setText(szTitle);
        m_textTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean bCancel) {
        // Controls whether Back can close the dialog.
        m_dialog.setCancelable(bCancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean bCancel) {
        m_dialog.setCanceledOnTouchOutside(bCancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String szText, SheetItemColor color,
                                          final OnSheetItemClickListener listener) {
        // Computed before the add, so the first option gets 1 and the second gets 2; each click
        // listener keeps its own copy.
        final int nWhich = m_listItems.size() + 1;
        TextView textItem = newItemView(szText,
                Color.parseColor((color == null ? SheetItemColor.Blue : color).getName()));
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(nWhich);
                }
                // Dismisses even when no listener was given.
                m_dialog.dismiss();
            }
        });
        m_listItems.add(textItem);
        // 选项放在标题之后、取消之前，每项上方一条分隔线
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The value is in pixels, not dp, so the divider is one physical pixel of background.
        params.topMargin = 1;
        // The index equals the item count after adding. With the title at child 0, the nth option
        // goes to index n, which is always ahead of Cancel.
        m_layoutContent.addView(textItem, m_listItems.size(), params);
        return this;
    }

    public void show() {
        m_dialog.show();
    }

    /**
     * Shared by the options and Cancel; the white background is what turns the gaps between rows
     * into visible lines.
     */
    private TextView newItemView(String szText, int nColor) {
        int nPadding = CMTool.dip2px(m_context, 14);
        TextView text = new TextView(m_context);
        text.setText(szText);
        text.setTextSize(17);
        text.setTextColor(nColor);
        text.setGravity(Gravity.CENTER);
        text.setPadding(nPadding, nPadding, nPadding, nPadding);
        text.setBackgroundColor(Color.WHITE);
        return text;
    }
}
