/*
 * Loads one agency's detail and its qualifications, fills this fragment's fields and the host
 * ServerOrgActivity's header, and shows the agency on a small map. loadData starts both requests
 * one after the other, and each completes on its own. The detail callback keeps the first parsed
 * entity in m_orgModel and calls setData. setData either places a marker from stored coordinates
 * or geocodes the address, in which case the marker is placed in onGetGeoCodeResult. The
 * qualification callback rebuilds its own rows independently. The map view and geocoder are
 * released in onDestroy.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.model.ServerOrgZizhiEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.LiOverlayManager;
import cn.drarorio.viewModel.UtilModel;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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

import retrofit2.Call;

/**
 * 服务企业 机构/团队：机构简介、联系方式、地图位置和资质。
 * 取到的机构名、头像和收藏状态也写回宿主 ServerOrgActivity 的标题区。
 */
public class ServerOrgFragment extends BaseFragment implements OnGetGeoCoderResultListener {

    /**
     * Host page whose header views and favourite flag setData writes; the cast requires this
     * fragment to live inside ServerOrgActivity.
     */
    private ServerOrgActivity m_Context;
    /**
     * Agency id from the "id" argument, used by both requests.
     */
    private String m_szOrgId = "";
    /**
     * Null until the detail request returns a non-empty list; the call button checks it before
     * use.
     */
    private ServerOrgEntity m_orgModel;

    private TextView m_textMainService;
    private TextView m_textGood;
    private TextView m_textTelephone;
    private LinearLayout m_layoutCall;
    private TextView m_textAddress;
    private TextView m_textBrief;
    /**
     * Whole qualification section, hidden when there is nothing to show; rows go into
     * m_layoutView.
     */
    private LinearLayout m_layoutZizhi;
    private LinearLayout m_layoutView;

    private MapView m_MapView;
    private BaiduMap m_BaiduMap;
    /**
     * Created only when the agency has no stored coordinates, and destroyed in onDestroy.
     */
    private GeoCoder m_Search;

