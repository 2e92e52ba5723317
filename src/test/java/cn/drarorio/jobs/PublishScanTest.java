/*
 * Covers meetings from the 我的会议 screen, publishing a meeting with a poster and checking attendees
 * in by a ticket's QR code. The publish tests fill in the form through its sub-screens: Pick for
 * list choices, Type for text editors and NextYear for date wheels. They then check the form's
 * refusals, the manage list and the stored record fetched over HTTP. The scan tests open a venue's
 * scanner with the ringer set to silent and tell its preview surface it was created. Scan then
 * feeds a camera preview frame built from a ticket code until either a toast appears or a new
 * screen is started.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.mine.mymeeting.MeetingCodeSignActivity;
import cn.drarorio.activity.mine.mymeeting.MyScanCodeActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.utils.CMTool;
import cn.drarorio.view.camera.CameraManager;

/** Meetings: publishing a new meeting with its poster, checking in by a ticket's QR code. */
@RunWith(RobolectricTestRunner.class)
public class PublishScanTest extends AppTest {

    /** 个人中心 → 我的会议. */
    private Activity OpenMyMeetings() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        m_host.Tab().findViewById(R.id.layout_meeting).performClick();
        return m_host.Open();
    }

    /**
     * Compares each item's string form; the first match is clicked, with its position passed as
     * both position and id.
     */
    private static void Pick(ListView list, String szItem) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (szItem.equals("" + list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + szItem);
    }

    /**
     * Each field has its own editor screen: type, confirm with m_right1, then close so the form
     * receives the value.
     */
    private void Type(Activity form, int nRow, String szText) throws Exception {
        form.findViewById(nRow).performClick();
        Activity edit = m_host.Open();
        ((EditText) edit.findViewById(R.id.set_editText)).setText(szText);
        edit.findViewById(R.id.m_right1).performClick();
        m_host.Close();
    }

    /** A row's date wheel, turned a year on. */
    private static void NextYear(Activity form, int nRow) {
        form.findViewById(nRow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.year);
        // The year wheel is moved to the current year plus one, so every time picked is in the
        // future.
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean Click(View view, String szText) {
        // The first TextView whose whole text equals szText is clicked, searching depth first;
        // performClick returns false when it has no listener, and the search then goes on.
        if (view instanceof TextView && szText.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (Click(((ViewGroup) view).getChildAt(i), szText)) return true;
            }
        }
        return false;
    }

    // 我的会议 "发布": the form through its editors, the poster from the gallery, cropped and
    // uploaded; the meeting goes for review and is among the meetings the user manages
    @Test
    public void publishANewMeeting() throws Exception {
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.m_right1).performClick();
        Activity form = m_host.Open();

        form.findViewById(R.id.layout_type).performClick();
        // The type picker is its own screen; picking a type and closing hands it back to the form.
        Pick((ListView) m_host.Open().findViewById(R.id.list_type), "科技服务");
        m_host.Close();
        Type(form, R.id.layout_name, "工业软件创新论坛");
        form.findViewById(R.id.layout_location).performClick();
        Activity location = m_host.Open();
        ListView places = (ListView) location.findViewById(R.id.list_location);
        // The one location list is clicked three times, province, then city, then district, each
        // pick changing what the list holds.
        Pick(places, "山东省");
        Pick(places, "烟台市");
        Pick(places, "芝罘区");
        m_host.Close();
        Type(form, R.id.layout_specific_location, "烟台市芝罘区南大街会展中心");

        form.findViewById(R.id.layout_poster).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The poster dialog's 从相册选择 row is clicked.
        assertTrue(Click(dialog.getWindow().getDecorView(), "从相册选择"));
        // A 460 by 340 picture is then handed to the form as the gallery choice.
        Host.PickPicture(form, "forum.jpg", 460, 340);
        // m_imsgeUrl (named as it is) stays empty until the poster upload finishes, so this waits
        // for the upload.
        Host.Until(() -> !"".equals(ReflectionHelpers.getField(form, "m_imsgeUrl")));

        NextYear(form, R.id.layout_starttime);
        NextYear(form, R.id.layout_endtime);
        NextYear(form, R.id.layout_signup_endtime);
        Type(form, R.id.layout_host, "山东省软件行业协会");
        Type(form, R.id.layout_number, "120");
        Type(form, R.id.layout_notice_telephone, "13800000101");
        Type(form, R.id.layout_email, "zhangwei@mail.example");
        Type(form, R.id.layout_meetingcontent, "论坛交流工业软件的研发、应用与政策支持，欢迎企业报名参加。");

        form.findViewById(R.id.m_right1).performClick();
        Host.Until(() -> "已成功提交审核".equals(ShadowToast.getTextOfLatestToast()));
        // The form finishes after the review toast, and the host then closes it.
        Host.Until(form::isFinishing);
        m_host.Close();

        hub.findViewById(R.id.layout_meeting_manage).performClick();
        Activity manage = m_host.Open();
        ListView list = (ListView) manage.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains("工业软件创新论坛"));
        String szText = Host.Text(list);
        // The list shows the new meeting as 审核中 (under review) and places it in 烟台.
        assertTrue(szText, szText.contains("审核中") && szText.contains("烟台"));
        // Fetches the user's first 20 managed meetings directly with the session id, to check what
        // was stored and not only what the screen shows.
        String szStore = "" + UtilHttpRequest.getIMeetingResource().GetMyMeetingList(0, 20, MyApplication.m_szSessionId).execute().body();
        // The stored record carries the chosen category and an uploaded image path with a small_
        // file name.
        assertTrue(szStore, szStore.contains("<category=科技服务>") && szStore.contains("/upload/images/")
                && szStore.contains("small_"));
    }

    // the form names the first field that is missing
    @Test
    public void publishingAsksForWhatIsMissing() throws Exception {
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.m_right1).performClick();
        Activity form = m_host.Open();
        form.findViewById(R.id.m_right1).performClick();
        // With nothing filled in, the type is the first field named.
        assertEquals("请选择会议分类", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.layout_type).performClick();
        Pick((ListView) m_host.Open().findViewById(R.id.list_type), "互联网");
        m_host.Close();
        Type(form, R.id.layout_name, "工业软件创新论坛");
        form.findViewById(R.id.m_right1).performClick();
        // With type and name set, the location is the next field named, and the form stays open.
        assertEquals("请正确选择会议地点", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    /** 我管理的会议 → 编辑会场 → the venue's 扫码签到, with the phone on silent (no beep). */
    private Activity OpenScanner(String szMeeting, String szPlace) throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.layout_meeting_manage).performClick();
        Activity manage = m_host.Open();
        ListView list = (ListView) manage.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains(szMeeting));
        // Only rows laid out on screen are searched, and button_place is clicked in each of them
        // that shows the meeting.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains(szMeeting)) list.getChildAt(i).findViewById(R.id.button_place).performClick();
        }
        Activity venues = m_host.Open();
        ListView places = (ListView) venues.findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(places).contains(szPlace));
        Pick(places, szPlace);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The venue's menu item at position 0 opens the scanner.
        menu.getListView().performItemClick(null, 0, 0);
        Activity scan = m_host.Open();
        assertTrue(scan instanceof MyScanCodeActivity);
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // Robolectric's surface holder does not create a surface on its own, so each registered
        // callback is told it was created, as a device would do.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** Shows the ticket's QR code, as the e-ticket draws it, to the camera until the scanner has read it. */
    private static void Scan(Activity scan, String szCode) throws Exception {
        // Old toasts are cleared so the stop condition reacts only to this scan.
        ShadowToast.reset();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
        // The frame is built at the camera's preview size, so it matches what the preview callback
        // expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn with CMTool.Create2DCode, the same call the app uses for e-tickets,
        // around a ticketcode link.
        byte[] frame = Host.Frame(CMTool.Create2DCode(scan, "http://app.ticket-vendor.example/?ticketcode=" + szCode),
                size.width, size.height);
        // Each check of the condition feeds the frame again and idles 200 ms; it stops on either
        // outcome, a toast or a started screen.
        Host.Until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            Host.Idle(200);
            return ShadowToast.getLatestToast() != null
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
    }

    // the venue's scanner reads an attendee's ticket and signs them in
    @Test
    public void scanningATicketSignsTheAttendeeIn() throws Exception {
        Activity scan = OpenScanner("软件企业评估政策培训会", "齐鲁软件园报告厅");
        // Ticket code T3103 is shown on the sign-in screen as number 3103, without the T.
        Scan(scan, "T3103");
        Host.Until(scan::isFinishing);
        Activity sign = m_host.Open();
        assertTrue(sign instanceof MeetingCodeSignActivity);
        String szText = Host.Text(sign.getWindow().getDecorView());
        assertTrue(szText, szText.contains("签到成功") && szText.contains("姓名：张伟") && szText.contains("门票编号：3103"));
    }

    // a code the meeting does not know is refused and the scanner starts again
    @Test
    public void anUnknownTicketIsRefused() throws Exception {
        Activity scan = OpenScanner("软件企业评估政策培训会", "齐鲁软件园报告厅");
        Scan(scan, "T9999");
        Host.Until(() -> "读取门票失败！".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(scan::isFinishing);
        // After the refusal the scanner starts itself again for meeting 302, the id of this
        // meeting.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyScanCodeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(302L, again.getLongExtra("meetingid", 0));
    }
}
