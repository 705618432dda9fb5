/*
 * SQLite helper that this class only reads from, holding education articles, newest articles,
 * medicine videos and inspection descriptions. Each query method opens a readable database and
 * runs one query. It turns each cursor row into a model with the matching private record mapper,
 * then closes the cursor and the database before returning the list. The nested schema classes
 * supply the table and column names used by the CREATE statements, the queries and the mappers
 * alike. onCreate creates any missing tables; onUpgrade drops all four and recreates them empty.
 */
package org.pelnolia.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.inquire.education.EducationArticleModel;
import org.pelnolia.app.inquire.education.EducationHotArticleModel;
import org.pelnolia.app.inquire.medicine.MedicineVideoModel;
import org.pelnolia.app.inquire.order.InspectionBloodModel;

/**
* < 衛教 DB 資料庫>
 */
public class HealthEducationDBHelper extends SQLiteOpenHelper {
    /**
     * The constant TAG.（TAG）
     */
    private static final String TAG = HealthEducationDBHelper.class.getName();

    /**
     * File name handed to SQLiteOpenHelper, which opens or creates the database under this name in
     * the app's database directory.
     */
    private static String DB_NAME = "db.sqlite";

    /**
     * SQL to execute when creating new db. (create database sql)
     * 創衛教影片資料表
     */
    private static final String SQL_CREATE_MEDICINE =
            "CREATE  TABLE if not exists " + DB_MedicineSchema.TABLE_NAME
                    + "("
                    + DB_MedicineSchema.COLUMN_NAME_ID + " INTEGER PRIMARY KEY  NOT NULL , "
                    + DB_MedicineSchema.COLUMN_NAME_ClASSNO + " VARCHAR NOT NULL , "
                    + DB_MedicineSchema.COLUMN_NAME_ClASSNAME + " VARCHAR, "
                    + DB_MedicineSchema.COLUMN_NAME_Title + " VARCHAR, "
                    + DB_MedicineSchema.COLUMN_NAME_TitleENG + " VARCHAR, "
                    + DB_MedicineSchema.COLUMN_NAME_IMAGEURL + " VARCHAR, "
                    + DB_MedicineSchema.COLUMN_NAME_VIDEOURL + " VARCHAR, "
                    + DB_MedicineSchema.COLUMN_NAME_ISUPDATE + " VARCHAR, "
                    + DB_MedicineSchema.COLUMN_NAME_ISDC + " VARCHAR"
                    + ")";

    /**
     * SQL to delete (drop) the medicine table.
     */
    private static final String SQL_DELETE_MEDICINE =
            "DROP TABLE IF EXISTS " + DB_MedicineSchema.TABLE_NAME;

    /**
     * SQL to execute when creating new db. (create database sql)
     * 創衛教文章資料表
     */
    private static final String SQL_CREATE_ARTICLE =
            "CREATE  TABLE if not exists " + DB_ArticleSchema.TABLE_NAME
                    + "("
                    + DB_ArticleSchema.COLUMN_NAME_ID + " INTEGER PRIMARY KEY  NOT NULL , "
                    + DB_ArticleSchema.COLUMN_NAME_ClASSNO + " VARCHAR NOT NULL , "
                    + DB_ArticleSchema.COLUMN_NAME_ClASSNAME + " VARCHAR NOT NULL , "
                    + DB_ArticleSchema.COLUMN_NAME_COSTNO + " VARCHAR, "
                    + DB_ArticleSchema.COLUMN_NAME_COSTNAME + " VARCHAR, "
                    + DB_ArticleSchema.COLUMN_NAME_Title + " VARCHAR, "
                    + DB_ArticleSchema.COLUMN_NAME_URL + " VARCHAR, "
                    + DB_ArticleSchema.COLUMN_NAME_ISUPDATE + " VARCHAR, "
                    + DB_ArticleSchema.COLUMN_NAME_ISDC + " VARCHAR"
                    + ")";

    /**
     * Used only by onUpgrade.
     */
    private static final String SQL_DELETE_ARTICLE =
            "DROP TABLE IF EXISTS " + DB_ArticleSchema.TABLE_NAME;

