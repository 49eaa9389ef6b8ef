package com.galvivan.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog from a start time on ("yyyy-MM-dd HH:mm"). setTime opens it at a
 * time; confirming hands the picked time to the TimePickListener in the same format.
 */
public class TimePicker extends Dialog {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private TimePickListener timePickListener;
    private DatePicker datePicker;
    private android.widget.TimePicker hourPicker;
    private boolean timeEnabled;
    private boolean cyclic;

    public interface TimePickListener {
        void onTimePicked(String time);
    }

    public TimePicker(Context context, TimePickListener listener, String startDate, String endDate) {
        super(context);
        this.timePickListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // endDate is the time the picker was made; later days stay pickable, since a live is
        // scheduled ahead.
        Calendar start = parse(startDate);
        if (start != null) {
            datePicker.setMinDate(start.getTimeInMillis());
        }
        hourPicker = new android.widget.TimePicker(context);
        hourPicker.setIs24HourView(true);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (timePickListener != null) {
                    timePickListener.onTimePicked(getPickedTime());
                }
            }
        });
        layout.addView(datePicker);
        layout.addView(hourPicker);
        layout.addView(confirm);
        setContentView(layout);
    }

    private static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private String getPickedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timeEnabled ? hourPicker.getHour() : 0, timeEnabled ? hourPicker.getMinute() : 0, 0);
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * Opens the picker at the given time.
     */
    public void setTime(String time) {
        Calendar calendar = parse(time);
        if (calendar != null) {
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            hourPicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            hourPicker.setMinute(calendar.get(Calendar.MINUTE));
        }
        show();
    }

    /**
     * With the time disabled only the day is picked, at 00:00.
     */
    public void setTimeEnabled(boolean timeEnabled) {
        this.timeEnabled = timeEnabled;
        hourPicker.setVisibility(timeEnabled ? View.VISIBLE : View.GONE);
    }

    public boolean isTimeEnabled() {
        return timeEnabled;
    }

    /**
     * Whether the wheels wrap around; the platform pickers always do.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }
}
