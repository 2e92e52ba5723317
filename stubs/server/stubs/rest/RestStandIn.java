// Stand-in for the app's REST back end, which does not exist here: the server behind Cmd.HttpUrl
// (the retrofit interfaces of cn/drarorio/interfaces, the image, chat-image, header-photo and file
// up/download URLs built on it) and the .NET upload host behind Cmd.HttpPostFileUrl. A plain HTTP
// server on 127.0.0.1 that keeps records in memory, seeded from stubs/data/rest/<collection>.txt
// (one record a line, in CmdPacket's text form), and answers each endpoint by the one generic
// operation that stubs/data/rest/endpoints.txt names for it (the format is told at its head).
package stubs.rest;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP/1.1 over a plain ServerSocket (one request a connection): the file download's caller
 * reads the response header "result" by its exact lower-case name, which the JDK's HttpServer
 * would send as "Result".
 */
public class RestStandIn
{
    /** The path of Cmd.HttpUrl; the table's paths without a leading '/' live under it. */
    public static final String APP_PATH = "/RJTNewRESTful/app/";
    /** Request values that select, page or name the user, never stored as attributes. */
    private static final Set<String> NOT_FIELDS = new HashSet<String>(Arrays.asList("ssid", "startrow", "rowcount"));
    /** ssid rule: the stand-ins hand out "s" + userid as the session id. */
    private static final Pattern SSID = Pattern.compile("s(\\d+)");

    private ServerSocket m_socket;
    private ExecutorService m_executor;
    private final File m_dirData;
    private final List<Route> m_listRoute = new ArrayList<Route>();
    private final Map<String, List<CmdPacket>> m_mapColl = new HashMap<String, List<CmdPacket>>();
    private final Map<CmdPacket, byte[]> m_mapBytes = new IdentityHashMap<CmdPacket, byte[]>();
    private long m_ulNextID = 900001;
    private final Gson m_gson = new GsonBuilder().disableHtmlEscaping().create();

    /** One line of endpoints.txt. */
    private static class Route
    {
        String m_szMethod, m_szOp, m_szColl = "";
        String[] m_arrSeg;
        boolean m_bRoot;
        int m_nVars;
        final Map<String, String> m_mapOpt = new HashMap<String, String>();

        /** Option values are URL-encoded where they hold a space or a ',' (%20, %2C). */
        String Opt(String key, String def)
        {
            String value = m_mapOpt.get(key);
            return value == null ? def : Decode(value);
        }

        /** "a:b,c:d" as pairs; an item without ':' gives {item, ""}. */
        List<String[]> Pairs(String key)
        {
            List<String[]> list = new ArrayList<String[]>();
            for (String item : List(key))
            {
                int n = item.indexOf(':');
                list.add(n < 0 ? new String[]{item, ""} : new String[]{item.substring(0, n), item.substring(n + 1)});
            }
            return list;
        }

        List<String> List(String key)
        {
            List<String> list = new ArrayList<String>();
            String value = m_mapOpt.get(key);
            if (value != null && !value.isEmpty())
                for (String item : value.split(","))
                    list.add(Decode(item));
            return list;
        }
    }

    /** What a request brings: its values (query, form, multipart fields, path variables) and file. */
    private static class Request
    {
        final Map<String, String> m_mapParam = new LinkedHashMap<String, String>();
        String m_szFileName;
        byte[] m_fileData;
        String m_szRoot;
        long m_lRangeStart;
    }

    private static class Reply
    {
        int m_nCode = 200;
        String m_szType = "application/json; charset=utf-8";
        byte[] m_body;
        final Map<String, String> m_mapHeader = new HashMap<String, String>();
    }

