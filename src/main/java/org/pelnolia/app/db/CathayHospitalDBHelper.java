/*
 * Keeps the app's on-device SQLite reference data in one file, db.sqlite, and turns query rows
 * into model objects for the rest of the app. The tables cover branches, departments, doctors,
 * symptom-to-department links, saved patients, education articles, medicine videos, inspection
 * forms and care-education content. Most methods follow one pattern: open the database, run one
 * query, copy each cursor row into a model by looking columns up by name, close the cursor and the
 * database, and return. Many branch-scoped queries turn the saved favourite-hospital preference
 * into a three-digit division number with the same switch. Table and column names come from
 * DBSchema and four private schema classes, and onCreate builds fourteen tables the first time the
 * file is created.
 */
package org.pelnolia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.checkIn.CostReferenceModel;
import org.pelnolia.app.home.MottoModel;
import org.pelnolia.app.inquire.education.CareContentModel;
import org.pelnolia.app.inquire.education.CareContentVideoModel;
import org.pelnolia.app.inquire.education.CareSectionModel;
import org.pelnolia.app.inquire.education.CareSectionV2Model;
import org.pelnolia.app.inquire.education.EducationArticleModel;
import org.pelnolia.app.inquire.education.EducationHotArticleModel;
import org.pelnolia.app.inquire.medicine.MedicineVideoModel;
import org.pelnolia.app.inquire.order.InspectionBloodModel;
import org.pelnolia.app.login.BranchModel;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.registration.SymptomData;
import org.pelnolia.app.registration.donotknow.CostIntroductionData;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * <p><b>CathayHospitalDBHelper</b> 位於本專案  org.pelnolia.app.db 底下，此類別提供了存取SQLite的API，
 * 使用者若需讀取、存入或刪除SQL資料表，可透過呼叫這個類別所提供的函數來操作</p>
 */
public class CathayHospitalDBHelper extends SQLiteOpenHelper
{
	/**
	 * 設定SQL名稱
	 */
	private static final String DATABASE_NAME = "db.sqlite";
	
	/**
	 * 設定SQL版本
	 */
	private static final int DATABASE_VERSION = 1;
	
	//*********************** (SQL) 科別分類 *******************************//
	/**
     * 產生科別分類資料表，若存在則不重建
     */
    private static final String SQL_CREATE_COST_CLASSIFICATION = 
            "CREATE TABLE IF NOT EXISTS " +
            DBSchema.TABLE_NAME_COST_CLASSIFICATION + " (" +
            DBSchema._ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            DBSchema.COLUMN_NAME_DIVISION_NO            + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_DEPTGROUP_ID           + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_DEPTGROUP_NAME         + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_DEPT_ID           + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_COST_NO                + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_COST_NAME              + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_ISUPDATE                + " VARCHAR(10) NOT NULL," +
            DBSchema.COLUMN_NAME_ISDC                    + " VARCHAR(10) NOT NULL )";
	
	/**
	 * 刪除科別分類資料表
	 */
	private static final String SQL_DELETE_COST_CLASSIFICATION = 
				"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_COST_CLASSIFICATION;
	
	//*********************** (SQL) 設定分院列表 *******************************//
	
	/**
     * 產生設定醫院分院列表資料表，若存在則不重建
     */
    private static final String SQL_CREATE_BRANCH = 
                                                "CREATE TABLE IF NOT EXISTS " +
                                                DBSchema.TABLE_NAME_BRANCH + " (" +
                                                DBSchema.COLUMN_NAME_DIVISION_NO        + " VARCHAR(10) NOT NULL," +
                                                DBSchema.COLUMN_NAME_FULL_NAME          + " VARCHAR(20) NOT NULL," +
                                                DBSchema.COLUMN_NAME_SHORT_NAME         + " VARCHAR(10) NOT NULL," +
                                                DBSchema.COLUMN_NAME_ADDRESS            + " VARCHAR(10) NOT NULL," +
                                                DBSchema.COLUMN_NAME_TEL                + " VARCHAR(20) NOT NULL," +
                                                DBSchema.COLUMN_NAME_REGISTER_LOCATE    + " VARCHAR(20) NOT NULL," +
                                                DBSchema.COLUMN_NAME_ISUPDATE           + " VARCHAR(10) NOT NULL," +
                                                DBSchema.COLUMN_NAME_ISDC               + " VARCHAR(10) NOT NULL )";
    /**
     * 刪除設定醫院分院列表資料表
     */
    private static final String SQL_DELETE_BRANCH = 
                                                "DROP TABLE IF EXISTS " +
                                                DBSchema.TABLE_NAME_BRANCH;
	
	//*********************** (SQL) 醫生資料 *******************************//

	/**
	 * 產生醫生資料，若存在則不重建
	 */
	
	 private static final String SQL_CREATE_CATHAYHOSPITAL_DOCTORS = "CREATE TABLE IF NOT EXISTS "
     + DBSchema.TABLE_NAME_DOCTORS
     + " ("
     + DBSchema._ID                                  + " INTEGER PRIMARY KEY AUTOINCREMENT,"
     + DBSchema.COLUMN_NAME_DIVISION_NO          + " VARCHAR(3) NOT NULL,"
     + DBSchema.COLUMN_NAME_COST_NO              + " VARCHAR(5) NOT NULL,"
     + DBSchema.COLUMN_NAME_COST_NAME            + " VARCHAR(10) NOT NULL,"
     + DBSchema.COLUMN_NAME_DEPTGROUP_ID            + " VARCHAR(1) NOT NULL,"
     + DBSchema.COLUMN_NAME_DEPTGROUP_NAME          + " VARCHAR(10) NOT NULL,"
     + DBSchema.COLUMN_NAME_EMP_NO               + " VARCHAR(6) NOT NULL,"
     + DBSchema.COLUMN_NAME_DR_No                + " VARCHAR(5) NOT NULL,"
     + DBSchema.COLUMN_NAME_EMP_NAME             + " VARCHAR(10) NOT NULL,"
     + DBSchema.COLUMN_NAME_EMP_NAME_E           + " VARCHAR(20),"
     + DBSchema.COLUMN_NAME_EMPSEX               + " VARCHAR(1) NOT NULL,"
     + DBSchema.COLUMN_NAME_MEDICSL_EP           + " VARCHAR(100),"
     + DBSchema.COLUMN_NAME_PRESENT_JOB          + " VARCHAR(30) NOT NULL,"
     + DBSchema.COLUMN_NAME_EDUCATION            + " TEXT,"
     + DBSchema.COLUMN_NAME_EXPERIENCE           + " TEXT,"
     + DBSchema.COLUMN_NAME_IS_PROVIDE           + " VARCHAR(1) NOT NULL,"
     + DBSchema.COLUMN_NAME_PHOTO_URL            + " VARCHAR(50),"
     + DBSchema.COLUMN_NAME_IS_UPDATE            + " INTEGER NOT NULL,"
     + DBSchema.COLUMN_NAME_IS_DC                + " INTEGER NOT NULL )";
	
	/**
	 * 刪除醫生資料表
	 */
	private static final String SQL_DELETE_DOCTORS = 
		"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_DOCTORS;

	//*********************** (SQL) 醫生資料(2) *******************************//
		/**
		 * 產生醫生資料，若存在則不重建
		 */
		
		 private static final String SQL_CREATE_CATHAYHOSPITAL_DOCTORS_2 = "CREATE TABLE IF NOT EXISTS "
	     + DBSchema.TABLE_NAME_DOCTORS_V2
	     + " ("
	     + DBSchema._ID                                  + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	     + DBSchema.COLUMN_NAME_DIVISION_NO            + " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_COST_NO              	+ " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_COST_NAME            	+ " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_DR_No             + " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_DR_NAME           + " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_DR_JOB_TITLE         + " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_PRESENT_JOB           + " VARCHAR(20) NOT NULL,"
	     + DBSchema.COLUMN_NAME_MEDICSL_EP             + " VARCHAR(200) NOT NULL,"
	     + DBSchema.COLUMN_NAME_RANK             	+ " VARCHAR(10) NOT NULL,"
	     + DBSchema.COLUMN_NAME_PHOTO_URL             + " VARCHAR(200) NOT NULL )";

	//*********************** (SQL) 症狀對應科別 *******************************//
	/**
	 * 產生「症狀對應科別」資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_CATHAYHOSPITAL_INDICATION = 
		"CREATE TABLE IF NOT EXISTS " +
		DBSchema.TABLE_NAME_INDICATION + " (" +
		DBSchema._ID 				+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
		DBSchema.COLUMN_NAME_DIVISION_NO + " VARCHAR(3) NOT NULL," +
		DBSchema.COLUMN_NAME_SYMPTOM_NO + " INTEGER NOT NULL," +
		DBSchema.COLUMN_NAME_SYMPTOM_NANE + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_FIRST_COST_NO + " VARCHAR(5) NOT NULL," +
		DBSchema.COLUMN_NAME_FIRST_COST_NAME + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_SECOND_COST_NO + " VARCHAR(5) NOT NULL," +
		DBSchema.COLUMN_NAME_SECOND_COST_NAME + " VARCHAR(10)," +
		DBSchema.COLUMN_NAME_THIRD_COST_NO + " VARCHAR(5) NOT NULL," +
		DBSchema.COLUMN_NAME_THIRD_COST_NAME + " VARCHAR(10) )";

	/**
	 * 刪除「症狀對應科別」資料表
	 */
	private static final String SQL_DELETE_INDICATION = 
		"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_INDICATION;

	//*********************** (SQL) motto *******************************//
	/**
	 * 產生「醫師名言」資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_CATHAYHOSPITAL_MOTTO = 
		"CREATE TABLE IF NOT EXISTS " +
		DBSchema.TABLE_NAME_MOTTO + " (" +
		DBSchema._ID 				+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
		DBSchema.COLUMN_NAME_COST_NAME + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_CATEGORY + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_EMP_NO + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_EMP_NAME + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_SENTENCE + " VARCHAR(50) NOT NULL," +
		DBSchema.COLUMN_NAME_ISUPDATE + " INTEGER NOT NULL," +
		DBSchema.COLUMN_NAME_ISDC + " INTEGER NOT NULL )";

	/**
	 * 刪除「醫師名言」資料表
	 */
	private static final String SQL_DELETE_MOTTO = 
		"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_MOTTO;

	//*********************** (SQL) patient *******************************//
	/**
	 * 產生「看診者」資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_CATHAYHOSPITAL_PATIENT = 
		"CREATE TABLE IF NOT EXISTS " +
		DBSchema.TABLE_NAME_PATIENT + " (" +
		DBSchema._ID 				+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
		DBSchema.COLUMN_NAME_PATIENT_NO + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_PATIENT_NAME + " VARCHAR(10) NOT NULL," +
		DBSchema.COLUMN_NAME_CHART_NO + " TEXT )";

	/**
	 * 刪除「看診者」資料表
	 */
	private static final String SQL_DELETE_PATIENT = 
		"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_PATIENT;
	
	//*********************** (SQL) cost_introduction *******************************//
	/**
	 * 產生「科別介紹」資料表，若存在則不重建
	 */
		private static final String SQL_CREATE_COST_INTRODUCTION = 
		"CREATE TABLE IF NOT EXISTS " + 
		DBSchema.TABLE_NAME_COST_INTRODUCTION + " (" + 
		DBSchema.COLUMN_NAME_DIVISION_NO + " VARCHAR(3) NOT NULL," 
		+ DBSchema.COLUMN_NAME_COST_NO + " VARCHAR(5) NOT NULL," 
		+ DBSchema.COLUMN_NAME_COST_NAME + " VARCHAR(10) NOT NULL," 
		+ DBSchema.COLUMN_NAME_INTRODUCTION + " VARCHAR(200) NOT NULL,"
		+ DBSchema.COLUMN_NAME_ISUPDATE + " INTEGER NOT NULL,"
		+ DBSchema.COLUMN_NAME_ISDC    + " INTEGER NOT NULL )";
		
	/**
	 * 刪除「科別介紹」參考資料表
	 */
		private static final String SQL_DELETE_COST_INTRODUCTION = 
	"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_COST_INTRODUCTION;
	
	//*********************** (SQL) city_region *****************************//
	/**
	 * 產生「縣市區域」資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_CITY_REGION = 
			
	"CREATE TABLE IF NOT EXISTS " + 
	DBSchema.TABLE_NAME_CITY_REGION + " (" + 	
	DBSchema._ID    + " INTEGER PRIMARY KEY AUTOINCREMENT," +
	DBSchema.COLUMN_NAME_CITY_NO     + " INTEGER NOT NULL," +
	DBSchema.COLUMN_NAME_CITY_NAME   + " VARCHAR(10) NOT NULL," +
	DBSchema.COLUMN_NAME_REGION_NO   + " INTEGER NOT NULL," +
	DBSchema.COLUMN_NAME_REGION_NAME + " VARCHAR(10) NOT NULL )";
	
	/**
	 * 刪除「縣市區域」資料表
	 */
	private static final String SQL_DELETE_CITY_REGION = 
			
			"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_CITY_REGION;
	
