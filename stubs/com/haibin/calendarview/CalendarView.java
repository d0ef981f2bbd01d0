// Stand-in for com.haibin.calendarview.CalendarView (CalendarView 3.x, not served by any registry), as its
// year layout: a year of 12 small month blocks, scheme days painted in their scheme colour, with buttons
// to change year inside the range. Tapping a month selects its first day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the year layout exists here, with no month or week view; showYearSelectLayout just shows
 * the given year, unclamped to the range, whereas in the library it opens the year layout over the
 * month view.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final TextView yearText;
    private final Button prevButton;
    private final Button nextButton;
    private final TextView[] monthCells = new TextView[12];
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;
    private int minDate = 19710101;
    private int maxDate = 20551231;
    private int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        prevButton = new Button(context);
        prevButton.setText("<");
        prevButton.setOnClickListener(v -> changeYear(year - 1));
        yearText = new TextView(context);
        yearText.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText(">");
        nextButton.setOnClickListener(v -> changeYear(year + 1));
        header.addView(prevButton);
        header.addView(yearText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(nextButton);
        addView(header);

        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                final int month = row * 3 + col + 1;
                TextView cell = new TextView(context);
                cell.setTypeface(Typeface.MONOSPACE);
                cell.setTextSize(7);
                cell.setPadding(4, 4, 4, 4);
                cell.setOnClickListener(v -> selectMonth(month));
                monthCells[month - 1] = cell;
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        render();
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minDate = minYear * 10000 + minYearMonth * 100 + minYearDay;
        maxDate = maxYear * 10000 + maxYearMonth * 100 + maxYearDay;
        year = Math.max(minYear, Math.min(maxYear, year));
        render();
    }

    public void showYearSelectLayout(int year) {
        this.year = year;
        render();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.yearChangeListener = listener;
    }

    /** Marks the days of the map (keyed by Calendar.toString()) in their scheme colours. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes;
        render();
    }

    private void changeYear(int newYear) {
        year = newYear;
        render();
        if (yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
    }

    /**
     * In the library a tapped month closes the year layout onto that month; here day 1 goes to the
     * select listener as a click, or as out of range when the whole month misses minDate..maxDate,
     * e.g. range 20200315..20200510: February 2020 gives lastDay 20200229 < 20200315.
     */
    private void selectMonth(int month) {
        if (selectListener == null) {
            return;
        }
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(1);
        int lastDay = year * 10000 + month * 100 + daysInMonth(month);
        if (lastDay < minDate || year * 10000 + month * 100 + 1 > maxDate) {
            selectListener.onCalendarOutOfRange(calendar);
        } else {
            selectListener.onCalendarSelect(calendar, true);
        }
    }

    private int daysInMonth(int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private void render() {
        yearText.setText(String.valueOf(year));
        prevButton.setEnabled(year > minDate / 10000);
        nextButton.setEnabled(year < maxDate / 10000);
        String[] monthNames = new DateFormatSymbols().getShortMonths();
        for (int month = 1; month <= 12; month++) {
            SpannableStringBuilder text = new SpannableStringBuilder(monthNames[month - 1]).append('\n');
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            for (int i = 1; i < c.get(java.util.Calendar.DAY_OF_WEEK); i++) {
                text.append("   ");
            }
            Calendar key = new Calendar();
            key.setYear(year);
            key.setMonth(month);
            for (int day = 1; day <= daysInMonth(month); day++) {
                int start = text.length();
                text.append(day < 10 ? " " + day : String.valueOf(day));
                key.setDay(day);
                Calendar scheme = schemes.get(key.toString());
                if (scheme != null) {
                    text.setSpan(new BackgroundColorSpan(scheme.getSchemeColor()), start, text.length(), 0);
                }
                c.set(java.util.Calendar.DAY_OF_MONTH, day);
                text.append(c.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY ? "\n" : " ");
            }
            monthCells[month - 1].setText(text);
        }
    }
}
