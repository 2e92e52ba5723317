/*
 * Lets the user pick a city and returns the chosen name to the caller as the "city" extra with
 * RESULT_OK. onCreate builds the list: first a located-city row, then a nationwide row, then every
 * city, sorted by the Chinese-locale collator with a few hand moves and tagged with the uppercase
 * first pinyin letter. Building ListAdapter also fills the shared m_alphaIndexer and m_sections
 * with the first row of each sort key. The letter bar uses that index to jump and to show the
 * letter in a floating overlay window, which hides 1.5 s after the last touch. All setup is done
 * in onCreate; the three base-class hooks are empty.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.PoliticalMap;
import cn.drarorio.view.MyGridView;
import cn.drarorio.view.citylist.CityModel;
import cn.drarorio.view.citylist.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CityListActivity extends BaseActivity {
    private ListView m_CityLit;
    private MyLetterListView m_letterListView;
    private ArrayList<CityModel> m_CityNames;
    private BaseAdapter m_adapter;
    private TextView m_overlay;
    private Handler m_handler;
    private WindowManager m_windowManager;
    /**
     * Runnable that hides the overlay; it is cancelled and re-posted on each letter change, so
     * only the last touch's timer runs.
     */
    private OverlayThread m_overlayThread;
    /**
     * Sort key mapped to the first list position that has that key; the ListAdapter constructor
     * replaces it.
     */
    private HashMap<String, Integer> m_alphaIndexer;
    /**
     * Same length as the list; an entry is non-null only at positions where a new sort key starts,
     * and the letter listener reads it at the indexed position.
     */
    private String[] m_sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        updateSuccessView();
        m_CityLit = (ListView) findViewById(R.id.city_list);
        m_letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        m_CityNames = getCityNames();
        m_letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        m_alphaIndexer = new HashMap<>();
        m_handler = new Handler();
        m_overlayThread = new OverlayThread();
        initOverlay();
        setM_adapter(m_CityNames);
        m_CityLit.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The located-city row returns the city from MyApplication.m_szLocationCity rather
                // than its label; every other row returns its shown name.
                CityModel city = (CityModel) m_CityLit.getAdapter().getItem(i);
                Intent intent = new Intent();
                if ("当前定位城市".equals(city.getCityName())) {
                    intent.putExtra("city", city.getCurrentCity());
                } else {
                    intent.putExtra("city", city.getCityName());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Index 0 is the located-city row with key "定位", index 1 is "全国" with key "全部", and the cities
     * follow from index 2.
     */
    private ArrayList<CityModel> getCityNames() {
        ArrayList<CityModel> list = new ArrayList<>();
        CityModel sectionLocation = new CityModel();
        sectionLocation.setCityName("当前定位城市");
        sectionLocation.setNameSort("定位");
        sectionLocation.setCurrentCity(MyApplication.m_szLocationCity);
        list.add(sectionLocation);

        CityModel sectionAll = new CityModel();
        sectionAll.setCityName("全国");
        sectionAll.setNameSort("全部");
        list.add(sectionAll);

        List<String> cityList = PoliticalMap.getCityAllList(getResources());
        // Sorts with the Chinese-locale collator; the loop below then moves a few names by hand.
        Comparator comparator = Collator.getInstance(Locale.CHINA);
        Collections.sort(cityList, comparator);
        int indexChangshu = -1;
        for (int i = 0; i < cityList.size(); i++) {
            if ("深圳".equals(cityList.get(i))) {
                int indexShenzhen = i;
                // Moves "沈阳" to the index "深圳" held when it was reached.
                cityList.remove("沈阳");
                cityList.add(indexShenzhen, "沈阳");
            }
            if ("常州".equals(cityList.get(i))) {
                indexChangshu = i;
            }
            if ("长春".equals(cityList.get(i))) {
                // Each of these four names is moved to just after the last "常州" seen so far, and
                // only if "常州" came earlier. If "常州" is at 3 and "长沙" at 9, "长沙" goes to 4 and
                // items 4 to 8 shift up one, so index 10 still holds the item that followed "长沙".
                if (indexChangshu != -1) {
                    cityList.remove(i);
                    cityList.add(indexChangshu + 1, "长春");
                }
            } else if ("长沙".equals(cityList.get(i))) {
                if (indexChangshu != -1) {
                    cityList.remove(i);
                    cityList.add(indexChangshu + 1, "长沙");
                }
            } else if ("长治".equals(cityList.get(i))) {
                if (indexChangshu != -1) {
                    cityList.remove(i);
                    cityList.add(indexChangshu + 1, "长治");
                }
            } else if ("重庆".equals(cityList.get(i))) {
                if (indexChangshu != -1) {
                    cityList.remove(i);
                    cityList.add(indexChangshu + 1, "重庆");
                }
            }
        }
        for (int j = 0; j < cityList.size(); j++) {
            CityModel section = new CityModel();
            section.setCityName(cityList.get(j));
            // The sort key is one uppercase character, so it never equals the two-character keys
            // of the first two rows.
            section.setNameSort(getPinYinHeadChar(cityList.get(j)).toUpperCase());
            list.add(section);
        }
        return list;
    }

    /**
     * Needs a non-empty string, since charAt(0) throws on "". "重" and "长" are fixed to "C" instead
     * of taking the first of the readings pinyin4j returns. Other characters take the first letter
     * of the first reading: "北京" gives "bei3" and so "b". A character with no pinyin, for which
     * the helper returns null, is returned as is.
     */
    public static String getPinYinHeadChar(String str) {
        String convert = "";
        char word = str.charAt(0);
        if ("重".equals(word + "")) {
            convert = "C";
        } else if ("长".equals(word + "")) {
            convert = "C";
        } else {
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    private void setM_adapter(List<CityModel> list) {
        // A null list leaves the old adapter, if any, in place.
        if (list != null) {
            m_adapter = new ListAdapter(this, list);
            m_CityLit.setAdapter(m_adapter);
        }
    }

    private class ListAdapter extends BaseAdapter {
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;
        private LayoutInflater inflater;
        private List<CityModel> list;

        /**
         * Also rebuilds the activity's index as a side effect. Keys [定位, 全部, A, A, B] give {定位:0,
         * 全部:1, A:2, B:4} and sections [定位, 全部, A, null, B]. Row 0 always starts a section because
         * its previous key is " ".
         */
        public ListAdapter(Context context, List<CityModel> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            m_alphaIndexer = new HashMap<>();
            m_sections = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String currentStr = list.get(i).getNameSort();
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getNameSort();
                    m_alphaIndexer.put(name, i);
                    m_sections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public int getItemViewType(int position) {
            CityModel result = list.get(position);
            if (result.getNameSort().equals("定位")) {
                return TYPE_1;
            } else if (result.getNameSort().equals("全部")) {
                return TYPE_2;
            } else {
                return TYPE_3;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            if (view == null) {
                switch (type) {
                    case TYPE_1:
                        view = inflater.inflate(R.layout.list_item_city_location, null);
                        holder1 = new ViewHolder1();
                        holder1.alpha = (TextView) view.findViewById(R.id.alpha);
                        holder1.name = (TextView) view.findViewById(R.id.name);
                        holder1.m_current_city = (TextView) view.findViewById(R.id.m_current_city);
                        view.setTag(holder1);
                        break;
                    case TYPE_2:
                        view = inflater.inflate(R.layout.list_item_city_hot, null);
                        holder2 = new ViewHolder2();
                        holder2.alpha = (TextView) view.findViewById(R.id.alpha);
                        holder2.name = (TextView) view.findViewById(R.id.name);
                        holder2.m_hot_city = (MyGridView) view.findViewById(R.id.m_hot_city);
                        view.setTag(holder2);
                        break;
                    case TYPE_3:
                        view = inflater.inflate(R.layout.list_item_city, null);
                        holder3 = new ViewHolder3();
                        holder3.alpha = (TextView) view.findViewById(R.id.alpha);
                        holder3.name = (TextView) view.findViewById(R.id.name);
                        view.setTag(holder3);
                        break;
                }
            } else {
                // Because recycling keeps types apart, the tag always holds the holder class that
                // matches this type.
                switch (type) {
                    case TYPE_1:
                        holder1 = (ViewHolder1) view.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) view.getTag();
                        break;
                    case TYPE_3:
                        holder3 = (ViewHolder3) view.getTag();
                        break;
                }
            }
            CityModel result = list.get(position);
            String currentStr = result.getNameSort();
            // A header is shown only when the key differs from the previous row's key, the same
            // rule the constructor uses to mark sections.
            String previewStr = (position - 1) >= 0 ? list.get(position - 1).getNameSort() : " ";
            String str;
            switch (type) {
                case TYPE_1:
                    holder1.name.setText(result.getCityName());
                    holder1.m_current_city.setText(result.getCurrentCity());
                    str = "当前定位城市";
                    if (!previewStr.equals(currentStr)) {
                        holder1.alpha.setVisibility(view.VISIBLE);
                        holder1.alpha.setText(str);
                    } else {
                        holder1.alpha.setVisibility(view.GONE);
                    }
                    break;
                case TYPE_2:
                    holder2.name.setText(result.getCityName());
                    // The hot-city grid is always hidden.
                    holder2.m_hot_city.setVisibility(view.GONE);
                    str = "全国";
                    if (!previewStr.equals(currentStr)) {
                        holder2.alpha.setVisibility(view.VISIBLE);
                        holder2.alpha.setText(str);
                    } else {
                        holder2.alpha.setVisibility(view.GONE);
                    }
                    break;
                case TYPE_3:
                    holder3.name.setText(result.getCityName());
                    // City rows use the letter itself as their header text.
                    str = currentStr;
                    if (!previewStr.equals(currentStr)) {
                        holder3.alpha.setVisibility(view.VISIBLE);
                        holder3.alpha.setText(str);
                    } else {
                        holder3.alpha.setVisibility(view.GONE);
                    }
                    break;
            }
            return view;
        }

        private class ViewHolder1 {
            TextView alpha;
            TextView name;
            TextView m_current_city;
        }

        private class ViewHolder2 {
            TextView alpha;
            TextView name;
            MyGridView m_hot_city;
        }

        private class ViewHolder3 {
            TextView alpha;
            TextView name;
        }
    }

    private void initOverlay() {
        try {
            // The overlay is its own application window that cannot take focus or touches, so it
            // never blocks the list; it starts invisible.
            m_overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_overlay, null);
            m_overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams paramsType = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            m_windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            m_windowManager.addView(m_overlay, paramsType);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when the window manager was never obtained.
        if (m_windowManager != null) {
            m_windowManager.removeView(m_overlay);
        }
        super.onDestroy();
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters that start no section are ignored. For a known letter the list jumps to its
            // first row and the overlay shows that section's key.
            if (m_alphaIndexer.get(s) != null) {
                int position = m_alphaIndexer.get(s);
                m_CityLit.setSelection(position);
                m_overlay.setText(m_sections[position]);
                m_overlay.setVisibility(View.VISIBLE);
                m_handler.removeCallbacks(m_overlayThread);
                // Pending hides are cancelled first, so the overlay disappears 1500 ms after the
                // last letter change.
                m_handler.postDelayed(m_overlayThread, 1500);
            }
        }
    }

    /**
     * Runs on the thread whose looper m_handler was created with, the one that ran onCreate, so it
     * may touch the view.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            m_overlay.setVisibility(View.GONE);
        }
    }

}
