/*
 * Turns the element list of a REST reply into CmdPacket objects and then into model lists. It
 * parses each string element with CmdPacket.SetString and wraps every packet in the matching model
 * constructor. Some lists are passed raw to the model's own parse method. The detail method
 * instead sorts packets into a map by which id attribute they carry.
 */
package cn.drarorio.utils.cmdpacket;

import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsExpertInfo;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.model.ImsMyCoin;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsPolicyAlert;
import cn.drarorio.model.ImsTechnologyInfo;
import cn.drarorio.model.ImsUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a REST reply (the raw Gson list, one packet text per element) into packets or models.
 * Each element must be a String.
 */
public class CmdPacketToModel
{
    /**
     * Every element is cast to String, so any other element type throws ClassCastException. A null
     * element yields an empty packet, because SetString resets the packet and returns early.
     * Output order matches input order.
     */
    public static List<CmdPacket> onFetchCmdPacket(ArrayList jsonArray)
    {
        List<CmdPacket> list = new ArrayList<CmdPacket>();
        for (int i = 0; i < jsonArray.size(); i++)
        {
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString((String) jsonArray.get(i));
            list.add(cmdPacket);
        }
        return list;
    }

    public static List<ImsUserInfo> onFetchSearchUserInfo(BaseActivity activity, ArrayList jsonArray)
    {
        List<ImsUserInfo> list = new ArrayList<ImsUserInfo>();
        // One model per element, in reply order.
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsUserInfo(cmdPacket));
        return list;
    }

    public static List<ImsExpertInfo> onFetchExpert(ArrayList jsonArray)
    {
        List<ImsExpertInfo> list = new ArrayList<ImsExpertInfo>();
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsExpertInfo(cmdPacket));
        return list;
    }

    public static List<ImsTechnologyInfo> onFetchTechnology(ArrayList jsonArray)
    {
        List<ImsTechnologyInfo> list = new ArrayList<ImsTechnologyInfo>();
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsTechnologyInfo(cmdPacket));
        return list;
    }

    public static List<ImsNews> onFetchImsNews(ArrayList jsonArray)
    {
        // Skips onFetchCmdPacket and gives the raw list to ImsNews.parse, as the other two ImsNews
        // list methods below also do.
        return ImsNews.parse(jsonArray);
    }

    public static List<ImsNews> onFetchNewsRecommendList(ArrayList jsonArray)
    {
        return ImsNews.parse(jsonArray);
    }

    public static List<ImsNews> onFetchPopCmdPacketToImsNews(ArrayList jsonArray)
    {
        return ImsNews.parse(jsonArray);
    }

    public static List<ImsNews> onFetchNewsInterpretation(ArrayList jsonArray)
    {
        List<ImsNews> list = new ArrayList<ImsNews>();
        // Uses the two-argument ImsNews constructor with true, unlike the three raw-list ImsNews
        // methods above.
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsNews(cmdPacket, true));
        return list;
    }

    public static List<ImsNewsAlert> onFetchNewsAlert(ArrayList jsonArray)
    {
        // Parsing is left to ImsNewsAlert.parse on the raw list.
        return ImsNewsAlert.parse(jsonArray);
    }

    public static List<ImsPolicyAlert> onFetchPolicyAlert(ArrayList jsonArray)
    {
        // Parsing is left to ImsPolicyAlert.parse on the raw list.
        return ImsPolicyAlert.parse(jsonArray);
    }

    public static List<ImsMyCoin> OnfechCoin(ArrayList jsonArray)
    {
        List<ImsMyCoin> list = new ArrayList<ImsMyCoin>();
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsMyCoin(cmdPacket));
        return list;
    }

    public static List<ImsMeeting> onFetchMeeting(ArrayList jsonArray)
    {
        List<ImsMeeting> list = new ArrayList<ImsMeeting>();
        // One ImsMeeting per packet. Fields are read inside the model from the packet's
        // attributes.
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsMeeting(cmdPacket));
        return list;
    }

    public static List<ImsMeetingTicket> onFetchMeetingTicket(ArrayList jsonArray)
    {
        List<ImsMeetingTicket> list = new ArrayList<ImsMeetingTicket>();
        // One ImsMeetingTicket per packet, in reply order.
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
            list.add(new ImsMeetingTicket(cmdPacket));
        return list;
    }

    /**
     * The detail reply holds the meeting packet (it has "meetingid") and the creator's user
     * packet (it has "userid"): keys "meeting" and "userinfo"; either may be absent.
     */
    public static Map<String, Object> onFetchMeetingDetail(ArrayList jsonArray)
    {
        // Only two keys can appear, so the map stays empty when no packet qualifies.
        Map<String, Object> map = new HashMap<String, Object>();
        for (CmdPacket cmdPacket : onFetchCmdPacket(jsonArray))
        {
            // The meetingid test comes first, so a packet with both ids counts as the meeting. A
            // packet with neither is skipped. When several packets match the same key, the last
            // one wins. For example, a reply of [meeting packet, user packet, user packet] keeps
            // the second user packet.
            if (cmdPacket.GetAttrib("meetingid").length() > 0)
                map.put("meeting", new ImsMeeting(cmdPacket));
            else if (cmdPacket.GetAttrib("userid").length() > 0)
                map.put("userinfo", new ImsUserInfo(cmdPacket));
        }
        return map;
    }
}
