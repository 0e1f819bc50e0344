/*
 * Defines the app's SQLite schema for OrmLite and hands out one shared helper. onCreate builds
 * tables for a fresh database, and onUpgrade runs a chain of blocks keyed on the old version. Each
 * block runs when oldVersion is below its threshold, so upgrading from 30 runs every block from "<
 * 31" to "< 43" in order. The static init and getHelper methods store the application context and
 * fetch the single instance from OpenHelperManager, and releaseHelper returns it. DBCommonSession
 * uses these methods to get a Dao for each entity. Table and column names appear both in entity
 * classes and in raw SQL strings, so the two must agree.
 */
package com.galbedex.sm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galbedex.sm.db.entity.AmountDescription;
import com.galbedex.sm.db.entity.Constellation;
import com.galbedex.sm.db.entity.ConstellationRelation;
import com.galbedex.sm.db.entity.ConstellationResultD;
import com.galbedex.sm.db.entity.ConstellationResultS;
import com.galbedex.sm.db.entity.CrashBean;
import com.galbedex.sm.db.entity.HuangliJson;
import com.galbedex.sm.db.entity.LotteryRecord;
import com.galbedex.sm.db.entity.MemoryJson;
import com.galbedex.sm.db.entity.Messages;
import com.galbedex.sm.db.entity.PdfPageJson;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskQuestionType;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContactJson;
import com.galbedex.sm.db.entity.SmDownloadJson;
import com.galbedex.sm.db.entity.SmScreenAdvert;
import com.galbedex.sm.db.entity.Smmaintip;
import com.galbedex.sm.db.entity.Syhc;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.TheUser;
import com.galbedex.sm.db.entity.TurntablePrizeJson;
import com.galbedex.sm.db.entity.UserFriends;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.entity.VirtualGoodsGosn;

import java.sql.SQLException;

/**
 * Orm数据库管理类
 *
 */
