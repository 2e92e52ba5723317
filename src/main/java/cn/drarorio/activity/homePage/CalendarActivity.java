/*
 * Shows a month calendar with a list of policy notices for the selected day, and opens a detail
 * screen when a notice is tapped. loadData wires the list and the click handler, sets the fetch
 * range to the current month and starts GetPolicyNotifyList. Its callback fills m_data, marks the
 * calendar through populateLayout and filters today's notices into m_dataSelect via
 * UpdateListView. UpdateUI either re-filters the loaded month for a given day or moves the range
 * to another month and fetches again. MyAdapter draws m_dataSelect, and each row carries a status
 * label and icon set during filtering.
 */
package cn.drarorio.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsPolicyNotify;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.calendar.CalendarManager;
import cn.drarorio.view.calendar.CollapseCalendarView;
import cn.drarorio.viewModel.CalendarViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import retrofit2.Call;

public class CalendarActivity extends BaseActivity {

    private ListView                  m_listCalendar;                   // ListView
    private MyAdapter                 m_adapter;                        // Adapter
    /**
     * Every notice in the current fetch range, kept from the last accepted response;
     * GetPolicyNotifyList clears it before each request.
     */
    private List<ImsPolicyNotify>     m_data;                           // list data
    /**
     * The notices for the selected day in display order; both the adapter and the item click
     * handler index into this list, so their positions must match it.
     */
    private List<ImsPolicyNotify>     m_dataSelect;                     // list select data
    /**
     * Bounds of the fetch range passed to FetchPolicyNotifyList; m_ulStartTime also serves as a
     * token for discarding responses to older requests.
     */
    private long                      m_ulStartTime;                    // 开始时间
    private long                      m_ulEndTime;                      // 结束时间
    private CollapseCalendarView      m_CalendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void initVariables() {
        
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("项目日历");

        setHiddenTitleView();
        findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });

        m_listCalendar = (ListView) findViewById(R.id.list_calendar);

        // The calendar opens in month view on today and can be navigated five years before or
        // after it.
        CalendarManager manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().minusYears(5), LocalDate.now().plusYears(5));

        m_CalendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        m_CalendarView.init(manager);

    }

    @Override
    protected void loadData() {

        // The lists and adapter are created here and not in initVariables, because the adapter is
        // attached to m_listCalendar, which initViews must already have found.
        m_data = new ArrayList<>();
        m_dataSelect = new ArrayList<>();

        m_adapter = new MyAdapter();
        m_listCalendar.setAdapter(m_adapter);

        LocalDate localDate = LocalDate.now();

        int nYear = localDate.getYear();
        int nMonth = localDate.getMonthOfYear();

        // The first fetch covers the current month.
        m_ulStartTime = CMTool.getMonthStartDay(nYear, nMonth);
        m_ulEndTime = CMTool.getMonthEndDay(nYear, nMonth);

        m_listCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position refers to m_dataSelect, the same list MyAdapter.getView draws, so
                // the tapped row and the notice agree.
                ImsPolicyNotify imsPolicyNotify = m_dataSelect.get(position);

                // Null fields are treated as empty, so strArea is empty when both province and
                // city are null or empty. In that case the department with '|'
                // removed is used, and the stripped value is written back into the notice.
                String strArea = String.format("%s%s", imsPolicyNotify.m_szProvince == null ? "" : imsPolicyNotify.m_szProvince, imsPolicyNotify.m_szCity == null ? "" : imsPolicyNotify.m_szCity);
                if (strArea == null || strArea.equals("")) {
                    imsPolicyNotify.m_szDepartment = imsPolicyNotify.m_szDepartment.replace("|", "");

                    strArea = imsPolicyNotify.m_szDepartment;
                }

                // Display format with dots; the "time" extra becomes the start and end dates in
                // this form joined by '-'.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");

                // Notice times are in seconds; multiplying by 1000L in long arithmetic gives the
                // milliseconds Date expects, e.g. 86400 s becomes 86,400,000 ms, one day.
                Date dateStart = new Date(imsPolicyNotify.m_ulStartTime * 1000L);
                Date dateEnd = new Date(imsPolicyNotify.m_ulEndTime * 1000L);

                String strStartTime = simpleDateFormat.format(dateStart);
                String strEndTime = simpleDateFormat.format(dateEnd);

                String strTimeString = String.format("%s-%s", strStartTime, strEndTime);

                Intent intent = new Intent(CalendarActivity.this, CalendarDetailActivity.class);
                intent.putExtra("area", strArea);
                intent.putExtra("time", strTimeString);
                intent.putExtra("url", imsPolicyNotify.m_szUrl);
                intent.putExtra("type", imsPolicyNotify.m_szType);
                intent.putExtra("title", imsPolicyNotify.m_szNotice);
                intent.putExtra("remark", imsPolicyNotify.m_szRemark);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // The list is filtered for today once data arrives, whatever day the calendar later shows.
        GetPolicyNotifyList();

        // Called right after the request starts, not in its callback, so the screen leaves its
        // loading state before any data arrives.
        updateSuccessView();
    }

    private void GetPolicyNotifyList() {

        m_data.clear();
        // Captured per request; onSuccess compares it with the field to detect a month change in
        // between.
        final long ulStartTime = m_ulStartTime;

        Call<Object> call = UtilHttpRequest.getICalendar().FetchPolicyNotifyList(m_ulStartTime, m_ulEndTime);

        CalendarViewModel.FetchPolicyNoticeList(CalendarActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {

                // UpdateUI reassigns m_ulStartTime when the month changes, so a mismatch means
                // this response belongs to an earlier month and must not overwrite the data of the
                // newer request.
                if (ulStartTime != m_ulStartTime) {
                    return;
                }
                // Cleared again so that only this response's items remain, even if m_data gained
                // items after the request began.
                m_data.clear();

                if (!StringUtils.isEmpty(list)) {
                    m_data.addAll(list);

                    LocalDate localDate = LocalDate.now();

                    // Both branches filter for today's date, not for the day picked in the
                    // calendar, then mark the calendar with the whole month's data.
                    UpdateListView(localDate.toString());
                    m_CalendarView.populateLayout(m_data);
                }
                else {

                    LocalDate localDate = LocalDate.now();

                    UpdateListView(localDate.toString());
                    m_CalendarView.populateLayout(m_data);

                }
                
            }

            @Override
            public void onFailure(String message) {

                // Only the empty-result failure refreshes, which shows an empty list because
                // m_data was cleared before the request; any other failure leaves the list and
                // calendar as they were.
                if (message != null && message.equals(Cmd.HttpResultEmpty)) {

                    LocalDate localDate = LocalDate.now();

                    UpdateListView(localDate.toString());
                    m_CalendarView.populateLayout(m_data);
                }
            }
        });


    }

    /**
     * Expects date as "yyyy-MM-dd" when bDay is true, since UpdateListView parses it that way;
     * when false only the first two '-' separated fields are read as year and month.
     */
    public void UpdateUI(String date, boolean bDay) {
        if (date == null || date.equals("")) {
            return;
        }

        // Day change: filters the already loaded month with no network request.
        if (bDay == true) {
            UpdateListView(date);
        }
        else {
            // Fewer than two fields, or non-numeric ones, make the next lines throw.
            String[] strings = date.split("-");

            int nYear = Integer.parseInt(strings[0]);
            int nMonth = Integer.parseInt(strings[1]);

            m_ulStartTime = CMTool.getMonthStartDay(nYear, nMonth);
            m_ulEndTime = CMTool.getMonthEndDay(nYear, nMonth);

            // GetPolicyNotifyList clears m_data before requesting, and its success callback fills
            // it again and repopulates the calendar.
            GetPolicyNotifyList();
        }
        // In the month case this runs after GetPolicyNotifyList has cleared m_data, so the
        // calendar is given the list as it stands at this moment.
        m_CalendarView.populateLayout(m_data);
    }

    /**
     * Rebuilds m_dataSelect from m_data for one day, labelling each match as starting, ongoing or
     * ending that day.
     */
    private void UpdateListView(String strSelectTime) {

        m_dataSelect.clear();

        // LocalDate.toString gives ISO "yyyy-MM-dd", which this pattern parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date dateCurrent = simpleDateFormat.parse(strSelectTime);
            List<ImsPolicyNotify> dataStart = new ArrayList<>();
            List<ImsPolicyNotify> dataGoing = new ArrayList<>();
            List<ImsPolicyNotify> dataEnd = new ArrayList<>();

            for (ImsPolicyNotify imsPolicyNotify : m_data) {

                // Formatting then parsing drops the time of day, leaving local midnight; a notice
                // starting at 15:30 on the selected day becomes midnight and compares equal to
                // dateCurrent.
                Date dateStart = simpleDateFormat.parse(simpleDateFormat.format(new Date(imsPolicyNotify.m_ulStartTime * 1000L)));
                Date dateEnd = simpleDateFormat.parse(simpleDateFormat.format(new Date(imsPolicyNotify.m_ulEndTime * 1000L)));

                // Comparisons are by local day. A notice counts as starting or ending on the day
                // its time falls in; otherwise it counts as ongoing strictly between.
                // When start and end are the same day, only "start" applies.
                if (dateCurrent.compareTo(dateStart) == 0) {
                    // The label is written onto the shared notice object, where the list row and
                    // the detail screen read it; notices matching no branch keep whatever label
                    // they had before.
                    imsPolicyNotify.m_szType = "开始";

                    dataStart.add(imsPolicyNotify);

                }
                else if (dateCurrent.compareTo(dateStart) > 0 && dateCurrent.compareTo(dateEnd) < 0) {
                    imsPolicyNotify.m_szType = "申报中";

                    dataGoing.add(imsPolicyNotify);

                }
                else if (dateCurrent.compareTo(dateEnd) == 0) {
                    imsPolicyNotify.m_szType = "截止";

                    dataEnd.add(imsPolicyNotify);

                }

            }

            // Notices ending that day come first, then those starting, then those ongoing.
            for (ImsPolicyNotify imsPolicyNotify : dataEnd) {
                m_dataSelect.add(imsPolicyNotify);
            }

            for (ImsPolicyNotify imsPolicyNotify : dataStart) {
                m_dataSelect.add(imsPolicyNotify);
            }

            for (ImsPolicyNotify imsPolicyNotify : dataGoing) {
                m_dataSelect.add(imsPolicyNotify);
            }

            m_adapter.notifyDataSetChanged();

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    // 自定义Adapter
    private class MyAdapter extends BaseAdapter {

        /**
         * Reset at the start of each getView, so it holds only the current row's views.
         */
        private ViewHolder holder = null;

        public int getCount() {
            return m_dataSelect.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public View getView(int position, View convertView ,ViewGroup parent) {

            ImsPolicyNotify imsPolicyNotify = m_dataSelect.get(position);

            holder = null;
            // A new row is inflated only when there is no recycled view; the holder stored as its
            // tag spares the findViewById lookups when the row is reused.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(CalendarActivity.this).inflate(R.layout.calendar_item, null);

                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.m_textArea = (TextView) convertView.findViewById(R.id.text_area);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
                holder.m_imageStatus = (ImageView) convertView.findViewById(R.id.image_status);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textName.setText(imsPolicyNotify.m_szNotice);

            // Same area rule as the click handler: province and city, or the department with '|'
            // removed (and written back) when both are empty.
            String strArea = String.format("%s%s", imsPolicyNotify.m_szProvince == null ? "" : imsPolicyNotify.m_szProvince, imsPolicyNotify.m_szCity == null ? "" : imsPolicyNotify.m_szCity);
            if (strArea == null || strArea.equals("")) {
                imsPolicyNotify.m_szDepartment = imsPolicyNotify.m_szDepartment.replace("|", "");

                holder.m_textArea.setText(imsPolicyNotify.m_szDepartment);
            }
            else {
                holder.m_textArea.setText(strArea);
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");

            Date dateStart = new Date(imsPolicyNotify.m_ulStartTime * 1000L);
            Date dateEnd = new Date(imsPolicyNotify.m_ulEndTime * 1000L);

            String strStartTime = simpleDateFormat.format(dateStart);
            String strEndTime = simpleDateFormat.format(dateEnd);

            String strTimeString = String.format("%s-%s", strStartTime, strEndTime);

            holder.m_textTime.setText(strTimeString);

            // The label set by UpdateListView for the currently selected day.
            holder.m_textStatus.setText(imsPolicyNotify.m_szType);

            // An icon is chosen only for the three labels UpdateListView assigns.
            if (imsPolicyNotify.m_szType != null) {

                if (imsPolicyNotify.m_szType.equals("开始")) {
                    holder.m_imageStatus.setImageResource(R.mipmap.calendar_start);
                }
                else if (imsPolicyNotify.m_szType.equals("申报中")) {
                    holder.m_imageStatus.setImageResource(R.mipmap.calendar_going);
                }
                else if (imsPolicyNotify.m_szType.equals("截止")) {
                    holder.m_imageStatus.setImageResource(R.mipmap.calendar_end);
                }
            }

            return  convertView;
        }

        /**
         * Caches one row's child views so rebinding does not search the view tree.
         */
        private class ViewHolder {

            public ImageView m_imageStatus;
            public TextView  m_textArea;
            public TextView  m_textName;
            public TextView  m_textStatus;
            public TextView  m_textTime;

        }
    }

}
