/*
 * Reads and writes the app's local SQLite store: search history, cached hot searches, followed
 * users, user labels and a city table. Each data method takes a DatabaseHelper (getDatabaseHelper
 * builds and caches one), gets the writable database, does its work and closes it again on the
 * normal path, so no connection stays open between calls. Most reads and all writes run inside a
 * transaction. Rows are mapped to beans by fixed cursor positions that follow the column order in
 * DatabaseHelper's CREATE statements, with column 0 being the autoincrement _id.
 * countSearchHistoryByName, getHotSearches, clearHotSearches, insertCities and getLabels catch and
 * print exceptions; the other methods let SQLite errors reach the caller.
 */
package com.cyrotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.bean.CityInfo;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.User;
import com.cyrotec.bean.UserTag;
import com.cyrotec.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CyroTecDao {
    /**
     * Shared helper, created on the first request and reused after that.
     */
    private static DatabaseHelper instance;

    /**
     * Builds the helper lazily from the first caller's Context with DbConstants' name and version;
     * later calls ignore their Context and return the same instance.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context, DbConstants.dbName, null, DbConstants.dbVersion);
        }
        return instance;
    }

    /**
     * 插入搜索记录
     *
     * @param dbHelper
     * @param name
     */
    public static void insertSearchHistory(DatabaseHelper dbHelper, String name, int type) {
        // Appends a row without checking for duplicates, so the same name and type can be stored
        // many times; the autoincrement _id records insertion order.
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        sqLiteDatabase.insert(DbConstants.tableSousuoHistory, null, values);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        // Closing here closes the helper's cached connection; the next getWritableDatabase call
        // reopens it.
        sqLiteDatabase.close();
    }

    /**
     * 根據type取出查詢紀錄
     *
     * @param dbHelper
     * @return
     */
    public static ArrayList<HotSearch> getSearchHistory(DatabaseHelper dbHelper, int type) {
        // type is an int, so it enters the SQL as plain digits; descending _id puts the most
        // recently inserted search first, e.g. ids 3, 2, 1.
        String sql = "select * from " + DbConstants.tableSousuoHistory + " where type = " + type + " order by _id desc";
        ArrayList<HotSearch> items = new ArrayList<HotSearch>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        Cursor result = sqLiteDatabase.rawQuery(sql, null);
        while (result.moveToNext()) {
            HotSearch hotSearch = new HotSearch();
            // Column 1 is name, after _id at 0; setId is not called, so only the text reaches the
            // caller.
            hotSearch.setT(result.getString(1));
            items.add(hotSearch);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * 統計指定name的搜尋紀錄數
     *
     * @param dbHelper
     * @return
     */
    public static int countSearchHistoryByName(DatabaseHelper dbHelper, String name) {
        // Only name is filtered, so matching rows of every type are counted.
        String sql = "select count(0) from " + DbConstants.tableSousuoHistory + " where name = ?";
        int count = 0;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // String.valueOf turns a null name into the text "null", so a null argument counts
            // rows literally named that instead of failing.
            Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(name)});

            if (result.moveToFirst())
                count = result.getInt(0);

            result.close();

            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();

            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 刪除以一type的搜尋紀錄
     *
     * @param dbHelper
     * @param type
     */
    public static void deleteSearchHistoryByType(DatabaseHelper dbHelper, int type) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // type is bound as text, e.g. "2"; the column's INTEGER affinity converts it, so it still
        // matches rows stored as 2.
        String[] args = {type + ""};
        sqLiteDatabase.delete(DbConstants.tableSousuoHistory, "type=?", args);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 刪除以一type+name的搜尋紀錄
     *
     * @param dbHelper
     * @param type
     */
    public static void deleteSearchHistory(DatabaseHelper dbHelper, String name, int type) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        String[] args = {name, type + ""};
        // Every row with this exact name and type goes, including duplicates left by
        // insertSearchHistory.
        sqLiteDatabase.delete(DbConstants.tableSousuoHistory, "name=? and type=?", args);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 插入一批热门搜索
     *
     * @param dbHelper
     * @param entries
     */
    public static void insertHotSearches(DatabaseHelper dbHelper, ArrayList<HotSearch> entries) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // All entries are inserted in one transaction and commit together; existing rows are kept,
        // so inserting the same list twice stores each entry twice unless clearHotSearches empties
        // the table first.
        sqLiteDatabase.beginTransaction();
        for (int i = 0; i < entries.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("id", entries.get(i).getId());
            values.put("title", entries.get(i).getT());
            sqLiteDatabase.insert(DbConstants.tableHotSousuo, null, values);
        }

        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();

        sqLiteDatabase.close();
    }

    /**
     * 获取所有热门搜索
     *
     * @param dbHelper
     * @return
     */
    public static ArrayList<HotSearch> getHotSearches(DatabaseHelper dbHelper) {
        // items is created before any database work, so after a caught exception the rows read so
        // far are returned (possibly none) rather than null.
        ArrayList<HotSearch> items = null;
        try {
            items = new ArrayList<HotSearch>();
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // If the database is not open, the empty list is returned.
            if (sqLiteDatabase.isOpen()) {
                Cursor result = sqLiteDatabase.rawQuery("select * from " + DbConstants.tableHotSousuo, null);
                while (result.moveToNext()) {
                    HotSearch item = new HotSearch();
                    // Columns 1 and 2 are the stored id and title; column 0, the local _id, is
                    // skipped.
                    item.setId(result.getString(1));
                    item.setT(result.getString(2));
                    items.add(item);
                }
                result.close();
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 根据关键字搜索热门搜索中的项目
     *
     * @param dbHelper
     * @param key
     * @return
     */
    public static ArrayList<HotSearch> searchHotSearches(DatabaseHelper dbHelper, String key) {
        String sql = "select * from " + DbConstants.tableHotSousuo + " where title like ?";
        ArrayList<HotSearch> items = new ArrayList<HotSearch>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // The key is wrapped in %, so any title containing it matches, e.g. "ab" finds "xaby";
        // SQLite LIKE ignores ASCII case, and a % or _ inside key acts as a wildcard.
        Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{"%" + key + "%"});
        while (result.moveToNext()) {
            HotSearch hotSearch = new HotSearch();
            hotSearch.setId(result.getString(1));
            hotSearch.setT(result.getString(2));
            items.add(hotSearch);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * 清空热门搜索的项目
     *
     * @param dbHelper
     */
    public static void clearHotSearches(DatabaseHelper dbHelper) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // A null where clause deletes every hot-search row.
            sqLiteDatabase.delete(DbConstants.tableHotSousuo, null, null);
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一批关注人
     *
     * @param dbHelper
     * @param entries
     */
    public static void insertAttentions(DatabaseHelper dbHelper, List<User> entries, String userId, int type) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The whole batch shares one transaction; each user becomes a row linking userId to the
        // user's id as heUserId under the given type, and earlier rows for the same pair are not
        // removed.
        sqLiteDatabase.beginTransaction();
        for (int i = 0; i < entries.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("heUserId", entries.get(i).getId());
            values.put("name", entries.get(i).getNickname());
            values.put("image", entries.get(i).getIcon());
            values.put("type", type);
            sqLiteDatabase.insert(DbConstants.tableAttention, null, values);
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }


    public static int countAttentions(DatabaseHelper dbHelper) {
        // Counts attention rows of all users and types, outside any transaction.
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor result = sqLiteDatabase.rawQuery("select count(0) from " + DbConstants.tableAttention, null);
        int count = 0;
        if (result.moveToFirst())
            count = result.getInt(0);
        result.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * 根据类型获取用户的关注人或被关注人
     *
     * @param dbHelper
     * @param type
     * @param userId
     * @return
     */
    public static List<AttentionInfo> getAttentions(DatabaseHelper dbHelper, String userId, int type) {
        // type is concatenated as an int while userId is bound; e.g. userId "7" and type 1 return
        // only rows stored with both values.
        String sql = "select * from " + DbConstants.tableAttention + " where type = " + type + " and userId = ?";
        List<AttentionInfo> items = new ArrayList<AttentionInfo>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(userId)});
        while (result.moveToNext()) {
            AttentionInfo attentionInfo = new AttentionInfo();
            // Indexes 1 to 5 follow the attention columns userId, heUserId, name, image, type.
            attentionInfo.setUserId(result.getString(1));
            attentionInfo.setHeUserId(result.getString(2));
            attentionInfo.setName(result.getString(3));
            attentionInfo.setImage(result.getString(4));
            attentionInfo.setType(result.getInt(5));
            items.add(attentionInfo);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * 取出受到指定人关注的的人（不重复）
     *
     * @param dbHelper
     * @param userId
     * @return
     */
    public static List<AttentionInfo> getDistinctAttentions(DatabaseHelper dbHelper, String userId) {
        // group by heUserId collapses rows sharing one heUserId, such as the same person stored
        // under several types, into one; SQLite fills the other columns from one row of each
        // group, so name and image come from whichever duplicate it picks.
        String sql = "select * from " + DbConstants.tableAttention + " where userId = ? group by heUserId";
        List<AttentionInfo> items = new ArrayList<AttentionInfo>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(userId)});
        while (result.moveToNext()) {
            AttentionInfo attentionInfo = new AttentionInfo();
            attentionInfo.setUserId(result.getString(1));
            attentionInfo.setHeUserId(result.getString(2));
            attentionInfo.setName(result.getString(3));
            attentionInfo.setImage(result.getString(4));
            // setType is not called, so a grouped row carries no type.
            items.add(attentionInfo);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * 取出受到指定人关注的的人中名字含有某个关键字的的人（不重复）
     *
     * @param dbHelper
     * @param userId
     * @return
     */
    public static List<AttentionInfo> searchAttentions(DatabaseHelper dbHelper, String userId, String name) {
        String sql = "select * from " + DbConstants.tableAttention + " where name like ? and userId = ? group by heUserId";
        List<AttentionInfo> items = new ArrayList<AttentionInfo>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Parameters bind in order: the %-wrapped name for LIKE, then userId; e.g. name "li"
        // matches both "Alice" and "LILY".
        Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{"%" + name + "%", String.valueOf(userId)});
        while (result.moveToNext()) {
            AttentionInfo attentionInfo = new AttentionInfo();
            attentionInfo.setUserId(result.getString(1));
            attentionInfo.setHeUserId(result.getString(2));
            attentionInfo.setName(result.getString(3));
            attentionInfo.setImage(result.getString(4));
            items.add(attentionInfo);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }


    /**
     * 刪除指定用戶以一type的關注紀錄
     * @param dbHelper
     * @param type
     * @param userId
     */
    public static void deleteAttentionsByType(DatabaseHelper dbHelper, String userId, int type) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Both values bind as text; the INTEGER affinity of type still makes "1" match rows stored
        // as 1.
        String[] args = {userId, type + ""};
        sqLiteDatabase.delete(DbConstants.tableAttention, "userId=? and type=?", args);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 刪除單一關注紀錄
     * @param dbHelper
     * @param type
     * @param userId
     */
    public static void deleteAttention(DatabaseHelper dbHelper, String userId, int type, String heUserId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        String[] args = {userId, type + "", heUserId};
        // All matching rows are deleted, so duplicates of the same userId, type and heUserId
        // disappear together.
        sqLiteDatabase.delete(DbConstants.tableAttention, "userId=? and type=? and heUserId=?", args);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 插入一个用户
     *
     * @param dbHelper
     * @param user
     */
    public static void insertAttention(DatabaseHelper dbHelper, String userId, int type, User user) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        // Writes the same columns insertAttentions writes for one user, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("heUserId", user.getId());
        values.put("name", user.getNickname());
        values.put("image", user.getIcon());
        values.put("type", type);
        sqLiteDatabase.insert(DbConstants.tableAttention, null, values);

        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 插入一批城市
     *
     * @param dbHelper
     * @param entries
     */
    public static boolean insertCities(DatabaseHelper dbHelper, List<CityInfo> entries) {
        // Returns false without touching the database when the helper or list is null or the list
        // is empty.
        if (dbHelper != null && entries != null && entries.size() > 0) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = dbHelper.getWritableDatabase();
                String sql = "insert into city(code,name,parent,level) values(?,?,?,?)";
                // The statement is compiled once and rebound for each city; each bind overwrites
                // the previous city's values.
                SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);

                sqLiteDatabase.beginTransaction();

                for (CityInfo cityInfo : entries) {
                    // bindString throws IllegalArgumentException on a null value, which the catch
                    // below turns into a false result with the batch rolled back.
                    statement.bindString(1, cityInfo.getCode());
                    statement.bindString(2, cityInfo.getName());
                    statement.bindString(3, cityInfo.getParent());
                    statement.bindString(4, cityInfo.getLevel());

                    long id = statement.executeInsert();

                    // 插入失败时不提交事务
                    if (id < 0) {
                        // Returning here skips setTransactionSuccessful, so endTransaction in the
                        // finally block rolls back every city already inserted in this batch.
                        return false;
                    }
                }
                sqLiteDatabase.setTransactionSuccessful();

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; errors
                // while ending or closing are printed and ignored.
                if (sqLiteDatabase != null) {
                    try {
                        sqLiteDatabase.endTransaction();
                        sqLiteDatabase.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Reached only after an exception was caught in the loop or setup.
            return false;
        }
        return false;
    }

    /**
     * 清空城市数据
     *
     * @param dbHelper
     */
    public static void clearCities(DatabaseHelper dbHelper) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Deletes every city row; insertCities never replaces existing codes, so reloading without
        // clearing first would store each city twice.
        sqLiteDatabase.delete(DbConstants.tableCity, null, null);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    public static int countCities(DatabaseHelper dbHelper) {
        // Counts all cities outside a transaction; 0 means the table is empty.
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor result = sqLiteDatabase.rawQuery("select count(0) from " + DbConstants.tableCity, null);
        int count = 0;
        if (result.moveToFirst())
            count = result.getInt(0);
        result.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * 根据城市级别获取城市信息
     *
     * @param dbHelper
     * @param level
     * @return
     */
    public static List<CityInfo> getCitiesByLevel(DatabaseHelper dbHelper, String level) {
        String sql = "select * from " + DbConstants.tableCity + " where level = ?";
        List<CityInfo> items = new ArrayList<CityInfo>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // level is stored and compared as text; String.valueOf binds a null level as "null".
        Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(level)});
        while (result.moveToNext()) {
            CityInfo item = new CityInfo();
            // Indexes 1 to 4 are code, name, parent and level from the city CREATE statement.
            item.setCode(result.getString(1));
            item.setName(result.getString(2));
            item.setParent(result.getString(3));
            item.setLevel(result.getString(4));
            items.add(item);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * 根据上级编码获取城市信息
     *
     * @param dbHelper
     * @return
     */
    public static List<CityInfo> getCitiesByParent(DatabaseHelper dbHelper, String parent) {
        // Matches rows whose parent equals the given code, i.e. its direct children only.
        String sql = "select * from " + DbConstants.tableCity + " where parent = ?";
        List<CityInfo> items = new ArrayList<CityInfo>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        Cursor result = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(parent)});
        while (result.moveToNext()) {
            CityInfo item = new CityInfo();
            item.setCode(result.getString(1));
            item.setName(result.getString(2));
            item.setParent(result.getString(3));
            item.setLevel(result.getString(4));
            items.add(item);
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    public static List<String> getCityNames(DatabaseHelper dbHelper,
                                            String province, String city,
                                            String state, String sex) {
        String sql = null;
        String[] args = null;
        // The deepest non-empty argument sets how many codes are matched: sex, then state, then
        // city, with province always included; e.g. province "A", city "B" and empty state and sex
        // give code in ("A", "B"). Shallower arguments are bound even when empty, and a null binds
        // as "null".
        if (!StringUtils.isEmpty(sex)) {
            // Names come back sorted by code rather than argument order, and a code with no row
            // just yields fewer names.
            sql = "select * from " + DbConstants.tableCity + " where code in (?,?,?,?) order by code";
            args = new String[]{String.valueOf(province), String.valueOf(city), String.valueOf(state), String.valueOf(sex)};
        } else if (!StringUtils.isEmpty(state)) {
            sql = "select * from " + DbConstants.tableCity + " where code in (?,?,?) order by code";
            args = new String[]{String.valueOf(province), String.valueOf(city), String.valueOf(state)};
        } else if (!StringUtils.isEmpty(city)) {
            sql = "select * from " + DbConstants.tableCity + " where code in (?,?) order by code";
            args = new String[]{String.valueOf(province), String.valueOf(city)};
        } else {
            sql = "select * from " + DbConstants.tableCity + " where code in (?) order by code";
            args = new String[]{String.valueOf(province)};
        }
        List<String> items = new ArrayList<String>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        Cursor result = sqLiteDatabase.rawQuery(sql, args);
        while (result.moveToNext()) {
            // Column 2 is the city name; only names are returned.
            items.add(result.getString(2));
        }
        result.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * 插入一批標籤
     *
     * @param dbHelper
     * @param entries
     */
    public static void insertLabels(DatabaseHelper dbHelper, List<UserTag> entries, String userId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Stores each tag's id and cover image under userId in one transaction; existing rows are
        // kept, so repeats create duplicates.
        for (int i = 0; i < entries.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("labelId", entries.get(i).getId());
            values.put("image", entries.get(i).getCover_original());
            sqLiteDatabase.insert(DbConstants.tableLabel, null, values);
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }


    public static int countLabels(DatabaseHelper dbHelper) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Counts labels of all users, outside any transaction.
        Cursor result = sqLiteDatabase.rawQuery("select count(0) from " + DbConstants.tableLabel, null);
        int count = 0;
        if (result.moveToFirst())
            count = result.getInt(0);
        result.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * 刪除指定用戶的所有標籤
     * @param dbHelper
     */
    public static void deleteLabelsByUser(DatabaseHelper dbHelper, String userId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        String[] args = {userId};
        // Only this user's rows are removed; other users' labels remain.
        sqLiteDatabase.delete(DbConstants.tableLabel, "userId=?", args);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }


    /**
     * 插入一個標籤
     *
     * @param dbHelper
     * @param tag
     */
    public static void insertLabel(DatabaseHelper dbHelper, String userId, UserTag tag) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        // Writes one label row with the same columns insertLabels uses; no duplicate check.
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("labelId", tag.getId());
        values.put("image", tag.getCover_original());
        sqLiteDatabase.insert(DbConstants.tableLabel, null, values);

        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 刪除單一標籤
     * @param dbHelper
     * @param labelId
     * @param userId
     */
    public static void deleteLabel(DatabaseHelper dbHelper, String userId, String labelId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        String[] args = {userId, labelId};
        // Removes every row for this userId and labelId pair, duplicates included.
        sqLiteDatabase.delete(DbConstants.tableLabel, "userId=?  and labelId=?", args);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 获取所有标签
     *
     * @param dbHelper
     * @return
     */
    public static List<UserTag> getLabels(DatabaseHelper dbHelper) {
        List<UserTag> items = null;
        try {
            // There is no userId filter, so labels of every user are read; after a caught
            // exception the rows read so far are returned.
            items = new ArrayList<UserTag>();
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            Cursor result = sqLiteDatabase.rawQuery("select * from " + DbConstants.tableLabel, null);
            while (result.moveToNext()) {
                UserTag item = new UserTag();
                // Column 2 is labelId and 3 the image; column 1, userId, is not carried into
                // UserTag.
                item.setId(result.getString(2));
                item.setCover_original(result.getString(3));
                items.add(item);
            }
            result.close();
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

}
