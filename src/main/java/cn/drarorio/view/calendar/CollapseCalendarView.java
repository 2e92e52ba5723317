/*
 * Builds a calendar entirely in code: a title row, a weekday row and a box of day rows that
 * populateLayout rebuilds from the CalendarManager and a list of notifications. Nothing is drawn
 * and no click acts until init supplies a manager. The last list given is kept, so page turns,
 * mode switches and day taps redraw with it. The hosting CalendarActivity is found by walking the
 * context chain and is told about day taps and month changes. A month change is found by comparing
 * the anchor's month before and after each change.
 */
package cn.drarorio.view.calendar;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.activity.homePage.CalendarActivity;
import cn.drarorio.model.ImsPolicyNotify;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 项目日历：标题栏（上一页、"yyyy年M月"、下一页），星期行，日期格。
 * 有通知覆盖的日期标浅橙底，选中日期标蓝底，今天红字。点标题在整月/一周之间切换。
 * 点日期时调用 CalendarActivity.UpdateUI("yyyy-MM-dd", true)；
 * 翻到另一个月时调用 UpdateUI(该月 1 日 "yyyy-MM-dd", false)，由它取该月的通知。
 */
public class CollapseCalendarView extends LinearLayout {

    /**
     * Monday first, to match the manager's Monday-based rows.
     */
    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Background for days that a notification covers.
     */
    private static final int COLOR_MARK = Color.parseColor("#FFE0B2");

