/*
 * Shows a month calendar with a list below it of the selected day's events and holidays, and keeps
 * a custom background image for the calendar. On resume, updateDS either reloads from the server
 * or falls back to a cached map. The server path chains subscribed events into holidays into
 * checkCanRefreshDS and refreshDS, and fetches the background image alongside that chain. Every
 * piece of calendar data goes into dsEventMapDate, keyed by "yyyy-MM-dd" day strings. The month
 * markers, the holiday test and the day list all read that map. The fields calendar and
 * lastSelectCalendar hold the displayed month and the selected day between taps, month changes and
 * year-picker results.
 */
package sources.main.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.marcohc.robotocalendar.RobotoCalendarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.CalendarAdapter;
import sources.main.entity.CalendarBG;
import sources.main.entity.Event;
import sources.main.entity.Holiday;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

/**
 * The layout and the InjectView fields below are bound from these annotations, so the views can be
 * used once super.onCreate has run.
 */
@ContentView(R.layout.activity_calendar)
public class CalendarActivity extends SFBasicActivity implements RobotoCalendarView.RobotoCalendarListener {
    @InjectView(R.id.listView)
    ListView listView;

    @InjectView(R.id.robotoCalendarView)
    RobotoCalendarView robotoCalendarView;

    @InjectView(R.id.btnRight1)
    ImageButton btnRight1;

    @InjectView(R.id.btnRight2)
    ImageButton btnRight2;

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;

    @InjectView(R.id.llCalendar)
    LinearLayout llCalendar;


    /**
     * Adapter for listView; it is handed whichever day list refreshListDS picks.
     */
    CalendarAdapter dsAdapter;
    /**
     * The list currently shown. After refreshListDS this is the same list object stored in
     * dsEventMapDate for that day, not a copy, so clearing it also empties that day's map entry.
     */
    ArrayList<Event> dsEvent;
    /**
     * Day key in "yyyy-MM-dd" form mapped to every event on that day. A multi-day event appears
     * under each day it spans, with holidays placed first.
     */
    HashMap<String, ArrayList<Event>> dsEventMapDate;
    /**
     * Day the user last tapped; updateCalendar uses it to mark that day again when its month is
     * shown.
     */
    Calendar lastSelectCalendar ;

    int monthIndex;
    /**
     * Month shown by robotoCalendarView; the arrow buttons move it and refreshDS resets it to the
     * current month.
     */
    Calendar calendar;
    /**
     * Today's date, captured once in initDataSource and used only to mark the current day.
     */
    Calendar todayCalendar;

    /**
     * Request code that ties the result from YearsActivity back to onActivityResult.
     */
    private static final int REQUESTCODE_SELECT_YEAR = 555;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDataSource must run before initUserInterface, because it writes the default
        // background that initBGImgView reads.
        super.onCreate(savedInstanceState);

        initDataSource();
        initUserInterface();
        FlurryAgent.logEvent("日程表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume triggers the initial load. After an online updateDS sets isLoading, the
        // check below is skipped, so a pending update flag does not start a second load at the
        // same time.
        if( isFirstLoad){
            isFirstLoad = false;
            updateDS();
        }
        // needUpdateCalendar is a global flag; it is cleared before reloading and is left set
        // while a load is already running.
        if( SFConfigure.getInstance().needUpdateCalendar && ! isLoading){
            SFConfigure.getInstance().needUpdateCalendar = false;
            updateDS();
        }
    }

