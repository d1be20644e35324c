/*
 * Shows a date picker dialog at the given start date with the caller's listener; month is 0-based,
 * as DatePickerDialog expects.
 */
package com.midaza.base;

import android.app.Activity;
import android.app.DatePickerDialog;

public class DateDialogUtils {
    public static void show(Activity act, int year, int month, int day, DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog dateDialog = new DatePickerDialog(act, listener, year, month, day) {
            // The empty body replaces the superclass's stop handling, which therefore does not
            // run.
            @Override
            protected void onStop() {
            }
        };
        dateDialog.show();
    }
}
