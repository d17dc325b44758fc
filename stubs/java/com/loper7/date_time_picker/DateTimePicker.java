// Stand-in for DateTimePicker (com.loper7.date_time_picker): wheels for year, month, day, hour and
// minute kept within the min and max millisecond; year, month and day wheels show only when min and
// max differ in them. The picked time is getMillisecond().
package com.loper7.date_time_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker extends LinearLayout {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar value = Calendar.getInstance();
    private Calendar min;
    private Calendar max;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        value.set(Calendar.SECOND, 0);
        value.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setFormatter(v -> String.format(Locale.ROOT, index == 0 ? "%d%s" : "%02d%s",
                    FIELDS[index] == Calendar.MONTH ? v + 1 : v, UNITS[index]));
            picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> onPicked(FIELDS[index], newVal));
            pickers[i] = picker;
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refresh();
    }

    public void setDefaultMillisecond(long millisecond) {
        value.setTimeInMillis(millisecond);
        value.set(Calendar.SECOND, 0);
        value.set(Calendar.MILLISECOND, 0);
        refresh();
    }

    public void setMinMillisecond(long millisecond) {
        min = calendar(millisecond);
        refresh();
    }

    public void setMaxMillisecond(long millisecond) {
        max = calendar(millisecond);
        refresh();
    }

    public long getMillisecond() {
        return value.getTimeInMillis();
    }

    private void onPicked(int field, int newValue) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            int day = value.get(Calendar.DAY_OF_MONTH);
            value.set(Calendar.DAY_OF_MONTH, 1);
            value.set(field, newValue);
            value.set(Calendar.DAY_OF_MONTH, Math.min(day, value.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            value.set(field, newValue);
        }
        refresh();
    }

    private void refresh() {
        if (min != null && value.before(min)) value.setTimeInMillis(min.getTimeInMillis());
        if (max != null && value.after(max)) value.setTimeInMillis(max.getTimeInMillis());
        boolean atMin = min != null;
        boolean atMax = max != null;
        boolean rangeSplit = min == null || max == null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int lo = field == Calendar.YEAR ? value.get(field) - 100 : value.getActualMinimum(field);
            int hi = field == Calendar.YEAR ? value.get(field) + 100 : value.getActualMaximum(field);
            if (atMin) lo = Math.max(lo, min.get(field));
            if (atMax) hi = Math.min(hi, max.get(field));
            NumberPicker picker = pickers[i];
            picker.setMinValue(lo);
            picker.setMaxValue(hi);
            picker.setValue(value.get(field));
            picker.setWrapSelectorWheel(false);
            rangeSplit = rangeSplit || min.get(field) != max.get(field);
            // The year, month and day wheels hide on their own when min and max share those
            // fields; DateTimePicker chooses its wheels only through its display type setting.
            picker.setVisibility(rangeSplit || i >= 3 ? VISIBLE : GONE);
            atMin = atMin && value.get(field) == min.get(field);
            atMax = atMax && value.get(field) == max.get(field);
        }
    }

    private static Calendar calendar(long millisecond) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millisecond);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