    @Override public void initDataSource(){
        super.initDataSource();

        // Maps and lists are created empty here; the data arrives later through updateDS.
        dsEventMapDate = new HashMap<String, ArrayList<Event>>();

        dsEvent = new ArrayList<Event>();

        monthIndex = 0;
        calendar = Calendar.getInstance(Locale.getDefault());

        todayCalendar=Calendar.getInstance();
        todayCalendar.setTime(new Date());

        lastSelectCalendar = Calendar.getInstance();
        lastSelectCalendar.setTime(new Date());

        // An empty "calendarBGLastModifiedKey" means no server background has been stored yet. In
        // that case the bundled default image is written to internal storage so initBGImgView has
        // an image to load.
        SharedPreferences sharedPreferences = this.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        String oldLastModified = sharedPreferences.getString("calendarBGLastModifiedKey", "");

        if(StringUtils.isEmpty(oldLastModified)){
            Resources res= getResources();
            Bitmap src = BitmapFactory.decodeResource(res, R.drawable.default_cal_bg);

            SFHelper.saveToInternalSorage(src, this);
        }
    }

    @Override public void initUserInterface(){
        super.initUserInterface();
        initNavBar();
        initListView();

        initBGImgView();

        robotoCalendarView.setRobotoCalendarListener(this);
        // Tapping the month title opens YearsActivity with two comma-separated strings of day
        // keys: one for days with holidays and one for days with "Event" or "Local" items. Each
        // string begins with a fixed first entry. A day key is appended once per matching event,
        // so a day with two holidays shows up twice in holidayIds.
        robotoCalendarView.setDateTitleClick( v -> {
            Intent intent = new Intent(CalendarActivity.this, YearsActivity.class);
            String eventIds= "1988-01-01";
            String holidayIds= "1987-01-01";

            for( Map.Entry<String, ArrayList<Event>> entry: dsEventMapDate.entrySet() ) {
                if( CollectionUtils.isNotEmpty(entry.getValue())){
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        Event event = entry.getValue().get(i);
                        if (event.getType().equals("Holiday")) {
                            holidayIds = holidayIds + "," + entry.getKey();
                        } else if (event.getType().equals("Event") || event.getType().equals("Local")) {
                            eventIds = eventIds + "," + entry.getKey();
                        }
                    }
                }
            }
            intent.putExtra("holidayDate", holidayIds);
            intent.putExtra("eventDate",  eventIds );
            // The chosen year and month come back through onActivityResult with
            // REQUESTCODE_SELECT_YEAR.
            startActivityForResult(intent, REQUESTCODE_SELECT_YEAR);
        });
    }

    private void initBGImgView(){
        ContextWrapper cw = new ContextWrapper(this);

        // Reads the background from the app-private "calbg" directory through SFHelper and sets it
        // on the calendar container.
        File directory = cw.getDir("calbg", Context.MODE_PRIVATE);
        Resources res= getResources();
        Bitmap src = SFHelper.loadImageFromStorage(directory.getAbsolutePath() );

        BitmapDrawable ob = new BitmapDrawable(res, src);

        // setBackgroundDrawable is used only below API 16 (Jelly Bean), where setBackground is not
        // available.
        if( Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN ){
            llCalendar.setBackgroundDrawable(ob);
        }else{
            llCalendar.setBackground(ob);
        }
    }

    private void initListView(){
        dsAdapter = new CalendarAdapter(this, dsEvent);
        listView.setAdapter(dsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
                // Position indexes dsEvent, which is the list last given to the adapter, so both
                // refer to the same items.
                Event item =  dsEvent.get(position);
                // Holiday rows don't open anything; all other types open EventDetailActivity with
                // the Event passed as an extra.
                if( !item.getType().equals("Holiday")) {
                    Intent eventDetailIntent = new Intent();
                    eventDetailIntent.setClass(CalendarActivity.this,EventDetailActivity.class);
                    eventDetailIntent.putExtra("titleStr", getString(R.string.event_detail ));
                    eventDetailIntent.putExtra("event",item);
                    startActivity(eventDetailIntent);
                }
            }
        });
    }


    @Override public void initNavBar(){
        txtViewTitle.setText(R.string.menu_calendar);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnRight1.setImageResource(R.drawable.img_add_calendar);
        btnRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addEventIntent = new Intent();
                addEventIntent.setClass(CalendarActivity.this,AddEventActivity.class);
                addEventIntent.putExtra("titleStr",  getString(R.string.add_self_event ));
                // isEditMode false makes AddEventActivity create a new event rather than edit one.
                addEventIntent.putExtra("isEditMode",  false);
                startActivity(addEventIntent);
            }
        });


        // Without a device id the subscribe button is hidden, though its click listener is still
        // attached below.
        if( SFConfigure.getDeviceId( this )=="" ) btnRight2.setVisibility(View.GONE);

        btnRight2.setImageResource(R.drawable.gaes_55);
        btnRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent subscribeIntent = new Intent();
                subscribeIntent.setClass(CalendarActivity.this,SubscribeActivity.class);
                startActivity(subscribeIntent);
            }
        });

    }

    @Override
    public void onDateSelected(Date date) {
        // Order matters here. The new day is styled as selected first. updateLastHolidayDate then
        // restores the previous holiday day's mark and records whether the new day is a holiday.
        // Finally the list switches to that day.
        robotoCalendarView.markDayAsSelectedDay(date);
        updateLastHolidayDate( date);
        lastSelectCalendar.setTime(date);

        refreshListDS( date );
    }

    private void updateLastHolidayDate( Date newDate){
        // Restores the holiday mark of the day that was selected before, since the selection
        // styling overwrote it; the day selected again keeps its selection styling.
        if( robotoCalendarView.lastHolidayDay !=null && !robotoCalendarView.lastHolidayDay.equals(newDate) ){
            robotoCalendarView.markDayAsHoliday(  robotoCalendarView.lastHolidayDay );
        }

        // Only a holiday day is remembered, so the next selection knows it must redraw the holiday
        // mark.
        boolean shouldHighlight =  isDateHoliday(newDate );
        if( shouldHighlight ){
            robotoCalendarView.lastHolidayDay = newDate;
        }else{
            robotoCalendarView.lastHolidayDay = null;
        }
    }

    @Override
    public void onRightButtonClick() {
        // Calendar.add carries across year boundaries: December plus one month becomes January of
        // the following year.
        calendar.add(Calendar.MONTH, 1);
        updateCalendar( this.calendar );
    }

    @Override
    public void onLeftButtonClick() {
        calendar.add(Calendar.MONTH, -1);
        updateCalendar( this.calendar );
    }

    /**
     * Formats the date with the same "yyyy-MM-dd" pattern as the map keys and reports whether any
     * event on that day has type "Holiday". Days missing from the map count as not holidays.
     */
    private boolean isDateHoliday( Date date){
        boolean retValue = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(date );

        if( dsEventMapDate.containsKey( dateStr)){
            for(Event event: dsEventMapDate.get(dateStr) ){
                if( event.getType().equals("Holiday") ){
                    retValue = true;
                    break;
                }
            }
        }
        return retValue;
    }


    /**
     * initializeCalendar redraws the month from scratch, so the markers are applied afterwards.
     * The selected day is marked last so its styling wins over the today and holiday marks.
     */
    private void updateCalendar(Calendar calendar){
        this.calendar = calendar;
        robotoCalendarView.initializeCalendar(calendar);
        addBlueDots();
        markHoliday();

        if( this.calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && this.calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)){
            robotoCalendarView.markDayAsCurrentDay( todayCalendar.getTime());
        }

        if( this.calendar.get(Calendar.YEAR) == lastSelectCalendar.get(Calendar.YEAR) && this.calendar.get(Calendar.MONTH) == lastSelectCalendar.get(Calendar.MONTH)){
            robotoCalendarView.markDayAsSelectedDay( lastSelectCalendar.getTime());
            // Keeps lastHolidayDay in line with the selection shown after a redraw.
            updateLastHolidayDate( lastSelectCalendar.getTime());
        }
    }

    /**
     * Underlines in blue every day of the displayed month that has at least one "Event" or "Local"
     * item. Holidays alone get no dot.
     */
    private void addBlueDots(){
        if( dsEventMapDate.keySet()==null ) return;
        Iterator<String> keySetIt = dsEventMapDate.keySet().iterator();

        while( keySetIt.hasNext() ){
            boolean isHaveEvent = false;
            String key = keySetIt.next();

            if( dsEventMapDate.containsKey(key)){
                for(Event event: dsEventMapDate.get(key) ){
                    if( event.getType().equals("Event") || event.getType().equals("Local")){
                        isHaveEvent = true;
                        break;
                    }
                }
            }


            if( isHaveEvent ){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    // Keys come from processResultDate in "yyyy-MM-dd" form. A key that fails to
                    // parse is skipped.
                    date = sdf.parse(key);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    Calendar dayCalendar = Calendar.getInstance();
                    dayCalendar.setTime(date);

                    // The map covers all loaded months, so only days inside the displayed year and
                    // month are marked.
                    if( this.calendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR) && this.calendar.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH)){
                        robotoCalendarView.markFirstUnderlineWithStyle(RobotoCalendarView.BLUE_COLOR , date);
                    }
                }
            }
        }

    }

    /**
     * Marks every day of the displayed month that holds at least one "Holiday" entry, parsing the
     * key the same way addBlueDots does.
     */
    private void markHoliday(){
        Iterator<String> keySetIt = dsEventMapDate.keySet().iterator();

        while( keySetIt.hasNext() ){
            boolean isHoliday= false;
            String key = keySetIt.next();
            ArrayList<Event> events = new ArrayList<Event>();
            if( dsEventMapDate.containsKey(key)){
                events = dsEventMapDate.get(key);
            }

            for(Event event: events ){
                if( event.getType().equals("Holiday")   ){
                    isHoliday = true;
                    break;
                }
            }

            if( isHoliday ){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(key);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    Calendar dayCalendar = Calendar.getInstance();
                    dayCalendar.setTime(date);

                    if( this.calendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR) && this.calendar.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH)){
                        robotoCalendarView.markDayAsHoliday(date);
                    }
                }
            }
        }
    }

    /**
     * Online, the map and the list are emptied first because processResultDate appends to whatever
     * lists already exist; reloading without clearing would duplicate entries. Offline, the
     * per-language cache saved by updateHolidayDS replaces the map and refreshDS shows it.
     */
    @Override public void updateDS(){
        if(SFHelper.isNetworkAvailable(this)){
            dsEventMapDate.clear();
            dsEvent.clear();
            dsAdapter.notifyDataSetChanged();

            showProgressDialog();
            isLoading = true;

            // Both requests start together. The event request then starts the holiday request
            // itself, while the background request runs on its own.
            updateSubscribeEventDS();
            updateCalendarBGDS();
        } else{
            Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();

            dsEventMapDate = retrievalEventsFromSharedPreferences("subscribeEventDataDic_" + SFConfigure.getInstance().language);

            refreshDS( );
        }
    }

    private void updateSubscribeEventDS(){
        String urlStr = "";
        RequestParams params = new RequestParams();

        // With a device id, only events subscribed on this device are requested; without one, the
        // general list is requested.
        if( SFConfigure.getDeviceId( this )!="" ){
            params.put("DeviceID", SFConfigure.getDeviceId(this) );
            urlStr = "?m=Event&a=SubscribeList&os=android";
        }else{
            urlStr = "?m=Event&a=List&os=android";
        }

        params.put("ln", SFConfigure.getUrlLangKey());
        SFDataUpdater.post(urlStr, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // An empty "Error" string means success. Any other value counts as an error
                    // and is shown as a localized message looked up by its lower-cased text.
                    if(response.getString("Error")!=null && StringUtils.isEmpty( response.getString("Error"))  ){
                        JSONArray jArray = response.getJSONArray("Data");
                        for(int i=0;i<jArray.length();i++){
                            JSONObject eventObj = jArray.getJSONObject(i);

                            Gson gson = new Gson();
                            Type type = new TypeToken<Event>(){}.getType();
                            Event event = gson.fromJson( eventObj.toString(), type);

                            if( event.getDateUpdate() != null ){
                                // The server sends timestamps such as "yyyy-MM-dd'T'HH:mm:ss".
                                // They are reduced to "yyyy-MM-dd" so they match the day keys used
                                // by the map and processResultDate.
                                event.setDateUpdate(SFHelper.parseDate(event.getDateUpdate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                            }

                            if( event.getDateStart() != null ) {
                                event.setDateStart(SFHelper.parseDate(event.getDateStart(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                            }
                            if( event.getDateEnd() != null ){
                                event.setDateEnd(SFHelper.parseDate(event.getDateEnd(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                            }

                            try {
                                processResultDate( event, false );
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        apiErrorCount++;

                        String errorStr = response.getString("Error");
                        Toast.makeText(CalendarActivity.this, SFHelper.getStringByKey(CalendarActivity.this, errorStr.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                    }

                    // Holidays are requested only after the events have been put into the map,
                    // whether this response succeeded or not. So the cache save and the refresh
                    // happen once, after both.
                    updateHolidayDS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    apiErrorCount++;
                    updateHolidayDS();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(CalendarActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                // On a transport failure, the holiday request, the cache save and the error count
                // are all skipped; the screen refreshes with whatever is in the map.
                refreshDS();
            }
        });
    }

    private void updateHolidayDS(){

        SFDataUpdater.post("?m=Holiday&a=List&os=android", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getString("Error")!=null && StringUtils.isEmpty( response.getString("Error"))  ){
                        JSONArray jArray = response.getJSONArray("Data");
                        for(int i=0;i<jArray.length();i++){
                            JSONObject eventObj = jArray.getJSONObject(i);

                            Gson gson = new Gson();
                            Type type = new TypeToken<Holiday>(){}.getType();
                            Holiday holiday = gson.fromJson( eventObj.toString(), type);

                            if( holiday.getDate() != null ){
                                holiday.setDate(SFHelper.parseDate(holiday.getDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                            }
                            // A holiday has one date, so start and end are set to it.
                            // processResultDate then takes the range branch and stores it under
                            // exactly that one day.
                            holiday.setDateStart(holiday.getDate());
                            holiday.setDateEnd(holiday.getDate());

                            try {
                                processResultDate( holiday, true );
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        apiErrorCount++;
                        String errorStr = response.getString("Error");
                        Toast.makeText(CalendarActivity.this, SFHelper.getStringByKey(CalendarActivity.this, errorStr.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                    }

                    // The map is cached per language before refreshDS adds user-created events, so
                    // the cache holds only server data. The offline path in updateDS adds the user
                    // events again after reading it.
                    String preferenceName =  "subscribeEventDataDic_" + SFConfigure.getInstance().language;
                    saveEventsToSharePreference(preferenceName, dsEventMapDate);

                    checkCanRefreshDS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    apiErrorCount++;
                    checkCanRefreshDS();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                apiErrorCount++;
                checkCanRefreshDS();
            }
        });
    }

    private void updateCalendarBGDS(){
        // Background loading is skipped offline and fails silently; the stored image stays in
        // place.
        if (!SFHelper.isNetworkAvailable(this)){
            return;
        }

        SFDataUpdater.post("?m=Event&a=BackgroundList&os=android", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<CalendarBG> calendarBgArray = new ArrayList<CalendarBG>();

                try {
                    if(response.getString("Error")!=null && StringUtils.isEmpty( response.getString("Error"))  ){
                        JSONArray jArray = response.getJSONArray("Data");
                        for(int i=0;i<jArray.length();i++){
                            JSONObject eventObj = jArray.getJSONObject(i);

                            Gson gson = new Gson();
                            Type type = new TypeToken<CalendarBG>(){}.getType();
                            CalendarBG calendarBG = gson.fromJson( eventObj.toString(), type);

                            calendarBgArray.add(calendarBG);
                        }

                        loadImgBG(calendarBgArray);

                    } else{
                        String errorStr = response.getString("Error");
                        Toast.makeText(CalendarActivity.this, SFHelper.getStringByKey(CalendarActivity.this, errorStr.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });

    }

    private void loadImgBG( ArrayList<CalendarBG> calendarBGArray ){
        // The list is only used when it holds exactly two entries, and then only the second entry
        // is used.
        if( calendarBGArray.size()!= 2) return;

        final CalendarBG calendarBG = calendarBGArray.get(1);

        // The image is downloaded only when the server's lastModified differs from the stored one,
        // or when none is stored.
        if( isNeedUpdateCalendarBG(calendarBG.getLastModified()) ){
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            ImageLoader.getInstance().init(config);

            ImageLoader imageLoader = ImageLoader.getInstance();
            String imgUrl = calendarBG.getName();
            // Any cached copy for this URL is removed from both the memory and the disk cache, so
            // loadImage fetches the current image from the network.
            MemoryCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getDiskCache());
            imageLoader.loadImage(imgUrl, new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The downloaded bitmap is saved to internal storage, and the returned path is
                    // used to show the image and record the timestamp.
                    String pathStr = SFHelper.saveToInternalSorage(loadedImage, CalendarActivity.this);

                    loadImgViewBG( pathStr, calendarBG.getLastModified());

                }
            });
        }

    }

    private void loadImgViewBG( String pathStr, String lastModified ){
        // The new lastModified is stored only when saving produced a path. If saving fails, the
        // old value is kept and the next load tries again.
        if( StringUtils.isNotEmpty(pathStr)){
            SharedPreferences sharedPreferences = this.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("calendarBGLastModifiedKey", lastModified ).commit();

            Resources res= getResources();
            Bitmap src = SFHelper.loadImageFromStorage(pathStr );

            BitmapDrawable ob = new BitmapDrawable(res, src);

            if( Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN ){
                llCalendar.setBackgroundDrawable(ob);
            }else{
                llCalendar.setBackground(ob);
            }
        }
    }

    /**
     * Returns true when nothing is stored yet or the stored value differs. For example, a stored
     * "A" and a server "B" gives true, while "A" against "A" gives false.
     */
    private boolean isNeedUpdateCalendarBG(String lastModified ){
        SharedPreferences sharedPreferences = this.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        String oldLastModifiedStr = sharedPreferences.getString("calendarBGLastModifiedKey", "");

        if( StringUtils.isEmpty(oldLastModifiedStr) ){
            return true;
        }else{
            if( oldLastModifiedStr.equals( lastModified )){
                return false;
            }else{
                return true;
            }
        }
    }

    // Holidays are put at the front of each day's list
    private void processResultDate( Event event ,boolean isHoliday) throws ParseException {
        // With both dates, the event is added under every day from start to end, inclusive. For
        // example, start on the 3rd and end on the 5th gives keys for the 3rd, 4th and 5th. If the
        // end is before the start, the loop ends at once and nothing is added.
        if( StringUtils.isNotEmpty(event.getDateStart() ) && StringUtils.isNotEmpty(event.getDateEnd() ) ){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = sdf.parse(event.getDateStart() );
            Date date2 = sdf.parse(event.getDateEnd() );

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);

            while (true){

                Date tempDate = calendar1.getTime();
                if (calendar1.compareTo(calendar2) > 0) {
                    break;
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStr = dateFormat.format(tempDate );
                    ArrayList<Event> events =new ArrayList<Event>();
                    if( dsEventMapDate.containsKey( dateStr)){
                        events = dsEventMapDate.get( dateStr);
                    }


                    if( isHoliday ){
                        // Insertion at index 0 means a holiday added later for the same day ends
                        // up ahead of earlier holidays.
                        events.add( 0, event);
                    }else {
                        events.add(event);
                    }
                    // The day list is changed in place and put back. For a new day, this put is
                    // what stores the fresh list.
                    dsEventMapDate.put(dateStr, events);

                    calendar1.add(Calendar.DATE, 1);
                }
            }
        }else if( StringUtils.isNotEmpty(event.getDateStart() )){
            // With only one date, that string is used as the key as it is, without parsing. It has
            // to be in "yyyy-MM-dd" form to line up with the other keys.
            String dateStr = event.getDateStart();

            ArrayList<Event> events =new ArrayList<Event>();
            if( dsEventMapDate.containsKey( dateStr)){
                events = dsEventMapDate.get( dateStr);
            }

            if( isHoliday ){
                events.add( 0, event);
            }else {
                events.add(event);
            }
            dsEventMapDate.put(dateStr, events);
        }else if( StringUtils.isNotEmpty(event.getDateEnd() )){
            String dateStr = event.getDateEnd();

            ArrayList<Event>  events =new ArrayList<Event> ();
            if( dsEventMapDate.containsKey( dateStr)){
                events = dsEventMapDate.get( dateStr);
            }

            if( isHoliday ){
                events.add( 0, event);
            }else {
                events.add(event);
            }
            dsEventMapDate.put(dateStr, events);
        }
    }

    @Override public void checkCanRefreshDS(){
        // Errors from either request cause one failure message. The refresh still runs, so
        // whatever data loaded is still shown.
        if( apiErrorCount > 0 ){
            Toast.makeText(this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
        }

        refreshDS();
    }

    @Override public void refreshDS(){
        super.refreshDS();

        String preferenceName =  "userEventDataDic";
        // Events the user created are kept in "userEventDataDic" and are merged into the map on
        // every refresh. They go in as non-holidays, after any holidays on the same day.
        HashMap<String, Event> userCreateEventDic = retrievalUserEventsFromSharedPreferences(preferenceName);

        if( userCreateEventDic != null ){
            for( Map.Entry<String, Event> entry: userCreateEventDic.entrySet() ) {
                Event userEvent = entry.getValue();

                try {
                    processResultDate( userEvent, false );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each refresh shows the current month and today's list, whatever month was shown before.
        calendar = Calendar.getInstance(Locale.getDefault());
        updateCalendar( calendar);
        refreshListDS( new Date());


        checkNeedOpenSubscribe();
    }

    /**
     * Opens the subscription screen the first time this runs. The marker stored is the device id
     * itself. When that id is empty, the stored value stays empty, so the check runs again on the
     * next refresh.
     */
    private void checkNeedOpenSubscribe(){
        SharedPreferences sharedPreferences = this.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        String isFirstOpenCalendarStr = sharedPreferences.getString("isFirstOpenCalendar_New", "");

        if(StringUtils.isEmpty(isFirstOpenCalendarStr)){
            sharedPreferences.edit().putString("isFirstOpenCalendar_New", SFConfigure.getDeviceId( this )).commit();

            if( SFConfigure.getDeviceId( this )!="" ){
                Intent subscribeIntent = new Intent();
                subscribeIntent.setClass(CalendarActivity.this,SubscribeActivity.class);
                startActivity(subscribeIntent);
            }
        }
    }

    private void refreshListDS(Date date ){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(date );

        // dsEvent is pointed at the map's own list for the day, or at a new empty list for days
        // without entries, and the adapter is given that same list.
        if( dsEventMapDate.containsKey( dateStr)){
            dsEvent = dsEventMapDate.get( dateStr);
        }else{
            dsEvent = new ArrayList<Event>();
        }

        dsAdapter.refreshDS( dsEvent );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if( REQUESTCODE_SELECT_YEAR == requestCode  && intent != null ){
            // YEAR and MONTH come back with MONTH counted from 1, and 0 means missing. For
            // example, MONTH 3 becomes Calendar month index 2, on day 1 at midnight of the chosen
            // year.
            int selectYear = intent.getIntExtra("YEAR", 0);
            int selectMonth = intent.getIntExtra("MONTH", 0);

            if( selectYear!= 0 && selectMonth != 0 ){
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectYear, selectMonth - 1, 1, 0, 0, 0);
                // Only the displayed month changes; lastSelectCalendar and the day list stay as
                // they were.
                updateCalendar( calendar);
            }
        }
    }

}
