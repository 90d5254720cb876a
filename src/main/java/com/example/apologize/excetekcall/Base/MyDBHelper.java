/*
 * Keeps a local SQLite copy of product classes, repair items, parts and assigned service calls,
 * filled from JSON arrays and read back either as cursors or as lists in Common. The ReFresh
 * methods and ReComponent open a writable database, insert one row per JSON object and close it.
 * ReFreshPClass, ReFreshRepair and ReComponent first empty their table, while ReFreshCall replaces
 * rows one call at a time and keeps calls edited on the device. SetCommonPorductClass and
 * SetCommonPorductSubClass split productclass into top-level and child rows by whether pid is
 * empty, so they rely on ReFreshPClass having stored JSON null pids as ''. GetCallInfo and
 * GetCalldInfo hand open cursors to the caller.
 */
package com.example.apologize.excetekcall.Base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDBHelper extends SQLiteOpenHelper {
    public MyDBHelper(Context context) {
        // The database file is opened lazily on the first getReadableDatabase or
        // getWritableDatabase call, not here, and onCreate runs only when mydb.db does not yet
        // exist.
        super(context, DATABASE_NAME , null, DATABASE_VERSION);

    }
    //database filename
    public static final String DATABASE_NAME="mydb.db";
    //database version
    public static final int DATABASE_VERSION=1;
    /**
     * Because SQLiteOpenHelper calls onCreate only for a new file, a column added here reaches
     * existing installs only through a higher DATABASE_VERSION and onUpgrade; IF NOT EXISTS keeps
     * a repeated run from failing on tables already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb;
        //檢查是否建立資料庫 產品分類
        sb = new StringBuilder();
        // Column order matters: SetCommonPorductClass and SetCommonPorductSubClass read id, sort,
        // pid and code by positions 1, 3, 4 and 5, counting _id as 0, so inserting a column before
        // code shifts those reads.
        sb.append( "CREATE TABLE IF NOT EXISTS productclass(" );
        sb.append( "_id INTEGER PRIMARY KEY AUTOINCREMENT, " );
        sb.append( "id VARCHAR(11)," );
        sb.append( "name VARCHAR(20)," );
        sb.append( "sort INT," );
        sb.append( "pid VARCHAR(11)," );
        sb.append( "code text," );
        sb.append( "name_en VARCHAR(30)" );
        sb.append( ");" );

        db.execSQL( sb.toString() );

        //檢查是否建立資料庫 維修分類
        sb = new StringBuilder();
        // Filled only by ReFreshRepair, which copies each field from the JSON as text.
        sb.append("CREATE TABLE IF NOT EXISTS repair(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("id VARCHAR(11),");
        sb.append("name VARCHAR(100),");
        sb.append("code VARCHAR(20),");
        sb.append("sort INT,");
        sb.append("pid VARCHAR(11),");
        sb.append("lv INT,");
        sb.append("pic VARCHAR(2),");
        sb.append("film VARCHAR(2),");
        sb.append("con VARCHAR(2),");
        sb.append("name_en VARCHAR(100),");
        sb.append("pic_en VARCHAR(2),");
        sb.append("con_en VARCHAR(2)");
        sb.append(");");
        db.execSQL(sb.toString());

        //檢查是否建立資料庫 檢修單主檔
        sb = new StringBuilder();
        // Every text column defaults to '' and every number to 0, so fields absent from a call's
        // JSON read back as empty rather than NULL; Call_StartLat, Call_EndLat and Call_signin
        // have no default and stay NULL.
        sb.append("CREATE TABLE IF NOT EXISTS call(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("Call_ID VARCHAR(20) DEFAULT '',");
        sb.append("Call_CallDate VARCHAR(20) DEFAULT '',");
        sb.append("Call_CallTime VARCHAR(20) DEFAULT '',");
        sb.append("Call_CustomerNO VARCHAR(20) DEFAULT '',");
        sb.append("Call_CustomerName1 VARCHAR(20) DEFAULT '',");
        sb.append("Call_ASSName VARCHAR(20) DEFAULT '',");
        sb.append("Call_ASSNO VARCHAR(20) DEFAULT '',");
        sb.append("Call_Warranty VARCHAR(10) DEFAULT '',");
        sb.append("Call_AreaID VARCHAR(20) DEFAULT '',");
        sb.append("Call_AreaTitle VARCHAR(20) DEFAULT '',");
        sb.append("Call_ASSLocation VARCHAR(30) DEFAULT '',");
        sb.append("Call_CustomerUniform INT DEFAULT 0,");
        sb.append("Call_CustomerAddress VARCHAR(100) DEFAULT '',");
        sb.append("Call_CustomerPerson VARCHAR(10) DEFAULT '',");
        sb.append("Call_CustomerTel VARCHAR(15) DEFAULT '',");
        sb.append("Call_CustomerMobile VARCHAR(15) DEFAULT '',");
        sb.append("Call_CustomerEmail VARCHAR(50) DEFAULT '',");
        sb.append("Call_CSID VARCHAR(20) DEFAULT '',");
        sb.append("Call_CSTitle VARCHAR(20) DEFAULT '',");
        sb.append("Call_Content text DEFAULT '',");
        sb.append("Call_HopeDate VARCHAR(20) DEFAULT '',");
        sb.append("Call_Maker VARCHAR(10) DEFAULT '',");
        sb.append("Call_AssignDateTime VARCHAR(20) DEFAULT '',");
        sb.append("Call_ServiceID VARCHAR(20) DEFAULT '',");
        sb.append("Call_ServiceTitle VARCHAR(20) DEFAULT '',");
        sb.append("Call_EmployeeNO VARCHAR(20) DEFAULT '',");
        sb.append("Call_EmployeeName1 VARCHAR(20) DEFAULT '',");
        sb.append("Call_Joint VARCHAR(20) DEFAULT '',");
        sb.append("Call_ServiceDate VARCHAR(20) DEFAULT '',");
        sb.append("Call_ServiceTime VARCHAR(20) DEFAULT '',");
        sb.append("Call_ServiceTimeS VARCHAR(20) DEFAULT '',");
        sb.append("Call_ServiceTimeE VARCHAR(20) DEFAULT '',");
        sb.append("Call_RepairCode VARCHAR(20) DEFAULT '',");
        sb.append("Call_RepairName VARCHAR(50) DEFAULT '',");
        sb.append("Call_Responsibility VARCHAR(20) DEFAULT '',");
        sb.append("Call_Solution text DEFAULT '',");
        sb.append("Call_ServiceType VARCHAR(50) DEFAULT '',");
        sb.append("Call_RepairCompletion VARCHAR(50) DEFAULT '',");
        sb.append("Call_BIOSVer VARCHAR(20) DEFAULT '',");
        sb.append("Call_SoftwareVer VARCHAR(20) DEFAULT '',");
        sb.append("Call_Mcp VARCHAR(60) DEFAULT '',");
        sb.append("Call_Film VARCHAR(80) DEFAULT '',");
        sb.append("Call_Invoice VARCHAR(20) DEFAULT '',");
        sb.append("Call_InvoiceTitle VARCHAR(20) DEFAULT '',");
        sb.append("Call_Note VARCHAR(50) DEFAULT '',");
        sb.append("Call_WorkingHours INT DEFAULT 0,");
        sb.append("Call_Freight INT DEFAULT 0,");
        sb.append("Call_ServiceFee INT DEFAULT 0,");
        sb.append("Call_Discount INT DEFAULT 0,");
        sb.append("Call_Subtotal INT DEFAULT 0,");
        sb.append("Call_Tax VARCHAR(10) DEFAULT '',");
        sb.append("Call_Currency VARCHAR(10) DEFAULT '',");
        sb.append("Call_Total INT DEFAULT 0,");
        // begionModify=1 marks a call that ReFreshCall will not overwrite from the server; rows it
        // inserts keep 0 unless the JSON itself carries that key.
        sb.append("begionModify INT DEFAULT 0,");
        sb.append("isupload INT DEFAULT 0,");
        sb.append("Call_StartLat varchar(30),");
        sb.append("Call_EndLat varchar(30),");
        sb.append("Call_Satisfaction INT DEFAULT 0,");
        sb.append("Call_signin BLOB");
        sb.append(");");
        db.execSQL(sb.toString());

        //檢查是否建立資料庫 檢修單明細
        sb = new StringBuilder();
        // Detail lines are tied to a call only by the shared Call_ID text, with no foreign key, so
        // ReFreshCall deletes them with a statement of their own.
        sb.append("CREATE TABLE IF NOT EXISTS calld(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("Call_ID VARCHAR(20),");
        sb.append("Calld_ComponentNO VARCHAR(20),");
        sb.append("Calld_ComponentName VARCHAR(20),");
        sb.append("Calld_ComponentNote VARCHAR(20),");
        sb.append("Calld_ComponentIntro text,");
        sb.append("Calld_ComponentQuantity VARCHAR(20),");
        sb.append("Calld_ComponentPrice INT,");
        sb.append("Calld_ComponentMny INT,");
        sb.append("begionModify INT DEFAULT 0,");
        sb.append("isupload INT DEFAULT 0");
        sb.append(");");
        db.execSQL( sb.toString() );

        //檢查是否建立資料庫 零件庫存
        sb = new StringBuilder();
        // Filled by ReComponent from whichever JSON keys match these column names.
        sb.append("CREATE TABLE IF NOT EXISTS component(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("Component_ID VARCHAR(11),");
        sb.append("Component_NO VARCHAR(20),");
        sb.append("Component_Name VARCHAR(30),");
        sb.append("Component_Note VARCHAR(20),");
        sb.append("Component_Intro text,");
        sb.append("Component_Unit VARCHAR(3),");
        sb.append("Component_Price INT,");
        sb.append("Component_Sort INT,");
        sb.append("Component_Open INT,");
        sb.append("Component_Sdate VARCHAR(20)");
        sb.append(");");

        db.execSQL( sb.toString() );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //刷新產品類別
    public void ReFreshPClass(JSONArray JA){
        // The delete runs before the try and no transaction wraps the inserts, so if an element
        // lacks a key, getString throws, the loop stops and the table keeps only the rows inserted
        // up to that point.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv;
        JSONObject obj;
        db.delete("productclass", null, null);//刪除原有資料庫(分類)
        try {
            for (int i = 0; i < JA.length(); i++) {
                obj = JA.getJSONObject(i);
                cv = new ContentValues();
                cv.put("id", obj.getString("id"));
                cv.put("name", obj.getString("name"));
                cv.put("name_en",obj.getString("name_en"));
                // sort arrives as text, but the INT column's affinity stores numeric strings such
                // as "3" as integers, so order by sort compares numerically.
                cv.put("sort",obj.getString("sort"));
                // Android's getString returns the text "null" for a JSON null, and upper-casing
                // also catches "NULL"; both become '', which SetCommonPorductClass treats as a
                // top-level class.
                if(obj.getString("pid").toUpperCase().equals("NULL")){
                    cv.put("pid","");
                }
                else {
                    cv.put("pid", obj.getString("pid"));
                }
                cv.put("code",obj.getString("code"));
                db.insert("productclass", null, cv);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            db.close();
        }
    }

    //刷新維修現象
    public void ReFreshRepair(JSONArray JA){
        // Same replace-all pattern as ReFreshPClass; here code is normalised the same way as pid,
        // while lv and the picture, film and content fields are copied as text.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv;
        JSONObject obj;
        db.delete("repair", null, null);//刪除原有資料庫(維修分類)
        try {
            for (int i = 0; i < JA.length(); i++) {
                obj = JA.getJSONObject(i);
                cv = new ContentValues();
                cv.put("id", obj.getString("id"));
                cv.put("name", obj.getString("name"));
                cv.put("name_en",obj.getString("name_en"));
                cv.put("sort",obj.getString("sort"));
                if(obj.getString("pid").toUpperCase().equals("NULL")){
                    cv.put("pid","");
                }
                else{
                    cv.put("pid",obj.getString("pid"));
                }
                if(obj.getString("code").toUpperCase().equals("NULL")){
                    cv.put("code","");
                }
                else{
                    cv.put("code",obj.getString("code"));
                }
                cv.put("lv",obj.getString("lv"));
                cv.put("pic",obj.getString("pic"));
                cv.put("pic_en",obj.getString("pic_en"));
                cv.put("film",obj.getString("film"));
                cv.put("con",obj.getString("con"));
                cv.put("con_en",obj.getString("con_en"));
                db.insert("repair", null, cv);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            db.close();
        }
    }

    //設置產品分類
    public void SetCommonPorductClass() {
        // Clearing first means each call replaces the list rather than appending to it.
        Common.PorductClass.clear();//清空原有資料
        SQLiteDatabase db = this.getReadableDatabase();
        // pid='' selects the top-level classes, which ReFreshPClass stored with an empty pid.
        String sql = "select * from productclass where pid='' order by sort";
        Cursor cursor = db.rawQuery(sql, null);
        String sc_name;//中文名稱處理
        String en_name;//英文名稱處理
        while (cursor.moveToNext()) {
            // Example: a name_en of "null" becomes " ", which then falls back to the Chinese name,
            // so English mode still shows a label; replace works on substrings, so "null" inside a
            // longer name is also turned into a space.
            sc_name = cursor.getString(cursor.getColumnIndex("name")).replace("null", " ");
            en_name = cursor.getString(cursor.getColumnIndex("name_en")).replace("null", " ");
            if (en_name.equals(" ")) {
                en_name = sc_name;
            }
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("id", cursor.getString(1));//ID
            // Only the chosen language is stored, so a change of Common.UseChinese shows up only
            // after this method runs again.
            item.put("name", ( Common.UseChinese ? sc_name : en_name));//產品分類
            item.put("sort", cursor.getString(3));//產品排序
            item.put("pid", cursor.getString(4));//產品PID
            item.put("code", cursor.getString(5));//產品代碼
            Common.PorductClass.add(item);
        }
        cursor.close();
        db.close();
    }

    //設置產品子分類
    public void SetCommonPorductSubClass() {
        Common.PorductSubClass.clear();//清空原有資料
        SQLiteDatabase db = this.getReadableDatabase();
        // pid !='' keeps the children of every parent in one list; each entry's pid names its
        // parent class.
        String sql = "select * from productclass where pid !='' order by sort";
        Cursor cursor = db.rawQuery(sql, null);
        String sc_name;//中文名稱處理
        String en_name;//英文名稱處理
        while (cursor.moveToNext()) {
            sc_name = cursor.getString(cursor.getColumnIndex("name")).replace("null", " ");
            en_name = cursor.getString(cursor.getColumnIndex("name_en")).replace("null", " ");
            if (en_name.equals(" ")) {
                en_name = sc_name;
            }
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("id", cursor.getString(1));//ID
            item.put("name", ( Common.UseChinese ? sc_name : en_name));//產品分類
            item.put("sort", cursor.getString(3));//產品排序
            item.put("pid", cursor.getString(4));//產品PID
            item.put("code", cursor.getString(5));//產品代碼
            Common.PorductSubClass.add(item);
        }
        cursor.close();
        db.close();
    }

    //刷新待辦訂單主檔
    public void ReFreshCall(JSONArray JA){
        // Unlike the other refresh methods, this never empties call, so calls missing from JA stay
        // in the table and each listed call is replaced on its own.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv;
        JSONObject obj;
        try {
            for (int i = 0; i < JA.length(); i++) {
                obj = JA.getJSONObject(i);
                String Call_ID = obj.getString("Call_ID");
                // A hit means the call was edited on the device, so the server copy is ignored and
                // both its call and calld rows are kept.
                Cursor cursor = db.rawQuery("select * from call where Call_ID=? and begionModify=1", new String[]{Call_ID});
                //本機已修改過的訂單不覆蓋
                if(cursor==null || !cursor.moveToNext()){
                    //訂單首次刷新 刪除 內存在的 待辦訂單
                    db.delete("call", "Call_ID=?", new String[]{Call_ID});
                    // calld rows for the call are removed but not re-inserted by this method,
                    // whether or not the call is kept for this user.
                    db.delete("calld", "Call_ID=?", new String[]{Call_ID});
                    //將人員No切割成List
                    List<String> list = Arrays.asList(obj.getString("Call_EmployeeNO").split(","));
                    if(list.contains(Common.user_no)){
                        Iterator<String> temp = obj.keys();//從JSON Object 取得key
                        //遍歷key 將內容設置到key
                        cv = new ContentValues();
                        // Keys with no matching column in call are dropped, so extra server fields
                        // do not make the insert fail.
                        while(temp.hasNext()){
                            String str = temp.next();
                            //確認資料表欄位是否存在
                            if ( CheckColumnExsit(db,"call",str)){
                                // A JSON null is stored as ''; other text is stored as it is.
                                cv.put( str, obj.isNull(str) ? "" : obj.getString(str) );
                            }
                        }
                        // insert returns the new _id, or -1 if the row was rejected, and that
                        // result is only logged.
                        long id = db.insert("call", null, cv);
                        Log.d("mydbhelper", id+"");
                    }
                }
                cursor.close();
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            db.close();
        }
    }

    //欄位防呆 檢查是否有對應的欄位
    public boolean CheckColumnExsit(SQLiteDatabase db,String TableName ,String ColumnName){
        boolean isExist = false;
        Cursor cursor = null;
        try{
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so the check
            // costs one query and reads no data; it runs once per JSON key per record in
            // ReFreshCall and ReComponent. TableName is concatenated into the SQL, so it must be a
            // plain table name, like the literals passed here.
            cursor = db.rawQuery("SELECT * FROM " + TableName + " LIMIT 0" , null);
            if ( cursor.getColumnIndex( ColumnName ) != -1 ){
                isExist = true;
            }

        }
        catch(Exception ex){
            // An error such as a missing table is logged and reported as false, which makes the
            // caller skip that key.
            Log.d("mydbhelper", ex.toString());
        }
        finally{
            if ( ( cursor != null ) && !cursor.isClosed()){
                cursor.close();
                cursor = null;
            }
        }
        return isExist;
    }

    //從資料庫獲取call的資料
    public Cursor GetCallInfo(String tvCall_ID){
        // The cursor is returned open and positioned before the first row; the caller must move it
        // before reading and must close it. On an exception the result is null.
        Cursor cur = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            cur = db.rawQuery("select * from call where Call_ID=?", new String[]{tvCall_ID});
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return cur;
    }

    /**
     * Same contract as GetCallInfo but over calld, returning every detail line of the call, which
     * may be none.
     */
    public Cursor GetCalldInfo(String tvCall_ID){
        Cursor cur = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            cur = db.rawQuery("select * from calld where Call_ID=?", new String[]{tvCall_ID});
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return cur;
    }

    //更新零件資訊
    public void ReComponent(JSONArray JA){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv;
        JSONObject obj;
        // Full replace: every part is deleted before the JSON is read, so an empty array leaves
        // the table empty.
        db.delete("component", null, null);//刪除原有資料庫(零件)
        try {
            for (int i = 0; i < JA.length(); i++) {
                obj = JA.getJSONObject(i);
                Iterator<String> temp = obj.keys();//從JSON Object 取得key
                //遍歷key 將內容設置到key
                cv = new ContentValues();
                while(temp.hasNext()){
                    String str = temp.next();
                    //確認資料表欄位是否存在
                    if ( CheckColumnExsit(db,"component",str)){
                        // A JSON null becomes '', so INT columns such as Component_Price hold ''
                        // rather than 0 for that part.
                        cv.put( str, obj.isNull(str) ? "" : obj.getString(str) );
                    }
                }
                long id = db.insert("component", null, cv);
                Log.d("mydbhelper", id+"");
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            db.close();
        }
    }

}
