/*
 * Starts the app under Robolectric and prints what it does, step by step. It prints the server
 * address, takes the intent that MainActivityTest.startApp returns, and prints the two product
 * lists that startApp leaves in Common. It then builds Menu from that intent, prints its view
 * tree, and lists every activity Menu started.
 */
package com.example.apologize.excetekcall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.apologize.excetekcall.Base.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, against the running stand-in given by
 * -Dexcetekcall.server (README): MainActivity syncs, then opens Menu, whose screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        // Common.Server is read from the system property when Common loads, so the property has to
        // be set when the JVM starts.
        System.out.println("== server: " + Common.Server);
        Intent intent = MainActivityTest.startApp();
        System.out.println("== synced product classes: " + Common.PorductClass);
        System.out.println("== synced subclasses: " + Common.PorductSubClass);
        Menu menu = Robolectric.buildActivity(Menu.class, intent).setup().get();
        System.out.println("== " + menu.getClass().getSimpleName() + " shows:");
        print(menu.getWindow().getDecorView().findViewById(android.R.id.content), "");
        Intent next;
        // Each call removes one intent from the queue, so the loop prints the started activities
        // in order until none is left.
        while ((next = shadowOf(menu).getNextStartedActivity()) != null) {
            // An explicit intent shows its target class, and an implicit one its action.
            System.out.println("== and starts " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
        }
    }

    static void print(View view, String indent) {
        // A view without an id prints an empty name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Buttons and EditTexts are TextViews, so they print their text and hint too; the
        // ImageView branch covers only views that are not TextViews.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (view instanceof ImageView) {
            System.out.println(indent + "ImageView " + id);
        }
        // Goes down the tree, indenting two spaces per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
