/*
 * Lets the user pick a fault in three levels on one list. Product classes come from
 * Common.PorductClass, subclasses are filtered from Common.PorductSubClass by the parent id, and
 * repair items are read from the local repair table. level and rows are always replaced together
 * in Show, so a clicked position indexes the row shown at that spot. Picking a repair item opens
 * FixTree for a result, and an OK result is passed unchanged to this screen's caller before it
 * finishes.
 */
package com.example.apologize.excetekcall;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.apologize.excetekcall.Base.BaseActivity;
import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.MyDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the fault: product class, then subclass, then a repair item, whose tree FixTree shows.
 */
public class Porduct extends BaseActivity {
    ListView lvPorduct;
    int level = 0;//0:產品大類 1:子類 2:維修項目
    /**
     * Mirrors the list: position i of the ListView is rows.get(i).
     */
    List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porduct);
        String title = getIntent().getStringExtra("Product_Name");
        // Without a non-empty "Product_Name" extra the title is left as it is.
        if (title != null && title.length() > 0) setTitle(title);
        lvPorduct = findViewById(R.id.lvPorduct);
        lvPorduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> row = rows.get(position);
                if (level == 0) {
                    ShowSubClass(row.get("id"));
                } else if (level == 1) {
                    ShowRepair(row.get("id"));
                } else {
                    Intent intent = new Intent(Porduct.this, FixTree.class);
                    intent.putExtra("id", row.get("id"));
                    startActivityForResult(intent, 11);
                }
            }
        });
        // Common.PorductClass has to be filled before this screen opens; an empty list shows an
        // empty screen.
        Show(0, Common.PorductClass);
    }

    void Show(int level, List<HashMap<String, String>> rows) {
        this.level = level;
        this.rows = rows;
        List<String> texts = new ArrayList<String>();
        for (HashMap<String, String> row : rows) {
            // Only the "name" key is shown; ShowRepair builds it as code-name in the chosen
            // language, while class rows show their own name.
            texts.add(row.get("name"));
        }
        lvPorduct.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
    }

    //子類
    void ShowSubClass(String pid) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> row : Common.PorductSubClass) {
            // Keeps the subclass rows whose pid is the clicked class's id, in their stored order.
            if (pid.equals(row.get("pid"))) list.add(row);
        }
        Show(1, list);
    }

    //維修項目,顯示為 code-name
    void ShowRepair(String pid) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = new MyDBHelper(this).getReadableDatabase();
        // The pid is bound as a parameter, and the rows come back ordered by lv and then sort.
        Cursor cursor = db.rawQuery("select * from repair where pid=? order by lv,sort", new String[]{pid});
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("id", cursor.getString(cursor.getColumnIndex("id")));
            row.put("name", cursor.getString(cursor.getColumnIndex("code")) + "-"
                    + cursor.getString(cursor.getColumnIndex(Common.UseChinese ? "name" : "name_en")));
            list.add(row);
        }
        cursor.close();
        // The values were copied into the maps, so the cursor and database can close before the
        // list is shown.
        db.close();
        Show(2, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled FixTree leaves the user on this screen.
        if (requestCode == 11 && resultCode == RESULT_OK) {//故障代碼傳回Menu
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
