/*
 * Describes one file attached to a news item: its name, path, URL, length, owning news ID, and
 * download and forward counts. The values are read from CmdPacket attributes, or left at their
 * defaults by the empty constructor.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class ImsNewsFile
{
    public long m_ulFileID;
    public String m_strFileName;
    public String m_strFilePath;
    public String m_strFileUrl;
    public long m_ulFileLength;
    public long m_ulNewsID;
    public long m_ulDownload;
    public long m_ulForward;
    
    public ImsNewsFile()
    {
    	
    }

	public ImsNewsFile(CmdPacket cmdPacket)
	{
		m_ulFileID = cmdPacket.GetAttribUL("fileid");
	    m_strFileName = cmdPacket.GetAttrib("filename"); 
	    m_strFilePath = cmdPacket.GetAttrib("filepath"); 
	    m_strFileUrl = cmdPacket.GetAttrib("fileurl"); 
	    
	    m_ulFileLength = cmdPacket.GetAttribUL("filelength"); 
	    m_ulNewsID = cmdPacket.GetAttribUL("newsid");
	    m_ulDownload = cmdPacket.GetAttribUL("download");
	    m_ulForward = cmdPacket.GetAttribUL("forward");
	}
}