	//*********************** (SQL) education_medicine *****************************//
	/**
	 * 產生「藥物影像」資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_MEDICINE = "CREATE  TABLE if not exists "
			+ "education_medicine"
			+ "("
			+ DB_MedicineSchema.COLUMN_ID + " INTEGER PRIMARY KEY  NOT NULL , "
			+ DB_MedicineSchema.COLUMN_CLASSNO
			+ " VARCHAR(20) NOT NULL , "
			+ DB_MedicineSchema.COLUMN_CLASSNAME
			+ " VARCHAR(20), "
			+ DB_MedicineSchema.COLUMN__TITLE
			+ " VARCHAR(50), "
			+ DB_MedicineSchema.COLUMN__TitleENG
			+ " VARCHAR(50), "
			+ DB_MedicineSchema.COLUMN__IMAGEURL
			+ " VARCHAR(50), "
			+ DB_MedicineSchema.COLUMN__VIDEOURL
			+ " VARCHAR(50), "
			+ DB_MedicineSchema.COLUMN__ISUPDATE
			+ " VARCHAR(10), "
			+ DB_MedicineSchema.COLUMN__ISDC + " VARCHAR(10))";

	/**
	 * 刪除「藥物影像」參考資料表
	 */
	private static final String SQL_DELETE_MEDICINE = "DROP TABLE IF EXISTS education_medicine";

			//*********************** (SQL) inspect_description *****************************//
			/**
			 * 產生「檢驗表單下載」資料表，若存在則不重建
			 */
			private static final String SQL_CREATE_INSPECTDESCRIPTION = "CREATE  TABLE if not exists "
					+ "inspect_description"
					+ "("
					+ DB_InspectDescription.COLUMN__CSNO
					+ " VARCHAR(20) NOT NULL , "
					+ DB_InspectDescription.COLUMN__CSNAME
					+ " VARCHAR(20), "
					+ DB_InspectDescription.COLUMN__CSURL
					+ " VARCHAR(50), "
					+ DB_InspectDescription.COLUMN__ISUPDATE
					+ " VARCHAR(10), "
					+ DB_InspectDescription.COLUMN__ISDC
					+ " VARCHAR(10))";

			/**
			 * 刪除「檢驗表單下載」參考資料表
			 */
			private static final String SQL_DELETE_INSPECTDESCRIPTION = "DROP TABLE IF EXISTS inspect_description";

