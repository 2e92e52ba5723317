/*
 * Describes one home page advert: its type, image address, jump target, target window and an inner
 * parameter object. All of these are read and written through plain getters and setters.
 */
package cn.drarorio.model;

public class HomeAD {
    /**
     * 主页广告类别
     */
    public String m_strType;
    //广告图地址
    public String m_strImage;
    //跳转地址
    public String m_strPacket;
    //跳转窗口
    public String m_strTarget;
    //参数
    public MapParamaters m_mapParamaters = new MapParamaters();

    public String getStrType() {
        return m_strType;
    }

    public void setStrType(String mStrType) {
        this.m_strType = mStrType;
    }

    public String getStrImage() {
        return m_strImage;
    }

    public void setStrImage(String mStrImage) {
        this.m_strImage = mStrImage;
    }

    public String getStrPacket() {
        return m_strPacket;
    }

    public void setStrPacket(String mStrPacket) {
        this.m_strPacket = mStrPacket;
    }

    public String getStrTarget() {
        return m_strTarget;
    }

    public void setStrTarget(String mStrTarget) {
        this.m_strTarget = mStrTarget;
    }

    public MapParamaters getMapParamaters() {
        return m_mapParamaters;
    }

    /**
     * Replaces the instance that the field initializer created. Passing null makes
     * getMapParamaters return null.
     */
    public void setMapParamaters(MapParamaters mMapParamaters) {
        this.m_mapParamaters = mMapParamaters;
    }

    /**
     * Because this is an inner, non-static class, each instance needs an enclosing HomeAD. The
     * field initializer above creates one for every HomeAD.
     */
    public class MapParamaters {
        public String idName;
        public String meetingid;

        public String getIdName() {
            return idName;
        }

        public void setIdName(String mIdName) {
            this.idName = mIdName;
        }

        public String getMeetingid() {
            return meetingid;
        }

        public void setMeetingid(String mMeetingid) {
            this.meetingid = mMeetingid;
        }
    }
}
