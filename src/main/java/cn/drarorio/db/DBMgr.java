/*
 * Local SQLite store built around one static handle. InitDB opens the handle and every other
 * method uses it, so InitDB must run first. All public methods are synchronized on the class, so
 * calls from different threads run one at a time against the shared handle. Inserts turn model
 * fields into ContentValues, and queries map rows back through GetLong and GetStr. Several inserts
 * first delete any matching row so that each key keeps only one entry.
 */
package cn.drarorio.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drarorio.R;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsSysMsg;
import cn.drarorio.model.ImsSysMsgMark;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.impl.SetMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地数据库（表结构见 res/raw/dbschema.sql）：上次登录帐号、群聊记录缓存、待办通知、系统消息、资讯浏览记录。
 * 所有值都以参数传入；每个 Cursor 用完即关（LoginActvity 的 StrictMode 遇到泄漏会结束进程）。
 */
public class DBMgr {
    /**
     * The same name goes to deleteDatabase and openOrCreateDatabase, so a reset removes exactly
     * the file that is then reopened.
     */
    private static final String DB_NAME = "drarorio.db";
    /**
     * Shared by all methods, null until the first InitDB, and replaced on each InitDB after that.
     */
    private static SQLiteDatabase m_db;

    /**
     * 打开（bReset 时先删掉重建）数据库，并按 dbschema.sql 建表；须在 SetMgr.Init 之后调用
     */
    public static synchronized void InitDB(Resources res, boolean bReset) {
        Context context = SetMgr.GetContext();
        // Closing any earlier handle first keeps repeated InitDB calls from leaving old
        // connections open; with bReset it also releases the file before it is deleted.
        if (m_db != null) {
            m_db.close();
            m_db = null;
        }
        if (bReset) {
            context.deleteDatabase(DB_NAME);
        }
        // A missing file is created empty; MODE_PRIVATE limits the file to this app.
        m_db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // The schema is cut at every ';', so no single statement may contain ';' inside it, for
        // example in a string literal or a trigger body, or it would be run in broken pieces.
        for (String szSql : ReadSchema(res).split(";")) {
            StringBuilder sb = new StringBuilder();
            for (String szLine : szSql.split("\n")) {
                // Only whole lines whose first non-blank text is -- are dropped; a -- comment
                // after SQL on the same line is passed on to SQLite, which skips it.
                if (!szLine.trim().startsWith("--")) {
                    sb.append(szLine).append('\n');
                }
            }
            // Chunks that are empty once comment lines are gone, such as the text after the last
            // ';', are not run. Every other statement runs on every InitDB, so each must succeed
            // when its table already exists, or execSQL throws.
            if (sb.toString().trim().length() > 0) {
                m_db.execSQL(sb.toString());
            }
        }
    }

