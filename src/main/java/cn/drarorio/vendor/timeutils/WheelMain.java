/*
 * Sets up NumberPicker wheels in a given view for year 1950 to 2100, month, day and optionally
 * hour and minute, and formats the choice as a string. A shared listener on year and month
 * recomputes the day maximum. initDateTimePicker sets year and month before the day, so the day is
 * clamped to the right month. Hour and minute are always configured, but they are hidden and left
 * out of getTime unless time was requested.
 */
package cn.drarorio.vendor.timeutils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.drarorio.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间滚轮：R.layout.timepicker 里的年、月、日（和时、分）NumberPicker。
 * 年或月变了，日的上限随之变。getTime 返回 "yyyy-MM-dd" 或带时间的 "yyyy-MM-dd HH:mm"。
 */
public class WheelMain {

    private static final int START_YEAR = 1950;
    private static final int END_YEAR = 2100;

    /** 屏幕高度（调用者设置） */
    public int screenheight;

    /**
     * Decides both the visibility of the hour and minute wheels and whether getTime appends them.
     */
    private boolean m_bHasTime;
    private NumberPicker m_pickerYear;
    private NumberPicker m_pickerMonth;
    private NumberPicker m_pickerDay;
    private NumberPicker m_pickerHour;
    private NumberPicker m_pickerMin;

    /**
     * @param view     R.layout.timepicker 生成的 View
     * @param bHasTime 是否选择时、分
     */
    public WheelMain(View view, boolean bHasTime) {
        m_bHasTime = bHasTime;
        m_pickerYear = initPicker(view, R.id.year, START_YEAR, END_YEAR);
        m_pickerMonth = initPicker(view, R.id.month, 1, 12);
        m_pickerDay = initPicker(view, R.id.day, 1, 31);
        m_pickerHour = initPicker(view, R.id.hour, 0, 23);
        m_pickerMin = initPicker(view, R.id.min, 0, 59);
        m_pickerHour.setVisibility(bHasTime ? View.VISIBLE : View.GONE);
        m_pickerMin.setVisibility(bHasTime ? View.VISIBLE : View.GONE);

        // Only year and month change how many days exist, so the day wheel has no listener.
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        m_pickerYear.setOnValueChangedListener(listener);
        m_pickerMonth.setOnValueChangedListener(listener);

        // 未调用 initDateTimePicker 时显示当前时间
        Calendar calendar = Calendar.getInstance();
        initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * @param nMonth 从 0 开始（同 Calendar.MONTH）
     */
    public void initDateTimePicker(int nYear, int nMonth, int nDay, int nHour, int nMinute) {
        setValue(m_pickerYear, nYear);
        // Converts Calendar's zero-based month to the wheel's range of 1 to 12.
        setValue(m_pickerMonth, nMonth + 1);
        // Must come before the day is set. For example, year 2023, month 1 (February) and day 30
        // first sets the maximum to 28, then clamps the day to 28.
        updateDayRange();
        setValue(m_pickerDay, nDay);
        setValue(m_pickerHour, nHour);
        setValue(m_pickerMin, nMinute);
    }

    public String getTime() {
        String szDate = String.format(Locale.US, "%04d-%02d-%02d",
                m_pickerYear.getValue(), m_pickerMonth.getValue(), m_pickerDay.getValue());
        if (!m_bHasTime) {
            return szDate;
        }
        // Locale.US keeps the digits ASCII whatever the device locale.
        return szDate + String.format(Locale.US, " %02d:%02d", m_pickerHour.getValue(), m_pickerMin.getValue());
    }

    /** 日的上限设为所选年月的天数 */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, the month and day 1 count.
        calendar.clear();
        calendar.set(m_pickerYear.getValue(), m_pickerMonth.getValue() - 1, 1);
        // Gives 29 for February 2024 and 28 for February 2023; NumberPicker pulls a selected day
        // above the new maximum down to it.
        m_pickerDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 超出范围的值取最近的边界（NumberPicker 自己会绕回另一端） */
    private static void setValue(NumberPicker picker, int nValue) {
        // For example, year 2200 becomes 2100 and hour -1 becomes 0, instead of wrapping.
        picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), nValue)));
    }

    private static NumberPicker initPicker(View view, int nId, int nMin, int nMax) {
        NumberPicker picker = (NumberPicker) view.findViewById(nId);
        picker.setMinValue(nMin);
        picker.setMaxValue(nMax);
        // 不弹出键盘输入，只能滚动选择
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