    /**
     * Newest-article table; author is the only required column besides the id key.
     */
    private static final String SQL_CREATE_HOTARTICLE =
            "CREATE  TABLE if not exists " + DB_HotArticleSchema.TABLE_NAME
                    + "("
                    + DB_HotArticleSchema.COLUMN_NAME_ID + " INTEGER PRIMARY KEY  NOT NULL , "
                    + DB_HotArticleSchema.COLUMN_NAME_AUTHOR + " VARCHAR NOT NULL , "
                    + DB_HotArticleSchema.COLUMN_NAME_CATEGORY + " VARCHAR, "
                    + DB_HotArticleSchema.COLUMN_NAME_COSTNAME + " VARCHAR, "
                    + DB_HotArticleSchema.COLUMN_NAME_Title + " VARCHAR, "
                    + DB_HotArticleSchema.COLUMN_NAME_URL + " VARCHAR, "
                    + DB_HotArticleSchema.COLUMN_NAME_ISUPDATE + " VARCHAR, "
                    + DB_HotArticleSchema.COLUMN_NAME_ISDC + " VARCHAR"
                    + ")";

    /**
     * Used only by onUpgrade.
     */
    private static final String SQL_DELETE_HOTARTICLE =
            "DROP TABLE IF EXISTS " + DB_HotArticleSchema.TABLE_NAME;

    /**
     * This table has no key column, so the same csNo can appear in several rows;
     * getInspectDescription's DISTINCT merges only rows that match in every column.
     */
    private static final String SQL_CREATE_INSPECTDESCRIPTION =
            "CREATE  TABLE if not exists " + DB_InspectDescription.TABLE_NAME
                    + "("
                   + DB_InspectDescription.COLUMN_NAME_CSNO + " VARCHAR NOT NULL , "
                    + DB_InspectDescription.COLUMN_NAME_CSNAME + " VARCHAR, "
                    + DB_InspectDescription.COLUMN_NAME_CSURL + " VARCHAR, "
                    + DB_InspectDescription.COLUMN_NAME_ISUPDATE + " VARCHAR, "
                    + DB_InspectDescription.COLUMN_NAME_ISDC + " VARCHAR"
                    + ")";

    /**
     * Used only by onUpgrade.
     */
    private static final String SQL_DELETE_INSPECTDESCRIPTION =
            "DROP TABLE IF EXISTS " + DB_InspectDescription.TABLE_NAME;