    /**
     * Loads the whole dbschema raw resource as one string. An IOException becomes an unchecked
     * IllegalStateException, so InitDB stops there instead of going on without tables.
     */
    private static String ReadSchema(Resources res) {
        InputStream is = res.openRawResource(R.raw.dbschema);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            try {
                int n;
                // With a non-empty buffer, read returns at least 1 or returns -1, so the loop ends
                // only at end of stream.
                while ((n = is.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The inner finally closes the stream on both success and read failure, before the
                // outer catch wraps the error.
                is.close();
            }
            // Decoding once, after all chunks are in, keeps a multi-byte UTF-8 character intact
            // when it is split across two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("无法读取数据库表结构", e);
        }
    }

    ///////////////////////////////// 上次登录（旧版本留下的帐号） /////////////////////////////////

    public static synchronized String GetLastLoginUsername() {
        return GetLastLogin("username");
    }

    public static synchronized String GetLastLoginUserpwd() {
        return GetLastLogin("userpwd");
    }

    /**
     * Reads one column of the first row (limit 1). A missing row and a NULL value both give an
     * empty string, never null.
     */
    private static String GetLastLogin(String szColumn) {
        Cursor c = m_db.query("lastlogin", new String[]{szColumn}, null, null, null, null, null, "1");
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /**
     * Deleting every row before the insert keeps lastlogin at one row at most, which is what
     * GetLastLogin's limit-1 read expects.
     */
    public static synchronized void UpdateLastLoginUser(String szUserName, String szPassword) {
        ContentValues values = new ContentValues();
        values.put("username", szUserName);
        values.put("userpwd", szPassword);
        m_db.delete("lastlogin", null, null);
        m_db.insert("lastlogin", null, values);
    }

    ///////////////////////////////// 群聊记录 /////////////////////////////////

    /**
     * 保存一条群消息，并把行号写回 message.m_ulRowID（DeleteGroupImsMsg 用）
     */
    public static synchronized void InsertGroupMsg(long ulLocalUserID, ImsGroupMessage message) {
        ContentValues values = new ContentValues();
        values.put("localuserid", ulLocalUserID);
        values.put("groupid", message.m_ulGroupID);
        values.put("fromuserid", message.m_ulFromUserID);
        values.put("fromusername", message.m_szFromUserName);
        values.put("time", message.m_ulTime);
        values.put("msg", message.m_szMessage);
        values.put("fontsize", message.m_ulFontSize);
        values.put("fontcolor", message.m_ulFontColor);
        values.put("fontflag", message.m_ulFontFlag);
        values.put("fontface", message.m_szFontFace);
        values.put("audiocount", message.m_ulAudioCount);
        values.put("bmpcount", message.m_ulBmpCount);
        values.put("bmpnum", message.m_ulBmpNum);
        values.put("uid", message.m_szUID);
        values.put("resources", message.m_szResources);
        values.put("httpdata", message.m_szHttpData);
        values.put("imagewidth", message.m_szImageWidth);
        values.put("imageheight", message.m_szImageHeight);
        values.put("voicestarttime", message.m_ulVoiceStartTime);
        // SQLiteDatabase.insert returns -1 on failure, and m_ulRowID then holds that -1.
        message.m_ulRowID = m_db.insert("groupmsg", null, values);
    }

    /**
     * 从最新往前跳过 nStart 条取 nCount 条，按时间先后（显示顺序）返回
     */
    public static synchronized List<ImsGroupMessage> GetGroupMsg(long ulLocalUserID, long ulGroupID, int nStart, int nCount) {
        List<ImsGroupMessage> list = new ArrayList<ImsGroupMessage>();
        // The limit string "nStart,nCount" is SQLite's offset,count form. Example: with 50 stored
        // messages, (0, 20) returns the newest 20 and (20, 20) the 20 before them, each list
        // oldest first after the reverse. Sorting by id DESC breaks ties between messages with the
        // same time, so they keep insertion order once reversed.
        Cursor c = m_db.query("groupmsg", null, "localuserid=? AND groupid=?",
                new String[]{String.valueOf(ulLocalUserID), String.valueOf(ulGroupID)},
                null, null, "time DESC, id DESC", nStart + "," + nCount);
        try {
            while (c.moveToNext()) {
                ImsGroupMessage message = new ImsGroupMessage();
                message.m_ulRowID = GetLong(c, "id");
                message.m_ulGroupID = GetLong(c, "groupid");
                message.m_ulFromUserID = GetLong(c, "fromuserid");
                message.m_szFromUserName = GetStr(c, "fromusername");
                message.m_ulTime = GetLong(c, "time");
                message.m_szMessage = GetStr(c, "msg");
                message.m_ulFontSize = GetLong(c, "fontsize");
                message.m_ulFontColor = GetLong(c, "fontcolor");
                message.m_ulFontFlag = GetLong(c, "fontflag");
                message.m_szFontFace = GetStr(c, "fontface");
                message.m_ulAudioCount = GetLong(c, "audiocount");
                message.m_ulBmpCount = GetLong(c, "bmpcount");
                message.m_ulBmpNum = GetLong(c, "bmpnum");
                message.m_szUID = GetStr(c, "uid");
                message.m_szResources = GetStr(c, "resources");
                message.m_szHttpData = GetStr(c, "httpdata");
                message.m_szImageWidth = GetStr(c, "imagewidth");
                message.m_szImageHeight = GetStr(c, "imageheight");
                message.m_ulVoiceStartTime = GetLong(c, "voicestarttime");
                list.add(message);
            }
        } finally {
            c.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Removes one group's cached history for one local user; other users' rows for the same group
     * stay.
     */
    public static synchronized void ClearGroupMsg(long ulLocalUserID, long ulGroupID) {
        m_db.delete("groupmsg", "localuserid=? AND groupid=?",
                new String[]{String.valueOf(ulLocalUserID), String.valueOf(ulGroupID)});
    }

    /**
     * Deletes by the row id that InsertGroupMsg or GetGroupMsg stored in m_ulRowID.
     */
    public static synchronized void DeleteGroupImsMsg(long ulRowID) {
        m_db.delete("groupmsg", "id=?", new String[]{String.valueOf(ulRowID)});
    }

    ///////////////////////////////// 待办通知 /////////////////////////////////

    /**
     * 保存一条待办通知（所属用户为 model.m_ulUserId）
     */
    public static synchronized void InsertSyspMsg(ToDoModel model) {
        ContentValues values = new ContentValues();
        values.put("localuserid", model.m_ulUserId);
        values.put("uid", model.m_ulUID);
        values.put("fromid", model.m_ulFromId);
        values.put("toid", model.m_ulToId);
        values.put("groupid", model.m_ulGroupId);
        values.put("title", model.m_szTitle);
        values.put("detail", model.m_szDetail);
        values.put("time", model.m_ulTime);
        values.put("type", model.m_nType);
        values.put("status", model.m_nStatus);
        values.put("userheader", model.m_ulUserHeader);
        values.put("headerphoto", model.m_ulHeaderPhoto);
        values.put("data", model.m_szData);
        // No delete runs before this insert, so the same notice inserted twice is kept twice.
        m_db.insert("todo", null, values);
    }

    /**
     * 某用户的待办通知，新的在前
     */
    public static synchronized List<ToDoModel> GetSysMsg(long ulLocalUserID) {
        List<ToDoModel> list = new ArrayList<ToDoModel>();
        Cursor c = m_db.query("todo", null, "localuserid=?", new String[]{String.valueOf(ulLocalUserID)},
                null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                ToDoModel model = new ToDoModel();
                model.m_ulUserId = GetLong(c, "localuserid");
                model.m_ulUID = GetLong(c, "uid");
                model.m_ulFromId = GetLong(c, "fromid");
                model.m_ulToId = GetLong(c, "toid");
                model.m_ulGroupId = GetLong(c, "groupid");
                model.m_szTitle = GetStr(c, "title");
                model.m_szDetail = GetStr(c, "detail");
                model.m_ulTime = GetLong(c, "time");
                // Reads back the columns InsertSyspMsg writes; type is narrowed to int while
                // status stays a long.
                model.m_nType = (int) GetLong(c, "type");
                model.m_nStatus = GetLong(c, "status");
                model.m_ulUserHeader = GetLong(c, "userheader");
                model.m_ulHeaderPhoto = GetLong(c, "headerphoto");
                model.m_szData = GetStr(c, "data");
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    ///////////////////////////////// 系统消息（type: notice 订阅公告 / msg 系统消息） /////////////////////////////////

    /**
     * 保存一条收到的系统消息（IMCImpl 收到 FETCH_NEW_SYSMSG 时调用），同一 msgid 只留一条
     */
    public static synchronized void InsertSysMsg(long ulLocalUserID, ImsSysMsg msg) {
        ContentValues values = new ContentValues();
        values.put("localuserid", ulLocalUserID);
        values.put("msgid", msg.m_ulMsgID);
        values.put("title", msg.m_szMsgTitle);
        values.put("intro", msg.m_szMsgIntro);
        values.put("type", msg.m_szMsgType);
        values.put("url", msg.m_szMsgURL);
        values.put("senduserid", msg.m_ulSendUserID);
        values.put("senduser", msg.m_szSendUser);
        values.put("time", msg.m_ulMsgTime);
        // Stored as 1 or 0; GetSysMsgRecord treats any non-zero value as read.
        values.put("isread", msg.m_bMsgIsRead ? 1 : 0);
        // Deleting by (local user, msgid) before the insert keeps one row per message. A message
        // sent again replaces the old row, read flag included.
        DelSysMsg(ulLocalUserID, msg.m_ulMsgID);
        m_db.insert("sysmsg", null, values);
    }

    /**
     * 某用户某类系统消息，新的在前
     */
    public static synchronized List<ImsSysMsgMark> GetSysMsgRecord(long ulLocalUserID, String szType) {
        List<ImsSysMsgMark> list = new ArrayList<ImsSysMsgMark>();
        // The type column is matched exactly, for example "notice" or "msg".
        Cursor c = m_db.query("sysmsg", null, "localuserid=? AND type=?",
                new String[]{String.valueOf(ulLocalUserID), szType}, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                ImsSysMsgMark mark = new ImsSysMsgMark();
                // Each row fills the ImsSysMsg that a new ImsSysMsgMark already holds, so that
                // member must be non-null right after construction.
                ImsSysMsg msg = mark.m_imsSysMsg;
                msg.m_ulMsgID = GetLong(c, "msgid");
                msg.m_szMsgTitle = GetStr(c, "title");
                msg.m_szMsgIntro = GetStr(c, "intro");
                msg.m_szMsgType = GetStr(c, "type");
                msg.m_szMsgURL = GetStr(c, "url");
                msg.m_ulSendUserID = GetLong(c, "senduserid");
                msg.m_szSendUser = GetStr(c, "senduser");
                msg.m_ulMsgTime = GetLong(c, "time");
                msg.m_bMsgIsRead = GetLong(c, "isread") != 0;
                list.add(mark);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * InsertSysMsg also calls this to drop an earlier copy before it inserts again.
     */
    public static synchronized void DelSysMsg(long ulLocalUserID, long ulMsgID) {
        m_db.delete("sysmsg", "localuserid=? AND msgid=?",
                new String[]{String.valueOf(ulLocalUserID), String.valueOf(ulMsgID)});
    }

    /**
     * Clears only the given type for the user, so clearing "notice" leaves "msg" rows in place.
     */
    public static synchronized void ClearSysMsg(long ulLocalUserID, String szType) {
        m_db.delete("sysmsg", "localuserid=? AND type=?", new String[]{String.valueOf(ulLocalUserID), szType});
    }

    ///////////////////////////////// 资讯浏览记录 /////////////////////////////////

    /**
     * 记下看过的资讯（同一条只留最近一次）
     */
    public static synchronized void InsertImsNews(long ulLocalUserID, ImsNews news) {
        ContentValues values = new ContentValues();
        values.put("localuserid", ulLocalUserID);
        values.put("newsid", news.m_ulNewsID);
        values.put("webnewsid", news.m_ulWebNewsID);
        values.put("title", news.m_szTitle);
        values.put("date", news.m_ulDate);
        values.put("department", news.m_szDepartment);
        values.put("type", news.m_szType);
        // Current time in whole seconds, so the most recent view replaces the earlier one's time.
        values.put("viewtime", System.currentTimeMillis() / 1000);
        // The delete matches newsid and webnewsid together, so an entry with the same newsid but a
        // different webnewsid is kept as a separate record.
        m_db.delete("newshistory", "localuserid=? AND newsid=? AND webnewsid=?", new String[]{
                String.valueOf(ulLocalUserID), String.valueOf(news.m_ulNewsID), String.valueOf(news.m_ulWebNewsID)});
        m_db.insert("newshistory", null, values);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing, so a
     * schema without a column fails here instead of reading the wrong one.
     */
    private static long GetLong(Cursor c, String szColumn) {
        return c.getLong(c.getColumnIndexOrThrow(szColumn));
    }

    /**
     * NULL columns come back as an empty string, so model string fields are never null after a
     * query.
     */
    private static String GetStr(Cursor c, String szColumn) {
        String sz = c.getString(c.getColumnIndexOrThrow(szColumn));
        return sz == null ? "" : sz;
    }
}
