/*
 * Exercises CmdPacket's two wire forms, the tag text from GetString and SetString and the
 * length-prefixed frame from GetFrame and FromFrameBody, along with its typed attribute getters.
 * CmdPacketToModel's conversion of reply strings into models is checked too. Each test builds a
 * packet, serialises it, reads it into a fresh packet and compares fields, so any encoding the
 * writer applies must be undone exactly by the reader.
 */
package cn.drarorio.utils.cmdpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.drarorio.model.ImsNews;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CmdPacketTest {

    @Test
    public void textFormRoundTripsHeaderAndAwkwardValues() {
        CmdPacket packet = new CmdPacket("XNS_IM", "LOGIN", 7, 102);
        // The value holds <, >, = and an entity, all characters the tag text uses; it must come
        // back unchanged, &amp; included, so nothing is decoded twice.
        packet.PutAttrib("msg", "a<b>=c&amp;d");
        // -1 written as UL must read back as -1.
        packet.PutAttribUL("groupid", -1);
        packet.PutAttribUS("type", (short) 5);
        packet.PutAttrib("price", "12.5");

        CmdPacket read = new CmdPacket();
        read.SetString(packet.GetString());
        assertEquals("XNS_IM", read.GetXns());
        assertEquals("LOGIN", read.GetCmd());
        assertEquals(7, read.GetFromUID());
        assertEquals("a<b>=c&amp;d", read.GetAttrib("msg"));
        assertEquals(-1, read.GetAttribUL("groupid"));
        // one key read both as US and UL, as the bulletin handlers do
        assertEquals(5, read.GetAttribUS("type"));
        assertEquals(5, read.GetAttribUL("type"));
        assertEquals(12.5, read.GetAttribDB("price"), 0);
    }

    @Test
    public void absentOrBadKeysReadAsEmptyAndZero() {
        CmdPacket packet = new CmdPacket();
        // count=abc is no number, so its typed read gives 0 instead of throwing; absent keys read
        // as an empty string or zero, and absent DT data as null.
        packet.SetString("<xns=XNS_IM><cmd=MESSAGE><count=abc>");
        assertEquals("", packet.GetAttrib("nothing"));
        assertEquals(0, packet.GetAttribUL("nothing"));
        assertEquals(0, packet.GetAttribUS("count"));
        assertEquals(0, packet.GetAttribUC("nothing"));
        assertEquals(0, packet.GetAttribDB("nothing"), 0);
        assertNull(packet.GetAttribDT());
    }

    @Test
    public void dtDataTravelsInTextAndFrame() {
        ByteBuffer bb = ByteBuffer.allocate(16);
        // 4 + 4 + 3 = 11 bytes are written; the packet keeps only those, so the buffer read back
        // has capacity 11 and starts at position 0.
        bb.putInt(4096).putInt(3).put(new byte[]{1, 2, 3});   // 11 bytes of 16 filled
        CmdPacket packet = new CmdPacket("XNS_FS_UF", "UPLOAD_DATA", 3, 3);
        // The space in the file name checks that values with spaces survive both forms.
        packet.PutAttrib("filename", "a b.txt");
        packet.PutAttribDT(bb);

        CmdPacket fromText = new CmdPacket();
        fromText.SetString(packet.GetString());
        ByteBuffer dt = fromText.GetAttribDT();
        assertEquals(11, dt.capacity());
        assertEquals(0, dt.position());
        assertEquals(4096, dt.getInt());

        byte[] frame = packet.GetFrame();
        // ByteBuffer.wrap reads big-endian, so the first four bytes must give the length of the
        // rest; FromFrameBody is handed only the part after that prefix.
        assertEquals(frame.length - 4, ByteBuffer.wrap(frame).getInt());
        CmdPacket fromFrame = CmdPacket.FromFrameBody(Arrays.copyOfRange(frame, 4, frame.length));
        assertEquals("a b.txt", fromFrame.GetAttrib("filename"));
        assertEquals(11, fromFrame.GetAttribDT().capacity());
    }

    @Test
    public void restArrayBecomesModels() {
        ArrayList<String> reply = new ArrayList<>();
        // Only the first reply string carries the xns and cmd header; both still become models.
        reply.add("<xns=XNS_IM><cmd=FETCH_NEWS><newsid=11><title=新政策><iscollection=1>");
        reply.add("<newsid=12><title=解读><policytitle=政策解读标题>");
        List<ImsNews> news = CmdPacketToModel.onFetchImsNews(reply);
        assertEquals(2, news.size());
        assertEquals(11, news.get(0).m_ulNewsID);
        assertEquals("新政策", news.get(0).m_szTitle);
        // This conversion takes its title from policytitle, not from title.
        assertEquals("政策解读标题", CmdPacketToModel.onFetchNewsInterpretation(reply).get(1).m_szTitle);
        assertEquals("FETCH_NEWS", CmdPacketToModel.onFetchCmdPacket(reply).get(0).GetCmd());
    }
}
