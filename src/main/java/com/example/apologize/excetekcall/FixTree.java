/*
 * Shows one repair entry, picked by the "id" intent extra, together with its picture, its detail
 * page, its film link and a tree of all entries below it. A worker thread asks the remote DBSearch
 * for the entry's picture name, detail flag and film name, downloads the picture, and builds the
 * tree from the local repair table. The results are left in fields (bitmap, HasContent, HasFilm,
 * adapter), and a runnable posted through myHandler reads them on the UI thread, so GetPic and
 * CreateSubNode must finish before that post. Choosing a code through btncodeClick, or an OK
 * result for request 11, passes code and name back to the caller and closes this screen.
 */
package com.example.apologize.excetekcall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.apologize.excetekcall.Base.BaseActivity;
import com.example.apologize.excetekcall.Base.Bean;
import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.DBSearch;
import com.example.apologize.excetekcall.Base.MyDBHelper;
import com.example.apologize.excetekcall.Base.Node;
import com.example.apologize.excetekcall.Base.TreeHelper;
import com.example.apologize.excetekcall.Base.TreeListViewAdapter;
import com.example.apologize.excetekcall.Base.ZoomImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FixTree extends BaseActivity
{
    String ID = "";
    ProgressDialog dialog = null;
    //mcp
    ZoomImageView pic;
    /**
     * GetPic reuses these three fields. They only hold meaning during a single GetPic call.
     */
    URL url;
    HttpURLConnection httpURLConnection;
    InputStream inputStream;
    //樹狀
    List<Bean> beans = new ArrayList<>();
    List<Node> nodes = new ArrayList<>();
    List<Node> sortedNodes = new ArrayList<>();
    TreeListViewAdapter adapter;
    ListView ListView;
    //HandlerToDialog
    Handler myHandler = new Handler();
    //詳述
    WebView webview;
    /**
     * Written on the worker thread and read only in the runnable posted to myHandler.
     */
    boolean HasContent = false;
    //影片
    TextView film;
    boolean HasFilm = false;

    /**
     * Stays null when there is no picture name or the download fails, and a null bitmap hides the
     * pic view.
     */
    Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixtree);
        findviews();
        CreateView();
    }
    void findviews()
    {
        pic = findViewById(R.id.pic);
        ListView = findViewById(R.id.ListView);
        webview = findViewById(R.id.webview);
        film = findViewById(R.id.film);
        film.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the film file name. It is set just before the view is made
                // visible.
                String newVideoPath = Common.Repair_Film_Path + film.getTag().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newVideoPath));
                // setDataAndType sets the URI again together with the video/mp4 MIME type, so that
                // video players are offered to open it.
                intent.setDataAndType(Uri.parse(newVideoPath), "video/mp4");
                startActivity(intent);
            }
        });
        // ID must be read here, before CreateView starts the thread that uses it. onCreate keeps
        // this order.
        ID = getIntent().getStringExtra("id");
    }
    void CreateView()
    {
        dialog= ProgressDialog.show(FixTree.this,getString(R.string.loading),getString(R.string.wait));
        new Thread(new Runnable(){
            // The column set (Chinese or English) is fixed when this runnable is created, based on
            // Common.UseChinese.
            String column_pic = Common.UseChinese ? "pic" : "pic_en";
            String column_content = Common.UseChinese ? "content" : "content_en";
            String film_filename = null;
            @Override
            public void run()
            {
                DBSearch dbSearch=new DBSearch();
                dbSearch.PutParameter("id",ID);
                // The CASE expressions send back only '' or 'V' for the detail text, never the
                // text itself; the text is later loaded by the WebView. Only the first returned
                // row is read.
                if(dbSearch.SearchForGet("SELECT Repair_Mcp pic,Repair_Mcp_EN pic_en," +
                        "(case when Repair_Content is null then '' when length(Repair_Content) = 0 then '' else 'V' end) as content," +
                        "(case when Repair_Content_EN is null then '' when length(Repair_Content_EN) = 0 then '' else 'V' end) as content_en," +
                        "Repair_Film film FROM web_repair_app WHERE Repair_ID=@id")==DBSearch.Result.fund)
                {
                    try
                    {
                        String pic_filename =  dbSearch.dateArray.getJSONObject(0).getString(column_pic);
                        // Empty names, blank names and a literal "NULL" in any letter case all
                        // count as having no picture, so no download happens.
                        if(pic_filename.trim().length()>0 && !pic_filename.toUpperCase().equals("NULL"))
                            GetPic(pic_filename);

                        String content =  dbSearch.dateArray.getJSONObject(0).getString(column_content);
                        if(content.trim().length()>0 && !content.toUpperCase().equals("NULL"))
                            HasContent=true;

                        // This is a field of the runnable, not a local variable, so the posted UI
                        // runnable can read it later.
                        film_filename =  dbSearch.dateArray.getJSONObject(0).getString("film");
                        if(film_filename.trim().length()>0 && !film_filename.toUpperCase().equals("NULL"))
                            HasFilm=true;
                    }
                    catch (JSONException e) {e.printStackTrace(); }
                }
                // Runs even when the remote lookup fails or finds nothing, so the tree still comes
                // from local data.
                CreateSubNode();
                myHandler.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        // Runs on the UI thread after every background step has finished.
                        if(bitmap==null)
                            pic.setVisibility(View.GONE);
                        else
                            pic.setImageBitmap(bitmap);

                        if(HasContent)
                        {
                            webview.getSettings().setJavaScriptEnabled(true);     // 啟用JavaScript
                            webview.requestFocus();                       // 觸控後可取的網頁焦點
                            webview. setWebViewClient(new MyWebViewClient());
                            // For example, ID "15" in Chinese mode gives Repair_Content_Path +
                            // "15&lang=tw".
                            webview.loadUrl(Common.Repair_Content_Path+ID + "&lang=" + (Common.UseChinese?"tw":"en"));
                        }

                        if(HasFilm)
                        {
                            film.setTag(film_filename);
                            film.setVisibility(View.VISIBLE);
                        }

                        // If CreateSubNode threw before the adapter was created, this sets a null
                        // adapter, and the height helper then returns early.
                        ListView.setAdapter(adapter);
                        setListViewHeightBasedOnChildren(ListView);
                        dialog.dismiss();
                    }});
            }
        }).start();
    }
    /**
     * Called on the worker thread. A decode failure or any exception leaves bitmap unchanged, and
     * the connection is closed in every case.
     */
    void GetPic(String filename) {
        try {
            String imgUrl=Common.Repair_Mcp_Path+filename;
            url = new URL(imgUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }
    void CreateSubNode()
    {
        // Clearing these lists first stops repeated calls from adding the same rows twice.
        beans.clear();
        nodes.clear();
        sortedNodes.clear();
        MyDBHelper myDBHelper = new MyDBHelper(this);
        SQLiteDatabase sql = myDBHelper.getReadableDatabase();
        Cursor cursor = sql.rawQuery("select * from repair where id=?",new String[]{String.valueOf(ID)});
        // The root bean comes from the row whose id is ID, with its picture, film and content
        // fields left blank. Its descendants are then added depth first.
        if(cursor.moveToNext())
        {
            beans.add(new Bean(cursor.getString(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("pid")),cursor.getString(cursor.getColumnIndex("code")),cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("name_en")),"","","","",""));
            GetNextNode(ID);
        }
        cursor.close();
        sql.close();
        try
        {
            //兩兩建立父子關係
            nodes = TreeHelper.data2Node(beans);
            //設置根節點展開
            if(nodes.size()>0)nodes.get(0).setExpand(true);
            //排序
            sortedNodes = TreeHelper.sort(nodes);
            //设置適配器
            adapter = new TreeListViewAdapter(this, sortedNodes) {
                // Clicking a node may expand or collapse it, which changes the row count. So the
                // list height is computed again after the base handling.
                @Override
                public void viewclick(Node node) {
                    super.viewclick(node);
                    setListViewHeightBasedOnChildren(ListView);
                }
            };

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Adds the children of id ordered by lv then sort, each followed at once by its own subtree
     * (pre-order). Example: root 1 with children 2 and 3, where 2 has child 4, gives the order 1,
     * 2, 4, 3. Each call opens and closes its own database handle.
     */
    void GetNextNode(String id)
    {
        MyDBHelper myDBHelper = new MyDBHelper(this);
        SQLiteDatabase sql = myDBHelper.getReadableDatabase();
        Cursor cursor = sql.rawQuery("select * from repair where pid=? order by lv,sort",new String[]{String.valueOf(id)});
        while (cursor.moveToNext())
        {
            beans.add(new Bean(cursor.getString(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("pid")),cursor.getString(cursor.getColumnIndex("code")),cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("name_en")),cursor.getString(cursor.getColumnIndex("pic")),cursor.getString(cursor.getColumnIndex("pic_en")),cursor.getString(cursor.getColumnIndex("film")),cursor.getString(cursor.getColumnIndex("con")),cursor.getString(cursor.getColumnIndex("con_en"))));
            GetNextNode(cursor.getString(cursor.getColumnIndex("id")));
        }
        cursor.close();
        sql.close();
    }
    /**
     * Sums the measured height of every row plus one divider between each pair of rows. Example: 3
     * rows of 40px with a 2px divider give 120 + 2×2 = 124px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) // 動態設置listview的高度
    {
        if (listView == null) return;
        ListAdapter listAdapter = listView.getAdapter(); // 得到adapter
        if (listAdapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) // listAdapter.getCount()返回數據項的數目
        {
            // Passing null as convertView makes the adapter build a new row for every position.
            // The measured height therefore reflects each row's own content.
            View listItem = listAdapter.getView(i, null, listView);//這裡的View雖然有所創建，但沒有放到 ListView控件容器中
            listItem.measure(0, 0); // 計算子項View的高寬
            totalHeight += listItem.getMeasuredHeight(); // 得到所有子項View的高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params); // 設置listview的高度
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A code picked on a screen started with request code 11 is passed on unchanged to this
        // screen's own caller.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 11:
                    Intent in = new Intent();
                    in.putExtra("Call_RepairCode", data.getStringExtra("Call_RepairCode"));
                    in.putExtra("Call_RepairName", data.getStringExtra("Call_RepairName"));
                    setResult(RESULT_OK, in);
                    finish();
                    break;
            }
        }
    }
    /**
     * The clicked view's parent carries the row's ViewHolder as its tag. The row text is split on
     * "-", with part 0 as the code and part 1 as the name. Example: "A01-Noise" returns code "A01"
     * and name "Noise".
     */
    public View.OnClickListener btncodeClick= new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final TreeListViewAdapter.ViewHolder holder = (TreeListViewAdapter.ViewHolder) ((View) v.getParent()).getTag();
            String[] arr = holder.tv.getText().toString().split("-");
            Intent in = new Intent();
            in.putExtra("Call_RepairCode", arr[0]);
            in.putExtra("Call_RepairName", arr[1]);
            setResult(RESULT_OK, in);
            finish();
        }
    };

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // endsWith is case-sensitive, so a URL ending in ".PDF" stays in the WebView.
            if (url.endsWith(".pdf"))
            { // 假如網址結尾為「.pdf」
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); //交給外部程式開啟
                return true; // WebView自行處理網址將不會執行。
            }
            else
            {
                return false; // WebView自行處理網址將會執行。
            }
        }
    }
}
