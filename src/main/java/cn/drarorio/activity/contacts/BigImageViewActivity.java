/*
 * Shows one picture full-screen and closes when it is tapped. loadData reads the intent extras.
 * When "isBig" is set it shows a user avatar: the built-in header by index, or the URL built from
 * the uploaded photo ID and user ID. Otherwise GetChatImageUrl picks the chat picture's source.
 * loadData writes into m_imageBig, so it depends on initViews having assigned that view first.
 */
package cn.drarorio.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.io.File;

/**
 * 看大图，点一下关闭。
 * 头像（UserInfoActivity）："isBig" true，"userid"、"headerphoto"（上传的头像，0 为无）、"userheader"（默认头像序号）；
 * 聊天图片（聊天与聊天记录）："msgid"、"resources"（PIC_DIR 下的本地文件）、"isGroup"、"bmpnum"（消息里第几张），
 * 聊天界面另传 "httpdata"（图片地址）。
 */
public class BigImageViewActivity extends BaseActivity {

    private ImageView m_imageBig;

    @Override
    public int getMainLayout() {
        return R.layout.activity_big_image;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_imageBig = (ImageView) findViewById(R.id.image_big);
        // A tap anywhere on the picture is the only way this screen closes itself.
        m_imageBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isBig", false)) {
            long ulUserID = intent.getLongExtra("userid", 0);
            long ulHeaderPhoto = intent.getLongExtra("headerphoto", 0);
            long ulUserHeader = intent.getLongExtra("userheader", 0);
            // A headerphoto of 0, including when the extra is absent, means no uploaded avatar, so
            // the default header chosen by the userheader index is shown instead.
            if (ulHeaderPhoto == 0) {
                ImageLoaderUtil.setHeader(m_imageBig, ulUserHeader);
            } else {
                ImageLoaderUtil.defaultImage(m_imageBig, CMTool.getHeaderUrl(ulHeaderPhoto, ulUserID));
            }
        } else {
            ImageLoaderUtil.defaultImage(m_imageBig, GetChatImageUrl(intent));
        }
        // The loaded state is shown right away, because the actual fetch is left to
        // ImageLoaderUtil.
        updateSuccessView();
    }

    /**
     * 聊天图片：本地文件，否则图片地址，否则按消息 uid 与图片序号向服务器取屏幕大小的图
     */
    private String GetChatImageUrl(Intent intent) {
        // Sources are tried in order: the local file under PIC_DIR, then the passed web address,
        // then a server URL built from the message ID.
        String szResources = intent.getStringExtra("resources");
        if (szResources != null && szResources.length() > 0) {
            File picFile = new File(CMTool.PIC_DIR + File.separator + szResources);
            // A name that is given but whose file is missing falls through to the next source
            // instead of showing nothing.
            if (picFile.exists()) {
                return "file://" + picFile.getAbsolutePath();
            }
        }
        String szHttpData = intent.getStringExtra("httpdata");
        // The prefix test also admits https addresses; a null or non-web value falls through to
        // the server URL.
        if (szHttpData != null && szHttpData.startsWith("http")) {
            return szHttpData;
        }
        String szType = intent.getBooleanExtra("isGroup", false) ? "group" : "user";
        // Requests the picture at the window's pixel size; msgid is passed as read and may be null
        // if the caller omitted it.
        return ImageLoaderUtil.GetChatImageUrl(intent.getStringExtra("msgid"), szType, intent.getLongExtra("bmpnum", 0),
                CMTool.getWindowsWidth(this), CMTool.getWindowsHeight(this));
    }
}