    /**
     * When this is higher than the version stored in the file, SQLiteOpenHelper calls onUpgrade,
     * which deletes all data in the four tables.
     */
    private static int DB_VERSION = 1;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public HealthEducationDBHelper(Context context) {
        // The null factory means default cursors; the file is opened only on the first
        // getReadableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Gets all articles.（取得所有文章檔案資料）
     *
     * @return the all articles.
     */
    public List<EducationArticleModel> getAllArticle() {
        List<EducationArticleModel> educationArtList = new ArrayList<EducationArticleModel>();
        SQLiteDatabase db = getReadableDatabase();
        // The order of the projection does not matter, because getArticleRecord looks up each
        // column by name; it must still include every column the mapper reads.
        String[] columns = {
                DB_ArticleSchema.COLUMN_NAME_ID,
                DB_ArticleSchema.COLUMN_NAME_COSTNO,
                DB_ArticleSchema.COLUMN_NAME_ClASSNO,
                DB_ArticleSchema.COLUMN_NAME_ClASSNAME,
                DB_ArticleSchema.COLUMN_NAME_COSTNAME,
                DB_ArticleSchema.COLUMN_NAME_Title,
                DB_ArticleSchema.COLUMN_NAME_URL,
                DB_ArticleSchema.COLUMN_NAME_ISUPDATE,
                DB_ArticleSchema.COLUMN_NAME_ISDC
        };
        // DISTINCT plus GROUP BY title yields one row per title, ordered by id with the newest
        // first. The other columns come from a row SQLite picks within that title group. For
        // example, rows titled A, A, B give two articles.
        Cursor cursor = getReadableDatabase().query(true,
                DB_ArticleSchema.TABLE_NAME, columns, null, null, DB_ArticleSchema.COLUMN_NAME_Title, null, "id DESC ", null);
        if (cursor != null) {
            // moveToNext starts before the first row and visits each row once; an empty table
            // gives an empty list.
            while (cursor.moveToNext()) {
                educationArtList.add(getArticleRecord(cursor));
            }
        }
        cursor.close();
        db.close();
        return educationArtList;
    }


    /**
     * Gets articles by dataResult.
     * （取得對應類別檔案資料）
     *
     * @param dataResult payload
     * @return according dataResult
     */
    public List<EducationArticleModel> getDataResult(String[] dataResult) {
        // Same title grouping and ordering as getAllArticle, but filtered to one className. The
        // array supplies the value for the single placeholder.
        List<EducationArticleModel> educationArtList = new ArrayList<EducationArticleModel>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                DB_ArticleSchema.COLUMN_NAME_ID,
                DB_ArticleSchema.COLUMN_NAME_COSTNO,
                DB_ArticleSchema.COLUMN_NAME_ClASSNO,
                DB_ArticleSchema.COLUMN_NAME_ClASSNAME,
                DB_ArticleSchema.COLUMN_NAME_COSTNAME,
                DB_ArticleSchema.COLUMN_NAME_Title,
                DB_ArticleSchema.COLUMN_NAME_URL,
                DB_ArticleSchema.COLUMN_NAME_ISUPDATE,
                DB_ArticleSchema.COLUMN_NAME_ISDC
        };
        // The where clause has exactly one ? placeholder, bound from dataResult.
        Cursor cursor = getReadableDatabase().query(true,
                DB_ArticleSchema.TABLE_NAME, columns,
                DB_ArticleSchema.COLUMN_NAME_ClASSNAME + "=?",
                dataResult, DB_ArticleSchema.COLUMN_NAME_Title, null, "id DESC ", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                educationArtList.add(getArticleRecord(cursor));
            }
        }
        cursor.close();
        db.close();
        return educationArtList;
    }

    /**
     * Gets hot article result.
     * （取得最新文章檔案資料）
     *
     * @return the hot article result
     */
    public List<EducationHotArticleModel> getHotArticleResult() {
        List<EducationHotArticleModel> educationHotArtList = new ArrayList<EducationHotArticleModel>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                DB_HotArticleSchema.COLUMN_NAME_ID,
                DB_HotArticleSchema.COLUMN_NAME_Title,
                DB_HotArticleSchema.COLUMN_NAME_COSTNAME,
                DB_HotArticleSchema.COLUMN_NAME_AUTHOR,
                DB_HotArticleSchema.COLUMN_NAME_CATEGORY,
                DB_HotArticleSchema.COLUMN_NAME_URL,
                DB_HotArticleSchema.COLUMN_NAME_ISUPDATE,
                DB_HotArticleSchema.COLUMN_NAME_ISDC
        };
        // With no filter, grouping or order, rows come in SQLite's scan order. Because id is the
        // primary key, DISTINCT leaves every row in place.
        Cursor cursor = getReadableDatabase().query(true,
                DB_HotArticleSchema.TABLE_NAME, columns, null, null,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                educationHotArtList.add(getHotArticleRecord(cursor));
            }
        }
        cursor.close();
        db.close();
        return educationHotArtList;
    }

    /**
     * Gets articles by name.
     * （取得符合關鍵字名稱的文章檔案資料）
     *
     * @param Name the keyword name
     * @return the articles by name
     */
    public List<EducationArticleModel> getArticleByName(String Name) {
        List<EducationArticleModel> articleList = new ArrayList<EducationArticleModel>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                DB_ArticleSchema.COLUMN_NAME_ID,
                DB_ArticleSchema.COLUMN_NAME_COSTNO,
                DB_ArticleSchema.COLUMN_NAME_ClASSNO,
                DB_ArticleSchema.COLUMN_NAME_ClASSNAME,
                DB_ArticleSchema.COLUMN_NAME_COSTNAME,
                DB_ArticleSchema.COLUMN_NAME_Title,
                DB_ArticleSchema.COLUMN_NAME_URL,
                DB_ArticleSchema.COLUMN_NAME_ISUPDATE,
                DB_ArticleSchema.COLUMN_NAME_ISDC
        };
        // The keyword is wrapped in % for a substring match, so "flu" matches "Influenza care".
        // SQLite's LIKE ignores ASCII case, and % or _ inside the keyword act as wildcards. A null
        // keyword becomes the literal text "%null%".
        String[] selectArgs = {"%" + Name + "%"};
        // Results are grouped by title and sorted by id descending, the same as the other article
        // queries.
        Cursor cursor = getReadableDatabase().query(true,
                DB_ArticleSchema.TABLE_NAME, columns,
                DB_ArticleSchema.COLUMN_NAME_Title + " LIKE ?",
                selectArgs, DB_ArticleSchema.COLUMN_NAME_Title,
                null, DB_ArticleSchema.COLUMN_NAME_ID + " " + "DESC ", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                articleList.add(getArticleRecord(cursor));
            }
        }
        cursor.close();
        db.close();
        return articleList;
    }

    /**
     * Gets medicine video by className.
     * （取得對應類別影片資料）
     *
     * @param className the class name
     * @return medicine video by className
     */
    public List<MedicineVideoModel> getMedicineVideoByClassName(String className) {
        List<MedicineVideoModel> medicineVideoList = new ArrayList<MedicineVideoModel>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                DB_MedicineSchema.COLUMN_NAME_ID,
                DB_MedicineSchema.COLUMN_NAME_ClASSNO,
                DB_MedicineSchema.COLUMN_NAME_ClASSNAME,
                DB_MedicineSchema.COLUMN_NAME_Title,
                DB_MedicineSchema.COLUMN_NAME_TitleENG,
                DB_MedicineSchema.COLUMN_NAME_IMAGEURL,
                DB_MedicineSchema.COLUMN_NAME_VIDEOURL,
                DB_MedicineSchema.COLUMN_NAME_ISUPDATE,
                DB_MedicineSchema.COLUMN_NAME_ISDC
        };
        String[] whereArgs = {className};
        // This query has no DISTINCT and no grouping, so every video whose className equals the
        // argument exactly is returned, newest id first.
        Cursor cursor = getReadableDatabase().query(
                DB_MedicineSchema.TABLE_NAME, columns,
                DB_MedicineSchema.COLUMN_NAME_ClASSNAME + " = ?",
                whereArgs, null, null, "id DESC ", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                medicineVideoList.add(getMedicineVideoRecord(cursor));
            }
        }
        cursor.close();
        db.close();
        return medicineVideoList;
    }

    /**
     * Gets all inspect descriptions.
     * （取得檢驗說明）
     *
     * @return inspect description
     */
    public List<InspectionBloodModel> getInspectDescription() {
        List<InspectionBloodModel> inspectDescriptionList = new ArrayList<InspectionBloodModel>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                DB_InspectDescription.COLUMN_NAME_CSNO,
                DB_InspectDescription.COLUMN_NAME_CSNAME,
                DB_InspectDescription.COLUMN_NAME_CSURL,
                DB_InspectDescription.COLUMN_NAME_ISUPDATE,
                DB_InspectDescription.COLUMN_NAME_ISDC
        };
        // DISTINCT over all five selected columns collapses fully identical rows, which this
        // key-less table can hold. The rows are not ordered.
        Cursor cursor = getReadableDatabase().query(true,
                DB_InspectDescription.TABLE_NAME, columns, null, null,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                inspectDescriptionList.add(getInspectionBloodModel(cursor));
            }
        }
        cursor.close();
        db.close();
        return inspectDescriptionList;
    }

    /**
     * IF NOT EXISTS lets this run on a file that already has some tables, and lets onUpgrade reuse
     * it after the drops.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ARTICLE);
        db.execSQL(SQL_CREATE_HOTARTICLE);
        db.execSQL(SQL_CREATE_MEDICINE);
        db.execSQL(SQL_CREATE_INSPECTDESCRIPTION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Both version numbers are ignored: any upgrade drops all four tables and recreates them
        // empty.
        db.execSQL(SQL_DELETE_ARTICLE);
        db.execSQL(SQL_DELETE_HOTARTICLE);
        db.execSQL(SQL_DELETE_MEDICINE);
        db.execSQL(SQL_DELETE_INSPECTDESCRIPTION);
        onCreate(db);
    }

    /**
     * Each value, the integer id included, is read as a string by column name, so every column
     * named here must be in the query's projection.
     */
    private EducationArticleModel getArticleRecord(Cursor c) {
        EducationArticleModel biz = new EducationArticleModel();
        biz.setId(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_ID)));
        biz.setClassNo(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_ClASSNO)));
        biz.setClassName(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_ClASSNAME)));
        biz.setCostNo(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_COSTNO)));
        biz.setCostName(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_COSTNAME)));
        biz.setTitle(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_Title)));
        biz.setUrl(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_URL)));
        biz.setIsupdate(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_ISUPDATE)));
        biz.setIsdc(c.getString(c.getColumnIndex(DB_ArticleSchema.COLUMN_NAME_ISDC)));
        return biz;
    }

    /**
     * Reads the eight hot-article columns that getHotArticleResult selects.
     */
    private EducationHotArticleModel getHotArticleRecord(Cursor c) {
        EducationHotArticleModel biz = new EducationHotArticleModel();
        biz.setId(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_ID)));
        biz.setTitle(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_Title)));
        biz.setCostName(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_COSTNAME)));
        biz.setAuthor(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_AUTHOR)));
        biz.setCategory(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_CATEGORY)));
        biz.setUrl(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_URL)));
        biz.setIsupdate(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_ISUPDATE)));
        biz.setIsdc(c.getString(c.getColumnIndex(DB_HotArticleSchema.COLUMN_NAME_ISDC)));
        return biz;
    }

    /**
     * Reads the nine video columns that getMedicineVideoByClassName selects.
     */
    private MedicineVideoModel getMedicineVideoRecord(Cursor c) {
        MedicineVideoModel biz = new MedicineVideoModel();
        biz.setId(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_ID)));
        biz.setClassNo(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_ClASSNO)));
        biz.setClassName(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_ClASSNAME)));
        biz.setTitle(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_Title)));
        biz.setTitleEng(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_TitleENG)));
        biz.setImageUrl(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_IMAGEURL)));
        biz.setVideoUrl(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_VIDEOURL)));
        biz.setIsupdate(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_ISUPDATE)));
        biz.setIsdc(c.getString(c.getColumnIndex(DB_MedicineSchema.COLUMN_NAME_ISDC)));
        return biz;
    }

    /**
     * Reads the five inspection columns; these rows have no id.
     */
    private InspectionBloodModel getInspectionBloodModel(Cursor c) {
        InspectionBloodModel inspectionBloodModel = new InspectionBloodModel();
        inspectionBloodModel.setCsNo(c.getString(c.getColumnIndex(DB_InspectDescription.COLUMN_NAME_CSNO)));
        inspectionBloodModel.setCsName(c.getString(c.getColumnIndex(DB_InspectDescription.COLUMN_NAME_CSNAME)));
        inspectionBloodModel.setCsUrl(c.getString(c.getColumnIndex(DB_InspectDescription.COLUMN_NAME_CSURL)));
        inspectionBloodModel.setIsupdate(c.getString(c.getColumnIndex(DB_InspectDescription.COLUMN_NAME_ISUPDATE)));
        inspectionBloodModel.setIsdc(c.getString(c.getColumnIndex(DB_InspectDescription.COLUMN_NAME_ISDC)));
        return inspectionBloodModel;
    }

    /**
     * The strings here are the literal SQL identifiers. Several queries also hard-code "id" in
     * their order clause, so renaming COLUMN_NAME_ID also means changing those strings.
     */
    private static class DB_ArticleSchema implements BaseColumns {

        /**
         * Define table
         * 文章檔案資料表
         */
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_ClASSNO = "classNo";
        public static final String COLUMN_NAME_ClASSNAME = "className";
        public static final String COLUMN_NAME_COSTNO = "costNo";
        public static final String COLUMN_NAME_COSTNAME = "costName";
        public static final String COLUMN_NAME_Title = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_ISUPDATE = "isupdate";
        public static final String COLUMN_NAME_ISDC = "isdc";


        public static final String TABLE_NAME = "education_article";
    }

    private static class DB_HotArticleSchema implements BaseColumns {

        /**
         * Define table
         * 最新文章檔案資料表
         */

        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_AUTHOR = "author";
        public static final String COLUMN_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_COSTNAME = "costName";
        public static final String COLUMN_NAME_Title = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_ISUPDATE = "isupdate";
        public static final String COLUMN_NAME_ISDC = "isdc";

        /**
         * The newest-article rows live in the table named education_remind.
         */
        public static final String TABLE_NAME = "education_remind";
    }

    private static class DB_MedicineSchema implements BaseColumns {

        /**
         * Define table
         * 衛教影片資料表
         */

        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_ClASSNO = "classNo";
        public static final String COLUMN_NAME_ClASSNAME = "className";
        public static final String COLUMN_NAME_Title = "title";
        public static final String COLUMN_NAME_TitleENG = "titleEng";
        public static final String COLUMN_NAME_IMAGEURL = "imageUrl";
        public static final String COLUMN_NAME_VIDEOURL = "videoUrl";
        public static final String COLUMN_NAME_ISUPDATE = "isupdate";
        public static final String COLUMN_NAME_ISDC = "isdc";

        public static final String TABLE_NAME = "education_medicine";
    }

    /**
     * Unlike the other three schemas, this one has no id column; rows are told apart only by their
     * contents.
     */
    private static class DB_InspectDescription implements BaseColumns {

        /**
         * Define table
         * 檢驗說明資料表
         */

        public static final String COLUMN_NAME_CSNO = "csNo";
        public static final String COLUMN_NAME_CSNAME = "csName";
        public static final String COLUMN_NAME_CSURL = "csUrl";
        public static final String COLUMN_NAME_ISUPDATE = "isupdate";
        public static final String COLUMN_NAME_ISDC = "isdc";

        public static final String TABLE_NAME = "inspect_description";
    }

}
