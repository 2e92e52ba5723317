/*
 * Drives the daily-listen screen through Robolectric. Setup binds the app's playback service and
 * registers fake media for three audio URLs. Each test then opens the screen from the second tile
 * of the home page's mine grid. One test picks an item by its text, checks that the bound service
 * reports playing and that the title and play icon change, then taps the icon to pause. The other
 * opens the hotkey popup, picks a keyword and checks that the list narrows to matching items.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.daylisten.DayListenActivity;
import cn.drarorio.activity.homePage.daylisten.NatureService;
import cn.drarorio.utils.Cmd;

/** Daily listen jobs: the list from the home page, its 热词 filter, and playing an item. */
@RunWith(RobolectricTestRunner.class)
public class DayListenTest extends AppTest {
    /**
     * Binder from the service's onBind in setup. Tests read isPlaying from it, which works because
     * this same binder is handed to the activity when it binds NatureService.
     */
    private NatureService.NatureBinder m_binder;

    @Before
    public void bindTheService() throws Exception {
        // A device binds the app's own service and streams the item's file.
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly rather than started by the activity, so the test holds its
        // instance and binder before the screen exists.
        NatureService service = Robolectric.buildService(NatureService.class).create().get();
        m_binder = (NatureService.NatureBinder) service.onBind(new Intent(app, NatureService.class));
        // Registering the binder on the application shadow makes the activity's bindService for
        // this component receive this exact binder, so the test and the screen share one player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NatureService.class), m_binder);
        // Ids 2101 through 2103 give three upload URLs. ShadowMediaPlayer can only prepare a data
        // source that has media info registered. MediaInfo(60000, 0) declares a 60-second duration
        // with no preparation delay.
        for (int id = 2101; id <= 2103; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    Cmd.HttpPostFileUrl + "/upload/images/0/listen-" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /**
     * Position 1 in the mine grid is the daily-listen tile, the same index HomeTest checks.
     * m_host.Open returns the activity that the click started.
     */
    private DayListenActivity OpenDayListen() throws Exception {
        ((GridView) m_host.Tab().findViewById(R.id.gridview_mine)).performItemClick(null, 1, 0);
        return (DayListenActivity) m_host.Open();
    }

    @Test
    public void listPlaysAndPausesAnItem() throws Exception {
        DayListenActivity listen = OpenDayListen();
        // This title appears once the list has loaded, so waiting on it puts the rest of the test
        // after the data arrives.
        Host.Until(() -> Shown(listen).contains("每日聆听：企业研发费用加计扣除怎么申报"));
        ListView list = (ListView) listen.findViewById(R.id.list_view);
        int nIndex = -1;
        // The loop stops at the first match because nIndex leaves -1. getView with a null
        // convertView builds a fresh row only to read its text.
        for (int i = 0; i < list.getAdapter().getCount() && nIndex < 0; i++) {
            if (Host.Text(list.getAdapter().getView(i, null, list)).contains("济南数字经济政策解读")) nIndex = i;
        }
        list.performItemClick(null, nIndex, 0);
        Host.Until(() -> m_binder.isPlaying());
        assertEquals("每日聆听：济南数字经济政策解读", ((TextView) listen.findViewById(R.id.text_title)).getText().toString());
        // While playing, the button shows the pause image. getCreatedFromResId reports which
        // resource the drawable came from.
        assertEquals(R.mipmap.daylisten_pause,
                shadowOf(((ImageView) listen.findViewById(R.id.image_play)).getDrawable()).getCreatedFromResId());

        listen.findViewById(R.id.image_play).performClick();
        // A short idle lets the click reach the service before isPlaying is read.
        Host.Idle(200);
        assertFalse(m_binder.isPlaying());
        assertEquals(R.mipmap.daylisten_play,
                shadowOf(((ImageView) listen.findViewById(R.id.image_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hotkeyFilterNarrowsTheList() throws Exception {
        DayListenActivity listen = OpenDayListen();
        Host.Until(() -> Shown(listen).contains("每日聆听：企业研发费用加计扣除怎么申报"));
        listen.findViewById(R.id.layout_hotkey).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView keys = (ListView) popup.getContentView().findViewById(R.id.list_view);
        int nIndex = -1;
        // Unlike the list loop, this one keeps scanning, so the last row whose trimmed text equals
        // the keyword is chosen.
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            if ("数字经济".equals(Host.Text(keys.getAdapter().getView(i, null, keys)).trim())) nIndex = i;
        }
        assertTrue(nIndex > 0);
        keys.performItemClick(null, nIndex, 0);
        // The unrelated item vanishing shows the filter has applied. The checks after it then find
        // the keyword label, which is followed by a newline in the shown text, and the matching
        // item.
        Host.Until(() -> !Shown(listen).contains("企业研发费用加计扣除怎么申报"));
        assertTrue(Shown(listen).contains("数字经济\n"));
        assertTrue(Shown(listen).contains("每日聆听：济南数字经济政策解读"));
    }
}