    @Override
    protected void initVariables() {
        // Requires the fragment to be created with arguments holding "id".
        m_szOrgId = getArguments().getString("id");
        m_Context = (ServerOrgActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textMainService = (TextView) getViewById(R.id.text_mainservice);
        m_textGood = (TextView) getViewById(R.id.text_good);
        m_textTelephone = (TextView) getViewById(R.id.text_telephone);
        m_layoutCall = (LinearLayout) getViewById(R.id.layout_call);
        m_textAddress = (TextView) getViewById(R.id.text_address);
        m_textBrief = (TextView) getViewById(R.id.text_brief);
        m_layoutZizhi = (LinearLayout) getViewById(R.id.layout_zizhi);
        m_layoutView = (LinearLayout) getViewById(R.id.layout_view);

        m_MapView = (MapView) getViewById(R.id.m_mapview);
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        // Close zoom suited to a single location, set before any marker exists.
        m_BaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));

        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the detail has loaded.
                if (m_orgModel == null) {
                    return;
                }
                // 手机优先，其次座机；都没有则提示
                String phone;
                if (!StringUtils.isEmpty(m_orgModel.m_szMobile)) {
                    phone = m_orgModel.m_szMobile;
                } else if (!StringUtils.isEmpty(m_orgModel.m_szTelephone)) {
                    phone = m_orgModel.m_szTelephone;
                } else {
                    toast("该服务机构未留电话");
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    @Override
    protected void loadData() {
        // Two independent requests; either may finish first, and the qualification rows do not
        // depend on m_orgModel.
        FetchOrgDetail();
        FetchQualification();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_server_org;
    }

    /**
     * 机构详情
     */
    private void FetchOrgDetail() {
        // The session id goes along with the agency id, and the collection flag in the reply
        // drives the host's favourite state.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtOrgDetail(m_szOrgId, MyApplication.m_szSessionId);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                List<ServerOrgEntity> list = ServerOrgEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(list)) {
                    // Only the first entity is used; an empty list leaves the page unfilled.
                    m_orgModel = list.get(0);
                    setData();
                }
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();
            }
        });
    }

    /**
     * 机构资质
     */
    private void FetchQualification() {
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtQualification(m_szOrgId);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Cleared first so a repeated load does not duplicate rows.
                m_layoutView.removeAllViews();
                List<ServerOrgZizhiEntity> list = ServerOrgZizhiEntity.parse(jsonArray);
                for (int i = 0; i < list.size(); i++) {
                    ServerOrgZizhiEntity entity = list.get(i);
                    // One row per qualification, showing its image, title, content and creation
                    // time.
                    View convertView = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_org_zizhi, null);
                    ImageLoaderUtil.defaultImage((ImageView) ViewHolder.get(convertView, R.id.image), entity.m_szImage);
                    ((TextView) ViewHolder.get(convertView, R.id.text_title)).setText(entity.m_szTitle);
                    ((TextView) ViewHolder.get(convertView, R.id.text_content)).setText(entity.m_szContent);
                    ((TextView) ViewHolder.get(convertView, R.id.text_time)).setText(entity.m_szCreatetime);
                    m_layoutView.addView(convertView);
                }
                // The section is shown only when at least one qualification was parsed.
                m_layoutZizhi.setVisibility(StringUtils.isEmpty(list) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                // Any failure hides the whole section.
                m_layoutZizhi.setVisibility(View.GONE);
            }
        });
    }

    private void setData() {
        // 标题区的头像、名称和收藏状态属于宿主页面
        ImageLoaderUtil.defaultImage(m_Context.m_imageHead, m_orgModel.m_szImage);
        m_Context.m_textOrgName.setText(m_orgModel.m_szAgencyName);
        // Only the string "1" counts as collected; any other value, including null, means not
        // collected.
        m_Context.m_bIsCollection = "1".equals(m_orgModel.m_szIsCollection);
        // Called after the flag is assigned so the host's favourite view reflects the new value.
        m_Context.updateFavorite();

        m_textMainService.setText("主营服务：" + m_orgModel.m_szMainService);
        // Shows the value from getFormatDouble100 followed by a percent sign.
        m_textGood.setText("好评率：" + StringUtils.getFormatDouble100(m_orgModel.m_dGoodRate) + "%");
        // Mobile is shown when present, otherwise the landline, in the same order the call button
        // dials.
        m_textTelephone.setText(StringUtils.isEmpty(m_orgModel.m_szMobile) ? m_orgModel.m_szTelephone : m_orgModel.m_szMobile);
        m_textAddress.setText("地址：" + m_orgModel.m_szAddress);
        m_textBrief.setText(m_orgModel.m_szBrief);

        // 没有坐标时按地址解析位置，城市取地址里“市/县/区”之前的部分
        if (0.0 == m_orgModel.latitude || 0.0 == m_orgModel.longitude) {
            // A null address becomes "" so the contains and substring calls below work on it.
            String address = m_orgModel.m_szAddress == null ? "" : m_orgModel.m_szAddress;
            String city = "";
            // The first of 市, 县, 区 found in that order wins, and the city is the text before it,
            // e.g. "宁波市海曙区…" gives "宁波". With none of them, city stays "" and the full address is
            // still geocoded.
            if (address.contains("市")) {
                city = address.substring(0, address.indexOf("市"));
            } else if (address.contains("县")) {
                city = address.substring(0, address.indexOf("县"));
            } else if (address.contains("区")) {
                city = address.substring(0, address.indexOf("区"));
            }
            // The geocoder answers asynchronously through onGetGeoCodeResult on this fragment.
            m_Search = GeoCoder.newInstance();
            m_Search.setOnGetGeoCodeResultListener(this);
            m_Search.geocode(new GeoCodeOption().city(city).address(address));
        } else {
            // Stored coordinates are used directly, with no geocoding.
            setMarker(m_orgModel.latitude, m_orgModel.longitude);
        }
    }

    /**
     * 在机构位置放一个标注
     */
    private void setMarker(double latitude, double longitude) {
        // Any exception while building the marker is caught and ignored.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            List<OverlayOptions> list = new ArrayList<OverlayOptions>();
            // An empty extra bundle; the tap handler below does nothing, so the marker is
            // display-only.
            list.add(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(icon).extraInfo(new Bundle()));

            LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
            overlayManager.setCustomListener(new ICustomListener() {
                @Override
                public void onCustomListener(int type, Object data, int position) {
                }
            });
            overlayManager.setData(list);
            m_BaiduMap.setOnMarkerClickListener(overlayManager);
            overlayManager.addToMap();
            // Fits the view around the single marker.
            overlayManager.zoomToSpan();
        } catch (Exception e) {
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // 解析不到位置时不显示地图
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // m_MapView is null once onDestroy has run.
            if (m_MapView != null) {
                m_MapView.setVisibility(View.GONE);
            }
        } else {
            setMarker(result.getLocation().latitude, result.getLocation().longitude);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }

    @Override
    public void onPause() {
        if (m_MapView != null) {
            m_MapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (m_MapView != null) {
            m_MapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Both the map view and the geocoder are released and their references nulled, so later
        // null checks skip them.
        if (m_MapView != null) {
            m_MapView.onDestroy();
            m_MapView = null;
        }
        if (m_Search != null) {
            m_Search.destroy();
            m_Search = null;
        }
        super.onDestroy();
    }
}
