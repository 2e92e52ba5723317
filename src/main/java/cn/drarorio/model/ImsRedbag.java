/*
 * Maps one red-bag record from CmdPacket attributes. parse turns a list of serialized strings into
 * such records by loading each string into its own CmdPacket first.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsRedbag {
    public long m_ulID;
	public String m_szTitle;
	public String m_szMoney;
	public long m_ulAddtime;
    public long m_ulEndtime;
    public long m_ulUserid;

    public ImsRedbag() {
    }

    public ImsRedbag(CmdPacket cmdPacket){
        m_ulID = cmdPacket.GetAttribUL("id");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szMoney = cmdPacket.GetAttrib("money");
        // The add time is read from the "time" key, not from "addtime".
        m_ulAddtime = cmdPacket.GetAttribUL("time");
        m_ulEndtime = cmdPacket.GetAttribUL("endtime");
        m_ulUserid = cmdPacket.GetAttribUL("userid");
    }

    /**
     * Each element is cast to String, so a non-String element throws ClassCastException. An empty
     * input gives an empty list, and the output keeps the input order.
     */
    public static List<ImsRedbag> parse(ArrayList jsonArray ) {
        List<ImsRedbag> list = new ArrayList<ImsRedbag>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsRedbag entity = new ImsRedbag(cmdPacket);
            list.add(entity);
        }
        return list;
    }

}