    private RestStandIn(File dirData)
    {
        m_dirData = dirData;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). The data folder is the system
     *  property stubs.rest.data, else stubs/data/rest under the working folder. */
    public static RestStandIn start(int port) throws IOException
    {
        final RestStandIn server;
        synchronized (RestStandIn.class)
        {
            // the store that the IM stand-in, started first, already uses; else a new one
            server = Store().m_socket == null ? s_running : (s_running = new RestStandIn(DataDir()));
            server.LoadRoutes();
            server.m_socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        }
        server.m_executor = Executors.newCachedThreadPool();
        server.m_executor.execute(new Runnable() {
            @Override
            public void run()
            {
                while (!server.m_socket.isClosed())
                {
                    try {
                        final Socket socket = server.m_socket.accept();
                        server.m_executor.execute(new Runnable() {
                            @Override
                            public void run()
                            {
                                server.Serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
        return server;
    }

    public int GetPort()
    {
        return m_socket.getLocalPort();
    }

    public void stop()
    {
        try {
            m_socket.close();
        } catch (IOException e) {
            // already closed
        }
        m_executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException
    {
        RestStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8060);
        System.out.println("REST stand-in: http://127.0.0.1:" + standIn.GetPort() + APP_PATH);
    }

    // ---------------------------------------------------------------- table and data

    private void LoadRoutes() throws IOException
    {
        for (String line : Files.readAllLines(new File(m_dirData, "endpoints.txt").toPath(), StandardCharsets.UTF_8))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] arrToken = line.split("\\s+");
            Route route = new Route();
            route.m_szMethod = arrToken[0];
            route.m_bRoot = arrToken[1].startsWith("/");
            route.m_arrSeg = (route.m_bRoot ? arrToken[1].substring(1) : arrToken[1]).split("/", -1);
            for (String seg : route.m_arrSeg)
                if (seg.startsWith("{"))
                    route.m_nVars++;
            route.m_szOp = arrToken[2];
            for (int i = 3; i < arrToken.length; i++)
            {
                int n = arrToken[i].indexOf('=');
                if (n < 0)
                    route.m_szColl = arrToken[i];
                else
                    route.m_mapOpt.put(arrToken[i].substring(0, n), arrToken[i].substring(n + 1));
            }
            m_listRoute.add(route);
        }
        // A literal path wins over a template that also matches it (v1/meeting/hot before v1/meeting/{id}).
        Collections.sort(m_listRoute, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b)
            {
                return a.m_nVars - b.m_nVars;
            }
        });
    }

    /** The stand-in last started in this JVM, or the store that the next start() serves: one back
     *  end, whose collections the IM stand-in reads and writes too (groups, to-dos, files, news,
     *  the chat history it files the messages it delivers into, newest first). */
    private static RestStandIn s_running;

    /** The store of the running stand-in; when none runs, a new one (seeded as the data folder
     *  says) that start() will serve, so that either stand-in may start first. */
    public static synchronized RestStandIn Store()
    {
        if (s_running == null || s_running.m_socket != null && s_running.m_socket.isClosed())
            s_running = new RestStandIn(DataDir());
        return s_running;
    }

    private static File DataDir()
    {
        return new File(System.getProperty("stubs.rest.data", "stubs/data/rest"));
    }

    /** A collection's records, for the IM stand-in, which holds this store's lock while it uses them. */
    public List<CmdPacket> Records(String coll)
    {
        return Coll(coll);
    }

    /** Gives a record the bytes that a download of it serves. */
    public void SetBytes(CmdPacket packet, byte[] data)
    {
        m_mapBytes.put(packet, data);
    }

    private List<CmdPacket> Coll(String name)
    {
        List<CmdPacket> list = m_mapColl.get(name);
        if (list == null)
        {
            list = new ArrayList<CmdPacket>();
            File file = new File(m_dirData, name + ".txt");
            if (!name.isEmpty() && file.isFile())
            {
                try {
                    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                    {
                        if (line.trim().isEmpty() || line.startsWith("#"))
                            continue;
                        CmdPacket packet = new CmdPacket();
                        packet.SetString(Days(line));
                        list.add(packet);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            m_mapColl.put(name, list);
        }
        return list;
    }

    /** The attribute keys of a record, read off its text form (header keys left out). */
    private static List<String> Keys(CmdPacket packet)
    {
        List<String> list = new ArrayList<String>();
        String text = packet.GetString(false);
        int nPos = 0;
        while ((nPos = text.indexOf('<', nPos)) >= 0)
        {
            int nEqual = text.indexOf('=', nPos);
            String key = text.substring(nPos + 1, nEqual);
            if (!key.equals("xns") && !key.equals("cmd") && !key.equals("from") && !key.equals("to"))
                list.add(key);
            nPos = text.indexOf('>', nEqual);
        }
        return list;
    }

    /** Seed times relative to the start: ${day:N} is local midnight N days from today in
     *  seconds, ${dayms:N} the same in milliseconds. */
    private static String Days(String line)
    {
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("\\$\\{day(ms)?:(-?\\d+)\\}").matcher(line);
        while (m.find())
        {
            long ms = Midnight().getTimeInMillis() + Long.parseLong(m.group(2)) * 86400000L;
            m.appendReplacement(sb, String.valueOf(m.group(1) != null ? ms : ms / 1000));
        }
        return m.appendTail(sb).toString();
    }

    /** Today's local midnight. */
    private static Calendar Midnight()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // ---------------------------------------------------------------- HTTP

    private void Serve(Socket socket)
    {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] arrLine = ReadLine(in).split(" ");
            Map<String, String> mapHeader = new HashMap<String, String>();
            for (String line = ReadLine(in); !line.isEmpty(); line = ReadLine(in))
                if (line.indexOf(':') > 0)
                    mapHeader.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
            byte[] body = ReadBody(in, mapHeader);
            Reply reply = Answer(arrLine[0], arrLine[1], mapHeader, body);
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP/1.1 ").append(reply.m_nCode).append(reply.m_nCode == 404 ? " Not Found" : reply.m_nCode == 500 ? " Server Error" : reply.m_nCode == 206 ? " Partial Content" : " OK").append("\r\n");
            for (Map.Entry<String, String> entry : reply.m_mapHeader.entrySet())
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            sb.append("Content-Type: ").append(reply.m_szType).append("\r\nContent-Length: ").append(reply.m_body.length)
                    .append("\r\nConnection: close\r\n\r\n");
            OutputStream os = socket.getOutputStream();
            os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            os.write(reply.m_body);
            os.flush();
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private Reply Answer(String method, String target, Map<String, String> mapHeader, byte[] body)
    {
        try {
            Request request = Parse(target, mapHeader, body);
            String path = target.indexOf('?') < 0 ? target : target.substring(0, target.indexOf('?'));
            boolean bRoot = !path.startsWith(APP_PATH);
            String[] arrSeg = (bRoot ? path.substring(1) : path.substring(APP_PATH.length())).split("/", -1);
            for (Route route : m_listRoute)
            {
                if (route.m_szMethod.equals(method) && route.m_bRoot == bRoot && Match(route, arrSeg, request.m_mapParam))
                {
                    synchronized (this) {
                        return Run(route, request);
                    }
                }
            }
            Reply reply = Json(Ret("Error", "No Route"));
            reply.m_nCode = 404;
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            Reply reply = Json(Ret("Error", "Execution Error"));
            reply.m_nCode = 500;
            return reply;
        }
    }

    private static boolean Match(Route route, String[] arrSeg, Map<String, String> mapParam)
    {
        if (route.m_arrSeg.length != arrSeg.length)
            return false;
        Map<String, String> mapVar = new HashMap<String, String>();
        for (int i = 0; i < arrSeg.length; i++)
        {
            String seg = route.m_arrSeg[i];
            if (seg.startsWith("{"))
                mapVar.put(seg.substring(1, seg.length() - 1), Decode(arrSeg[i]));
            else if (!seg.equals(arrSeg[i]))
                return false;
        }
        mapParam.putAll(mapVar);
        return true;
    }

    private Request Parse(String target, Map<String, String> mapHeader, byte[] body)
    {
        Request request = new Request();
        if (target.indexOf('?') >= 0)
            ParseForm(target.substring(target.indexOf('?') + 1), request.m_mapParam);
        String type = mapHeader.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            ParseForm(new String(body, StandardCharsets.UTF_8), request.m_mapParam);
        else if (type != null && type.startsWith("multipart/"))
            ParseMultipart(body, type, request);
        String host = mapHeader.get("host");
        request.m_szRoot = "http://" + (host != null ? host : "127.0.0.1:" + GetPort()) + "/";
        String range = mapHeader.get("range");
        if (range != null && range.startsWith("bytes="))
            request.m_lRangeStart = Long(range.substring(6, range.indexOf('-')), 0);
        return request;
    }

    private static String ReadLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0 && ch != '\n')
            if (ch != '\r')
                bos.write(ch);
        if (ch < 0 && bos.size() == 0)
            throw new IOException("closed");
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body by Content-Length, or in chunks. */
    private static byte[] ReadBody(InputStream in, Map<String, String> mapHeader) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(mapHeader.get("transfer-encoding")))
        {
            for (int n = Integer.parseInt(ReadLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(ReadLine(in).split(";")[0].trim(), 16))
            {
                bos.write(ReadFully(in, n));
                ReadLine(in);
            }
            while (!ReadLine(in).isEmpty())
                ;
            return bos.toByteArray();
        }
        return ReadFully(in, (int) Long(mapHeader.get("content-length"), 0));
    }

    private static byte[] ReadFully(InputStream in, int nLength) throws IOException
    {
        byte[] data = new byte[nLength];
        int nDone = 0;
        while (nDone < nLength)
        {
            int n = in.read(data, nDone, nLength - nDone);
            if (n < 0)
                throw new IOException("short body");
            nDone += n;
        }
        return data;
    }

    private static void ParseForm(String text, Map<String, String> map)
    {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&"))
        {
            int n = pair.indexOf('=');
            if (n < 0)
                map.put(Decode(pair), "");
            else
                map.put(Decode(pair.substring(0, n)), Decode(pair.substring(n + 1)));
        }
    }

    private static void ParseMultipart(byte[] body, String type, Request request)
    {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!m.find())
            return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int nPos = IndexOf(body, delim, 0);
        while (nPos >= 0)
        {
            int nStart = nPos + delim.length;
            if (nStart + 1 < body.length && body[nStart] == '-' && body[nStart + 1] == '-')
                break;
            nStart += 2;
            int nNext = IndexOf(body, delim, nStart);
            int nHeadEnd = IndexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), nStart);
            if (nNext < 0 || nHeadEnd < 0)
                break;
            String head = new String(body, nStart, nHeadEnd - nStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, nHeadEnd + 4, Math.max(nHeadEnd + 4, nNext - 2));
            String name = HeadValue(head, "name"), fileName = HeadValue(head, "filename");
            if (fileName != null) {
                request.m_szFileName = fileName;
                request.m_fileData = data;
            } else if (name != null) {
                request.m_mapParam.put(name, new String(data, StandardCharsets.UTF_8));
            }
            nPos = nNext;
        }
    }

    private static String HeadValue(String head, String key)
    {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- the generic operations

    private Reply Run(Route route, Request request)
    {
        Map<String, String> mapParam = new LinkedHashMap<String, String>(request.m_mapParam);
        Matcher m = SSID.matcher(Get(mapParam, "ssid"));
        String user = m.matches() ? m.group(1) : null;
        for (String item : route.List("from"))          // request values taken from other records
            From(item, mapParam, user);
        for (String[] pair : route.Pairs("as"))         // a request value named otherwise in the records
        {
            String value = mapParam.remove(pair[0]);
            if (value != null)
                mapParam.put(pair[1], value);
        }
        for (String key : route.List("ignore"))
            mapParam.remove(key);
        Map<String, String> mapLevel = Levels(route, mapParam);   // levels=param:code|..>a|b  the levels an alert's scope names
        String coll = Fill(route.m_szColl, request.m_mapParam);
        String op = route.m_szOp;

        if (op.equals("list") || op.equals("detail") || op.equals("json") || op.equals("map") || op.equals("count"))
        {
            List<CmdPacket> list = Select(route, coll, mapParam, user);
            KeepLevels(list, mapLevel);
            for (String[] pair : route.Pairs("days"))   // days=param:attr:code=from..to/..  the days the code names
                KeepDays(list, pair[1], Get(request.m_mapParam, pair[0]));
            for (String[] pair : route.Pairs("sort"))   // sort=param:code>attr/code>-attr  the order the code names
                for (String rule : pair[1].split("/"))
                    if (rule.startsWith(Get(request.m_mapParam, pair[0]) + ">"))
                        Sort(list, rule.substring(rule.indexOf('>') + 1));
            if (op.equals("count"))
                return Count(route, list, request);
            if (list.isEmpty())
                return Json(Ret(route.Opt("none", "Empty"), route.Opt("error", null)));
            if (op.equals("map"))
                return Json(ToMap(route, list.get(0), request, route.Opt("ret", "ok")));
            if (op.equals("detail") && route.m_mapOpt.containsKey("fav"))   // fav=type: iscollection per the ssid's user
                list.get(0).PutAttrib("iscollection", Favorite(route.Opt("fav", ""), list.get(0).GetAttrib("uid"), user) ? "1" : "0");
            if (op.equals("detail"))
                return Detail(route, list.get(0), request);
            int nStart = (int) Long(mapParam.get("startrow"), 0);
            int nCount = (int) Long(mapParam.get("rowcount"), 0);
            list = list.subList(Math.min(nStart, list.size()), nCount <= 0 ? list.size() : Math.min(nStart + nCount, list.size()));
            if (list.isEmpty())
                return Json(Ret(route.Opt("none", "Empty"), null));
            List<Object> out = new ArrayList<Object>();
            for (CmdPacket packet : list)
                out.add(op.equals("json") ? ToJsonObject(packet, request) : Out(route, packet, request));
            return Json(out);
        }
        if (op.equals("add"))
            return Add(route, coll, mapParam, user, request);
        if (op.equals("concern"))
            return Concern(coll, mapParam, user);
        if (op.equals("update"))
            return Update(route, coll, mapParam, request, false);
        if (op.equals("delete"))
        {
            // a delete that names nothing (no value, no user of a per-user collection) removes nothing
            boolean bNamed = user != null && route.m_mapOpt.containsKey("user");
            for (Map.Entry<String, String> entry : mapParam.entrySet())
                bNamed |= !entry.getValue().isEmpty() && !NOT_FIELDS.contains(entry.getKey());
            List<CmdPacket> list = bNamed ? Select(route, coll, mapParam, user) : new ArrayList<CmdPacket>();
            Coll(coll).removeAll(list);
            if (route.Opt("reply", "").equals("array"))   // the removed records
            {
                List<Object> out = new ArrayList<Object>();
                for (CmdPacket packet : list)
                    out.add(Out(route, packet, request));
                return Json(out);
            }
            return Json(Ret(route.Opt("ret", "ok"), null));
        }
        if (op.equals("upload"))
            return Upload(route, coll, mapParam, user, request);
        if (op.equals("download"))
            return Download(route, coll, mapParam, user, request);
        if (op.equals("image"))
            return Image(route, coll, mapParam, user);
        throw new IllegalStateException("unknown op " + op);
    }

    /** Records of the collection that hold no other value than the request's for each key it
     *  passes (empty values and paging left out; "like" keys match a part), and the fixed
     *  "where" values; a per-user collection ("user=attr") keeps the ssid's user's records. */
    private List<CmdPacket> Select(Route route, String coll, Map<String, String> mapParam, String user)
    {
        List<CmdPacket> list = new ArrayList<CmdPacket>();
        for (CmdPacket packet : Coll(coll))
            if (Matches(route, packet, mapParam, user))
                list.add(packet);
        return list;
    }

    private static boolean Matches(Route route, CmdPacket packet, Map<String, String> mapParam, String user)
    {
        Map<String, String> mapLike = new HashMap<String, String>();
        for (String[] pair : route.Pairs("like"))
            mapLike.put(pair[0], pair[1]);
        for (String[] pair : route.Pairs("in"))          // in=param:attr  the two share an id ("{0:201}", "101|103")
        {
            String value = mapParam.get(pair[0]), have = packet.GetAttrib(pair[1]);
            Set<String> setShared = new HashSet<String>(Arrays.asList(have.split("\\W+")));
            setShared.retainAll(Arrays.asList((value == null ? "" : value).split("\\W+")));
            setShared.remove("");
            if (value != null && !value.isEmpty() && !have.isEmpty() && setShared.isEmpty())
                return false;
        }
        List<String> listRange = route.List("range");
        for (Map.Entry<String, String> entry : mapParam.entrySet())
        {
            String key = entry.getKey(), value = entry.getValue();
            if (value.isEmpty() || NOT_FIELDS.contains(key) || listRange.contains(key) || route.Opt("in", "").startsWith(key + ":"))
                continue;
            boolean bHeld = false, bHit = false;
            List<String> listWant = new ArrayList<String>(Arrays.asList(value.split("\\|")));
            listWant.add(value);                        // the value, or one of "a|b"
            for (String attr : (mapLike.containsKey(key) ? mapLike.get(key) : key).split("\\|"))
            {
                String have = packet.GetAttrib(attr);
                bHeld |= !have.isEmpty();
                for (String want : listWant)
                    bHit |= !have.isEmpty() && !want.isEmpty() && (mapLike.containsKey(key) ? have.contains(want) : have.equals(want));
            }
            if (bHeld && !bHit)
                return false;
        }
        // range=from,to: the record's [from, to] meets the request's [from, to]
        if (listRange.size() == 2 && !packet.GetAttrib(listRange.get(0)).isEmpty()
                && (packet.GetAttribUL(listRange.get(0)) > Long(mapParam.get(listRange.get(1)), Long.MAX_VALUE)
                || packet.GetAttribUL(listRange.get(1)) < Long(mapParam.get(listRange.get(0)), 0)))
            return false;
        for (String[] pair : route.Pairs("where"))      // where=attr:a|b  one of the values
            if (!Arrays.asList(pair[1].split("\\|")).contains(packet.GetAttrib(pair[0])))
                return false;
        String userAttr = route.Opt("user", null);
        if (user != null && userAttr != null)
        {
            String have = packet.GetAttrib(userAttr);       // one user id, or several as "a|b"
            if (!have.isEmpty() && !("|" + have + "|").contains("|" + user + "|"))
                return false;
        }
        return true;
    }

    /** from=coll/cond/fields: the fields of the records of coll that meet cond ("attr=value", value
     *  {param} the request's, {user} the ssid's user; '&' joins) become request values ("field>param"
     *  names them otherwise); the values of several records join as "a|b", either of which selects. */
    private void From(String item, Map<String, String> mapParam, String user)
    {
        String[] arrPart = item.split("/");
        Map<String, String> mapValue = new LinkedHashMap<String, String>();
        for (CmdPacket packet : Coll(arrPart[0]))
        {
            boolean bHit = true;
            for (String cond : arrPart[1].split("&"))
            {
                String attr = cond.substring(0, cond.indexOf('=')), want = cond.substring(cond.indexOf('=') + 1);
                want = want.equals("{user}") ? user : want.startsWith("{") ? mapParam.get(want.substring(1, want.length() - 1)) : want;
                bHit &= want != null && packet.GetAttrib(attr).equals(want);
            }
            for (String field : bHit ? arrPart[2].split("\\|") : new String[0])
            {
                String value = packet.GetAttrib(field.split(">")[0]), param = field.substring(field.indexOf('>') + 1);
                if (!value.isEmpty())
                    mapValue.put(param, mapValue.containsKey(param) ? mapValue.get(param) + "|" + value : value);
            }
        }
        mapParam.putAll(mapValue);
    }

    /** levels=param:code|..>a|b: the request's param (an alert's scope) selects nothing itself; one of
     *  the codes names the levels a, b below the top one, and place, a and b then select nothing. */
    private static Map<String, String> Levels(Route route, Map<String, String> mapParam)
    {
        Map<String, String> mapLevel = new LinkedHashMap<String, String>();
        for (String[] pair : route.Pairs("levels"))
        {
            String[] arrRule = pair[1].split(">");
            if (Arrays.asList(arrRule[0].split("\\|")).contains(Get(mapParam, pair[0])))
                for (String attr : arrRule[1].split("\\|"))
                    mapLevel.put(attr, Get(mapParam, attr));
            mapParam.remove(pair[0]);
        }
        mapParam.keySet().removeAll(mapLevel.keySet());
        if (!mapLevel.isEmpty())
            mapParam.remove("place");
        return mapLevel;
    }

    /** Keeps the records of the top level (none of the levels' attributes) and those that hold the
     *  request's values down to one level and none below it (an empty request value ends them). */
    private static void KeepLevels(List<CmdPacket> list, Map<String, String> mapLevel)
    {
        for (CmdPacket packet : new ArrayList<CmdPacket>(list))
        {
            boolean bBelow = false, bFit = true;
            for (Map.Entry<String, String> entry : mapLevel.entrySet())
            {
                String have = packet.GetAttrib(entry.getKey());
                bBelow |= have.isEmpty();
                bFit &= bBelow ? have.isEmpty() : have.equals(entry.getValue());
            }
            if (!bFit)
                list.remove(packet);
        }
    }

    /** Keeps the records whose attr (seconds or ms) falls on the days that the request's code names
     *  ("code=from..to": from today+from to before today+to; an unnamed code keeps all). */
    private static void KeepDays(List<CmdPacket> list, String rules, String code)
    {
        final String attr = rules.substring(0, rules.indexOf(':'));
        for (String rule : rules.substring(rules.indexOf(':') + 1).split("/"))
        {
            if (!rule.startsWith(code + "="))
                continue;
            String[] arrDay = rule.substring(rule.indexOf('=') + 1).split("\\.\\.");
            final long from = Midnight().getTimeInMillis() + Long.parseLong(arrDay[0]) * 86400000L;
            final long to = Midnight().getTimeInMillis() + Long.parseLong(arrDay[1]) * 86400000L;
            for (CmdPacket packet : new ArrayList<CmdPacket>(list))
            {
                long time = packet.GetAttribUL(attr);
                time = time < 100000000000L ? time * 1000 : time;
                if (time < from || time >= to)
                    list.remove(packet);
            }
        }
    }

    /** Sorts by the attribute's number, "-attr" from high to low; equal ones keep their order. */
    private static void Sort(List<CmdPacket> list, String rule)
    {
        final boolean bDown = rule.startsWith("-");
        final String attr = bDown ? rule.substring(1) : rule;
        Collections.sort(list, new Comparator<CmdPacket>() {
            @Override
            public int compare(CmdPacket a, CmdPacket b)
            {
                int n = Double.compare(Number(a.GetAttrib(attr)), Number(b.GetAttrib(attr)));
                return bDown ? -n : n;
            }
        });
    }

    private static double Number(String value)
    {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the record meets "attr=value" (an empty condition: any record). */
    private static boolean Holds(CmdPacket packet, String cond)
    {
        String[] arrCond = cond.split("=", 2);
        return cond.isEmpty() || packet.GetAttrib(arrCond[0]).equals(arrCond.length > 1 ? arrCond[1] : "");
    }

    /** Whether the user keeps the record (type service|demand|agency, id) among the 服务通 favourites. */
    private boolean Favorite(String type, String id, String user)
    {
        for (CmdPacket packet : Coll("fwtfavorite"))
            if (packet.GetAttrib("type").equals(type) && packet.GetAttrib("favoriteid").equals(id)
                    && packet.GetAttrib("favuserid").equals(user))
                return true;
        return false;
    }

    /** The one record, then the records of other collections that join it ("with=coll:theirs=mine"). */
    private Reply Detail(Route route, CmdPacket packet, Request request)
    {
        List<Object> out = new ArrayList<Object>();
        out.add(Out(route, packet, request));
        for (String[] pair : route.Pairs("with"))
        {
            String[] arrJoin = pair[1].split("=");
            String mine = packet.GetAttrib(arrJoin[1]);
            for (CmdPacket other : Coll(pair[0]))
                if (!mine.isEmpty() && other.GetAttrib(arrJoin[0]).equals(mine))
                    out.add(Fill(other.GetString(), request));
        }
        return Json(out);
    }

    /** Counts ("count=name[:attr=value]"), sums ("sum=name:attr[:attr=value]"), the first (newest)
     *  record's attribute ("first=name:attr", 0 when none), the days in a row up to today that hold a
     *  record ("streak=name:attr[:attr=value]", attr in seconds or ms) and fixed values
     *  ("set=name:value") over the selected records, as a ret map or ("reply=array") as one packet. */
    private Reply Count(Route route, List<CmdPacket> list, Request request)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("ret", "ok");
        for (String[] pair : route.Pairs("count"))
        {
            int n = 0;
            for (CmdPacket packet : list)
                if (Holds(packet, pair[1]))
                    n++;
            map.put(pair[0], String.valueOf(n));
        }
        for (String[] pair : route.Pairs("sum"))
        {
            long n = 0;
            String[] arrSum = pair[1].split(":", 2);
            for (CmdPacket packet : list)
                if (Holds(packet, arrSum.length > 1 ? arrSum[1] : ""))
                    n += packet.GetAttribUL(arrSum[0]);
            map.put(pair[0], String.valueOf(n));
        }
        for (String[] pair : route.Pairs("first"))
            map.put(pair[0], list.isEmpty() ? "0" : list.get(0).GetAttrib(pair[1]));
        for (String[] pair : route.Pairs("streak"))
        {
            Set<Long> setDay = new HashSet<Long>();
            String[] arrStreak = pair[1].split(":", 2);
            for (CmdPacket packet : list)
            {
                long time = packet.GetAttribUL(arrStreak[0]);
                time = time < 100000000000L ? time * 1000 : time;
                if (Holds(packet, arrStreak.length > 1 ? arrStreak[1] : ""))
                    setDay.add(Math.floorDiv(time - Midnight().getTimeInMillis(), 86400000L));
            }
            int n = 0;
            while (setDay.contains((long) -n))
                n++;
            map.put(pair[0], String.valueOf(n));
        }
        for (String[] pair : route.Pairs("set"))
            map.put(pair[0], pair[1]);
        if (!route.Opt("reply", "").equals("array"))
            return Json(map);
        CmdPacket packet = new CmdPacket();
        map.remove("ret");
        for (Map.Entry<String, String> entry : map.entrySet())
            packet.PutAttrib(entry.getKey(), entry.getValue());
        return Json(Collections.singletonList(Out(route, packet, request)));
    }

    private Reply Add(Route route, String coll, Map<String, String> mapParam, String user, Request request)
    {
        List<String> listKey = route.List("key");
        String userAttr = route.Opt("user", null);
        if (userAttr != null && user == null)
            return Json(Ret("Error", "Auth Error"));
        String each = route.Opt("each", null);          // each=attr  "a|b" adds one record a value
        if (each != null && Get(mapParam, each).contains("|"))
        {
            Reply reply = null;
            for (String value : Get(mapParam, each).split("\\|"))
            {
                Map<String, String> mapOne = new LinkedHashMap<String, String>(mapParam);
                mapOne.put(each, value);
                reply = Add(route, coll, mapOne, user, request);
            }
            return reply;
        }
        if (route.m_mapOpt.containsKey("uniq"))
        {
            for (CmdPacket packet : Coll(coll))
            {
                boolean bSame = true;
                for (String attr : route.List("uniq"))
                {
                    String value = attr.equals(userAttr) && user != null ? user : mapParam.get(attr);
                    bSame &= packet.GetAttrib(attr).equals(value == null ? "" : value);
                }
                if (bSame)
                    return Json(Ret(route.Opt("exist", "exist"), null));
            }
        }
        // An add that names an existing record by its key ("id"/"meetingid" not empty or 0) edits it.
        if (!listKey.isEmpty())
        {
            String id = mapParam.get(listKey.get(0));
            if (id != null && !id.isEmpty() && !id.equals("0"))
                return Update(route, coll, mapParam, request, true);
        }
        CmdPacket packet = new CmdPacket();
        if (route.m_mapOpt.containsKey("copy"))      // copy=coll:attr=param  starts from another record
        {
            String[] arrCopy = route.Opt("copy", "").split("[:=]");
            String value = mapParam.get(arrCopy[2]);
            for (CmdPacket source : Coll(Fill(arrCopy[0], mapParam)))
                if (value != null && source.GetAttrib(arrCopy[1]).equals(value))
                {
                    packet.SetString(source.GetString());
                    break;
                }
        }
        SetHeader(route, packet);
        String id = String.valueOf(m_ulNextID++);
        for (String key : listKey)
            packet.PutAttrib(key, id);
        PutFields(route, packet, mapParam, listKey);
        if (userAttr != null && user != null)
            packet.PutAttrib(userAttr, user);
        for (String[] pair : route.Pairs("set"))
            packet.PutAttrib(pair[0], Template(pair[1], packet, id));
        Coll(coll).add(0, packet);
        if (route.m_mapOpt.containsKey("also"))        // also=coll  a copy goes there too, with alsoset=
        {
            CmdPacket copy = new CmdPacket();
            copy.SetString(packet.GetString());
            for (String[] pair : route.Pairs("alsoset"))
                copy.PutAttrib(pair[0], Template(pair[1], copy, id));
            Coll(route.Opt("also", "")).add(0, copy);
        }
        if (route.Opt("reply", "").equals("array"))
            return Json(Collections.singletonList(Out(route, packet, request)));
        Map<String, String> map = Ret(route.Opt("ret", "ok"), null);
        map.put("id", id);
        return Json(map);
    }

    /** 我的关注: the user's records are replaced by the province (groupid -1), the system (0), the
     *  ranks (1), offices (2) and keywords (3) that the request names, named as in "concerns". */
    private Reply Concern(String coll, Map<String, String> mapParam, String user)
    {
        if (user == null)
            return Json(Ret("Error", "Auth Error"));
        for (CmdPacket packet : new ArrayList<CmdPacket>(Coll(coll)))
            if (packet.GetAttrib("userid").equals(user))
                Coll(coll).remove(packet);
        String[][] arrGroup = {{"province", "-1"}, {"systemid", "0"}, {"rank", "1"}, {"office", "2"}, {"keys", "3"}};
        for (String[] group : arrGroup)
            for (String value : Get(mapParam, group[0]).split(","))
            {
                if (value.isEmpty())
                    continue;
                CmdPacket packet = new CmdPacket();
                packet.PutAttrib("id", group[1].equals("-1") ? String.valueOf(m_ulNextID++) : value);
                packet.PutAttrib("name", value);
                packet.PutAttrib("groupid", group[1]);
                packet.PutAttrib("parid", "0");
                for (CmdPacket concern : Coll("concerns"))
                    if (!group[1].equals("-1") && concern.GetAttrib("id").equals(value))
                    {
                        packet.PutAttrib("name", concern.GetAttrib("name"));
                        packet.PutAttrib("parid", concern.GetAttrib("parid"));
                    }
                packet.PutAttrib("userid", user);
                Coll(coll).add(packet);
            }
        return Json(Ret("ok", null));
    }

    /** A "set" value taken from the record's fields: what an add that edits a record sets again. */
    private static final Pattern FROM_FIELDS = Pattern.compile("\\{(?!(id|now|secs|date)\\})[^{}]+\\}");

    /** Sets the request's fields on the records whose key attributes ("key=") hold its values;
     *  an empty field leaves the attribute as it was. An add that edits (bEdit) keeps the record's
     *  fixed and creation values (counts, status, times), setting only the "set" values taken
     *  from its fields and those that "reset=" names. */
    private Reply Update(Route route, String coll, Map<String, String> mapParam, Request request, boolean bEdit)
    {
        List<String> listKey = route.List("key");
        List<Object> out = new ArrayList<Object>();
        Matcher m = SSID.matcher(Get(request.m_mapParam, "ssid"));
        if (m.matches() && listKey.contains(route.Opt("user", "")))   // the ssid's user names the record
            mapParam.put(route.Opt("user", ""), m.group(1));
        for (CmdPacket packet : Coll(coll))
        {
            boolean bHit = !listKey.isEmpty();
            for (String key : listKey)
                bHit &= mapParam.containsKey(key) && packet.GetAttrib(key).equals(mapParam.get(key));
            if (!bHit)
                continue;
            PutFields(route, packet, mapParam, listKey);
            for (String[] pair : route.Pairs("set"))
                if (!bEdit || FROM_FIELDS.matcher(pair[1]).find() || route.List("reset").contains(pair[0]))
                    packet.PutAttrib(pair[0], Template(pair[1], packet, packet.GetAttrib(listKey.get(0))));
            out.add(Out(route, packet, request));
        }
        if (out.isEmpty())
            return Json(Ret(route.Opt("none", "Error"), route.Opt("error", null)));
        if (route.Opt("reply", "").equals("array"))
            return Json(out);
        return Json(Ret(route.Opt("ret", "ok"), null));
    }

    private static void PutFields(Route route, CmdPacket packet, Map<String, String> mapParam, List<String> listKey)
    {
        for (Map.Entry<String, String> entry : mapParam.entrySet())
            if (!entry.getValue().isEmpty() && !NOT_FIELDS.contains(entry.getKey()) && !listKey.contains(entry.getKey()))
                packet.PutAttrib(entry.getKey(), PlainList(entry.getValue()));
    }

    private static final Pattern JSON_VALUE = Pattern.compile("\"[^\"]*\"\\s*:\\s*\"([^\"]*)\"");

    /** A form's JSON list of one-value objects ([{"industry1":"A"},{"industry1":"B"}]) is kept as
     *  the plain comma-separated text that the lists send back ("A,B"). */
    private static String PlainList(String value)
    {
        if (!value.startsWith("[{"))
            return value;
        StringBuilder sb = new StringBuilder();
        Matcher m = JSON_VALUE.matcher(value);
        while (m.find())
            sb.append(sb.length() > 0 ? "," : "").append(m.group(1));
        return sb.toString();
    }

    /** Stores the uploaded file as a record of the collection (filename, filelength, the form's
     *  fields), replacing the bytes of a record of the same name that the request selects. */
    private Reply Upload(Route route, String coll, Map<String, String> mapParam, String user, Request request)
    {
        if (request.m_fileData == null)
            return Json(Ret("Error", "Not File"));
        if (route.Opt("user", null) != null && user == null)
            return Json(Ret("Error", "Auth Error"));
        String name = Tail(request.m_szFileName);
        mapParam.put("filename", name);
        List<String> listKey = route.List("key");
        CmdPacket packet = null;
        for (CmdPacket other : Coll(coll))
            if (other.GetAttrib("filename").equals(name) && Matches(route, other, mapParam, user))
                packet = other;
        if (packet == null)
        {
            packet = new CmdPacket();
            for (String key : listKey)
                packet.PutAttrib(key, String.valueOf(m_ulNextID++));
            Coll(coll).add(0, packet);
        }
        PutFields(route, packet, mapParam, listKey);
        packet.PutAttrib("filelength", String.valueOf(request.m_fileData.length));
        if (route.Opt("user", null) != null && user != null)
            packet.PutAttrib(route.Opt("user", null), user);
        String id = listKey.isEmpty() ? "" : packet.GetAttrib(listKey.get(0));
        for (String[] pair : route.Pairs("set"))
            packet.PutAttrib(pair[0], Template(pair[1], packet, id));
        m_mapBytes.put(packet, request.m_fileData);
        String url = request.m_szRoot + "upload/" + coll + "/" + id + "/" + Encode(name);
        String reply = route.Opt("reply", "");
        if (reply.equals("url"))
            return Json(Ret(url, null));
        if (reply.equals("dotnet"))
        {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("IsSucess", "true");
            map.put("NetFile", url);
            map.put("ErrorMsg", "");
            return Json(map);
        }
        return Json(Ret(route.Opt("ret", "ok"), null));
    }

    /** The stored bytes from "start" (or the Range header) on, with header result 0; a missing
     *  file answers result 1 and {"ret":"Error","error":"Not File"}. */
    private Reply Download(Route route, String coll, Map<String, String> mapParam, String user, Request request)
    {
        mapParam.put("filename", Tail(Get(mapParam, "filename")));
        List<CmdPacket> list = Select(route, coll, mapParam, user);
        byte[] data = list.isEmpty() ? null : Bytes(list.get(0));
        if (data == null)
        {
            Reply reply = Json(Ret("Error", "Not File"));
            reply.m_mapHeader.put("result", "1");
            return reply;
        }
        int nStart = (int) Math.min(data.length, Long(mapParam.get("start"), request.m_lRangeStart));
        Reply reply = new Reply();
        reply.m_nCode = nStart > 0 ? 206 : 200;
        reply.m_szType = "application/octet-stream";
        reply.m_mapHeader.put("result", "0");
        reply.m_body = Arrays.copyOfRange(data, nStart, data.length);
        return reply;
    }

    /** The image the request names by file name or key, else a plain placeholder PNG. */
    private Reply Image(Route route, String coll, Map<String, String> mapParam, String user)
    {
        byte[] data = null;
        if (mapParam.containsKey("url"))
            mapParam.put("filename", Tail(mapParam.remove("url")));
        if (!coll.isEmpty() && !(Get(mapParam, "filename") + Get(mapParam, "fileid")).isEmpty())
            for (CmdPacket packet : Select(route, coll, mapParam, user))
                if (data == null)
                    data = Bytes(packet);
        Reply reply = new Reply();
        reply.m_szType = "image/png";
        reply.m_body = data != null ? data : ReadFile(new File(m_dirData, "placeholder.png"));
        return reply;
    }

    /** A record's bytes: uploaded ones, else a seeded file of its name under files/. */
    public byte[] Bytes(CmdPacket packet)
    {
        byte[] data = m_mapBytes.get(packet);
        File file = new File(new File(m_dirData, "files"), Tail(packet.GetAttrib("filename")));
        return data != null ? data : file.isFile() && !packet.GetAttrib("filename").isEmpty() ? ReadFile(file) : null;
    }

    // ---------------------------------------------------------------- replies

    /** A record as the text its caller reads: the route's header ("header=XNS/CMD"), translated
     *  values ("tr=attr:from>to/..."), ${root} and ${base} filled in. */
    private String Out(Route route, CmdPacket packet, Request request)
    {
        CmdPacket copy = new CmdPacket();
        copy.SetString(packet.GetString());
        SetHeader(route, copy);
        for (String[] pair : route.Pairs("tr"))
            for (String rule : pair[1].split("/"))
                if (copy.GetAttrib(pair[0]).equals(rule.substring(0, rule.indexOf('>'))))
                {
                    copy.PutAttrib(pair[0], rule.substring(rule.indexOf('>') + 1));
                    break;
                }
        Matcher user = SSID.matcher(Get(request.m_mapParam, "ssid"));
        for (String[] pair : route.Pairs("mark"))       // mark=attr:coll/theirs=mine/userattr  "1" when the ssid's user holds such a record
        {
            String[] arrMark = pair[1].split("[/=]");
            for (CmdPacket other : Coll(arrMark[0]))
                if (user.matches() && other.GetAttrib(arrMark[1]).equals(copy.GetAttrib(arrMark[2])) && ("|" + other.GetAttrib(arrMark[3]) + "|").contains("|" + user.group(1) + "|"))
                    copy.PutAttrib(pair[0], "1");
        }
        return Fill(copy.GetString(), request);
    }

    private static void SetHeader(Route route, CmdPacket packet)
    {
        String header = route.Opt("header", null);
        if (header != null)
        {
            packet.SetXns(header.substring(0, header.indexOf('/')));
            packet.SetCmd(header.substring(header.indexOf('/') + 1));
        }
    }

    private Map<String, String> ToMap(Route route, CmdPacket packet, Request request, String ret)
    {
        CmdPacket copy = new CmdPacket();
        copy.SetString(Out(route, packet, request));
        Map<String, String> map = Ret(ret, null);
        for (String key : Keys(copy))
            map.put(key, copy.GetAttrib(key));
        return map;
    }

    /** A record as a plain JSON object; a key "a.b" goes into the nested object "a". */
    private Map<String, Object> ToJsonObject(CmdPacket packet, Request request)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String key : Keys(packet))
        {
            String value = Fill(packet.GetAttrib(key), request);
            int n = key.indexOf('.');
            if (n < 0) {
                map.put(key, value);
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> inner = (Map<String, Object>) map.get(key.substring(0, n));
                if (inner == null)
                    map.put(key.substring(0, n), inner = new LinkedHashMap<String, Object>());
                inner.put(key.substring(n + 1), value);
            }
        }
        return map;
    }

    private static Map<String, String> Ret(String ret, String error)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("ret", ret);
        if (error != null)
            map.put("error", error);
        return map;
    }

