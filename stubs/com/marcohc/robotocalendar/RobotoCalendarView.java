// Stand-in for com.marcohc.robotocalendar.RobotoCalendarView (the app's customized copy; not served by any
// registry): a month grid with a clickable month/year title, left/right buttons and 6x7 day cells that
// can be marked as today, selected, holiday or underlined. The caller moves the month itself.
package com.marcohc.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    public static final int BLUE_COLOR = 0xFF1E88E5;
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int HOLIDAY_COLOR = 0xFFF7CCCB;
    private static final int CURRENT_DAY_COLOR = 0xFFE53935;

    /** The holiday day whose mark the selection covered; read and set by the caller. */
    public Date lastHolidayDay;

    private final TextView dateTitle;
    private final TextView[] dayTexts = new TextView[42];
    private final View[] underlines = new View[42];
    private final Calendar shownMonth = Calendar.getInstance();
    private Date currentDay;
    private Date selectedDay;
    private RobotoCalendarListener listener;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        Button left = new Button(context);
        left.setText("<");
        left.setOnClickListener(v -> {
            if (listener != null) listener.onLeftButtonClick();
        });
        dateTitle = new TextView(context);
        dateTitle.setGravity(Gravity.CENTER);
        Button right = new Button(context);
        right.setText(">");
        right.setOnClickListener(v -> {
            if (listener != null) listener.onRightButtonClick();
        });
        header.addView(left);
        header.addView(dateTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(right);
        addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setGravity(Gravity.CENTER);
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(VERTICAL);
                dayTexts[index] = new TextView(context);
                dayTexts[index].setGravity(Gravity.CENTER);
                dayTexts[index].setOnClickListener(v -> onDayClick(index));
                underlines[index] = new View(context);
                cell.addView(dayTexts[index], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                cell.addView(underlines[index], new LayoutParams(LayoutParams.MATCH_PARENT, 4));
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week);
        }
        initializeCalendar(Calendar.getInstance());
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    public void setDateTitleClick(View.OnClickListener onClickListener) {
        dateTitle.setOnClickListener(onClickListener);
    }

    /** Shows the month of the given calendar with every mark cleared. */
    public void initializeCalendar(Calendar calendar) {
        shownMonth.clear();
        shownMonth.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        dateTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        currentDay = null;
        selectedDay = null;
        int offset = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            int day = i - offset + 1;
            boolean inMonth = day >= 1 && day <= days;
            dayTexts[i].setText(inMonth ? String.valueOf(day) : "");
            dayTexts[i].setEnabled(inMonth);
            underlines[i].setBackgroundColor(Color.TRANSPARENT);
            clearDayStyle(i);
        }
    }

    public void markDayAsCurrentDay(Date date) {
        int index = indexOf(date);
        if (index < 0) return;
        currentDay = date;
        clearDayStyle(index);
    }

    /** Clears the style of the day selected before, then marks this one as selected. */
    public void markDayAsSelectedDay(Date date) {
        int index = indexOf(date);
        if (index < 0) return;
        int previous = indexOf(selectedDay);
        selectedDay = date;
        if (previous >= 0) clearDayStyle(previous);
        dayTexts[index].setBackgroundColor(SELECTED_COLOR);
        dayTexts[index].setTextColor(Color.WHITE);
    }

    public void markDayAsHoliday(Date date) {
        int index = indexOf(date);
        if (index < 0) return;
        dayTexts[index].setBackgroundColor(HOLIDAY_COLOR);
    }

    public void markFirstUnderlineWithStyle(int style, Date date) {
        int index = indexOf(date);
        if (index < 0) return;
        underlines[index].setBackgroundColor(style);
    }

    private void clearDayStyle(int index) {
        boolean isCurrent = index == indexOf(currentDay);
        dayTexts[index].setBackgroundColor(Color.TRANSPARENT);
        dayTexts[index].setTextColor(isCurrent ? CURRENT_DAY_COLOR : Color.BLACK);
        dayTexts[index].setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void onDayClick(int index) {
        if (listener == null || !dayTexts[index].isEnabled()) return;
        Calendar day = (Calendar) shownMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, index - (shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        listener.onDateSelected(day.getTime());
    }

    /** The cell of a day of the shown month, or -1 for a null date or a day of another month. */
    private int indexOf(Date date) {
        if (date == null) return -1;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (c.get(Calendar.YEAR) != shownMonth.get(Calendar.YEAR) || c.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH)) {
            return -1;
        }
        return shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + c.get(Calendar.DAY_OF_MONTH) - 1;
    }
}
