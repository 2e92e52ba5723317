/*
 * Builds the add-contact hub: it shows the local user's name, opens a QR business-card dialog when
 * the code image is tapped, and starts a separate activity from each entry row. The local user and
 * the list adapter are set in initVariables and read in initViews, so that order is required. The
 * create-group row first counts the groups the local user created and refuses a sixth. m_isShowDlg
 * is set when the card dialog opens and cleared when it is dismissed, so repeated taps never stack
 * dialogs.
 */
package cn.drarorio.activity.contacts.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import com.google.zxing.WriterException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//加好友，群
public class AddContactActivity extends BaseActivity {
    private MyAdapter m_adapter;
    private  MyApplication m_application;
    /**
     * Loaded once from the application; the user-name label and every part of the QR card read
     * this same object.
     */
    private ImsUserInfo m_imsUserInfo;//用户实体类
    private boolean m_isChanged;//本页是否改变
    private RelativeLayout m_lauoutAddContact;//推荐联系人
    private ListView m_listFavorite;//引用用户布局listview
    private RelativeLayout m_layoutAddGroup;//加群
    private RelativeLayout m_layoutAddFriend;//添加好友
    private RelativeLayout m_layoutCreateGroup;//创建群聊
    private RelativeLayout m_layoutCreateUserGroup;//创建用户分组
    private RelativeLayout m_layoutScan;//扫一扫页面
    private ImageView m_imageCode;//二维码图片
    private TextView m_textNum;//显示用户名
    private TextView m_textSearch;//搜索按钮
    /**
     * True from the moment the card dialog is shown until its dismiss listener runs; while true,
     * taps on the code image do nothing.
     */
    private boolean m_isShowDlg = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_contact;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set only for request code 99 returning result code 100; any other pair
        // leaves it unchanged.
        if (requestCode == 99 && resultCode == 100) {
            m_isChanged = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables() {
        // initViews reads m_imsUserInfo and m_adapter, so this method must run before it or the
        // label and list setup would fail.
        m_application = (MyApplication) this.getApplication();
        m_imsUserInfo = m_application.m_IMCImpl.GetLocalUserInfo();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //获取所有控件
        m_textSearch = (TextView) findViewById(R.id.add_search);
        m_layoutAddFriend = (RelativeLayout) findViewById(R.id.layout_add_friend);
        m_layoutAddGroup = (RelativeLayout) findViewById(R.id.layout_add_group);
        m_layoutCreateGroup = (RelativeLayout) findViewById(R.id.layout_create_group);
        m_layoutCreateUserGroup = (RelativeLayout) findViewById(R.id.layout_create_user_group);
        m_layoutScan = (RelativeLayout) findViewById(R.id.layout_scan);
        m_lauoutAddContact = (RelativeLayout) findViewById(R.id.layout_contact_recommend);
        m_textNum = (TextView) findViewById(R.id.text_number);
        m_imageCode = (ImageView) findViewById(R.id.image_code);
        // The list is bound to the adapter built in initVariables, so that adapter has to exist
        // first.
        m_listFavorite = (ListView) getViewById(R.id.list_mfavorite);
        m_listFavorite.setAdapter(m_adapter);

        m_textNum.setText(m_imsUserInfo.m_szUserName);
        m_imageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard blocks a second dialog while one is open, for example when the image
                // is tapped twice quickly.
                if (!m_isShowDlg) {
                    View viewScan = LayoutInflater.from(AddContactActivity.this).inflate(R.layout.scan_dialog,null);
                    ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
                    ImageView userHeaderView = (ImageView)viewScan.findViewById(R.id.view_header);
                    // These fields are looked up in the inflated dialog view, not in the activity
                    // layout, because they belong to the card.
                    TextView m_textAccount = (TextView)getViewById(viewScan, R.id.text_account);
                    TextView m_textNickname = (TextView)getViewById(viewScan, R.id.text_nickname);
                    TextView m_textRealName = (TextView)getViewById(viewScan, R.id.text_real_name);

                    if(m_imsUserInfo != null) {
                        ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);
                        m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }

                    // The cached card path is built from the picture directory and the user ID,
                    // e.g. user ID 1001 gives PIC_DIR/user/1001-scan.bmp.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", m_imsUserInfo.m_ulUserID, "scan");
                    File file = new File(path);

                    // An existing file is decoded and shown directly; otherwise the QR bitmap is
                    // generated from a URL that carries the user ID, passed to saveUserBitmap, and
                    // then displayed.
                    if(file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    }else {
                        try {
                            Bitmap bitmap = CMTool.Create2DCode(AddContactActivity.this, "http://app.example/site_app/edm.aspx?id=42&userid=" + m_imsUserInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }

                    Dialog cardDLG = new AlertDialog.Builder(AddContactActivity.this).create();//二维码名片框
                    // show() runs before the window's content is replaced, so the dialog's own
                    // layout is already built and viewScan takes its place rather than being
                    // overwritten.
                    cardDLG.show();
                    m_isShowDlg = true;
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    // Back-key cancel and outside touch both end in dismiss, so this listener
                    // re-enables the image on every close path.
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_isShowDlg = false;
                        }
                    });
                    cardDLG.getWindow().setContentView(viewScan);
                }
            }
        });
        setTitle("添加联系人");
        //跳到搜索页面
        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddContactActivity.this, SearchActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        //添加好友
        m_layoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, AddFriendActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //添加群聊
        m_layoutAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, AddGroupActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //创建群聊
        m_layoutCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication application = (MyApplication) getApplication();
                List<ImsGroupInfo> listGroupItem = new ArrayList<ImsGroupInfo>();
                // Only groups whose creator ID equals the local user ID count toward the limit;
                // joined groups are ignored.
                List<ImsGroupInfo> listItem = application.GetGroupItem();
                for (ImsGroupInfo imsGroupInfo : listItem) {
                    if(imsGroupInfo.m_ulCreatorID == application.GetLocalUserID()){
                        listGroupItem.add(imsGroupInfo);
                    }
                }
                // Five or more own groups block creation, e.g. 5 gives size 5 > 4 and shows the
                // short toast (duration 0), while 4 opens GroupCreateActivity.
                if(listGroupItem.size() > 4){
                    Toast toast = Toast.makeText(AddContactActivity.this, "最多只能创建5个群", 0);
                    toast.show();
                }else {
                    Intent intent = new Intent(AddContactActivity.this,GroupCreateActivity.class);
                    intent.putExtra("badd",true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        //创建用户组
        m_layoutCreateUserGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddContactActivity.this, ManagerUserGroupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        //扫描二维码
        m_layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entries, this one starts without overriding the transition
                // animation.
                Intent intent = new Intent(AddContactActivity.this,QRGroupActivity.class);
                startActivity(intent);

            }
        });
        //跳到推荐好友的页面
        m_lauoutAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, ContactRecommendActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is fetched for this screen; the success view is shown straight away.
        updateSuccessView();
    }

    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
