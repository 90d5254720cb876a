/*
 * Drives Menu, Porduct and FixTree with Robolectric shadows against StandIn, which is started once
 * before the class. pick clicks a list row by its text. fixTree builds a FixTree and waits for its
 * dialog to close before the test reads it. openItem walks the Menu button, the product class, the
 * subclass and a repair item. The tests relay activity results by hand and check the content that
 * ends up in Menu, and a repair item's picture, description and film.
 */
package com.example.apologize.excetekcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.apologize.excetekcall.Base.Common;
import com.example.apologize.excetekcall.Base.TreeListViewAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Picking a fault through Porduct and FixTree, and a repair item's detail. */
@RunWith(RobolectricTestRunner.class)
public class FixTreeTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Porduct's adapter holds plain strings, so the comparison is with the shown text; a
            // missing text fails the test with a clear message.
            if (list.getAdapter().getItem(i).equals(text)) {
                // The view is null because Porduct's listener uses only the position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    static FixTree fixTree(Intent intent) throws Exception {
        FixTree fix = Robolectric.buildActivity(FixTree.class, intent).setup().get();
        // Waits until fix.dialog is no longer showing, so the adapter and views hold the loaded
        // data.
        StandIn.await(() -> !fix.dialog.isShowing());
        return fix;
    }

    static View row(FixTree fix, int position) {
        // A null convertView makes the adapter inflate a new row with its own ViewHolder and
        // listeners.
        return fix.adapter.getView(position, null, fix.ListView);
    }

    /** From Menu's btnBook through Porduct to the FixTree of a repair item of the laser printers. */
    static FixTree openItem(Menu menu, Porduct[] porduct, String item) throws Exception {
        menu.btnBook.performClick();
        // The recorded intent and request code of Menu's call; Porduct is built from that intent,
        // so its extras reach it.
        ShadowActivity.IntentForResult book = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(11, book.requestCode);
        porduct[0] = Robolectric.buildActivity(Porduct.class, book.intent).setup().get();
        pick(porduct[0].lvPorduct, "Printer");
        pick(porduct[0].lvPorduct, "Laser printer");
        // The first repair item of the laser printers, in Porduct's code-name form.
        assertEquals("P01-Paper jam", porduct[0].lvPorduct.getAdapter().getItem(0));
        pick(porduct[0].lvPorduct, item);
        ShadowActivity.IntentForResult fix = shadowOf(porduct[0]).getNextStartedActivityForResult();
        assertEquals(11, fix.requestCode);
        return fixTree(fix.intent);
    }

    @Test
    public void aPickedFaultIsAppendedToTheCallContent() throws Exception {
        Menu menu = MenuTest.open(true);
        Porduct[] porduct = new Porduct[1];
        FixTree fix = openItem(menu, porduct, "P01-Paper jam");
        ((TreeListViewAdapter.ViewHolder) row(fix, 2).getTag()).code.performClick();
        assertTrue(fix.isFinishing());
        shadowOf(porduct[0]).receiveResult(fix.getIntent(), shadowOf(fix).getResultCode(), shadowOf(fix).getResultIntent());
        assertTrue(porduct[0].isFinishing());
        shadowOf(menu).receiveResult(porduct[0].getIntent(), shadowOf(porduct[0]).getResultCode(), shadowOf(porduct[0]).getResultIntent());
        // Row 2 of the P01 tree is P03, so Menu's content becomes its code and name plus a
        // newline.
        assertEquals("P03-Output tray\n", menu.edCall_Content.getText().toString());
    }

    @Test
    public void anItemShowsItsPictureDescriptionFilmAndTree() throws Exception {
        Menu menu = MenuTest.open(true);
        // The photo is copied under files/ in StandIn.folder, the folder Repair_Mcp_Path points
        // into, as P02.png, so the P02 item has a picture to load.
        Files.copy(MenuTest.PHOTO.toPath(), new File(StandIn.folder, "files/P02.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        FixTree fix = openItem(menu, new Porduct[1], "P01-Paper jam");
        // P01's own screen has neither a picture nor a film.
        assertEquals(View.GONE, fix.pic.getVisibility());
        assertEquals(View.GONE, fix.film.getVisibility());
        // The tree opens with three rows; clicking row 0 closes it to one row, and clicking again
        // brings all three back, so row 0 has no detail of its own.
        assertEquals(3, fix.adapter.getCount());
        row(fix, 0).performClick();
        assertEquals(1, fix.adapter.getCount());
        row(fix, 0).performClick();
        assertEquals(3, fix.adapter.getCount());
        // Row 1 has detail, so the click opens another FixTree with request code 11 instead of
        // opening or closing.
        row(fix, 1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(fix).getNextStartedActivityForResult();
        assertEquals(11, detail.requestCode);

        fix = fixTree(detail.intent);
        assertEquals(View.VISIBLE, fix.pic.getVisibility());
        // The copied picture was loaded into fix.bitmap.
        assertEquals(64, fix.bitmap.getWidth());
        // The description address is Repair_Content_Path, the item id 102 and "&lang=en", giving
        // content.php?id=102&lang=en.
        assertEquals(Common.Repair_Content_Path + "102&lang=en", shadowOf(fix.webview).getLastLoadedUrl());
        // The WebView client takes over the PDF link, returning true, and opens it in another
        // activity with the same address as its data.
        assertTrue(shadowOf(fix.webview).getWebViewClient().shouldOverrideUrlLoading(fix.webview, "http://x/manual.pdf"));
        assertEquals("http://x/manual.pdf", shadowOf(fix).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, fix.film.getVisibility());
        fix.film.performClick();
        Intent film = shadowOf(fix).getNextStartedActivity();
        // The film address is Repair_Film_Path, the code and ".mp4", and it is started with type
        // video/mp4 so a video player can open it.
        assertEquals(Common.Repair_Film_Path + "P02.mp4", film.getDataString());
        assertEquals("video/mp4", film.getType());
    }
}
