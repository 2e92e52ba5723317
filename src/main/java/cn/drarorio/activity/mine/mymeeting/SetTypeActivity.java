/*
 * Shows the eight meeting categories from TYPES in a list, ticks the one matching the incoming
 * code, and returns the tapped one to the caller. The code is one-based: list position p is sent
 * back as p + 1, and a row is ticked where position + 1 equals the incoming code, so the default 0
 * ticks nothing. Each tap sets RESULT_OK and finishes the screen.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Context;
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
import cn.drarorio.utils.ViewHolder;

/**
 * 会议分类选择。The caller passes the current category as a short "SET_TYPE" (0 = none); the
 * picked one comes back as a short "SET_PATENT_TYPE" (1–8, the index in TYPES plus one) with
 * RESULT_OK.
 */
public class SetTypeActivity extends BaseActivity {

    /**
     * 分类 1–8 的名称，与发布会议界面显示的一致
     */
    public static final String[] TYPES = {"互联网", "知识产权", "两化融合", "管理体系", "人才培养", "财税咨询", "科技服务", "其他"};

    /**
     * The category code is read once in initVariables, and the adapter compares it with position +
     * 1 on every row bind; only the values 1–8 can match a row.
     */
    private short m_sSetType;
    private ListView m_listType;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_type;
    }

    @Override
    protected void initVariables() {
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议分类");
        m_listType = (ListView) findViewById(R.id.list_type);
        m_listType.setAdapter(new MyAdapter(this));
        m_listType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Cast to short to match the type of the incoming "SET_TYPE". For example, tapping
                // "两化融合" at position 2 sends 3.
                intent.putExtra("SET_PATENT_TYPE", (short) (position + 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater m_inflater;

        public MyAdapter(Context context) {
            m_inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return TYPES.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the name itself; the click listener does not use it and works from the
            // position alone.
            return TYPES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no row to reuse, so one is inflated; otherwise the
            // recycled view is rebound below.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.list_item_popupwind_palace_sub, null);
            }
            TextView textName = ViewHolder.get(convertView, R.id.m_name);
            ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);
            textName.setText(TYPES[position]);
            // 当前分类打勾
            if (position + 1 == m_sSetType) {
                imageSel.setImageResource(R.mipmap.accept);
            } else {
                // Clears the icon explicitly, because a recycled row that was ticked would
                // otherwise still show the accept image.
                imageSel.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
