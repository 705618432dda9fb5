/*
 * Keeps the app's on-device SQLite store for quick-registration shortcuts, full registration
 * records, family patients, reminder settings, homepage visibility flags, cached articles and
 * medicines, saved articles, and prescription-based medication reminders. Each public method gets
 * the helper's database handle, runs one query, insert, update or delete built from the nested
 * schema constants, and most of them close the handle before returning. Patient numbers, ids and
 * patient names are stored as SharedPreferencesUtils.encryptByAES output, and lookups on them
 * encrypt their argument first, so a match depends on the same input always encrypting to the same
 * text. onCreate builds the current layout, onUpgrade moves databases from schema versions 5 to 8
 * toward it, and encryptionData rewrites rows that still hold plain-text identifiers.
 */
package org.pelnolia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.home.MedicationReminderModel;
import org.pelnolia.app.inquire.education.EducationArticleModel;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.myAccount.MedicationRecord;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.myAccount.RegistrationRecord;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.network.api.inquire.QueryMedicine;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.registration.RegHistoryModel;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.registration.ReminderModel;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * Because SQLiteOpenHelper keeps one cached database object, methods that call getReadableDatabase
 * or getWritableDatabase share it; when a method closes it, the next call simply opens it again,
 * and the first call after installation is what triggers onCreate or onUpgrade.
 */
public class LocalDBHelper extends SQLiteOpenHelper {
    private static final String TAG = LocalDBHelper.class.getName();
    /**
     * File name of the database in the app's database directory; renaming it would make
     * SQLiteOpenHelper create a new empty database and ignore the existing file.
     */
    private static String DB_NAME = "local.sqlite";
    /**
     * Schema version handed to SQLiteOpenHelper. A stored database with a lower number goes
     * through onUpgrade, whose switch acts only on old versions 5 to 8, so raising this number
     * needs a matching case there; a stored number higher than this one makes the default
     * onDowngrade throw.
     */
    private static int DB_VERSION = 9;
    /**
     * Passed to every SharedPreferencesUtils.encryptByAES and decryptByAES call in this class, so
     * writes and reads of patient fields go through the same helper with the same context.
     */
    Context context;

    /**
     * Only records name, version and context; no file is opened here. The schema work in onCreate
     * or onUpgrade happens lazily, on the first getReadableDatabase or getWritableDatabase call
     * made by any method below.
     */
    public LocalDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * 衛教文章
     */
    private static class DB_Local_Education_Article_Schema implements BaseColumns {
        /**
         * Cached education-article list written by insertEducationArticle and read back by
         * getEverArticle; its id comes from the article model rather than from SQLite.
         */
        public static final String TABLE_NAME = "local_education_article";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_ClASSNO = "classNo";
        public static final String COLUMN_NAME_COSTNAME = "costName";
        public static final String COLUMN_NAME_Title = "title";
        public static final String COLUMN_NAME_URL = "url";
        /**
         * createdate is the only column of this table declared without NOT NULL, so an article
         * with no creation date can still be cached.
         */
        public static final String COLUMN_NAME_CREATEDATE = "createdate";
    }

    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT and is filled from the model, so inserting
     * an article whose id is already cached is rejected and SQLiteDatabase.insert returns -1
     * instead of throwing; the other four text columns must be non-null for an insert to succeed.
     */
    private static final String SQL_CREATE_LOCAL_EDUCATION_ARTICLE =
            "CREATE TABLE IF NOT EXISTS " +
                    DB_Local_Education_Article_Schema.TABLE_NAME +
                    " (" +
                    DB_Local_Education_Article_Schema.COLUMN_NAME_ID + " INTEGER PRIMARY KEY  NOT NULL , " +
                    DB_Local_Education_Article_Schema.COLUMN_NAME_ClASSNO + " VARCHAR NOT NULL , " +
                    DB_Local_Education_Article_Schema.COLUMN_NAME_COSTNAME + " VARCHAR NOT NULL, " +
                    DB_Local_Education_Article_Schema.COLUMN_NAME_Title + " VARCHAR NOT NULL, " +
                    DB_Local_Education_Article_Schema.COLUMN_NAME_URL + " VARCHAR NOT NULL, " +
                    DB_Local_Education_Article_Schema.COLUMN_NAME_CREATEDATE + " VARCHAR " +
                    ")";

    /**
     * Paired with the create statement in clearEducationArticle: drop first, then create, which
     * leaves an empty table in the current layout.
     */
    private static final String SQL_DELETE_LOCAL_EDUCATION_ARTICLE =
            "DROP TABLE IF EXISTS " + DB_Local_Education_Article_Schema.TABLE_NAME;

    /**
     * Quick-registration shortcuts filled by insertRegistrationData. _ID is redeclared as "id", so
     * the key column of this table is named id, not the BaseColumns default "_id"; patientNo and
     * patientName hold encrypted text.
     */
    public static class DB_Local_RegHistory_Schema implements BaseColumns {
        /**
         * Name of the shortcut table; it shares column names with the registration-detail table
         * below, so queries always qualify which table they target through their table argument.
         */
        public static final String TABLE_NAME_REG_HISTORY = "reg_history";
        public static final String _ID = "id";
        public static final String COLUMN_NAME_DIVISION_NO = "divisionNo";
        public static final String COLUMN_NAME_DR_No = "drNo";
        public static final String COLUMN_NAME_COST_NO = "costNo";
        public static final String COLUMN_NAME_COST_NAME = "costName";
        public static final String COLUMN_NAME_DR_NAME = "drName";
        public static final String COLUMN_NAME_DR_PHOTO_URL = "drPhotoUrl";
        /**
         * Stores encryptByAES output of the patient number; selectRegHistoryByID encrypts its
         * argument before comparing against this column.
         */
        public static final String COLUMN_NAME_PATIENT_NO = "patientNo";
        public static final String COLUMN_NAME_PATIENT_NAME = "patientName";
        public static final String COLUMN_NAME_DR_SEX = "drSex";
        public static final String COLUMN_NAME_REGISTER_DATE = "registerDate";
    }

    /**
     * AUTOINCREMENT id plus nine NOT NULL text columns (division, cost number and name, doctor
     * number, name, photo and sex, patient number and name); an insert that leaves any of the nine
     * null fails and insert returns -1.
     */
    private static final String SQL_CREATE_REG_HISTORY =
            "CREATE TABLE IF NOT EXISTS " + DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY +
                    " (" +
                    DB_Local_RegHistory_Schema._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO + " VARCHAR NOT NULL," +
                    DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME + " VARCHAR NOT NULL" +
                    " )";

    private static final String SQL_DELETE_REG_HISTORY =
            "DROP TABLE IF EXISTS " + DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY;

    /**
     * 藥品資訊存入
     */
    private static class DB_Local_Medicine_Info_Schema implements BaseColumns {
        /**
         * Cache of medicine search results written by insertMedicineInfo, read by getEverMedicine
         * and emptied by clearMedicineInfo.
         */
        public static final String TABLE_NAME = "local_medicine_info";
        public static final String COLUMN_NAME_ID = "id";
        /**
         * The medicine's own identifier, distinct from the generated id column; getEverMedicine
         * groups on it.
         */
        public static final String COLUMN_NAME_MEDICINEID = "medicineID";
        public static final String COLUMN_NAME_PRODUCTNAME = "productName";
        public static final String COLUMN_NAME_SCIENTIFICNAME = "scientificName";
        public static final String COLUMN_NAME_MEDICINENAME = "medicineName";
        public static final String COLUMN_NAME_CONTENTURL = "contentUrl";
    }

    /**
     * id is generated by AUTOINCREMENT, so the same medicineID can be inserted any number of
     * times; getEverMedicine groups on medicineID so each medicine still comes back once.
     * contentUrl is the only nullable column.
     */
    private static final String SQL_CREATE_LOCAL_MEDICINE_INFO =
            "CREATE TABLE IF NOT EXISTS " +
                    DB_Local_Medicine_Info_Schema.TABLE_NAME +
                    " (" +
                    DB_Local_Medicine_Info_Schema.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINEID + " VARCHAR NOT NULL , " +
                    DB_Local_Medicine_Info_Schema.COLUMN_NAME_PRODUCTNAME + " VARCHAR NOT NULL, " +
                    DB_Local_Medicine_Info_Schema.COLUMN_NAME_SCIENTIFICNAME + " VARCHAR NOT NULL, " +
                    DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINENAME + " VARCHAR NOT NULL, " +
                    DB_Local_Medicine_Info_Schema.COLUMN_NAME_CONTENTURL + " VARCHAR " +
                    ")";

    /**
     * Used by clearMedicineInfo, dropping before recreating so the rebuilt table starts empty.
     */
    private static final String SQL_DELETE_LOCAL_MEDICINE_INFO =
            "DROP TABLE IF EXISTS " + DB_Local_Medicine_Info_Schema.TABLE_NAME;

    /**
     * 家庭資料
     */
    private static class DB_Local_Patient_Schema implements BaseColumns {
        /**
         * Family members saved on the device; patientNo and patientName hold encrypted text,
         * chartNo is stored plain.
         */
        public static final String TABLE_NAME_PATIENT = "patient";
        public static final String _ID = "id";
        public static final String COLUMN_NAME_PATIENT_NO = "patientNo";
        public static final String COLUMN_NAME_PATIENT_NAME = "patientName";
        public static final String COLUMN_NAME_CHART_NO = "chartNo";
    }

    /**
     * patientNo has no UNIQUE constraint, so duplicates are kept out only by the existence check
     * in insertPatientData; chartNo is the one optional column and nothing in this class writes
     * it.
     */
    private static final String SQL_CREATE_LOCAL_PATIENT =
            "CREATE TABLE IF NOT EXISTS " + DB_Local_Patient_Schema.TABLE_NAME_PATIENT +
                    " (" +
                    DB_Local_Patient_Schema._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO + " VARCHAR(100) NOT NULL," +
                    DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME + " VARCHAR(100) NOT NULL," +
                    DB_Local_Patient_Schema.COLUMN_NAME_CHART_NO + " TEXT " +
                    ")";

    private static final String SQL_DELETE_PATIENT =
            "DROP TABLE IF EXISTS " + DB_Local_Patient_Schema.TABLE_NAME_PATIENT;

    /**
     * 手機通知設定
     */
    private static class DB_Local_Notify_Settings implements BaseColumns {
        /**
         * Reminder records. uuid is joined to registration-detail uuids by
         * queryRequestCodeByPatientID and is set to the medicine number by
         * insertMedReminderToLocalNotifySettings; the table has no primary key, so several rows
         * may share one uuid.
         */
        public static final String TABLE_NAME = "localNotifySettings";
        public static final String COLUMN_NAME_UUID = "uuid";
        public static final String COLUMN_NAME_NOTIFICATION_TYPE = "notificationType";
        public static final String COLUMN_NAME_IS_NOTIFICATION = "isNotification";
        public static final String COLUMN_NAME_IS_SHOW_IN_HOME = "isShowInHome";
        public static final String COLUMN_NAME_CREATE_DATE = "createDate";
        /**
         * Holds the value given at insert time (reminderId or the medicine number) and is what
         * queryRequestCodeByPatientID returns and deleteLocalNotifySettingsByReqCode matches.
         */
        public static final String COLUMN_NAME_REQUEST_CODE = "requestCode";
        /**
         * Compared as text against a yyyyMMdd cutoff in deleteLocalNotifySettingsByFinishDate,
         * which deletes records that finished more than 30 days ago.
         */
        public static final String COLUMN_NAME_FINISH_DATE = "finishDate";
    }

    /**
     * Six-column layout without finishDate; onUpgrade recognises a table still in this shape by
     * getNotifySettingsColumnCount returning 6.
     */
    private static final String SQL_CREATE_LOCAL_Notify_Settings_VER_1 =
            "CREATE TABLE IF NOT EXISTS " +
                    DB_Local_Notify_Settings.TABLE_NAME +
                    " (" +
                    DB_Local_Notify_Settings.COLUMN_NAME_UUID + " VARCHAR(50) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE + " VARCHAR(10) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION + " VARCHAR(10) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME + " VARCHAR(10) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE + " VARCHAR NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE + " VARCHAR NOT NULL" +
                    ")";

    /**
     * Current seven-column layout, built by onCreate and by the upgrade path. finishDate is NOT
     * NULL with no default, which is why the migration copy below must supply a literal for it.
     */
    private static final String SQL_CREATE_LOCAL_Notify_Settings_VER_2 =
            "CREATE TABLE IF NOT EXISTS " +
                    DB_Local_Notify_Settings.TABLE_NAME +
                    " (" +
                    DB_Local_Notify_Settings.COLUMN_NAME_UUID + " VARCHAR(50) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE + " VARCHAR(10) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION + " VARCHAR(10) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME + " VARCHAR(10) NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE + " VARCHAR NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE + " VARCHAR NOT NULL," +
                    DB_Local_Notify_Settings.COLUMN_NAME_FINISH_DATE + " VARCHAR NOT NULL" +
                    ")";

    /**
     * First migration step: the old table is renamed under the _temp_ prefix so the seven-column
     * table can be created under the real name; creating before renaming would hit the existing
     * table and, because of IF NOT EXISTS, do nothing.
     */
    private static final String SQL_UPDATE_ALTER_TABLE_LOCAL_NOTIFY_SETTING =
            "ALTER TABLE " + DB_Local_Notify_Settings.TABLE_NAME + " RENAME TO _temp_" + DB_Local_Notify_Settings.TABLE_NAME;

