/*
 * Shows a date picker dialog that opens at the date the callback supplies, and reports the picked
 * day back through the same callback. Without a callback the picker opens at today and the picked
 * date is not reported.
 */
package com.tormerel.mywallet.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class PickerDateTimeFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private ICallback callback;

    public PickerDateTimeFragment() {

    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        if (callback != null) {
            c.setTime(callback.currentDate());
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        if (callback != null) {
            callback.pickDated(cal.getTime());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface ICallback {
        void pickDated(Date dated);

        Date currentDate();
    }
}
