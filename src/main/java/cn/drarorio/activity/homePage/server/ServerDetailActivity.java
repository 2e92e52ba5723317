/*
 * Shows one service's details and lets the user order it, favorite or unfavorite it, contact its
 * agency, or open its agency and reviews. The service id comes from the launching intent, and
 * loadData fetches the full record from the server into m_entityDetail. setData then fills the
 * views and places the location on a map, geocoding the address when the record has no
 * coordinates. Every click handler returns early while m_entityDetail is still null, so nothing
 * acts before the fetch succeeds. The favorite flag m_bIsCollection starts from the server record,
 * is changed by the favorite calls, and is returned to the caller when the screen is closed
 * through onBtnCancel.
 */
package cn.drarorio.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.LiOverlayManager;
import cn.drarorio.viewModel.UtilModel;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Also acts as the geocoder listener, so address lookups started in setData report back to
 * onGetGeoCodeResult on this same instance.
 */
public class ServerDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener {

    private ImageView m_image;
    private TextView m_textName;
    private TextView m_textPrice;
    private TextView m_textGood;
    private TextView m_textCount;
    private LinearLayout m_layoutOrder;
    private TextView m_textGoodTip;
    private LinearLayout layoutAllComment;
    private RatingBar m_mRetingbar1;//服务质量
    private RatingBar m_mRetingbar2;//服务态度
    private TextView m_textComment;
    private LinearLayout m_layoutComment;
    private TextView m_textDetail;
    private LinearLayout m_layoutOrg;
    private TextView m_textAddr;
    private LinearLayout layoutMap;
    private ImageView imageMapArrow;
    private LinearLayout m_layoutFoot;
    private LinearLayout m_layoutMsg;
    private TextView m_buttonMsg;
    private ImageView m_imageMsg;
    private LinearLayout m_layoutEnter;
    private TextView m_buttonEnter;
    private ImageView m_imageEnter;

    /**
     * Summary entity passed in as the "item" extra; its uid identifies the service when the screen
     * was not opened from the collection list.
     */
    private ServerListEntity m_entity;
    /**
     * Full record loaded by FetchFwtserviceId; it stays null until that request succeeds, and
     * every handler checks it before use.
     */
    private ServerListEntity m_entityDetail;
    /**
     * Service id from the "id" extra, used instead of m_entity when m_isCollect is true.
     */
    private String m_id = "";
    private boolean m_isCollect;
    private MapView m_MapView=null;
    private BaiduMap m_BaiduMap=null;
    GeoCoder m_Search = null;
    private MyLocationConfiguration.LocationMode m_CurrentMode;
    BitmapDescriptor m_CurrentMarker;

    /**
     * True when the current user has this service in favorites; set from the record's "1" flag and
     * changed by the add and delete favorite requests.
     */
    public boolean m_bIsCollection;

