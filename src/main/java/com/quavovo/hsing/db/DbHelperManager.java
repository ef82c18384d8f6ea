/*
 * Opens and caches three SQLite databases: a shared file named hsing.db, a per-user file named
 * from the current uid, and a second per-user file prefixed sd_ that is opened through a wrapped
 * context. Callers get the single manager from getInstance and then use the lazy getters, which
 * open a file on first use and keep the handle in a field until a close method sets it back to
 * null. Each nested helper creates its tables in onCreate and then runs its own fall-through
 * upgrade switch from version 1. Every ALTER there is guarded by columnExists, so a step can run
 * again without failing. logout tears things down in a fixed order: the per-user managers, the
 * public file, the per-user stores and files, and finally the static instance.
 */
package com.quavovo.hsing.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.LogUtil;

/**
 * All handle and helper fields are instance state, so after resetInstance a new manager starts
 * with every field null, while older references still see the old object's fields.
 */
public class DbHelperManager {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built manager; resetInstance
     * sets it back to null so the next getInstance builds a new one.
     */
    public static volatile DbHelperManager instance = null;

    /**
     * Holds the context from the first getInstance call; later calls with another context do not
     * replace it. It is used by the public and logined helpers and by the store singletons in
     * clearUserData.
     */
    private Context context = null;
    /**
     * Only SdDbHelper is constructed with this wrapper; the other two helpers receive context
     * directly.
     */
    private DbPathContextWrapper dbContext = null;

    /**
     * A null handle means not open: the getters treat null as the signal to open, and the close
     * methods set a handle back to null only after close returns without throwing.
     */
    private SQLiteDatabase publicDb = null;
    private SQLiteDatabase loginedDb = null;
    /**
     * Can refer to the same object as loginedDb when opening the sd_ file throws SQLiteException
     * in openLoginedDb.
     */
    private SQLiteDatabase sdLoginedDb = null;

    /**
     * Helpers are kept so their close can run after the matching handle is closed; each one is
     * replaced by a new helper whenever its file is opened again.
     */
    private PublicDbHelper publicHelper = null;
    private LoginedDbHelper loginedHelper = null;
    private SdDbHelper sdHelper = null;

    /**
     * Private, so getInstance is the only way to create a manager.
     */
    private DbHelperManager(Context context) {
        this.context = context;

        dbContext = new DbPathContextWrapper(context);
    }

    /**
     * Runs closeLoginedManagers first and then closes the public file; logout calls this before
     * clearUserState.
     */
    private void closeManagedDbs() {
        closeLoginedManagers();
        closePublicDb();
    }

