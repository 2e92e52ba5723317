/*
 * Maps one shown red-bag entry, with the receiver's nickname and the red envelope it belongs to,
 * from CmdPacket attributes. parse builds a list of entries from serialized strings, one fresh
 * CmdPacket per string.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsRedbagShow {
    public long m_ulRedenvelopeId;
    public long m_ulID;
	public String m_szTitle;
	public String m_szNickName;
	public String m_szMoney;
    public long m_ulTime;
    public long m_ulUserid;

    public ImsRedbagShow() {
    }

    /**
     * Each field is read by its own key; m_ulRedenvelopeId uses the camel-case key
     * "redenvelopeId", unlike the all-lowercase keys used elsewhere.
     */
    public ImsRedbagShow(CmdPacket cmdPacket){
        m_ulID = cmdPacket.GetAttribUL("id");
        m_szNickName = cmdPacket.GetAttrib("nickname");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szMoney = cmdPacket.GetAttrib("money");
        m_ulTime = cmdPacket.GetAttribUL("time");
        m_ulUserid = cmdPacket.GetAttribUL("userid");
        m_ulRedenvelopeId = cmdPacket.GetAttribUL("redenvelopeId");
    }

    /**
     * Elements are cast to String, so anything else throws ClassCastException. The result keeps
     * the input order and is empty for an empty input.
     */
    public static List<ImsRedbagShow> parse(ArrayList jsonArray ) {
        List<ImsRedbagShow> list = new ArrayList<ImsRedbagShow>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsRedbagShow entity = new ImsRedbagShow(cmdPacket);
            list.add(entity);
        }
        return list;
    }

}
