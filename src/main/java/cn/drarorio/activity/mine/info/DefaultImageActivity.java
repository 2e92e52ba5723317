/*
 * Lets the user pick one of 56 default header pictures from a grid and returns its position to the
 * caller. onCreate wires the grid and title bar; a tap stores the position in m_nSelect and
 * refreshes the grid, whose adapter draws a selected or unselected frame for each cell from that
 * field. The confirm button returns the position as the "headerphoto" extra with RESULT_OK, or
 * shows a prompt if nothing was picked.
 */
package cn.drarorio.activity.mine.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

public class DefaultImageActivity extends BaseActivity {

    private GridView m_gridViewImage;

    private MyAdapter m_adapter;


    /**
     * -1 means no choice yet; otherwise the value is a grid position from 0 to 55.
     */
    private int m_nSelect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("默认头像");
        setShowRight1(true);
        setTvRight1("确认");

        m_gridViewImage = (GridView) findViewById(R.id.gridview_image);
        m_adapter = new MyAdapter();
        m_gridViewImage.setAdapter(m_adapter);

        // A tap only records the position; nothing is returned until confirm is pressed, and
        // tapping another cell just moves the choice.
        m_gridViewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                m_nSelect = position;
                // Redraws the visible cells so the frame leaves the old choice and appears on the
                // new one.
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void action_Right1(View v) {
        // Confirming with no selection keeps the screen open.
        if (m_nSelect < 0) {
            Toast.makeText(this, "请选择默认头像", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("headerphoto", m_nSelect);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_default_image;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // All setup is done in onCreate instead.
        ;
    }

    @Override
    protected void initVariables() {
        ;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    private class MyAdapter extends BaseAdapter {
        private class ViewHolder {
            public ImageView m_imageHeader;
            public LinearLayout m_layoutHeader;
        }

        ViewHolder holder = null;

        public MyAdapter() {
            super();

        }

        @Override
        public int getCount() {
            // Fixed count; each position from 0 to 55 is also the index passed to
            // ImageLoaderUtil.setHeader, so the returned position matches the picture shown.
            return 56;
        }

        @Override
        public Object getItem(int arg0) {
            // Cells are identified only by position, so no item object or id is provided.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // holder is a shared field reset on every call and only refers to the cell currently
            // being bound.
            holder = null;

            // A new cell is inflated and its views cached in a ViewHolder tag; a recycled cell
            // reuses that tag instead of looking its views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.user_header,
                        null);
                holder.m_imageHeader = (ImageView) convertView
                        .findViewById(R.id.view_header);
                holder.m_layoutHeader = (LinearLayout) convertView.findViewById(R.id.layout_header);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoaderUtil.setHeader(holder.m_imageHeader, position);

            // Both branches set a background, so a recycled cell never keeps the highlight from
            // another position.
            if (m_nSelect == position) {
                holder.m_layoutHeader
                        .setBackgroundResource(R.mipmap.gallery_select);
            } else {
                holder.m_layoutHeader
                        .setBackgroundResource(R.mipmap.gallery_select_no);
            }
            return convertView;
        }

    }

}
