/*
 * A multi-select picker: the caller passes the full item list under "list" and any earlier choice
 * under "ids". Each row shows a check icon when its item's ID is in the selection, and tapping a
 * row toggles it. The confirm button returns the selection under "ids" with RESULT_OK. The
 * activity and its adapter share m_list and m_selectList. m_adapter is built in initVariables and
 * attached in initViews, so initVariables must run first.
 */
package cn.drarorio.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.MyConcernModel;

import java.util.ArrayList;

public class SetOrgActivity extends BaseActivity {

    private ListView m_listview;
    private MyAdapter m_adapter;
    /**
     * Only changes the screen title; it stays true when the caller gives no "isrank" extra.
     */
    private boolean m_bIsRank = true;
    //所有数据源
    private ArrayList<MyConcernModel> m_list = new ArrayList<>();
    //选择的id
    private ArrayList<MyConcernModel> m_selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getMainLayout() { return R.layout.activity_set_org; }

    @Override
    protected void initVariables() {
        m_bIsRank = getIntent().getBooleanExtra("isrank", true);
        // Unlike "ids", this list has no empty fallback, so the caller must supply "list" for
        // getCount to work.
        m_list = getIntent().getParcelableArrayListExtra("list");
        m_selectList = getIntent().getParcelableArrayListExtra("ids");
        // The selection falls back to an empty list so that isHas and select can always iterate
        // it.
        if (m_selectList == null) {
            m_selectList = new ArrayList<MyConcernModel>();
        }
        m_adapter = new MyAdapter();
    }

    @Override
    public void action_Right1(View v) { OnBtnOK(); }

    private void OnBtnOK(){
        Intent intent = new Intent();
        // The result uses the same "ids" key as the input, so the caller can pass it back in to
        // reopen the screen with the same choice.
        intent.putParcelableArrayListExtra("ids", m_selectList);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if(m_bIsRank){
            setTitle("职级(可多选)");
        }else {
            setTitle("分管处室(可多选)");
        }

        setShowRight1(true);
        setTvRight1("确认");
        m_listview = (ListView)findViewById(R.id.list_view);
        m_listview.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {

        updateSuccessView();

    }


    private class MyAdapter extends BaseAdapter {

        private ViewHolder holder=null;

        @Override
        public int getCount() {

            return m_list.size();
        }
        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The holder field is cleared first and then filled either from a new inflation or
            // from the recycled view's tag.
            holder = null;

            final MyConcernModel model = m_list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SetOrgActivity.this).inflate(R.layout.set_org_list_item,null);
                holder.m_setName = (TextView)convertView.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView)convertView.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout)convertView.findViewById(R.id.layout_org);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.m_setName.setText(model.getM_szName());
            // Items are matched by getM_szID rather than by reference, so a preselected item
            // counts even when it is a different object from the one in m_list.
            if (isHas(m_selectList,model)){
                holder.m_setImage.setImageResource(R.mipmap.accept);
            }else {
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }

            // The listener is set again on every bind so it captures this row's model, even when
            // the view was recycled from another position.
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(m_selectList,model);
                    m_adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
        private class ViewHolder {
            public TextView m_setName;
            public ImageView m_setImage;
            public RelativeLayout m_setLayout;
        }

    }

    //判断选择数据是否存在
    private boolean isHas(ArrayList<MyConcernModel> list,MyConcernModel concernModel){

        // A linear scan by ID; an empty selection always gives false.
        for (MyConcernModel model:list){
            if (model.getM_szID().equals(concernModel.getM_szID())){
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles by ID. Removing inside the for-each is followed at once by return, so iteration
     * never resumes on the changed list. Example: with [A,B] selected, tapping B gives [A], and
     * tapping C then gives [A,C].
     */
    private void select(ArrayList<MyConcernModel> list,MyConcernModel concernModel){

        for (MyConcernModel model:list){
            if (model.getM_szID().equals(concernModel.getM_szID())){
                list.remove(model);
                return;
            }
        }

        list.add(concernModel);

    }
}
