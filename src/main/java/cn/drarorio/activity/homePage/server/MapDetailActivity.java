/*
 * Looks up a street address on a Baidu map and marks where it is. The address and city come from
 * the launching Intent's extras, and initViews sends them to a GeoCoder as a forward geocoding
 * request. The answer arrives later in onGetGeoCodeResult, which passes the coordinates to setData
 * to draw a single marker through LiOverlayManager. The lifecycle overrides pass pause, resume and
 * destroy on to the MapView and release the GeoCoder.
 */
package cn.drarorio.activity.homePage.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.view.LiOverlayManager;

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

/**
 * 地图详情
 */
public class MapDetailActivity  extends BaseActivity implements OnGetGeoCoderResultListener {
	/**
	 * Created in initViews and destroyed and nulled in onDestroy; this activity is its result
	 * listener.
	 */
	GeoCoder     m_Search = null;                                //地址解析 (将街道解析为地理编码)
	BitmapDescriptor					m_CurrentMarker;  //定位图层地标
	private MapView		 m_MapView = null;		                        //地图控件
	private BaiduMap	 m_BaiduMap = null;		                            //地图
	private String m_Address = "";
	private String m_City = "";
	/**
	 * 当前定位方向
	 */
	private MyLocationConfiguration.LocationMode                m_CurrentMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// getStringExtra returns null when the extra is absent, so a caller that omits "address"
		// or "city" sends null into the geocode option.
		m_Address = getIntent().getStringExtra("address");
		m_City = getIntent().getStringExtra("city");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("地点");
		updateSuccessView();
		
		//初始化地图控件
		m_MapView = (MapView) findViewById(R.id.m_mapview);
		m_BaiduMap = m_MapView.getMap();
		//开启定位图层
		m_BaiduMap.setMyLocationEnabled(true);
		//默认为普通地图,卫星地图：MAP_TYPE_SATELLITE  普通图：MAP_TYPE_NORMAL
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// NORMAL mode with no direction and a null custom icon; the location layer is switched on
		// but nothing here feeds it a position.
		m_CurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
		m_CurrentMarker = null;
		m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				m_CurrentMode, false, m_CurrentMarker));

		
		//地图初始化
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		// Zoom level 16 is applied before any result exists, so the map opens at street scale.
		m_BaiduMap.setMapStatus(msu);
		
		//初始化查询服务： 创建地址解析器实例
		m_Search = GeoCoder.newInstance();
		//设置查询结果监听者
		m_Search.setOnGetGeoCodeResultListener(this);
		//发起地理编码检索
	    m_Search.geocode(new GeoCodeOption().city(m_City).address(m_Address));

	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_map_detail;
	}

	@Override
	protected void onPause() {
		// The null checks matter because onDestroy sets m_MapView to null.
		if(m_MapView!=null){
		 m_MapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(m_MapView!=null){
		 m_MapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view and the geocoder are released and nulled so the later null checks skip
		// them.
		if(m_MapView!=null){
		m_MapView.onDestroy();
		m_MapView = null;
		}
		if(m_Search!=null){
		m_Search.destroy();
		m_Search = null;
		}
		super.onDestroy();
	}
	/**
	 * 地理编码查询(正地理编码)结果回调
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A missing result or any error code other than NO_ERROR only shows a toast, and the map
		// stays unmarked at zoom 16.
		if (result==null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapDetailActivity.this, "抱歉，未能定位到位置", Toast.LENGTH_LONG).show();
			return ;
		}
		setData(result.getLocation().latitude, result.getLocation().longitude);

	}
	/**
	 * 逆地理编码查询结果回调
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
	}

	/**
	 * 设置数据
	 */
	private void setData(double lat,double lon)
	{
		try {
			// The marker bitmap is decoded again on each call.
			Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
			
			List<OverlayOptions> list = new ArrayList<OverlayOptions>();
			LatLng point = new LatLng(lat,lon);
			//构建MarkerOption，用于在地图上添加Marker  
			Bundle bundle = new Bundle();
			// The marker carries an empty Bundle as its extra info.
			OverlayOptions options = new MarkerOptions().position(point).icon(icon).extraInfo(bundle);
			list.add(options);

			// The overlay manager owns the marker list and is also registered as the map's
			// marker-click listener.
			LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
			overlayManager.setCustomListener(listener);
			overlayManager.setData(list);
			//覆盖物点击监听
			m_BaiduMap.setOnMarkerClickListener(overlayManager);
			overlayManager.addToMap();
			
			// zoomToSpan fits the view to the markers, but when the map finishes loading the
			// callback below forces zoom 16 again.
			overlayManager.zoomToSpan();

			//地图加载完毕回调
			m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
			{
				@Override
				public void onMapLoaded()
				{
					//加载完毕后重设缩放级别
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
					m_BaiduMap.setMapStatus(msu);
				}
			});
			
			// A tap on blank map or on a POI closes any open info window.
			m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
			{
				@Override
				public boolean onMapPoiClick(MapPoi mapPoi)
				{
					m_BaiduMap.hideInfoWindow();
					return false;
				}
				@Override
				public void onMapClick(LatLng latLng)
				{
					m_BaiduMap.hideInfoWindow();
				}
			});
		}catch (Exception e)
		{
		}
	}


	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object data, int position) {

		}
	};
}
