package com.example.apologize.excetekcall.Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state and settings of the app.
 */
public class Common {
    //中文顯示 (MainActivity sets it when the device language is zh)
    public static boolean UseChinese = false;
    //產品大類/子類 (filled by MyDBHelper)
    public static List<HashMap<String, String>> PorductClass = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> PorductSubClass = new ArrayList<HashMap<String, String>>();
    //工程師編號
    public static String user_no = "";

    /**
     * Base address of the company's web service. The system property "excetekcall.server" points
     * it elsewhere (a run or a test on this machine) without a code change.
     */
    public static String Server = System.getProperty("excetekcall.server", "http://203.0.113.10/webhost/support_knbase/");
    public static String DBSearch_Path = Server + "dbsearch.php";
    public static String UpLoad_Path = Server + "upload.php?name=";
    public static String SendMail_Path = Server + "sendmail.php?id=";
    //維修圖片、說明、影片
    public static String Repair_Mcp_Path = Server + "files/";
    public static String Repair_Content_Path = Server + "content.php?id=";
    public static String Repair_Film_Path = Server + "files/";
}
