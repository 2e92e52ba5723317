-- 本地数据库表（DBMgr.InitDB 逐条执行，语句以分号结尾）
CREATE TABLE IF NOT EXISTS lastlogin (username TEXT, userpwd TEXT);
CREATE TABLE IF NOT EXISTS groupmsg (id INTEGER PRIMARY KEY AUTOINCREMENT, localuserid INTEGER, groupid INTEGER, fromuserid INTEGER, fromusername TEXT, time INTEGER, msg TEXT, fontsize INTEGER, fontcolor INTEGER, fontflag INTEGER, fontface TEXT, audiocount INTEGER, bmpcount INTEGER, bmpnum INTEGER, uid TEXT, resources TEXT, httpdata TEXT, imagewidth TEXT, imageheight TEXT, voicestarttime INTEGER);
CREATE TABLE IF NOT EXISTS todo (localuserid INTEGER, uid INTEGER, fromid INTEGER, toid INTEGER, groupid INTEGER, title TEXT, detail TEXT, time INTEGER, type INTEGER, status INTEGER, userheader INTEGER, headerphoto INTEGER, data TEXT);
CREATE TABLE IF NOT EXISTS sysmsg (localuserid INTEGER, msgid INTEGER, title TEXT, intro TEXT, type TEXT, url TEXT, senduserid INTEGER, senduser TEXT, time INTEGER, isread INTEGER);
CREATE TABLE IF NOT EXISTS newshistory (localuserid INTEGER, newsid INTEGER, webnewsid INTEGER, title TEXT, date INTEGER, department TEXT, type TEXT, viewtime INTEGER);
