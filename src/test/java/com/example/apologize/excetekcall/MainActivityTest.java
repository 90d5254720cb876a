/*
 * Robolectric tests of MainActivity's start-up, run against the server that StandIn launches. The
 * activity syncs with that server, fills Common's product class lists and the local repair table,
 * then starts Menu and finishes itself. startApp drives that whole path and returns Menu's intent,
 * and MenuTest reuses it. Common is static and shared by every test in the JVM, so UseChinese is
 * reset before each test and any changed server path is restored in a finally block.
 */
package com.example.apologize.excetekcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.MyDBHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        // Only the first call in the JVM launches the server; later calls just read back its
        // folder.
        StandIn.start();
    }

    @Before
    public void english() {
        // UseChinese stays set between tests, and chineseLocaleShowsChinese leaves it true.
        Common.UseChinese = false;
    }

    /** Starts the app as Android does and answers the Menu intent that it opens after the sync. */
    static Intent startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    static String names(java.util.List<java.util.HashMap<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        // A ';' follows each name, so two items give "Printer;Scanner;" and an empty list gives
        // "".
        for (java.util.HashMap<String, String> item : list) sb.append(item.get("name")).append(';');
        return sb.toString();
    }

    @Test
    public void syncFillsTheCacheAndOpensMenu() throws Exception {
        Intent intent = startApp();
        assertEquals(Menu.class.getName(), intent.getComponent().getClassName());
        assertEquals("Printer;Scanner;", names(Common.PorductClass));
        assertEquals("Laser printer;Flatbed scanner;", names(Common.PorductSubClass));
        Cursor cursor = new MyDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select code from repair order by lv,sort", null);
        // After the sync, the server's data has put five rows into the local repair table.
        assertEquals(5, cursor.getCount());
    }

    @Test
    public void withoutServerMenuOpensOnTheCache() throws Exception {
        MyDBHelper helper = new MyDBHelper(RuntimeEnvironment.getApplication());
        // The cache is seeded before the server address is made unreachable, so Menu's lists can
        // only come from it.
        helper.ReFreshPClass(new JSONArray("[{id:7,name:'舊',name_en:'Cached',sort:1,pid:null,code:'C'}]"));
        String path = Common.DBSearch_Path;
        Common.DBSearch_Path = "http://127.0.0.1:1/dbsearch.php";
        try {
            assertEquals(Menu.class.getName(), startApp().getComponent().getClassName());
        } finally {
            Common.DBSearch_Path = path;
        }
        // The English name is shown because UseChinese is false.
        assertEquals("Cached;", names(Common.PorductClass));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseLocaleShowsChinese() throws Exception {
        startApp();
        // The start-up itself sets UseChinese from the zh-rTW locale.
        assertTrue(Common.UseChinese);
        assertEquals("印表機;掃描器;", names(Common.PorductClass));
        assertEquals("送出", RuntimeEnvironment.getApplication().getString(R.string.send));
    }
}
