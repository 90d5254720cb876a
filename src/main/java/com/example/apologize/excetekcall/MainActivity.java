/*
 * Entry screen that prepares language settings and local data before the menu. In onCreate, a
 * device language containing "zh" sets Common.UseChinese and switches resources to the Taiwan
 * locale. In onStart, a worker thread behind a progress dialog fetches product classes and open
 * repair entries from the remote DBSearch, writes them through MyDBHelper, and then adds the
 * common product class rows. Whatever happens in the sync, the UI thread then dismisses the
 * dialog, opens Menu and finishes.
 */
package com.example.apologize.excetekcall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.example.apologize.excetekcall.Base.BaseActivity;
import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.DBSearch;
import com.example.apologize.excetekcall.Base.MyDBHelper;

import java.util.Locale;

/**
 * App的進入頁面,同時用來下載產品大類/子類、排除大類/子類
 */
public class MainActivity extends BaseActivity {
    /**
     * Non-null once a sync has started. It is never reset, so each instance syncs only once even
     * when onStart runs again.
     */
    ProgressDialog dialog = null;
    Handler myHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            Locale mCurrentLocale;
            // From API N the first entry of the locale list is read. Older versions read the
            // single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mCurrentLocale = getResources().getConfiguration().getLocales().get(0);
            else
                mCurrentLocale = getResources().getConfiguration().locale;
            String lang = mCurrentLocale.getLanguage();
            // For languages without "zh", Common.UseChinese is not changed here and keeps its
            // existing value.
            if (lang.contains("zh")) {
                Common.UseChinese = true;
                Resources resources = getResources();
                Configuration configuration = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                // Any Chinese locale, whatever its region, is replaced by the Taiwan one, so the
                // Taiwan Chinese resources are used.
                configuration.locale = java.util.Locale.TAIWAN;
                resources.updateConfiguration(configuration, dm);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (dialog != null) return;//同步已在進行
        dialog = ProgressDialog.show(MainActivity.this, getString(R.string.loading), getString(R.string.wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateProductClass();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Posting from finally means the app moves on to Menu even when the sync
                    // throws.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, Menu.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 更新產品種類
     */
    void UpdateProductClass() {
        // One DBSearch serves both queries, and dateArray holds only the latest result. Each
        // refresh must therefore run right after its own query.
        DBSearch dbSearch = new DBSearch();
        //產品種類
        if (dbSearch.GetPorductClass() == DBSearch.Result.fund) {
            MyDBHelper myDBHelper = new MyDBHelper(MainActivity.this);
            myDBHelper.ReFreshPClass(dbSearch.dateArray);
        }
        //排除種類
        if (dbSearch.SearchForGet("select Repair_ID id,Repair_Name name,Repair_Name_EN name_en,Repair_Code code,Repair_Sort sort,Repair_UpMID pid,Repair_Lv lv, \n" +
                "(case when Repair_Mcp is null then '' when length(Repair_Mcp) = 0 then '' else 'V' end) as pic, \n" +
                "(case when Repair_Mcp_EN is null then '' when length(Repair_Mcp_EN) = 0 then '' else 'V' end) as pic_en, \n" +
                "(case when Repair_Film is null then '' when length(Repair_Film) = 0 then '' else 'V' end) as film, \n" +
                "(case when Repair_Content is null then '' when length(Repair_Content) = 0 then '' else 'V' end) as con,\n" +
                "(case when Repair_Content_EN is null then '' when length(Repair_Content_EN) = 0 then '' else 'V' end) as con_en\n" +
                "from web_repair_app where Repair_Open=1 order by Repair_Lv,Repair_Sort")
                == DBSearch.Result.fund)
        {
            MyDBHelper myDBHelper = new MyDBHelper(MainActivity.this);
            myDBHelper.ReFreshRepair(dbSearch.dateArray);
        }
        //新增共用PorductClass
        MyDBHelper myDBHelper = new MyDBHelper(MainActivity.this);
        myDBHelper.SetCommonPorductClass();
        myDBHelper.SetCommonPorductSubClass();
    }
}
