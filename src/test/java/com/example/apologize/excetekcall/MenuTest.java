/*
 * Exercises Menu against the StandIn server. Each test builds Menu from the intent that
 * MainActivity's real start-up produces. The results of activities that Menu starts for a result
 * are handed back by hand with receiveResult. Network work runs off the main thread, so the
 * helpers poll StandIn.await until Menu's progress dialog closes, then read toasts and alert
 * dialogs. Effects on the server are checked with StandIn.rows and with the files the server
 * writes under StandIn.folder.
 */
package com.example.apologize.excetekcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.example.apologize.excetekcall.Base.Common;
import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Menu's jobs, against the stand-in: consent, look-up, sending a call, photo and video. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * A real PNG from the app's resources, copied wherever a test needs image bytes.
     */
    static final File PHOTO = new File("src/main/res/drawable/emptyphoto.png");

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Menu as MainActivity opens it, with the privacy consent given or not. */
    static Menu open(boolean consented) throws Exception {
        // Keeps the toast and dialog texts that the assertions compare in English.
        Common.UseChinese = false;
        // commit writes synchronously, so the flag is stored before Menu reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("LogIn", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy", consented).commit();
        // Grants these permissions up front, so the location, camera and storage paths run without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Menu gets the same intent, extras included, that MainActivity starts it with.
        return Robolectric.buildActivity(Menu.class, MainActivityTest.startApp()).setup().get();
    }

    static Menu lookedUp(String serial) throws Exception {
        Menu menu = open(true);
        lookUp(menu, serial);
        return menu;
    }

    static void lookUp(Menu menu, String serial) throws Exception {
        // With text in the serial field, btnScan looks the serial up instead of starting a scan.
        menu.edASS_NO.setText(serial);
        menu.btnScan.performClick();
        StandIn.await(() -> !menu.dialog.isShowing());
    }

    static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; if none matches, get(0) throws
        // IndexOutOfBoundsException.
        views.get(0).performClick();
    }

    static String send(Menu menu) throws Exception {
        // The call content is required, so it is filled before sending.
        menu.edCall_Content.setText("P03-Output tray");
        menu.btnSend.performClick();
        StandIn.await(() -> !menu.dialog.isShowing());
        // The latest alert dialog carries the outcome, such as "Uploaded successfully" or "Photo
        // upload failed".
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void privacyIsAskedFirstAndItsAnswerKept() throws Exception {
        Menu menu = open(false);
        // Because open(false) gave no consent, Menu started Privacy for a result.
        ShadowActivity.IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
        Privacy privacy = Robolectric.buildActivity(Privacy.class, asked.intent).setup().get();
        TextView text = privacy.findViewById(R.id.tvStr);
        // The language buttons switch the tvStr text between English and Chinese.
        tap(privacy, "English");
        assertTrue(text.getText().toString().startsWith("Dear customer"));
        tap(privacy, "繁體中文");
        assertTrue(text.getText().toString().startsWith("親愛的"));
        tap(privacy, "OK");
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        // Robolectric does not pass Privacy's result back on its own, so the test hands it to
        // Menu.
        shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(menu.sp.getBoolean("privacy", false));
        assertTrue(menu.ckCheckBox.isChecked());

        // Unticking the box asks for consent again; a cancelled answer stores false and closes
        // Menu.
        menu.ckCheckBox.performClick();
        asked = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Privacy.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(menu.sp.getBoolean("privacy", true));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void typedSerialFillsTheMachineAndCustomer() throws Exception {
        Menu menu = open(true);
        menu.edASS_NO.setText("sn1001");
        // The button's label changes to "Confirm Serial" once the field holds text.
        assertEquals("Confirm Serial", menu.btnScan.getText().toString());
        menu.btnScan.performClick();
        StandIn.await(() -> !menu.dialog.isShowing());
        assertEquals("Laser printer LP-1", menu.edASS_Name.getText().toString());
        assertEquals("Sample Works", menu.edCustomer_Name1.getText().toString());
        assertEquals("02-7654321", menu.edCustomer_Fax.getText().toString());
        // The phone field stays editable after a look-up, so the send can change it.
        assertTrue(menu.edCustomer_Tel.isEnabled());
    }

    @Test
    public void scannedSerialFillsTheFieldsAndACancelledScanSaysNoData() throws Exception {
        Menu menu = open(true);
        // With the serial field empty, btnScan starts the zxing scanner under
        // IntentIntegrator.REQUEST_CODE.
        menu.btnScan.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "sn2002 "));
        StandIn.await(() -> !menu.dialog.isShowing());
        assertEquals("SN2002", menu.edASS_NO.getText().toString());
        assertEquals("Flatbed scanner FS-2", menu.edASS_Name.getText().toString());

        menu.edASS_NO.setText("");
        menu.btnScan.performClick();
        // A cancelled scan leaves no result and shows the "No Data" toast.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendSavesTheCallUpdatesTheCustomerAndMailsIt() throws Exception {
        Menu menu = lookedUp("SN1001");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.5);
        location.setLongitude(121.25);
        // The simulated GPS fix is stored with the call as "lat,lng": 25.5 and 121.25 give
        // "25.5,121.25".
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // A changed phone number is written back to the server's customer row, here C001.
        menu.edCustomer_Tel.setText("02-7777777");
        assertEquals("Uploaded successfully", send(menu));
        // A successful send clears the serial field for the next call.
        assertEquals("", menu.edASS_NO.getText().toString());

        JSONObject call = StandIn.rows("select * from web_call where Call_ASSNO=@no order by Call_ID desc", "no", "SN1001").getJSONObject(0);
        assertEquals("P03-Output tray", call.getString("Call_Content"));
        assertEquals("C001", call.getString("Call_CustomerNO"));
        assertEquals("25.5,121.25", call.getString("Call_ASSLocation"));
        // Call_ID begins with today's date in yyMMdd form.
        assertEquals(new SimpleDateFormat("yyMMdd").format(new java.util.Date()), call.getString("Call_ID").substring(0, 6));
        assertEquals("02-7777777", StandIn.rows("select Customer_Tel from web_customer where Customer_NO=@no", "no", "C001")
                .getJSONObject(0).getString("Customer_Tel"));
        String outbox = new String(Files.readAllBytes(new File(StandIn.folder, "outbox.txt").toPath()), "UTF-8");
        // The server writes the mail into outbox.txt, where the call id is followed by the serial
        // on the next line.
        assertTrue(outbox.contains("Call: " + call.getString("Call_ID") + "\nSerial: SN1001"));
    }

    @Test
    public void aMachineWithoutCustomerGetsANewOne() throws Exception {
        // nanoTime keeps the serial unique, so the insert never meets an existing row.
        String serial = "NEW" + System.nanoTime();
        // The machine has a Company_NO but no Customer_NO, so the send must create a customer
        // whose number starts with "CO9".
        StandIn.update("insert into web_aftersaleservice(ASS_NO,ASS_Name,ASS_StartDate,Company_NO) values(@no,'Cutter','2020-01-01','CO9')", "no", serial);
        Menu menu = lookedUp(serial);
        menu.edCustomer_Name1.setText("New Shop");
        menu.edCustomer_Tel.setText("03-1111111");
        menu.edCustomer_Person.setText("Wang");
        assertEquals("Uploaded successfully", send(menu));
        String customer = StandIn.rows("select Customer_NO from web_aftersaleservice where ASS_NO=@no", "no", serial)
                .getJSONObject(0).getString("Customer_NO");
        assertTrue(customer.startsWith("CO9"));
        assertEquals("New Shop", StandIn.rows("select * from web_customer where Customer_NO=@no", "no", customer)
                .getJSONObject(0).getString("Customer_Name1"));
    }

    @Test
    public void anEmptyRequiredFieldStopsTheSend() throws Exception {
        Menu menu = lookedUp("SN1001");
        // A lone space counts as empty, and the check also moves focus to the empty field.
        menu.edCustomer_Tel.setText(" ");
        menu.edCall_Content.setText("x");
        menu.btnSend.performClick();
        assertEquals("Phone can not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.edCustomer_Tel.hasFocus());
        menu.edCustomer_Tel.setText("1");
        menu.edASS_NO.setText("");
        menu.btnSend.performClick();
        assertEquals("Serial number can not be empty", ShadowToast.getTextOfLatestToast());
        // No dialog opened, so nothing was sent.
        assertFalse(menu.dialog.isShowing());
    }

    @Test
    public void warrantyFollowsTheMachinesStartDate() throws Exception {
        Menu menu = open(true);
        // Each age lies well inside one warranty band: 2 months is within 3 months, 11 within a
        // year, 23 in 1 to 2 years and 25 over 2 years.
        int[] monthsAgo = {2, 11, 23, 25};
        String[] expected = {"Within 3 months", "Within 1 year", "1 to 2 years", "Over 2 years"};
        for (int i = 0; i < 4; i++) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.MONTH, -monthsAgo[i]);
            // The start date is put straight into menu.item, so no look-up is needed.
            menu.item.put("ASS_StartDate", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
            assertEquals(expected[i], menu.取得保固狀況());
        }
    }

    /** Taps im_photo, picks the image source and answers the intent that Menu starts for it. */
    static Intent chooseSource(Menu menu, int which) {
        menu.im_photo.performClick();
        // In the source chooser, item 0 is the camera and item 1 is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPhotoFromTheCameraShowsItsThumbnail() throws Exception {
        Menu menu = open(true);
        Intent camera = chooseSource(menu, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("EXCETEKCALL", file.getParentFile().getName());
        // No camera app runs here, so the test writes the image into the target file itself.
        Files.copy(PHOTO.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        // im_photo's tag holds the file name of the attachment, the same way attachedPhoto sets
        // it.
        assertEquals(file.getName(), menu.im_photo.getTag());
        assertEquals(100, ((BitmapDrawable) menu.im_photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPhotoFromTheAlbumIsCopiedIntoTheAppFolder() throws Exception {
        Menu menu = open(true);
        Intent pick = chooseSource(menu, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://album/7");
        // Answers the album Uri's query with PHOTO's path for any column and any row.
        shadowOf(menu.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return PHOTO.getAbsolutePath(); }
            public void close() { }
        });
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is copied into EXCETEKCALL under a new .jpg name, which is kept in the
        // tag.
        File copy = new File(Environment.getExternalStorageDirectory(), "EXCETEKCALL/" + menu.im_photo.getTag());
        assertTrue(copy.getName().endsWith(".jpg"));
        assertTrue(copy.length() > 0);
        assertEquals(200, ((BitmapDrawable) menu.im_photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aVideoIsRecordedIntoTheAppFolder() throws Exception {
        // Marks external storage as mounted for the video path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Menu menu = open(true);
        menu.im_video.performClick();
        Intent record = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        File file = new File(((Uri) record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Menu creates the .mp4 file before it starts the recorder.
        assertTrue(file.getName().endsWith(".mp4") && file.exists());
        shadowOf(menu).receiveResult(record, Activity.RESULT_OK, null);
        assertEquals(file.getName(), menu.im_video.getTag());
        assertTrue(menu.im_video.getDrawable() != null);
    }

    static File attachedPhoto(Menu menu, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "EXCETEKCALL/" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        Files.copy(PHOTO.toPath(), file.toPath());
        // setLength pads the file to the given size, which tests the 50 MB limit without writing
        // real data; 0 leaves the copy as it is.
        if (size > 0) new RandomAccessFile(file, "rw").setLength(size);
        menu.im_photo.setTag(file.getName());
        return file;
    }

    @Test
    public void sendUploadsTheAttachedPhotoWithItsOwnCallOnly() throws Exception {
        Menu menu = lookedUp("SN1001");
        File photo = attachedPhoto(menu, 0);
        assertEquals("Uploaded successfully", send(menu));
        // The server stores the upload under files/ with the same name and the same bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(StandIn.folder, "files/" + photo.getName()).toPath())));
        // The next call, after a new look-up, carries no old photo.
        lookUp(menu, "SN1001");
        assertEquals("Uploaded successfully", send(menu));
        // An empty Call_Mcp0 shows that the second call has no photo name.
        assertEquals("", StandIn.rows("select Call_Mcp0 from web_call where Call_ASSNO=@no order by Call_ID desc", "no", "SN1001")
                .getJSONObject(0).getString("Call_Mcp0"));
    }

    @Test
    public void aFailedUploadIsToldAfterTheSuccess() throws Exception {
        Menu menu = lookedUp("SN1001");
        attachedPhoto(menu, 0);
        String path = Common.UpLoad_Path;
        // The upload target is unreachable, yet the dialog still reports the photo failure after
        // the call is sent.
        Common.UpLoad_Path = "http://127.0.0.1:1/upload.php?name=";
        try {
            assertEquals("Photo upload failed", send(menu));
        } finally {
            Common.UpLoad_Path = path;
        }
    }

    @Test
    public void aFileOver50MBIsRefusedBeforeSending() throws Exception {
        Menu menu = lookedUp("SN1001");
        // 50 * 1024 * 1024 + 1 is 52428801 bytes, one byte over the limit; the toast comes before
        // any dialog, so nothing is sent.
        attachedPhoto(menu, 50 * 1024 * 1024 + 1);
        menu.edCall_Content.setText("x");
        menu.btnSend.performClick();
        assertEquals("The file is larger than 50 MB", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.dialog.isShowing());
    }
}