    /**
     * Copies old rows by position: SELECT * yields the six old columns in their declared order,
     * which matches the first six names in the list, and the literal single space fills finishDate
     * because that column is NOT NULL. Changing the order of either list would put values into the
     * wrong columns.
     */
    private static final String SQL_UPDATE_INSERT_TABLE_TO_LOCAL_NOTIFY_SETTING =
            "INSERT INTO " + DB_Local_Notify_Settings.TABLE_NAME
                    + "(" + DB_Local_Notify_Settings.COLUMN_NAME_UUID + ","
                    + DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE + ","
                    + DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION + ","
                    + DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME + ","
                    + DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE + ","
                    + DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE + ","
                    + DB_Local_Notify_Settings.COLUMN_NAME_FINISH_DATE + ")"
                    + " SELECT *,' '"
                    + " FROM _temp_" + DB_Local_Notify_Settings.TABLE_NAME;
    /**
     * Removes the renamed copy after its rows are in the new table; it has no IF EXISTS, so it
     * only succeeds when the rename step ran first.
     */
    private static final String SQL_UPDATE_DROP_TEMP_LOCAL_NOTIFY_SETTING =
            "DROP TABLE _temp_" + DB_Local_Notify_Settings.TABLE_NAME;

    private static final String SQL_DELETE_LOCAL_Notify_Settings =
            "DROP TABLE IF EXISTS " + DB_Local_Notify_Settings.TABLE_NAME;

    /**
     * 預約詳細資訊
     */
    public static class DB_Local_RegDetailHistory_Schema implements BaseColumns {
        /**
         * Full record of each booking, keyed by the registration uuid returned by the register
         * call; queryRegHistoryData reads it and the update methods toggle isShow.
         */
        public static final String TABLE_NAME_REG_HISTORY = "reg_detail_history";
        public static final String _ID = "id";
        public static final String COLUMN_NAME_UUID = "uuid";
        public static final String COLUMN_NAME_DIVISION_NO = "divisionNo";
        public static final String COLUMN_NAME_DR_No = "drNo";
        public static final String COLUMN_NAME_COST_NO = "costNo";
        public static final String COLUMN_NAME_COST_NAME = "costName";
        public static final String COLUMN_NAME_DR_NAME = "drName";
        public static final String COLUMN_NAME_DR_PHOTO_URL = "drPhotoUrl";
        /**
         * Encrypted patient number, matched by queryRequestCodeByPatientID after encrypting the
         * patient id.
         */
        public static final String COLUMN_NAME_PATIENT_NO = "patientNo";
        public static final String COLUMN_NAME_PATIENT_NAME = "patientName";
        public static final String COLUMN_NAME_DR_SEX = "drSex";
        /**
         * Stored as text and used both for newest-first ordering and for the 365-day deletion
         * cutoff, so both depend on a fixed-width date format.
         */
        public static final String COLUMN_NAME_REGISTER_DATE = "registerDate";
        /**
         * Filled only for a specific room state at insert time, otherwise stored as an empty
         * string because the column is NOT NULL.
         */
        public static final String COLUMN_NAME_COVERNAME = "coverName";
        /**
         * Written "y" by insertRegLocalDelData and switched between "n" and "y" by
         * updateLocalRegDetailNotShowByUuid and updateLocalRegDetailToShowByUuid;
         * queryRegHistoryData returns it without filtering.
         */
        public static final String COLUMN_NAME_ISSHOW = "isShow";
        //是否已結診
        public static final String COLUMN_NAME_IS_DC = "isdc";
    }

    /**
     * Thirteen-column layout without isdc. onUpgrade creates it for databases coming from version
     * 5 and then detects it by that column count before migrating; the VARCHAR lengths are not
     * enforced, since SQLite ignores declared lengths.
     */
    private static final String SQL_CREATE_REG_DETAIL_HISTORY_VER_1 =
            "CREATE TABLE IF NOT EXISTS " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY +
                    " (" +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + " VARCHAR(30) PRIMARY KEY ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO + " VARCHAR(3) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO + " VARCHAR(5) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME + " VARCHAR(20) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No + " VARCHAR(5) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME + " VARCHAR(20) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL + " VARCHAR(40) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX + " VARCHAR(5) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO + " VARCHAR(10) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME + " VARCHAR(10) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE + " VARCHAR(10) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME + " VARCHAR(20) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW + " VARCHAR(10) NOT NULL " +
                    ")";

    /**
     * Fourteen columns: the VER_1 columns in the same order, patientNo and patientName declared as
     * VARCHAR(100), plus isdc. uuid is the primary key, so a second insert with the same
     * registration uuid is rejected.
     */
    private static final String SQL_CREATE_REG_DETAIL_HISTORY_VER_2 =
            "CREATE TABLE IF NOT EXISTS " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY +
                    " (" +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + " VARCHAR(30) PRIMARY KEY ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO + " VARCHAR(3) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO + " VARCHAR(5) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME + " VARCHAR(20) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No + " VARCHAR(5) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME + " VARCHAR(20) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL + " VARCHAR(40) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX + " VARCHAR(5) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO + " VARCHAR(100) NOT NULL," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME + " VARCHAR(100) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE + " VARCHAR(10) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME + " VARCHAR(20) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW + " VARCHAR(10) NOT NULL ," +
                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC + " VARCHAR(10) NOT NULL " +
                    ")";

    /**
     * Moves the VER_1 table aside under _temp_RegDetailHistory so VER_2 can be created with the
     * original name.
     */
    private static final String SQL_UPDATE_ALTER_TABLE_REG_DETAIL_HISTORY =
            "ALTER TABLE " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY + " RENAME TO _temp_RegDetailHistory";

    /**
     * Same positional copy as the reminder migration: the name list follows VER_1's column order
     * exactly, so SELECT * fills the first thirteen names and the literal 'n' fills isdc for each
     * migrated row.
     */
    private static final String SQL_UPDATE_INSERT_TABLE_TO_REG_DETAIL_HISTORY =
            "INSERT INTO " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY
                    + "(" + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW + ","
                    + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC + ")"
                    + " SELECT *,'n'"
                    + " FROM _temp_RegDetailHistory";


    /**
     * Dropped only after the copy; without IF EXISTS it fails unless the rename ran.
     */
    private static final String SQL_UPDATE_DROP_TABLE_TO_REG_DETAIL_HISTORY =
            "DROP TABLE _temp_RegDetailHistory";

    private static final String SQL_DELETE_REG_DETAIL_HISTORY =
            "DROP TABLE IF EXISTS " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY;

    /**
     * 首頁預約訊息不顯示設定
     */
    public static class DB_HOMEPAGE_IS_SHOW_SETTINGS implements BaseColumns {
        /**
         * Per-registration homepage visibility flags. Rows are added with isShowInHomepage "n" by
         * insertHomeIsShowSettings and HomePageSettingNotShow, and updateHomePageSettingToShow can
         * set it to "y" later.
         */
        public static final String TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS = "homepage_is_show_settings";
        public static final String COLUMN_NAME_UUID = "uuid";
        public static final String COLUMN_NAME_IS_SHOW_IN_HOMEPAGE = "isShowInHomepage";
        /**
         * Written as today's date on insert and compared against the 365-day cutoff in
         * regularDeleteExpiredData.
         */
        public static final String COLUMN_NAME_CREATE_DATE = "createDate";
        public static final String COLUMN_NAME_IS_DC = "isdc";
    }

    /**
     * No primary key, so nothing in the schema stops two rows with the same uuid;
     * HomePageSettingNotShow counts rows first and updates rather than inserts when one exists.
     */
    private static final String SQL_CREATE_HOMEPAGE_IS_SHOW_SETTINGS =
            " CREATE TABLE IF NOT EXISTS " + DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS + " (" +
                    DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID + " VARCHAR(30) NOT NULL," +
                    DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE + " VARCHAR(10) NOT NULL," +
                    DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_CREATE_DATE + " VARCHAR(10) NOT NULL," +
                    DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_DC + " VARCHAR(10) NOT NULL " +
                    ")";

    private static final String SQL_DELETE_HOMEPAGE_IS_SHOW_SETTINGS =
            "DROP TABLE IF EXISTS " + DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS;

    /**
     * 衛教文章收藏
     */
    private static class DB_Local_Article_Collection_Schema implements BaseColumns {
        /**
         * Saved articles; collectionId is the value callers pass to delete one and the key
         * queryCollection sorts on.
         */
        private static final String TABLE_NAME = "article_collection";
        private static final String COLUMN_NAME_COLLECTION_ID = "collectionId";
        private static final String COLUMN_NAME_COSTNAME = "costName";
        private static final String COLUMN_NAME_Title = "title";
        private static final String COLUMN_NAME_URL = "url";
    }

    /**
     * Four NOT NULL text columns and no primary key, so saving the same collectionId twice stores
     * two rows; queryCollection's DISTINCT hides rows that are identical in every column.
     */
    private static final String SQL_CREATE_ARTICLE_COLLECTION =
            "CREATE TABLE IF NOT EXISTS " +
                    DB_Local_Article_Collection_Schema.TABLE_NAME +
                    " (" +
                    DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID + " VARCHAR NOT NULL ," +
                    DB_Local_Article_Collection_Schema.COLUMN_NAME_COSTNAME + " VARCHAR NOT NULL ," +
                    DB_Local_Article_Collection_Schema.COLUMN_NAME_Title + " VARCHAR NOT NULL ," +
                    DB_Local_Article_Collection_Schema.COLUMN_NAME_URL + " VARCHAR NOT NULL " +
                    ")";

    /**
     * Used by cleanArticleCollection to remove all saved articles at once by dropping and
     * recreating the table.
     */
    private static final String SQL_DELETE_ARTICLE_COLLECTION =
            "DROP TABLE IF EXISTS " + DB_Local_Article_Collection_Schema.TABLE_NAME;

    /**
     * 藥歷
     */
    public static class DB_Local_Medicine_History_Schema implements BaseColumns {
        /**
         * One row per archived prescription: uuid is the primary key, medicineNumber identifies
         * the prescription, id and patientName are encrypted, and json holds the whole
         * MedicineRemind.Result serialised by Gson.
         */
        static final String TABLE_NAME_MEDICINE_HISTORY = "medicine_history";
        static final String COLUMN_NAME_UUID = "uuid";
        static final String COLUMN_NAME_ID = "id";
        static final String COLUMN_MEDICINE_NUMBER = "medicineNumber";
        static final String COLUMN_NAME_PATIENT_NAME = "patientName";
        static final String COLUMN_NAME_DIVISION_NO = "divisionNo";
        static final String COLUMN_NAME_COST_NAME = "costName";
        static final String COLUMN_NAME_DR_NAME = "drName";
        static final String COLUMN_NAME_COST_NO = "costNo";
        static final String COLUMN_NAME_START_DATE = "startDate";
        static final String COLUMN_Finish_Date = "finishDate";
        /**
         * "N" on insert, "Y" after updateMedicineIsDcToY, "N" again after updateMedicineIsDcToN.
         */
        static final String COLUMN_NAME_ISDC = "isdc";
        /**
         * Gson text of the reminder response; queryPrescriptionsTask parses it back, and
         * queryMedicationData and queryMedicationJsonStrByID return it unparsed.
         */
        static final String COLUMN_NAME_JSON = "json";
        /**
         * "Y" on insert; queryMedicineTaskIsNotification reports "N" as soon as one of a patient's
         * rows holds "N".
         */
        static final String COLUMN_NAME_IS_NOTIFICATION = "isNotification";
        /**
         * Taken from the caller at insert; queryPrescriptionsTask only considers rows where this
         * is "Y".
         */
        static final String COLUMN_NAME_HAVE_REF_PRESCRIPTION = "haveRefPrescription";
        /**
         * Starts as "Y" and is set to "N" by updateMedicinePrescriptionIsShowToN, which removes
         * the row from queryPrescriptionsTask results.
         */
        static final String COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW = "refPrescriptionIsShow";
    }

    /**
     * Every column is NOT NULL, so insertMedicineHistory must receive non-null values for all
     * twelve of its String arguments or the insert is rejected; the uuid primary key also rejects
     * a repeated uuid.
     */
    private static final String SQL_CREATE_MEDICINE_HISTORY =
            "CREATE TABLE IF NOT EXISTS " + DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY +
                    " (" +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_UUID + " VARCHAR PRIMARY KEY NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_ID + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_Finish_Date + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW + " VARCHAR NOT NULL " +
                    ")";

    /**
     * 藥歷細節
     */
    public static class DB_Local_Medicine_History_Detail_Schema implements BaseColumns {
        /**
         * One row per prescribed item and reminder slot, written by the two insertMedicineDetail
         * overloads; id and patientName are encrypted like in the archive table.
         */
        static final String TABLE_NAME_MEDICINE_HISTORY_DETAIL = "medicine_history_detail";
        static final String COLUMN_MEDICINE_NUMBER = "medicineNumber";
        static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_PATIENT_NAME = "patientName";
        static final String COLUMN_TITLE = "title";
        static final String COLUMN_START_DATE = "startDate";
        static final String COLUMN_END_DATE = "endDate";
        static final String COLUMN_MEDICINE_NAME = "medicineName";
        static final String COLUMN_PRODUCT_NAME = "productName";
        static final String COLUMN_SCIENTIFIC_NAME = "scientificName";
        static final String COLUMN_IS_SELF_BUY = "isSelfBuy";
        static final String COLUMN_FREQUENCY = "frequency";
        static final String COLUMN_DOSE = "dose";
        static final String COLUMN_MEMO = "memo";
        /**
         * String of slot flags: each '1' at index j produces a row whose remindTime is j; it is
         * also stored whole on every slot row of the item.
         */
        static final String COLUMN_ALERT_TIME = "alertTime";
        static final String COLUMN_COST_NO = "costNo";
        static final String COLUMN_COST_NAME = "costName";
        static final String COLUMN_DR_NO = "drNo";
        static final String COLUMN_DR_NAME = "drName";
        static final String COLUMN_IS_DC = "isDc";
        /**
         * Number of '1' characters in alertTime, so all slot rows of one item hold the same count,
         * and 0 when alertTime is empty.
         */
        static final String COLUMN_STRICTNESS_FREQUENCY = "strictnessFrequency";
        /**
         * Slot index stored as text, or "99" for items that get no time-slot reminder; the query
         * methods separate the two with = '99' and != '99'.
         */
        static final String COLUMN_NAME_REMIND_TIME = "remindTime";
        static final String COLUMN_NAME_IS_NOTIFICATION = "isNotification";
        /**
         * Day interval used by the TimeDifference % periodDay test in the queries; "1" lets every
         * day pass because any whole number modulo 1 is 0.
         */
        static final String COLUMN_NAME_PERIOD_DAY = "periodDay";
        /**
         * Only compared with "1" by insertMedicineDetail when deciding between slot rows and a
         * single "99" row.
         */
        static final String COLUMN_NAME_PERIOD_TIMES = "periodTimes";
        static final String COLUMN_NAME_CONTENT_URL = "contentUrl";
    }

