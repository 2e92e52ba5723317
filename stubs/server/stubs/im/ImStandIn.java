/*
 * Stand-in for the IM servers that the app reaches over TCP: the C2N directory service
 * (XNS_C2N MOBILECONNECT, port 6888, used by C2NSession) and the C2S message server (used by
 * EMMTC2SRouter). It keeps users, friends, friend groups, offline packets, system messages, news
 * comments and group files in memory, seeded from stubs/data/im.txt; chat groups and their members, to-dos
 * (bulletins), cloud files, news and their attachments it reads and writes in the REST
 * stand-in's store, one back end for both. It speaks the app's own CmdPacket frames (GetFrame /
 * FromFrameBody). Not part of the app.
 */
package stubs.im;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.drarorio.utils.cmdpacket.CmdPacket;
import stubs.rest.RestStandIn;

public class ImStandIn
{
    /**
     * Read once at start from a path relative to the working directory. Blank lines and lines
     * starting with # are skipped; every other line is one packet in CmdPacket's string form.
     */
    public static final String DATA_FILE = "stubs/data/im.txt";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Largest chunk asked for in one UPLOAD_DATA request. A 10000-byte upload is requested as
     * 4096, 4096, then 1808 bytes.
     */
    private static final int MAX_DATA_SIZE = 4096;          // 文件块大小，与客户端一致

    private final String m_szHost;
    private ServerSocket m_c2nServer;
    private ServerSocket m_c2sServer;
    /**
     * Every open connection, C2N and C2S, so stop() can close them. The accept and reader threads
     * change it outside the server lock, so it is guarded by its own monitor.
     */
    private final List<Conn> m_listConn = new ArrayList<Conn>();
    /**
     * Set only by main(), so a server started through start() from elsewhere logs no packets.
     */
    private boolean m_bVerbose;

    // 存储：记录都是 CmdPacket，属性即协议里的属性
    private final Map<Long, CmdPacket> m_mapUser = new LinkedHashMap<Long, CmdPacket>();
    /**
     * Each user's own friend groups: user id to group id to its USER_GROUP record.
     */
    private final Map<Long, Map<Long, CmdPacket>> m_mapUserGroup = new LinkedHashMap<Long, Map<Long, CmdPacket>>();
    /**
     * Friend lists by owner: user id to friend id to a FRIEND record holding the friend's group.
     * An entry covers one direction only, so a friendship is two entries, one in each user's map.
     */
    private final Map<Long, Map<Long, CmdPacket>> m_mapFriend = new LinkedHashMap<Long, Map<Long, CmdPacket>>();
    /**
     * Packets for users who were offline, in arrival order. Login takes the whole list away, so
     * each packet is pushed once.
     */
    private final Map<Long, List<CmdPacket>> m_mapOffline = new LinkedHashMap<Long, List<CmdPacket>>();
    /**
     * Files held in memory, keyed first by an owner key (u, g or n followed by the user, group or
     * news id, e.g. g7), then by file name. A second file of the same name for one owner replaces
     * the first.
     */
    private final Map<String, Map<String, FileRec>> m_mapFile = new LinkedHashMap<String, Map<String, FileRec>>();
    /**
     * At most one connection per user: a new login replaces the entry and kicks the old
     * connection.
     */
    private final Map<Long, Conn> m_mapOnline = new LinkedHashMap<Long, Conn>();
    /**
     * Last id handed out. NextID pre-increments, so the first id is 10001; files, comments and
     * bulletins all draw from it.
     */
    private long m_ulNextID = 10000;
    private RestStandIn m_store;            // 与 REST 替身共用的存储：groups、groupmembers、bulletins、files、news、newsfiles

    /**
     * Instances come only from start(), which binds both sockets and loads the seed before any
     * client is accepted.
     */
    private ImStandIn(String host)
    {
        m_szHost = host;
    }

    /** Loads the seed data and listens on host:c2nPort (C2N) and host:c2sPort (C2S, 0 = a free port). */
    public static ImStandIn start(String host, int c2nPort, int c2sPort) throws IOException
    {
        // A null host falls back to the loopback address.
        ImStandIn server = new ImStandIn(host == null ? "127.0.0.1" : host);
        InetAddress addr = InetAddress.getByName(server.m_szHost);
        // Backlog is 50. A c2sPort of 0 lets the system pick a port, which getC2sPort then reports
        // and the C2N answer hands out.
        server.m_c2sServer = new ServerSocket(c2sPort, 50, addr);
        server.m_c2nServer = new ServerSocket(c2nPort, 50, addr);
        server.m_store = RestStandIn.Store();       // 种子只进一次共用的存储：端口占用时不读
        server.LoadSeed(DATA_FILE);
        // Each listener gets its own daemon accept thread, so start returns at once.
        server.Accept(server.m_c2nServer, true);
        server.Accept(server.m_c2sServer, false);
        return server;
    }

    /**
     * Arguments are host, C2N port and C2S port, in that order, each optional. Only this entry
     * point turns the packet log on.
     */
    public static void main(String[] args) throws Exception
    {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int c2nPort = args.length > 1 ? Integer.parseInt(args[1]) : 6888;
        int c2sPort = args.length > 2 ? Integer.parseInt(args[2]) : 6889;
        ImStandIn server = start(host, c2nPort, c2sPort);
        server.m_bVerbose = true;
        System.out.println("IM stand-in: C2N " + host + ":" + server.getC2nPort() + ", C2S " + host + ":" + server.getC2sPort());
        // Joining the current thread never returns; the daemon threads serve until the process is
        // stopped.
        Thread.currentThread().join();
    }

    public int getC2nPort()
    {
        return m_c2nServer.getLocalPort();
    }

    public int getC2sPort()
    {
        return m_c2sServer.getLocalPort();
    }

    public void stop()
    {
        // Closing a listener makes its blocked accept fail, and the accept loop then sees isClosed
        // and ends. Closing each socket ends its reader, which runs its own cleanup.
        Close(m_c2nServer);
        Close(m_c2sServer);
        synchronized (m_listConn) {
            for (Conn conn : m_listConn)
                Close(conn.m_socket);
        }
    }

    ////////////////////////////////////////////// 连接 //////////////////////////////////////////////

    private class Conn
    {
        final Socket m_socket;
        final boolean m_bC2N;
        long m_ulUserID;                    // 0 = 未登录（或已被挤下线）
        /**
         * The client attribute from LOGIN. It is echoed in the login reply and reported to friends
         * with the user's status.
         */
        String m_szClient = "";

        Conn(Socket socket, boolean bC2N)
        {
            m_socket = socket;
            m_bC2N = bC2N;
        }

        void Send(CmdPacket packet)
        {
            if (m_bVerbose)
                System.out.println("IM > " + m_ulUserID + " " + packet.GetString(false));
            try {
                // Locks the connection so that frames written from different threads never
                // interleave. These are the reader's own replies and pushes caused by other users'
                // packets.
                synchronized (this) {
                    OutputStream out = m_socket.getOutputStream();
                    out.write(packet.GetFrame());
                    out.flush();
                }
            } catch (IOException e) {
                // A failed write closes the socket; the reader thread then fails too and runs the
                // disconnect cleanup.
                Close(m_socket);
            }
        }

