/*
 * Keeps a list of marker options for a Baidu map and the overlays created from them, and turns
 * marker clicks into ICustomListener calls. setData only stores the options. addToMap removes the
 * overlays it added before and adds fresh ones in list order, so an overlay's index matches the
 * index of its options. onMarkerClick reports that index.
 */
package cn.drarorio.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import cn.drarorio.interfaces.ICustomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物管理：把一组标注加到百度地图上，点中标注时回调 ICustomListener
 * (what 0, object 标注的 extraInfo Bundle, param 标注在 setData 列表中的序号)。
 */
public class LiOverlayManager implements BaiduMap.OnMarkerClickListener {

    private BaiduMap m_baiduMap;
    private ICustomListener m_listener;
    private List<OverlayOptions> m_listOptions = new ArrayList<OverlayOptions>();
    private List<Overlay> m_listOverlays = new ArrayList<Overlay>();

    public LiOverlayManager(BaiduMap baiduMap) {
        m_baiduMap = baiduMap;
    }

    public void setCustomListener(ICustomListener listener) {
        m_listener = listener;
    }

    public void setData(List<OverlayOptions> list) {
        // A null list becomes an empty list, so a later addToMap only clears the overlays added
        // before.
        m_listOptions = list == null ? new ArrayList<OverlayOptions>() : list;
    }

    /** 把 setData 的标注加到地图上 */
    public void addToMap() {
        // Removes what the last addToMap added, so repeated calls don't stack duplicate markers.
        for (Overlay overlay : m_listOverlays) {
            overlay.remove();
        }
        m_listOverlays.clear();
        for (OverlayOptions options : m_listOptions) {
            m_listOverlays.add(m_baiduMap.addOverlay(options));
        }
    }

    /**
     * 缩放地图以显示全部标注。地图替身没有可缩放的视图，这里不做事。
     */
    public void zoomToSpan() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int nIndex = m_listOverlays.indexOf(marker);
        // Returns false for markers this manager didn't add, leaving those clicks to other
        // handling.
        if (nIndex < 0) {
            return false;
        }
        if (m_listener != null) {
            m_listener.onCustomListener(0, marker.getExtraInfo(), nIndex);
        }
        return true;
    }
}
