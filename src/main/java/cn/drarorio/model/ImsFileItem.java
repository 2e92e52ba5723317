/*
 * Describes one stored file entry (owner, type, modification time, group, delete mark, parent,
 * name, length, id and member) filled by key from a CmdPacket. parse builds a list of these
 * entries from a list of strings. The class has no parcel support.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsFileItem {
    public long m_ulUserID;
    public String m_szUserName;
    public long m_ulFileType;
    public long m_ulMotifyTime;
    public long m_ulGroupID;
    public long m_ulDelete;
    public long m_ulParentID;
    public String m_szFileName;
    public long m_ulFileLength;
    public long m_ulFileID;
    public String m_szPath;
    public long m_ulMemberID;

    public ImsFileItem(CmdPacket cmdPacket) {
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_szUserName = cmdPacket.GetAttrib("username");
        m_ulFileType = cmdPacket.GetAttribUL("filetype");
        // The field spelled Motify is read from the key modifytime.
        m_ulMotifyTime = cmdPacket.GetAttribUL("modifytime");
        m_ulGroupID = cmdPacket.GetAttribUL("groupid");
        m_ulDelete = cmdPacket.GetAttribUL("delete");
        m_ulParentID = cmdPacket.GetAttribUL("parentid");
        m_szFileName = cmdPacket.GetAttrib("filename");
        m_ulFileLength = cmdPacket.GetAttribUL("filelength");
        m_ulFileID = cmdPacket.GetAttribUL("fileid");
        m_ulMemberID = cmdPacket.GetAttribUL("memberid");
    }

    /**
     * Each element must be a String because it is cast before use. Each one gets its own CmdPacket
     * through SetString, so the output keeps the input order and size, and an empty list gives an
     * empty list.
     */
    public static List<ImsFileItem> parse(ArrayList jsonArray) {
        List<ImsFileItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsFileItem entity = new ImsFileItem(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    public ImsFileItem() {
    }
}
