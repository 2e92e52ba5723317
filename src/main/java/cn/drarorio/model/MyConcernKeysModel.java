/*
 * Sorts a list of packet strings by each packet's groupid into a province, a department with its
 * ID, and three lists of MyConcernModel.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;

public class MyConcernKeysModel {

    /**
     * Fields start as empty strings and empty lists, so a group absent from the input leaves its
     * field empty rather than null.
     */
    public String m_szProvince = "";
    public String m_szDepartment = "";
    public String m_szDepartmentID = "";
    public ArrayList<MyConcernModel> m_listRank = new ArrayList<>();
    public ArrayList<MyConcernModel> m_listOffice = new ArrayList<>();
    public ArrayList<MyConcernModel> m_listKeys = new ArrayList<>();

    public MyConcernKeysModel() {

    }

    public MyConcernKeysModel(ArrayList s) {
        for (int i = 0; i < s.size(); i++) {
            String strJson = (String) s.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            long groupid = cmdPacket.GetAttribUL("groupid");
            // The long groupid is narrowed to int and picks the target. -1 sets the province, 0
            // sets the department name and ID, and 1, 2 and 3 append to the rank, office and key
            // lists. Any other value is ignored; for example, groupid 2 adds an entry to
            // m_listOffice. A later -1 or 0 packet overwrites the value from an earlier one.
            switch ((int) groupid) {
                case -1:
                    m_szProvince = cmdPacket.GetAttrib("name");
                    break;
                case 0:
                    m_szDepartment = cmdPacket.GetAttrib("name");
                    m_szDepartmentID = cmdPacket.GetAttrib("id");
                    break;
                case 1:
                    m_listRank.add(new MyConcernModel(cmdPacket));
                    break;
                case 2:
                    m_listOffice.add(new MyConcernModel(cmdPacket));
                    break;
                case 3:
                    m_listKeys.add(new MyConcernModel(cmdPacket));
                    break;
                default:
                    break;
            }

        }
    }


}