        void Run()
        {
            try {
                DataInputStream in = new DataInputStream(m_socket.getInputStream());
                while (true) {
                    // Each frame is a 4-byte big-endian length (DataInputStream.readInt) followed
                    // by that many body bytes. End of stream throws EOFException, an IOException,
                    // which ends the loop.
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    CmdPacket packet = CmdPacket.FromFrameBody(body);
                    if (m_bVerbose)
                        System.out.println("IM < " + m_ulUserID + " " + packet.GetString(false));
                    // C2N connections only answer the directory request; everything else goes
                    // through Handle under both locks.
                    if (m_bC2N)
                        OnC2NPacket(this, packet);
                    else
                        Handle(this, packet);
                }
            } catch (IOException e) {
                // 对方断开
            } catch (RuntimeException e) {
                // A packet whose handling throws is printed and drops this connection only.
                e.printStackTrace();
            }
            // Cleanup order: close the socket, leave the open list, then clear the online entry
            // and tell friends.
            Close(m_socket);
            synchronized (m_listConn) {
                m_listConn.remove(this);
            }
            OnDisconnect(this);
        }
    }

    private void Accept(final ServerSocket server, final boolean bC2N)
    {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Loops until stop() closes the listener. The accept failure that follows lands in
                // the catch, and the loop test then ends the thread.
                while (!server.isClosed()) {
                    try {
                        final Conn conn = new Conn(server.accept(), bC2N);
                        synchronized (m_listConn) {
                            m_listConn.add(conn);
                        }
                        Thread reader = new Thread(new Runnable() {
                            public void run() {
                                conn.Run();
                            }
                        }, "im-conn");
                        // Daemon threads do not keep the JVM alive by themselves; the callers
                        // block in join instead.
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // 关闭
                    }
                }
            }
        }, bC2N ? "im-c2n" : "im-c2s");
        thread.setDaemon(true);
        thread.start();
    }

    private void OnC2NPacket(Conn conn, CmdPacket in)
    {
        // Anything other than XNS_C2N MOBILECONNECT is ignored without a reply. The answer sends
        // the client to this server's C2S listener: the same host and the port actually bound.
        if (in.GetXns().equals("XNS_C2N") && in.GetCmd().equals("MOBILECONNECT")) {
            CmdPacket out = new CmdPacket("XNS_C2N", "MOBILECONNECT", 0, 0);
            out.PutAttrib("errcode", "ok");
            out.PutAttrib("ip", m_szHost);
            out.PutAttribUL("port", getC2sPort());
            conn.Send(out);
        }
    }

    /**
     * Synchronized on the server like Handle, so it cannot interleave with a Login for the same
     * user.
     */
    private synchronized void OnDisconnect(Conn conn)
    {
        long uid = conn.m_ulUserID;
        // Clears the entry only when it still belongs to this connection. A connection kicked by a
        // newer login has user id 0, and a replaced one no longer matches, so the new session
        // stays online.
        if (uid != 0 && m_mapOnline.get(uid) == conn) {
            m_mapOnline.remove(uid);
            // Runs after the removal, so friends are told status 0.
            NotifyStatus(uid);
        }
    }

    ////////////////////////////////////////////// 包处理 //////////////////////////////////////////////

    /** One packet from a client; conn is null for the packets replayed from the seed file. */
    private synchronized void Handle(Conn conn, CmdPacket in)
    {
        // Lock order is the server, then the store; OnDisconnect takes only the server lock.
        synchronized (m_store) {            // REST 替身同时在用这份存储
            HandlePacket(conn, in);
        }
    }

    private void HandlePacket(Conn conn, CmdPacket in)
    {
        String xns = in.GetXns();
        String cmd = in.GetCmd();
        // LOGIN is taken before the sender check because the connection has no user yet.
        if (xns.equals("XNS_IM") && cmd.equals("LOGIN")) {
            Login(conn, in);
            return;
        }
        // Replayed seed packets carry their sender in the header. Live packets use the logged-in
        // user and ignore any from id the client sends.
        long uid = conn == null ? in.GetFromUID() : conn.m_ulUserID;
        // Packets from a connection not logged in, or from an unknown user id, are dropped
        // silently.
        if (uid == 0 || !m_mapUser.containsKey(uid))
            return;
        boolean bHandled = true;
        if (xns.equals("XNS_IM"))
            bHandled = HandleIM(conn, uid, cmd, in);
        else if (xns.equals("XNS_GROUP"))
            bHandled = HandleGroup(conn, uid, cmd, in);
        else if (xns.equals("XNS_FS_UF") || xns.equals("XNS_FS_NF") || xns.equals("XNS_FS") || xns.equals("XNS_IM_UF"))
            bHandled = HandleFile(conn, uid, xns, cmd, in);
        else
            bHandled = false;
        // Handlers return false only for commands they do not know. A known command that is
        // refused still counts as handled and is not logged.
        if (!bHandled)
            System.err.println("IM stand-in: unhandled " + xns + " " + cmd);
    }

    private void Login(Conn conn, CmdPacket in)
    {
        // If several users share the username, the last one wins.
        CmdPacket user = null;
        for (CmdPacket item : m_mapUser.values())
            if (item.GetAttrib("username").equals(in.GetAttrib("username")))
                user = item;
        // Only when no in-memory user matches is the REST users collection searched. A match there
        // is copied into m_mapUser, so later packets find the user.
        CmdPacket registered = user == null ? StoredUser("username", in.GetAttrib("username")) : null;
        if (registered != null) {           // 注册（POST v2/user）建的帐号：一个后台一份用户
            user = Make("SEED", "USER", 0, 0, registered);
            m_mapUser.put(user.GetAttribUL("userid"), user);
        }
        // 一个后台一份密码：REST 替身改过的密码（PUT v2/user）优先
        CmdPacket stored = user == null ? null : StoredUser("userid", user.GetAttrib("userid"));
        String password = stored == null ? "" : stored.GetAttrib("userpass");
        if (user != null && password.isEmpty()) password = user.GetAttrib("password");
        // Example: a user with seed password a and REST userpass b can log in only with b; with no
        // REST record or an empty userpass, a is used. ret 3 means unknown user, 4 wrong password,
        // 0 success.
        short ret = user == null ? (short) 3 : !password.equals(in.GetAttrib("userpass")) ? (short) 4 : (short) 0;
        if (ret != 0) {
            CmdPacket out = new CmdPacket("XNS_IM", "LOGIN", 0, 0);
            out.PutAttribUS("ret", ret);
            Send(conn, out);
            return;
        }
        long uid = user.GetAttribUL("userid");
        Conn old = m_mapOnline.get(uid);
        // A second login of the same user takes over. The old connection gets KICK_OUT and its
        // user id is zeroed, so its later disconnect leaves the new session alone. Its output is
        // shut so its client sees the stream end.
        if (old != null && old != conn) {
            old.Send(new CmdPacket("XNS_IM", "KICK_OUT", 0, uid));
            old.m_ulUserID = 0;
            try {
                old.m_socket.shutdownOutput();
            } catch (IOException e) {
                // 已断开
            }
        }
        conn.m_ulUserID = uid;
        conn.m_szClient = in.GetAttrib("client");
        m_mapOnline.put(uid, conn);

        // The reply carries the user record's attributes plus ret 0, status 1, the client and a
        // session id built from the user id, e.g. s10001.
        CmdPacket out = Make("XNS_IM", "LOGIN", uid, uid, user);
        out.PutAttribUS("ret", ret);
        out.PutAttribUS("status", (short) 1);
        out.PutAttrib("client", conn.m_szClient);
        out.PutAttrib("sessionid", "s" + uid);
        conn.Send(out);

        // 登录后推送：自建好友分组、好友、群与成员，再按类推送离线消息、待处理通知、系统消息（部门走 REST）
        for (CmdPacket group : Sub(m_mapUserGroup, uid).values())
            conn.Send(Make("XNS_IM", "USER_GROUP_ITEM", uid, uid, group));
        // One USER_ITEM per friend, carrying the friend's live status.
        for (Long fid : Sub(m_mapFriend, uid).keySet())
            conn.Send(UserItem(uid, fid));
        // Memberships whose group is missing from the store are skipped.
        for (CmdPacket member : Select("groupmembers", "userid", uid))
            if (Group(member.GetAttribUL("groupid")) != null)
                SendGroup(conn, uid, member.GetAttribUL("groupid"));
        // The offline list is taken out of the map here, so those packets are pushed once; a null
        // list means nothing was kept.
        List<CmdPacket> listOffline = m_mapOffline.remove(uid);
        // Packets go out grouped by command in this order: chats, group messages, friend
        // bulletins, group bulletins, system messages. Within each command, offline packets come
        // before pending bulletins.
        for (String cmd : new String[]{"FETCH_LEAVEWORD", "GET_LEAVE_WORD", "FETCH_BULLETIN", "BULLETIN_ITEM", "FETCH_NEW_SYSMSG"}) {
            for (CmdPacket packet : listOffline == null ? new ArrayList<CmdPacket>() : listOffline)
                if (packet.GetCmd().equals(cmd))
                    conn.Send(packet);
            // Only bulletins still at status 0 go out. Requests (types 1, 4, 5) therefore repeat
            // at each login until answered, while notices are marked handled on their first send.
            for (CmdPacket bulletin : new ArrayList<CmdPacket>(Records("bulletins")))     // 经 IM 发来（包头有收件人）的待处理通知
                if (bulletin.GetCmd().equals(cmd) && bulletin.GetToUID() == uid && bulletin.GetAttribUL("status") == 0)
                    SendBulletin(conn, bulletin);
        }
        // Friends learn of the login last, after the client has its lists.
        NotifyStatus(uid);
    }

    private boolean HandleIM(Conn conn, long uid, String cmd, CmdPacket in)
    {
        // friendid is read up front for the friend commands; the other commands ignore it.
        long fid = in.GetAttribUL("friendid");
        if (cmd.equals("MESSAGE")) {
            CmdPacket out = Make("XNS_IM", "MESSAGE", uid, in.GetToUID(), in);
            StampTime(out);
            // The history copy carries fromuid and touid as attributes as well as in its header,
            // together with the stamped time.
            CmdPacket word = Make("XNS_IM", "FETCH_LEAVEWORD", uid, in.GetToUID(), out);
            word.PutAttribUL("fromuid", uid);
            word.PutAttribUL("touid", in.GetToUID());
            Records("userwords").add(0, word);        // 聊天记录，新的在前
            // An online receiver gets MESSAGE now; otherwise the packet waits, relabelled
            // FETCH_LEAVEWORD, for that user's next login.
            Deliver(in.GetToUID(), out, "FETCH_LEAVEWORD");
        } else if (cmd.equals("FETCH_USER_BASEINFO") || cmd.equals("ADD_TEMP_FRIEND")) {
            // ADD_TEMP_FRIEND names the user in friendid. FETCH_USER_BASEINFO uses userid, or the
            // header's to id when userid is 0.
            long id = cmd.equals("ADD_TEMP_FRIEND") ? fid : in.GetAttribUL("userid") != 0 ? in.GetAttribUL("userid") : in.GetToUID();
            // An unknown user gets no reply but still counts as handled.
            if (!m_mapUser.containsKey(id))
                return true;
            CmdPacket out = Make("XNS_IM", cmd, id, uid, UserInfo(id));
            if (cmd.equals("ADD_TEMP_FRIEND"))
                out.PutAttribUL("friendid", id);
            Send(conn, out);
        } else if (cmd.equals("FETCH_ADDRESS_BOOK_FRIEND")) {
            Set<String> setMobile = new HashSet<String>();
            // mobiles is a comma list whose entries may be quoted: '123', '456' gives the set
            // {123, 456}. Each matching user is answered in its own packet, and no end marker
            // follows.
            for (String mobile : in.GetAttrib("mobiles").split(","))
                setMobile.add(mobile.replace("'", "").trim());
            for (CmdPacket user : m_mapUser.values())
                if (setMobile.contains(user.GetAttrib("mobile")))
                    Send(conn, Make("XNS_IM", cmd, user.GetAttribUL("userid"), uid, UserInfo(user.GetAttribUL("userid"))));
        } else if (cmd.equals("SET_USERINFO")) {
            CmdPacket old = m_mapUser.get(uid);
            // The client's attributes override the old record's. Then userid, username and
            // password are put back from the old record, so this command cannot change them.
            CmdPacket user = Make("SEED", "USER", 0, 0, old, in);
            for (String key : new String[]{"userid", "username", "password"})
                user.PutAttrib(key, old.GetAttrib(key));
            m_mapUser.put(uid, user);
            Send(conn, Make("XNS_IM", cmd, uid, uid, UserInfo(uid)));
            // Each online user who lists this one as a friend gets a fresh USER_ITEM. Offline ones
            // get nothing now and see the change at their next login.
            for (Long id : FriendsOf(uid))
                Send(m_mapOnline.get(id), UserItem(id, uid));
        } else if (cmd.equals("ADD_USER_GROUP") || cmd.equals("UPDATE_USER_GROUP") || cmd.equals("DELETE_USER_GROUP")) {
            long gid = in.GetAttribUL("groupid");
            if (cmd.equals("DELETE_USER_GROUP")) {
                // Deleting a group moves its friends to group 0 rather than removing them.
                Sub(m_mapUserGroup, uid).remove(gid);
                for (CmdPacket friend : Sub(m_mapFriend, uid).values())
                    if (friend.GetAttribUL("groupid") == gid)
                        friend.PutAttribUL("groupid", 0);
            } else {
                // Add and update do the same thing: the record for that group id is replaced.
                // Neither sends a reply.
                CmdPacket group = Make("SEED", "USER_GROUP", 0, 0);
                group.PutAttribUL("userid", uid);
                group.PutAttribUL("groupid", gid);
                group.PutAttrib("groupname", in.GetAttrib("groupname"));
                Sub(m_mapUserGroup, uid).put(gid, group);
            }
        } else if (cmd.equals("UPDATE_FRIEND_GROUP")) {
            CmdPacket friend = Sub(m_mapFriend, uid).get(fid);
            if (friend != null)
                friend.PutAttribUL("groupid", in.GetAttribUL("groupid"));
            // The request is echoed back as the confirmation, even when the friend is not in the
            // list.
            Send(conn, Make("XNS_IM", cmd, uid, uid, in));
        } else if (cmd.equals("ADD_FRIEND")) {
            // Only a type-1 request is recorded; nothing changes until the other side answers. An
            // unknown friend id gets no bulletin.
            Bulletin(1, uid, fid, 0, in.GetAttrib("msg"), "");
        } else if (cmd.equals("ACCEPT_FRIEND") || cmd.equals("REJECT_FRIEND")) {
            // Here friendid is the user who asked and uid the user answering.
            if (!m_mapUser.containsKey(fid))
                return true;
            // Closes the pending type-1 request from fid to uid with status 1 (accepted) or 2
            // (refused).
            Answer(in, 1, fid, uid, 0);
            if (cmd.equals("ACCEPT_FRIEND")) {
                // The acceptor files the new friend in the chosen group; the requester gets the
                // acceptor in group 0.
                AddFriend(uid, fid, in.GetAttribUL("groupid"));
                AddFriend(fid, uid, 0);
                Send(m_mapOnline.get(uid), UserItem(uid, fid));
                Send(m_mapOnline.get(fid), UserItem(fid, uid));
            }
            // Type 2 tells the requester of an acceptance, type 3 of a refusal. Both are notices,
            // marked handled once sent.
            Bulletin(cmd.equals("ACCEPT_FRIEND") ? 2 : 3, uid, fid, 0, in.GetAttrib("msg"), "");
        } else if (cmd.equals("DELETE_FRIEND")) {
            // Both directions are removed at once, and each side gets DELETE_FRIEND naming the
            // other.
            Sub(m_mapFriend, uid).remove(fid);
            Sub(m_mapFriend, fid).remove(uid);
            CmdPacket out = Make("XNS_IM", cmd, uid, uid);
            out.PutAttribUL("friendid", fid);
            Send(conn, out);
            out = Make("XNS_IM", cmd, uid, fid);
            out.PutAttribUL("friendid", uid);
            Send(m_mapOnline.get(fid), out);
        } else if (cmd.equals("DELETE_RECENT_FRIEND")) {
            // Echoed only; nothing is stored.
            Send(conn, Make("XNS_IM", cmd, uid, uid, in));
        } else if (cmd.equals("ADD_NEWS_COMMENT") || cmd.equals("FETCH_NEWS_COMMENT")) {
            NewsComment(conn, uid, cmd, in);
        } else if (cmd.equals("FETCH_NEWS_ALERT") || cmd.equals("FETCH_POLICY_ALERT")) {
            Send(conn, Make("XNS_IM", cmd + "_END", uid, uid));       // 订阅存在 REST 替身里
        } else if (cmd.equals("FETCH_NEWS_FILE")) {
            for (CmdPacket file : Select("newsfiles", "newsid", in.GetAttribUL("newsid")))
                Send(conn, Make("XNS_IM", cmd, uid, uid, file));
        } else if (cmd.equals("FETCH_WEB_NEWS")) {
            // The request's newsid is matched against the web_newsid attribute of the news
            // records.
            for (CmdPacket news : Select("news", "web_newsid", in.GetAttribUL("newsid")))
                Send(conn, Make("XNS_IM", cmd, uid, uid, news));
        } else if (cmd.equals("ADD_POLICY_INFOMATION")) {
            // 阅读记录，无应答
        } else {
            return false;
        }
        return true;
    }

    private boolean HandleGroup(Conn conn, long uid, String cmd, CmdPacket in)
    {
        long gid = in.GetAttribUL("groupid");
        CmdPacket group = Group(gid);
        Map<Long, CmdPacket> mapMember = Members(gid);
        CmdPacket me = mapMember.get(uid);
        // Any membertype other than member, creator included, counts as a manager here.
        boolean bManager = me != null && !me.GetAttrib("membertype").equals("member");
        // These two commands are answered before the existence check. Base info is sent only for
        // an existing group; the recent-list removal is always echoed.
        if (cmd.equals("FETCH_GROUP_BASEINFO")) {
            if (group != null)
                Send(conn, Make("XNS_GROUP", cmd, uid, uid, group));
        } else if (cmd.equals("DELETE_RECENT_GROUP")) {
            Send(conn, Make("XNS_GROUP", cmd, uid, uid, in));
        } else if (group == null) {
            // 群已不存在：不应答
        } else if (cmd.equals("GROUP_MSG")) {
            // Only members may post; a message from anyone else is dropped without a reply.
            if (me == null)
                return true;
            // The history copy is addressed to the group id rather than to a user.
            CmdPacket word = Make("XNS_GROUP", cmd, uid, gid, in);
            StampTime(word);
            if (word.GetAttrib("fromusername").equals(""))
                word.PutAttrib("fromusername", m_mapUser.get(uid).GetAttrib("nickname"));
            Records("groupwords").add(0, word);
            // Every other member gets a copy addressed to them; an offline member gets it later as
            // GET_LEAVE_WORD. The sender receives no echo.
            for (Long mid : mapMember.keySet()) {
                if (mid == uid)
                    continue;
                CmdPacket out = Make("XNS_GROUP", cmd, uid, mid, in);
                StampTime(out);
                if (out.GetAttrib("fromusername").equals(""))
                    out.PutAttrib("fromusername", m_mapUser.get(uid).GetAttrib("nickname"));
                Deliver(mid, out, "GET_LEAVE_WORD");
            }
        } else if (cmd.equals("DELETE_GROUP") || cmd.equals("EXIT_GROUP") || cmd.equals("DELETE_GROUP_MEMBER")) {
            // EXIT_GROUP removes the sender; the other two commands name the member in memberid.
            long mid = cmd.equals("EXIT_GROUP") ? uid : in.GetAttribUL("memberid");
            // DELETE_GROUP goes on only for the creator and DELETE_GROUP_MEMBER only for a
            // manager; for EXIT_GROUP the sender's role is not checked.
            if (me == null || cmd.equals("DELETE_GROUP") ? !me.GetAttrib("membertype").equals("creator") : cmd.equals("DELETE_GROUP_MEMBER") && !bManager)
                return true;
            // Notices go out before the records change, to every member in mapMember, which was
            // read earlier and so still includes the one leaving. DELETE_GROUP notices carry no
            // memberid.
            for (Long id : mapMember.keySet()) {
                CmdPacket out = Make("XNS_GROUP", cmd, uid, id);
                out.PutAttribUL("groupid", gid);
                if (!cmd.equals("DELETE_GROUP"))
                    out.PutAttribUL("memberid", mid);
                Send(m_mapOnline.get(id), out);
            }
            if (cmd.equals("DELETE_GROUP")) {
                Records("groups").remove(group);
                Records("groupmembers").removeAll(mapMember.values());
            } else {
                Records("groupmembers").remove(mapMember.get(mid));
                // Rebuilds the group's members string, so it no longer lists the removed user.
                SetMembers(gid);
            }
        } else if (cmd.equals("JOIN_GROUP")) {
            // A join request goes only to the group's creator, as type 4, with a ready-made text
            // naming the applicant and the group.
            Bulletin(4, uid, group.GetAttribUL("groupcreator"), gid, in.GetAttrib("msg"),
                    Nick(uid) + " 申请加入群 " + group.GetAttrib("groupname"));
        } else if (cmd.equals("ACCEPT_JOIN_GROUP") || cmd.equals("REJECT_JOIN_GROUP")) {
            long id = in.GetAttribUL("userid");
            // Only managers may answer; id is the applicant.
            if (!bManager)
                return true;
            // Marks the applicant's request with status 3 (accepted) or 4 (refused).
            Answer(in, 4, id, uid, gid);
            boolean bAccept = cmd.equals("ACCEPT_JOIN_GROUP");
            if (bAccept)
                AddMember(gid, id);
            // Types 66 and 77 are notices to the applicant, marked handled once sent.
            Bulletin(bAccept ? 66 : 77, uid, id, gid, in.GetAttrib("msg"),
                    Nick(uid) + (bAccept ? " 同意您加入群 " : " 拒绝您加入群 ") + group.GetAttrib("groupname"));
        } else if (cmd.equals("INVITE_GROUP_MEMBER")) {
            // Invitees come from userids, a comma list, or from userid when that is empty. Blank
            // entries and current members are skipped; every other user gets a type-5 invitation.
            String szIDs = in.GetAttrib("userids").equals("") ? in.GetAttrib("userid") : in.GetAttrib("userids");
            for (String id : szIDs.split(","))
                if (!id.trim().equals("") && !mapMember.containsKey(Long.parseLong(id.trim())))
                    Bulletin(5, uid, Long.parseLong(id.trim()), gid, in.GetAttrib("msg"),
                            Nick(uid) + " 邀请您加入群 " + group.GetAttrib("groupname"));
        } else if (cmd.equals("ACCEPT_INVITE_GROUP") || cmd.equals("REJECT_INVITE_GROUP")) {
            // The answering user is the invitee, and userid names the inviter whose invitation is
            // closed, with status 5 or 6.
            Answer(in, 5, in.GetAttribUL("userid"), uid, gid);
            // AddMember ignores a user who is already in the group.
            if (cmd.equals("ACCEPT_INVITE_GROUP"))
                AddMember(gid, uid);
        } else if (cmd.equals("SET_MEMBER_INFO")) {
            if (me == null)
                return true;
            // Client attributes override the member record; then groupid, userid and membertype
            // are restored, so a member cannot change a role here.
            CmdPacket member = Make("XNS_GROUP", "GROUP_MEMBER_ITEM", 0, 0, me, in);
            for (String key : new String[]{"groupid", "userid", "membertype"})
                member.PutAttrib(key, me.GetAttrib(key));
            // Replaces the record at its own position in the store list.
            Records("groupmembers").set(Records("groupmembers").indexOf(me), member);
            for (Long id : mapMember.keySet())
                Send(m_mapOnline.get(id), MemberItem(gid, uid, id));
        } else {
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////// 文件 //////////////////////////////////////////////

    private class FileRec
    {
        long m_ulFileID;
        long m_ulUserID;
        String m_szFileName;
        byte[] m_data;
        int m_nReceived;                    // 上传中：已收到的长度
        /**
         * Seconds since the epoch; set when the record is made and again when an upload ends.
         */
        long m_ulTime;

        /**
         * Fills a file's listing attributes. Type, parent and delete flag are always 0, and the
         * length is that of the buffer.
         */
        CmdPacket Item(CmdPacket out)
        {
            out.PutAttribUL("fileid", m_ulFileID);
            out.PutAttribUL("userid", m_ulUserID);
            out.PutAttrib("username", Nick(m_ulUserID));
            out.PutAttribUL("filetype", 0);
            out.PutAttribUL("modifytime", m_ulTime);
            out.PutAttribUL("parentid", 0);
            out.PutAttribUL("delete", 0);
            out.PutAttrib("filename", m_szFileName);
            out.PutAttribUL("filelength", m_data.length);
            return out;
        }
    }

    private boolean HandleFile(Conn conn, long uid, String xns, String cmd, CmdPacket in)
    {
        // Owner key: XNS_FS uses the group (groupid 7 gives g7) and XNS_FS_NF the news. Everything
        // else, FORWARD_REQ included, uses the sender's own u key.
        String szOwner = xns.equals("XNS_FS") ? "g" + in.GetAttribUL("groupid") : xns.equals("XNS_FS_NF") && !cmd.equals("FORWARD_REQ") ? "n" + in.GetAttribUL("newsid") : "u" + uid;
        Map<String, FileRec> mapFile = Files(szOwner);
        String szName = in.GetAttrib("filename");
        // Memory is checked first, then the REST store. The store holds only user (u) and news (n)
        // files, so a group file not in memory is not found.
        FileRec file = mapFile.containsKey(szName) ? mapFile.get(szName) : Stored(szOwner, szName);
        // The data block holds two little-endian ints, offset then length; for uploads, the chunk
        // bytes follow.
        ByteBuffer dt = in.GetDT() == null ? null : ByteBuffer.wrap(in.GetDT()).order(ByteOrder.LITTLE_ENDIAN);
        CmdPacket out = Make(xns, cmd, uid, uid);
        out.PutAttrib("filename", szName);
        if (xns.equals("XNS_FS"))
            out.PutAttribUL("groupid", in.GetAttribUL("groupid"));
        if (cmd.equals("UPLOAD_REQ")) {
            // A new zero-filled buffer of the announced size replaces any file of that name.
            // NewFile marks it complete, so m_nReceived is reset to 0 to mark it in progress. A
            // filelength of 0 ends the upload at once with UPLOAD_END.
            file = NewFile(mapFile, uid, szName, new byte[(int) in.GetAttribUL("filelength")]);
            file.m_nReceived = 0;
            out.PutAttrib("errcode", "ok");
            Send(conn, out);
            RequestChunk(conn, uid, xns, in, file);
        } else if (cmd.equals("UPLOAD_DATA")) {
            file = mapFile.get(szName);         // 只写上传中的文件
            // Fewer than 8 bytes cannot hold offset and length, so such a chunk is dropped without
            // asking again.
            if (file == null || dt == null || dt.capacity() < 8)
                return true;
            int nStart = dt.getInt();
            // The length is clipped to the bytes actually present after the two ints.
            int nLen = Math.min(dt.getInt(), dt.remaining());
            // A chunk that would fall outside the buffer is not written, so the next request asks
            // for the same range again.
            if (nStart >= 0 && nStart + nLen <= file.m_data.length) {
                dt.get(file.m_data, nStart, nLen);
                // m_nReceived is the furthest byte written. For a 5000-byte file it reaches 4096
                // after the first chunk, and the next request is for 904 bytes at 4096.
                file.m_nReceived = Math.max(file.m_nReceived, nStart + nLen);
            }
            RequestChunk(conn, uid, xns, in, file);
        } else if (cmd.equals("UPLOAD_STOP")) {
            // Only an unfinished upload is thrown away; a finished or stored file stays. No reply
            // is sent.
            if (file != null && file.m_nReceived < file.m_data.length)
                mapFile.remove(szName);
        } else if (cmd.equals("DOWNLOAD_DATA")) {
            // A missing file, an upload still in progress, or a request without offset and length
            // gets errcode error.
            if (file == null || file.m_nReceived < file.m_data.length || dt == null || dt.capacity() < 8) {
                out.PutAttrib("errcode", "error");
            } else {
                // Offset and length are clamped into the file. With 5000 bytes, offset 4096 and
                // length 4096 give 904 bytes; an offset past the end gives 0 bytes.
                int nOffset = Math.max(0, Math.min(dt.getInt(), file.m_data.length));
                int nLen = Math.max(0, Math.min(dt.getInt(), file.m_data.length - nOffset));
                // The reply data repeats the clamped offset and length before the bytes.
                ByteBuffer bb = ByteBuffer.allocate(8 + nLen).order(ByteOrder.LITTLE_ENDIAN);
                bb.putInt(nOffset).putInt(nLen).put(file.m_data, nOffset, nLen);
                out.PutAttrib("errcode", "ok");
                out.PutAttribUL("filelength", file.m_data.length);
                out.SetDT(bb.array());
            }
            Send(conn, out);
        } else if (cmd.equals("FORWARD_REQ")) {
            // The source is that news item's attachment; file is the sender's own file of the same
            // name.
            FileRec news = Stored("n" + in.GetAttribUL("newsid"), szName);
            // The answer is error when the attachment is missing and file_exist when the user
            // already has a file by that name. Otherwise it is ok, and the attachment is copied
            // into the user's cloud space and listed to the client.
            out.PutAttrib("errcode", news == null ? "error" : file != null ? "file_exist" : "ok");
            Send(conn, out);
            if (news != null && file == null)
                Send(conn, Make("XNS_IM_UF", "GET_USER_FILE", uid, uid, Keep(uid, szName, news.m_data)));
        } else if (cmd.equals("FORWARD_COUNT")) {
            // Each attachment with that file id counts one more forward; no reply is sent.
            for (CmdPacket item : Select("newsfiles", "fileid", in.GetAttribUL("fileid")))
                item.PutAttribUL("forward", item.GetAttribUL("forward") + 1);
        } else if (cmd.equals("GET_USER_FILE")) {
            for (CmdPacket item : Select("files", "userid", uid))
                Send(conn, Make(xns, cmd, uid, uid, item));
        } else if (cmd.equals("GET_USER_SPACE")) {
            long ulUsed = 0;
            for (CmdPacket item : Select("files", "userid", uid))
                ulUsed += item.GetAttribUL("filelength");
            // The quota is fixed at 100 MiB, 104857600 bytes; used is the sum of the listed
            // lengths.
            out.PutAttribUL("space", 100L * 1024 * 1024);
            out.PutAttribUL("used", ulUsed);
            Send(conn, out);
        } else if (cmd.equals("DEL_USER_FILE")) {
            // Iterating over a Select copy lets the store list be changed inside the loop.
            for (CmdPacket item : Select("files", "userid", uid))
                if (item.GetAttribUL("fileid") == in.GetAttribUL("fileid"))
                    Records("files").remove(item);
            // The reply names the file id whether or not a record matched.
            out.PutAttribUL("fileid", in.GetAttribUL("fileid"));
            Send(conn, out);
        } else {
            return false;
        }
        return true;
    }

    /** Asks the uploader for the next chunk, or ends the upload when every byte is in. */
    private void RequestChunk(Conn conn, long uid, String xns, CmdPacket in, FileRec file)
    {
        boolean bDone = file.m_nReceived >= file.m_data.length;
        CmdPacket out = Make(xns, bDone ? "UPLOAD_END" : "UPLOAD_DATA", uid, uid);
        out.PutAttrib("filename", file.m_szFileName);
        // Group uploads carry the group and a parent of 0 in each request.
        if (xns.equals("XNS_FS")) {
            out.PutAttribUL("groupid", in.GetAttribUL("groupid"));
            out.PutAttribUL("parentid", 0);
        }
        if (bDone) {
            out.PutAttribUL("filelength", file.m_data.length);
            // The finish time becomes the file's modify time.
            file.m_ulTime = System.currentTimeMillis() / 1000;
        } else {
            ByteBuffer bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            // The next request starts at m_nReceived and asks for at most MAX_DATA_SIZE bytes.
            bb.putInt(file.m_nReceived).putInt(Math.min(MAX_DATA_SIZE, file.m_data.length - file.m_nReceived));
            out.SetDT(bb.array());
        }
        Send(conn, out);
        // Only a finished XNS_FS_UF upload leaves memory: it moves into the user's cloud space in
        // the store and is listed to the client. Uploads in the other namespaces stay in
        // m_mapFile.
        if (bDone && xns.equals("XNS_FS_UF")) {
            Files("u" + uid).remove(file.m_szFileName);
            Send(conn, Make("XNS_IM_UF", "GET_USER_FILE", uid, uid, Keep(uid, file.m_szFileName, file.m_data)));
        }
    }

    private FileRec NewFile(Map<String, FileRec> mapFile, long uid, String szName, byte[] data)
    {
        FileRec file = new FileRec();
        file.m_ulFileID = NextID();
        file.m_ulUserID = uid;
        file.m_szFileName = szName;
        file.m_data = data;
        // Counts the record as complete; UPLOAD_REQ resets this. The put below replaces any file
        // of the same name for this owner.
        file.m_nReceived = data.length;
        file.m_ulTime = System.currentTimeMillis() / 1000;
        mapFile.put(szName, file);
        return file;
    }

    private Map<String, FileRec> Files(String szOwner)
    {
        // Creates an owner's map on first use, so even a plain lookup leaves an empty entry.
        Map<String, FileRec> map = m_mapFile.get(szOwner);
        if (map == null) {
            map = new LinkedHashMap<String, FileRec>();
            m_mapFile.put(szOwner, map);
        }
        return map;
    }

    ////////////////////////////////////////////// 新闻评论 //////////////////////////////////////////////

    private final Map<Long, Map<Long, CmdPacket>> m_mapComment = new LinkedHashMap<Long, Map<Long, CmdPacket>>();   // web_newsid → commentid → 评论

    /** ADD_NEWS_COMMENT keeps the comment and answers ret "ok"; FETCH_NEWS_COMMENT answers a page, newest first, each with its writer's attributes, then _END with its count. */
    private void NewsComment(Conn conn, long uid, String cmd, CmdPacket in)
    {
        // Comments are grouped by the request's newsid attribute.
        Map<Long, CmdPacket> mapComment = Sub(m_mapComment, in.GetAttribUL("newsid"));
        if (cmd.equals("ADD_NEWS_COMMENT")) {
            // Keeps the client's attributes and adds a new id, the writer, zero agree and disagree
            // counts, and the add time in seconds.
            CmdPacket comment = Make("SEED", "COMMENT", uid, 0, in);
            comment.PutAttribUL("commentid", NextID());
            comment.PutAttribUL("userid", uid);
            comment.PutAttribUL("agree", 0);
            comment.PutAttribUL("disagree", 0);
            comment.PutAttribUL("addtime", System.currentTimeMillis() / 1000);
            mapComment.put(comment.GetAttribUL("commentid"), comment);
            CmdPacket out = Make("XNS_IM", cmd, uid, uid, in);
            out.PutAttrib("ret", "ok");
            Send(conn, out);
            return;
        }
        List<CmdPacket> list = new ArrayList<CmdPacket>(mapComment.values());
        // Reversing insertion order puts the newest comment first.
        java.util.Collections.reverse(list);
        // Paging example: 12 comments with startrow 10 and rowcount 5 give nEnd min(12, 15) = 12
        // and nStart 10, so two comments and count 2. A startrow past the end gives an empty page
        // and count 0.
        int nEnd = (int) Math.min(list.size(), in.GetAttribUL("startrow") + in.GetAttribUL("rowcount"));
        int nStart = (int) Math.min(nEnd, in.GetAttribUL("startrow"));
        // The comment's own attributes come after the writer's profile, so they win on shared
        // names such as userid.
        for (CmdPacket comment : list.subList(nStart, nEnd))
            Send(conn, Make("XNS_IM", cmd, uid, uid, UserInfo(comment.GetAttribUL("userid")), comment));
        CmdPacket out = Make("XNS_IM", cmd + "_END", uid, uid, in);
        out.PutAttribUL("count", nEnd - nStart);
        Send(conn, out);
    }

    /** A file of the REST store: a user's cloud file (owner u<userid>, files) or a news attachment (n<newsid>, newsfiles). */
    private FileRec Stored(String szOwner, String szName)
    {
        // Owner keys other than u and n, such as group keys, never match the store.
        boolean bUser = szOwner.startsWith("u");
        if (!bUser && !szOwner.startsWith("n"))
            return null;
        // The first record with the name wins. Its bytes come from the store, or an empty array
        // when it has none.
        for (CmdPacket rec : Select(bUser ? "files" : "newsfiles", bUser ? "userid" : "newsid", Long.parseLong(szOwner.substring(1)))) {
            if (!rec.GetAttrib("filename").equals(szName))
                continue;
            byte[] data = m_store.Bytes(rec);
            FileRec file = new FileRec();
            file.m_ulFileID = rec.GetAttribUL("fileid");
            file.m_ulUserID = rec.GetAttribUL("userid");
            file.m_szFileName = szName;
            file.m_data = data == null ? new byte[0] : data;
            // A stored file counts as complete, so it can be downloaded at once.
            file.m_nReceived = file.m_data.length;
            file.m_ulTime = rec.GetAttribUL("modifytime");
            return file;
        }
        return null;
    }

    /** Keeps a finished file, with its bytes, in the user's cloud space (REST files), in place of one of the same name. */
    private CmdPacket Keep(long uid, String szName, byte[] data)
    {
        // If several records share the name, the last one wins.
        CmdPacket rec = null;
        for (CmdPacket item : Select("files", "userid", uid))
            if (item.GetAttrib("filename").equals(szName))
                rec = item;
        if (rec == null) {
            // A new record gets zero for its other numeric fields and goes to the front, so the
            // newest file is listed first.
            rec = new CmdPacket();
            rec.PutAttribUL("fileid", NextID());
            rec.PutAttribUL("userid", uid);
            rec.PutAttrib("username", Nick(uid));
            for (String key : new String[]{"filetype", "groupid", "delete", "parentid", "memberid"})
                rec.PutAttribUL(key, 0);
            rec.PutAttrib("filename", szName);
            Records("files").add(0, rec);
        }
        // Whether existing or new, the record's time, length and bytes are set from this data.
        rec.PutAttribUL("modifytime", System.currentTimeMillis() / 1000);
        rec.PutAttribUL("filelength", data.length);
        m_store.SetBytes(rec, data);
        return rec;
    }

    ////////////////////////////////////////////// 存储操作 //////////////////////////////////////////////

    /** The REST store's user whose attribute holds the value (null when none): 注册（POST v2/user）
     *  建的帐号与改过的密码（PUT v2/user）, one user table for both stand-ins. */
    private CmdPacket StoredUser(String attr, String value)
    {
        // The first match is returned.
        for (CmdPacket user : Records("users"))
            if (user.GetAttrib(attr).equals(value))
                return user;
        return null;
    }

    /** A collection of the store shared with the REST stand-in (Handle holds its lock). */
    private List<CmdPacket> Records(String coll)
    {
        return m_store.Records(coll);
    }

    /** The records of the collection whose attribute holds the value. */
    private List<CmdPacket> Select(String coll, String attr, long value)
    {
        // Returns a new list, so callers may remove from or add to the store collection while
        // walking the result.
        List<CmdPacket> list = new ArrayList<CmdPacket>();
        for (CmdPacket rec : Records(coll))
            if (rec.GetAttribUL(attr) == value)
                list.add(rec);
        return list;
    }

    private CmdPacket Group(long gid)
    {
        List<CmdPacket> list = Select("groups", "groupid", gid);
        // The first record with the id, or null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }

    /** A group's members by user id. */
    private Map<Long, CmdPacket> Members(long gid)
    {
        Map<Long, CmdPacket> map = new LinkedHashMap<Long, CmdPacket>();
        // If a user appears twice in a group, the later record wins.
        for (CmdPacket member : Select("groupmembers", "groupid", gid))
            map.put(member.GetAttribUL("userid"), member);
        return map;
    }

    /** The group's "members" (id|id), by which the REST lists find a user's groups. */
    private void SetMembers(long gid)
    {
        StringBuilder sb = new StringBuilder();
        // Example: members 10001 and 10002 give 10001|10002; a group with no members gives an
        // empty string.
        for (Long id : Members(gid).keySet())
            sb.append(sb.length() > 0 ? "|" : "").append(id);
        CmdPacket group = Group(gid);
        if (group != null)
            group.PutAttrib("members", sb.toString());
    }

    /**
     * A message for a user: to the connection when online, else kept (relabelled offlineCmd) for
     * the next login. State changes go to online users only: the login push carries the state.
     */
    private void Deliver(long to, CmdPacket packet, String offlineCmd)
    {
        Conn conn = m_mapOnline.get(to);
        if (conn != null) {
            conn.Send(packet);
            return;
        }
        // The kept copy gets offlineCmd as its command but keeps the namespace, sender and
        // attributes.
        List<CmdPacket> list = m_mapOffline.get(to);
        if (list == null) {
            list = new ArrayList<CmdPacket>();
            m_mapOffline.put(to, list);
        }
        list.add(Make(packet.GetXns(), offlineCmd, packet.GetFromUID(), to, packet));
    }

    /**
     * A request or answer for the other side: XNS_IM FETCH_BULLETIN for friends, XNS_GROUP
     * BULLETIN_ITEM for groups; kept and sent at each login while pending (status 0).
     */
    private void Bulletin(int type, long from, long to, long gid, String szMsg, String szText)
    {
        // An unknown recipient gets nothing, and nothing is stored.
        if (!m_mapUser.containsKey(to))
            return;
        // Types 1 to 3 are friend requests and answers; 4, 5, 66 and 77 are group ones.
        boolean bFriend = type <= 3;
        CmdPacket out = Make(bFriend ? "XNS_IM" : "XNS_GROUP", bFriend ? "FETCH_BULLETIN" : "BULLETIN_ITEM", from, to);
        CmdPacket user = m_mapUser.get(from);
        // This fresh uid is what an ACCEPT_* or REJECT_* can quote to close the bulletin.
        out.PutAttribUL("uid", NextID());
        out.PutAttribUL("type", type);
        out.PutAttribUL("fromuid", from);
        out.PutAttribUL("touid", to);
        // Every caller passes the sending user as from, whom HandlePacket has already checked, so
        // the record exists.
        out.PutAttrib("nickname", user.GetAttrib("nickname"));
        out.PutAttrib("fromnickname", user.GetAttrib("nickname"));
        out.PutAttrib("msg", szMsg);
        out.PutAttribUL("groupid", gid);
        out.PutAttribUL("status", 0);
        out.PutAttribUL("time", System.currentTimeMillis() / 1000);
        out.PutAttrib("notifytext", szText);
        out.PutAttribUL("userheader", user.GetAttribUL("userheader"));
        out.PutAttribUL("headerphoto", user.GetAttribUL("headerphoto"));
        Records("bulletins").add(0, out);                   // 待办：REST 的 v2/bulletin 列出、计数
        if (m_mapOnline.containsKey(to))
            SendBulletin(m_mapOnline.get(to), out);
    }

    /**
     * Marks the request that an ACCEPT_* / REJECT_* answers (by its uid, or by type, sender,
     * receiver and group) with the status the to-do list reads: a friend request 1 accepted, 2
     * refused; a join request 3 and 4; an invitation 5 and 6.
     */
    private void Answer(CmdPacket in, int type, long from, long to, long gid)
    {
        // Example: REJECT_JOIN_GROUP answers type 4, giving 3 + 1 = 4; ACCEPT_FRIEND gives 1 + 0 =
        // 1.
        int nStatus = (type == 1 ? 1 : type == 4 ? 3 : 5) + (in.GetCmd().startsWith("ACCEPT") ? 0 : 1);
        // Every bulletin that matches either way is marked, so repeated requests with the same
        // type, sender, receiver and group are closed together.
        for (CmdPacket bulletin : Records("bulletins"))
            if (bulletin.GetAttribUL("uid") == in.GetAttribUL("uid") || bulletin.GetAttribUL("type") == type
                    && bulletin.GetAttribUL("fromuid") == from && bulletin.GetAttribUL("touid") == to && bulletin.GetAttribUL("groupid") == gid)
                bulletin.PutAttribUL("status", nStatus);
    }

    /** Sends a bulletin; a notice (not a request that waits for an answer) counts as handled once sent. */
    private void SendBulletin(Conn conn, CmdPacket bulletin)
    {
        conn.Send(bulletin);
        long type = bulletin.GetAttribUL("type");
        // Types 1, 4 and 5 stay at status 0 until answered, so Login resends them.
        if (type != 1 && type != 4 && type != 5)
            bulletin.PutAttribUL("status", 1);
    }

    private void AddFriend(long uid, long fid, long gid)
    {
        CmdPacket friend = Make("SEED", "FRIEND", 0, 0);
        friend.PutAttribUL("userid", uid);
        friend.PutAttribUL("friendid", fid);
        friend.PutAttribUL("groupid", gid);
        // Replaces any existing entry, so a second accept does not duplicate the friend.
        Sub(m_mapFriend, uid).put(fid, friend);
    }

    private void AddMember(long gid, long uid)
    {
        Map<Long, CmdPacket> mapMember = Members(gid);
        // Membership is read from the store, so a repeated accept or an unknown user adds nothing.
        if (mapMember.containsKey(uid) || !m_mapUser.containsKey(uid))
            return;
        CmdPacket member = Make("XNS_GROUP", "GROUP_MEMBER_ITEM", 0, 0);
        member.PutAttribUL("groupid", gid);
        member.PutAttribUL("userid", uid);
        member.PutAttrib("membertype", "member");
        member.PutAttrib("membername", Nick(uid));
        for (String key : new String[]{"username", "nickname", "realname", "gender", "mobile", "email", "userheader", "headerphoto"})
            member.PutAttrib(key, m_mapUser.get(uid).GetAttrib(key));
        Records("groupmembers").add(member);
        SetMembers(gid);
        // Also added to the local map, so the loop below reaches the new member.
        mapMember.put(uid, member);
        for (Long id : mapMember.keySet()) {
            // The new member receives the group and every member's item, its own included; each
            // other member receives only the newcomer's item. Offline members receive nothing.
            if (id == uid) {
                Send(m_mapOnline.get(uid), Make("XNS_GROUP", "GROUP_ITEM", uid, uid, Group(gid)));
                for (Long mid : mapMember.keySet())
                    Send(m_mapOnline.get(uid), MemberItem(gid, mid, uid));
            } else {
                Send(m_mapOnline.get(id), MemberItem(gid, uid, id));
            }
        }
    }

    private void SendGroup(Conn conn, long uid, long gid)
    {
        conn.Send(Make("XNS_GROUP", "GROUP_ITEM", uid, uid, Group(gid)));
        for (Long mid : Members(gid).keySet())
            conn.Send(MemberItem(gid, mid, uid));
    }

    /** UPDATE_USER_STATUS of uid to its online friends. */
    private void NotifyStatus(long uid)
    {
        // Status is 1 when the user has a connection, 0 otherwise. Called on login and after a
        // disconnect has cleared the online entry.
        CmdPacket info = UserInfo(uid);
        for (Long id : FriendsOf(uid)) {
            CmdPacket out = Make("XNS_IM", "UPDATE_USER_STATUS", uid, id);
            out.PutAttrib("status", info.GetAttrib("status"));
            out.PutAttrib("client", info.GetAttrib("client"));
            Send(m_mapOnline.get(id), out);
        }
    }

    /** Users who have uid in their friend list. */
    private List<Long> FriendsOf(long uid)
    {
        List<Long> list = new ArrayList<Long>();
        // Scans every user's friend list, so the cost grows with the number of friendships.
        for (Map.Entry<Long, Map<Long, CmdPacket>> entry : m_mapFriend.entrySet())
            if (entry.getValue().containsKey(uid))
                list.add(entry.getKey());
        return list;
    }

    /** A user's public attributes: no password, live status and client. */
    private CmdPacket UserInfo(long uid)
    {
        // For an unknown user id, Make skips the null record and the packet holds only the header
        // and the fields set below.
        CmdPacket info = Make("SEED", "USER", uid, 0, m_mapUser.get(uid));
        Conn conn = m_mapOnline.get(uid);
        info.PutAttrib("password", "");
        info.PutAttribUS("status", conn == null ? (short) 0 : (short) 1);
        info.PutAttrib("client", conn == null ? "" : conn.m_szClient);
        return info;
    }

    private CmdPacket UserItem(long uid, long fid)
    {
        CmdPacket friend = Sub(m_mapFriend, uid).get(fid);
        // The user's live profile overrides the friend record on shared names. The header runs
        // from the friend to the list owner.
        CmdPacket out = Make("XNS_IM", "USER_ITEM", fid, uid, friend, UserInfo(fid));
        out.PutAttribUL("invitatorid", 0);
        out.PutAttribUL("chattime", 0);
        out.PutAttribUL("acceptflag", 1);
        return out;
    }

    private CmdPacket MemberItem(long gid, long mid, long to)
    {
        // The member record comes last, so group-specific fields such as membertype and membername
        // override the profile.
        return Make("XNS_GROUP", "GROUP_MEMBER_ITEM", mid, to, UserInfo(mid), Members(gid).get(mid));
    }

    private String Nick(long uid)
    {
        CmdPacket user = m_mapUser.get(uid);
        return user == null ? "" : user.GetAttrib("nickname");
    }

    private long NextID()
    {
        // Every caller runs inside Handle or during LoadSeed, before any connection is accepted.
        return ++m_ulNextID;
    }

    ////////////////////////////////////////////// 种子数据 //////////////////////////////////////////////

    private void LoadSeed(String szPath) throws IOException
    {
        // Non-SEED lines are gathered and replayed only after the whole file is read, so they can
        // refer to users defined anywhere in it.
        List<CmdPacket> listReplay = new ArrayList<CmdPacket>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(szPath), UTF8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals("") || line.startsWith("#"))
                    continue;
                CmdPacket rec = new CmdPacket();
                rec.SetString(line);
                String cmd = rec.GetCmd();
                long uid = rec.GetAttribUL("userid");
                // SEED lines fill memory directly. FILE puts the data attribute's UTF-8 bytes
                // under the owner attribute. SYSMSG with to id 0 goes to every user loaded so far,
                // so it must follow the USER lines; since nobody is online yet, each copy waits as
                // an offline FETCH_NEW_SYSMSG.
                if (!rec.GetXns().equals("SEED"))
                    listReplay.add(rec);
                else if (cmd.equals("USER"))
                    m_mapUser.put(uid, rec);
                else if (cmd.equals("USER_GROUP"))
                    Sub(m_mapUserGroup, uid).put(rec.GetAttribUL("groupid"), rec);
                else if (cmd.equals("FRIEND"))
                    Sub(m_mapFriend, uid).put(rec.GetAttribUL("friendid"), rec);
                else if (cmd.equals("FILE"))
                    NewFile(Files(rec.GetAttrib("owner")), uid, rec.GetAttrib("filename"), rec.GetAttrib("data").getBytes(UTF8));
                else if (cmd.equals("SYSMSG"))
                    for (Long id : rec.GetToUID() == 0 ? new ArrayList<Long>(m_mapUser.keySet()) : Arrays.asList(rec.GetToUID()))
                        Deliver(id, Make("XNS_IM", "FETCH_NEW_SYSMSG", rec.GetAttribUL("senduserid"), id, rec), "FETCH_NEW_SYSMSG");
            }
        } finally {
            reader.close();
        }
        // Replays run as if from a client without a connection: replies are dropped, and the
        // sender comes from the packet header.
        for (CmdPacket packet : listReplay)
            Handle(null, packet);
    }

    ////////////////////////////////////////////// 工具 //////////////////////////////////////////////

    /** A new packet with this header and the attributes of parts, later parts overriding earlier ones. */
    private static CmdPacket Make(String xns, String cmd, long from, long to, CmdPacket... parts)
    {
        // Works on string forms. It takes the new header's text, then each non-null part's text
        // from after its fourth '>', leaving out that part's own header, and parses the whole
        // again.
        StringBuilder sb = new StringBuilder(new CmdPacket(xns, cmd, from, to).GetString(false));
        for (CmdPacket part : parts) {
            if (part == null)
                continue;
            String text = part.GetString(false);
            int nPos = 0;
            for (int i = 0; i < 4; i++)                     // 跳过 xns, cmd, from, to
                nPos = text.indexOf('>', nPos) + 1;
            sb.append(text.substring(nPos));
        }
        CmdPacket packet = new CmdPacket();
        packet.SetString(sb.toString());
        return packet;
    }

    private static void StampTime(CmdPacket packet)
    {
        // A nonzero time from the client is kept.
        if (packet.GetAttribUL("time") == 0)
            packet.PutAttribUL("time", System.currentTimeMillis() / 1000);
    }

    private static <V> Map<Long, V> Sub(Map<Long, Map<Long, V>> map, long key)
    {
        // Creates the inner map on first use, even for reads and removals.
        Map<Long, V> sub = map.get(key);
        if (sub == null) {
            sub = new LinkedHashMap<Long, V>();
            map.put(key, sub);
        }
        return sub;
    }

    private static void Send(Conn conn, CmdPacket packet)
    {
        // A null connection, meaning an offline user or a replayed seed packet, drops the packet
        // silently.
        if (conn != null)
            conn.Send(packet);
    }

    private static void Close(java.io.Closeable closeable)
    {
        try {
            // A null argument is skipped, and close failures are ignored.
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            // 忽略
        }
    }
}
