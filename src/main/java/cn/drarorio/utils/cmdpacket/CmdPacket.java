package cn.drarorio.utils.cmdpacket;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 命令包：IM 服务器与 REST 服务器共用的报文格式。
 *
 * Text form (SetString / GetString): a sequence of {@code <key=value>} entries, header first:
 * {@code <xns=XNS_IM><cmd=LOGIN><from=0><to=0><username=..><userpass=..>...<dt=BASE64>}.
 * The keys xns, cmd, from, to and dt are reserved for the header and the binary DT attribute.
 * In keys and values the characters {@code & < > =} are written as {@code &amp; &lt; &gt; &#61;},
 * so the text never holds a bare '<', '>' or '=' inside an entry. Attributes are kept as text and
 * parsed when read; an absent attribute reads as "" (GetAttrib) or 0 (the numeric getters).
 * A TCP frame carries the text without dt (GetString(false)) and the raw DT bytes (GetDT/SetDT).
 */
public class CmdPacket
{
    private String m_szXns = "";
    private String m_szCmd = "";
    private long m_ulFromUID;
    private long m_ulToUID;
    private final Map<String, String> m_mapAttrib = new LinkedHashMap<String, String>();
    private byte[] m_dt;            // 二进制数据（文件块），null 表示没有

    public CmdPacket()
    {
    }

    public CmdPacket(String xns, String cmd, long fromUid, long toUid)
    {
        SetXns(xns);
        SetCmd(cmd);
        m_ulFromUID = fromUid;
        m_ulToUID = toUid;
    }

    public String GetXns()
    {
        return m_szXns;
    }

    public String GetCmd()
    {
        return m_szCmd;
    }

    public void SetXns(String xns)
    {
        m_szXns = xns == null ? "" : xns;
    }

    public void SetCmd(String cmd)
    {
        m_szCmd = cmd == null ? "" : cmd;
    }

    public long GetFromUID()
    {
        return m_ulFromUID;
    }

    public long GetToUID()
    {
        return m_ulToUID;
    }

    public void PutAttrib(String key, String value)
    {
        m_mapAttrib.put(key, value == null ? "" : value);
    }

    public void PutAttribUL(String key, long value)
    {
        m_mapAttrib.put(key, String.valueOf(value));
    }

    public void PutAttribUS(String key, short value)
    {
        m_mapAttrib.put(key, String.valueOf(value));
    }

    /** Takes bytes [0, position) of a buffer that the caller filled from 0 and did not flip. */
    public void PutAttribDT(ByteBuffer bb)
    {
        byte[] data = new byte[bb.position()];
        ByteBuffer src = bb.duplicate();
        src.position(0);
        src.get(data);
        m_dt = data;
    }

    public String GetAttrib(String key)
    {
        String value = m_mapAttrib.get(key);
        return value == null ? "" : value;
    }

    public long GetAttribUL(String key)
    {
        try {
            return Long.parseLong(GetAttrib(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public short GetAttribUS(String key)
    {
        return (short) GetAttribUL(key);
    }

    public char GetAttribUC(String key)
    {
        return (char) GetAttribUL(key);
    }

    public double GetAttribDB(String key)
    {
        try {
            return Double.parseDouble(GetAttrib(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A new buffer at position 0 whose capacity is the data length, or null when none. */
    public ByteBuffer GetAttribDT()
    {
        return m_dt == null ? null : ByteBuffer.wrap(m_dt.clone());
    }

    public byte[] GetDT()
    {
        return m_dt;
    }

    public void SetDT(byte[] dt)
    {
        m_dt = dt;
    }

    /** Replaces the whole packet with the one written in szText. */
    public void SetString(String szText)
    {
        m_szXns = "";
        m_szCmd = "";
        m_ulFromUID = 0;
        m_ulToUID = 0;
        m_mapAttrib.clear();
        m_dt = null;
        if (szText == null)
            return;

        int nPos = 0;
        while (true)
        {
            int nStart = szText.indexOf('<', nPos);
            if (nStart < 0)
                break;
            int nEnd = szText.indexOf('>', nStart + 1);
            if (nEnd < 0)
                break;
            String szEntry = szText.substring(nStart + 1, nEnd);
            nPos = nEnd + 1;
            int nEqual = szEntry.indexOf('=');
            if (nEqual < 0)
                continue;
            String szKey = Unescape(szEntry.substring(0, nEqual));
            String szValue = Unescape(szEntry.substring(nEqual + 1));
            if (szKey.equals("xns")) {
                m_szXns = szValue;
            } else if (szKey.equals("cmd")) {
                m_szCmd = szValue;
            } else if (szKey.equals("from")) {
                m_ulFromUID = ParseLong(szValue);
            } else if (szKey.equals("to")) {
                m_ulToUID = ParseLong(szValue);
            } else if (szKey.equals("dt")) {
                m_dt = Base64.decode(szValue, Base64.NO_WRAP);
            } else {
                m_mapAttrib.put(szKey, szValue);
            }
        }
    }

    /** The text form read by SetString, with the DT data as base64 under "dt". */
    public String GetString()
    {
        return GetString(true);
    }

    /** The text form; bWithDT=false leaves out the DT data (a TCP frame carries it raw). */
    public String GetString(boolean bWithDT)
    {
        StringBuilder sb = new StringBuilder();
        Append(sb, "xns", m_szXns);
        Append(sb, "cmd", m_szCmd);
        Append(sb, "from", String.valueOf(m_ulFromUID));
        Append(sb, "to", String.valueOf(m_ulToUID));
        for (Map.Entry<String, String> entry : m_mapAttrib.entrySet())
            Append(sb, entry.getKey(), entry.getValue());
        if (bWithDT && m_dt != null)
            Append(sb, "dt", Base64.encodeToString(m_dt, Base64.NO_WRAP));
        return sb.toString();
    }

    /**
     * The TCP frame: int length of what follows, int length of the text, the text without dt
     * (UTF-8), then the raw DT bytes (big-endian ints).
     */
    public byte[] GetFrame()
    {
        byte[] text = GetString(false).getBytes(Charset.forName("UTF-8"));
        int nDT = m_dt == null ? 0 : m_dt.length;
        ByteBuffer bb = ByteBuffer.allocate(8 + text.length + nDT);
        bb.putInt(4 + text.length + nDT).putInt(text.length).put(text);
        if (nDT > 0)
            bb.put(m_dt);
        return bb.array();
    }

    /** Reads a frame's body: the bytes after its leading length. */
    public static CmdPacket FromFrameBody(byte[] body)
    {
        ByteBuffer bb = ByteBuffer.wrap(body);
        int nText = bb.getInt();
        CmdPacket packet = new CmdPacket();
        packet.SetString(new String(body, 4, nText, Charset.forName("UTF-8")));
        if (body.length > 4 + nText) {
            byte[] dt = new byte[body.length - 4 - nText];
            System.arraycopy(body, 4 + nText, dt, 0, dt.length);
            packet.SetDT(dt);
        }
        return packet;
    }

    @Override
    public String toString()
    {
        return GetString();
    }

    private static void Append(StringBuilder sb, String key, String value)
    {
        sb.append('<').append(Escape(key)).append('=').append(Escape(value)).append('>');
    }

    private static long ParseLong(String value)
    {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String Escape(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '=': sb.append("&#61;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String Unescape(String value)
    {
        if (value.indexOf('&') < 0)
            return value;
        StringBuilder sb = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length())
        {
            if (value.startsWith("&amp;", i)) {
                sb.append('&');
                i += 5;
            } else if (value.startsWith("&lt;", i)) {
                sb.append('<');
                i += 4;
            } else if (value.startsWith("&gt;", i)) {
                sb.append('>');
                i += 4;
            } else if (value.startsWith("&#61;", i)) {
                sb.append('=');
                i += 5;
            } else {
                sb.append(value.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