    /**
     * The composite primary key (medicineNumber, scientificName, remindTime) allows one row per
     * item and slot inside a prescription; an insert that repeats all three is rejected with
     * insert returning -1, while an update that would create such a repeat throws
     * SQLiteConstraintException.
     */
    private static final String SQL_CREATE_MEDICINE_HISTORY_DETAIL =
            "CREATE TABLE IF NOT EXISTS " + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL +
                    " (" +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES + " VARCHAR NOT NULL ," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL + " VARCHAR NOT NULL ," +
                    "PRIMARY KEY (" +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + "," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME + "," +
                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME +
                    ")" +
                    ")";

    /**
     * Runs only when the file has no schema yet, inside a transaction opened by SQLiteOpenHelper;
     * it creates the current shapes directly (VER_2 of the reminder and registration-detail
     * tables), so a new install never passes through the migration steps in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_LOCAL_EDUCATION_ARTICLE);
        db.execSQL(SQL_CREATE_REG_HISTORY);
        db.execSQL(SQL_CREATE_LOCAL_MEDICINE_INFO);
        db.execSQL(SQL_CREATE_LOCAL_PATIENT);
        db.execSQL(SQL_CREATE_LOCAL_Notify_Settings_VER_2);
        db.execSQL(SQL_CREATE_REG_DETAIL_HISTORY_VER_2);
        db.execSQL(SQL_CREATE_HOMEPAGE_IS_SHOW_SETTINGS);
        db.execSQL(SQL_CREATE_ARTICLE_COLLECTION);
        db.execSQL(SQL_CREATE_MEDICINE_HISTORY);
        db.execSQL(SQL_CREATE_MEDICINE_HISTORY_DETAIL);
    }

    /**
     * Called with the stored version when it is below DB_VERSION. oldVersion 8 only lacks the
     * article collection, 7 also lacks the two medication tables, and 5 and 6 share the longer
     * path with the column-count checks. Any other old version, including those below 5, leaves
     * the schema unchanged, and SQLiteOpenHelper records version 9 afterwards either way.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 8:
                // IF NOT EXISTS keeps this a no-op if the table is already present.
                db.execSQL(SQL_CREATE_ARTICLE_COLLECTION);
                break;
            case 7:
                // Creates both medication tables and the collection table that version 7 databases
                // do not have; each statement is a no-op if its table exists.
                db.execSQL(SQL_CREATE_MEDICINE_HISTORY);
                db.execSQL(SQL_CREATE_MEDICINE_HISTORY_DETAIL);
                db.execSQL(SQL_CREATE_ARTICLE_COLLECTION);
                break;
            // A version-5 database has no registration-detail table, so it is created in the old
            // 13-column shape and then falls through into the case 6 steps, which migrate it to
            // VER_2 like any other old table.
            case 5:
                db.execSQL(SQL_CREATE_REG_DETAIL_HISTORY_VER_1);
                // falls through
            case 6:
                // From this line each step is idempotent or guarded: the CREATE statements use IF
                // NOT EXISTS and the two migrations run only while the column counts still show
                // the old layouts, so a repeated run does not copy rows twice.
                db.execSQL(SQL_CREATE_HOMEPAGE_IS_SHOW_SETTINGS);
                // 13 columns means the VER_1 layout; after migration the count is 14 and this
                // block is skipped. The order rename, create, copy, drop matters: creating first
                // would find the old table under the same name and do nothing, and dropping before
                // copying would lose the rows.
                if (getRegDetailHistoryColumnCount(db) == 13) {
                    db.execSQL(SQL_UPDATE_ALTER_TABLE_REG_DETAIL_HISTORY);
                    db.execSQL(SQL_CREATE_REG_DETAIL_HISTORY_VER_2);
                    db.execSQL(SQL_UPDATE_INSERT_TABLE_TO_REG_DETAIL_HISTORY);
                    db.execSQL(SQL_UPDATE_DROP_TABLE_TO_REG_DETAIL_HISTORY);
                }
                // 6 columns means the reminder table still lacks finishDate; the same rename,
                // create, copy, drop order applies, and afterwards the count is 7.
                if (getNotifySettingsColumnCount(db) == 6) {
                    db.execSQL(SQL_UPDATE_ALTER_TABLE_LOCAL_NOTIFY_SETTING);
                    db.execSQL(SQL_CREATE_LOCAL_Notify_Settings_VER_2);
                    db.execSQL(SQL_UPDATE_INSERT_TABLE_TO_LOCAL_NOTIFY_SETTING);
                    db.execSQL(SQL_UPDATE_DROP_TEMP_LOCAL_NOTIFY_SETTING);
                }
                // The medication and collection tables are created last; all three statements use
                // IF NOT EXISTS, so they also cover databases that already have some of them.
                db.execSQL(SQL_CREATE_MEDICINE_HISTORY);
                db.execSQL(SQL_CREATE_MEDICINE_HISTORY_DETAIL);
                db.execSQL(SQL_CREATE_ARTICLE_COLLECTION);
                break;
            default:
                break;
        }
    }

    /**
     * Counts columns from a SELECT * cursor instead of reading rows, so it works on an empty
     * table; the array starts empty, giving 0 if no cursor comes back. If the table does not
     * exist, rawQuery throws SQLiteException rather than returning 0.
     */
    private int getRegDetailHistoryColumnCount(SQLiteDatabase db) {
        String[] columnName = new String[0];
        String mSql = "select * from " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY;
        Cursor cursor = db.rawQuery(mSql, null);
        if (cursor != null) {
            columnName = cursor.getColumnNames();
            cursor.close();
        }
        return columnName.length;
    }

    /**
     * Same column-count probe for the reminder table: 6 before finishDate existed, 7 afterwards;
     * the result drives the migration branch in onUpgrade.
     */
    private int getNotifySettingsColumnCount(SQLiteDatabase db) {
        String[] columnName = new String[0];
        String mSql = "select * from " + DB_Local_Notify_Settings.TABLE_NAME;
        Cursor cursor = db.rawQuery(mSql, null);
        if (cursor != null) {
            columnName = cursor.getColumnNames();
            cursor.close();
        }
        return columnName.length;
    }

    /**
     * patientNo is encrypted before it is matched against the stored column, which
     * insertRegistrationData fills with encryptByAES output.
     */
    public DoctorDataModel selectRegHistoryByID(String patientNo) {
        // Returns null when no shortcut matches the encrypted patient number, so callers must
        // handle a null result.
        DoctorDataModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No,
                DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO,
                DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO,
                DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO,
                DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME,
        };

        // Passed in the group-by position of query, the fifth argument, not as an ORDER BY: rows
        // are grouped on patientNo, and since the selection fixes patientNo the cursor holds at
        // most one row, whose other columns SQLite takes from one of the grouped rows.
        String sortOrder = DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO;
        String selection = DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO + " = ? ";
        Cursor cursorPK = db.query(
                DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY,
                projection,
                selection,
                new String[]{SharedPreferencesUtils.encryptByAES(context, patientNo)},
                sortOrder,
                null,
                null
        );
        // Each row would overwrite model, so with the grouping above the single row decides the
        // result; patientNo and patientName are decrypted before they reach the model.
        if (cursorPK != null) {
            while (cursorPK.moveToNext()) {
                model = new DoctorDataModel();
                model.setDivisionNo(cursorPK.getString(cursorPK.getColumnIndex(
                        DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                model.setDrNo(cursorPK.getString(cursorPK.getColumnIndex(
                        DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No)));
                model.setCostNo(cursorPK.getString(cursorPK.getColumnIndex(
                        DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO)));
                model.setPatientNo(SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(cursorPK.getColumnIndex(
                        DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO))));

                model.setPatientName(SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(cursorPK.getColumnIndex(
                        DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME))));
            }
            cursorPK.close();
        }
        // Closes the shared handle; the next call to getReadableDatabase or getWritableDatabase
        // reopens it.
        db.close();
        return model;
    }

    /**
     * groupBy is placed into the GROUP BY clause as given, so the caller decides which shortcuts
     * collapse into one row, for example by a column name; null returns ungrouped rows.
     */
    public List<DoctorDataModel> selectRegHistoryData(String groupBy) {
        List<DoctorDataModel> regList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No,
                DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO,
                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX,
                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME,
                DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME,
                DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO,
                DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO,
                DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
        };
        String selection = null;
        // Eight-argument form: the last argument "10" caps the result at ten rows, and with no
        // ORDER BY which ten come back depends on the order SQLite produces.
        Cursor cursorPK = db.query(
                DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY,
                projection,
                selection,
                null,
                groupBy,
                null,
                null,
                "10"
        );

