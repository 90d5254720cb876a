/*
 * Tests MyDBHelper, the app's local SQLite cache. ReFreshCall merges calls from the server into
 * the cache. GetCallInfo and GetCalldInfo read one call and its detail rows, and ReComponent
 * replaces the component table. ReFreshPClass stores product classes, which SetCommonPorductClass
 * and SetCommonPorductSubClass then load into Common's static lists. Local state is set up with
 * raw SQL, so each test can show what a method keeps and what it drops.
 */
package com.example.apologize.excetekcall;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.MyDBHelper;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;

/** The calls of the cache that the engineer's screens use. */
@RunWith(RobolectricTestRunner.class)
public class MyDBHelperTest {
    MyDBHelper helper = new MyDBHelper(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    String content(String callId) {
        Cursor cursor = helper.GetCallInfo(callId);
        // Gives null when no call has that id; the cursor is closed either way.
        String content = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("Call_Content")) : null;
        cursor.close();
        return content;
    }

    @Test
    public void reFreshCallKeepsEditedCallsAndTheEngineersOwn() throws Exception {
        // user_no decides which calls count as the engineer's own.
        Common.user_no = "E1";
        // Menu's own VmPolicy turns the tracking of unclosed cursors off; this turns it on again.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().build());
        SQLiteDatabase db = helper.getWritableDatabase();
        // begionModify=1 marks call 1 as edited locally; call 3 also gets a calld detail row.
        db.execSQL("insert into call(Call_ID,Call_Content,begionModify) values('1','edited',1)");
        db.execSQL("insert into call(Call_ID,Call_Content) values('3','old')");
        db.execSQL("insert into calld(Call_ID,Calld_ComponentNO) values('3','X')");
        // Call 1 is E1's but was edited, so the local text wins. Call 2's comma list "E9,E1"
        // includes E1, and its Unknown column is ignored. Calls 3 and 4 are only E2's, so neither
        // is kept, and call 3's local row and details are removed.
        helper.ReFreshCall(new JSONArray("[{Call_ID:'1',Call_EmployeeNO:'E1',Call_Content:'server'},"
                + "{Call_ID:'2',Call_EmployeeNO:'E9,E1',Call_Content:'mine',Unknown:'x'},"
                + "{Call_ID:'3',Call_EmployeeNO:'E2',Call_Content:'other'},"
                + "{Call_ID:'4',Call_EmployeeNO:'E2',Call_Content:'other'}]"));
        assertEquals("edited", content("1"));
        assertEquals("mine", content("2"));
        assertEquals(null, content("3"));
        assertEquals(null, content("4"));
        assertEquals(0, helper.GetCalldInfo("3").getCount());
        // A CloseGuard error whose stack contains ReFreshCall would be a cursor it opened and
        // never closed.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(opened -> Arrays.stream(opened.getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals("ReFreshCall"))).count());
    }

    @Test
    public void getCallInfoAndGetCalldInfoReadOneCallAndItsDetails() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into call(Call_ID,Call_Content) values('5','c5')");
        // Call 6's detail row shows that GetCalldInfo filters by call id.
        db.execSQL("insert into calld(Call_ID,Calld_ComponentNO) values('5','A'),('5','B'),('6','C')");
        assertEquals("c5", content("5"));
        Cursor details = helper.GetCalldInfo("5");
        assertEquals(2, details.getCount());
        details.close();
    }

    @Test
    public void reComponentReplacesTheTableWithKnownColumns() throws Exception {
        helper.ReComponent(new JSONArray("[{Component_NO:'A1',Component_Name:'Old'}]"));
        // The second call replaces the first table, and the unknown column Other is skipped. The
        // null note reads back as an empty string, so the joined text ends in a space.
        helper.ReComponent(new JSONArray("[{Component_NO:'B1',Component_Name:'Roller',Component_Note:null,Other:'x'}]"));
        Cursor cursor = helper.getReadableDatabase().rawQuery("select Component_NO,Component_Name,Component_Note from component", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("B1 Roller ", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        cursor.close();
    }

    @Test
    public void productClassesSplitByParentSortByNumberAndFallBackToChinese() throws Exception {
        Common.UseChinese = false;
        // A null pid and the text 'NULL' both make a class top level, while id 3 with pid 1 goes
        // to the sub list. Sorting is numeric: 2 comes before 10, where text order would put "10"
        // first. Class 2 has no English name, so its Chinese name shows even with UseChinese
        // false.
        helper.ReFreshPClass(new JSONArray("[{id:1,name:'甲',name_en:'A',sort:10,pid:null,code:'a'},"
                + "{id:2,name:'乙',name_en:null,sort:2,pid:'NULL',code:'b'},"
                + "{id:3,name:'丙',name_en:'C',sort:1,pid:1,code:'c'}]"));
        helper.SetCommonPorductClass();
        helper.SetCommonPorductSubClass();
        assertEquals(MainActivityTest.names(Common.PorductClass), "乙;A;");
        assertEquals("1", Common.PorductSubClass.get(0).get("pid"));
        assertEquals(1, Common.PorductSubClass.size());
    }
}
