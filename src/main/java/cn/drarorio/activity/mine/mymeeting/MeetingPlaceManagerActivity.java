/*
 * Manages the venues of the meeting given by the meetingid extra. Venue names and ids are kept in
 * two parallel lists filled from the same reply packets, and the ArrayAdapter shows the name list
 * directly, so one list position selects matching entries in both. Adding, renaming and deleting
 * each call the server and, on an ok reply, fetch the whole list again rather than editing it
 * locally. Add and rename share one dialog and one request, told apart by a place id of 0.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MeetingViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 会场管理（extra meetingid）。Lists the venues of a meeting; "添加" adds one; tapping a venue
 * offers its check-in (扫码签到), its signed-in list (签到列表), renaming and deleting.
 */
public class MeetingPlaceManagerActivity extends BaseActivity {

    /**
     * The order matters: ShowPlaceMenu switches on the position, with 0 for scan, 1 for the
     * signed-in list, 2 for rename and 3 for delete.
     */
    private static final String[] PLACE_MENU = {"扫码签到", "签到列表", "修改名称", "删除会场"};

    private long m_ulMeetingID;
    private PullRefreshListView m_listPlace;
    private ArrayAdapter<String> m_adapter;
    private List<String> m_listName = new ArrayList<String>();
    /**
     * Parallel to m_listName: index i of both lists describes the same venue, so they are always
     * cleared and filled together.
     */
    private List<Long> m_listPlaceID = new ArrayList<Long>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {
        // A missing meetingid gives 0, which is still sent with every request.
        m_ulMeetingID = getIntent().getLongExtra("meetingid", 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会场管理");
        setShowRight1(true);
        setTvRight1("添加");

        m_listPlace = (PullRefreshListView) findViewById(R.id.list_view);
        // Load-more is disabled and onLoad only ends the pull state, because the whole venue list
        // arrives in one reply.
        m_listPlace.setPullLoadEnabled(false);
        // The adapter is built on m_listName itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged redraws the rows.
        m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_listName);
        m_listPlace.setAdapter(m_adapter);
        m_listPlace.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                FetchPlaceList();
            }

            @Override
            public void onLoad() {
                m_listPlace.onComplete();
            }
        });
        m_listPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowPlaceMenu(position);
            }
        });
    }

    @Override
    protected void loadData() {
        FetchPlaceList();
    }

    @Override
    public void action_Right1(View v) {
        // A place id of 0 opens the shared dialog in add mode with an empty name.
        ShowNameDialog(0, "");
    }

    private void FetchPlaceList() {
        Call<Object> call = UtilHttpRequest.getIMeetingResource().FechMeetingPlaceList(m_ulMeetingID);
        MeetingViewModel.FechMeetingPlaceList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                m_listName.clear();
                m_listPlaceID.clear();
                // Each result element is cast to CmdPacket and read for placename and placeid. For
                // example, two packets give names [A, B] and ids [a, b] at positions 0 and 1.
                for (Object object : result) {
                    CmdPacket packet = (CmdPacket) object;
                    m_listName.add(packet.GetAttrib("placename"));
                    m_listPlaceID.add(packet.GetAttribUL("placeid"));
                }
                m_adapter.notifyDataSetChanged();
                m_listPlace.onComplete();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errMsg) {
                // An empty result clears both lists and shows the hint to add a venue from the top
                // right. Other errors keep the current list.
                if (Cmd.HttpResultEmpty.equals(errMsg)) {
                    m_listName.clear();
                    m_listPlaceID.clear();
                    m_adapter.notifyDataSetChanged();
                    m_listPlace.UpdateEmptyView("暂无会场，点击右上角添加");
                }
                m_listPlace.onComplete();
                updateSuccessView();
            }
        });
    }

    private void ShowPlaceMenu(final int position) {
        // The id and name are read when the venue is tapped and captured, so the menu acts on this
        // venue even if the list is refetched while the dialog is open.
        final long ulPlaceID = m_listPlaceID.get(position);
        final String szName = m_listName.get(position);
        new AlertDialog.Builder(this).setTitle(szName).setItems(PLACE_MENU, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        Intent intent = new Intent(MeetingPlaceManagerActivity.this, MyScanCodeActivity.class);
                        intent.putExtra("meetingid", m_ulMeetingID);
                        intent.putExtra("placeid", ulPlaceID);
                        jumpActivity(intent);
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent(MeetingPlaceManagerActivity.this, MyMeetingSigninMemberActivity.class);
                        intent.putExtra("meetingid", m_ulMeetingID);
                        intent.putExtra("placeid", ulPlaceID);
                        // noSignin is false here, while the 未签到 button in the managed-meeting list
                        // passes true.
                        intent.putExtra("noSignin", false);
                        jumpActivity(intent);
                    }
                    break;
                    case 2:
                        ShowNameDialog(ulPlaceID, szName);
                        break;
                    case 3:
                        // Deleting needs a second confirmation that names the venue; only 确认 calls
                        // DeletePlace.
                        new AlertDialog.Builder(MeetingPlaceManagerActivity.this).setTitle("删除会场")
                                .setMessage("删除会场“" + szName + "”？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeletePlace(ulPlaceID);
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * 输入会场名称；ulPlaceID 为 0 时添加新会场，否则修改该会场
     */
    private void ShowNameDialog(final long ulPlaceID, String szName) {
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setText(szName);
        editText.setHint("请输入会场名称");
        new AlertDialog.Builder(this).setTitle(ulPlaceID == 0 ? "添加会场" : "修改名称").setView(editText)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String szText = editText.getText().toString().trim();
                        // A name that is empty after trimming is refused with a toast. The dialog
                        // still closes, because AlertDialog buttons dismiss on click, so the user
                        // has to open it again.
                        if (szText.equals("")) {
                            toast("会场名称不能为空");
                            return;
                        }
                        AddPlace(szText, ulPlaceID);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Serves both adding and renaming. Success is only a ret of ok, compared ignoring case;
     * anything else shows 保存失败 and leaves the list unchanged. onFailure is empty, so a failed
     * request does nothing here.
     */
    private void AddPlace(String szName, long ulPlaceID) {
        // The ids are sent as decimal strings; for example, meeting 12 with a new venue sends "12"
        // and "0".
        Call<Object> call = UtilHttpRequest.getIMeetingResource().AddMeetingPlace(szName, "" + m_ulMeetingID, "" + ulPlaceID);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if ("ok".equalsIgnoreCase(result.get("ret"))) {
                    toast("保存成功");
                    FetchPlaceList();
                } else {
                    toast("保存失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    /**
     * Uses the same reply rule as AddPlace: only a ret of ok refetches the list, and onFailure
     * does nothing.
     */
    private void DeletePlace(long ulPlaceID) {
        Call<Object> call = UtilHttpRequest.getIMeetingResource().deleteMeetingPlace(ulPlaceID);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if ("ok".equalsIgnoreCase(result.get("ret"))) {
                    toast("删除成功");
                    FetchPlaceList();
                } else {
                    toast("删除失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }
}