        if (cursorPK != null) {
            while (cursorPK.moveToNext()) {
                DoctorDataModel doctorDataModel = new DoctorDataModel();
                doctorDataModel.setDivisionNo(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                doctorDataModel.setDrNo(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No)));
                doctorDataModel.setEmpName(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME)));
                doctorDataModel.setCostNo(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO)));
                doctorDataModel.setCostName(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME)));
                doctorDataModel.setEmpsex(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX)));
                doctorDataModel.setPhotoUrl(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL)));
                // Only the two patient fields are decrypted; doctor, department and photo values
                // are stored and returned as plain text.
                doctorDataModel.setPatientNo(SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO))));
                doctorDataModel.setPatientName(SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME))));
                regList.add(doctorDataModel);
            }
            cursorPK.close();
        }
        db.close();
        return regList;
    }

    /**
     * 此方法僅供查询资料库
     */
    public int queryRegHistoryDataByUuid(String uuid) {

        // Only the row count is used, so this projection does not affect the result.
        String[] projection = {
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW
        };
        // As in selectRegHistoryByID, this value sits in the group-by slot of the eight-argument
        // query, so rows with the same uuid collapse into one.
        String sortOrder = DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID;
        String selection
                = DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + " = ? ";
        Cursor cursor = getReadableDatabase().query(
                DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY,
                projection,
                selection,
                new String[]{uuid},
                sortOrder,
                null,
                null,
                null
        );
        // Maps the count to a 0/1 flag: 0 means the registration uuid is not stored, 1 means it
        // is; the database handle stays open for the caller's next call.
        int count = cursor.getCount();
        cursor.close();
        return count == 0 ? 0 : 1;
    }

    /**
     * Existence check on the homepage-settings table: returns 1 when at least one row has this
     * uuid, whatever its isShowInHomepage value, and 0 otherwise; the group-by on uuid and the 0/1
     * mapping mirror queryRegHistoryDataByUuid.
     */
    public int queryHomepageSettingByUuid(String uuid) {

        String[] projection = {
                DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID,
                DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_CREATE_DATE,
                DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE,
                DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_DC
        };
        String sortOrder = DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID;
        String selection
                = DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID + " = ? ";
        Cursor cursor = getReadableDatabase().query(
                DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                projection,
                selection,
                new String[]{uuid},
                sortOrder,
                null,
                null,
                null
        );
        int count = cursor.getCount();
        cursor.close();
        return count == 0 ? 0 : 1;
    }

    /**
     * 此方法供全域挂号资讯
     */
    public List<RegHistoryModel> queryRegHistoryData() {
        // Returns every stored registration with the patient fields decrypted, newest registerDate
        // first; hidden rows are included and carry isShow "n".
        List<RegHistoryModel> regList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW
        };
        // registerDate is text, so "desc" compares characters: for eight-digit yyyyMMdd values
        // this equals newest first, but dates of different widths or formats would sort by their
        // characters instead.
        String sortOrder = DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE
                + " desc ";
        String selection = null;
        // Seven-argument query: here the seventh argument is a real ORDER BY, unlike the group-by
        // use of the same slot position in the methods above.
        Cursor cursorPK = db.query(
                DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY,
                projection,
                selection,
                null,
                null,
                null,
                sortOrder
        );
        if (cursorPK != null) {
            while (cursorPK.moveToNext()) {
                RegHistoryModel doctorDataModel = new RegHistoryModel();
                doctorDataModel.setDivisionNo(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                doctorDataModel.setDrNo(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No)));
                doctorDataModel.setDrName(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME)));
                doctorDataModel.setCostNo(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO)));
                doctorDataModel.setCostName(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME)));
                doctorDataModel.setDrSex(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX)));
                doctorDataModel.setDrPhotoUrl(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL)));
                // patientNo and patientName come back decrypted; every other field is returned as
                // stored.
                doctorDataModel.setPatientNo(SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO))));
                doctorDataModel.setPatientName(SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME))));
                doctorDataModel.setRegisterDate(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE)));
                doctorDataModel.setCoverName(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME)));
                doctorDataModel.setIsShow(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW)));
                doctorDataModel.setUuid(cursorPK.getString(
                        cursorPK.getColumnIndex(
                                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID)));
                regList.add(doctorDataModel);
            }
            cursorPK.close();
        }
        db.close();
        return regList;
    }

    /**
     * 藥歷
     */
    public List<MedicationRecord> queryMedicationData() {
        // Builds one MedicationRecord per archived prescription, newest start date first; id and
        // patientName are decrypted and json is passed on still serialised.
        List<MedicationRecord> regList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER,
                DB_Local_Medicine_History_Schema.COLUMN_Finish_Date,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_ID,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO,
                DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON
        };
        // startDate is text, so this orders newest first only while every stored value shares the
        // same fixed-width digit format.
        String sortOrder = DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE
                + " desc ";
        String selection = null;
        Cursor cursorPK = db.query(
                DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                projection,
                selection,
                null,
                null,
                null,
                sortOrder
        );
        if (cursorPK != null) {
            while (cursorPK.moveToNext()) {
                // The argument order must follow MedicationRecord's constructor: medicine number,
                // division, doctor name, cost name, decrypted patient name, decrypted id, start
                // date, finish date, json.
                regList.add(new MedicationRecord(
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER)),
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO)),
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME)),
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME)),
                        SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME))),
                        SharedPreferencesUtils.decryptByAES(context, cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_ID))),
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE)),
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_Finish_Date)),
                        cursorPK.getString(cursorPK.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON))
                ));
            }
            cursorPK.close();
        }
        db.close();
        return regList;
    }

    /**
     * Lists the uuids whose homepage flag is "n", the value written by insertHomeIsShowSettings
     * and updateHomePageSettingNotShow; text comparison in SQLite is case-sensitive by default, so
     * "N" would not match.
     */
    public List<String> queryNotShowInHomepage() {
        List<String> regList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selection = DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE + " = ? ";
        Cursor cursorPK = db.query(
                DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                new String[]{DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID}, selection, new String[]{"n"}, null, null, null, null
        );
        if (cursorPK != null) {
            while (cursorPK.moveToNext()) {
                regList.add(cursorPK.getString(cursorPK.getColumnIndex(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID)));
            }
            cursorPK.close();
        }
        db.close();
        return regList;
    }

    /**
     * Returns every stored collectionId in table order, duplicates included when an article was
     * saved twice.
     */
    public List<String> getArticleCollectionIdList() {
        List<String> collectionIdList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursorPK = db.query(
                DB_Local_Article_Collection_Schema.TABLE_NAME, new String[]{DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID}, null, null, null, null, null, null
        );
        if (cursorPK != null) {
            while (cursorPK.moveToNext()) {
                collectionIdList.add(cursorPK.getString(
                        cursorPK.getColumnIndex(DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID))
                );
            }
            cursorPK.close();
        }
        db.close();
        return collectionIdList;
    }

    /**
     * Adds one quick-registration shortcut from a schedule entry and the register response;
     * patientNo and the chart name are encrypted so selectRegHistoryByID can match them, and since
     * only id is unique each call adds a new row.
     */
    public void insertRegistrationData(RegDoctorSchedule.Result.DataBean doctorModel, String patientNo, RegRegisterTask.Result.DataBean registerResult) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO,
                doctorModel.getDivisionno());
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO,
                doctorModel.getCostno());
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No,
                doctorModel.getDrno());
        // Encrypting here is what lets selectRegHistoryByID find the row, since that method
        // encrypts its argument before comparing.
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO,
                SharedPreferencesUtils.encryptByAES(context, patientNo));
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                SharedPreferencesUtils.encryptByAES(context, registerResult.getChartname()));
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME,
                doctorModel.getCostname());
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME,
                doctorModel.getDrname());
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX,
                doctorModel.getDrnosex());
        values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                doctorModel.getDrimagepath());
        db.insert(DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY, null, values);
    }

    /**
     * Stores the full registration under the register response's uuid with isShow "y" and isdc
     * "n"; because uuid is the primary key, a second call for the same uuid is rejected and insert
     * returns -1.
     */
    public void insertRegLocalDelData(RegDoctorSchedule.Result.DataBean doctorModel, String patientNo, RegRegisterTask.Result.DataBean registerResult) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO,
                doctorModel.getDivisionno());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO,
                doctorModel.getCostno());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No,
                doctorModel.getDrno());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO,
                SharedPreferencesUtils.encryptByAES(context, patientNo));
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                SharedPreferencesUtils.encryptByAES(context, registerResult.getChartname()));
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME,
                doctorModel.getCostname());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME,
                doctorModel.getDrname());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX,
                doctorModel.getDrnosex());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                doctorModel.getDrimagepath());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE,
                doctorModel.getSeedate());
        // coverName gets the cover doctor's name only when roomstate equals "3"; any other state
        // stores an empty string because the column is NOT NULL, and a null roomstate makes equals
        // throw NullPointerException.
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME,
                doctorModel.getRoomstate().equals("3") ? doctorModel.getCoverdrname() : "");
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW,
                "y");
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID,
                registerResult.getUuid());
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC,
                "n");
        db.insert(DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY, null, values);
    }

    /**
     * Saves an article under the caller's collectionId with no duplicate check, so saving the same
     * article twice stores two rows that deleteArticleCollection later removes together.
     */
    public void insertArticleCollection(EducationArticleModel model, String collectionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID, collectionId);
        values.put(DB_Local_Article_Collection_Schema.COLUMN_NAME_COSTNAME, model.getCostName());
        values.put(DB_Local_Article_Collection_Schema.COLUMN_NAME_Title, model.getTitle());
        values.put(DB_Local_Article_Collection_Schema.COLUMN_NAME_URL, model.getUrl());
        db.insert(DB_Local_Article_Collection_Schema.TABLE_NAME, null, values);
    }

    /**
     * Returns the cached articles, one per title, ordered by id: in this eight-argument query the
     * fifth argument is GROUP BY title and the seventh is ORDER BY id, so two cached articles with
     * the same title come back as one.
     */
    public List<EducationArticleModel> getEverArticle() {
        List<EducationArticleModel> dataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_Education_Article_Schema.COLUMN_NAME_ID,
                DB_Local_Education_Article_Schema.COLUMN_NAME_ClASSNO,
                DB_Local_Education_Article_Schema.COLUMN_NAME_COSTNAME,
                DB_Local_Education_Article_Schema.COLUMN_NAME_Title,
                DB_Local_Education_Article_Schema.COLUMN_NAME_URL,
                DB_Local_Education_Article_Schema.COLUMN_NAME_CREATEDATE,
        };
        // Calls getReadableDatabase again instead of reusing db; SQLiteOpenHelper returns the same
        // cached database object, so both names refer to one handle.
        Cursor cursor = getReadableDatabase().query(
                DB_Local_Education_Article_Schema.TABLE_NAME, projection, null, null,
                DB_Local_Education_Article_Schema.COLUMN_NAME_Title, null,
                DB_Local_Education_Article_Schema.COLUMN_NAME_ID, null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                EducationArticleModel record = getArticleRecord(cursor);
                dataList.add(record);
            }
        }
        cursor.close();
        db.close();
        return dataList;
    }

    /**
     * Returns the cached search entries, one per medicineID: the query is DISTINCT and groups on
     * medicineID, so repeated inserts of one medicine appear once; no ordering is applied.
     */
    public List<QueryMedicine.Result.DataBean> getEverMedicine() {
        List<QueryMedicine.Result.DataBean> dataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_ID,
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINEID,
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_PRODUCTNAME,
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_SCIENTIFICNAME,
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINENAME,
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_CONTENTURL,
        };
        // Nine-argument form whose first argument turns on DISTINCT; the grouping on medicineID
        // does the de-duplication that DISTINCT alone could not, because each repeated insert has
        // its own generated id.
        Cursor cursor = db.query(true,
                DB_Local_Medicine_Info_Schema.TABLE_NAME, projection, null, null,
                DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINEID, null, null, null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                QueryMedicine.Result.DataBean record = getMedicineRecord(cursor);
                dataList.add(record);
            }
        }
        cursor.close();
        db.close();
        return dataList;
    }

    /**
     * Returns the reminder record for a uuid as a ReminderModel, or null when none exists.
     * Grouping on uuid leaves at most one row even though the table allows repeated uuids, and
     * finishDate is not read into the model.
     */
    public ReminderModel getRemindRequestCodeByUuid(String uuid) {
        ReminderModel reminderModel = null;
        String[] projection = {
                DB_Local_Notify_Settings.COLUMN_NAME_UUID,
                DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE,
                DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION,
                DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME,
                DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE,
                DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE
        };
        Cursor cursor = getReadableDatabase().query(true,
                DB_Local_Notify_Settings.TABLE_NAME, projection,
                DB_Local_Notify_Settings.COLUMN_NAME_UUID + " = ? ",
                new String[]{uuid}, DB_Local_Notify_Settings.COLUMN_NAME_UUID, null, null, null
        );
        // With the grouping above the loop runs at most once, so reminderModel is either null or
        // the single grouped row.
        if (cursor != null)
            while (cursor.moveToNext()) {
                reminderModel = getegisterRemindRecord(cursor);
            }
        if (cursor != null)
            cursor.close();
        return reminderModel;
    }

    /**
     * Returns 1 if any archived prescription has this plain medicine number and 0 otherwise;
     * medicineNumber is not encrypted, so the argument is bound as it is.
     */
    public int queryMedicineNumberIsExist(String medicineNumber) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                new String[]{DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER},
                DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER + " = ? ",
                new String[]{medicineNumber}, null, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.close();
            db.close();
            return 1;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * 回传用药归档病患名字、数量
     */
    public PatientMedModel queryMedicineTaskCountAndName(String id) {
        // Null when no prescription of the patient passes today's filter; otherwise the model
        // carries the decrypted id and name and, as its count, the number of grouped rows.
        PatientMedModel patientMedModel = null;
        SQLiteDatabase db = getReadableDatabase();
        // TimeDifference is the number of whole days from startDate to now. startDate must be
        // yyyyMMdd, because substr cuts it into yyyy-MM-dd for JulianDay. JulianDay('now',
        // 'localtime') includes the local time of day, and the cast drops the fraction: a startDate ten days
        // back gives 10.x, stored as 10. A row passes when that count is a multiple of periodDay,
        // so periodDay 3 matches on days 0, 3, 6 and so on. periodDay 0 makes the modulo NULL, so
        // such rows never pass. SQLite accepts the result alias in WHERE. Grouping by
        // medicineNumber leaves one row per prescription.
        String sql = "SELECT " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + "," +
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME + ", " +
                "Cast ((JulianDay('now', 'localtime') - JulianDay((substr (" + DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE +
                ", 1, 4) || '-'|| substr (" + DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE +
                ", 5, 2) || '-'|| substr (" + DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE +
                ", 7, 2))  ) " + ") As Integer) as TimeDifference " +
                " FROM " + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL +
                " WHERE " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? " +
                " and " + DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " >= ? " +
                " and " + "TimeDifference % " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY + "== 0 " +
                " group by " + DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER;
        // Binds the encrypted id, so the stored id column must hold encryptByAES output, and
        // today's date from DateUtils.DATE_FORMAT_ORIGINAL; endDate >= that text keeps
        // prescriptions that have not ended, compared character by character.
        Cursor c = db.rawQuery(sql, new String[]{
                SharedPreferencesUtils.encryptByAES(context, id),
                DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())});

        if (c != null) {
            while (c.moveToNext()) {
                // Each iteration replaces the model, and c.getCount() is the same on every row, so
                // the result holds the last row's id and name together with the total of
                // qualifying prescriptions, for example "3" when three medicine numbers pass the
                // filter.
                patientMedModel = new PatientMedModel(
                        SharedPreferencesUtils.decryptByAES(context, c.getString(c.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))),
                        SharedPreferencesUtils.decryptByAES(context, c.getString(c.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME))),
                        String.valueOf(c.getCount())

                );
            }
            c.close();
        }

        return patientMedModel;
    }

    /**
     * 回傳用藥歸檔通知是否開啟
     */
    public String queryMedicineTaskIsNotification(String id) {

        // Returns "N" when at least one archived prescription of this patient has isNotification
        // "N" and "Y" otherwise, which includes a patient with no archived prescriptions at all.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                new String[]{DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER},
                DB_Local_Medicine_History_Schema.COLUMN_NAME_ID + " = ? And " +
                        DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION + "= ? ",
                new String[]{SharedPreferencesUtils.encryptByAES(context, id), "N"}
                , null, null, null, null);

        // Only the count matters, so the cursor is closed before the branch; any positive count,
        // one row or many, gives the same "N".
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return "N";
        } else {
            return "Y";
        }
    }

    /**
     * 回传对应病患的用药归档
     */
    public List<MedicationReminderModel> queryMedicationJsonStrByID(String id) {
        // Pairs each archived prescription of the patient with its stored JSON, unparsed and in
        // table order; an unknown id gives an empty list rather than null.
        List<MedicationReminderModel> medicationReminderModel = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                new String[]{DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER,
                        DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON},
                DB_Local_Medicine_History_Schema.COLUMN_NAME_ID + " = ? "
                , new String[]{SharedPreferencesUtils.encryptByAES(context, id)}, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                medicationReminderModel.add(new MedicationReminderModel(
                        c.getString(c.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER)),
                        c.getString(c.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON)))
                );
            }
            c.close();
        }
        db.close();
        return medicationReminderModel;
    }

    /**
     * Builds homepage prescription tasks for one patient from archived prescriptions that have a
     * referenced prescription and are still set to show. Each stored JSON is parsed back into
     * MedicineRemind.Result, and only entries whose next-visit end date is today or later become
     * tasks.
     */
    public List<HomeGetTasks.Result.DataBean.TasksBean.PrescriptionsReminderBean> queryPrescriptionsTask(String id) {

        List<HomeGetTasks.Result.DataBean.TasksBean.PrescriptionsReminderBean> prescriptionsReminderBean = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                new String[]{DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER, DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON},
                DB_Local_Medicine_History_Schema.COLUMN_NAME_ID + " = ? And " +
                        DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION + " = ? And " +
                        DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW + "= ?"
                , new String[]{SharedPreferencesUtils.encryptByAES(context, id), "Y", "Y"}, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // A new Gson instance parses each row's json column; malformed text makes fromJson
                // throw, and JSON lacking data or nextSee leads to a NullPointerException in the
                // calls below.
                MedicineRemind.Result medicineRemindResult =
                        new Gson().fromJson(c.getString(c.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON)),
                                MedicineRemind.Result.class);
                HomeGetTasks.Result.DataBean.TasksBean.PrescriptionsReminderBean task = new HomeGetTasks.Result.DataBean.TasksBean.PrescriptionsReminderBean();
                // Dates are compared as integers, which orders days correctly when both are
                // eight-digit yyyyMMdd strings; a non-numeric endDate throws
                // NumberFormatException, and an entry whose end date is before today is skipped
                // without a task.
                if (Integer.parseInt(medicineRemindResult.getData().getNextSee().getEndDate()) >=
                        Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance()))) {
                    // medicineNumber comes from the table row, while every other task field comes
                    // from the parsed JSON, mostly from its nextSee part.
                    task.setMedicineNumber(c.getString(c.getColumnIndex(DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER)));
                    task.setChartName(medicineRemindResult.getData().getChartName());
                    task.setU_id(medicineRemindResult.getData().getU_id());
                    task.setDivisionNo(medicineRemindResult.getData().getDivisionNo());
                    task.setCostName(medicineRemindResult.getData().getNextSee().getCostName());
                    task.setCostNo(medicineRemindResult.getData().getNextSee().getCostNo());
                    task.setDrName(medicineRemindResult.getData().getNextSee().getDrName());
                    task.setDrNo(medicineRemindResult.getData().getNextSee().getDrNo());
                    task.setEndDate(medicineRemindResult.getData().getNextSee().getEndDate());
                    task.setEndTime(medicineRemindResult.getData().getNextSee().getEndTime());
                    task.setEndTimeCode(medicineRemindResult.getData().getNextSee().getEndTimeCode());
                    task.setStartDate(medicineRemindResult.getData().getNextSee().getStartDate());
                    task.setStartTime(medicineRemindResult.getData().getNextSee().getStartTime());
                    prescriptionsReminderBean.add(task);
                }
            }
            c.close();
        }
        db.close();
        return prescriptionsReminderBean;
    }

    /**
     * Rewrites the five tables that hold patient identifiers so rows saved in plain text become
     * encrypted. Each step opens the database itself and copies every row through a temp_ table; a
     * row counts as plain when its patientNo or id is shorter than 15 characters, so rows already
     * encrypted are copied unchanged and a repeated run changes nothing, provided encrypted values
     * are never shorter than 15 characters.
     */
    public void encryptionData() {
        encryptionMedicineHistoryDetail();
        encryptionMedicineHistory();
        encryptionPatient();
        encryptionRegDetailHistory();
        encryptionRegHistory();
    }

    /**
     * Renames reg_history to temp_reg_history, recreates reg_history and copies every row back,
     * encrypting the patient fields where the length test says they are plain. getReadableDatabase
     * is used for the writes; it normally returns the same writable handle that
     * getWritableDatabase would.
     */
    private void encryptionRegHistory() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Renaming rather than copying keeps the old rows reachable under the temp name while
            // the real name is freed for the rebuilt table.
            db.execSQL("ALTER TABLE " + DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY + " RENAME TO " + "temp_" + DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY);
        } catch (SQLiteException ex) {
            // a failed rename is ignored
        }
        String sql = "SELECT * FROM temp_" + DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY;
        // The cursor reads only the temp table, so creating the new reg_history on the next line
        // does not change which rows it returns.
        Cursor cursor = db.rawQuery(sql, null);
        // Uses the current create statement, so the copy lands in the present layout; id is not
        // copied and AUTOINCREMENT assigns new ids in the order rows are inserted.
        db.execSQL(SQL_CREATE_REG_HISTORY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // short patientNo values are still plain text and get encrypted
                if (cursor.getString(cursor.getColumnIndex(
                        DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO)).length() < 15) {
                    // Example: a stored patientNo of 10 characters is taken as plain, so both
                    // patientNo and patientName are encrypted here, while the doctor and
                    // department columns are copied as they are.
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO))));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME))));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL)));
                } else {
                    // A patientNo of 15 characters or more is taken as already encrypted, so all
                    // nine columns are copied as stored.
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NO)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_PATIENT_NAME)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NAME)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_NAME)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_SEX)));
                    values.put(DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegHistory_Schema.COLUMN_NAME_DR_PHOTO_URL)));
                }
                // Inserts into the rebuilt table; a row rejected by a NOT NULL column makes insert
                // return -1 without stopping the loop.
                db.insert(DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY, null, values);
            }
            cursor.close();
        }

        // Dropped only after the whole cursor has been copied, so the old rows exist somewhere at
        // every step.
        db.execSQL("DROP TABLE IF EXISTS temp_" + DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY);
        db.close();
    }

    /**
     * Same rename, rebuild and copy as encryptionRegHistory for the registration-detail table,
     * rebuilt as VER_2. It reads isdc from each old row, so it expects the table to be in the
     * VER_2 layout already, which onUpgrade brings about.
     */
    private void encryptionRegDetailHistory() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL("ALTER TABLE " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY + " RENAME TO " + "temp_" + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY);
        } catch (SQLiteException ex) {
            // a failed rename is ignored
        }
        String sql = "SELECT * FROM temp_" + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY;
        Cursor cursor = db.rawQuery(sql, null);
        // uuid is carried over row by row, so every registration keeps its primary key and the
        // reminder join in queryRequestCodeByPatientID still finds it afterwards.
        db.execSQL(SQL_CREATE_REG_DETAIL_HISTORY_VER_2);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // short patientNo values are still plain text and get encrypted
                if (cursor.getString(cursor.getColumnIndex(
                        DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO)).length() < 15) {
                    // The encrypting branch differs from the copying branch only in patientNo and
                    // patientName; uuid, isShow, isdc and the rest are copied as stored.
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO))));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME))));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC)));
                } else {
                    // Rows judged already encrypted by the length test are copied column for
                    // column, all fourteen unchanged.
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DIVISION_NO)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NO)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_No)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COST_NAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_NAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_SEX)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_DR_PHOTO_URL)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_COVERNAME)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID)));
                    values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_RegDetailHistory_Schema.COLUMN_NAME_IS_DC)));
                }
                // Each row goes back under its own uuid, so no two inserts compete for the same
                // primary key.
                db.insert(DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY, null, values);
            }
            cursor.close();
        }

        // Removes the temp table once every registration has been copied.
        db.execSQL("DROP TABLE IF EXISTS temp_" + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY);
        db.close();
    }

    /**
     * Rebuilds the patient table, encrypting patientNo and patientName of rows whose patientNo is
     * under 15 characters. The new rows receive those two columns only, and AUTOINCREMENT assigns
     * fresh ids.
     */
    private void encryptionPatient() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL("ALTER TABLE " + DB_Local_Patient_Schema.TABLE_NAME_PATIENT + " RENAME TO " + "temp_" + DB_Local_Patient_Schema.TABLE_NAME_PATIENT);
        } catch (SQLiteException ex) {
            // a failed rename is ignored
        }
        String sql = "SELECT * FROM temp_" + DB_Local_Patient_Schema.TABLE_NAME_PATIENT;
        Cursor cursor = db.rawQuery(sql, null);
        // The recreated table starts empty in the current layout and is then refilled from
        // temp_patient.
        db.execSQL(SQL_CREATE_LOCAL_PATIENT);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // short patientNo values are still plain text and get encrypted
                if (cursor.getString(cursor.getColumnIndex(
                        DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO)).length() < 15) {
                    // Example: a 10-character patientNo is encrypted here together with the
                    // patient's name; a longer one falls to the else branch and is copied as
                    // stored.
                    values.put(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO))));
                    values.put(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME))));
                } else {
                    values.put(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO)));
                    values.put(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME)));
                }
                // patientNo has no unique constraint, so each old row produces exactly one new
                // row.
                db.insert(DB_Local_Patient_Schema.TABLE_NAME_PATIENT, null, values);
            }
            cursor.close();
        }

        db.execSQL("DROP TABLE IF EXISTS temp_" + DB_Local_Patient_Schema.TABLE_NAME_PATIENT);
        db.close();
    }

    /**
     * Rebuilds medicine_history; here the plain-text test looks at id, and id and patientName are
     * the fields encrypted, while uuid, json and the flag columns are copied unchanged, so each
     * prescription keeps its uuid primary key.
     */
    private void encryptionMedicineHistory() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL("ALTER TABLE " + DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY + " RENAME TO " + "temp_" + DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY);
        } catch (SQLiteException ex) {
            // a failed rename is ignored
        }
        String sql = "SELECT * FROM temp_" + DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY;
        Cursor cursor = db.rawQuery(sql, null);
        db.execSQL(SQL_CREATE_MEDICINE_HISTORY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // short id values are still plain text and get encrypted
                if (cursor.getString(cursor.getColumnIndex(
                        DB_Local_Medicine_History_Schema.COLUMN_NAME_ID)).length() < 15) {
                    // uuid is copied first so the rebuilt row keeps the same primary key it had
                    // before.
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_UUID,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_UUID)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ID,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_ID))));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME))));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_Finish_Date,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_Finish_Date)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO)));
                } else {
                    // Rows whose id is 15 characters or longer are copied with all fifteen columns
                    // unchanged.
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_UUID,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_UUID)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ID,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_ID)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_Finish_Date,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_Finish_Date)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW)));
                    values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO)));
                }
                db.insert(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY, null, values);
            }
            cursor.close();
        }

        // Drops the temp copy after all archive rows have been reinserted.
        db.execSQL("DROP TABLE IF EXISTS temp_" + DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY);
        db.close();
    }

    /**
     * Rebuilds medicine_history_detail, encrypting id and patientName where id is under 15
     * characters; all other columns, including the three primary-key columns, are copied as
     * stored, so no reinserted row collides with another.
     */
    private void encryptionMedicineHistoryDetail() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL("ALTER TABLE " + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL + " RENAME TO " + "temp_" + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL);
        } catch (SQLiteException ex) {
            // a failed rename is ignored
        }
        String sql = "SELECT * FROM temp_" + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL;
        Cursor cursor = db.rawQuery(sql, null);
        // Recreates the detail table with its composite primary key before the copy loop fills it.
        db.execSQL(SQL_CREATE_MEDICINE_HISTORY_DETAIL);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // short id values are still plain text and get encrypted
                if (cursor.getString(cursor.getColumnIndex(
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID)).length() < 15) {
                    // id and patientName are the only encrypted fields in this table; medicine
                    // names, slots and dates stay plain text so the SQL filters can use them.
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME,
                            SharedPreferencesUtils.encryptByAES(context, cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME))));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION)));
                } else {
                    // Already-encrypted rows are copied with every column as stored.
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL)));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION,
                            cursor.getString(cursor.getColumnIndex(
                                    DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION)));
                }
                // Each old row is reinserted with the same (medicineNumber, scientificName,
                // remindTime) triple it had, so the copy keeps the key unique.
                db.insert(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL, null, values);
            }
            // The temp table is dropped after the loop has read every row; it sits inside the null
            // check, so it runs only when a cursor was returned.
            db.execSQL("DROP TABLE IF EXISTS temp_" + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL);
            cursor.close();
        }
    }

    /**
     * 藥歷提醒明細
     */
    public List<PatientMedModel> queryMedicineDetailByID(String id) {
        // Returns today's reminder-slot rows for one patient: the same whole-day and periodDay
        // filter as queryMedicineTaskCountAndName, without grouping, plus remindTime != '99' to
        // leave out items that have no time slot.
        List<PatientMedModel> patientMedModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT *, " +
                "Cast ((JulianDay('now', 'localtime') - JulianDay((substr (" + DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE +
                ", 1, 4) || '-'|| substr (" + DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE +
                ", 5, 2) || '-'|| substr (" + DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE +
                ", 7, 2))  ) " + ") As Integer) as TimeDifference " +
                " FROM " + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL +
                " WHERE " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? " +
                " and " + DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " >= ? " +
                " and " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + " != ? " +
                " and " + "TimeDifference % " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY + "== 0";
        // 99 is bound as the string "99", matching the text written by the no-slot branch of
        // insertMedicineDetail; slot rows store j as an integer, but the VARCHAR column's text
        // affinity turns it into text such as "3", so the comparison works for both.
        Cursor cursor = db.rawQuery(sql, new String[]{
                SharedPreferencesUtils.encryptByAES(context, id),
                DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()),
                String.valueOf(99)
        });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The argument order must follow PatientMedModel's long constructor; only id and
                // patientName are decrypted, the rest are passed as stored.
                patientMedModels.add(new PatientMedModel(
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))),
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME))),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL))
                ));
            }
            cursor.close();
        }
        db.close();
        return patientMedModels;
    }

    /**
     * 回传无提醒的药物
     */
    public List<PatientMedModel> queryNoRemindMedByID(String id) {
        // Returns the patient's items stored with remindTime "99", which insertMedicineDetail
        // writes when neither periodDay nor periodTimes is "1" or when alertTime is empty; only
        // items whose endDate is today or later are kept, and no periodDay filter applies.
        List<PatientMedModel> patientMedModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * " +
                " FROM " + DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL +
                " WHERE " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? " +
                " and " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + " = ? " +
                " and " + DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " >= ? ";

        // Parameters bind in placeholder order: encrypted id, then "99", then today's date,
        // matching the three conditions in the SQL above.
        Cursor cursor = db.rawQuery(sql, new String[]{
                SharedPreferencesUtils.encryptByAES(context, id),
                String.valueOf(99),
                DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())
        });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                patientMedModels.add(new PatientMedModel(
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))),
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME))),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL))
                ));
            }
            cursor.close();
        }
        db.close();
        return patientMedModels;
    }

    /**
     * Finds the patient's items for one reminder slot, with time as the slot index in text, for
     * example "3". endDate must be strictly after today here, so an item ending today is left out,
     * while queryMedicineDetailByID keeps it with >=.
     */
    public List<PatientMedModel> queryMedReminderByIdAndTime(String id, String time) {
        List<PatientMedModel> patientMedModels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE,
        };
        // Seven-argument query with no grouping or ordering, so items come back in table order.
        Cursor cursor = db.query(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                projection,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? " + "AND " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + " = ? " + "AND " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " > ?", new String[]{
                        SharedPreferencesUtils.encryptByAES(context, id),
                        time,
                        DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())
                },
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Uses PatientMedModel's six-argument constructor, so only id, name, medicine
                // name, slot, start date and periodDay are filled in.
                patientMedModels.add(new PatientMedModel(
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(
                                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))),
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(
                                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME))),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME)),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME)),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE)),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY))
                ));
            }
            cursor.close();
        }
        db.close();
        return patientMedModels;
    }

    /**
     * 回传请求码（id 末7码 + 补0的提醒时段）
     */
    public List<String> queryReminderReqCode(String medicineNumber, String id) {
        // Collects the alarm request codes for one prescription's reminder slots for a patient;
        // grouping on remindTime returns each slot once even when several items of the
        // prescription share it.
        List<String> medRequestCode = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                new String[]{DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME},
                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + " = ? AND " + DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? ",
                new String[]{medicineNumber, SharedPreferencesUtils.encryptByAES(context, id)},
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Example: id "X1234567" contributes its last seven characters "1234567" and slot
                // "5" is padded to "05", giving "123456705"; the "99" slot gives "123456799". An
                // id shorter than seven characters makes substring throw, and a non-numeric
                // remindTime makes parseInt throw.
                medRequestCode.add(String.format("%s%s",
                        id.substring(id.length() - 7),
                        String.format("%02d",
                                Integer.parseInt(cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME))))
                ));
            }
            cursor.close();
        }
        db.close();
        return medRequestCode;
    }

    /**
     * 凭病人asId撈取时段提醒的requestcode
     */
    public List<String> queryReminderReqCodeById(String id) {
        // Same request codes across all of the patient's prescriptions; grouping on remindTime
        // means two prescriptions using the same slot yield one code.
        List<String> medRequestCode = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                new String[]{DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME},
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? ",
                new String[]{SharedPreferencesUtils.encryptByAES(context, id)},
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                // The plain id argument, not the stored encrypted one, supplies the last seven
                // characters, so these codes equal those built by queryReminderReqCode for the
                // same patient and slot.
                medRequestCode.add(String.format("%s%s",
                        id.substring(id.length() - 7),
                        String.format("%02d",
                                Integer.parseInt(cursor.getString(cursor.getColumnIndex(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME))))
                ));
            }
            cursor.close();
        }
        db.close();
        return medRequestCode;
    }

    /**
     * 已设定提醒的按asId，撈取patientMed
     */
    public List<PatientMedModel> queryMedById(String id) {
        // Returns the patient's unfinished slot rows: endDate strictly after today and remindTime
        // other than "99", with no periodDay filter, so items are listed on their off days too.
        List<PatientMedModel> patientMedModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                new String[]{
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID,
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME,
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME,
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME,
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE,
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY
                },
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ? " + "ANd " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " > ? and " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + "!=? "
                , new String[]{
                        SharedPreferencesUtils.encryptByAES(context, id),
                        DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()),
                        "99"
                }, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // decrypt id and patientName
                patientMedModels.add(new PatientMedModel(
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(
                                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))),
                        SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                                cursor.getColumnIndex(
                                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME))),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME)),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME)),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE)),
                        cursor.getString(cursor.getColumnIndex(
                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY))
                ));
            }
            cursor.close();
        }
        return patientMedModels;
    }

    /**
     * Returns one PatientProfile per detail row without removing duplicates, so a patient with
     * five stored items appears five times; both fields are decrypted.
     */
    public List<PatientProfile> queryMedPatientId() {
        List<PatientProfile> medPatient = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                new String[]{DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID,
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME},
                null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                medPatient.add(new PatientProfile(
                        SharedPreferencesUtils.decryptByAES(
                                context, cursor.getString(
                                        cursor.getColumnIndex(
                                                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID))
                        ),
                        SharedPreferencesUtils.decryptByAES(
                                context,
                                cursor.getString(cursor.getColumnIndex(
                                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME)))
                ));
            }
            cursor.close();
        }
        db.close();
        return medPatient;
    }

    /**
     * Returns saved articles with rows identical in all four columns merged by DISTINCT, ordered
     * by collectionId descending as text, so "9" sorts ahead of "10" because the comparison goes
     * character by character.
     */
    public List<EducationArticleModel> queryCollection() {
        List<EducationArticleModel> collectionList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID,
                DB_Local_Article_Collection_Schema.COLUMN_NAME_COSTNAME,
                DB_Local_Article_Collection_Schema.COLUMN_NAME_Title,
                DB_Local_Article_Collection_Schema.COLUMN_NAME_URL,
        };

        Cursor cursor = getReadableDatabase().query(true,
                DB_Local_Article_Collection_Schema.TABLE_NAME, projection,
                null, null, null,
                null, DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID +
                        " DESC ", null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                EducationArticleModel educationArticleModel = new EducationArticleModel(
                        cursor.getString(cursor.getColumnIndex(DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Article_Collection_Schema.COLUMN_NAME_COSTNAME)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Article_Collection_Schema.COLUMN_NAME_Title)),
                        cursor.getString(cursor.getColumnIndex(DB_Local_Article_Collection_Schema.COLUMN_NAME_URL))
                );
                collectionList.add(educationArticleModel);
            }
        }
        cursor.close();
        db.close();
        return collectionList;
    }

    /**
     * @param model 衛教文章
     */
    public void insertEducationArticle(EducationArticleModel model) {
        // Caches one article under its own id; an id already present is rejected by the primary
        // key and insert returns -1, so replacing cached articles goes through
        // clearEducationArticle first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_Education_Article_Schema.COLUMN_NAME_ID, model.getId());
        values.put(DB_Local_Education_Article_Schema.COLUMN_NAME_ClASSNO, model.getClassNo());
        values.put(DB_Local_Education_Article_Schema.COLUMN_NAME_COSTNAME, model.getCostName());
        values.put(DB_Local_Education_Article_Schema.COLUMN_NAME_Title, model.getTitle());
        values.put(DB_Local_Education_Article_Schema.COLUMN_NAME_URL, model.getUrl());
        values.put(DB_Local_Education_Article_Schema.COLUMN_NAME_CREATEDATE, model.getCreatedate());
        db.insert(DB_Local_Education_Article_Schema.TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Appends one search result; id is generated, so the same medicineID can be stored many times
     * and getEverMedicine collapses the copies when reading.
     */
    public void insertMedicineInfo(QueryMedicine.Result.DataBean model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINEID, model.getMedicineID());
        values.put(DB_Local_Medicine_Info_Schema.COLUMN_NAME_PRODUCTNAME, model.getProductName());
        values.put(DB_Local_Medicine_Info_Schema.COLUMN_NAME_SCIENTIFICNAME, model.getScientificName());
        values.put(DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINENAME, model.getMedicineName());
        values.put(DB_Local_Medicine_Info_Schema.COLUMN_NAME_CONTENTURL, model.getContentUrl());
        db.insert(DB_Local_Medicine_Info_Schema.TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Adds a reminder record with isNotification and isShowInHome set to "Y", createDate set to
     * today, requestCode set to reminderId and the given finishDate; type is stored as
     * type.getId().
     */
    public void insertLocalNotifySettings(String uuid, String reminderId, RemindType type,
                                          String finishDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_UUID, uuid);
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE, type.getId());
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION, "Y");
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME, "Y");
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE,
                DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()));
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE, reminderId);
        // finishDate is what deleteLocalNotifySettingsByFinishDate compares against its 30-day
        // cutoff, so it should use the same yyyyMMdd text form for that comparison to track days.
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_FINISH_DATE, finishDate);
        db.insert(DB_Local_Notify_Settings.TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Archives one prescription: id and patientName are encrypted, the whole MedicineRemind.Result
     * is stored as Gson JSON for queryPrescriptionsTask to parse later, and the flags start as
     * isdc "N", isNotification "Y" and refPrescriptionIsShow "Y". A uuid already stored is
     * rejected by the primary key.
     */
    public void insertMedicineHistory(String uuid, String medicineNumber, String divisionNo, String id,
                                      String patientName, String finishDate, MedicineRemind.Result medicine,
                                      String haveRefPrescription, String costNo, String costName,
                                      String drName, String startDate) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_UUID, uuid);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER, medicineNumber);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ID,
                SharedPreferencesUtils.encryptByAES(context, id));
        values.put(DB_Local_Medicine_History_Schema.COLUMN_Finish_Date, finishDate);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC, "N");
        // Gson serialises the entire response object, so the later parse in queryPrescriptionsTask
        // sees the same structure, including the nextSee part it reads.
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_JSON,
                new Gson().toJson(medicine));
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_DIVISION_NO, divisionNo);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_PATIENT_NAME,
                SharedPreferencesUtils.encryptByAES(context, patientName));
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION, "Y");
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_HAVE_REF_PRESCRIPTION, haveRefPrescription);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW, "Y");
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NO, costNo);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_COST_NAME, costName);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_DR_NAME, drName);
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_START_DATE, startDate);
        db.insert(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY, null, values);
        db.close();
    }

    /**
     * Expands each prescribed item into detail rows. An item with periodDay or periodTimes equal
     * to "1" and a non-empty alertTime gets one row per '1' in alertTime, whose index becomes
     * remindTime; any other item gets a single row with remindTime "99". Example: alertTime "0101"
     * yields rows with remindTime 1 and 3, each with strictnessFrequency 2.
     */
    public void insertMedicineDetail(String medicineNumber, List<MedicineRemind.Result.DataBean> medicineArr,
                                     String id, String patientName, MedicineRemind.Result medicineRemindResult) {
        // One handle is used for all rows of the list and closed after the loop.
        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < medicineArr.size(); i++) {

            // The test runs per item; a null periodDay, periodTimes or alertTime makes it throw
            // NullPointerException before any row for that item is written.
            if ((medicineArr.get(i).getPeriodDay().equals("1") || medicineArr.get(i).getPeriodTimes().equals("1")) && medicineArr.get(i).getAlertTime().length() != 0) {

                for (int j = 0; j < medicineArr.get(i).getAlertTime().length(); j++) {

                    // Only the character '1' selects a slot; '0' or any other character is
                    // skipped, so remindTime values are positions in the string counted from 0.
                    if (String.valueOf(medicineArr.get(i).getAlertTime().charAt(j)).equals("1")) {

                        ContentValues values = new ContentValues();

                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER, medicineNumber);
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID, SharedPreferencesUtils.encryptByAES(context, id));
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME, SharedPreferencesUtils.encryptByAES(context, patientName));
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE, medicineArr.get(i).getTitle());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE, medicineArr.get(i).getStartDate());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE, medicineArr.get(i).getEndDate());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME, medicineArr.get(i).getMedicineName());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME, medicineArr.get(i).getProductName());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME, medicineArr.get(i).getScientificName());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY, medicineArr.get(i).getIsSelfBuy());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY, medicineArr.get(i).getFrequency());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE, medicineArr.get(i).getDose());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO, medicineArr.get(i).getMemo());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME, medicineArr.get(i).getAlertTime());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO, medicineRemindResult.getData().getCostNo());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME, medicineRemindResult.getData().getCostName());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO, medicineRemindResult.getData().getDrNo());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME, medicineRemindResult.getData().getDrName());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC, "N");
                        // StringUtils.countMatches counts every '1' in alertTime, so each slot row
                        // of the item stores the same total, for example 2 for "0101".
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY, StringUtils.countMatches(medicineArr.get(i).getAlertTime(), "1"));
                        // j is stored as an integer but the VARCHAR column turns it into text, so
                        // later queries can compare it with string arguments such as "3" or "99".
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME, j);
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION, "Y");
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY, medicineArr.get(i).getPeriodDay());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES, medicineArr.get(i).getPeriodTimes());
                        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL, medicineArr.get(i).getContentUrl());

                        // A row repeating the medicineNumber, scientificName and slot of an
                        // earlier row is rejected by the primary key; insert returns -1 and the
                        // loop goes on with the next slot.
                        db.insert(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL, null, values);
                    }
                }

            } else {
                // 日/次 與 次/日 皆不為 1，或 alerttime = "" 時直接存99
                ContentValues values = new ContentValues();
                // The fallback row gets "99" as remindTime, the value the query methods use to
                // tell no-slot items from slot rows; strictnessFrequency still counts '1'
                // characters, which is 0 for an empty alertTime.
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER, medicineNumber);
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID, SharedPreferencesUtils.encryptByAES(context, id));
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME, SharedPreferencesUtils.encryptByAES(context, patientName));
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE, medicineArr.get(i).getTitle());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE, medicineArr.get(i).getStartDate());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE, medicineArr.get(i).getEndDate());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME, medicineArr.get(i).getMedicineName());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME, medicineArr.get(i).getProductName());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME, medicineArr.get(i).getScientificName());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY, medicineArr.get(i).getIsSelfBuy());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY, medicineArr.get(i).getFrequency());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE, medicineArr.get(i).getDose());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO, medicineArr.get(i).getMemo());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME, medicineArr.get(i).getAlertTime());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO, medicineRemindResult.getData().getCostNo());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME, medicineRemindResult.getData().getCostName());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO, medicineRemindResult.getData().getDrNo());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME, medicineRemindResult.getData().getDrName());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC, "N");
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY, StringUtils.countMatches(medicineArr.get(i).getAlertTime(), "1"));
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME, "99");
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION, "Y");
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY, medicineArr.get(i).getPeriodDay());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES, medicineArr.get(i).getPeriodTimes());
                values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL, medicineArr.get(i).getContentUrl());
                // One row per such item, so two items with the same scientificName in one
                // prescription would share the key (medicineNumber, scientificName, "99") and the
                // second insert would return -1.
                db.insert(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL, null, values);
            }
        }
        db.close();
    }

    /**
     * Writes slot rows for one PatientMedModel, one per '1' in its alertTime, with the same field
     * mapping as the list version; unlike that version, an empty alertTime inserts nothing and no
     * "99" row is created.
     */
    public void insertMedicineDetail(PatientMedModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (model.getAlertTime().length() > 0) {
            for (int i = 0; i < model.getAlertTime().length(); i++) {
                if (String.valueOf(model.getAlertTime().charAt(i)).equals("1")) {
                    ContentValues values = new ContentValues();

                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER, model.getMedicineNumber());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID, SharedPreferencesUtils.encryptByAES(context, model.getId()));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PATIENT_NAME, SharedPreferencesUtils.encryptByAES(context, model.getName()));
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE, model.getTitle());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_START_DATE, model.getStartDate());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE, model.getEndDate());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME, model.getMedName());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_PRODUCT_NAME, model.getProductName());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_SCIENTIFIC_NAME, model.getScientificName());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_SELF_BUY, model.getIsselfbuy());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_FREQUENCY, model.getFrequency());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DOSE, model.getDose());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_MEMO, model.getMemo());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME, model.getAlertTime());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NO, model.getCostNo());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_COST_NAME, model.getCostName());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NO, model.getDrNo());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_DR_NAME, model.getDrName());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_IS_DC, "N");
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_STRICTNESS_FREQUENCY, StringUtils.countMatches(model.getAlertTime(), "1"));
                    // i, the index of the '1' in alertTime, becomes the slot number, as in the
                    // list version.
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME, i);
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_IS_NOTIFICATION, "Y");
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_DAY, model.getPeriodDay());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_PERIOD_TIMES, model.getPeriodTimes());
                    values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_CONTENT_URL, model.getContentUrl());

                    db.insert(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL, null, values);
                }
            }
        }

        db.close();
    }


    // 自動新增【我的用藥】_每天提醒
    public void insertMedReminderToLocalNotifySettings(String medicineNumber) {
        // Adds a medication reminder keyed by medicine number: uuid and requestCode both hold
        // medicineNumber, so deleteLocalNotifySettings or deleteLocalNotifySettingsByReqCode can
        // remove it with that number. finishDate is set to today, so the 30-day rule in
        // deleteLocalNotifySettingsByFinishDate removes the record about a month later.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_UUID, medicineNumber);
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE, "每天");
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION, "Y");
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME, "Y");
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE, DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()));
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE, medicineNumber);
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_FINISH_DATE, DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()));

        db.insert(DB_Local_Notify_Settings.TABLE_NAME, null, values);
        db.close();

    }

    /**
     * Records a uuid with homepage flag "n" and isdc "n", dated today so regularDeleteExpiredData
     * removes it after 365 days; each call adds a row, and HomePageSettingNotShow avoids repeats
     * by checking first.
     */
    public void insertHomeIsShowSettings(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID, uuid);
        values.put(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE, "n");
        values.put(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_CREATE_DATE,
                DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()));
        values.put(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_DC, "n");
        db.insert(DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS, null, values);
        db.close();
    }

    /**
     * Deletes the registration-detail row with the record's uuid; if none matches nothing happens
     * and no error is raised.
     */
    public void deleteRegDetailHistoryByUuid(RegistrationRecord record) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + " = ? ",
                new String[]{record.getUuid()});
        db.close();
    }

    /**
     * Removes every shortcut for this cost number and doctor pair, whichever patient it was saved
     * for, since patientNo is not part of the selection.
     */
    public void deleteQuickReg(DoctorDataModel model) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(DB_Local_RegHistory_Schema.TABLE_NAME_REG_HISTORY,
                DB_Local_RegHistory_Schema.COLUMN_NAME_COST_NO + " = ? AND " +
                        DB_Local_RegHistory_Schema.COLUMN_NAME_DR_No + " = ? ",
                new String[]{model.getCostNo(),
                        model.getDrNo()});
        db.close();
    }

    /**
     * 刪除所有衛教文章資料
     */
    public void clearEducationArticle() {
        // Empties the article cache by dropping and recreating the table; the drop must come first
        // because with IF NOT EXISTS a create on an existing table does nothing and the rows would
        // stay.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(SQL_DELETE_LOCAL_EDUCATION_ARTICLE);
        db.execSQL(SQL_CREATE_LOCAL_EDUCATION_ARTICLE);
        db.close();
    }

    /**
     * 删除所有的medicineInfo
     */
    public void clearMedicineInfo() {
        // Same drop-then-create sequence for the medicine cache, leaving an empty table in the
        // current layout.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(SQL_DELETE_LOCAL_MEDICINE_INFO);
        db.execSQL(SQL_CREATE_LOCAL_MEDICINE_INFO);
        db.close();
    }

    public void cleanArticleCollection() {
        // Removes every saved article at once; deleteArticleCollection removes a single
        // collectionId instead.
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(SQL_DELETE_ARTICLE_COLLECTION);
        db.execSQL(SQL_CREATE_ARTICLE_COLLECTION);
        db.close();
    }


    /**
     * Changes the type and both switches of every reminder row with this uuid, leaving createDate,
     * requestCode and finishDate as they were. String.valueOf on a null uuid yields the text
     * "null", which matches no row.
     */
    public void updateLocalNotifySettings(String uuid, String isNotification,
                                          String isShowInHome, RemindType remindTypeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_Notify_Settings.COLUMN_NAME_UUID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE,
                String.valueOf(remindTypeId.getId()));
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION,
                isNotification);
        values.put(DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME,
                isShowInHome);
        db.update(DB_Local_Notify_Settings.TABLE_NAME,
                values,
                selection, new String[]{String.valueOf(uuid)}
        );
        db.close();
    }

    /**
     * Sets isShow to "n" for the registration with this uuid; updateLocalRegDetailToShowByUuid
     * writes "y" back. A uuid with no row changes nothing.
     */
    public void updateLocalRegDetailNotShowByUuid(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW, "n");
        db.update(DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY,
                values,
                selection, new String[]{String.valueOf(uuid)}
        );
        db.close();
    }

    /**
     * Counterpart of the method above: restores isShow to "y", the value written at insert time.
     */
    public void updateLocalRegDetailToShowByUuid(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DB_Local_RegDetailHistory_Schema.COLUMN_NAME_ISSHOW, "y");
        db.update(DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY,
                values,
                selection, new String[]{String.valueOf(uuid)}
        );
        db.close();
    }

    /**
     * Sets the homepage flag to "y", which drops the uuid from queryNotShowInHomepage and
     * getHomepageIsShowList while keeping the row for later changes.
     */
    public void updateHomePageSettingToShow(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE, "y");
        db.update(DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                values,
                selection, new String[]{String.valueOf(uuid)}
        );
        db.close();
    }

    /**
     * Sets the flag back to "n", but only on rows that already exist; HomePageSettingNotShow
     * covers the case where there is no row yet.
     */
    public void updateHomePageSettingNotShow(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE, "n");
        db.update(DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                values,
                selection, new String[]{String.valueOf(uuid)}
        );
        db.close();
    }

    /**
     * Makes sure the uuid ends up with homepage flag "n": it counts rows for the uuid, updates
     * them when any exist and inserts a new row otherwise. Each branch calls a method that opens
     * and closes the database on its own.
     */
    public void HomePageSettingNotShow(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(
                DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                new String[]{DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID},
                DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID + " = ? ",
                new String[]{uuid},
                null, null, null, null
        );
        int count = cursor.getCount();
        cursor.close();
        if (count != 0) {
            updateHomePageSettingNotShow(uuid);
        } else {
            insertHomeIsShowSettings(uuid);
        }
    }

    /**
     * Returns 1 if a detail row already has this medicine number, title and remindTime, and 0
     * otherwise; it only reads and changes no rows.
     */
    public int queryAndUpdateRemindTime(String medicineNumber, String title, String time, String oldTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                new String[]{DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NAME},
                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + "= ? AND " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE + "= ? AND " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + "= ? ",
                new String[]{medicineNumber, title, time},
                null, null, null
        );
        int count = cursor.getCount();
        cursor.close();
        if (count != 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Moves the rows of one item from slot oldTime to newTime. If another row of the same
     * prescription and scientificName already holds newTime, the primary key makes update throw
     * SQLiteConstraintException; queryAndUpdateRemindTime can tell beforehand whether a row with
     * the target slot exists.
     */
    public void updateMedicineRemindTime(String medicineNumber, String title, String newTime, String oldTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + "= ? AND " +
                DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE + "= ? AND " +
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + "= ?";
        ContentValues values = new ContentValues();
        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME, newTime);
        db.update(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                values,
                selection, new String[]{String.valueOf(medicineNumber), String.valueOf(title), String.valueOf(oldTime)}
        );
        db.close();
    }

    /**
     * Overwrites the stored alertTime text on every row of the item, whatever its slot; remindTime
     * and strictnessFrequency are not recalculated from the new value.
     */
    public void updateMedicineAlertTime(String medicineNumber, String title, String alertTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + "= ? AND " +
                DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE + "= ?";
        ContentValues values = new ContentValues();
        values.put(DB_Local_Medicine_History_Detail_Schema.COLUMN_ALERT_TIME, alertTime);
        db.update(DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                values,
                selection, new String[]{String.valueOf(medicineNumber), String.valueOf(title)}
        );
        db.close();
    }

    /**
     * Applies one isNotification value to each listed prescription by medicine number, one UPDATE
     * per entry inside a single open handle; an empty list changes nothing.
     */
    public void updateMedicineNotification(List<MedicationReminderModel> medication, String isMedicineNotification) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < medication.size(); i++){
            String selection = DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER + "= ?";
            ContentValues values = new ContentValues();
            values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION, isMedicineNotification);
            db.update(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                    values,
                    selection, new String[]{String.valueOf(medication.get(i).getMedicineNumber())}
            );
        }
        db.close();
    }

    /**
     * Marks all archived prescriptions of the patient isdc "Y" with notifications "N", matched on
     * the encrypted id; afterwards queryMedicineTaskIsNotification returns "N" for that patient.
     */
    public void updateMedicineIsDcToY(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_Medicine_History_Schema.COLUMN_NAME_ID + "= ?";
        ContentValues values = new ContentValues();
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC, "Y");
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION, "N");
        db.update(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                values,
                selection, new String[]{String.valueOf(SharedPreferencesUtils.encryptByAES(context, id))}
        );
        db.close();
    }

    /**
     * Reverses that for one prescription only, matched on both medicine number and encrypted id,
     * setting isdc "N" and notifications "Y".
     */
    public void updateMedicineIsDcToN(String medicineNumber, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER + "= ? AND " +
                DB_Local_Medicine_History_Schema.COLUMN_NAME_ID + "= ? ";
        ContentValues values = new ContentValues();
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_ISDC, "N");
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_IS_NOTIFICATION, "Y");
        db.update(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                values,
                selection, new String[]{String.valueOf(medicineNumber),
                        String.valueOf(SharedPreferencesUtils.encryptByAES(context, id))}
        );
        db.close();
    }

    /**
     * Sets refPrescriptionIsShow to "N", which removes the prescription from
     * queryPrescriptionsTask because that query requires "Y".
     */
    public void updateMedicinePrescriptionIsShowToN(String medicineNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER + "= ? ";
        ContentValues values = new ContentValues();
        values.put(DB_Local_Medicine_History_Schema.COLUMN_NAME_REF_PRESCRIPTION_IS_SHOW, "N");
        db.update(DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                values,
                selection, new String[]{String.valueOf(medicineNumber)}
        );
        db.close();
    }

    /**
     * Adds a family member unless the encrypted id is already stored, returning false only for
     * that duplicate case; because the check compares encrypted text, it depends on the same id
     * always encrypting to the same value.
     */
    public boolean insertPatientData(User.Result.DataBean user) {
        boolean insertOk = true;
        SQLiteDatabase db = this.getWritableDatabase();

        // Encrypted once and reused for both the existence check and the insert, so the two
        // compare and store exactly the same text.
        String asId = SharedPreferencesUtils.encryptByAES(context, user.getId());
        // first select if patientId has been stored before
        Cursor cursor = db.query(DB_Local_Patient_Schema.TABLE_NAME_PATIENT,
                new String[]{DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO},
                DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO + " = ?",
                new String[]{asId}, null, null, null);
        boolean isExist = false;
        // Any matching row, even one, counts as already stored.
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        // if patient has not stored in db, we will store it
        if (!isExist) {
            ContentValues values = new ContentValues();
            values.put(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO,
                    asId);
            values.put(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME,
                    SharedPreferencesUtils.encryptByAES(context, user.getName()));
            db.insert(DB_Local_Patient_Schema.TABLE_NAME_PATIENT, null, values);
        } else {
            insertOk = false;
        }
        return insertOk;
    }

    /**
     * Removes the patient row matched on the encrypted patient id; registration and medication
     * rows of that patient stay in their tables.
     */
    public void deletePatientData(PatientProfile patient) {
        SQLiteDatabase db = getWritableDatabase();

        // Define 'where' part of query.
        String selection = DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO + " = ?";
        // Specify arguments in placeholder order.
        String asId = SharedPreferencesUtils.encryptByAES(context, patient.getPatientId());
        String[] selectionArgs = {asId};
        // Issue SQL statement.
        db.delete(DB_Local_Patient_Schema.TABLE_NAME_PATIENT, selection, selectionArgs);
    }

    /**
     * Deletes homepage settings whose createDate sorts before createTime as text;
     * regularDeleteExpiredData passes a yyyyMMdd cutoff, so stored dates need that same format for
     * the comparison to mean earlier.
     */
    public void deleteHomepageIsShowSettingsByCreateTime(String createTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_CREATE_DATE + " < ? ",
                new String[]{createTime}
        );
    }

    /**
     * Deletes registrations whose registerDate sorts before the given text, using the same
     * character comparison as the method above.
     */
    public void deleteRegDetailHistoryByRegisterDate(String registerDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY,
                DB_Local_RegDetailHistory_Schema.COLUMN_NAME_REGISTER_DATE + "< ? ",
                new String[]{registerDate}
        );
    }

    /**
     * Deletes reminder records whose finishDate sorts before the day 30 days back, formatted
     * yyyyMMdd. Migrated rows hold a single space as finishDate, and a space sorts before any
     * digit, so those rows are removed by the first run.
     */
    public void deleteLocalNotifySettingsByFinishDate() {
        SQLiteDatabase db = this.getWritableDatabase();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so the cutoff lands exactly 30
        // calendar days before today.
        c.add(Calendar.DATE, -30);
        db.delete(
                DB_Local_Notify_Settings.TABLE_NAME,
                DB_Local_Notify_Settings.COLUMN_NAME_FINISH_DATE + " < ? ",
                new String[]{
                        new SimpleDateFormat("yyyyMMdd").format(c.getTime())
                }
        );
    }

    /**
     * Deletes archived prescriptions whose finishDate sorts before the given text; detail rows are
     * removed separately by deleteMedicineHistoryDetailByFinishDate, which compares endDate
     * instead.
     */
    public void deleteMedicineHistoryByFinishDate(String finishDate){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                DB_Local_Medicine_History_Schema.COLUMN_Finish_Date + " < ? ",
                new String[]{finishDate}
        );
    }

    /**
     * Deletes detail rows whose endDate sorts before the given text, the same character comparison
     * the archive deletion uses.
     */
    public void deleteMedicineHistoryDetailByFinishDate(String finishDate){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_END_DATE + " < ? ",
                new String[]{finishDate}
        );
    }

    /**
     * Runs the time-based deletions: homepage settings and registrations older than 365 days, and
     * reminder records past the 30-day rule. Example: the cutoff is today minus 365 days in
     * yyyyMMdd, and any registration whose registerDate sorts before that text is deleted;
     * medication archives are left alone here.
     */
    public void regularDeleteExpiredData() {
        // delete data older than 365 days
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -365);
        // One formatted cutoff is shared by both 365-day deletions so they use the same boundary
        // day.
        final String DEADLINE = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        deleteHomepageIsShowSettingsByCreateTime(DEADLINE);
        deleteRegDetailHistoryByRegisterDate(DEADLINE);
        deleteLocalNotifySettingsByFinishDate();
    }

    /**
     * 我的用药归档删除
     */
    public void deleteMedicineData(String medicineNumber){
        // Removes one prescription completely: its archive row and all of its detail rows, both
        // matched on the plain medicine number.
        deleteMedicineHistory(medicineNumber);
        deleteMedicineDetailByMedNum(medicineNumber);
    }

    /**
     * 我的用药页藏
     */
    public void hidedMedicineData(String id){
        // Removes every detail row of the patient across all prescriptions, then keeps the archive
        // rows but flags them isdc "Y" with notifications off; the two steps touch different
        // tables, so their order does not change the outcome.
        deleteMedicineDetailById(id);
        updateMedicineIsDcToY(id);
    }

    /**
     * Deletes by the plain medicine number, which is stored unencrypted in the archive table.
     */
    public void deleteMedicineHistory(String medicineNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Medicine_History_Schema.TABLE_NAME_MEDICINE_HISTORY,
                DB_Local_Medicine_History_Schema.COLUMN_MEDICINE_NUMBER + " = ?",
                new String[]{medicineNumber}
        );
    }

    /**
     * Deletes the detail rows of every prescription belonging to the patient, matched on the
     * encrypted id.
     */
    public void deleteMedicineDetailById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_ID + " = ?",
                new String[]{SharedPreferencesUtils.encryptByAES(context, id)}
        );
    }

    /**
     * Deletes all detail rows of one prescription, including its "99" rows.
     */
    public void deleteMedicineDetailByMedNum(String medicineNumber){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + " = ? ",
                new String[]{medicineNumber}
        );
    }

    /**
     * Deletes every reminder record with this uuid; for reminders added by
     * insertMedReminderToLocalNotifySettings the uuid is the medicine number.
     */
    public void deleteLocalNotifySettings(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Notify_Settings.TABLE_NAME,
                DB_Local_Notify_Settings.COLUMN_NAME_UUID + " = ?",
                new String[]{id}
        );
    }

    /**
     * Deletes by request code, matching the value stored at insert time.
     */
    public void deleteLocalNotifySettingsByReqCode(String requestCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Notify_Settings.TABLE_NAME,
                DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE + " = ?",
                new String[]{requestCode}
        );
    }

    /**
     * Deletes every saved row with this collectionId, so copies left by repeated saves go
     * together.
     */
    public void deleteArticleCollection(String collectionId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DB_Local_Article_Collection_Schema.TABLE_NAME,
                DB_Local_Article_Collection_Schema.COLUMN_NAME_COLLECTION_ID + " = ? ",
                new String[]{collectionId});
    }

    /**
     * Deletes an item's slot rows inside one prescription but keeps its "99" row because of the
     * remindTime != "99" condition.
     */
    public void deleteMedDetailByTitle(String medicineNumber, String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                DB_Local_Medicine_History_Detail_Schema.TABLE_NAME_MEDICINE_HISTORY_DETAIL,
                DB_Local_Medicine_History_Detail_Schema.COLUMN_MEDICINE_NUMBER + "= ? AND " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_TITLE + "= ? " + " AND " +
                        DB_Local_Medicine_History_Detail_Schema.COLUMN_NAME_REMIND_TIME + " != ? ",
                new String[]{medicineNumber, title, String.valueOf(99)});
    }

    /**
     * Returns the decrypted ids of all stored family members, in table order.
     */
    public List<String> selectPatientId() {
        List<String> patientIds = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DB_Local_Patient_Schema.TABLE_NAME_PATIENT, new String[]{
                        DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO},
                null, null, null, null, null);
        if (cursor != null) {
            // decrypt asId
            while (cursor.moveToNext()) {
                patientIds.add(SharedPreferencesUtils.decryptByAES(context, cursor.getString(cursor.getColumnIndex(
                        DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO))));
            }
            cursor.close();
        }
        db.close();
        return patientIds;
    }

    /**
     * Returns the stored profile for an id, or null when it is absent; each row overwrites
     * patient, so if duplicates exist the last row read wins. chartNo is read as stored and may be
     * null.
     */
    public PatientProfile selectCheckPatientById(String patientId) {
        PatientProfile patient = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO,
                DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_Patient_Schema.COLUMN_NAME_CHART_NO,
        };
        Cursor cursor = db.query(DB_Local_Patient_Schema.TABLE_NAME_PATIENT, projection,
                DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO + " = ? ",
                new String[]{SharedPreferencesUtils.encryptByAES(context, patientId)},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // decrypt asId and patientName
                patient = new PatientProfile();
                patient.setPatientId(SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                        cursor.getColumnIndex(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO))));
                patient.setPatientName(SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                        cursor.getColumnIndex(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME))));
                patient.setChartNo(cursor.getString(cursor.getColumnIndex(
                        DB_Local_Patient_Schema.COLUMN_NAME_CHART_NO)));
            }
            cursor.close();
        }
        db.close();
        return patient;
    }

    /**
     * Returns all patients with the current one first: the first SELECT picks that row and UNION
     * ALL appends everyone else, both keyed on the encrypted id; if the current id is not stored,
     * the list holds only the others.
     */
    public ArrayList<PatientProfile> selectPatientData(String currentPatientId) {
        ArrayList<PatientProfile> pList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO,
                DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME,
                DB_Local_Patient_Schema.COLUMN_NAME_CHART_NO,
        };
        String sql = "SELECT " + " *" +
                " FROM " + DB_Local_Patient_Schema.TABLE_NAME_PATIENT +
                " WHERE " + DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO + " = ?" +
                " UNION ALL " +
                "SELECT " + " *" +
                " FROM " + DB_Local_Patient_Schema.TABLE_NAME_PATIENT +
                " WHERE " + DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO + " <> ?";
        // The same encrypted id is bound twice, once for = and once for <>, so together the two
        // halves cover every row exactly once.
        Cursor cursor = db.rawQuery(sql, new String[]{
                SharedPreferencesUtils.encryptByAES(context, currentPatientId),
                SharedPreferencesUtils.encryptByAES(context, currentPatientId)
        });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // decrypt asId and patientName
                PatientProfile patient = new PatientProfile();
                patient.setPatientId(SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                        cursor.getColumnIndex(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NO))));
                patient.setPatientName(SharedPreferencesUtils.decryptByAES(context, cursor.getString(
                        cursor.getColumnIndex(DB_Local_Patient_Schema.COLUMN_NAME_PATIENT_NAME))));
                patient.setChartNo(cursor.getString(cursor.getColumnIndex(DB_Local_Patient_Schema.COLUMN_NAME_CHART_NO)));
                pList.add(patient);
            }
            cursor.close();
        }
        db.close();
        return pList;
    }

    /**
     * 回传对应病患掛號歷史的所有requestCode
     */
    public List<String> queryRequestCodeByPatientID(PatientProfile patient) {
        // Collects the request codes of reminders tied to this patient's registrations by joining
        // reminder uuids to registration-detail uuids. The WHERE on the registration table's
        // patientNo drops reminder rows that have no matching registration, so the LEFT JOIN
        // returns what an inner join would.
        List<String> requestCode = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + DB_Local_Notify_Settings.TABLE_NAME + "." + DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE +
                " FROM " + DB_Local_Notify_Settings.TABLE_NAME +
                " LEFT join " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY + " on " +
                DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY + "." + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_UUID +
                " = " + DB_Local_Notify_Settings.TABLE_NAME + "." + DB_Local_Notify_Settings.COLUMN_NAME_UUID +
                " where " + DB_Local_RegDetailHistory_Schema.TABLE_NAME_REG_HISTORY + "." + DB_Local_RegDetailHistory_Schema.COLUMN_NAME_PATIENT_NO +
                " = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{
                SharedPreferencesUtils.encryptByAES(context, patient.getPatientId())});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                requestCode.add(cursor.getString(cursor.getColumnIndex(
                        DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE)));
            }
            cursor.close();
        }
        db.close();
        return requestCode;
    }

    /**
     * Same query and result as queryNotShowInHomepage: the uuids whose homepage flag is "n".
     */
    public List<String> getHomepageIsShowList(){
        List<String> regList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selection = DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_IS_SHOW_IN_HOMEPAGE + " = ? ";
        Cursor cursorPK = db.query(
                DB_HOMEPAGE_IS_SHOW_SETTINGS.TABLE_NAME_HOMEPAGE_IS_SHOW_SETTINGS,
                new String[]{DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID}, selection, new String[]{"n"}, null, null, null, null
        );
        if(cursorPK != null){
            while (cursorPK.moveToNext()){
                regList.add(cursorPK.getString(cursorPK.getColumnIndex(DB_HOMEPAGE_IS_SHOW_SETTINGS.COLUMN_NAME_UUID)));
            }
            cursorPK.close();
        }
        db.close();
        return regList;
    }

    /**
     * Maps the cursor's current row by column name, so the cursor must include all six article
     * columns; a missing one gives index -1 and reading it fails.
     */
    private EducationArticleModel getArticleRecord(Cursor cursor) {

        EducationArticleModel record = new EducationArticleModel();
        record.setId(cursor.getString(cursor.getColumnIndex
                (DB_Local_Education_Article_Schema.COLUMN_NAME_ID)));
        record.setClassNo(cursor.getString(cursor.getColumnIndex
                (DB_Local_Education_Article_Schema.COLUMN_NAME_ClASSNO)));
        record.setCostName(cursor.getString(cursor.getColumnIndex
                (DB_Local_Education_Article_Schema.COLUMN_NAME_COSTNAME)));
        record.setTitle(cursor.getString(cursor.getColumnIndex
                (DB_Local_Education_Article_Schema.COLUMN_NAME_Title)));
        record.setUrl(cursor.getString(cursor.getColumnIndex
                (DB_Local_Education_Article_Schema.COLUMN_NAME_URL)));
        record.setCreatedate(cursor.getString(cursor.getColumnIndex
                (DB_Local_Education_Article_Schema.COLUMN_NAME_CREATEDATE)));
        return record;
    }

    /**
     * Maps the current row by column name; the generated id is not copied into the model, only
     * medicineID and the four descriptive fields.
     */
    private QueryMedicine.Result.DataBean getMedicineRecord(Cursor cursor) {
        QueryMedicine.Result.DataBean record = new QueryMedicine.Result.DataBean();
        record.setMedicineID(cursor.getString(cursor.getColumnIndex
                (DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINEID)));
        record.setProductName(cursor.getString(cursor.getColumnIndex
                (DB_Local_Medicine_Info_Schema.COLUMN_NAME_PRODUCTNAME)));
        record.setScientificName(cursor.getString(cursor.getColumnIndex
                (DB_Local_Medicine_Info_Schema.COLUMN_NAME_SCIENTIFICNAME)));
        record.setMedicineName(cursor.getString(cursor.getColumnIndex
                (DB_Local_Medicine_Info_Schema.COLUMN_NAME_MEDICINENAME)));
        record.setContentUrl(cursor.getString(cursor.getColumnIndex
                (DB_Local_Medicine_Info_Schema.COLUMN_NAME_CONTENTURL)));
        return record;
    }

    /**
     * Maps the current reminder row into a ReminderModel; finishDate is not read, which is why
     * getRemindRequestCodeByUuid can leave it out of its projection.
     */
    private ReminderModel getegisterRemindRecord(Cursor cursor) {
        ReminderModel record = new ReminderModel();
        record.setUuid(cursor.getString(cursor.getColumnIndex
                (DB_Local_Notify_Settings.COLUMN_NAME_UUID)));
        record.setNotificationType(cursor.getString(cursor.getColumnIndex
                (DB_Local_Notify_Settings.COLUMN_NAME_NOTIFICATION_TYPE)));
        record.setIsNotification(cursor.getString(cursor.getColumnIndex
                (DB_Local_Notify_Settings.COLUMN_NAME_IS_NOTIFICATION)));
        record.setIsShowInHome(cursor.getString(cursor.getColumnIndex
                (DB_Local_Notify_Settings.COLUMN_NAME_IS_SHOW_IN_HOME)));
        record.setCreateDate(cursor.getString(cursor.getColumnIndex
                (DB_Local_Notify_Settings.COLUMN_NAME_CREATE_DATE)));
        record.setRequestCode(cursor.getString(cursor.getColumnIndex
                (DB_Local_Notify_Settings.COLUMN_NAME_REQUEST_CODE)));
        return record;
    }

}
