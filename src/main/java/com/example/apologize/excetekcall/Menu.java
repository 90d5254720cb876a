/*
 * Runs a service-call screen. A serial number is either scanned as a barcode or typed in, then
 * looked up on a background thread through DBSearch, and the joined after-sale and customer row
 * fills the form and the item map. The send button checks the form and the size of any attached
 * media. Then, on a worker thread, it inserts or updates the customer, inserts a web_call row and
 * fills in its content and media names, updates the after-sale record, uploads the media and sends
 * a mail request. Photos and videos are written under the EXCETEKCALL folder of external storage,
 * and each ImageView tag keeps only the file name, which later code joins back to that folder.
 * Results from the scanner, camera, album, video recorder, product page and privacy page all
 * return through onActivityResult, told apart by request code.
 */
package com.example.apologize.excetekcall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.apologize.excetekcall.Base.BaseActivity;
import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.DBSearch;
import com.example.apologize.excetekcall.Base.LocationSupport;
import com.example.apologize.excetekcall.Base.TakePhoto;
import com.example.apologize.excetekcall.Base.TakeVideo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends BaseActivity {

    Button btnScan, btnBook, btnSend;
    EditText edASS_NO, edASS_Name, edCustomer_Name1, edCustomer_Tel, edCustomer_Person, edCustomer_Fax, edCustomer_Email, edCustomer_Address, edCall_Content;
    ImageView im_video, im_photo;
    ProgressDialog dialog;
    /**
     * Created while the activity is being built on the main thread, so runnables posted from the
     * lookup and send threads run on the UI thread.
     */
    Handler myHandler = new Handler();
    /**
     * Location updates start in onResume and stop in onPause. The send thread reads the current
     * location twice: once for the call record and once for the after-sale record.
     */
    LocationSupport locationSupport;

    /**
     * Filled by WriteToText after a successful lookup and read by the send thread. It is replaced
     * with an empty map after a successful send, when the form is also cleared and locked, so the
     * next call needs a new lookup.
     */
    HashMap<String, String> item = new HashMap<String, String>();//用來儲存撈回的資料、為了抓取ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        locationSupport = new LocationSupport(this);
        findViews();
        // Customer fields stay disabled until GetASSInfo finds a record and enables them.
        SetEditTextReadOnly(true);//Customer fields ReadOnly
        sp = getSharedPreferences("LogIn", Context.MODE_PRIVATE);
        // Until the user has accepted the privacy page once, it opens on every launch. A refusal
        // there finishes the activity in onActivityResult.
        if (!sp.getBoolean("privacy", false)) {//還等使用者同意的話
            OnPrivacy(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with RemoveLocationUpdates in onPause, so updates run only while the screen is in
        // the foreground.
        locationSupport.SetLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationSupport.RemoveLocationUpdates();
    }

    void findViews() {
        ckCheckBox = findViewById(R.id.ckCheckBox);
        btnScan = findViewById(R.id.btnScan);
        btnBook = findViewById(R.id.btnBook);
        btnSend = findViewById(R.id.btnSend);

        edASS_NO = findViewById(R.id.edASS_NO);
        edASS_Name = findViewById(R.id.edASS_Name);
        edCustomer_Name1 = findViewById(R.id.edCustomer_Name1);
        edCustomer_Tel = findViewById(R.id.edCustomer_Tel);
        edCustomer_Person = findViewById(R.id.edCustomer_Person);
        edCustomer_Fax = findViewById(R.id.edCustomer_Fax);
        edCustomer_Email = findViewById(R.id.edCustomer_Email);
        edCustomer_Address = findViewById(R.id.edCustomer_Address);
        edCall_Content = findViewById(R.id.edCall_Content);

        im_photo = findViewById(R.id.im_photo);
        im_photo.setOnClickListener(photoClick);
        // The tag holds the attached file's name under EXCETEKCALL. An empty string means nothing
        // is attached, and that is what the size check and the uploads test for.
        im_photo.setTag("");
        im_video = findViewById(R.id.im_video);
        im_video.setOnClickListener(videoClick);
        im_video.setTag("");

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as its mode. With the serial field empty it reads
                // ScanQRCode and opens the scanner; otherwise it confirms the typed serial,
                // upper-cased, through GetASSInfo.
                if (btnScan.getText().toString().trim().equals(getString(R.string.ScanQRCode))) {//{掃Code}}
                    IntentIntegrator integrator = new IntentIntegrator(Menu.this);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setPrompt(getString(R.string.ScanQRCode1));
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(false);//掃暝聲音
                    integrator.setBarcodeImageEnabled(false);//掃完影像不儲存
                    // The scan result comes back through onActivityResult under
                    // IntentIntegrator.REQUEST_CODE.
                    integrator.initiateScan();
                } else {//手動輸入
                    GetASSInfo(edASS_NO.getText().toString().trim().toUpperCase());
                }
            }
        });

        edASS_NO.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {//空值時掃描,否則確認序號
                // Switching the label here keeps btnScan's mode in step with the field, including
                // when GetASSInfo or a successful send sets the text from code.
                if (s.length() == 0)
                    btnScan.setText(R.string.ScanQRCode);//ScanQRCode
                else
                    btnScan.setText(R.string.confirmationsn);//confirmationsn
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//下一頁
                // Opens the product page with the current product name. Request code 11 makes
                // onActivityResult append the returned repair code and name to the call content.
                Intent intent = new Intent(Menu.this, Porduct.class);
                intent.putExtra("Product_Name", edASS_Name.getText().toString());
                startActivityForResult(intent, 11);
            }
        });
        btnSend.setOnClickListener(btnSendClick);
    }

    /**
     * Only the customer and content fields are toggled; edASS_NO and edASS_Name keep their layout
     * state.
     */
    void SetEditTextReadOnly(boolean readonly) {//ed設置成read
        edCustomer_Name1.setEnabled(!readonly);
        edCustomer_Tel.setEnabled(!readonly);
        edCustomer_Person.setEnabled(!readonly);
        edCustomer_Fax.setEnabled(!readonly);
        edCustomer_Email.setEnabled(!readonly);
        edCustomer_Address.setEnabled(!readonly);
        edCall_Content.setEnabled(!readonly);
    }

    /**
     * getString on a JSON null returns the text null, which the replace calls blank out. A missing
     * key throws JSONException, which is printed; fields set before that key keep their new values
     * and the rest are left unchanged.
     */
    void WriteToText(JSONObject jsonObject) {
        try {
            edASS_Name.setText(jsonObject.getString("ASS_Name"));
            edCustomer_Name1.setText(jsonObject.getString("Customer_Name1").replace("null", ""));
            edCustomer_Tel.setText(jsonObject.getString("Customer_Tel").replace("null", ""));
            edCustomer_Person.setText(jsonObject.getString("Customer_Person").replace("null", ""));
            edCustomer_Fax.setText(jsonObject.getString("Customer_Fax").replace("null", ""));
            edCustomer_Email.setText(jsonObject.getString("Customer_Email").replace("null", ""));
            edCustomer_Address.setText(jsonObject.getString("Customer_Address").replace("null", ""));
            item.put("Customer_NO", jsonObject.getString("Customer_NO").replace("null", ""));
            item.put("Company_NO", jsonObject.getString("Company_NO").replace("null", ""));
            item.put("Company_Name1", jsonObject.getString("Company_Name1").replace("null", ""));
            item.put("Customer_Uniform", jsonObject.getString("Customer_Uniform").replace("null", ""));
            item.put("Area_ID", jsonObject.getString("Area_ID").replace("null", ""));
            item.put("Area_Title", jsonObject.getString("Area_Title").replace("null", ""));
            item.put("ASS_StartDate", jsonObject.getString("ASS_StartDate").replace("null", ""));//序號開始日
            // An empty tax number becomes 0 before it can be passed as the Uniform parameter when
            // a new customer row is inserted.
            if (item.get("Customer_Uniform").equals("")) {
                item.put("Customer_Uniform", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void GetASSInfo(final String ASS_NO) {
        // Dismissed in the finally block below, so the dialog closes on success, on no match and
        // on an exception.
        dialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DBSearch dbSearch = new DBSearch();
                    StringBuilder sb = new StringBuilder();
                    dbSearch.PutParameter("ASS_NO", ASS_NO);
                    // The inner select narrows web_aftersaleservice to the one serial. The left
                    // join keeps that row even when no customer matches; the customer columns then
                    // come back null and are blanked in WriteToText.
                    sb.append("select web_aftersaleservice.*,")
                            .append(" Customer_Address,Customer_Email,Customer_Uniform,Customer_Person,Customer_Tel,Customer_Fax,Area_ID,Area_Title ")
                            .append(" from ( SELECT * FROM web_aftersaleservice where ASS_NO=@ASS_NO )web_aftersaleservice")
                            .append(" left join web_customer")
                            .append(" on web_aftersaleservice.Customer_NO = web_customer.Customer_NO");
                    // Only the first returned row is used. When nothing is found, no UI change is
                    // posted, so the form stays as it was and only the dialog closes.
                    if (dbSearch.SearchForGet(sb.toString()) == DBSearch.Result.fund) {
                        final JSONObject jsonObject = dbSearch.dateArray.getJSONObject(0);
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Fields are enabled before being filled. The serial is written
                                // back so the field matches the looked-up value, which also
                                // switches btnScan to its confirm label.
                                SetEditTextReadOnly(false);
                                edASS_NO.setText(ASS_NO);
                                WriteToText(jsonObject);
                                edCall_Content.requestFocus();
                            }
                        });
                    }
                } catch (final Exception ex) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastError("No Data");
                            ex.printStackTrace();
                        }
                    });
                } finally {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reset to true at the start of each send on the worker thread and read in the success
     * runnable it posts. False means the matching upload call returned false.
     */
    boolean photoupload = true, videoupload = true;
    View.OnClickListener btnSendClick = new View.OnClickListener() {//送出
        @Override
        public void onClick(View v) {
            //---------Check----------------------------
            if (edCustomer_Name1.getText().toString().trim().length() == 0) {//"名稱不能空值"
                ToastError(getString(R.string.nameempty));
                edCustomer_Name1.requestFocus();
                return;
            }
            if (edCustomer_Tel.getText().toString().trim().length() == 0) {//"電話不能空值"
                ToastError(getString(R.string.telempty));
                edCustomer_Tel.requestFocus();
                return;
            }
            if (edCustomer_Person.getText().toString().trim().length() == 0) {// "聯絡人不能空值"
                ToastError(getString(R.string.personempty));
                edCustomer_Person.requestFocus();
                return;
            }
            if (edCall_Content.getText().toString().trim().length() == 0) {//"內容不能空"
                ToastError(getString(R.string.errorempty));
                edCall_Content.requestFocus();
                return;
            }

            if (edASS_NO.getText().toString().trim().equals("")) {//"序號不能空"
                ToastError(getString(R.string.noempty));
                edASS_NO.requestFocus();
                return;
            }

            // The size is taken from available() on a fresh stream for each attached file and
            // summed. A missing file or a read error adds nothing.
            long filesize = 0;
            if (im_photo.getTag().toString().trim().length() > 0) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXCETEKCALL/" + im_photo.getTag().toString().trim());
                if (file.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        filesize = fis.available();
                        fis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (im_video.getTag().toString().trim().length() > 0) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXCETEKCALL/" + im_video.getTag().toString().trim());
                if (file.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        filesize += fis.available();
                        fis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The limit is 50 × 1024 × 1024 = 52,428,800 bytes for photo and video together. For
            // example, a 2 MB photo plus a 51 MB video totals 53 MB and is refused before any
            // database work starts.
            if (filesize > 50 * 1024 * 1024) {//大於50M
                ToastError(getString(R.string.outlimit));
                return;
            }

            dialog = ProgressDialog.show(Menu.this, getString(R.string.loading), getString(R.string.wait));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // custModifyOK gates the call insert on the customer write. modifyOK becomes
                    // true only when the call insert reports result true, and it stays true only
                    // if the follow-up update also modifies a row.
                    boolean custModifyOK = true;
                    boolean modifyOK = false;
                    try {
                        videoupload = true;
                        photoupload = true;
                        // A blank or 0 Customer_NO from the lookup means the serial has no
                        // customer, so a new web_customer row is inserted. Otherwise the existing
                        // row is updated with the edited fields.
                        if ((item.get("Customer_NO").equals("") || item.get("Customer_NO").equals("0"))) {//"空值"或0
                            // The new number is the company number followed by 14 digits of the
                            // current time, down to the second; for example, company C01 gives C01
                            // plus those 14 digits. It is stored back into item so the call and
                            // after-sale writes below use it.
                            item.put("Customer_NO", item.get("Company_NO") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));//公司ID+當下日期時間
                            DBSearch getID = new DBSearch();
                            // Customer_ID is 10 digits built from year, month, day, minute and
                            // second, with no hour.
                            getID.PutParameter("ID", new SimpleDateFormat("yyMMddmmss").format(new Date()));//用作ID
                            getID.PutParameter("NO", item.get("Customer_NO"));//公司ID+當下日期時間
                            getID.PutParameter("Name1", edCustomer_Name1.getText().toString().trim());
                            // Name2 gets the same value as Name1.
                            getID.PutParameter("Name2", edCustomer_Name1.getText().toString().trim());
                            getID.PutParameter("Email", edCustomer_Email.getText().toString().trim());
                            getID.PutParameter("Uniform", item.get("Customer_Uniform"));
                            getID.PutParameter("Person", edCustomer_Person.getText().toString().trim());
                            getID.PutParameter("Tel", edCustomer_Tel.getText().toString().trim());
                            getID.PutParameter("Fax", edCustomer_Fax.getText().toString().trim());
                            getID.PutParameter("Address", edCustomer_Address.getText().toString().trim());
                            getID.PutParameter("Company_NO", item.get("Company_NO"));//公司ID
                            getID.PutParameter("Company_Name1", item.get("Company_Name1"));//公司名
                            getID.PutParameter("Sdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                            getID.PutParameter("Import", "0");
                            getID.PutParameter("Open", "1");//開賬號
                            StringBuilder sb = new StringBuilder();
                            sb.append("insert into web_customer(Customer_ID,Customer_NO,Customer_Name1,Customer_Name2,Customer_Email,Customer_Uniform,Customer_Person,Customer_Tel,Customer_Fax,Customer_Address,Company_NO,Company_Name1,Customer_Sdate,Customer_Import,Customer_Open)")
                                    .append("                  values(@ID,@NO,@Name1,@Name2,@Email,@Uniform,@Person,@Tel,@Fax,@Address,@Company_NO,@Company_Name1,@Sdate,@Import,@Open)");

                            // Any result other than modified blocks the call insert below.
                            if (getID.Update(sb.toString()) != DBSearch.Result.modified) {
                                custModifyOK = false;
                            }
                        } else {
                            DBSearch updateCust = new DBSearch();
                            updateCust.PutParameter("CustomerNO", item.get("Customer_NO"));
                            updateCust.PutParameter("CustomerName1", edCustomer_Name1.getText().toString().trim());
                            updateCust.PutParameter("CustomerPerson", edCustomer_Person.getText().toString().trim());
                            updateCust.PutParameter("CustomerTel", edCustomer_Tel.getText().toString().trim());
                            updateCust.PutParameter("CustomerEmail", edCustomer_Email.getText().toString().trim());
                            // Address and fax are sent untrimmed here, unlike the other fields in
                            // this update.
                            updateCust.PutParameter("CustomerAddress", edCustomer_Address.getText().toString());
                            updateCust.PutParameter("Customer_Fax", edCustomer_Fax.getText().toString());
                            StringBuilder sb = new StringBuilder();
                            sb.append("update web_customer set")
                                    .append(" Customer_Name1=@CustomerName1,Customer_Email=@CustomerEmail,Customer_Person=@CustomerPerson,Customer_Tel=@CustomerTel,Customer_Fax=@Customer_Fax,Customer_Address=@CustomerAddress")
                                    .append(" where Customer_NO=@CustomerNO");
                            if (updateCust.Update(sb.toString()) != DBSearch.Result.modified) {
                                custModifyOK = false;
                            }
                        }
                        if (custModifyOK) {
                            DBSearch dbSearch = new DBSearch();
                            // The ID parameter is only the six-digit date. The saved call's ID is
                            // read back from AppendCall's result as saveid.
                            dbSearch.PutParameter("ID", new SimpleDateFormat("yyMMdd").format(new Date()));
                            dbSearch.PutParameter("CallDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                            dbSearch.PutParameter("CallTime", new SimpleDateFormat("HH:mm:ss").format(new Date()));
                            dbSearch.PutParameter("CustomerNO", item.get("Customer_NO"));
                            dbSearch.PutParameter("ASSName", edASS_Name.getText().toString().trim());
                            dbSearch.PutParameter("ASSNO", edASS_NO.getText().toString().trim().toUpperCase());
                            // The warranty label is worked out from the after-sale start date
                            // stored by the lookup.
                            dbSearch.PutParameter("Warranty", 取得保固狀況());
                            dbSearch.PutParameter("AreaID", item.get("Area_ID"));
                            dbSearch.PutParameter("AreaTitle", item.get("Area_Title"));
                            dbSearch.PutParameter("ASSLocation", locationSupport.GetLocation());
                            dbSearch.PutParameter("CustomerMobile", "");
                            dbSearch.PutParameter("CSID", "1");
                            dbSearch.PutParameter("Maker", "FromAPP");
                            Calendar calendar = Calendar.getInstance();
                            // HopeDate is the next calendar day after the moment of sending.
                            calendar.add(Calendar.DATE, 1);//預定日期是明天
                            dbSearch.PutParameter("HopeDate", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                            StringBuilder sb = new StringBuilder();
                            sb.append("insert into web_call (Call_ID,Call_CallDate,Call_CallTime,Call_CustomerNO,Call_ASSName,Call_ASSNO,Call_Warranty,Call_AreaID,Call_AreaTitle,Call_ASSLocation,Call_CSID,Call_Content,Call_Maker,Call_HopeDate)")
                                    .append(" values              (@ID,@CallDate,@CallTime,@CustomerNO,@ASSName,@ASSNO,@Warranty,@AreaID,@AreaTitle,@ASSLocation,@CSID,@Content,@Maker,@HopeDate)");
                            String Call_ID = "";

                            // The first result row from AppendCall carries a result flag and
                            // saveid. Call_ID is kept even when result is false, but modifyOK then
                            // stays false and nothing further is written.
                            if (dbSearch.AppendCall(sb.toString()) == DBSearch.Result.modified) {
                                JSONObject result = dbSearch.dateArray.getJSONObject(0);
                                if (result.getBoolean("result")) {
                                    modifyOK = true;
                                }
                                Call_ID = result.getString("saveid");//new Save Call ID掉出來
                            }
                            if (modifyOK) {

                                // Reuses the DBSearch from the insert. The update writes the
                                // content text and the two media file names, empty when none is
                                // attached, onto the new call row.
                                dbSearch.PutParameter("Call_ID", Call_ID);
                                dbSearch.PutParameter("Call_Content", edCall_Content.getText().toString());
                                dbSearch.PutParameter("Call_Mcp0", im_photo.getTag().toString().trim());
                                dbSearch.PutParameter("Call_Film0", im_video.getTag().toString().trim());
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("UPDATE web_call set")
                                        .append(" Call_Content=@Call_Content,Call_Mcp0=@Call_Mcp0,Call_Film0=@Call_Film0")
                                        .append(" where Call_ID=@Call_ID");
                                if (dbSearch.Update(sb2.toString()) != DBSearch.Result.modified) {
                                    modifyOK = false;
                                }
                            }

                            if (modifyOK) {
                                dbSearch.PutParameter("Customer_NO", item.get("Customer_NO"));
                                dbSearch.PutParameter("Call_ASSNO", edASS_NO.getText().toString().trim().toUpperCase());
                                dbSearch.PutParameter("Call_CustomerName1", edCustomer_Name1.getText().toString().trim());
                                dbSearch.PutParameter("Call_ASSLocation", locationSupport.GetLocation());
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("update web_aftersaleservice")
                                        .append(" set Customer_Name1=@Call_CustomerName1,ASS_Location=@Call_ASSLocation,Customer_NO=@Customer_NO")
                                        .append(" WHERE ASS_NO=@Call_ASSNO");
                                // The result of this after-sale update does not affect modifyOK.
                                dbSearch.Update(sb3.toString());
                                // Uploads use the bare file name. A false return only clears the
                                // flag, so the send still reports success and adds a separate
                                // failure dialog.
                                if (im_photo.getTag().toString().trim().length() > 0) {
                                    if (!TakePhoto.UpLoadPhotoToServer(im_photo.getTag().toString().trim())) {
                                        photoupload = false;
                                    }
                                }
                                if (im_video.getTag().toString().trim().length() > 0) {
                                    if (!TakeVideo.UpLoadVideoToServer(im_video.getTag().toString().trim())) {
                                        videoupload = false;
                                    }
                                }
                                // Runs only after the call row is complete, passing the new
                                // Call_ID.
                                WebMail(Call_ID);

                            }
                        }

                        // On success every field, item and both tags are cleared, the placeholder
                        // images come back and the customer fields are locked, so the next call
                        // starts from a new serial lookup.
                        if (modifyOK) {
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //"成功上資料"
                                    DialogeError("", getString(R.string.Successfulupload));
                                    // Each failed upload adds its own dialog after the success
                                    // dialog.
                                    if (!photoupload) {//"照片上失敗"
                                        DialogeError("", getString(R.string.photofailed));
                                    }
                                    if (!videoupload) {//"影片上失敗"
                                        DialogeError("", getString(R.string.videofailed));
                                    }
                                    edASS_NO.setText("");
                                    edASS_Name.setText("");
                                    edCustomer_Name1.setText("");
                                    edCustomer_Tel.setText("");
                                    edCustomer_Person.setText("");
                                    edCustomer_Fax.setText("");
                                    edCustomer_Email.setText("");
                                    edCustomer_Address.setText("");
                                    edCall_Content.setText("");
                                    item = new HashMap<String, String>();
                                    SetEditTextReadOnly(true);//待重新確認序號
                                    edASS_NO.requestFocus();
                                    im_video.setTag("");
                                    im_photo.setTag("");
                                    im_video.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emptyvideo));
                                    im_photo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emptyphoto));
                                }
                            });
                        } else {
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogeError("", getString(R.string.uploadfailed));//資料上失敗
                                }
                            });
                        }
                    } catch (final Exception ex) {
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastError(ex.toString());
                            }
                        });
                    } finally {
                        dialog.dismiss();
                    }
                }
            }).start();

        }
    };

    /**
     * Maps the stored yyyy-MM-dd start date to one of four string resources by comparing now with
     * three limits, each one day past its period: start plus 3 months, plus 1 year and plus 2
     * years. Earlier than the first gives m3, earlier than the second m1, earlier than the third
     * y1, and anything later y2. For example, a start date 14 months ago is past the 1-year limit
     * but before the 2-year one, so it gives y1. An unparsable date returns an empty string.
     */
    String 取得保固狀況() {
        String ASS_StartDate = item.get("ASS_StartDate");//序號開始日
        String result = "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(ASS_StartDate);
            Calendar start = Calendar.getInstance();
            start.setTime(date);
            Calendar m3 = Calendar.getInstance();
            m3.setTime(date);
            m3.add(Calendar.MONTH, 3);
            m3.add(Calendar.DATE, 1);
            Calendar y1 = Calendar.getInstance();
            y1.setTime(date);
            y1.add(Calendar.YEAR, 1);
            y1.add(Calendar.DATE, 1);
            Calendar y2 = Calendar.getInstance();
            y2.setTime(date);
            y2.add(Calendar.YEAR, 2);
            y2.add(Calendar.DATE, 1);
            Calendar now = Calendar.getInstance();
            if (now.before(m3)) {//目前是否小於3個月
                result = getString(R.string.m3);
            } else if (now.before(y1)) {//目前是否小於1年
                result = getString(R.string.m1);
            } else if (!now.before(y1) && now.before(y2)) {//目前是否小於2年
                result = getString(R.string.y1);
            } else {
                result = getString(R.string.y2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The source dialog appears only when TakePhoto.picture allows it. Item 0 captures into a new
     * file; item 1 picks from the gallery.
     */
    View.OnClickListener photoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TakePhoto.picture(Menu.this)) {
                new AlertDialog.Builder(Menu.this)
                        .setTitle(getString(R.string.ImageSource))//來源
                        .setItems(new String[]{
                                        getString(R.string.Takeaphoto),//拍照
                                        getString(R.string.Album)//相簿
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {//拍照
                                            selectCamera();
                                        } else {//相簿
                                            selectAlbum();
                                        }
                                    }
                                })
                        .create().show();
            }
        }
    };

    View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same TakePhoto.picture check as photos, then requires mounted external
            // storage before creating the target .mp4.
            if (TakePhoto.picture(Menu.this)) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastError("SDCard Not Found");
                    return;
                }
                if (createMP4File()) {
                    Intent intent_video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);//靜態物件MediaStore.ACTION_VIDEO_CAPTURE = "android.media.action.VIDEO_CAPTURE"
                    // Quality 0 asks the recorder for low quality. The recording goes straight
                    // into the file made by createMP4File, and request code 22 brings control back
                    // to onActivityResult.
                    intent_video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);//低畫質
                    Uri videoUri = Uri.fromFile(file); // video file URI
                    intent_video.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);// 將URI存到Extra內
                    startActivityForResult(intent_video, 22);
                }
            }
        }
    };


    /**
     * Request codes for onActivityResult. Scanning, the product page, video and privacy use
     * IntentIntegrator.REQUEST_CODE, 11, 22 and 789.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;
    public static final int REQUEST_CROP = 3;

    SharedPreferences sp;
    CheckBox ckCheckBox;
    /**
     * Holds the most recently created target file. onActivityResult reads it after camera, album
     * and video results, so each capture must go through createJPGFile or createMP4File first.
     */
    File file;

    /**
     * Creates the EXCETEKCALL folder if needed, then an empty file named by the current time in
     * milliseconds plus .jpg. Returns true only when createNewFile made a new file, and shows a
     * failure toast otherwise.
     */
    private boolean createJPGFile() {//開啟檔案
        // Installs a VM policy built with no checks, which lets the file URI from Uri.fromFile be
        // handed to the camera app.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        File tempFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXCETEKCALL");
        if (!tempFilePath.exists()) {
            tempFilePath.mkdirs();
        }
        boolean FileOK = false;
        file = new File(Environment.getExternalStorageDirectory() + "/EXCETEKCALL", System.currentTimeMillis() + ".jpg");
        try {
            FileOK = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            ToastError(getString(R.string.Filefailed));//建檔失敗
        }
        if (!FileOK) {
            Toast.makeText(this, getString(R.string.Filefailed), Toast.LENGTH_LONG).show();//建檔失敗
        }
        return FileOK;
    }

    /**
     * The camera writes the full image into the prepared file. onActivityResult, under
     * REQUEST_CAMERA, then stores the file's name and thumbnail.
     */
    private void selectCamera() {
        if (createJPGFile()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//靜態物件MediaStore.ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE"
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    /**
     * The picked image's URI comes back as data under REQUEST_ALBUM, where it is copied into a new
     * JPEG in EXCETEKCALL.
     */
    private void selectAlbum() {//拿取Album storage位置
        Intent albumIntent = new Intent(Intent.ACTION_PICK);//靜態物件Intent.ACTION_PICK = "android.intent.action.PICK"
        albumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, REQUEST_ALBUM);
    }

    /**
     * Same steps as createJPGFile but with a .mp4 name; the file is used as the recorder's output.
     */
    private boolean createMP4File() {//開啟檔案
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        File tempFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXCETEKCALL");
        if (!tempFilePath.exists()) {
            tempFilePath.mkdirs();
        }
        boolean FileOK = false;
        file = new File(Environment.getExternalStorageDirectory() + "/EXCETEKCALL", System.currentTimeMillis() + ".mp4");
        try {
            FileOK = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            ToastError(getString(R.string.Filefailed));
        }
        if (!FileOK) {
            Toast.makeText(this, getString(R.string.Filefailed), Toast.LENGTH_LONG).show();
        }
        return FileOK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 789 is the privacy page. Accepting stores privacy as true; any other result stores false
        // and finishes the activity.
        if (requestCode == 789) {
            if (resultCode == RESULT_OK) {
                sp.edit().putBoolean("privacy", true).commit();
                ckCheckBox.setChecked(true);
            } else {
                ckCheckBox.setChecked(false);
                sp.edit().putBoolean("privacy", false).commit();
                finish();
            }
        }
        // The scanner branch runs for any result code. A cancelled scan has no contents and shows
        // No Data.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {//掃描code返回code值
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                GetASSInfo(result.getContents().trim().toUpperCase());
            } else {
                ToastError("No Data");
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {//故異頁返回修改txt
            String code = data.getStringExtra("Call_RepairCode");
            String name = data.getStringExtra("Call_RepairName");
            edCall_Content.append(code + "-" + name);
            edCall_Content.append("\n");
        } else if (requestCode == 22 && resultCode == RESULT_OK) {//影片返回reset縮影
            String filename = file.getName();
            im_video.setTag(file.getName());
            Bitmap thumbnail = getVideoThumbnail(filename, 100, 100);
            if (thumbnail != null) im_video.setImageBitmap(thumbnail);
        }
        // Camera and album results are handled in this separate check, which runs after the chain
        // above.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    im_photo.setTag(file.getName());
                    // A camera photo's thumbnail is 100 by 100, while the album path below uses
                    // 200 by 200.
                    im_photo.setImageBitmap(TakePhoto.getImageThumbnail(file.getName(), 100, 100));
                    break;
                case REQUEST_ALBUM:
                    // A new JPEG file is created first, and the picked image is re-encoded into it
                    // at quality 100 inside EXCETEKCALL, where the uploads and the size check look
                    // for it by name.
                    if (createJPGFile()) {
                        Uri uri = data.getData();
                        try {
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            // The MediaStore DATA column gives the picked image's file path on
                            // disk.
                            Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            String picturePath = c.getString(columnIndex);
                            c.close();

                            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.flush();
                            } finally {
                                fileOutputStream.close();
                            }
                            im_photo.setTag(file.getName());
                            im_photo.setImageBitmap(TakePhoto.getImageThumbnail(file.getName(), 200, 200));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On any failure the new file is deleted, and the photo tag keeps its
                            // previous value.
                            file.delete();
                            ToastError(getString(R.string.Filefailed));//建檔失敗
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Takes a micro-kind frame from the video in EXCETEKCALL and scales it to width by height,
     * recycling the first bitmap. The caller checks the result for null.
     */
    public static Bitmap getVideoThumbnail(String fileName, int width, int height) {//從video mechine 尋找PUT縮影
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXCETEKCALL/" + fileName, MediaStore.Images.Thumbnails.MICRO_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Requests Common.SendMail_Path with the call ID appended, waiting up to 10 seconds each to
     * connect and to read. The response code is read only so that the request is actually carried
     * out, and any exception is dropped.
     */
    public static void WebMail(String callid) {//CALLID寄mail
        try {
            URL Url = new URL(Common.SendMail_Path + callid);
            HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            conn.getResponseCode();
        } catch (Exception e) {

        }
    }

    /**
     * Opens the privacy page under request code 789 and flips the checkbox. onActivityResult then
     * sets it to match the user's choice.
     */
    public void OnPrivacy(View view) {
        Intent intent = new Intent(this, Privacy.class);
        startActivityForResult(intent, 789);
        if (ckCheckBox.isChecked()) {
            ckCheckBox.setChecked(false);
        } else {
            ckCheckBox.setChecked(true);
        }
    }
}
