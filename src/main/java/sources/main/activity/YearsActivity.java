/*
 * Shows a calendar limited to six years on each side of the current year and returns the year and
 * month of the tapped date to the caller as an activity result. onCreate wires the toolbar and the
 * calendar listeners. initData then reads comma-separated yyyy-MM-dd strings from the holidayDate
 * and eventDate extras and marks each day with a scheme whose colour depends on its kind.
 * Selecting a date ends the activity with RESULT_OK, and the title follows the year on screen.
 */
package sources.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import roboguice.inject.InjectView;

import sources.main.R;

/**
 * 日历选择页
 */

public class YearsActivity extends SFBasicActivity{

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.btnRight1)
    ImageButton btnRight1;

    @InjectView(R.id.btnRight2)
    ImageButton btnRight2;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;

    @InjectView(R.id.calendarView)
    CalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the injected views below are used.
        setContentView(R.layout.activity_years);

        btnLeft.setOnClickListener((v)->finish());

        btnRight1.setVisibility(View.GONE);
        btnRight2.setVisibility(View.GONE);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        //setRange是设置年份范围
        calendarView.setRange(currentYear - 6, 1, 1, currentYear + 6, 12, 31);
        // Opens on the year picker at the current year rather than on a month view.
        calendarView.showYearSelectLayout(currentYear); //显示年份选择布局
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                System.out.println("----------------"+calendar.getYear()+"---"+calendar.getMonth());
                Intent intent = new Intent();
                // The month is passed on as the library returns it. initData adds 1 to
                // java.util.Calendar's zero-based MONTH when marking days, so the library's months
                // are treated as 1 to 12.
                intent.putExtra("YEAR",calendar.getYear());
                intent.putExtra("MONTH",calendar.getMonth());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Keeps the title in step with whichever year the calendar moves to; it starts at the
        // current year.
        calendarView.setOnYearChangeListener((year)-> txtViewTitle.setText(year+""));

        txtViewTitle.setText(currentYear+"");
        initData();
    }

    /**
     * Builds one library day carrying a colour and a text. The text, holidayDate or eventDate,
     * tells the two kinds of mark apart.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    public void initData() {

        Intent intent = getIntent();


        // Keys are the toString of each marked day. If two entries give the same key, the later
        // put wins, and event marks are added after holiday marks.
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();




        if(intent!=null && intent.hasExtra("holidayDate")){

            // The extra is cast to String. StringUtils.split drops empty tokens, so "a,,b" yields
            // two entries.
            String dateRes =(  String)intent.getSerializableExtra("holidayDate");
            if(StringUtils.isNotBlank(dateRes)){
                String[]  holidayList=  StringUtils.split(dateRes,",");
                for (int i = 0; i <holidayList.length ; i++) {
                    try{
                        // A token that does not parse as yyyy-MM-dd is printed and skipped; the
                        // remaining dates are still marked.
                        Date dateNeed  = DateUtils.parseDate(holidayList[i],"yyyy-MM-dd");
                        java.util.Calendar calender = java.util.Calendar.getInstance();

                        calender.setTime(dateNeed);
                        // MONTH+1 turns java.util.Calendar's zero-based month into the library's
                        // 1-based month, so March (2) is stored as 3.
                        map.put(getSchemeCalendar(calender.get(java.util.Calendar.YEAR), calender.get(java.util.Calendar.MONTH)+1, calender.get(java.util.Calendar.DAY_OF_MONTH),  Color.rgb( 0xF7, 0xCC, 0xCB ), "holidayDate").toString(), getSchemeCalendar(calender.get(java.util.Calendar.YEAR), calender.get(java.util.Calendar.MONTH)+1, calender.get(java.util.Calendar.DAY_OF_MONTH),  Color.rgb( 0xF7, 0xCC, 0xCB ), "holidayDate"));

                    }catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        if( intent!=null && intent.hasExtra("eventDate")){
            String dateRes =(  String)intent.getSerializableExtra("eventDate");
            if(StringUtils.isNotBlank(dateRes)){
                String[]  eventList=  StringUtils.split(dateRes,",");
                for (int i = 0; i <eventList.length ; i++) {
                    try{
                        Date dateNeed  = DateUtils.parseDate(eventList[i],"yyyy-MM-dd");

                        java.util.Calendar calender = java.util.Calendar.getInstance();

                        calender.setTime(dateNeed);
                        map.put(getSchemeCalendar(calender.get(java.util.Calendar.YEAR), calender.get(java.util.Calendar.MONTH)+1, calender.get(java.util.Calendar.DAY_OF_MONTH), Color.rgb( 0x15, 0x00, 0xF5 ), "eventDate").toString(), getSchemeCalendar(calender.get(java.util.Calendar.YEAR), calender.get(java.util.Calendar.MONTH)+1, calender.get(java.util.Calendar.DAY_OF_MONTH), Color.rgb( 0x15, 0x00, 0xF5 ), "eventDate"));

                    }catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Applied even when empty, which happens when both extras are missing or blank; the
        // calendar is then shown with no marks.
        calendarView.setSchemeDate(map);
    }


}