    /**
     * Set by the "inVis" extra; when true the order button is hidden so the service cannot be
     * ordered from here.
     */
    private boolean m_inVis = false;//是否隐藏订购服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map SDK is initialized with the application context before the superclass's onCreate
        // runs, so it is ready before any base-class setup.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // With isCollect false, m_entity must carry a uid, because both the detail fetch and the
        // order request read m_entity.m_szUid in that case.
        m_entity = getIntent().getParcelableExtra("item");
        m_id = getIntent().getStringExtra("id");
        m_isCollect = getIntent().getBooleanExtra("isCollect" , false);
        m_inVis = getIntent().getBooleanExtra("inVis" , false);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务详情");
        m_image = (ImageView) findViewById(R.id.image);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textPrice = (TextView) findViewById(R.id.text_price);
        m_textGood = (TextView) findViewById(R.id.text_good);
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_layoutOrder = (LinearLayout) findViewById(R.id.layout_order);
        m_textGoodTip = (TextView)findViewById(R.id.text_good_tip);
        layoutAllComment = (LinearLayout)findViewById(R.id.layout_all_comment);
        m_mRetingbar1 = (RatingBar)findViewById(R.id.m_retingbar1);
        m_mRetingbar2 = (RatingBar)findViewById(R.id.m_retingbar2);
        m_textComment = (TextView) findViewById(R.id.text_comment);
        m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
        m_textDetail = (TextView) findViewById(R.id.text_detail);
        m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);
        m_textAddr = (TextView) findViewById(R.id.text_addr);
        layoutMap = (LinearLayout)findViewById(R.id.layout_map);
        imageMapArrow = (ImageView)findViewById(R.id.image_map_arrow);
        m_layoutFoot = (LinearLayout)findViewById(R.id.layout_foot);
        m_layoutMsg = (LinearLayout)findViewById(R.id.layout_msg);
        m_buttonMsg = (TextView)findViewById(R.id.button_msg);
        m_imageMsg = (ImageView)findViewById(R.id.image_msg);
        m_layoutEnter = (LinearLayout)findViewById(R.id.layout_enter);
        m_buttonEnter = (TextView)findViewById(R.id.button_enter);
        m_imageEnter = (ImageView)findViewById(R.id.image_enter);

        CMTool.setHeightLinearLayout(this, m_image, 227, 207, 1.0f, 0.0f);

        m_MapView = (MapView)findViewById(R.id.m_mapview);
        // Sets up the map in normal mode with the default location marker and zoom level 16 before
        // any service location is known.
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        m_CurrentMarker = null;
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, m_CurrentMarker));
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        m_BaiduMap.setMapStatus(msu);

        if (m_inVis){//隐藏订购服务
            m_layoutOrder.setVisibility(View.GONE);
        }

        // Ordering requires login: a user who is not logged in is sent to the login screen with
        // mark "login", and a logged-in user sees a confirmation dialog before the order request
        // is sent.
        m_layoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MyApplication)getApplication()).IsLogin()){
                    if (m_entityDetail == null) return;
                    System.out.println("GetLocalUserID():" + ((MyApplication)getApplication()).GetLocalUserID());
                    System.out.println("entityDetail.m_ulAgencyid:" + m_entityDetail.m_ulAgencyid);
                    // Both ids are turned into strings before comparing, so the check works
                    // whatever numeric type they have; a user cannot order a service their own
                    // agency offers.
                    if ((""+ ((MyApplication)getApplication()).GetLocalUserID()).equals(""+ m_entityDetail.m_ulAgencyid)){
                        toast("不能订购自己的服务");
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ServerDetailActivity.this);
                    builder.setTitle("确定订购该服务吗");
                    builder.setPositiveButton("确定" , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FetchFwtorder();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }else {
                    Intent intent = new Intent(ServerDetailActivity.this , LoginActvity.class);
                    intent.putExtra("mark" ,"login");
                    jumpActivity(intent);
                }
            }
        });

        // Opens the agency page, passing the agency id as a string under "uid".
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_entityDetail == null) return;
                Intent intent = new Intent(ServerDetailActivity.this, ServerOrgActivity.class);
                intent.putExtra("uid" , m_entityDetail.m_ulAgencyid + "");
                jumpActivity(intent);
            }
        });

        // Opens the review list for this service, keyed by the record's service id.
        m_layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_entityDetail == null) return;
                Intent intent = new Intent(ServerDetailActivity.this , ServerEvaluationActivity.class);

                intent.putExtra("id" , m_entityDetail.m_szServiceid);
                jumpActivity(intent);
            }
        });

        // Toggles the favorite: not logged in leads to login, otherwise the current
        // m_bIsCollection decides whether the delete or the add request is sent for the record's
        // uid.
        m_layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((MyApplication)getApplication()).IsLogin()){
                    jumpActivity(new Intent(ServerDetailActivity.this , LoginActvity.class));
                }else if (m_entityDetail == null){
                    return;
                }else if (m_bIsCollection){
                    DeleteFavorite(m_entityDetail.m_szUid);
                }else {
                    AddFavorite(m_entityDetail.m_szUid);
                }
            }
        });


        // Opens a contact screen for the service's agency, but only for a logged-in user who has
        // the detail record loaded.
        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((MyApplication)getApplication()).IsLogin()){
                    jumpActivity(new Intent(ServerDetailActivity.this , LoginActvity.class));
                }else {
                    if (m_entityDetail != null) {
                        CMTool.jumpContact(ServerDetailActivity.this , m_entityDetail.m_ulAgencyid);
                    }
                }
            }
        });
    }


    @Override
    protected void loadData() {
        FetchFwtserviceId();
    }

    /**
     * Requests the full service record with the session id and takes the first entry of the
     * returned list as m_entityDetail, then fills the screen from it.
     */
    public void FetchFwtserviceId(){
        final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // Uses the same id rule as FetchFwtorder: the "id" extra when opened from the collection
        // list, otherwise the passed entity's uid.
        final String uid = m_isCollect ? m_id : (m_entity.m_szUid);
        MyApplication myApplication = (MyApplication)getApplication();
        Call<Object> call = iServerResource.FetchFwtserviceId(uid ,
                MyApplication.m_szSessionId);

        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // An empty parsed list leaves m_entityDetail null, so the screen keeps its blank
                // views and every click handler keeps returning early.
                if (!StringUtils.isEmpty(list)){
                    m_entityDetail = list.get(0);
                    setData();
                }
            }

            @Override
            public void onFailure(String string) {
                updateSuccessView();
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    toast("获取数据为空");
                    finish();
                }else {
                    toast("该服务不存在" );
                    finish();
                }


            }
        });
    }

    /**
     * Copies the loaded record into the views, sets the favorite icon, and then either places the
     * stored coordinates on the map or starts a geocode of the address.
     */
    private void setData(){
        if (m_entityDetail != null){
            m_textName.setText(m_entityDetail.m_szName);
            ImageLoaderUtil.defaultImage(m_image, m_entityDetail.m_szImage);
            m_textPrice.setText("￥" + StringUtils.getFormatDouble(m_entityDetail.m_szPrice) + "起");
            m_textGood.setText(StringUtils.getFormatDouble100(m_entityDetail.m_szGoodrate) + "%");
            m_textCount.setText(m_entityDetail.m_ulExchange + "次");
            String score = "";
            // Maps the merit code to a label: "1" is good, "2" is neutral, "3" is bad, and any
            // other value, including null, falls back to good.
            if ("1".equals("" + m_entityDetail.m_ulMerit)){
                score = "好评";
            }else if ("2".equals("" + m_entityDetail.m_ulMerit)){
                score = "中评";
            }else if ("3".equals("" + m_entityDetail.m_ulMerit)){
                score = "差评";
            }else {
                score = "好评";
            }
            m_textGoodTip.setText("综合评价：" + score);
            m_mRetingbar1.setRating(m_entityDetail.m_ulQuality);
            m_mRetingbar2.setRating(m_entityDetail.m_ulAttitude);
            m_textComment.setText("详细评价：" + m_entityDetail.m_szEvaluationcontent);
            // When both ratings are 0 and there is no review text, the rating block is hidden and
            // the tip reads "no reviews yet" instead of the merit label.
            if (m_entityDetail.m_ulQuality == 0.0f && m_entityDetail.m_ulAttitude == 0.0f
                    && StringUtils.isEmpty(m_entityDetail.m_szEvaluationcontent)) {
                m_textGoodTip.setText("综合评价：暂无评价");
                layoutAllComment.setVisibility(View.GONE);
            }
            m_textDetail.setText(m_entityDetail.m_szContent);
            m_textAddr.setText("地址：" + m_entityDetail.m_szAddress);
            // Only the exact string "1" counts as favorited; any other value, including null,
            // shows the icon as not favorited.
            m_bIsCollection = "1".equals(m_entityDetail.m_szIsCollection);
            updateFavorite();
            System.out.println("m_orgModel.latitude:"+ m_entityDetail.latitude);
            System.out.println("m_orgModel.longitude:"+ m_entityDetail.longitude);
            // Either coordinate being exactly 0.0 is treated as missing, so the address is
            // geocoded instead of being plotted at 0.
            if(0.0== m_entityDetail.latitude || 0.0 == m_entityDetail.longitude){
                // no coordinates: geocode the address, using the part before 市/县/区 as the city
                String city = "";
                String address = m_entityDetail.m_szAddress;
                // The first marker found wins in the order city, county, district: for "A市B区C路"
                // the city is "A", for "B县C镇" it is "B", and with none of these characters the
                // city stays empty.
                if(address.contains("市")){
                    city = address.substring(0,address.indexOf("市"));
                }
                else if(address.contains("县")){
                    city = address.substring(0,address.indexOf("县"));
                }
                else if(address.contains("区")){
                    city = address.substring(0,address.indexOf("区"));
                }
                // The geocoder is kept in a field so onDestroy can release it; its result arrives
                // in onGetGeoCodeResult.
                m_Search = GeoCoder.newInstance();
                m_Search.setOnGetGeoCodeResultListener(ServerDetailActivity.this);
                m_Search.geocode(new GeoCodeOption().city(city).address(address));
            }else {
                setData( m_entityDetail.latitude, m_entityDetail.longitude);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_detail;
    }

    /**
     * Sends an order request for the loaded service, with a notice text of the user's display name
     * plus "ordered your" plus the service name.
     */
    public void FetchFwtorder(){
        if(m_entityDetail != null) {
            MyApplication myApplication = (MyApplication)getApplication();
            String name = "";
            // The real name is preferred, and the nickname is used only when the real name is
            // empty.
            if(StringUtils.isEmpty(myApplication.GetLocalUserInfo().m_szRealName)){
                name = myApplication.GetLocalUserInfo().m_szNickName;
            }
            else {
                name = myApplication.GetLocalUserInfo().m_szRealName;
            }

            // Arguments are the session id, the agency receiving the order, the service id chosen
            // by the same rule as FetchFwtserviceId, the service name and the notice text.
            Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtorder(
                   MyApplication.m_szSessionId ,
                   m_entityDetail.m_ulAgencyid,
                   m_isCollect ? m_id : (m_entity.m_szUid),
                   m_entityDetail.m_szName,
                   name + "订购了您的" + m_entityDetail.m_szName);

            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> t) {
                    // "ok" means a new order was placed and "exist" means this user already
                    // ordered it; both point the user to their demand orders, and any other reply
                    // is shown as a failure.
                    if(t != null){
                        String ret = t.get("ret");
                        if(ret.equals("ok")){
                            toast("提交成功，请到我的订单->我的需求订单中查看");
                        }
                        else if(ret.equals("exist")){
                            toast("已经订购，请到我的订单->我的需求订单中查看");
                        }
                        else {
                            toast("提交失败");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        }
    }
    @Override
    protected void onPause() {
        // The MapView is paused and resumed along with the activity, as the map SDK requires of
        // its host.
        if (m_MapView != null){
            m_MapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (m_MapView != null){
            m_MapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map and the geocoder are destroyed and their fields set to null; the geocoder exists
        // only if setData had to look up the address.
        if (m_MapView != null){
            m_MapView.onDestroy();
            m_MapView = null;
        }
        if (m_Search != null){
            m_Search.destroy();
            m_Search = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed or empty lookup hides the map, since there is no location to show; success
        // plots the found coordinates through the same path as stored ones.
        if (result == null ||result.error != SearchResult.ERRORNO.NO_ERROR) {
            try{
                m_MapView.setVisibility(View.GONE);
            }catch(Exception e){
            }
        }
        else{
            setData(result.getLocation().latitude, result.getLocation().longitude);
        }
    }

    /**
     * Reverse geocoding is never started here, so this callback is left empty.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    /**
     * Handler given to the overlay manager; it does nothing, so marker events cause no action on
     * this screen.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object data, int position) {
        }
    };

    /**
     * Puts a single marker with the service icon at the given point and centers the map on it; any
     * exception thrown while building it is caught, leaving the map without a marker.
     */
    private void setData(double latitude, double longitude){
        try {
            Bitmap bmA = BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
            BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);
            List<OverlayOptions> list = new ArrayList<OverlayOptions>();

            LatLng latlng1 = new LatLng(latitude, longitude);
            Bundle bundle1 = new Bundle();
            // The marker gets an empty Bundle as extra info because it carries no data beyond its
            // position.
            OverlayOptions option1 = new MarkerOptions().position(latlng1).icon(bitmapA).extraInfo(bundle1);
            list.add(option1);

            // The overlay manager owns the marker list and also handles marker clicks on the map.
            LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
            overlayManager.setCustomListener(listener);
            overlayManager.setData(list);

            m_BaiduMap.setOnMarkerClickListener(overlayManager);
            overlayManager.addToMap();
            // zoomToSpan fits the map to the marker, and the load callback then sets zoom 16, so a
            // single point is not shown at an extreme zoom.
            overlayManager.zoomToSpan();

            m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
                    m_BaiduMap.setMapStatus(msu);
                }
            });
            // Any tap on the map or on a map point hides an open info window; returning false from
            // the point click leaves default handling in place.
            m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    m_BaiduMap.hideInfoWindow();
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    m_BaiduMap.hideInfoWindow();
                    return false;
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * Removes this service from the user's favorites under type "service", asking for login first;
     * only an "ok" reply clears the flag and resets the icon.
     */
    private void DeleteFavorite(String uid){
        if (!((MyApplication)getApplication()).IsLogin()){
            jumpActivity(new Intent(ServerDetailActivity.this , LoginActvity.class));
        }else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            MyApplication myApplication = (MyApplication)getApplication();
            Call<Object> call = iServerResource.DeleteFavorite(uid , "service" , MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> t) {
                    // Any other reply or a failure leaves m_bIsCollection true, so the icon keeps
                    // showing the service as favorited.
                    if(t != null && t.get("ret").equals("ok")){

                        m_bIsCollection = false;

                        updateFavorite();
                    }
                }

                @Override
                public void onFailure(String string) {

                }
            });
        }
    }

    /**
     * Adds this service to favorites under type "service", asking for login first.
     */
    private void AddFavorite(String uid){
        if (!((MyApplication)getApplication()).IsLogin()){
            jumpActivity(new Intent(ServerDetailActivity.this , LoginActvity.class));
        }else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            MyApplication myApplication = (MyApplication)getApplication();
            Call<Object> call = iServerResource.AddFavorite(uid , "service" , MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> t) {
                    // "ok" and "exist" both mean the service is now in favorites, so both set the
                    // flag and the icon; any other reply changes nothing.
                    if(t != null){
                        String ret = t.get("ret");
                        if(ret.equals("ok")){
                            toast("收藏成功");
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                        else if(ret.equals("exist")){
                            toast("已经收藏");
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String string) {

                }
            });
        }
    }

    /**
     * Shows the filled or outline favorite icon to match m_bIsCollection; it is called after the
     * record loads and after each successful favorite request.
     */
    public void updateFavorite(){
        if (m_bIsCollection){
            m_imageMsg.setImageResource(R.mipmap.icon_collect_true);
        }else {
            m_imageMsg.setImageResource(R.mipmap.icon_collect);
        }
    }

    /**
     * Returns RESULT_OK with the current favorite flag under "m_bIsCollection", so the caller can
     * learn whether the user favorited or unfavorited the service while this screen was open.
     */
    @Override
    public void onBtnCancel() {
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection" , m_bIsCollection);
        setResult(RESULT_OK, intent );
        super.onBtnCancel();

    }
}