    private CalendarManager m_manager;
    /**
     * Kept between redraws and replaced on each populateLayout call.
     */
    private List<ImsPolicyNotify> m_listNotify = new ArrayList<ImsPolicyNotify>();
    private TextView m_textTitle;
    private TextView m_textPrev;
    private TextView m_textNext;
    private LinearLayout m_layoutDays;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout layoutTitle = new LinearLayout(context);
        m_textPrev = newCell("<");
        m_textTitle = newCell("");
        m_textNext = newCell(">");
        // Weights of 1:5:1 give the title most of the row.
        layoutTitle.addView(m_textPrev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        layoutTitle.addView(m_textTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        layoutTitle.addView(m_textNext, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(layoutTitle);

        LinearLayout layoutWeek = new LinearLayout(context);
        for (String szName : WEEK_NAMES) {
            TextView text = newCell(szName);
            text.setTextColor(getResources().getColor(R.color.tvc9));
            layoutWeek.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(layoutWeek);

        m_layoutDays = new LinearLayout(context);
        m_layoutDays.setOrientation(VERTICAL);
        addView(m_layoutDays);

        m_textPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(false);
            }
        });
        m_textNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(true);
            }
        });
        m_textTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_manager != null) {
                    // The mode switch re-anchors on the selected date, which may lie in a month
                    // other than the one shown, e.g. after paging away. Comparing with this month
                    // sends a reload only in that case.
                    LocalDate oldMonth = m_manager.getActiveDate().withDayOfMonth(1);
                    m_manager.setState(m_manager.getState() == CalendarManager.State.MONTH
                            ? CalendarManager.State.WEEK : CalendarManager.State.MONTH);
                    // Redraws with the list kept from the last call.
                    populateLayout(m_listNotify);
                    notifyMonthChanged(oldMonth);
                }
            }
        });
    }

    public void init(CalendarManager manager) {
        m_manager = manager;
        // Draws with whatever list is held, which is empty at first.
        populateLayout(m_listNotify);
    }

    /** 用这组通知重画日期格 */
    public void populateLayout(List<ImsPolicyNotify> list) {
        // A null list is treated as no notifications.
        m_listNotify = list == null ? new ArrayList<ImsPolicyNotify>() : list;
        m_layoutDays.removeAllViews();
        // Without a manager the day area stays empty.
        if (m_manager == null) {
            return;
        }
        LocalDate active = m_manager.getActiveDate();
        boolean bMonth = m_manager.getState() == CalendarManager.State.MONTH;
        // The title shows the anchor's year and month. In week mode that is the month of the
        // week's Monday.
        m_textTitle.setText(active.getYear() + "年" + active.getMonthOfYear() + "月");
        m_textPrev.setEnabled(m_manager.hasPrev());
        m_textNext.setEnabled(m_manager.hasNext());

        LocalDate today = LocalDate.now();
        LocalDate day = m_manager.getFirstShownDay();
        // getWeekCount is read again on each pass. It depends only on manager state, which this
        // loop doesn't change.
        for (int nWeek = 0; nWeek < m_manager.getWeekCount(); nWeek++) {
            LinearLayout layoutRow = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                // A final copy for the click listener, while day moves on to the next cell.
                final LocalDate date = day;
                TextView text = newCell(String.valueOf(date.getDayOfMonth()));
                // Selected styling takes precedence over the notification mark and the colour for
                // today.
                if (date.equals(m_manager.getSelectedDay())) {
                    text.setBackground(newMark(getResources().getColor(R.color.blue)));
                    text.setTextColor(Color.WHITE);
                } else {
                    if (hasNotify(date)) {
                        text.setBackground(newMark(COLOR_MARK));
                    }
                    if (date.equals(today)) {
                        text.setTextColor(getResources().getColor(R.color.red));
                    } else if ((bMonth && date.getMonthOfYear() != active.getMonthOfYear()) || !m_manager.isInRange(date)) {
                        text.setTextColor(getResources().getColor(R.color.tvc9));
                    }
                }
                // Dates outside the range get no click listener, so they can't be selected.
                if (m_manager.isInRange(date)) {
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_manager.setSelectedDay(date);
                            // Redraws first so the new selection shows, then passes
                            // date.toString(), which is yyyy-MM-dd for a LocalDate.
                            populateLayout(m_listNotify);
                            CalendarActivity activity = getCalendarActivity();
                            if (activity != null) {
                                activity.UpdateUI(date.toString(), true);
                            }
                        }
                    });
                }
                layoutRow.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day = day.plusDays(1);
            }
            m_layoutDays.addView(layoutRow);
        }
    }

    /** 翻页；翻到另一个月时通知 CalendarActivity 取该月的通知 */
    private void turnPage(boolean bNext) {
        if (m_manager == null) {
            return;
        }
        LocalDate oldMonth = m_manager.getActiveDate().withDayOfMonth(1);
        // Redraws only if the manager actually moved. At a limit nothing changes.
        if (bNext ? m_manager.next() : m_manager.prev()) {
            populateLayout(m_listNotify);
            notifyMonthChanged(oldMonth);
        }
    }

    private void notifyMonthChanged(LocalDate oldMonth) {
        LocalDate newMonth = m_manager.getActiveDate().withDayOfMonth(1);
        CalendarActivity activity = getCalendarActivity();
        // Paging between weeks of the same month sends nothing. Crossing into another month passes
        // that month's 1st.
        if (!newMonth.equals(oldMonth) && activity != null) {
            activity.UpdateUI(newMonth.toString(), false);
        }
    }

    /** 是否有通知的起止时间（秒）覆盖这一天 */
    private boolean hasNotify(LocalDate date) {
        // Day bounds in epoch seconds, taken at the default zone's start of day. The end is the
        // next day's start.
        long ulDayStart = date.toDateTimeAtStartOfDay().getMillis() / 1000;
        long ulDayEnd = date.plusDays(1).toDateTimeAtStartOfDay().getMillis() / 1000;
        for (ImsPolicyNotify notify : m_listNotify) {
            // Overlap test: the notice starts before the day ends and ends at or after the day
            // starts. A notice ending exactly at the day's midnight start still marks that day.
            if (notify.m_ulStartTime < ulDayEnd && notify.m_ulEndTime >= ulDayStart) {
                return true;
            }
        }
        return false;
    }

    private CalendarActivity getCalendarActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until it reaches the CalendarActivity. Returns null if
        // there is none.
        while (context instanceof ContextWrapper && !(context instanceof CalendarActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof CalendarActivity ? (CalendarActivity) context : null;
    }

    private TextView newCell(String szText) {
        // 10 dp of top and bottom padding, converted to pixels.
        int nPadding = (int) (10 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(getContext());
        text.setText(szText);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, nPadding, 0, nPadding);
        text.setTextColor(getResources().getColor(R.color.tvc3));
        return text;
    }

    private GradientDrawable newMark(int nColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        drawable.setColor(nColor);
        return drawable;
    }
}
