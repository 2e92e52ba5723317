/*
 * Shows a map of service agencies in one city, centred on the device location, and opens an agency
 * page when a marker is tapped. initVariables picks the city and initViews configures and centres
 * the map. loadData fetches up to 100 agencies, and setMarkers turns those with coordinates into
 * markers through LiOverlayManager. The activity's onPause, onResume and onDestroy are forwarded
 * to the MapView.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.LiOverlayManager;
import cn.drarorio.viewModel.UtilModel;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务地图：以当前定位为中心，标出所在城市的服务机构；点标注进入机构页。
 * 返回时把地图所在城市以 "city" 交给 ServerActivity（请求码1000，与城市列表相同）。
 */
public class ServerMapActivity extends BaseActivity {

    /**
     * Null until initViews; the lifecycle overrides check for null because onDestroy clears it.
     */
    private MapView m_MapView = null;
    private BaiduMap m_BaiduMap = null;
    /** 地图所在城市：定位城市，没有定位时沿用服务通当前城市，再没有就是全国 */
    private String m_szCity = "";
    /**
     * Replaced wholesale by each successful fetch and read by setMarkers.
     */
    private List<ServerOrgEntity> m_lists = new ArrayList<ServerOrgEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Baidu SDK must be initialised with the application context before a MapView is
        // created, so this runs ahead of super.onCreate.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Fallback order: the located city, then ServerActivity's current city, then 全国.
        if (!StringUtils.isEmpty(MyApplication.m_szLocationCity)) {
            m_szCity = MyApplication.m_szLocationCity;
        } else if (!StringUtils.isEmpty(ServerActivity.m_City)) {
            m_szCity = ServerActivity.m_City;
        } else {
            m_szCity = "全国";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务地图");
        setSubtitle(m_szCity);

        m_MapView = (MapView) findViewById(R.id.m_mapview);
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        // Zoom is set first; the recentring below keeps that level.
        m_BaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.0f));
        // A zero latitude or longitude is taken as no fix, leaving the map at its default centre.
        if (MyApplication.m_ulatitude != 0 && MyApplication.m_ulongitude != 0) {
            m_BaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude)));
        }
    }

    @Override
    protected void loadData() {
        FetchFwtagency();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_map_detail;
    }

    /**
     * 城市内的服务机构（“全国”不限城市）
     */
    private void FetchFwtagency() {
        // 全国 becomes an empty city so the request is not tied to one city; otherwise a trailing 市
        // is stripped, e.g. "广州市" becomes "广州".
        String cityTemp = "全国".equals(m_szCity) ? "" : m_szCity;
        if (cityTemp.endsWith("市")) {
            cityTemp = cityTemp.substring(0, cityTemp.length() - 1);
        }
        // Offset 0, page size 100; only this single page is fetched.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtagency(0, 100, "2", cityTemp, ServerActivity.m_kind1, "", "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                // setMarkers runs only after a successful parse.
                m_lists = ServerOrgEntity.parse(jsonArray);
                setMarkers();
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();
                // Any failure, including an empty result, shows this toast and adds no markers.
                toast("附近暂无服务机构");
            }
        });
    }

    /**
     * 有坐标的机构各放一个标注，标注带机构id和名称
     */
    private void setMarkers() {
        // Any exception while building the overlay is caught and ignored, leaving the map as it
        // was.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            List<OverlayOptions> list = new ArrayList<OverlayOptions>();
            for (ServerOrgEntity entity : m_lists) {
                // Agencies with a zero latitude or longitude are skipped, so only located ones get
                // a marker.
                if (0.0 == entity.latitude || 0.0 == entity.longitude) {
                    continue;
                }
                // This bundle rides on the marker and comes back as data in listener when the
                // marker is tapped.
                Bundle bundle = new Bundle();
                bundle.putString("uid", entity.m_szUid);
                bundle.putString("orgname", entity.m_szAgencyName);
                list.add(new MarkerOptions().position(new LatLng(entity.latitude, entity.longitude)).icon(icon).extraInfo(bundle));
            }

            // The overlay manager is also the map's marker-click listener, which routes taps to
            // listener; zoomToSpan then fits the view around the added markers.
            LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
            overlayManager.setCustomListener(listener);
            overlayManager.setData(list);
            m_BaiduMap.setOnMarkerClickListener(overlayManager);
            overlayManager.addToMap();
            overlayManager.zoomToSpan();
        } catch (Exception e) {
        }
    }

    /**
     * 点中标注：打开该机构
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object data, int position) {
            // data is the marker's extra bundle from setMarkers, so uid and orgname are forwarded
            // to ServerOrgActivity.
            Bundle bundle = (Bundle) data;
            Intent intent = new Intent(ServerMapActivity.this, ServerOrgActivity.class);
            intent.putExtra("uid", bundle.getString("uid"));
            intent.putExtra("orgname", bundle.getString("orgname"));
            jumpActivity(intent);
        }
    };

    @Override
    public void onBtnCancel() {
        // The result is set before delegating to the base cancel handling, so the caller gets the
        // map's city under "city".
        Intent intent = new Intent();
        intent.putExtra("city", m_szCity);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }

    @Override
    protected void onPause() {
        if (m_MapView != null) {
            m_MapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (m_MapView != null) {
            m_MapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The reference is nulled so the null checks in later lifecycle calls skip the destroyed
        // view.
        if (m_MapView != null) {
            m_MapView.onDestroy();
            m_MapView = null;
        }
        super.onDestroy();
    }
}
