// Stand-in for the spinnerdatepicker library: a row of day, month and year NumberPickers.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Picks a date with three spinners. Months are 0-based, as in Calendar. The year runs from 1900
 * to the current year.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private OnDateChangedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        dayPicker = addPicker(context);
        monthPicker = addPicker(context);
        yearPicker = addPicker(context);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        yearPicker.setMinValue(1900);
        // The year spinner stops at the current year, and this stub offers no way to set a minimum
        // or maximum date, unlike the library, where the builder's minDate and maxDate set the
        // range of the spinners.
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        dayPicker.setMinValue(1);

        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
                if (listener != null) {
                    listener.onDateChanged(DatePicker.this, getYear(), getMonth(), getDayOfMonth());
                }
            }
        };
        dayPicker.setOnValueChangedListener(changed);
        monthPicker.setOnValueChangedListener(changed);
        yearPicker.setOnValueChangedListener(changed);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Spinners only, no keyboard entry.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        addView(picker, params);
        return picker;
    }

    /**
     * The day spinner stops at the last day of the chosen month.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        yearPicker.setValue(year);
        monthPicker.setValue(monthOfYear);
        updateDayRange();
        dayPicker.setValue(dayOfMonth);
        this.listener = listener;
    }

    public void setDaySpinnerShown(boolean shown) {
        dayPicker.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }
}