public class SmDbOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 数据库的名称
     */
    public static String DB_DBNAME = "db_float_desk";

    /**
     * 数据库版本
     */
    public static int VERSION = 43;

    /**
     * Application context stored by whichever of init or getHelper runs first, and reused by every
     * later getHelper call.
     */
    private static Context mContext;

    /**
     * Called by OpenHelperManager when it creates the shared instance. Name and version are read
     * from the static fields at that moment; a higher VERSION than the one stored on the device
     * makes SQLiteOpenHelper call onUpgrade.
     */
    public SmDbOpenHelper(Context context) {
        super(context, DB_DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Runs only when the database file does not exist yet, so a fresh install never runs
        // onUpgrade.
        Logger.i("创建数据库",new Object[0]);
        // createTable throws if the table already exists; createTableIfNotExists does not. All
        // calls share one try, so an SQLException skips every later table and is only printed, not
        // rethrown.
        try {
            //创建系统信息表
            TableUtils.createTable(connectionSource, UserSystem.class);
            TableUtils.createTable(connectionSource, MemoryJson.class);
            //创建消息
            TableUtils.createTable(connectionSource, Messages.class);
            //创建提问表
            TableUtils.createTable(connectionSource, SmAskQuestionJson.class);
            //创建回复信息表
            TableUtils.createTable(connectionSource, SmAskReplyJson.class);
            TableUtils.createTable(connectionSource, Syhc.class);
            //创建用户好友表
            TableUtils.createTable(connectionSource, UserFriends.class);
            //创建虚拟物品表
            TableUtils.createTable(connectionSource, VirtualGoodsGosn.class);
            //创建当前用户信息
            TableUtils.createTable(connectionSource, TheUser.class);

            TableUtils.createTableIfNotExists(getConnectionSource(),
                    TurntablePrizeJson.class);
            TableUtils.createTableIfNotExists(getConnectionSource(),
                    LotteryRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, TestUser.class);
            TableUtils.createTableIfNotExists(connectionSource, HuangliJson.class);
            TableUtils.createTableIfNotExists(connectionSource, Smmaintip.class);
            TableUtils.createTableIfNotExists(connectionSource, CrashBean.class);
            //回复模板
            TableUtils.createTable(connectionSource, ReplyTempBean.class);
            //开屏广告
            TableUtils.createTableIfNotExists(connectionSource, SmScreenAdvert.class);
            TableUtils.createTableIfNotExists(connectionSource, AmountDescription.class);
            TableUtils.createTableIfNotExists(connectionSource, SmContactJson.class);

            TableUtils.createTableIfNotExists(connectionSource, PdfPageJson.class);

            TableUtils.createTableIfNotExists(connectionSource, SmDownloadJson.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // The empty varargs array is passed because Logger.i takes a message plus format
        // arguments.
        Logger.i("数据库更新，之前数据库版本:" + oldVersion+",当前数据库版本："+newVersion,new Object[0]);

        // One try covers every block, so an exception skips all later blocks and is only printed.
        // Because onUpgrade then returns normally, SQLiteOpenHelper still records the new version,
        // and the skipped blocks will not run on a later open.
        try {

            // The thresholds are lower bounds, not ranges: oldVersion 4 runs this block and every
            // block after it.
            if (oldVersion<5) {
                TableUtils.createTableIfNotExists(connectionSource,
                        TheUser.class);
                TableUtils.createTableIfNotExists(connectionSource,
                        SmAskQuestionType.class);
                // The Dao only supplies the connection for executeRaw; the SQL names its own
                // table. ADD COLUMN leaves existing rows NULL in the new column, and SQLite
                // rejects it if the column already exists.
                getDao(UserFriends.class).executeRaw(
                        "ALTER TABLE db_user_friends ADD COLUMN appraiseType INTEGER;");
            }

            if (oldVersion<6){
                getDao(Messages.class).executeRaw(
                        "ALTER TABLE db_messages ADD COLUMN myUserId INTEGER;");
            }

            if (oldVersion<7){
                TableUtils.createTableIfNotExists(connectionSource,
                        Constellation.class);
                TableUtils.createTableIfNotExists(connectionSource,
                        ConstellationResultS.class);
                TableUtils.createTableIfNotExists(connectionSource,
                        ConstellationResultD.class);
                TableUtils.createTableIfNotExists(connectionSource,
                        ConstellationRelation.class);
            }

            if (oldVersion<8){
                getDao(UserFriends.class).executeRaw(
                        "ALTER TABLE db_user_friends ADD COLUMN userLevel INTEGER;");
                getDao(UserFriends.class).executeRaw(
                        "ALTER TABLE db_user_friends ADD COLUMN acceptCount INTEGER;");
                getDao(UserFriends.class).executeRaw(
                        "ALTER TABLE db_user_friends ADD COLUMN replyCount INTEGER;");
                getDao(UserFriends.class).executeRaw(
                        "ALTER TABLE db_user_friends ADD COLUMN askCount INTEGER;");
            }

            // clearTable deletes every row but keeps the table. An upgrade from 6 creates these
            // tables in the "< 7" block and then empties them here.
            if (oldVersion<9){
                TableUtils.clearTable(connectionSource,
                        Constellation.class);
                TableUtils.clearTable(connectionSource,
                        ConstellationRelation.class);
            }
            if (oldVersion<10){
                getDao(TheUser.class).executeRaw(
                        "ALTER TABLE theuser ADD COLUMN userName VARCHAR;");
            }

            if (oldVersion<15){
                TableUtils.createTableIfNotExists(getConnectionSource(),
                        TurntablePrizeJson.class);
                TableUtils.createTableIfNotExists(getConnectionSource(),
                        LotteryRecord.class);
            }

            if (oldVersion < 19) {
                TableUtils.createTableIfNotExists(connectionSource, TestUser.class);
                getDao(SmAskQuestionJson.class).executeRaw(
                        "ALTER TABLE db_smaskquestionjson ADD COLUMN testuserid INTEGER;");
            }

            if (oldVersion<20){
                TableUtils.createTableIfNotExists(connectionSource, HuangliJson.class);
            }

            if (oldVersion<24){
                TableUtils.createTableIfNotExists(connectionSource, CrashBean.class);
            }

            // Dropping and recreating discards every stored row, and the new table gets the
            // entity's current columns.
            if (oldVersion < 28) {
                getDao(SmAskReplyJson.class).executeRaw(
                        "drop table if exists db_smaskreplyjson");
                //创建回复信息表
                TableUtils.createTableIfNotExists(connectionSource,
                        SmAskReplyJson.class);
            }

            if (oldVersion < 29) {
                //回复模板
                TableUtils.createTableIfNotExists(connectionSource,
                        ReplyTempBean.class);
            }

            if (oldVersion < 30) {
                //开屏广告
                TableUtils.createTableIfNotExists(connectionSource,
                        SmScreenAdvert.class);
            }

            if (oldVersion < 31) {
                getDao(Smmaintip.class).executeRaw(
                        "drop table if exists db_smmaintip");
                TableUtils.createTableIfNotExists(connectionSource,
                        Smmaintip.class);
            }
            if (oldVersion < 33) {
                TableUtils.createTableIfNotExists(connectionSource,
                        AmountDescription.class);
                getDao(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN online INTEGER;");
                getDao(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN trial INTEGER;");
            }
            if (oldVersion < 34) {
                getDao(ReplyTempBean.class).executeRaw(
                        "ALTER TABLE ReplyTempBean ADD COLUMN appUserType INTEGER;");
            }

            if (oldVersion < 35) {
                getDao(AmountDescription.class).executeRaw(
                        "ALTER TABLE db_amountdescription ADD COLUMN status INTEGER;");
            }

            if (oldVersion < 36) {
                getDao(AmountDescription.class).executeRaw(
                        "ALTER TABLE db_smaskquestionjson ADD COLUMN shareurl INTEGER;");
                getDao(AmountDescription.class).executeRaw(
                        "ALTER TABLE db_smaskquestionjson ADD COLUMN shareimg INTEGER;");
            }

            // The drop-and-recreate runs after the "< 19" and "< 36" ALTERs on the same table. An
            // upgrade from 18 therefore adds testuserid and the share columns, then replaces the
            // table with the entity's current schema.
            if (oldVersion < 37) {

                getDao(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN point INTEGER;");

                getDao(SmAskQuestionJson.class).executeRaw(
                        "drop table if exists db_smaskquestionjson");
                TableUtils.createTableIfNotExists(connectionSource, SmAskQuestionJson.class);

            }

            if (oldVersion < 38) {

                getDao(Smmaintip.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN timgurl VARCHAR;");

            }

            if (oldVersion < 39) {
                TableUtils.createTableIfNotExists(connectionSource, SmContactJson.class);
            }

            // getDaoByClass is the same as getDao; the Dao is only used to run the raw statement.
            if (oldVersion < 41) {
                getDaoByClass(SmScreenAdvert.class).executeRaw(
                        "drop table if exists db_smscreenAdvert");
                TableUtils.createTableIfNotExists(connectionSource, SmScreenAdvert.class);
            }

            if (oldVersion < 42) {
                getDaoByClass(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN note VARCHAR;");
                getDaoByClass(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN unpaidcount INTEGER;");
                getDaoByClass(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN paidcount INTEGER;");
                getDaoByClass(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN dycount INTEGER;");
                getDaoByClass(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN billcount INTEGER;");
                getDaoByClass(UserSystem.class).executeRaw(
                        "ALTER TABLE db_user_system ADD COLUMN footcount INTEGER;");
            }

            // Latest step. Raising VERSION needs a new block here keyed on the previous version
            // number.
            if (oldVersion < 43) {
                TableUtils.createTableIfNotExists(connectionSource, PdfPageJson.class);
                TableUtils.createTableIfNotExists(connectionSource, SmDownloadJson.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据类的class文件获取处理该数据表的类
     */
    public Dao getDaoByClass(Class<?> zz) throws SQLException {
        // Returns OrmLite's cached Dao for the class as a raw type; callers cast it without a
        // check.
        return getDao(zz);
    }

    public static void init(Context context) {
        // Keeps only the first context; later calls change nothing.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * 获取唯一instance 对象
     */
    public static SmDbOpenHelper getHelper(Context ctx) {

        // A null ctx throws even if init has already stored a context.
        if (ctx == null) {
            throw new NullPointerException("has not init SmDbOpenHelper");
        }

        if (mContext == null) {
            mContext = ctx.getApplicationContext();
        }

        //这是在OpenHelperManager 中创建的唯一的 SqliteHelper实例
        return OpenHelperManager.getHelper(mContext, SmDbOpenHelper.class);
    }

    /**
     * 释放orm数据库连接源
     */
    public static void releaseHelper() {
        // Decrements OpenHelperManager's usage count; the helper is closed when the count reaches
        // zero.
        OpenHelperManager.releaseHelper();
    }
}
