/*
 * Full-screen pager over image URLs that arrive as one comma-joined string, opening at the tapped
 * index. The "n/total" label follows the selected page. Each page is a new ImageView loaded
 * through ImageLoaderUtil, and tapping it closes the screen.
 */
package cn.drarorio.activity.homePage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

/**
 * 详情页网页中的图片全屏浏览：extra "image_urls" 是页面所有图片地址（imageload.js 用 "," 连接），
 * "position" 是点中的那张。左右滑动切换，点图片返回。
 */
public class ShowWebImageActivity extends BaseActivity {

    private ViewPager m_viewPager;
    private TextView m_textIndex;
    private String[] m_arrayUrls;
    private int m_nPosition;

    @Override
    public int getMainLayout() {
        return R.layout.activity_show_web_image;
    }

    @Override
    protected void initVariables() {
        String szUrls = getIntent().getStringExtra("image_urls");
        // A null or empty extra gives zero pages. Without this check, splitting an empty string
        // would produce one empty URL.
        m_arrayUrls = (szUrls == null || szUrls.length() == 0) ? new String[0] : szUrls.split(",");
        m_nPosition = getIntent().getIntExtra("position", 0);
        // An out-of-range index falls back to the first image. For example, position 5 with 3 URLs
        // becomes 0.
        if (m_nPosition < 0 || m_nPosition >= m_arrayUrls.length) {
            m_nPosition = 0;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_viewPager = getViewById(R.id.viewpager_image);
        m_textIndex = getViewById(R.id.text_index);
        m_viewPager.setAdapter(new ImageAdapter());
        m_viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ShowIndex(position);
            }
        });
        // The label is set directly for the starting page instead of relying on the page-change
        // listener.
        m_viewPager.setCurrentItem(m_nPosition);
        ShowIndex(m_nPosition);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void ShowIndex(int position) {
        // The label is 1-based: position 0 of 4 images reads "1/4". With no images it is blank.
        m_textIndex.setText(m_arrayUrls.length == 0 ? "" : (position + 1) + "/" + m_arrayUrls.length);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_arrayUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView, so the view and the object are the same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ShowWebImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnCancel();
                }
            });
            // Trimmed so that spaces around commas, as in "a, b", do not end up inside the URL.
            ImageLoaderUtil.defaultImage(imageView, m_arrayUrls[position].trim(), R.mipmap.image_load_ex);
            // The view must be added to the container here, and destroyItem removes it again when
            // the page leaves.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
