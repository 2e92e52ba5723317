/*
 * Holds a calendar's state: the selected date, month or week mode, optional min and max limits,
 * and an anchor for what is shown. In MONTH mode the anchor is the 1st of the month; in WEEK mode
 * it is that week's Monday. setState recomputes the anchor from the selected date, and prev and
 * next move it by one month or week once the limits allow. Weeks start on Monday, following Joda's
 * ISO day numbering.
 */
package cn.drarorio.view.calendar;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * 日历的状态：选中的日期、显示整月还是一周、当前显示的月/周，以及可翻到的最早、最晚日期。
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private LocalDate m_dateSelected;
    private State m_state;
    private LocalDate m_dateMin;
    private LocalDate m_dateMax;
    /**
     * prev and next step this by the current mode, so it has to be re-anchored through setState
     * whenever the mode changes.
     */
    private LocalDate m_dateActive;     // 显示中的月（该月 1 日）或周（该周周一）

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        m_dateSelected = selected;
        m_dateMin = minDate;
        m_dateMax = maxDate;
        // setState reads m_dateSelected, so selected must be non-null and assigned first.
        setState(state);
    }

    public LocalDate getSelectedDay() {
        return m_dateSelected;
    }

    public void setSelectedDay(LocalDate date) {
        m_dateSelected = date;
    }

    public State getState() {
        return m_state;
    }

    /** 切换整月/一周，显示选中日期所在的月或周 */
    public void setState(State state) {
        m_state = state;
        // Every switch jumps back to the selected date's month or week and drops any paging done
        // before.
        m_dateActive = state == State.MONTH ? m_dateSelected.withDayOfMonth(1)
                : m_dateSelected.withDayOfWeek(1);
    }

    /** 显示中的月的 1 日或周的周一 */
    public LocalDate getActiveDate() {
        return m_dateActive;
    }

    /** 显示中的第一格（所在周的周一） */
    public LocalDate getFirstShownDay() {
        // In month mode this is the Monday on or before the 1st. If the 1st is a Wednesday, the
        // grid starts two days earlier.
        return m_dateActive.withDayOfWeek(1);
    }

    /** 显示的行数 */
    public int getWeekCount() {
        if (m_state == State.WEEK) {
            return 1;
        }
        LocalDate last = m_dateActive.dayOfMonth().withMaximumValue();
        // Counts rows from that Monday to the month's last day. Example: a 31-day month starting
        // on a Wednesday gives 32 days between, 32/7=4, plus 1, so 5 rows.
        return Days.daysBetween(getFirstShownDay(), last).getDays() / 7 + 1;
    }

    public boolean hasPrev() {
        // Allowed while the day before the first shown cell is still on or after the min date.
        return m_dateMin == null || !getFirstShownDay().minusDays(1).isBefore(m_dateMin);
    }

    public boolean hasNext() {
        LocalDate next = m_state == State.MONTH ? m_dateActive.plusMonths(1) : m_dateActive.plusWeeks(1);
        // Allowed when the next anchor isn't past the max date; in month mode that anchor is the
        // next month's 1st.
        return m_dateMax == null || !next.isAfter(m_dateMax);
    }

    /** 翻到上一月/周，返回是否翻动 */
    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        m_dateActive = m_state == State.MONTH ? m_dateActive.minusMonths(1) : m_dateActive.minusWeeks(1);
        return true;
    }

    /** 翻到下一月/周，返回是否翻动 */
    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        m_dateActive = m_state == State.MONTH ? m_dateActive.plusMonths(1) : m_dateActive.plusWeeks(1);
        return true;
    }

    public boolean isInRange(LocalDate date) {
        // A null limit means no limit on that side. Both ends are inclusive.
        return (m_dateMin == null || !date.isBefore(m_dateMin)) && (m_dateMax == null || !date.isAfter(m_dateMax));
    }
}
