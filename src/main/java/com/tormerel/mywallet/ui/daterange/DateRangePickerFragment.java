/*
 * Dialog with two tabs, a start date picker and an end date picker. The set button closes the
 * dialog and reports both dates to a DateRangeListener. The start picker opens on today's date and
 * moves the user to the end tab as soon as its date changes.
 */
package com.tormerel.mywallet.ui.daterange;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormerel.mywallet.R;

import java.util.Calendar;

public class DateRangePickerFragment extends DialogFragment implements View.OnClickListener {

    private TabHost tabHost;
    private TextView setTimeButton;
    boolean dualMode;
    private DatePicker startDatePicker;
    private DatePicker endDatePicker;
    private DateRangeListener listener;


    /**
     * The listener and flag are kept in fields, not in the fragment arguments, so they exist only
     * on this instance.
     */
    public static DateRangePickerFragment newInstance(DateRangeListener listener, boolean useDefaultRange){
        DateRangePickerFragment pickerFragment = new DateRangePickerFragment();
        pickerFragment.setOptions(listener, useDefaultRange);
        return pickerFragment;
    }

    public void setOptions(DateRangeListener listener, boolean useDefaultRange){
        this.listener = listener;
        dualMode = useDefaultRange;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_range_picker, container, false);
        // The title feature has to be requested before the dialog's content is set, and that
        // happens after this method returns.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        tabHost =(TabHost)view.findViewById(R.id.tabHost);
        setTimeButton = (TextView)view.findViewById(R.id.but_set_time_range);
        startDatePicker = (DatePicker)view.findViewById(R.id.start_date_picker);
        endDatePicker = (DatePicker)view.findViewById(R.id.end_date_picker);
        setTimeButton.setOnClickListener(this);

        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("start");
        tabSpec.setContent(R.id.start_date_group);
        tabSpec.setIndicator(getActivity().getResources().getString(R.string.from_date));

        TabHost.TabSpec endTabSpec = tabHost.newTabSpec("end");
        endTabSpec.setContent(R.id.end_date_group);
        endTabSpec.setIndicator(getActivity().getResources().getString(R.string.to_date));

        // The start tab is added first and the end tab second, which gives the end tab index 1.
        tabHost.addTab(tabSpec);
        tabHost.addTab(endTabSpec);
        //set current date on start date picker
        Calendar c = Calendar.getInstance();
        // The end picker is not initialised here, so it keeps its own default date.
        startDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Index 1 is the end tab, so picking a start date moves straight on to the end
                // date.
                tabHost.setCurrentTab(1);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is shown embedded rather than as a dialog.
        if (getDialog() == null)
            return;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // This stretches the dialog to the full window width, with the height fitting the content.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, and the pickers are still read below.
        dismiss();
        // A dialog the system recreated, for example after a rotation, has lost its listener.
        if (listener == null)
            return;
        // DatePicker months run from 0, so 1 is added. For example, March comes out of getMonth as
        // 2 and is reported as 3.
        listener.onRangeSelected(startDatePicker.getDayOfMonth(), startDatePicker.getMonth()+1, startDatePicker.getYear(),
                endDatePicker.getDayOfMonth(), endDatePicker.getMonth()+1, endDatePicker.getYear());
    }

    public interface DateRangeListener{
        /**
         * Each date is given as day, month, year. The start and end dates are not compared, so the
         * end may come before the start.
         */
        public void onRangeSelected(int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear);
    }
}