    /**
     * If close throws, publicDb stays non-null and publicHelper is not closed, so a later
     * getPublicDb returns the same handle; the exception is only logged.
     */
    private void closePublicDb() {
        if (null != publicDb) {
            try {
                publicDb.close();
                publicDb = null;
                publicHelper.close();
            } catch (Exception e) {
                LogUtil.logDebug("RcDbHelperManager", "Exception when closing db");
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking on the class: the outer check skips the lock once a manager exists,
     * and the inner check stops two threads that both saw null from building two managers.
     */
    public static DbHelperManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DbHelperManager.class) {
                if (null == instance) {
                    instance = new DbHelperManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Schema for hsing.db, covering the account, user_info, song, user_works, user_album and
     * live_song tables plus two indexes.
     */
    private class PublicDbHelper extends SQLiteOpenHelper {

        /**
         * Constructor.
         *
         * @param context
         *            the context
         * @param name
         *            the name
         * @param factory
         *            the factory
         * @param version
         *            the version
         */
        public PublicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 1 account table
            db.execSQL("CREATE TABLE IF NOT EXISTS account(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,login_type INTEGER,country_code INTEGER,number VARCHAR(100),password VARCHAR(500),login_timestamp VARCHAR(100))");
            // 2 user info table
            db.execSQL("CREATE TABLE IF NOT EXISTS user_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,mobile VARCHAR(100),sex INTEGER,nick VARCHAR(100),sign VARCHAR(300),birthday VARCHAR(100),country VARCHAR(100),zone VARCHAR(100),singerTitle VARCHAR(100),singerTitleLv INTEGER,singerLv INTEGER,richLv INTEGER,headImg VARCHAR(300),fansNum INTEGER,isvip INTEGER,vip_level INTEGER,singerExp INTEGER,flowerCount INTEGER,vip_begin_time VARCHAR(20),vip_end_time VARCHAR(20),vip_exp VARCHAR(20),isNoble INTEGER,charm_value INTEGER,music_amount INTEGER,identity INTEGER,wealth_value INTEGER,anchor INTEGER,recent_medals TEXT,tag TEXT,nb_type INTEGER,nb_etime VARCHAR(20),modify VARCHAR(100))");
            // 3 song table
            db.execSQL("CREATE TABLE IF NOT EXISTS song(_id INTEGER PRIMARY KEY AUTOINCREMENT,song_id INTEGER,is_downloaded INTEGER,song_size INTEGER,erlo INTEGER,music_id INTEGER,chorus_id INTEGER,download_state INTEGER,download_progress INTEGER,music_orig INTEGER,vip INTEGER,belong_uid INTEGER,copyright INTEGER,show_tag INTEGER,song_type INTEGER,tag TEXT,song_name VARCHAR(100),lyric_url VARCHAR(100),song_url VARCHAR(100),music_cover VARCHAR(100),score_file VARCHAR(100),type INTEGER,chorusVer INTEGER,singer VARCHAR(100))");
            // 4 user works table
            db.execSQL("CREATE TABLE IF NOT EXISTS user_works(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,path VARCHAR,lyric VARCHAR,name VARCHAR,desc VARCHAR,uid INTEGER,delete_at VARCHAR,createAt VARCHAR,listenCount INTEGER,giftCount INTEGER,commentCount INTEGER,praiseCount INTEGER,accompany_id INTEGER,coins_count INTEGER,flowers_count INTEGER,type INTEGER,chorus_count INTEGER,partner_uid INTEGER,type_song INTEGER,privacy INTEGER,chorus_id INTEGER,song_music_id INTEGER,song_chorus_id INTEGER,mv_offset INTEGER,device_info TEXT,chorus_lyric TEXT,mv_cover TEXT,song_path_backup TEXT,score INTEGER,level VARCHAR(100),modify VARCHAR(100),wh VARCHAR(20))");
            // 5 user album table
            db.execSQL("CREATE TABLE IF NOT EXISTS user_album(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,uid INTEGER,path VARCHAR,delete_at VARCHAR,create_at VARCHAR,modify VARCHAR(100))");
            // user_info index
            db.execSQL("CREATE INDEX IF NOT EXISTS index_uid ON user_info(uid)");
            // A new file also gets the whole upgrade chain from 1. Columns missing from the CREATE
            // statements above, such as song.access, chorus_uid, count and is_bgm, are added
            // there, and columns already created, such as user_works.score, level and wh, are
            // skipped by columnExists.
            onUpgrade(db, 1, 76);
        }

        /**
         * The cases fall through with no break, so entering at oldVersion runs every later step to
         * the end. Example: oldVersion 59 adds score and level, then song.access at 60, the
         * repeated checks at 61 and 62, the index at 63, and so on through avatar_frame. An
         * oldVersion of 76 or more matches no case and changes nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs both numbers on every upgrade, including the replay from onCreate, which logs
            // old 1 and new 76.
            LogUtil.logWarn("RcDbHelperManager", "public onUpgrade  old " + oldVersion
                    + " , new " + newVersion);

            // 逐个升级
            switch (oldVersion){
                // Versions 1 to 41 share one entry point, and the first work for all of them is
                // the user_works tag columns.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    // Each ALTER comes after a column check because SQLite rejects ADD COLUMN for
                    // a name that already exists; the resulting exception would leave onUpgrade.
                    if (!DbHelperManager.columnExists(db, "user_works",
                            "tag_name")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN tag_name TEXT");
                    }

                    if (!DbHelperManager.columnExists(db, "user_works",
                            "tag_url")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN tag_url TEXT");
                    }

                    if (!DbHelperManager.columnExists(db, "user_works",
                            "tag_aid")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN tag_aid TEXT");
                    }
                case 42:
                    if (!DbHelperManager.columnExists(db, "user_works",
                            "tag_type")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN tag_type INTEGER");
                    }

                    if (!DbHelperManager.columnExists(db, "user_works",
                            "stick")) { //置顶
                        db.execSQL("ALTER TABLE user_works ADD COLUMN stick INTEGER");
                    }
                case 43:
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "fid")) /*家族id*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN fid INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "family_name")) /*家族名*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN family_name TEXT");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "family_avatar")) /*家族头像*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN family_avatar TEXT");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "family_role")) /*家族成员权限*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN family_role INTEGER");
                    }
                case 44:
                    // is_bgm, is_selected_radio and selected_radio_timestamp are checked again
                    // under 51; when this step has already run, that second pass adds nothing.
                    if (!DbHelperManager.columnExists(db, "song", "is_bgm"))
                    {
                        db.execSQL("ALTER TABLE song ADD COLUMN is_bgm INTEGER");
                    }
                    //电台推荐
                    if (!DbHelperManager.columnExists(db, "song", "is_selected_radio")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN is_selected_radio INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "song", "selected_radio_timestamp")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN selected_radio_timestamp TEXT");
                    }
                case 45:
                case 46:
                    if (!DbHelperManager.columnExists(db, "song",
                            "chorus_uid")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN chorus_uid INTEGER");
                    }
                case 47:
                case 48:
                case 49:
                case 50:
                    if (!DbHelperManager.columnExists(db, "song",
                            "count")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN count INTEGER");
                    }
                case 51:
                    // Repeats the radio and bgm columns so that a file entering at 51 gets them,
                    // since it skips the step above.
                    if (!DbHelperManager.columnExists(db, "song",
                            "is_bgm")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN is_bgm INTEGER");
                    }
                    //电台推荐
                    if (!DbHelperManager.columnExists(db, "song",
                            "is_selected_radio")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN is_selected_radio INTEGER");
                    }

                    if (!DbHelperManager.columnExists(db, "song",
                            "selected_radio_timestamp")) {
                        db.execSQL("ALTER TABLE song ADD COLUMN selected_radio_timestamp TEXT");
                    }
                case 52:
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "isNoble")) {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN isNoble INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "nb_type")) /*贵族类型*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN nb_type INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "nb_etime")) /*贵族结束时间*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN nb_etime VARCHAR(20)");
                    }
                case 53:
                case 54:
                    // Repeats the 52 step so that files entering at 53 or 54 also get the noble
                    // columns; for entries at 52 or lower these checks find the columns already
                    // present.
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "isNoble")) {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN isNoble INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "nb_type")) /*贵族类型*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN nb_type INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "nb_etime")) /*贵族结束时间*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN nb_etime VARCHAR(20)");
                    }
                case 55:
                case 56:
                case 57:
                case 58:
                    // music_cover and score_file are checked again under 61 and 62, so entering at
                    // either of those still adds them.
                    if (!DbHelperManager.columnExists(db, "song", "music_cover"))
                        db.execSQL("ALTER TABLE song ADD COLUMN music_cover VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "song", "score_file"))
                        db.execSQL("ALTER TABLE song ADD COLUMN score_file VARCHAR(100)");
                case 59:
                    if (!DbHelperManager.columnExists(db, "user_works",
                            "score")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN score INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_works",
                            "level")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN level VARCHAR(100)");
                    }
                case 60:
                    // SQLite accepts LONG as a declared type; because the name contains no INT,
                    // the column gets NUMERIC rather than INTEGER affinity.
                    if (!DbHelperManager.columnExists(db, "song", "access"))
                        db.execSQL("ALTER TABLE song ADD COLUMN access LONG");
                case 61:
                case 62:

                    // Repeats the 55 to 60 steps so that entries at 61 or 62 get the same columns,
                    // then adds the two user_info tag columns.
                    if (!DbHelperManager.columnExists(db, "song", "music_cover"))
                        db.execSQL("ALTER TABLE song ADD COLUMN music_cover VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "song", "score_file"))
                        db.execSQL("ALTER TABLE song ADD COLUMN score_file VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "user_works",
                            "score")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN score INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "user_works",
                            "level")) {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN level VARCHAR(100)");
                    }

                    if (!DbHelperManager.columnExists(db, "song", "access"))
                        db.execSQL("ALTER TABLE song ADD COLUMN access LONG");

                    if (!DbHelperManager.columnExists(db, "user_info",
                            "tag_img")) {/**给用户设置的标签**/
                        db.execSQL("ALTER TABLE user_info ADD COLUMN tag_img TEXT");
                    }
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "tag_color")) {/**标签颜色值**/
                        db.execSQL("ALTER TABLE user_info ADD COLUMN tag_color TEXT");
                    }
                case 63:
                    // The index named index_song_id is built on user_works(id), not on the song
                    // table; IF NOT EXISTS lets this step run again.
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_song_id ON user_works(id)");
                case 64:
                case 65:
                case 66:

                    if (!DbHelperManager.columnExists(db, "user_info",
                            "lang")) /*语言*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN lang TEXT");
                    }
                    // live_song is created with the later song columns already inline, including
                    // access as INTEGER, chorus_uid, count and the radio and bgm columns, so no
                    // later step alters it.
                    db.execSQL("CREATE TABLE IF NOT EXISTS live_song(_id INTEGER PRIMARY KEY AUTOINCREMENT,song_id INTEGER,is_downloaded INTEGER,song_size INTEGER,erlo INTEGER,music_id INTEGER,chorus_id INTEGER,download_state INTEGER,download_progress INTEGER,music_orig INTEGER,vip INTEGER,belong_uid INTEGER,copyright INTEGER,show_tag INTEGER,song_type INTEGER,tag TEXT,song_name VARCHAR(100),lyric_url VARCHAR(100),song_url VARCHAR(100),music_cover VARCHAR(100),score_file VARCHAR(100),access INTEGER,type INTEGER,chorus_uid INTEGER,count INTEGER,is_selected_radio INTEGER,selected_radio_timestamp TEXT,is_bgm INTEGER,singer VARCHAR(100))");
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                // The braces only open a block scope; control still falls through into 73.
                case 72: {

                    //作品表增加宽高比字段
                    if (!DbHelperManager.columnExists(db,
                            "user_works",
                            "wh"))/**宽高比*/
                    {
                        db.execSQL("ALTER TABLE user_works ADD COLUMN wh VARCHAR(20) ");
                    }
                }
                // chorusVer is already in the song CREATE, so on a new file this check finds it
                // and skips the ALTER.
                case 73:
                    if (!DbHelperManager.columnExists(db, "song", "chorusVer"))
                        db.execSQL("ALTER TABLE song ADD COLUMN chorusVer INTEGER");
                case 74:
                case 75:
                    // Last step of the chain; entering at 74 or 75 runs only this.
                    if (!DbHelperManager.columnExists(db, "user_info",
                            "avatar_frame")) /*头像框*/ {
                        db.execSQL("ALTER TABLE user_info ADD COLUMN avatar_frame TEXT");
                    }
            }
        }

        /**
         * This empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so
         * opening a file written with a higher version leaves its tables as they are instead of
         * failing.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Schema for the per-user uid-named file: message, notices, session, my_song, MY_TRANSACTION
     * and recent_kroom, with clan_msg added by the upgrade chain.
     */
    private class LoginedDbHelper extends SQLiteOpenHelper {

        /**
         * Constructor.
         *
         * @param context
         *            the context
         * @param name
         *            the name
         * @param factory
         *            the factory
         * @param version
         *            the version
         */
        public LoginedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // notices is created here with emoji_id and answer_emoji_id already present; older
            // files get those columns from the step for 70.
            db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id INTEGER,opposite_id INTEGER,speak_id INTEGER,speak_name VARCHAR(150),type INTEGER,status INTEGER,body VARCHAR(1000),info VARCHAR(1000),filetag VARCHAR(50),duration INTEGER,size INTEGER,read INTEGER,error_code INTEGER,timestamp VARCHAR(50),deprecated INTEGER)");
            db.execSQL("CREATE TABLE  IF NOT EXISTS notices ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, name TEXT, uid INTEGER, subtype INTEGER, is_read INTEGER, answer_id INTEGER, song_id INTEGER, timestamp TEXT,body TEXT,author TEXT,answer_nick TEXT,cover TEXT,gift TEXT, song TEXT, comment TEXT, answer TEXT, answer_uid INTEGER,answer_emoji_id INTEGER,emoji_id INTEGER)");
            db.execSQL("CREATE TABLE  IF NOT EXISTS session ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, name TEXT, uid INTEGER, sperk_uid INTEGER, unread_count INTEGER, is_hi INTEGER, timestamp TEXT,body TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS my_song(_id INTEGER PRIMARY KEY AUTOINCREMENT,song_id INTEGER,is_up INTEGER,time_span INTEGER,song_time INTEGER,headset INTEGER,mode INTEGER,volume INTEGER,chorus_id INTEGER,mv_offset INTEGER,upload_progress INTEGER,upload_id INTEGER,song_desc TEXT,song_name VARCHAR(100),lyric_url VARCHAR(100),type INTEGER,tid  INTEGER,singer VARCHAR(100))");
            db.execSQL(" CREATE TABLE IF NOT EXISTS MY_TRANSACTION(_ID INTEGER PRIMARY KEY AUTOINCREMENT,TRANSACTION_ID TEXT, PRODUCT_ID TEXT, SIGNATURE_DATA TEXT, SIGNATURE TEXT, COMPLETE_STATUS TEXT, TRADE_ID TEXT, PURCHASE_TIME TEXT)");
            db.execSQL("CREATE TABLE  IF NOT EXISTS recent_kroom ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,rid INTEGER, type INTEGER, owner INTEGER, users INTEGER, total INTEGER, passwd TEXT, pic_url TEXT, bulletin TEXT, rname TEXT, intro TEXT, json TEXT, timestamp TEXT)");
            // Running the chain from 1 creates clan_msg and adds room_type and country_zone to
            // recent_kroom; the emoji columns already exist and are skipped.
            onUpgrade(db, 1, 76);
        }

        /**
         * Falls through the same way as the public helper. The last label here is 70, so an
         * oldVersion from 71 to 75 matches no case and nothing runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.logWarn("RcDbHelperManager", "logined onUpgrade  old " + oldVersion
                    + " , new " + newVersion);

            // 逐个升级
            switch (oldVersion) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                    // Entering at 43 or below creates clan_msg; IF NOT EXISTS keeps a file that
                    // already has the table from failing.
                    db.execSQL("CREATE TABLE  IF NOT EXISTS clan_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, name TEXT, uid INTEGER, timestamp TEXT,body TEXT,is_read INTEGER,subtype INTEGER,head_img TEXT,clan_name TEXT,clan_id INTEGER,reason TEXT,answer TEXT,song_name TEXT, song_id INTEGER )");
                case 44:
                case 45:
                case 46:
                    // This if and the next one have no braces, so each governs only the single
                    // execSQL after it.
                    if (!DbHelperManager.columnExists(db, "recent_kroom",
                            "room_type"))
                        db.execSQL("ALTER TABLE recent_kroom ADD COLUMN room_type TEXT");
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    if (!DbHelperManager.columnExists(db, "recent_kroom",
                            "country_zone"))
                        db.execSQL("ALTER TABLE recent_kroom ADD COLUMN country_zone INTEGER");
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                // Entries from 54 to 70 all start here, and it is the only step they run.
                case 70://emoji
                    if (!DbHelperManager.columnExists(db, "notices",
                            "emoji_id"))/**自己对象的emoji*/
                    {
                        db.execSQL("ALTER TABLE notices ADD COLUMN emoji_id INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "notices",
                            "answer_emoji_id"))/**对方回复对象的emoji*/
                    {
                        db.execSQL("ALTER TABLE notices ADD COLUMN answer_emoji_id INTEGER");
                    }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Schema for the sd_ per-user file, which holds a single my_song table with recording
     * settings.
     */
    private class SdDbHelper extends SQLiteOpenHelper {

        /**
         * Constructor.
         *
         * @param context
         *            the context
         * @param name
         *            the name
         * @param factory
         *            the factory
         * @param version
         *            the version
         */
        public SdDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // This CREATE already includes chorus_uid, music_cover, score, sound_effect,
            // voice_offset, both volume columns, size_type and tid, so the matching guards in
            // onUpgrade find them present.
            db.execSQL("CREATE TABLE IF NOT EXISTS my_song(_id INTEGER PRIMARY KEY AUTOINCREMENT,song_id INTEGER,is_up INTEGER,time_span INTEGER,song_time INTEGER,upload_id INTEGER,song_name VARCHAR(100),chorus_uid INTEGER,music_cover VARCHAR(100),score VARCHAR(100),sound_effect INTEGER,voice_offset INTEGER,human_volumn FLOAT,music_volumn FLOAT,size_type VARCHAR(100),tid INTEGER,lyric_url VARCHAR(100),type INTEGER,singer VARCHAR(100))");
            // When the CREATE above has just made the table, it lacks these seven columns, so each
            // of the ALTERs below runs.
            if (!DbHelperManager.columnExists(db, "my_song",
                    "headset"))/**是否耳机模式*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN headset INTEGER");
            }
            if (!DbHelperManager.columnExists(db, "my_song",
                    "volume"))/**音量*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN volume INTEGER");
            }
            if (!DbHelperManager.columnExists(db, "my_song",
                    "mode"))/**录音模式*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN mode INTEGER");
            }
            if (!DbHelperManager.columnExists(db, "my_song",
                    "chorus_id"))/**合唱id*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN chorus_id INTEGER");
            }
            if (!DbHelperManager.columnExists(db, "my_song",
                    "song_desc"))/**描述*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN song_desc TEXT");
            }
            if (!DbHelperManager.columnExists(db, "my_song",
                    "upload_progress"))/**上传进度*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN upload_progress INTEGER");
            }
            if (!DbHelperManager.columnExists(db, "my_song",
                    "mv_offset"))/**mv偏差*/
            {
                db.execSQL("ALTER TABLE my_song ADD COLUMN mv_offset INTEGER");
            }
            // Passing 1 is folded to 47 in onUpgrade, so the whole chain runs and adds
            // record_type, music_orig and music_id, which the CREATE lacks.
            onUpgrade(db, 1, 76);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.logWarn("RcDbHelperManager", "song onUpgrade  old " + oldVersion
                    + " , new " + newVersion);

            // 旧版本号归并：47及以下按47处理，48~56按56处理
            if (oldVersion <= 47) {
                // Example: oldVersion 50 becomes 56 and starts at chorus_uid, skipping
                // record_type, while 57 is unchanged and starts at music_cover.
                oldVersion = 47;
            } else if (oldVersion <= 56) {
                oldVersion = 56;
            }

            // 逐个升级
            switch (oldVersion) {
                // Only files folded to 47 get record_type; entry at 56 or later never adds it.
                case 47:
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "record_type")) /*作品类型*/{
                        db.execSQL("ALTER TABLE my_song ADD COLUMN record_type INTEGER");
                    }
                case 56:
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "chorus_uid")) {
                        db.execSQL("ALTER TABLE my_song ADD COLUMN chorus_uid INTEGER");
                    }
                case 57:
                    if (!DbHelperManager.columnExists(db, "my_song", "music_cover"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_cover VARCHAR(100)");
                case 58:
                case 59:
                    if (!DbHelperManager.columnExists(db, "my_song", "score"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN score VARCHAR(100)");
                case 60:
                case 61:
                    if (!DbHelperManager.columnExists(db, "my_song", "music_orig"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_orig VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "my_song", "music_id"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_id INTEGER");
                // Repeats chorus_uid, music_cover, score, music_orig and music_id so that entering
                // at 62 still ends with all five.
                case 62:
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "chorus_uid")) {
                        db.execSQL("ALTER TABLE my_song ADD COLUMN chorus_uid INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "my_song", "music_cover"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_cover VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "my_song", "score"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN score VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "my_song", "music_orig"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_orig VARCHAR(100)");
                    if (!DbHelperManager.columnExists(db, "my_song", "music_id"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_id INTEGER");
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                    // The four audio setting columns come in one step, so entering anywhere from
                    // 63 to 68 adds all four.
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "sound_effect")) /*音效*/ {
                        db.execSQL("ALTER TABLE my_song ADD COLUMN sound_effect INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "voice_offset")) /*延迟*/ {
                        db.execSQL("ALTER TABLE my_song ADD COLUMN voice_offset INTEGER");
                    }
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "human_volumn")) /*人声音量*/ {
                        db.execSQL("ALTER TABLE my_song ADD COLUMN human_volumn FLOAT");
                    }
                    if (!DbHelperManager.columnExists(db, "my_song",
                            "music_volumn")) /*音乐音量*/ {
                        db.execSQL("ALTER TABLE my_song ADD COLUMN music_volumn FLOAT");
                    }
                case 69:
                case 70:
                case 71:
                    if (!DbHelperManager.columnExists(db, "my_song", "size_type"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN size_type VARCHAR(100)");
                case 72:
                case 73:
                case 74:
                    // tid is the last column, and the break keeps control from reaching default.
                    if (!DbHelperManager.columnExists(db, "my_song", "tid"))
                        db.execSQL("ALTER TABLE my_song ADD COLUMN tid INTEGER");
                    break;
                // After the fold, only 75 or above reaches here, and it changes nothing.
                default:
                    break;
            }
        }

        /**
         * Empty, as in the other two helpers, so a newer sd_ file opens without schema changes.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static boolean columnExists(SQLiteDatabase db, String table,
                                       String columnName) {
        Cursor cursor = null;
        boolean bExists = false;
        try {
            // The table name is concatenated straight into the statement; every caller in this
            // file passes a fixed table name.
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor
                            .getColumnIndex("name"));
                    if (columnName.equals(string)) {
                        bExists = true;
                        // Stops at the first match, since a table cannot have two columns with the
                        // same name.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally means a throw during the scan still releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        return bExists;
    }

    /**
     * 重新打开公共数据库。
     */
    private void reopenPublicDb() {
        // Clearing the field first makes the check in getPublicDb see null, so it opens a fresh
        // handle through a new PublicDbHelper.
        publicDb = null;
        getPublicDb();
    }

    /**
     * Open logined db.
     *
     * @param uid
     *            the uid
     */
    private void openLoginedDb(int uid) {
        LogUtil.logWarn("RcDbHelperManager", "open logined db, uid " + uid);

        // With uid 0, both per-user handles stay null, so getLoginedDb and getSdLoginedDb return
        // null to their callers.
        if (0 == uid) {
            LogUtil.logDebug("RcDbHelperManager",
                    "uid is 0, can not open logined database.");
            return;
        }

        // File names come from the uid: uid 12345 gives 12345.db here and sd_12345.db below.
        String dbName = uid + ".db";
        prepareDbFile(dbName);
        LogUtil.logWarn("RcDbHelperManager", "DATABASE_NAME=" + dbName
                + ",DATABASE_VERSION=76");

        // Each handle is opened only while it is still null, so a call from either getter opens
        // whichever per-user file is missing without reopening the other.
        if (null == loginedDb) {
            loginedHelper = new LoginedDbHelper(context, dbName, null,
                    76);
            // getWritableDatabase runs onCreate on a new file or onUpgrade from the stored version
            // before returning; a failure here is not caught and reaches the getter.
            loginedDb = loginedHelper.getWritableDatabase();
        }

        if (null == sdLoginedDb) {
            String sdDbName = "sd_"
                    + dbName;
            sdHelper = new SdDbHelper(dbContext, sdDbName, null,
                    76);

            // Only SQLiteException is caught, and only for the sd_ file.
            try {
                sdLoginedDb = sdHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                // On failure the sd field refers to the same object as loginedDb, whose file also
                // has a my_song table but with different columns.
                sdLoginedDb = loginedDb;
            }
        }
    }

    /**
     * 打开公共数据库。
     */
    private void openPublicDb() {
        prepareDbFile("hsing.db");
        LogUtil.logWarn("RcDbHelperManager", "DATABASE_NAME=hsing.db,DATABASE_VERSION=76");

        // A new helper is created on each open, and version 76 decides whether onCreate, onUpgrade
        // or onDowngrade runs inside getWritableDatabase.
        publicHelper = new PublicDbHelper(context, "hsing.db",
                null, 76);
        publicDb = publicHelper.getWritableDatabase();
    }

    /**
     * 数据库文件准备，当前不做任何处理。
     *
     * @param dbName
     *            数据库文件名称。
     */
    private void prepareDbFile(String dbName) {
    }

    /**
     * Calls the close, release or clear method of each per-user store singleton in turn, passing
     * the stored context to every one except RecentRoomStore.
     */
    private void clearUserData() {
        MessageStore.getInstance(context).close();
        LoginedDataDao.getInstance(context).clearInstance();
        SessionDatabase.getInstance(context).release();
        LegacyDbHelper.getInstance(context).close();
        ClanMsgDbHelper.getInstance(context).close2();
        DatabaseHolder.getInstance(context).clearInstance();
        RecentRoomStore.getInstance().close();
        MySongDao.getInstance(context).clearInstance();
    }

    /**
     * Resets the account helper and clears the user info and song singletons; logout runs this
     * before the public file is closed.
     */
    private void closeLoginedManagers() {
        AccountDbHelper.getInstance(context).reset();

        UserInfoDao.getInstance(context).clearInstance();

        SongDao.getInstance().clearInstance();
    }

    /**
     * 注销时释放数据库资源。
     */
    public void logout() {
        // Order: closeLoginedManagers, then the public file, then the per-user stores and files,
        // then the static instance. After that, the next getInstance builds a fresh manager with
        // all handles null.
        closeManagedDbs();

        clearUserState();

        // 重置静态变量
        resetInstance();
    }

    /**
     * Clear user state.
     */
    public void clearUserState() {
        clearUserData();

        // The per-user stores are handled before closeLoginedDbs closes the two per-user files.
        closeLoginedDbs();
    }

    /**
     * Close logined dbs.
     */
    public void closeLoginedDbs() {
        // As with the public file, each handle is set to null and its helper closed only if close
        // returns normally; otherwise the exception is just logged.
        if (null != loginedDb) {
            LogUtil.logVerbose("RcDbHelperManager", "close logined db.");
            try {
                loginedDb.close();
                loginedDb = null;
                loginedHelper.close();
            } catch (Exception e) {
                LogUtil.logDebug("RcDbHelperManager", "Exception when closing MY db");
                e.printStackTrace();
            }
        }

        // After the SQLiteException path in openLoginedDb, this field can be the same object that
        // the block above has already closed.
        if (null != sdLoginedDb) {
            LogUtil.logVerbose("RcDbHelperManager", "close sdlogined db.");
            try {
                sdLoginedDb.close();
                sdLoginedDb = null;
                sdHelper.close();
            } catch (Exception e) {
                LogUtil.logDebug("RcDbHelperManager", "Exception when closing MYsd db");
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the logined db.
     *
     * @return the logined db
     */
    public SQLiteDatabase getLoginedDb() {
        // Double-checked on this manager; the uid is read only when the file is opened, so the
        // handle belongs to whichever user HSingApplication reports at that moment.
        if (null == loginedDb) {
            synchronized (this) {
                if (null == loginedDb) {
                    // 按当前用户uid建立db
                    openLoginedDb(HSingApplication.getInstance().getUid());
                }
            }
        }

        // Can be null when the current uid is 0.
        return loginedDb;
    }

    /**
     * Gets the public db.
     *
     * @return the public db
     */
    public SQLiteDatabase getPublicDb() {
        // Opens hsing.db on the first call and again after any close that set the field to null.
        if (null == publicDb) {
            synchronized (this) {
                if (null == publicDb) {
                    openPublicDb();
                }
            }
        }

        return publicDb;
    }

    /**
     * Gets the sdLogined db.
     *
     * @return the sdLogined db
     */
    public SQLiteDatabase getSdLoginedDb() {
        // Shares openLoginedDb with getLoginedDb, so when the uid is non-zero, the first call to
        // either getter opens both per-user files.
        if (null == sdLoginedDb) {
            synchronized (this) {
                if (null == sdLoginedDb) {
                    // 按当前用户uid建立db
                    openLoginedDb(HSingApplication.getInstance().getUid());
                }
            }
        }

        return sdLoginedDb;
    }

    /**
     * 检查公共数据库资源是否就绪。
     */
    public void checkPublicDb() {
        // Also covers a handle that is non-null but closed, which getPublicDb's null check alone
        // would return unchanged.
        if (null == publicDb || !publicDb.isOpen()) {
            reopenPublicDb();
        }
    }

    /**
     * 重置类变量。
     */
    public void resetInstance() {
        // Only drops the static reference; no handle in this object is closed here, so logout
        // closes them before calling it.
        instance = null;
    }
}