    private Reply Json(Object value)
    {
        Reply reply = new Reply();
        reply.m_body = m_gson.toJson(value).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    // ---------------------------------------------------------------- small helpers

    /** {x} in a collection name or template is the request's (or record's) value of x. */
    private static String Fill(String text, Map<String, String> map)
    {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(text);
        int nPos = 0;
        while (m.find())
        {
            String value = map.get(m.group(1));
            sb.append(text, nPos, m.start()).append(value == null ? "" : value);
            nPos = m.end();
        }
        return sb.append(text.substring(nPos)).toString();
    }

    private static String Fill(String text, Request request)
    {
        return text.replace("${base}", request.m_szRoot + APP_PATH.substring(1)).replace("${root}", request.m_szRoot);
    }

    /** A "set" value: {id} the record's new id, {now} ms, {secs} seconds, {date} yyyy-MM-dd
     *  HH:mm:ss, {attr} the record's attribute, {left:attr} that time (ms) less now, {ms:attr}
     *  that date ("yyyy-MM-dd[ HH:mm[:ss]]" or ms) in ms (none: local midnight a year on), and
     *  {coll/key=attr/field} the field of the record of coll whose key is this record's attr. */
    private String Template(String text, CmdPacket packet, String id)
    {
        long now = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("\\{([^{}]+)\\}").matcher(text);
        while (m.find())
        {
            String name = m.group(1), value = packet.GetAttrib(name);
            String[] arrLookup = name.split("[/=]");
            if (name.equals("id"))
                value = id;
            else if (name.equals("now"))
                value = String.valueOf(now);
            else if (name.equals("secs"))
                value = String.valueOf(now / 1000);
            else if (name.equals("date"))
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
            else if (name.startsWith("left:"))
                value = String.valueOf(packet.GetAttribUL(name.substring(5)) - now);
            else if (name.startsWith("ms:") && packet.GetAttrib(name.substring(3)).isEmpty())   // none: midnight a year on
            {
                Calendar calendar = Midnight();
                calendar.add(Calendar.YEAR, 1);
                value = String.valueOf(calendar.getTimeInMillis());
            }
            else if (name.startsWith("ms:"))
                value = Millis(packet.GetAttrib(name.substring(3)));
            else if (arrLookup.length == 4)
                for (CmdPacket other : Coll(arrLookup[0]))
                    if (other.GetAttrib(arrLookup[1]).equals(packet.GetAttrib(arrLookup[2])))
                    {
                        value = other.GetAttrib(arrLookup[3]);
                        break;
                    }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }

    private static String Millis(String date)
    {
        if (date.matches("\\d+"))
            return date;
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
        {
            try {
                return String.valueOf(new SimpleDateFormat(format).parse(date).getTime());
            } catch (java.text.ParseException e) {
                // try the next form
            }
        }
        return date;
    }

    private static String Get(Map<String, String> map, String key)
    {
        return map.containsKey(key) ? map.get(key) : "";
    }

    private static String Tail(String name)
    {
        if (name == null)
            return "";
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    private static long Long(String value, long def)
    {
        try {
            return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String Decode(String text)
    {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String Encode(String text)
    {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static byte[] ReadFile(File file)
    {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static int IndexOf(byte[] data, byte[] part, int nFrom)
    {
        outer:
        for (int i = nFrom; i <= data.length - part.length; i++)
        {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
