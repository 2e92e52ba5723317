/*
 * Tests three shared views away from their usual screens. PopupWindowArea is shown from a bare
 * activity's anchor, and its picks are collected through a SelectType override.
 * PullRefreshListView is driven by footer clicks and synthetic touch drags while its listener logs
 * refresh and load calls. The drag-sort list in MainPageSortActivity is reordered by long-press
 * drags, and its saved order is read back from SetMgr. The main looper only moves forward when a
 * test calls Idle, so delayed work runs only then, and JUnit's new instance per test gives each
 * test empty pick and call lists.
 */
package cn.drarorio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drarorio.R;
import cn.drarorio.activity.homePage.MainPageSortActivity;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;

/** The shared widgets as the screens use them: the area popup, the pull-to-refresh list, the drag-sort list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity m_activity;
    private View m_anchor;
    private final List<String> m_listPicks = new ArrayList<>();

    @Before
    public void start() {
        // A plain activity with a lone TextView as content gives the popup an anchor that is
        // attached to a window.
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_anchor = new TextView(m_activity);
        m_activity.setContentView(m_anchor);
    }

    private static void Idle(long ulMillis) {
        // Runs the main-looper tasks due within the given time, moving the fake clock forward by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ulMillis));
    }

    // ---- PopupWindowArea ----

    /** Opens the area popup as the screens do; each pick is recorded as "place|province|city|district". */
    private PopupWindowArea OpenArea(String szKey, boolean bWithPlace) {
        // szKey names the SetMgr entry whose saved filter the popup preselects, as the tests below
        // show; 480 is the width handed to the constructor.
        PopupWindowArea popup = new PopupWindowArea(m_activity, m_anchor, 480, null, szKey, bWithPlace) {
            @Override
            public void SelectType(String szType, String szDepartment, String szPlace,
                    String szProvince, String szCity, String szDistrict) {
                m_listPicks.add(szPlace + "|" + szProvince + "|" + szCity + "|" + szDistrict);
            }
        };
        popup.showAsDropDown(m_anchor, 0, 1);
        return popup;
    }

    private static ListView List(PopupWindowArea popup, int nId) {
        return (ListView) popup.getContentView().findViewById(nId);
    }

    /** The row that the popup shows as chosen (a tick in the province column, the chosen colour in the others), or null. */
    private static String Chosen(PopupWindowArea popup, int nId) {
        ListView list = List(popup, nId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The province column marks its choice with the image_sel tick; the other columns mark
            // it with a ColorDrawable background equal to background_color, so a row with any
            // other drawable never counts as chosen.
            if (nId == R.id.list_view ? row.findViewById(R.id.image_sel).getVisibility() == View.VISIBLE
                    : row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                            == list.getResources().getColor(R.color.background_color)) {
                return ((TextView) row.findViewById(R.id.m_name)).getText().toString();
            }
        }
        return null;
    }

    private static void Click(PopupWindowArea popup, int nId, String szItem) {
        ListView list = List(popup, nId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (szItem.equals(((TextView) row.findViewById(R.id.m_name)).getText().toString())) {
                // The freshly inflated row, its position and id 0 go to performItemClick, which
                // calls the column's item listener as a tap would.
                list.performItemClick(row, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + szItem);
    }

    @Test
    public void areaPopupPreselectsTheSavedFilter() {
        // As NewsPolicyFragment saves it: region -department -province -city -district -place
        SetMgr.PutString("policy", "科技 - -河北省 -石家庄市 -长安区 - ");
        // Fields are split on -, with a space for an empty one; here they give province 河北省, city
        // 石家庄市, district 长安区 and no place.
        PopupWindowArea popup = OpenArea("policy", true);
        assertEquals("河北省", Chosen(popup, R.id.list_view));
        assertEquals("石家庄市", Chosen(popup, R.id.list_view_sub));
        assertEquals("长安区", Chosen(popup, R.id.list_view_district));

        // A saved place (中央) is chosen in the province column, with no cities shown
        SetMgr.PutString("policy", " - - - - -中央 ");
        // OpenArea builds a new popup each time, so each one starts from the value just saved.
        popup = OpenArea("policy", true);
        assertEquals("中央", Chosen(popup, R.id.list_view));
        assertEquals(0, List(popup, R.id.list_view_sub).getAdapter().getCount());

        // City 全部 is saved as empty: the city column shows 全部 chosen; without bWithPlace the sixth field is no place
        SetMgr.PutString("Requrie", "软件 - -山西省 - - -专家 ");
        // The sixth field 专家 is set, but with bWithPlace false the province 山西省 stays chosen and
        // no district list shows.
        popup = OpenArea("Requrie", false);
        assertEquals("山西省", Chosen(popup, R.id.list_view));
        assertEquals("全部", Chosen(popup, R.id.list_view_sub));
        assertEquals(0, List(popup, R.id.list_view_district).getAdapter().getCount());

        // Nothing saved: province 全部
        popup = OpenArea("expert", false);
        assertEquals("全部", Chosen(popup, R.id.list_view));
        assertNull(Chosen(popup, R.id.list_view_sub));
    }

    @Test
    public void areaPopupHandsOnEachLevelsAll() {
        // A final pick closes the popup, while a pick that still leaves a deeper column open keeps
        // it showing.
        PopupWindowArea popup = OpenArea("daylistenmgr", true);
        Click(popup, R.id.list_view, "全部");
        assertFalse(popup.isShowing());

        popup = OpenArea("daylistenmgr", true);
        // 中央 is a place: it fills the first field, leaves the province empty and ends the pick
        // without a city step.
        Click(popup, R.id.list_view, "中央");

        popup = OpenArea("daylistenmgr", true);
        Click(popup, R.id.list_view, "河北省");
        assertTrue(popup.isShowing());
        Click(popup, R.id.list_view_sub, "全部");

        popup = OpenArea("daylistenmgr", true);
        Click(popup, R.id.list_view, "河北省");
        Click(popup, R.id.list_view_sub, "石家庄市");
        assertTrue(popup.isShowing());
        Click(popup, R.id.list_view_district, "全部");

        popup = OpenArea("daylistenmgr", true);
        Click(popup, R.id.list_view, "北京市");
        // 北京市 appears both as a province and as its own city.
        Click(popup, R.id.list_view_sub, "北京市");
        Click(popup, R.id.list_view_district, "海淀区");
        assertFalse(popup.isShowing());

        // In order: province 全部 alone, the place 中央, 河北省 with city 全部, 石家庄市 with district 全部, and
        // a full three-level pick.
        assertEquals(Arrays.asList("|全部||", "中央|||", "|河北省|全部|",
                "|河北省|石家庄市|全部", "|北京市|北京市|海淀区"), m_listPicks);
    }

    // ---- PullRefreshListView ----

    private final List<String> m_listCalls = new ArrayList<>();

    private PullRefreshListView PullList(int nItems) {
        PullRefreshListView list = new PullRefreshListView(m_activity);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < nItems; i++) items.add("item" + i);
        list.setAdapter(new ArrayAdapter<>(m_activity, android.R.layout.simple_list_item_1, items));
        list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                m_listCalls.add("refresh");
            }

            @Override
            public void onLoad() {
                m_listCalls.add("load");
            }
        });
        // The 480 by 800 frame gives the list a real size, and the idle lets it lay out before a
        // test touches it.
        m_activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        Idle(100);
        return list;
    }

    /** The list's last row: its "加载更多" line. */
    private static TextView Footer(ListView list) {
        // The footer is the adapter's last item, so getCount() - 1 reaches it even with no data
        // rows; its first child holds the text.
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    private static void Drag(View view, float fX, float fFromY, float fToY, int nSteps) {
        long ulDown = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown, MotionEvent.ACTION_DOWN, fX, fFromY, 0));
        for (int i = 1; i <= nSteps; i++) {
            // Steps are spaced evenly, each 10 ms after the last; 6 steps over 60dp move 10dp
            // each.
            float fY = fFromY + (fToY - fFromY) * i / nSteps;
            view.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown + i * 10, MotionEvent.ACTION_MOVE, fX, fY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown + nSteps * 10 + 10, MotionEvent.ACTION_UP, fX, fToY, 0));
    }

    @Test
    public void footerLoadsOncePerPageUntilThereIsNoMore() {
        PullRefreshListView list = PullList(3);
        Footer(list).performClick();
        assertEquals("正在加载...", Footer(list).getText().toString());
        Footer(list).performClick();                   // still loading
        // onLoadComplete ends the loading state, so the next click loads again; the second click
        // above added nothing, so there are two loads in all.
        list.onLoadComplete();
        Footer(list).performClick();
        assertEquals(Arrays.asList("load", "load"), m_listCalls);

        list.onLoadComplete();
        // With no more data the footer reads 没有更多了 and further clicks add no call.
        list.setHasMoreData(false);
        assertEquals("没有更多了", Footer(list).getText().toString());
        Footer(list).performClick();
        assertEquals(2, m_listCalls.size());

        // An empty list shows no footer and loads nothing
        PullRefreshListView empty = PullList(0);
        // With no items the footer row is GONE and a click on it loads nothing.
        assertEquals(View.GONE, Footer(empty).getVisibility());
        Footer(empty).performClick();
        assertEquals(2, m_listCalls.size());
    }

    @Test
    public void pullingDownFarEnoughRefreshesAndPullingUpAtTheBottomLoads() {
        PullRefreshListView list = PullList(3);
        float fDensity = m_activity.getResources().getDisplayMetrics().density;
        Drag(list, 240, 10, 10 + 60 * fDensity, 6);        // half of the pull counts: 30dp < 50dp
        assertTrue(m_listCalls.isEmpty());
        // A pull under the threshold leaves the header padding at 0 after release.
        assertEquals(0, list.getPaddingTop());

        // The same halving as above: 140dp of movement in 7 steps of 20dp.
        Drag(list, 240, 10, 10 + 140 * fDensity, 7);       // 70dp: release refreshes
        assertEquals(Arrays.asList("refresh"), m_listCalls);
        Footer(list).performClick();                       // no load while refreshing
        assertEquals(1, m_listCalls.size());
        list.onRefreshComplete();
        // onRefreshComplete puts the top padding back to 0.
        assertEquals(0, list.getPaddingTop());

        Idle(100);
        // An upward drag of 40dp from y 600, with all rows on screen, calls onLoad.
        Drag(list, 240, 600, 600 - 40 * fDensity, 4);     // the three rows all show: the list is at its bottom
        assertEquals(Arrays.asList("refresh", "load"), m_listCalls);
    }

    // ---- DragSortListView in MainPageSortActivity ----

    @Test
    public void longPressDragReordersTheHomeTilesAndLeavingSavesThem() {
        // visible() attaches the window so the list lays out real children, and the idle lets it
        // do so.
        MainPageSortActivity sort = Robolectric.buildActivity(MainPageSortActivity.class).setup().visible().get();
        Idle(300);
        ListView list = (ListView) sort.findViewById(R.id.list_view);
        View first = list.getChildAt(0);
        View fourth = list.getChildAt(3);
        float fX = list.getWidth() / 2f;
        float fFromY = first.getTop() + first.getHeight() / 2f;
        // The drag runs from the centre of the first visible row to the centre of the fourth.
        float fToY = fourth.getTop() + fourth.getHeight() / 2f;

        // A finger that moves before the long press scrolls, and drags nothing
        Press(list, fX, fFromY, fToY, false);
        // Rows reads the adapter, so it shows the data order; a drag that never started leaves the
        // starting order.
        assertEquals("政策通 服务通 政务通 创业通 双软评估 关于协会", Rows(list));

        Press(list, fX, fFromY, fToY, true);
        // The held press moves the first tile to the fourth place, and the three between move up
        // by one.
        assertEquals("服务通 政务通 创业通 政策通 双软评估 关于协会", Rows(list));

        // Leaving through onBtnCancel writes the order to SetMgr under mainpagesort; only the
        // relative order of three tiles is checked.
        sort.onBtnCancel();
        String szSaved = SetMgr.GetString("mainpagesort", "");
        assertTrue(szSaved, szSaved.indexOf("创业通") < szSaved.indexOf("政策通")
                && szSaved.indexOf("政策通") < szSaved.indexOf("双软评估"));
    }

    /** Presses at fFromY, moves to fToY after (bHold) or before the long-press time, and lifts there. */
    private static void Press(View view, float fX, float fFromY, float fToY, boolean bHold) {
        long ulDown = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown, MotionEvent.ACTION_DOWN, fX, fFromY, 0));
        // With bHold the idle passes the long-press timeout before the move, so a drag begins;
        // without it the move comes first and the idle after it is too late.
        if (bHold) Idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Event times are fixed at 700 and 800 ms after the down, whatever the real idle was.
        view.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown + 700, MotionEvent.ACTION_MOVE, fX, fToY, 0));
        if (!bHold) Idle(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown + 800, MotionEvent.ACTION_UP, fX, fToY, 0));
        Idle(100);
    }

    private static String Row(ListView list, int nPosition) {
        // A freshly inflated row at that adapter position, read through its text_name view.
        View row = list.getAdapter().getView(nPosition, null, list);
        return ((TextView) row.findViewById(R.id.text_name)).getText().toString();
    }

    private static String Rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(i > 0 ? " " : "").append(Row(list, i));
        return sb.toString();
    }
}
