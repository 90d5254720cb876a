/*
 * Gives every screen two ways to report an error: a long toast that fades by itself, or a dialog
 * with a title and an OK button whose only action is to close it.
 */
package com.example.apologize.excetekcall.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * Base of every screen: the shared ways to show an error.
 */
public class BaseActivity extends Activity {

    public void ToastError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void DialogeError(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