	//宣告此建構子
	public CathayHospitalDBHelper(Context context)
	{
		// Passes a null CursorFactory and version 1. SQLiteOpenHelper opens or creates db.sqlite
		// lazily, on the first getReadableDatabase or getWritableDatabase call. It runs onCreate
		// only when the database is new, so editing the CREATE strings does not change tables
		// already on a device.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	//覆寫此方法，建立相關的資料表
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//SQL資料表建立
		db.execSQL(SQL_CREATE_CATHAYHOSPITAL_DOCTORS);
		// Every statement uses IF NOT EXISTS and no table refers to another, so the order of these
		// calls does not matter. SQL_CREATE_ARTICLE, SQL_CREATE_HOTARTICLE and
		// SQL_CREATE_COSTNO_REFERENCE are declared near the end of the class. Static string
		// constants are set before any instance method runs, so their later position in the file
		// has no effect here.
		db.execSQL(SQL_CREATE_CATHAYHOSPITAL_MOTTO);
		db.execSQL(SQL_CREATE_CATHAYHOSPITAL_INDICATION);
		db.execSQL(SQL_CREATE_CATHAYHOSPITAL_PATIENT);
		db.execSQL(SQL_CREATE_COST_INTRODUCTION);
		db.execSQL(SQL_CREATE_CITY_REGION);
		db.execSQL(SQL_CREATE_COST_CLASSIFICATION);
		db.execSQL(SQL_CREATE_BRANCH);
		db.execSQL(SQL_CREATE_ARTICLE);
		db.execSQL(SQL_CREATE_HOTARTICLE);
		db.execSQL(SQL_CREATE_MEDICINE);
		db.execSQL(SQL_CREATE_INSPECTDESCRIPTION);
		// doctors_v2 sits beside doctors, and the two are read by different methods.
		// selectDoctorsById, selectDoctors and the three-argument selectDoctorsByDrNo read
		// doctors_v2. The New variants and the two-argument selectDoctorsByDrNo read doctors.
		db.execSQL(SQL_CREATE_CATHAYHOSPITAL_DOCTORS_2);
		 // costno_reference has no primary key and no unique constraint, so several rows may share
		 // one fixcostno; getCostReference then keeps the last of them it reads.
		 db.execSQL(SQL_CREATE_COSTNO_REFERENCE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	//*********************** (SQL) motto *****************************************//
	// 隨機取出一筆名言
	public MottoModel selectMotto()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The limit goes in through the orderBy argument. query() appends that text after ORDER
		// BY, giving ORDER BY RANDOM() limit 1, so SQLite returns at most one row picked at
		// random. With an empty motto table there is no row and the method returns null.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_MOTTO,
				new String[]{DBSchema.COLUMN_NAME_COST_NAME,
						DBSchema.COLUMN_NAME_EMP_NO,
						DBSchema.COLUMN_NAME_EMP_NAME,
						DBSchema.COLUMN_NAME_CATEGORY,
						DBSchema.COLUMN_NAME_SENTENCE,
						DBSchema.COLUMN_NAME_ISUPDATE,
						DBSchema.COLUMN_NAME_ISDC
						},
				null, null, null, null, "RANDOM() limit 1");

		MottoModel motto = null;
		if (cursor != null)
		{
			// Runs at most once because of the limit. The loop form also covers an empty table
			// without a separate moveToFirst check.
			while (cursor.moveToNext())
			{
				motto = new MottoModel();
				motto.setEmp_no(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EMP_NO)));
				motto.setEmp_name(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EMP_NAME)));
				motto.setCategory(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_CATEGORY)));
				motto.setCost_name(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
				motto.setSentence(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SENTENCE)));
			}
			cursor.close();
		}
		// Closes the connection the helper handed out; the next call to getReadableDatabase opens
		// it again.
		db.close();

		return motto;
	}
	
	//*********************** (SQL) Med_Registration  *****************************************//	
	public List<DoctorDataModel> selectDoctorsById(Context context, GetFindDivisionTask.Result.Data  id)
	{
		List<DoctorDataModel> results = new ArrayList<DoctorDataModel>();
		// Default division for any preference value that matches none of the eight cases below.
		String divisionNo = "001";

		// Precondition: the saved favourite hospital must not be null, because a switch on a null
		// String throws NullPointerException.
		String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);
		
		// Both the digit key and the letter key of a branch map to the same division: "0"/"A" to
		// "001", "1"/"C" to "003", "2"/"D" to "004", "3"/"E" to "005". For example, a saved "D"
		// gives "004". An unlisted value such as "B" hits no case and keeps "001".
		switch (FavoriteHospital) 
		{
		case "0":
		case "A":	
			divisionNo = "001";
			break;
		case "1":
		case "C":	
			divisionNo = "003";
			break;
		case "2":
		case "D":	
			divisionNo = "004";
			break;
		case "3":
		case "E":	
			divisionNo = "005";
			break;
		}

		SQLiteDatabase db = this.getReadableDatabase();		
		// Filters doctors_v2 by the department id in the Data object and by the mapped division.
		// rank is declared VARCHAR, which gives it TEXT affinity, so ORDER BY rank compares
		// strings: "10" sorts before "9".
		Cursor cursor = db.query(DBSchema.TABLE_NAME_DOCTORS_V2,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						     DBSchema.COLUMN_NAME_COST_NO,
						     DBSchema.COLUMN_NAME_COST_NAME,
						     DBSchema.COLUMN_NAME_DR_NAME,
						     DBSchema.COLUMN_NAME_DR_No,
						     DBSchema.COLUMN_NAME_MEDICSL_EP,
						     DBSchema.COLUMN_NAME_PRESENT_JOB,
						     DBSchema.COLUMN_NAME_DR_JOB_TITLE,
						     DBSchema.COLUMN_NAME_RANK,
						     DBSchema.COLUMN_NAME_PHOTO_URL
						},
						DBSchema.COLUMN_NAME_COST_NO + " = ?" + " AND " +
							DBSchema.COLUMN_NAME_DIVISION_NO + " = ?",
						new String[] { id.getDeptID() , divisionNo },null, null,
						DBSchema.COLUMN_NAME_RANK);

		// query() returns a Cursor even when no rows match. An empty result skips the loop, so the
		// method returns an empty list, never null.
		while(cursor.moveToNext())
		{
			
			// Builds a fresh model for each row, so the list holds one entry per matching row, in
			// rank order.
			DoctorDataModel item = new DoctorDataModel();
			item.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
			item.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
			item.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
			item.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
			item.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
			item.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
			item.setDrName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_NAME)));
			item.setDrJobTitle(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_JOB_TITLE)));
			item.setRank(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_RANK)));
			item.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
				results.add(item);	
		}
		
		cursor.close();
		db.close();
		return results;
	}
	
	/**
	 * Uses the same branch mapping and filter as selectDoctorsById but reads the doctors table
	 * instead of doctors_v2. It orders by drName, so doctors come out by their name string rather
	 * than by rank.
	 */
	public List<DoctorDataModel> selectDoctorsByIdNew(Context context, GetFindDivisionTask.Result.Data  id)
	{
		List<DoctorDataModel> results = new ArrayList<DoctorDataModel>();
		String divisionNo = "001";

		String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);

		// Same mapping as in selectDoctorsById; a null preference throws NullPointerException at
		// this switch.
		switch (FavoriteHospital)
		{
			case "0":
			case "A":
				divisionNo = "001";
				break;
			case "1":
			case "C":
				divisionNo = "003";
				break;
			case "2":
			case "D":
				divisionNo = "004";
				break;
			case "3":
			case "E":
				divisionNo = "005";
				break;
		}

		SQLiteDatabase db = this.getReadableDatabase();
		// costNo is compared with getDeptID(), so the Data object's department id must use the
		// same codes as the table's cost numbers for any row to match.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_DOCTORS,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_COST_NO,
						DBSchema.COLUMN_NAME_COST_NAME,
						DBSchema.COLUMN_NAME_DR_NAME,
						DBSchema.COLUMN_NAME_DR_No,
						DBSchema.COLUMN_NAME_MEDICSL_EP,
						DBSchema.COLUMN_NAME_PRESENT_JOB,
						DBSchema.COLUMN_NAME_DR_JOB_TITLE,
						DBSchema.COLUMN_NAME_RANK,
						DBSchema.COLUMN_NAME_PHOTO_URL
				},
				DBSchema.COLUMN_NAME_COST_NO + " = ?" + " AND " +
						DBSchema.COLUMN_NAME_DIVISION_NO + " = ?",
				new String[] { id.getDeptID() , divisionNo },null, null,
				DBSchema.COLUMN_NAME_DR_NAME);

		while(cursor.moveToNext())
		{

			DoctorDataModel item = new DoctorDataModel();
			item.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
			item.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
			item.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
			item.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
			item.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
			item.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
			item.setDrName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_NAME)));
			item.setDrJobTitle(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_JOB_TITLE)));
			item.setRank(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_RANK)));
			item.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
			results.add(item);
		}

		cursor.close();
		db.close();
		return results;
	}
	
	/**
	 * Lists the departments of the favourite branch from cost_classification, one entry per cost
	 * number, each with its department group id and name.
	 */
	public List<GetFindDivisionTask.Result.Data> selectDivisionAndCost(Context context)
	{
		List<GetFindDivisionTask.Result.Data> results = new ArrayList<GetFindDivisionTask.Result.Data>();
		String divisionNo = "001";

		String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);
		
		// Same digit/letter to division mapping as in selectDoctorsById, with the same non-null
		// precondition.
		switch (FavoriteHospital) 
		{
		case "0":
		case "A":	
			divisionNo = "001";
			break;
		case "1":
		case "C":	
			divisionNo = "003";
			break;
		case "2":
		case "D":	
			divisionNo = "004";
			break;
		case "3":
		case "E":	
			divisionNo = "005";
			break;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// Grouping by costNo folds repeated rows for one department into one. With GROUP BY and no
		// aggregate, SQLite takes the other columns from one row of the group, so if two rows
		// share a costNo but carry different group names, only one name survives. No orderBy is
		// given, so the list keeps whatever order SQLite returns.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_COST_CLASSIFICATION,
				new String[]{DBSchema.COLUMN_NAME_COST_NO,
						     DBSchema.COLUMN_NAME_COST_NAME,
						     DBSchema.COLUMN_NAME_DEPTGROUP_ID,
						     DBSchema.COLUMN_NAME_DEPTGROUP_NAME
						},
						DBSchema.COLUMN_NAME_DIVISION_NO + " = ?",
				new String[] { divisionNo }, DBSchema.COLUMN_NAME_COST_NO, null, null);

		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				
				// The four-argument Data constructor takes cost number, cost name, group id and
				// group name in that order. Swapping these getString calls would put one value in
				// another's field.
				GetFindDivisionTask.Result.Data item = new GetFindDivisionTask.Result.Data(
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)),
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)),
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DEPTGROUP_ID)),
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DEPTGROUP_NAME)));
				results.add(item);
			}
			cursor.close();
		}
		db.close();
			
		return results;
		
	}
	// 查詢目前分院的科別，依科別群組與科別排序
	public List<GetFindDivisionTask.Result.Data> selectDivision(Context context)
	{
		List<GetFindDivisionTask.Result.Data> results = new ArrayList<GetFindDivisionTask.Result.Data>();
		String divisionNo = "";
		
		// The branch mapping runs only when a favourite hospital is stored. This check keeps a
		// null String away from the switch, which would otherwise throw NullPointerException.
		if(SharedPreferencesUtils.getFavoriteHospital(context) != null)
		{
			String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);
			// Set to the main division before the switch, so an unlisted preference value still
			// filters by "001".
			divisionNo = "001";
			switch (FavoriteHospital) 
			{
			case "0":
			case "A":	
				divisionNo = "001";
				break;
			case "1":
			case "C":	
				divisionNo = "003";
				break;
			case "2":
			case "D":	
				divisionNo = "004";
				break;
			case "3":
			case "E":	
				divisionNo = "005";
				break;
			}	
		}
		
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// Works like selectDivisionAndCost but also fetches deptID, so rows can be sorted by
		// department group and then by department id. deptID serves only that ordering and is not
		// passed into the Data object.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_COST_CLASSIFICATION,
				new String[]{DBSchema.COLUMN_NAME_COST_NO,
						     DBSchema.COLUMN_NAME_COST_NAME,
						     DBSchema.COLUMN_NAME_DEPTGROUP_ID,
						     DBSchema.COLUMN_NAME_DEPTGROUP_NAME,
						     DBSchema.COLUMN_NAME_DEPT_ID
						},
						DBSchema.COLUMN_NAME_DIVISION_NO + " = ?",
				new String[] { divisionNo }, DBSchema.COLUMN_NAME_COST_NO, null, DBSchema.COLUMN_NAME_DEPTGROUP_ID + "," + DBSchema.COLUMN_NAME_DEPT_ID);
		
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				GetFindDivisionTask.Result.Data item = new GetFindDivisionTask.Result.Data(
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)),
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)),
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DEPTGROUP_ID)),
						cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DEPTGROUP_NAME)));
				results.add(item);
			}
			cursor.close();
		}
		db.close();
			
		return results;
		
	}
	/**
	 * Searches doctors_v2 in every branch for names that contain drName. Results are ordered by
	 * division number, so each branch's doctors stay together.
	 */
	public List<DoctorDataModel> selectDoctors(Context context , String drName)
	{
		List<DoctorDataModel> results = new ArrayList<DoctorDataModel>();
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// drName is wrapped in % on both sides and sent as a bind argument, not spliced into the
		// SQL text. Any % or _ inside it still works as a LIKE wildcard, so searching "_" matches
		// every non-empty name. SQLite's LIKE ignores case only for ASCII letters.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_DOCTORS_V2,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						     DBSchema.COLUMN_NAME_COST_NO,
						     DBSchema.COLUMN_NAME_COST_NAME,
						     DBSchema.COLUMN_NAME_DR_NAME,
						     DBSchema.COLUMN_NAME_DR_No,
						     DBSchema.COLUMN_NAME_MEDICSL_EP,
						     DBSchema.COLUMN_NAME_PRESENT_JOB,
						     DBSchema.COLUMN_NAME_DR_JOB_TITLE,
						     DBSchema.COLUMN_NAME_RANK,
						     DBSchema.COLUMN_NAME_PHOTO_URL
						},
				DBSchema.COLUMN_NAME_DR_NAME + " LIKE ? ",
				new String[] {"%" + drName + "%"}, null, null,
				DBSchema.COLUMN_NAME_DIVISION_NO);
		
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				DoctorDataModel item = new DoctorDataModel();
				item.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
				item.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
				item.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
				item.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
				item.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
				item.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
				item.setDrName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_NAME)));
				item.setDrJobTitle(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_JOB_TITLE)));
				item.setRank(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_RANK)));
				item.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
					results.add(item);	
			}
			cursor.close();
		}
		db.close();
			
		return results;
		
	}
	/**
	 * Runs the name search on the doctors table and returns List<Object>. Every element is a
	 * DoctorDataModel, so callers must cast each item.
	 */
	public List<Object> selectDoctorsNew(Context context , String drName)
	{
		List<Object> results = new ArrayList<Object>();
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// Grouping by drNo gives one row per doctor number, so a doctor listed under several
		// departments appears once. The department fields come from one of that doctor's rows.
		// There is no ORDER BY.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_DOCTORS,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						     DBSchema.COLUMN_NAME_COST_NO,
						     DBSchema.COLUMN_NAME_COST_NAME,
						     DBSchema.COLUMN_NAME_DR_NAME,
						     DBSchema.COLUMN_NAME_DR_No,
						     DBSchema.COLUMN_NAME_MEDICSL_EP,
						     DBSchema.COLUMN_NAME_PRESENT_JOB,
						     DBSchema.COLUMN_NAME_DR_JOB_TITLE,
						     DBSchema.COLUMN_NAME_RANK,
						     DBSchema.COLUMN_NAME_PHOTO_URL
						},
				DBSchema.COLUMN_NAME_DR_NAME + " LIKE ? ",
				new String[] {"%" + drName + "%"}, DBSchema.COLUMN_NAME_DR_No, null,
				null);
		
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				DoctorDataModel item = new DoctorDataModel();
				item.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
				item.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
				item.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
				item.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
				item.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
				item.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
				item.setDrName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_NAME)));
				item.setDrJobTitle(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_JOB_TITLE)));
				item.setRank(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_RANK)));
				item.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
					results.add(item);	
			}
			cursor.close();
		}
		db.close();
			
		return results;
		
	}
	/**
	 * Looks up one doctor in doctors_v2 by doctor number and division. The result is never null:
	 * with no match the caller gets a DoctorDataModel whose fields were never set.
	 */
	public DoctorDataModel selectDoctorsByDrNo(Context context , String divisionNo , String drNo)
	{
		DoctorDataModel results = new DoctorDataModel();
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.query(DBSchema.TABLE_NAME_DOCTORS_V2,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						     DBSchema.COLUMN_NAME_COST_NO,
						     DBSchema.COLUMN_NAME_COST_NAME,
						     DBSchema.COLUMN_NAME_DR_NAME,
						     DBSchema.COLUMN_NAME_DR_No,
						     DBSchema.COLUMN_NAME_MEDICSL_EP,
						     DBSchema.COLUMN_NAME_PRESENT_JOB,
						     DBSchema.COLUMN_NAME_DR_JOB_TITLE,
						     DBSchema.COLUMN_NAME_RANK,
						     DBSchema.COLUMN_NAME_PHOTO_URL
						},
				DBSchema.COLUMN_NAME_DR_No + " = ?" + " AND " +
				DBSchema.COLUMN_NAME_DIVISION_NO + " = ? ",
				new String[] { drNo , divisionNo }, null,
				null, null);
		
		// If several rows match, for example one doctor in two departments of one branch, each
		// pass overwrites every field, so the last row read wins.
		while (cursor.moveToNext())
		{
			results.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
			results.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
			results.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
			results.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
			results.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
			results.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
			results.setDrName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_NAME)));
			results.setDrJobTitle(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_JOB_TITLE)));
			results.setRank(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_RANK)));
			results.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
		}
		cursor.close();
		db.close();
			
		return results;
		
	}
	
	/**
	 * Same contract as the three-argument selectDoctorsByDrNo, but reads the doctors table instead
	 * of doctors_v2.
	 */
	public DoctorDataModel selectDoctorsByDrNoNew(Context context , String divisionNo , String drNo)
	{
		DoctorDataModel results = new DoctorDataModel();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DBSchema.TABLE_NAME_DOCTORS,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_COST_NO,
						DBSchema.COLUMN_NAME_COST_NAME,
						DBSchema.COLUMN_NAME_DR_NAME,
						DBSchema.COLUMN_NAME_DR_No,
						DBSchema.COLUMN_NAME_MEDICSL_EP,
						DBSchema.COLUMN_NAME_PRESENT_JOB,
						DBSchema.COLUMN_NAME_DR_JOB_TITLE,
						DBSchema.COLUMN_NAME_RANK,
						DBSchema.COLUMN_NAME_PHOTO_URL
				},
				DBSchema.COLUMN_NAME_DR_No + " = ?" + " AND " +
						DBSchema.COLUMN_NAME_DIVISION_NO + " = ? ",
				new String[] { drNo , divisionNo }, null,
				null, null);

		// Overwrites the same object on each pass, so the last matching row supplies the values;
		// with no match the fields stay at their defaults.
		while (cursor.moveToNext())
		{
			results.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
			results.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
			results.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
			results.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
			results.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
			results.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
			results.setDrName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_NAME)));
			results.setDrJobTitle(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_JOB_TITLE)));
			results.setRank(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_RANK)));
			results.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
		}
		cursor.close();
		db.close();

		return results;

	}

	/**
	 * This two-argument overload matches drNo in the doctors table with no division filter. It
	 * returns the full profile, including education, experience, sex and the update flags.
	 */
	public DoctorDataModel selectDoctorsByDrNo(Context context , String drNo)
	{
		
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// The projection must name every column read below. getColumnIndex returns -1 for a column
		// that is not in the projection, and getString(-1) then throws.
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_DOCTORS,
						 new String[] { DBSchema.COLUMN_NAME_DIVISION_NO,
						 			 	DBSchema.COLUMN_NAME_COST_NO,
						 			 	DBSchema.COLUMN_NAME_COST_NAME,
						 			 	DBSchema.COLUMN_NAME_EMP_NO,
						 			 	DBSchema.COLUMN_NAME_EMP_NAME,
						 			 	DBSchema.COLUMN_NAME_EMP_NAME_E,
						 			 	DBSchema.COLUMN_NAME_EMPSEX,
						 			 	DBSchema.COLUMN_NAME_DR_No,
						 			 	DBSchema.COLUMN_NAME_MEDICSL_EP,
						 			 	DBSchema.COLUMN_NAME_PRESENT_JOB,
						 			 	DBSchema.COLUMN_NAME_EDUCATION,
						 			 	DBSchema.COLUMN_NAME_EXPERIENCE,
						 			 	DBSchema.COLUMN_NAME_IS_PROVIDE,
						 			 	DBSchema.COLUMN_NAME_PHOTO_URL,
						 			 	DBSchema.COLUMN_NAME_IS_UPDATE,
						 			 	DBSchema.COLUMN_NAME_IS_DC
						 			 },
						 			 DBSchema.COLUMN_NAME_DR_No + " = ?  " ,
						 			 new String[] { drNo },
						 			 null,
						 			 null,
						 			 null);	
		
		DoctorDataModel doctor = new DoctorDataModel();
		// A drNo found in several branches gives several rows. The loop keeps overwriting one
		// object, so the last row read wins, and an unknown drNo returns an empty model.
		while(cursor.moveToNext())
		{
			doctor.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
			doctor.setCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
			doctor.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
			doctor.setEmpNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EMP_NO)));
			doctor.setDrNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DR_No)));
			doctor.setEmpName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EMP_NAME)));
			doctor.setEmpsex(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EMPSEX)));
			doctor.setEmpNameE(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EMP_NAME_E)));
			doctor.setMedicalEP(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_MEDICSL_EP)));
			doctor.setPresentJob(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PRESENT_JOB)));
			doctor.setEducation(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EDUCATION)));
			doctor.setExperience(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_EXPERIENCE)));
			doctor.setIsProvide(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_IS_PROVIDE)));
			doctor.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PHOTO_URL)));
			// isupdate and isdc are INTEGER columns in doctors, but they are read with getString,
			// which gives their decimal text: 1 becomes "1".
			doctor.setIsupdate(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_IS_UPDATE)));
			doctor.setIsdc(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_IS_DC)));
		}
		
		cursor.close();
		db.close();
		return doctor;
	}

	//*********************** (SQL) patient *****************************************//
	public void insertPatientData(User.Result.DataBean data)
	{
		// A writable handle also creates db.sqlite and its tables through onCreate if this is the
		// first access.
		SQLiteDatabase db = getWritableDatabase();
		// Only patientNo and patientName are set. chartNo may be null and stays NULL, and _id is
		// assigned by AUTOINCREMENT.
		ContentValues values = new ContentValues();
		values.put(DBSchema.COLUMN_NAME_PATIENT_NO, data.getId());
		values.put(DBSchema.COLUMN_NAME_PATIENT_NAME, data.getName());
		// patientNo has no UNIQUE constraint, so inserting the same member twice stores two rows.
		// insert() returns -1 rather than throwing when a NOT NULL column such as patientName gets
		// null.
		db.insert(DBSchema.TABLE_NAME_PATIENT, null, values);
	}

	public void deletePatientData(PatientProfile profile)
	{
		// Deletes every row with this patient number, so duplicates from repeated inserts are all
		// removed in one call.
		getWritableDatabase().delete(DBSchema.TABLE_NAME_PATIENT,
				DBSchema.COLUMN_NAME_PATIENT_NO + " = ?",
				new String[] { profile.getPatientId() });
	}

	//幫忙選出人
	public PatientProfile selectCheckPatientById(String id)
	{
		// Stays null when no row matches. If the id has duplicate rows, the profile is rebuilt for
		// each one and the last one read is returned.
		PatientProfile profile = null;
		
		SQLiteDatabase db = this.getReadableDatabase();	
		Cursor cursor = db.query(DBSchema.TABLE_NAME_PATIENT,
				new String[] { DBSchema.COLUMN_NAME_PATIENT_NO, DBSchema.COLUMN_NAME_PATIENT_NAME, DBSchema.COLUMN_NAME_CHART_NO },
				DBSchema.COLUMN_NAME_PATIENT_NO + " = ? ",
				new String[] { id },
				null, null, null);
		
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				profile = new PatientProfile();
				profile.setPatientId(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PATIENT_NO)));
				profile.setPatientName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PATIENT_NAME)));
				profile.setChartNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_CHART_NO)));
			}
			cursor.close();
		}
		db.close();
		
		return profile;
	}

	/**
	 * Returns every stored patient number, duplicates included. There is no ORDER BY, so the order
	 * is whatever SQLite gives.
	 */
	public List<String> selectPatientId()
	{
		List<String> results = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();	
		Cursor cursor = db.query(DBSchema.TABLE_NAME_PATIENT,
				new String[] { DBSchema.COLUMN_NAME_PATIENT_NO },
				null, null,
				null, null, null);
		
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				String patientId = (cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_PATIENT_NO)));
				results.add(patientId);
			}
			cursor.close();
		}
		db.close();
		
		return results;
	}
	// 指定的看診者排在最前面，其餘依序列出
	public ArrayList<PatientProfile> selectPatientData(String u_Id) {
		ArrayList<PatientProfile> profiles = new ArrayList<PatientProfile>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] cols = new String[] { DBSchema.COLUMN_NAME_PATIENT_NO,
				DBSchema.COLUMN_NAME_PATIENT_NAME,
				DBSchema.COLUMN_NAME_CHART_NO };

		
		String sql = "SELECT  * FROM ";		
		// Builds SELECT * FROM patient WHERE patientNo = ? UNION ALL SELECT * FROM patient WHERE
		// patientNo <> ?, reusing the prefix already held in sql. The two halves cannot overlap,
		// so each row appears once. With rows A, B and C and u_Id "B", the first SELECT yields B
		// and the second yields A and C.
		sql += DBSchema.TABLE_NAME_PATIENT + " WHERE " +  DBSchema.COLUMN_NAME_PATIENT_NO + " = ? UNION ALL " + sql + DBSchema.TABLE_NAME_PATIENT + " WHERE " +  DBSchema.COLUMN_NAME_PATIENT_NO + " <> ?";
		
		// The same id is bound twice, once for each placeholder. The extra _id column brought in
		// by SELECT * is simply not read.
		Cursor cursor = db.rawQuery(sql, new String[] { u_Id, u_Id });

		PatientProfile profile;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				profile = new PatientProfile();

				profile.setPatientId(cursor.getString(cursor
						.getColumnIndex(DBSchema.COLUMN_NAME_PATIENT_NO)));
				profile.setPatientName(cursor.getString(cursor
						.getColumnIndex(DBSchema.COLUMN_NAME_PATIENT_NAME)));
				profile.setChartNo(cursor.getString(cursor
						.getColumnIndex(DBSchema.COLUMN_NAME_CHART_NO)));

				profiles.add(profile);
			}
			cursor.close();
		}
		db.close();

		return profiles;
	}

	/**
	 * 依科別名稱查出對應的科別代碼
	 */
	public GetFindDivisionTask.Result.Data selectDivisionByName(Context context, String costName)
	{	
		// Stays null when no indication row of the branch names costName in any of its three
		// department slots.
		GetFindDivisionTask.Result.Data result = null;
		String divisionNo = "001";

		String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);
		
		// Same mapping as in selectDoctorsById; the favourite-hospital preference must not be null
		// here.
		switch (FavoriteHospital) 
		{
		case "0":
		case "A":	
			divisionNo = "001";
			break;
		case "1":
		case "C":	
			divisionNo = "003";
			break;
		case "2":
		case "D":	
			divisionNo = "004";
			break;
		case "3":
		case "E":	
			divisionNo = "005";
			break;
		}

		SQLiteDatabase db = this.getReadableDatabase();
		// The WHERE clause keeps only the branch's rows in which costName equals the first, second
		// or third cost name. Every row that reaches the loop therefore matches at least one slot.
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_INDICATION,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_SYMPTOM_NO,
						DBSchema.COLUMN_NAME_SYMPTOM_NANE,
						DBSchema.COLUMN_NAME_FIRST_COST_NO,
						DBSchema.COLUMN_NAME_FIRST_COST_NAME,
						DBSchema.COLUMN_NAME_SECOND_COST_NO,
						DBSchema.COLUMN_NAME_SECOND_COST_NAME,
						DBSchema.COLUMN_NAME_THIRD_COST_NO,
						DBSchema.COLUMN_NAME_THIRD_COST_NAME
						},
				DBSchema.COLUMN_NAME_DIVISION_NO + " = ?" +" AND (" + DBSchema.COLUMN_NAME_FIRST_COST_NAME + " =?" + " OR " + DBSchema.COLUMN_NAME_SECOND_COST_NAME + " = ?" + " OR " + DBSchema.COLUMN_NAME_THIRD_COST_NAME + " =?)",
				new String[] { divisionNo, costName , costName , costName },
				null, null, null);

		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				// Checks the slots in order, first, second, third, and takes the first that
				// matches. firstCostName is NOT NULL, so calling equals on it works.
				// secondCostName may be NULL, so that test is written costName.equals(...). The
				// third branch runs only when the first two failed, and the WHERE clause then
				// guarantees thirdCostName equals costName. Example: first "X", second NULL, third
				// "Y" with costName "Y" builds Data from thirdCostNo.
				if(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FIRST_COST_NAME)).equals(costName))
				{
					// The two-argument Data holds only the cost number and name. When several rows
					// match, each overwrites result, so the last row read decides which department
					// is returned.
					result = new GetFindDivisionTask.Result.Data(
							cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FIRST_COST_NO)),
							cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FIRST_COST_NAME)));
				}
				else if(costName.equals(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SECOND_COST_NAME))))
				{
					result = new GetFindDivisionTask.Result.Data(
							cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SECOND_COST_NO)),
							cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SECOND_COST_NAME)));
				}
				else if(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_THIRD_COST_NAME)).equals(costName))
				{
					result = new GetFindDivisionTask.Result.Data(
							cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_THIRD_COST_NO)),
							cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_THIRD_COST_NAME)));
				}
			}
			cursor.close();
		}
		db.close();
		
		return result;
	}




	public ArrayList<SymptomData> selectIndication(Context context)
	{
		ArrayList<SymptomData> results = new ArrayList<SymptomData>();
		
		// Returns an empty list, rather than picking a branch, when no favourite hospital is
		// saved. This also keeps the switch below from receiving a null String.
		if (SharedPreferencesUtils.getFavoriteHospital(context) == null)
		{
			return results;
		}
		// Default for preference values outside the eight cases listed.
		String divisionNo = "001";
		
		String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);
		
		switch (FavoriteHospital) 
		{
		case "0":
		case "A":	
			divisionNo = "001";
			break;
		case "1":
		case "C":	
			divisionNo = "003";
			break;
		case "2":
		case "D":	
			divisionNo = "004";
			break;
		case "3":
		case "E":	
			divisionNo = "005";
			break;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns every symptom row of the branch in SQLite's own order, each with up to three
		// departments it links to.
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_INDICATION,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_SYMPTOM_NO,
						DBSchema.COLUMN_NAME_SYMPTOM_NANE,
						DBSchema.COLUMN_NAME_FIRST_COST_NO,
						DBSchema.COLUMN_NAME_FIRST_COST_NAME,
						DBSchema.COLUMN_NAME_SECOND_COST_NO,
						DBSchema.COLUMN_NAME_SECOND_COST_NAME,
						DBSchema.COLUMN_NAME_THIRD_COST_NO,
						DBSchema.COLUMN_NAME_THIRD_COST_NAME
				},
				DBSchema.COLUMN_NAME_DIVISION_NO + " = ?",
				new String[] { divisionNo }, null, null, null);

		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				SymptomData data = new SymptomData();

				data.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
				// symptomNo is an INTEGER column read with getString, so SymptomData receives it
				// as decimal text, for example 12 becomes "12".
				data.setSymptomNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SYMPTOM_NO)));
				data.setSymptomName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SYMPTOM_NANE)));
				data.setFirstCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FIRST_COST_NO)));
				data.setFirstCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FIRST_COST_NAME)));
				data.setSecondCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SECOND_COST_NO)));
				// secondCostName and thirdCostName may be NULL in the table, so these setters can
				// receive null.
				data.setSecondCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SECOND_COST_NAME)));
				data.setThirdCostNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_THIRD_COST_NO)));
				data.setThirdCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_THIRD_COST_NAME)));

				results.add(data);
			}
			cursor.close();
		}
		db.close();
		
		return results;
	}

	/**
	 * Filters only on costNo, not on division. If the same cost number has an introduction in
	 * several branches, the last row read supplies the name and text.
	 */
	public CostIntroductionData selectIntroduction(String costnNo)
	{

		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_COST_INTRODUCTION,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_COST_NO,
						DBSchema.COLUMN_NAME_COST_NAME,
						DBSchema.COLUMN_NAME_INTRODUCTION,
						DBSchema.COLUMN_NAME_ISUPDATE,
						DBSchema.COLUMN_NAME_ISDC
						},
				DBSchema.COLUMN_NAME_COST_NO + " = ?",
				new String[] { costnNo },
				null, null, null);

		// Created before the loop and returned even when nothing matches, so callers always get an
		// object; with no row its name and introduction keep their defaults.
		CostIntroductionData data = new CostIntroductionData();
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				data.setCostName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NAME)));
				data.setIntroduction(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_INTRODUCTION)));
			}
			cursor.close();
		}
		db.close();
		
		return data;
	}

	public List<String> getCityList()
	{
		List<String> results = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// Grouping by cityNo gives each city once, although city_region holds one row per region.
		// A city with three regions has three rows and adds one name. There is no ORDER BY.
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_CITY_REGION,
				new String[]{DBSchema.COLUMN_NAME_CITY_NO,
						DBSchema.COLUMN_NAME_CITY_NAME,
						DBSchema.COLUMN_NAME_REGION_NO,
						DBSchema.COLUMN_NAME_REGION_NAME
						},
				null, null, DBSchema.COLUMN_NAME_CITY_NO, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results.add(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_CITY_NAME)));
			}
			cursor.close();
		}
		db.close();
			
		return results;
	}

	public List<String> getRegionListByCityName(String CityName)
	{
		List<String> results = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();		
		// Matches on the city name rather than cityNo, so the argument must equal the stored
		// cityName exactly, as the names from getCityList do.
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_CITY_REGION,
				new String[]{DBSchema.COLUMN_NAME_CITY_NO,
						DBSchema.COLUMN_NAME_CITY_NAME,
						DBSchema.COLUMN_NAME_REGION_NO,
						DBSchema.COLUMN_NAME_REGION_NAME
						},
						DBSchema.COLUMN_NAME_CITY_NAME + " = ?",
						new String[] { CityName },
						null, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results.add(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_REGION_NAME)));
			}
			cursor.close();
		}
		db.close();
		
		return results;
	}

	public BranchModel selectFavoriteBranch(Context context)
	{
		// Stays null when the branch table has no row for the mapped division.
		BranchModel results = null;
		// The preference is read before the switch; a null value would throw NullPointerException
		// when the switch runs.
		String FavoriteHospital = (String) SharedPreferencesUtils.getFavoriteHospital(context);
		String divisionNo = "001";

		// Same digit/letter to division mapping as in selectDoctorsById; unlisted values keep
		// "001".
		switch (FavoriteHospital) 
		{
		case "0":
		case "A":	
			divisionNo = "001";
			break;
		case "1":
		case "C":	
			divisionNo = "003";
			break;
		case "2":
		case "D":	
			divisionNo = "004";
			break;
		case "3":
		case "E":	
			divisionNo = "005";
			break;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_BRANCH,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_FULL_NAME,
						DBSchema.COLUMN_NAME_SHORT_NAME,
						DBSchema.COLUMN_NAME_ADDRESS,
						DBSchema.COLUMN_NAME_TEL,
						DBSchema.COLUMN_NAME_REGISTER_LOCATE,
						DBSchema.COLUMN_NAME_ISUPDATE,
						DBSchema.COLUMN_NAME_ISDC
						},
				DBSchema.COLUMN_NAME_DIVISION_NO + " = ? ",
				new String[] { divisionNo },
				null, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				// A new BranchModel for each row, so with duplicate division rows the last one
				// wins. isupdate and isdc are fetched but not copied.
				results = new BranchModel();
				results.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
				results.setFullName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FULL_NAME)));
				results.setShortName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SHORT_NAME)));
				results.setAddress(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_ADDRESS)));
				results.setTel(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_TEL)));
				results.setRegisterLocate(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_REGISTER_LOCATE)));
			}
			cursor.close();
		}
		db.close();
		
		return results;
	}
    
	
	/**
	 * Lists every branch row with no filter and no ordering; the favourite-hospital preference
	 * plays no part here.
	 */
	public List<BranchModel> getBranchList()
	{
		
		List<BranchModel> results = new ArrayList<BranchModel>();
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_BRANCH,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_FULL_NAME,
						DBSchema.COLUMN_NAME_SHORT_NAME,
						DBSchema.COLUMN_NAME_ADDRESS,
						DBSchema.COLUMN_NAME_TEL,
						DBSchema.COLUMN_NAME_REGISTER_LOCATE,
						
						DBSchema.COLUMN_NAME_ISUPDATE,
						DBSchema.COLUMN_NAME_ISDC
						},
				null, null, null, null, null);
		
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				BranchModel branch = new BranchModel();
				
				branch.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
				branch.setFullName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FULL_NAME)));
				branch.setShortName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SHORT_NAME)));
				branch.setAddress(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_ADDRESS)));
				branch.setTel(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_TEL)));
				branch.setRegisterLocate(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_REGISTER_LOCATE)));
				
				results.add(branch);
			}
			cursor.close();
		}
		db.close();
		
		return results;
		
	}
	/**
	 * Works like selectFavoriteBranch but takes the division number directly. Callers must pass it
	 * in the three-digit form, such as "003", that the switch elsewhere produces.
	 */
	public BranchModel selectBranch(String divisionNo)
	{
		
		BranchModel results = null;
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.query(CathayHospitalDBHelper.DBSchema.TABLE_NAME_BRANCH,
				new String[]{DBSchema.COLUMN_NAME_DIVISION_NO,
						DBSchema.COLUMN_NAME_FULL_NAME,
						DBSchema.COLUMN_NAME_SHORT_NAME,
						DBSchema.COLUMN_NAME_ADDRESS,
						DBSchema.COLUMN_NAME_TEL,
						DBSchema.COLUMN_NAME_REGISTER_LOCATE,
						
						DBSchema.COLUMN_NAME_ISUPDATE,
						DBSchema.COLUMN_NAME_ISDC
						},
				DBSchema.COLUMN_NAME_DIVISION_NO + " = ? ",
				new String[] { divisionNo }, null, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results = new BranchModel();
				results.setDivisionNo(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_DIVISION_NO)));
				results.setFullName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FULL_NAME)));
				results.setShortName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_SHORT_NAME)));
				results.setAddress(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_ADDRESS)));
				results.setTel(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_TEL)));
				results.setRegisterLocate(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_REGISTER_LOCATE)));
			}
			cursor.close();
		}
		db.close();
			
		return results;
		
	}




	public List<EducationArticleModel> getAllArticle()
	{
		List<EducationArticleModel> results = new ArrayList<EducationArticleModel>();
		SQLiteDatabase db = this.getReadableDatabase();
		// distinct is true and groupBy is title, so articles that share a title fold into one row.
		// ORDER BY id DESC then lists the highest id first. id is the INTEGER PRIMARY KEY, so the
		// order is numeric: 12 comes before 9.
		Cursor cursor = db.query(true, DB_ArticleSchema.TABLE_NAME,
				new String[] {
				DB_ArticleSchema.COLUMN_ID,
				DB_ArticleSchema.COLUMN_COSTNO,
				DB_ArticleSchema.COLUMN_CLASSNO,
				DB_ArticleSchema.COLUMN_CLASSNAME,
				DB_ArticleSchema.COLUMN_COSTNAME,
				DB_ArticleSchema.COLUMN_TITLE,
				DB_ArticleSchema.COLUMN_URL,
				DB_ArticleSchema.COLUMN_ISUPDATE,
				DB_ArticleSchema.COLUMN_ISDC }, // Types
				null, // Where
				null, // Args
				"title", // Groupby
				null, // Having
				"id DESC ", // OrderBy
				null); // Limit

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				// getArticleRecord reads columns by name, so the projection above must hold all
				// nine article columns.
				results.add(getArticleRecord(cursor));
			}
		}
		cursor.close();
		db.close();
		return results;

	}

	/**
	 * Same grouping and ordering as getAllArticle, limited to one class number.
	 */
	public List<EducationArticleModel> getEducationArticleByClass(
			String[] classNo)
	{
		List<EducationArticleModel> results = new ArrayList<EducationArticleModel>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The caller's array is used directly as the bind arguments. The selection has one
		// placeholder, so the array must hold exactly one class number.
		Cursor cursor = db.query(true, DB_ArticleSchema.TABLE_NAME,
				new String[] {
				DB_ArticleSchema.COLUMN_ID,
				DB_ArticleSchema.COLUMN_COSTNO,
				DB_ArticleSchema.COLUMN_CLASSNO,
				DB_ArticleSchema.COLUMN_CLASSNAME,
				DB_ArticleSchema.COLUMN_COSTNAME,
				DB_ArticleSchema.COLUMN_TITLE, 
				DB_ArticleSchema.COLUMN_URL,
				DB_ArticleSchema.COLUMN_ISUPDATE,
				DB_ArticleSchema.COLUMN_ISDC }, // Types
				DB_ArticleSchema.COLUMN_CLASSNO + "=?", // Where
				classNo, // Args
				"title", // Groupby
				null, // Having
				"id DESC ", // OrderBy
				null); // Limit

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results.add(getArticleRecord(cursor));
			}
		}
		cursor.close();
		db.close();
		return results;

	}

	public List<EducationHotArticleModel> getHotArticleResult()
	{
		List<EducationHotArticleModel> results = new ArrayList<EducationHotArticleModel>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads every row of education_remind with no filter and no ORDER BY. The id column is not
		// projected, so it is never copied.
		Cursor cursor = db.query(DB_HotArticleSchema.TABLE_NAME,
				new String[] {
				DB_HotArticleSchema.COLUMN_TITLE,
				DB_HotArticleSchema.COLUMN_COSTNAME,
				DB_HotArticleSchema.COLUMN_AUTHOR,
				DB_HotArticleSchema.COLUMN_CATEGORY, 
				DB_HotArticleSchema.COLUMN_URL,
				DB_HotArticleSchema.COLUMN_ISUPDATE,
				DB_HotArticleSchema.COLUMN_ISDC, }, // Types
				null, // Where
				null, // Args
				null, // Group by
				null, // Have
				null); // Order by

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results.add(getHotArticleRecord(cursor));
			}
			cursor.close();
		}
		db.close();
		return results;
	}

	public List<EducationArticleModel> getArticleByName(String articleName)
	{
		List<EducationArticleModel> results = new ArrayList<EducationArticleModel>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Searches titles for a substring. As in selectDoctors, any % or _ in articleName works as
		// a LIKE wildcard. Results are grouped by title and ordered by id DESC, as in
		// getAllArticle.
		Cursor cursor = db.query(true, DB_ArticleSchema.TABLE_NAME, new String[] {
				DB_ArticleSchema.COLUMN_ID,
				DB_ArticleSchema.COLUMN_COSTNO,
				DB_ArticleSchema.COLUMN_CLASSNO,
				DB_ArticleSchema.COLUMN_CLASSNAME,
				DB_ArticleSchema.COLUMN_COSTNAME,
				DB_ArticleSchema.COLUMN_TITLE,
				DB_ArticleSchema.COLUMN_URL,
				DB_ArticleSchema.COLUMN_ISUPDATE,
				DB_ArticleSchema.COLUMN_ISDC }, // Types
				DB_ArticleSchema.COLUMN_TITLE + " LIKE ?", // Where
				new String[] { "%" + articleName + "%" }, // Args
				"title", // Groupby
				null, // Having
				"id DESC ", // OrderBy
				null); // Limit
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results.add(getArticleRecord(cursor));
			}
		} else
		{
			DebugLog.v("dbtrace", "null");
		}
		cursor.close();
		db.close();
		return results;
	}

	public List<MedicineVideoModel> getMedicineVideoByClassName(String classname)
	{
		List<MedicineVideoModel> results = new ArrayList<MedicineVideoModel>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Filters education_medicine on the class name, not the class number, highest id first.
		// There is no grouping, so entries with the same title all appear.
		Cursor cursor = db.query(
				DB_MedicineSchema.TABLE_NAME,
				new String[]
				{
				DB_MedicineSchema.COLUMN_ID,
				DB_MedicineSchema.COLUMN_CLASSNO, 
				DB_MedicineSchema.COLUMN_CLASSNAME,
				DB_MedicineSchema.COLUMN__TITLE, 
				DB_MedicineSchema.COLUMN__TitleENG,
				DB_MedicineSchema.COLUMN__IMAGEURL,
				DB_MedicineSchema.COLUMN__VIDEOURL,
				DB_MedicineSchema.COLUMN__ISUPDATE, 
				DB_MedicineSchema.COLUMN__ISDC}, // Types
				DB_MedicineSchema.COLUMN_CLASSNAME + " = ?",// Where
				new String[]
				{ // Args
				classname }, 
				null, // Group by
				null, // Have
				"id DESC ", // Order by
				null); // Limit

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				results.add(getMedicineVideoRecord(cursor));
			}
		}
		cursor.close();
		db.close();

		return results;
	}

	/**
	 * Column names for education_medicine, private to this class. SQL_CREATE_MEDICINE builds the
	 * table from these same constants and getMedicineVideoRecord reads by them, so a rename here
	 * moves all three together.
	 */
	private static class DB_MedicineSchema implements BaseColumns
	{
		/**
		 * The CREATE and DROP statements for this table write the name as a literal rather than
		 * using this constant, so renaming the table means changing those strings as well.
		 */
		protected static final String TABLE_NAME = "education_medicine";

		protected static final String COLUMN_ID = "id";
		protected static final String COLUMN_CLASSNO = "classNo";
		protected static final String COLUMN_CLASSNAME = "className";
		protected static final String COLUMN__TITLE = "title";
		protected static final String COLUMN__TitleENG = "titleEng";
		protected static final String COLUMN__IMAGEURL = "imageUrl";
		protected static final String COLUMN__VIDEOURL = "videoUrl";
		protected static final String COLUMN__ISUPDATE = "isupdate";
		protected static final String COLUMN__ISDC = "isdc";

	}

	/**
	 * Column names for inspect_description. That table has no id column and no primary key, and
	 * csNo is its only NOT NULL column.
	 */
	private static class DB_InspectDescription implements BaseColumns
	{
		/**
		 * SQL_CREATE_INSPECTDESCRIPTION and SQL_DELETE_INSPECTDESCRIPTION also write this table
		 * name as a literal.
		 */
		protected static final String TABLE_NAME = "inspect_description";

		protected static final String COLUMN__CSNO = "csNo";
		protected static final String COLUMN__CSNAME = "csName";
		protected static final String COLUMN__CSURL = "csUrl";
		protected static final String COLUMN__ISUPDATE = "isupdate";
		protected static final String COLUMN__ISDC = "isdc";

	}

	/**
	 * Column names for education_article. The article queries pass "title" as groupBy and "id
	 * DESC" as orderBy as plain literals, so renaming those columns here also means editing those
	 * strings.
	 */
	private static class DB_ArticleSchema implements BaseColumns
	{
		protected static final String TABLE_NAME = "education_article";

		protected static final String COLUMN_ID = "id";
		protected static final String COLUMN_CLASSNO = "classNo";
		protected static final String COLUMN_CLASSNAME = "className";
		protected static final String COLUMN_COSTNO = "costNo";
		protected static final String COLUMN_COSTNAME = "costName";
		protected static final String COLUMN_TITLE = "title";
		protected static final String COLUMN_URL = "url";
		protected static final String COLUMN_ISUPDATE = "isupdate";
		protected static final String COLUMN_ISDC = "isdc";
	}

	private static class DB_HotArticleSchema implements BaseColumns
	{
		/**
		 * The stored table name is education_remind, the same string as
		 * DBSchema.TABLE_NAME_EDUCATION_REMIND, and SQL_CREATE_HOTARTICLE creates it under that
		 * name.
		 */
		protected static final String TABLE_NAME = "education_remind";

		protected static final String COLUMN_ID = "id";
		protected static final String COLUMN_AUTHOR = "author";
		protected static final String COLUMN_CATEGORY = "category";
		protected static final String COLUMN_COSTNAME = "costName";
		protected static final String COLUMN_TITLE = "title";
		protected static final String COLUMN_URL = "url";
		protected static final String COLUMN_ISUPDATE = "isupdate";
		protected static final String COLUMN_ISDC = "isdc";
	}

	/**
	 * Copies the current cursor row without moving the cursor; callers advance it with moveToNext.
	 * id is an INTEGER column read with getString, so the model receives decimal text.
	 */
	private EducationArticleModel getArticleRecord(Cursor cursor)
	{
		EducationArticleModel articleModel = new EducationArticleModel();
		articleModel.setId(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_ID)));
		articleModel.setClassNo(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_CLASSNO)));
		articleModel.setClassName(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_CLASSNAME)));
		articleModel.setCostNo(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_COSTNO)));
		articleModel.setCostName(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_COSTNAME)));
		articleModel.setTitle(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_TITLE)));
		articleModel.setUrl(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_URL)));
		articleModel.setIsupdate(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_ISUPDATE)));
		articleModel.setIsdc(cursor.getString(cursor
				.getColumnIndex(DB_ArticleSchema.COLUMN_ISDC)));
		return articleModel;
	}

	/**
	 * Needs the seven columns projected by getHotArticleResult; it never reads id, which is not in
	 * that projection.
	 */
	private EducationHotArticleModel getHotArticleRecord(Cursor cursor)
	{
		EducationHotArticleModel articleModel = new EducationHotArticleModel();
		articleModel.setTitle(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_TITLE)));
		articleModel.setCostName(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_COSTNAME)));
		articleModel.setAuthor(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_AUTHOR)));
		articleModel.setCategory(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_CATEGORY)));
		articleModel.setUrl(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_URL)));
		articleModel.setIsupdate(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_ISUPDATE)));
		articleModel.setIsdc(cursor.getString(cursor
				.getColumnIndex(DB_HotArticleSchema.COLUMN_ISDC)));
		return articleModel;
	}

	/**
	 * Maps the current education_medicine row. The cursor must include all nine medicine columns,
	 * because getColumnIndex returns -1 for a missing one.
	 */
	private MedicineVideoModel getMedicineVideoRecord(Cursor cursor)
	{
		MedicineVideoModel medicineVideoModel = new MedicineVideoModel();
		medicineVideoModel.setId(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN_ID)));
		medicineVideoModel.setClassNo(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN_CLASSNO)));
		medicineVideoModel.setClassName(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN_CLASSNAME)));
		medicineVideoModel.setTitle(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN__TITLE)));
		medicineVideoModel.setTitleEng(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN__TitleENG)));
		medicineVideoModel.setImageUrl(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN__IMAGEURL)));
		medicineVideoModel.setVideoUrl(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN__VIDEOURL)));
		medicineVideoModel.setIsupdate(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN__ISUPDATE)));
		medicineVideoModel.setIsdc(cursor.getString(cursor
				.getColumnIndex(DB_MedicineSchema.COLUMN__ISDC)));
		return medicineVideoModel;
	}

	// 檢驗表單下載 區域
	public List<InspectionBloodModel> getInspectDescription()
	{
		List<InspectionBloodModel> results = new ArrayList<InspectionBloodModel>();
		SQLiteDatabase db = this.getReadableDatabase();
		// distinct is true across all five projected columns, so only rows identical in every
		// column fold together. No ordering is applied.
		Cursor cursor = db.query(true, DB_InspectDescription.TABLE_NAME,
				new String[] { DB_InspectDescription.COLUMN__CSNO,
						DB_InspectDescription.COLUMN__CSNAME,
						DB_InspectDescription.COLUMN__CSURL,
						DB_InspectDescription.COLUMN__ISUPDATE,
						DB_InspectDescription.COLUMN__ISDC }, // Types
				null, // Where
				null, // Args
				null, // Groupby
				null, // Having
				null, // OrderBy
				null); // Limit
		if (cursor != null)
		{
			// Logs the number of rows found under the dbtrace tag before iterating.
			DebugLog.v("dbtrace", String.valueOf(cursor.getCount()));
			while (cursor.moveToNext())
			{
				results.add(getInspectionBloodModel(cursor));
			}

		} else
		{
			DebugLog.v("dbtrace", "null");
		}
		cursor.close();
		db.close();
		return results;
	}

	/**
	 * 依 fixcostno 取得科別代碼對照資料
	 */
	public CostReferenceModel getCostReference(String fixcostno)
	{
		// Returned even when nothing matches, with its fields left at their defaults.
		CostReferenceModel costReferenceModel = new CostReferenceModel();

		SQLiteDatabase db = this.getReadableDatabase();
		// COLUMN_NAME_COST_NO is "costNo" while the table declares costno. SQLite identifiers
		// ignore case, so both names resolve to the same column.
		Cursor cursor = db.query(true, DBSchema.TABLE_NAME_COSTNO_REFERENCE,
				new String[] { DBSchema.COLUMN_NAME_COSTNAME,
						DBSchema.COLUMN_NAME_COSTGROUP_NAME,
						DBSchema.COLUMN_NAME_COST_NO,
						DBSchema.COLUMN_NAME_FIXCOSTNO }, // Types
				DBSchema.COLUMN_NAME_FIXCOSTNO + " = ?", // Where
				new String[]{fixcostno}, // Args
				null, // Groupby
				null, // Having
				null, // OrderBy
				null); // Limit
		if (cursor != null)
		{
			DebugLog.v("dbtrace", String.valueOf(cursor.getCount()));
			// Each matching row overwrites the same model, so with duplicate fixcostno rows the
			// last one read is returned.
			while (cursor.moveToNext())
			{
				costReferenceModel.setCostname(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COSTNAME)));
				costReferenceModel.setCostgroupName(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COSTGROUP_NAME)));
				costReferenceModel.setCostno(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
				costReferenceModel.setFixcostno(cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_FIXCOSTNO)));
			}

		} else
		{
			DebugLog.v("dbtrace", "null");
		}
		cursor.close();
		db.close();
		return costReferenceModel;
	}

	/**
	 * Maps one costno_reference row to a model using the same four names that getCostReference
	 * reads.
	 */
	private CostReferenceModel getCostReferenceModel(Cursor cursor)
	{
		CostReferenceModel costReferenceModel = new CostReferenceModel();
		costReferenceModel.setCostname(cursor.getString(cursor
				.getColumnIndex(DBSchema.COLUMN_NAME_COSTNAME)));
		costReferenceModel.setCostgroupName(cursor.getString(cursor
				.getColumnIndex(DBSchema.COLUMN_NAME_COSTGROUP_NAME)));
		costReferenceModel.setCostno(cursor.getString(cursor
				.getColumnIndex(DBSchema.COLUMN_NAME_COST_NO)));
		costReferenceModel.setFixcostno(cursor.getString(cursor
				.getColumnIndex(DBSchema.COLUMN_NAME_FIXCOSTNO)));
		return costReferenceModel;
	}

	/**
	 * Maps the current inspect_description row; the cursor must include all five inspect columns.
	 */
	private InspectionBloodModel getInspectionBloodModel(Cursor cursor)
	{
		InspectionBloodModel bloodModel = new InspectionBloodModel();
		bloodModel.setCsNo(cursor.getString(cursor
				.getColumnIndex(DB_InspectDescription.COLUMN__CSNO)));
		bloodModel.setCsName(cursor.getString(cursor
				.getColumnIndex(DB_InspectDescription.COLUMN__CSNAME)));
		bloodModel.setCsUrl(cursor.getString(cursor
				.getColumnIndex(DB_InspectDescription.COLUMN__CSURL)));
		bloodModel.setIsupdate(cursor.getString(cursor
				.getColumnIndex(DB_InspectDescription.COLUMN__ISUPDATE)));
		bloodModel.setIsdc(cursor.getString(cursor
				.getColumnIndex(DB_InspectDescription.COLUMN__ISDC)));
		return bloodModel;
	}

	/**
	 * 取得照護首頁分類
	 * @return 分類列表
	 */
	public List<CareSectionModel> getCareSectionsByCategoryId(int categoryId) {
		List<CareSectionModel> results = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		// categoryId is bound as text, and sort_order ascending gives the display order. This
		// query does not filter on is_active; getCareSectionRecord copies that flag into the model
		// instead.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_CARE_SECTION,
				new String[]{DBSchema.COLUMN_NAME_CARE_CATEGORY_ID, DBSchema.COLUMN_NAME_CATEGORY_ID,
						DBSchema.COLUMN_NAME_CARE_CATEGORY_CODE, DBSchema.COLUMN_NAME_CARE_CATEGORY_NAME,
						DBSchema.COLUMN_NAME_SORT_ORDER, DBSchema.COLUMN_NAME_IS_ACTIVE},
				DBSchema.COLUMN_NAME_CATEGORY_ID + " = ?",
				new String[]{String.valueOf(categoryId)},
				null, null,
				DBSchema.COLUMN_NAME_SORT_ORDER + " ASC", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				results.add(getCareSectionRecord(cursor));
			}
			cursor.close();
		}
		db.close();
		return results;
	}

	public List<CareSectionV2Model> getCareSectionsV2ByCategoryId(int categoryId) {
		List<CareSectionV2Model> results = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = new String[]{
				DBSchema.COLUMN_NAME_CARE_CATEGORY_ID, DBSchema.COLUMN_NAME_CATEGORY_ID,
				DBSchema.COLUMN_NAME_PARENT_ID, DBSchema.COLUMN_NAME_CARE_CATEGORY_CODE,
				DBSchema.COLUMN_NAME_CARE_CATEGORY_NAME, DBSchema.COLUMN_NAME_URL,
				DBSchema.COLUMN_NAME_SORT_ORDER, DBSchema.COLUMN_NAME_IS_ACTIVE
		};
		// 查詢主分類：category_id = ? AND parent_id IS NULL
		String selection = DBSchema.COLUMN_NAME_CATEGORY_ID + " = ? AND " +
				DBSchema.COLUMN_NAME_PARENT_ID + " IS NULL AND " +
				DBSchema.COLUMN_NAME_CARE_CATEGORY_IS_ACTIVE + " = ?";
		// COLUMN_NAME_CARE_CATEGORY_IS_ACTIVE and COLUMN_NAME_IS_ACTIVE are both "is_active", so
		// the filter and the projected column are the same field. "1" is bound as text for it.
		String[] selectionArgs = new String[]{String.valueOf(categoryId), "1"};
		
		android.util.Log.d("CareSectionV2", "查詢條件 - categoryId: " + categoryId + ", selection: " + selection);
		
		Cursor cursor = db.query(DBSchema.TABLE_NAME_CARE_SECTION_V2,
				columns,
				selection,
				selectionArgs,
				null, null,
				DBSchema.COLUMN_NAME_SORT_ORDER + " ASC", null);
		if (cursor != null) {
			// Calling getCount makes the cursor run the query, so the row count can be logged
			// before the loop.
			android.util.Log.d("CareSectionV2", "查詢結果數量: " + cursor.getCount());
			while (cursor.moveToNext()) {
				// Each model is logged before being added. The result holds top-level active
				// sections of the category in sort_order.
				CareSectionV2Model model = getCareSectionV2Record(cursor);
				android.util.Log.d("CareSectionV2", "找到資料 - id: " + model.getId() + ", name: " + model.getName() + ", isActive: " + model.getIsActive());
				results.add(model);
			}
			cursor.close();
		}
		db.close();
		android.util.Log.d("CareSectionV2", "最終返回數量: " + results.size());
		return results;
	}

	public List<CareSectionV2Model> getCareSectionsV2ByParentId(int parentId) {
		List<CareSectionV2Model> results = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = new String[]{
				DBSchema.COLUMN_NAME_CARE_CATEGORY_ID, DBSchema.COLUMN_NAME_CATEGORY_ID,
				DBSchema.COLUMN_NAME_PARENT_ID, DBSchema.COLUMN_NAME_CARE_CATEGORY_CODE,
				DBSchema.COLUMN_NAME_CARE_CATEGORY_NAME, DBSchema.COLUMN_NAME_URL,
				DBSchema.COLUMN_NAME_SORT_ORDER, DBSchema.COLUMN_NAME_IS_ACTIVE
		};
		// 查詢子項目：parent_id = ?
		String selection = DBSchema.COLUMN_NAME_PARENT_ID + " = ? AND " +
				DBSchema.COLUMN_NAME_CARE_CATEGORY_IS_ACTIVE + " = ?";
		// Finds the children of one section: parentId and "1" are bound as text, with rows ordered
		// by sort_order. Top-level rows have parent_id NULL and never satisfy "= ?", so only
		// children of that parent come back. Calling this again with a child's id goes one level
		// deeper in the tree.
		String[] selectionArgs = new String[]{String.valueOf(parentId), "1"};
		
		android.util.Log.d("CareSectionV2", "查詢子項目 - parentId: " + parentId);
		
		Cursor cursor = db.query(DBSchema.TABLE_NAME_CARE_SECTION_V2,
				columns,
				selection,
				selectionArgs,
				null, null,
				DBSchema.COLUMN_NAME_SORT_ORDER + " ASC", null);
		if (cursor != null) {
			android.util.Log.d("CareSectionV2", "子項目數量: " + cursor.getCount());
			while (cursor.moveToNext()) {
				CareSectionV2Model model = getCareSectionV2Record(cursor);
				android.util.Log.d("CareSectionV2", "子項目 - id: " + model.getId() + ", name: " + model.getName());
				results.add(model);
			}
			cursor.close();
		}
		db.close();
		return results;
	}

	public CareSectionV2Model getCareSectionV2ById(int sectionId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = new String[]{
				DBSchema.COLUMN_NAME_CARE_CATEGORY_ID, DBSchema.COLUMN_NAME_CATEGORY_ID,
				DBSchema.COLUMN_NAME_PARENT_ID, DBSchema.COLUMN_NAME_CARE_CATEGORY_CODE,
				DBSchema.COLUMN_NAME_CARE_CATEGORY_NAME, DBSchema.COLUMN_NAME_URL,
				DBSchema.COLUMN_NAME_SORT_ORDER, DBSchema.COLUMN_NAME_IS_ACTIVE
		};
		// Looks up by the id column alone, with no is_active filter, so an inactive section is
		// still returned.
		String selection = DBSchema.COLUMN_NAME_CARE_CATEGORY_ID + " = ?";
		String[] selectionArgs = new String[]{String.valueOf(sectionId)};
		
		Cursor cursor = db.query(DBSchema.TABLE_NAME_CARE_SECTION_V2,
				columns,
				selection,
				selectionArgs,
				null, null, null, null);
		CareSectionV2Model result = null;
		if (cursor != null) {
			// Only the first row is used; the method returns null when the id is absent.
			if (cursor.moveToFirst()) {
				result = getCareSectionV2Record(cursor);
			}
			cursor.close();
		}
		db.close();
		return result;
	}

	/**
	 * 依據分類取得內容
	 * @return 內容列表
	 */
	public List<CareContentModel> getCareContentBySectionId(int sectionId) {
		List<CareContentModel> results = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the active items of one section ordered by sort_order. COLUMN_NAME_ID and
		// COLUMN_NAME_Title are the shared DBSchema names "id" and "title".
		Cursor cursor = db.query(DBSchema.TABLE_NAME_CARE_CONTENT,
				new String[]{DBSchema.COLUMN_NAME_ID, DBSchema.COLUMN_NAME_SECTION_ID,
						DBSchema.COLUMN_NAME_CONTENT_TYPE, DBSchema.COLUMN_NAME_Title,
						DBSchema.COLUMN_NAME_TITLE_EN, DBSchema.COLUMN_NAME_URL, DBSchema.COLUMN_NAME_THUMBNAIL_URL,
						DBSchema.COLUMN_NAME_GROUP_NAME, DBSchema.COLUMN_NAME_SORT_ORDER, DBSchema.COLUMN_NAME_IS_ACTIVE},
				DBSchema.COLUMN_NAME_SECTION_ID + " = ? AND " + DBSchema.COLUMN_NAME_IS_ACTIVE + " = ?",
				new String[]{String.valueOf(sectionId), "1"},
				null, null,
				DBSchema.COLUMN_NAME_SORT_ORDER + " ASC", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				results.add(getCareContentRecord(cursor));
			}
			cursor.close();
		}
		db.close();
		return results;
	}

	/**
	 * 取得照護內容的多語言影片
	 *
	 * @param contentId care_content.id
	 * @return 影片列表
	 */
	public List<CareContentVideoModel> getCareContentVideos(int contentId) {
		List<CareContentVideoModel> results = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Declared outside the try so the finally block can close it even when rawQuery or the
		// loop throws.
		Cursor cursor = null;
		try {
			// Joins each video to its language by code and keeps rows where both the video and the
			// language are active. Rows are sorted by the language's sort_order, then the video's,
			// so all videos of the first-listed language come first. The SELECT order
			// v.content_id, v.language, l.name, v.url fixes positions 0 to 3 read below.
			String sql =
					"SELECT v." + DBSchema.COLUMN_NAME_CONTENT_ID + ", " +
							"v." + DBSchema.COLUMN_NAME_LANGUAGE + ", " +
							"l." + DBSchema.COLUMN_NAME_NAME + ", " +
							"v." + DBSchema.COLUMN_NAME_URL +
							" FROM " + DBSchema.TABLE_NAME_CARE_CONTENT_VIDEO + " v" +
							" JOIN " + DBSchema.TABLE_NAME_CARE_LANGUAGE + " l" +
							" ON l." + DBSchema.COLUMN_NAME_CODE + " = v." + DBSchema.COLUMN_NAME_LANGUAGE +
							" WHERE v." + DBSchema.COLUMN_NAME_CONTENT_ID + " = ?" +
							" AND v." + DBSchema.COLUMN_NAME_IS_ACTIVE + " = 1" +
							" AND l." + DBSchema.COLUMN_NAME_IS_ACTIVE + " = 1" +
							" ORDER BY l." + DBSchema.COLUMN_NAME_SORT_ORDER + " ASC," +
							" v." + DBSchema.COLUMN_NAME_SORT_ORDER + " ASC";

			cursor = db.rawQuery(sql, new String[]{String.valueOf(contentId)});
			while (cursor.moveToNext()) {
				CareContentVideoModel model = new CareContentVideoModel();
				// These positional reads depend on the column order in the SELECT above;
				// reordering it would, for example, put the language name into the URL field.
				model.setContentId(cursor.getInt(0));
				model.setLanguageCode(cursor.getString(1));
				model.setLanguageName(cursor.getString(2));
				model.setUrl(cursor.getString(3));
				results.add(model);
			}
		} catch (SQLiteException e) {
			// 查詢失敗時回傳目前已取得的列表
			DebugLog.e("CareContentVideo", "查詢多國語言影片失敗（可能為舊版 sqlite）: " + e.getMessage());
		} finally {
			// The finally block runs after success or after a caught SQLiteException, closing the
			// cursor if rawQuery returned one, and the database. On failure the method returns the
			// rows added before the error, possibly none.
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return results;
	}

	/**
	 * 取得語言名稱
	 *
	 * @param languageCode 語言代碼
	 * @return 語言名稱，找不到回傳 null
	 */
	public String getCareLanguageName(String languageCode) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		String name = null;
		try {
			// Only the name column is projected, so it is at position 0.
			cursor = db.query(
					DBSchema.TABLE_NAME_CARE_LANGUAGE,
					new String[]{DBSchema.COLUMN_NAME_NAME},
					DBSchema.COLUMN_NAME_CODE + " = ?",
					new String[]{languageCode},
					null, null,
					null);
			// Returns the name from the first matching row; the result stays null when the code is
			// absent or the query throws.
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (SQLiteException e) {
			// 查詢失敗時回傳 null
			DebugLog.e("CareContentVideo", "查詢 care_language 失敗（可能為舊版 sqlite）: " + e.getMessage());
			name = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return name;
	}
	
	/**
	 * 取得所有語言的 short_name 映射
	 *
	 * @return 語言代碼 -> short_name 的 Map
	 */
	public java.util.Map<String, String> getCareLanguageShortNames() {
		java.util.Map<String, String> results = new java.util.HashMap<>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					DBSchema.TABLE_NAME_CARE_LANGUAGE,
					new String[]{DBSchema.COLUMN_NAME_CODE, DBSchema.COLUMN_NAME_LANGUAGE_SHORT_NAME},
					null, null,
					null, null,
					null);
			// Builds a map from code to short_name. If two rows share a code, the later put
			// overwrites the earlier. is_active is not checked, so inactive languages are
			// included.
			while (cursor.moveToNext()) {
				results.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (SQLiteException e) {
			DebugLog.e("CareContentVideo", "查詢 care_language short_name 失敗（可能為舊版 sqlite）: " + e.getMessage());
		} finally {
			// The map is returned even after a caught failure. It may hold the rows read before
			// the error and is never null.
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return results;
	}

	private CareSectionModel getCareSectionRecord(Cursor cursor)
	{
		CareSectionModel sectionModel = new CareSectionModel();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
		// cursor. A projection mistake therefore fails here instead of giving the -1 index that
		// getColumnIndex returns.
		sectionModel.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CARE_CATEGORY_ID)));
		sectionModel.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CATEGORY_ID)));
		sectionModel.setCode(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CARE_CATEGORY_CODE)));
		sectionModel.setName(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CARE_CATEGORY_NAME)));
		sectionModel.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_SORT_ORDER)));
		sectionModel.setIsActive(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_IS_ACTIVE)));
		return sectionModel;
	}

	private CareSectionV2Model getCareSectionV2Record(Cursor cursor)
	{
		CareSectionV2Model sectionModel = new CareSectionV2Model();
		sectionModel.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CARE_CATEGORY_ID)));
		sectionModel.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CATEGORY_ID)));
		// 主分類的 parent_id 為 NULL
		int parentIdIndex = cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_PARENT_ID);
		// Top-level sections have a NULL parent_id. The isNull check leaves parentId at the
		// model's default for them instead of reading a number from a NULL cell.
		if (!cursor.isNull(parentIdIndex))
		{
			sectionModel.setParentId(cursor.getInt(parentIdIndex));
		}
		sectionModel.setCode(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CARE_CATEGORY_CODE)));
		sectionModel.setName(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CARE_CATEGORY_NAME)));
		int urlIndex = cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_URL);
		// url may be NULL; such rows leave the model's url at its default.
		if (!cursor.isNull(urlIndex))
		{
			sectionModel.setUrl(cursor.getString(urlIndex));
		}
		sectionModel.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_SORT_ORDER)));
		sectionModel.setIsActive(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_IS_ACTIVE)));
		return sectionModel;
	}

	public String getMedicalGuideUrl(String divisionNo)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Matches medical_guide on the snake_case division_no column, unlike the camelCase
		// divisionNo used by the older tables.
		Cursor cursor = db.query(DBSchema.TABLE_NAME_MEDICAL_GUIDE,
				new String[] { DBSchema.COLUMN_NAME_URL },
				DBSchema.COLUMN_NAME_DIVISION_NO_SNAKE + " = ?",
				new String[] { divisionNo },
				null, null, null);
		String url = null;
		if (cursor != null)
		{
			DebugLog.v("dbtrace", String.valueOf(cursor.getCount()));
			// Returns the url from the first row, or null when the division has no entry.
			if (cursor.moveToFirst())
			{
				url = cursor.getString(cursor.getColumnIndex(DBSchema.COLUMN_NAME_URL));
			}
		} else
		{
			DebugLog.v("dbtrace", "null");
		}
		cursor.close();
		db.close();
		return url;
	}

	private CareContentModel getCareContentRecord(Cursor cursor)
	{
		CareContentModel contentModel = new CareContentModel();
		contentModel.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_ID)));
		contentModel.setSectionId(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_SECTION_ID)));
		contentModel.setContentType(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_CONTENT_TYPE)));
		contentModel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_Title)));
		int titleEnIndex = cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_TITLE_EN);
		// title_en, thumbnail_url and group_name may be NULL. The ternaries pass an explicit null
		// instead of depending on what getString returns for a NULL cell.
		contentModel.setTitleEn(cursor.isNull(titleEnIndex) ? null : cursor.getString(titleEnIndex));
		contentModel.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_URL)));
		int thumbnailIndex = cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_THUMBNAIL_URL);
		contentModel.setThumbnailUrl(cursor.isNull(thumbnailIndex) ? null : cursor.getString(thumbnailIndex));
		int groupNameIndex = cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_GROUP_NAME);
		contentModel.setGroupName(cursor.isNull(groupNameIndex) ? null : cursor.getString(groupNameIndex));
		contentModel.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_SORT_ORDER)));
		contentModel.setIsActive(cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.COLUMN_NAME_IS_ACTIVE)));
		return contentModel;
	}
	
	/**
	 * 將 SQL 資料表欄位相關的名稱定義在此唯獨類別之中，以便於集中修改
	 * 此類別若要實體化，強制要求實作Interface BaseColumns 來要求內部含有 _ID 常數
	 */
	public static class DBSchema implements BaseColumns
	{
		//*********************** (SQL) inspect_description *****************************//
		// SqLite Table 相關名稱定義
		public static final String TABLE_NAME_INSPECT_DESCRIPTION = "inspect_description";
		public static final String COLUMN_NAME_CSNO = "csNo";
		public static final String COLUMN_NAME_CSNAME = "csName";
		public static final String COLUMN_NAME_CSURL = "csUrl";
		/**
		 * isupdate and isdc are shared names: cost_classification, branch, motto,
		 * cost_introduction and doctors all use these same column names.
		 */
		public static final String COLUMN_NAME_ISUPDATE = "isupdate";
		public static final String COLUMN_NAME_ISDC = "isdc";
		//*********************** (SQL) education_medicine *****************************//
		// SqLite Table 相關名稱定義
		public static final String TABLE_NAME_EDUCATION_MEDICINE = "education_medicine";
		public static final String COLUMN_NAME_ClASSNO = "classNo";
		public static final String COLUMN_NAME_ClASSNAME = "className";
		/**
		 * COLUMN_NAME_Title ("title") is also the care_content title column that
		 * getCareContentRecord reads.
		 */
		public static final String COLUMN_NAME_Title = "title";
		public static final String COLUMN_NAME_TitleENG = "titleEng";
		public static final String COLUMN_NAME_IMAGEURL = "imageUrl";
		public static final String COLUMN_NAME_VIDEOURL = "videoUrl";
		//*********************** (SQL) education_remind *****************************//
		public static final String TABLE_NAME_EDUCATION_REMIND = "education_remind";
		/**
		 * COLUMN_NAME_ID is "id", the same string as COLUMN_NAME_CARE_CATEGORY_ID; the
		 * care_content queries use this one.
		 */
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_AUTHOR = "author";
		public static final String COLUMN_NAME_CATEGORY = "category";
		/**
		 * "url" is shared by the care_section_v2, care_content, care_content_video and
		 * medical_guide queries.
		 */
		public static final String COLUMN_NAME_URL = "url";
		//*********************** (SQL) education_article *****************************//
		public static final String TABLE_NAME_EDUCATION_ARTICLE = "education_article";
		/**
		 * "costNo" serves cost_classification, doctors, doctors_v2 and cost_introduction.
		 * getCostReference also uses it against costno_reference, where SQLite matches it to
		 * costno because identifiers ignore case.
		 */
		public static final String COLUMN_NAME_COST_NO = "costNo";
	
		//*********************** (SQL) doctors_2 *****************************//
		public static final String TABLE_NAME_DOCTORS_V2 = "doctors_v2";
		/**
		 * divisionNo is the camelCase key shared by cost_classification, branch, doctors,
		 * doctors_v2, indication and cost_introduction. Queries compare it with the three-digit
		 * value that the favourite-hospital switch produces.
		 */
		public static final String COLUMN_NAME_DIVISION_NO = "divisionNo";
		public static final String COLUMN_NAME_COST_NAME = "costName";
		public static final String COLUMN_NAME_DR_NAME = "drName";
		public static final String COLUMN_NAME_DR_No = "drNo";
		public static final String COLUMN_NAME_MEDICSL_EP = "medicalEP";
		public static final String COLUMN_NAME_PRESENT_JOB = "presentJob";
		public static final String COLUMN_NAME_DR_JOB_TITLE = "drJobTitle";    
		public static final String COLUMN_NAME_RANK = "rank";
		public static final String COLUMN_NAME_PHOTO_URL = "photoUrl";
		/**
		 * These spell the same names as COLUMN_NAME_ISUPDATE and COLUMN_NAME_ISDC, so either pair
		 * refers to the same columns.
		 */
		public static final String COLUMN_NAME_IS_UPDATE = "isupdate";
		public static final String COLUMN_NAME_IS_DC = "isdc";
	
		//*********************** (SQL) cost_classification *****************************//
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_COST_CLASSIFICATION = "cost_classification";
	
		/**
		 * cost_classification columns. deptID is projected only by selectDivision, where it serves
		 * only the ordering.
		 */
		public static final String COLUMN_NAME_DEPTGROUP_ID = "deptGroupID";
		public static final String COLUMN_NAME_DEPTGROUP_NAME = "deptGroupName";
		public static final String COLUMN_NAME_DEPT_ID = "deptID";
	
		//*********************** (SQL) branch columns 分院列表 *****************************//
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_BRANCH = "branch";
		/**
		 * Branch columns, copied into BranchModel by selectFavoriteBranch, getBranchList and
		 * selectBranch.
		 */
		public static final String COLUMN_NAME_FULL_NAME = "fullName";
		public static final String COLUMN_NAME_SHORT_NAME = "shortName";
		public static final String COLUMN_NAME_ADDRESS = "address";
		public static final String COLUMN_NAME_TEL = "tel";
		public static final String COLUMN_NAME_REGISTER_LOCATE = "registerLocate";
	
		//*********************** (SQL) 醫生資料庫 *******************************//
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_DOCTORS = "doctors";
		//醫生資料表欄位名稱定義
		public static final String COLUMN_NAME_EDUCATION = "education";
		/**
		 * education and experience are TEXT columns of doctors, read only by the two-argument
		 * selectDoctorsByDrNo.
		 */
		public static final String COLUMN_NAME_EXPERIENCE = "experience";
		public static final String COLUMN_NAME_RESEARCH = "research";
		public static final String COLUMN_NAME_EMP_NO = "empNo";
		public static final String COLUMN_NAME_EMPSEX = "empsex";
		public static final String COLUMN_NAME_EMP_NAME = "empName";
		public static final String COLUMN_NAME_EMP_NAME_E = "empNameE";
		public static final String COLUMN_NAME_IS_PROVIDE = "isProvide";    
	
		//*********************** (SQL) 病人資料庫 *******************************//
		public static final String TABLE_NAME_PATIENT = "patient";
		/**
		 * Patient columns. patientNo has no unique constraint, so repeated inserts of one member
		 * are all kept.
		 */
		public static final String COLUMN_NAME_PATIENT_NO = "patientNo";
		public static final String COLUMN_NAME_PATIENT_NAME = "patientName";
		public static final String COLUMN_NAME_CHART_NO = "chartNo";	
	
		//sqlite table 用於掛號界面記錄 ************************
		public static final String TABLE_NAME_REG_HISTORY = "reg_history";
		
		//*********************** (SQL) 科別介紹 *******************************// 
		public static final String TABLE_NAME_COST_INTRODUCTION = "cost_introduction";
		/**
		 * Introduction text of cost_introduction, declared VARCHAR(200) NOT NULL.
		 */
		public static final String COLUMN_NAME_INTRODUCTION = "introduction"; 
	
		//*********************** (SQL) city_region *******************************// 
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_CITY_REGION = "city_region";
		//city_region欄位名稱定義
	
		public static final String COLUMN_NAME_CITY_NO = "cityNo";
		/**
		 * city_region stores one row per region, with its city repeated on each; getCityList
		 * groups those rows back to one per city.
		 */
		public static final String COLUMN_NAME_CITY_NAME = "cityName";
		public static final String COLUMN_NAME_REGION_NO = "regionNo";
		public static final String COLUMN_NAME_REGION_NAME = "regionName";
		
		//*********************** (SQL) indication *******************************// 
		
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_INDICATION = "indication";
		
		/**
		 * indication holds one symptom per row with three department slots, first to third;
		 * selectDivisionByName checks them in that order.
		 */
		public static final String COLUMN_NAME_SYMPTOM_NO = "symptomNo";
		public static final String COLUMN_NAME_SYMPTOM_NANE = "symptomName";
		public static final String COLUMN_NAME_FIRST_COST_NO = "firstCostNo";
		public static final String COLUMN_NAME_FIRST_COST_NAME = "firstCostName";
		public static final String COLUMN_NAME_SECOND_COST_NO = "secondCostNo";
		public static final String COLUMN_NAME_SECOND_COST_NAME = "secondCostName";
		public static final String COLUMN_NAME_THIRD_COST_NO = "thirdCostNo";
		public static final String COLUMN_NAME_THIRD_COST_NAME = "thirdCostName";
		
		//*********************** (SQL) motto *******************************// 
		
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_MOTTO = "motto";
		
		/**
		 * The motto text column; selectMotto copies it into MottoModel.
		 */
		public static final String COLUMN_NAME_SENTENCE = "sentence";

		//*********************** (SQL) costno_reference *******************************//
		//SqLite Table 相關名稱定義
		public static final String TABLE_NAME_COSTNO_REFERENCE = "costno_reference";

		/**
		 * costno_reference columns. "costno" here and COLUMN_NAME_COST_NO ("costNo") differ only
		 * in case, which SQLite treats as the same identifier.
		 */
		public static final String COLUMN_NAME_COSTNAME = "costname";
		public static final String COLUMN_NAME_COSTGROUP_NAME = "costgroupName";
		public static final String COLUMN_NAME_COSTNO = "costno";
		public static final String COLUMN_NAME_FIXCOSTNO = "fixcostno";

		// 照護教育相關資料表
		public static final String TABLE_NAME_CARE_CATEGORY = "care_category";
		public static final String TABLE_NAME_CARE_SECTION = "care_section";
		/**
		 * care_section is a flat list per category, while care_section_v2 adds parent_id to form a
		 * tree in which a NULL parent marks a top-level section.
		 */
		public static final String TABLE_NAME_CARE_SECTION_V2 = "care_section_v2"; // 新的分類表（樹狀結構）
		public static final String TABLE_NAME_CARE_CONTENT = "care_content";
		public static final String TABLE_NAME_CARE_LANGUAGE = "care_language";
		public static final String TABLE_NAME_CARE_CONTENT_VIDEO = "care_content_video";
		/**
		 * medical_guide maps a division to a URL and is keyed by the snake_case division_no
		 * column.
		 */
		public static final String TABLE_NAME_MEDICAL_GUIDE = "medical_guide"; // 就醫導引 URL 資料表

		// care_category 欄位
		public static final String COLUMN_NAME_CARE_CATEGORY_ID = "id";
		/**
		 * The id, code, name and is_active strings here are also the column names for
		 * care_section, care_section_v2 and care_language. COLUMN_NAME_CODE and
		 * COLUMN_NAME_CARE_CATEGORY_CODE are interchangeable, as are the two name constants and
		 * the two is_active constants.
		 */
		public static final String COLUMN_NAME_CARE_CATEGORY_CODE = "code";
		public static final String COLUMN_NAME_CARE_CATEGORY_NAME = "name";
		public static final String COLUMN_NAME_CARE_CATEGORY_ICON = "icon";
		public static final String COLUMN_NAME_CARE_CATEGORY_IS_ACTIVE = "is_active";

		// care_section 欄位
		public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
		/**
		 * sort_order is shared by sections, content, languages and videos; every care query that
		 * sorts uses it ascending.
		 */
		public static final String COLUMN_NAME_SORT_ORDER = "sort_order";
		// is_active 與 care_category 同名，使用 COLUMN_NAME_CARE_CATEGORY_IS_ACTIVE

		// care_section_v2 欄位
		public static final String COLUMN_NAME_PARENT_ID = "parent_id";
		// 使用與 care_category 相同的欄位名稱：id, category_id, code, name, is_active

		// care_language 欄位
		public static final String COLUMN_NAME_CODE = "code";
		/**
		 * care_language columns: code is the join key that care_content_video.language points at,
		 * and name is the display label.
		 */
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_LANGUAGE = "language";
		public static final String COLUMN_NAME_LANGUAGE_SHORT_NAME = "short_name";
		/**
		 * The same "is_active" string as COLUMN_NAME_CARE_CATEGORY_IS_ACTIVE. The care queries
		 * compare it with 1, either as a bound "1" or as a literal in getCareContentVideos.
		 */
		public static final String COLUMN_NAME_IS_ACTIVE = "is_active";

		// care_content_video 欄位
		public static final String COLUMN_NAME_CONTENT_ID = "content_id";

		// care_content 欄位
		public static final String COLUMN_NAME_SECTION_ID = "section_id";
		/**
		 * care_content columns; title_en, thumbnail_url and group_name may be NULL, as
		 * getCareContentRecord handles.
		 */
		public static final String COLUMN_NAME_CONTENT_TYPE = "content_type";
		public static final String COLUMN_NAME_TITLE_EN = "title_en";
		public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnail_url";
		public static final String COLUMN_NAME_GROUP_NAME = "group_name";

		// medical_guide 欄位
		public static final String COLUMN_NAME_DIVISION_NO_SNAKE = "division_no";
	}





	/**
	 * 產生科別代碼對照資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_COSTNO_REFERENCE =
			"CREATE  TABLE if not exists "
					+ DBSchema.TABLE_NAME_COSTNO_REFERENCE
					+ "("
					+ DBSchema.COLUMN_NAME_COSTNAME 		 + " VARCHAR(50) NOT NULL , "
					+ DBSchema.COLUMN_NAME_COSTGROUP_NAME  	 + " VARCHAR(50), "
					+ DBSchema.COLUMN_NAME_COSTNO 		 + " VARCHAR(50), "
					+ DBSchema.COLUMN_NAME_FIXCOSTNO  	 + " VARCHAR(50))";

	/**
	 * 刪除科別代碼對照資料表
	 */
	private static final String SQL_DELETE_COSTNO_REFERENCE =
			"DROP TABLE IF EXISTS " + DBSchema.TABLE_NAME_COSTNO_REFERENCE;


	/**
	 * 產生衛教文章資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_ARTICLE = "CREATE  TABLE if not exists "
			+ DB_ArticleSchema.TABLE_NAME
			+ "("
			+ DB_ArticleSchema.COLUMN_ID + " INTEGER PRIMARY KEY  NOT NULL , "
			+ DB_ArticleSchema.COLUMN_CLASSNO + " VARCHAR(20) NOT NULL , "
			+ DB_ArticleSchema.COLUMN_CLASSNAME + " VARCHAR(20) NOT NULL , "
			+ DB_ArticleSchema.COLUMN_COSTNO + " VARCHAR(20), "
			+ DB_ArticleSchema.COLUMN_COSTNAME + " VARCHAR(20), "
			+ DB_ArticleSchema.COLUMN_TITLE + " VARCHAR(50), "
			+ DB_ArticleSchema.COLUMN_URL + " VARCHAR(50), "
			+ DB_ArticleSchema.COLUMN_ISUPDATE + " VARCHAR(20), "
			+ DB_ArticleSchema.COLUMN_ISDC + " VARCHAR(20))";

	/**
	 * 刪除衛教文章資料表
	 */
	private static final String SQL_DELETE_ARTICLE = "DROP TABLE IF EXISTS "
			+ DB_ArticleSchema.TABLE_NAME;

	/**
	 * 產生重點文章資料表，若存在則不重建
	 */
	private static final String SQL_CREATE_HOTARTICLE = "CREATE  TABLE if not exists "
			+ DB_HotArticleSchema.TABLE_NAME
			+ "("
			+ DB_HotArticleSchema.COLUMN_ID
			+ " INTEGER PRIMARY KEY  NOT NULL , "
			+ DB_HotArticleSchema.COLUMN_AUTHOR
			+ " VARCHAR(10) NOT NULL , "
			+ DB_HotArticleSchema.COLUMN_CATEGORY
			+ " VARCHAR(20), "
			+ DB_HotArticleSchema.COLUMN_COSTNAME
			+ " VARCHAR(20), "
			+ DB_HotArticleSchema.COLUMN_TITLE
			+ " VARCHAR(50), "
			+ DB_HotArticleSchema.COLUMN_URL
			+ " VARCHAR(50), "
			+ DB_HotArticleSchema.COLUMN_ISUPDATE
			+ " VARCHAR(10), "
			+ DB_HotArticleSchema.COLUMN_ISDC + " VARCHAR(10))";

	/**
	 * 刪除重點文章資料表
	 */
	private static final String SQL_DELETE_HOTARTICLE = "DROP TABLE IF EXISTS "
			+ DB_HotArticleSchema.TABLE_NAME;
}
