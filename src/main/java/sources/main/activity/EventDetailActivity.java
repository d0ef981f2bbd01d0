/*
 * Shows one event as HTML in a WebView and lets the user share it or copy it into the device
 * calendar with an optional reminder; events of type "Local" also get edit and delete actions
 * through a popup menu. The event comes either as a serialized "event" extra, rendered at once,
 * or, when opened from a push, as an ID that the first onResume fetches through updateDS;
 * refreshDS then renders it. Flags on the SFConfigure singleton link this screen to others:
 * needUpdateEventDetail makes onResume re-read the event from the stored "userEventDataDic" map,
 * and needUpdateCalendar is raised after the stored or shown event changes. Adding to the calendar
 * runs as a chain: confirm dialog, addEventToCalendar, askToAddReminder, InserEvent, InsertToCal,
 * and optionally the reminder picker.
 */
package sources.main.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.Event;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.share.ShareActivity;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_event_detail)
public class EventDetailActivity extends SFBasicActivity {    
    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;
    
    @InjectView(R.id.btnRight1)
    ImageButton btnRight1;
    
    @InjectView(R.id.btnRight2)
    ImageButton btnRight2;
    
    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;
    
    @InjectView(R.id.webView)
    WebView webView;
    
    /**
     * Set only for push launches, where it is the ID sent to the server.
     */
    String eventId;
    /**
     * Null in a push launch until updateDS parses a row, so handlers that use it must check it or
     * run only after loading.
     */
    Event event;
    PopupWindow popupWindow;
    /**
     * Cleared on the first onResume so later resumes do not fetch again.
     */
    boolean isOpenByPush;
    /**
     * Calendar provider row ID used for inserts and deletes; starts at "1" and is replaced by the
     * first calendar found in addEventToCalendar.
     */
    private String calId;
    String titleStr;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Data must be read before the interface, because the nav bar and WebView use titleStr and
		// event.
		this.initDataSource();
		this.initUserInterface();
		com.flurry.android.FlurryAgent.logEvent("活動詳情"); 
	}
	
	@Override
    protected void onResume() {
        super.onResume();      
        // The push fetch runs here rather than in onCreate, and only once per launch.
        if (isOpenByPush) 
        {
        	isOpenByPush = false;
        	updateDS();
        } 
        
        // The shared flag is consumed only when no load is running, so a pending server fetch is
        // not overwritten by stored data.
        if (SFConfigure.getInstance().needUpdateEventDetail && !isLoading)
        {
        	SFConfigure.getInstance().needUpdateEventDetail = false;
        	SFConfigure.getInstance().needUpdateCalendar = true;
        	
	        // Same key that deleteEvent writes, so edits saved under it show up here.
	        HashMap<String, Event> userEventDic = retrievalUserEventsFromSharedPreferences("userEventDataDic");  
			// Without a shown event, or when the stored map no longer holds this ID, the shown
			// event is kept.
			if (userEventDic != null && event != null && userEventDic.get(event.getID()) != null)
			{
				event = userEventDic.get(event.getID());
		        initWebView();
			}			
        }
    }
	
	/**
	 * 初始化數據
	 */
	public void initDataSource() {
		super.initDataSource();
		
		titleStr = getIntent().getStringExtra("titleStr");
		
		// A push intent carries only the ID; otherwise the whole Event must be a Serializable
		// extra named "event".
		if (getIntent().getBooleanExtra("isOpenByPush", false)) {			
			isOpenByPush = true;
			eventId = getIntent().getStringExtra("eventId");		
		} else {
			isOpenByPush = false;
			event = (Event)getIntent().getExtras().getSerializable("event");
		}
		
		calId = "1";
	}
	
	/**
	 * 初始化用戶界面
	 */
	public void initUserInterface() {
		super.initUserInterface();
		this.initNavBar();
		
		// when opened from a push, the content is shown after loading
		if (!isOpenByPush) {
			this.initWebView();
		}
	}
	
	/**
	 * 初始化活動詳情WebView
	 */
	private void initWebView() {
		// Builds the HTML as every event image, joined by "</br>", followed by the content; with
		// two images the body is img1</br>img2 then the content, and with no image list it is the
		// content alone. Requires event to be non-null.
		String titleString = "";
		
		String eventImageHtml = "";
		
		if (event.getEventImages() != null)
		{
			for (int i = 0; i < event.getEventImages().size(); i++) 
			{
				String titleImageHTML = SFHelper.getImageWithTitleHTML("", event.getEventImages().get(i).getImage());
				if (!StringUtils.isEmpty(eventImageHtml)) {
					eventImageHtml = eventImageHtml + "</br>" + titleImageHTML;
				} else {
					eventImageHtml = titleImageHTML;
				}
			}
		}
		
		String newDetail = eventImageHtml + event.getContent();
		
		String html_data = SFHelper.getGeneralHtmlDetail(titleString,"", newDetail);
	    
	    webView.getSettings().setDefaultTextEncodingName("UTF-8");  
	    
	    try {  
	        // An empty base URL is passed, so links in the content must be absolute to be opened
	        // by the handler below.
	        webView.loadDataWithBaseURL("", html_data, "text/html", "UTF-8", ""); 	        
	    } catch(Exception e) {  
	    	e.printStackTrace();  
	    }
	    
	    // Returning true keeps every link out of this WebView: URLs ending in .pdf, .doc or .docx
	    // go to an external viewer via ACTION_VIEW, and all others open in WebActivity. The suffix
	    // test is case-sensitive, so "a.PDF" goes to WebActivity.
	    webView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx")){      
	        		Uri uri = Uri.parse(url);
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                startActivity(intent);
	        	} else {
	        		Intent intent=new Intent();
		    		
		    		intent.setClass(EventDetailActivity.this,WebActivity.class);
		    		intent.putExtra("titleStr", "");
		    		intent.putExtra("url", url);
		    		
		    		startActivity(intent);
	        	}
	        	return true;
	        }
	    });
	}
	
	/**
	 * 初始化navi階層結構
	 */
	public void initNavBar() {
		// title
		txtViewTitle.setText(titleStr);
		
		// left
		btnLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {	 
	            finish();
	        }
	    });
		
		// right
		if(event != null && event.getType().equals("Local"))
		{
			btnRight1.setVisibility(View.GONE);
			btnRight2.setImageResource(R.drawable.img_more);
			btnRight2.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {	 
		        	showPopupMenu(v);
		        }
		    });
		}
		else
		{
			btnRight1.setImageResource(R.drawable.img_bookmark);
			btnRight1.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {	 
		        	addToLocalCalendar();
		        }
		    });
			
			btnRight2.setImageResource(R.drawable.gaes_56);
			btnRight2.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {	 
		            showShareActivity();
		        }
		    });
		}
	}
	
	private void showShareActivity()
	{
		// nothing to share before a pushed event has loaded
		if (event == null) return;
		Intent intent = new Intent(this, ShareActivity.class);
		// A missing name or URL becomes an empty string, so ShareActivity never receives null
		// extras.
		String title = StringUtils.isNotEmpty(event.getName())?event.getName():"";
		String url = StringUtils.isNotEmpty(event.getURL())?event.getURL():"";
		intent.putExtra("shareTitle", title);
		intent.putExtra("shareUrl", url);
    	
    	this.startActivity(intent);
    	overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
	}
	
	private void addToLocalCalendar() {    	
		if (event == null) return;
		// Not cancelable, so only OK starts addEventToCalendar; Cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.add_to_local_calendar));	      
	    builder.setCancelable(false);
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addEventToCalendar();				
			}
	      
	    });
	    
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
	      
	    });
	    
	    builder.show();
	}
	
	private void showPopupMenu(View v)
	{
		try {
	        LayoutInflater inflater = this.getLayoutInflater();
	        View popupView = inflater.inflate(R.layout.view_event_more, null);
	        
	        // The window wraps its content and is anchored under the tapped button; its buttons
	        // are wired after showing because they live in popupView.
	        popupWindow=new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	        Drawable drawable = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);        
	        popupWindow.setBackgroundDrawable(drawable);
	        popupWindow.showAsDropDown(v,0,0);

	        ImageButton imgBtnShare = (ImageButton) popupView.findViewById(R.id.imgBtnShare);        
	        imgBtnShare.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					showShareActivity();
				}
	        });
	        
	        ImageButton imgBtnAddLocal = (ImageButton) popupView.findViewById(R.id.imgBtnAdd);
	        imgBtnAddLocal.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					addToLocalCalendar();
				}
	        });
	        
	        // edit
	        ImageButton imgBtnEdit = (ImageButton) popupView.findViewById(R.id.imgBtnEdit);
	        // Opens AddEventActivity in edit mode with the current event; this screen picks up the
	        // result in onResume only when needUpdateEventDetail is set.
	        imgBtnEdit.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
		        	Intent intent = new Intent();
		        	intent.setClass(EventDetailActivity.this, AddEventActivity.class);
		        	intent.putExtra("titleStr", getString(R.string.edit_event));
		         	intent.putExtra("isEditMode", true);
		         	intent.putExtra("event", event);

		        	EventDetailActivity.this.startActivity(intent);		        	
				}
	        });
	        
	        // delete
	        ImageButton imgBtnDelete = (ImageButton) popupView.findViewById(R.id.imgBtnDelete);
	        imgBtnDelete.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					// Deletion asks for confirmation first; only OK calls deleteEvent.
					AlertDialog.Builder builder = new AlertDialog.Builder(EventDetailActivity.this);
				    builder.setMessage(getString(R.string.delete_event));	      
				    builder.setCancelable(false);
				    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteEvent();				
						}
				      
				    });
				    
				    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				        
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				      
				    });
				    
				    builder.show();
				}
				
	        });
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	private void deleteEvent() {
		// Removes the event by ID from the stored map and saves the map back; when no map is
		// stored nothing changes and the screen stays open.
		HashMap<String, Event> userEventDic = retrievalUserEventsFromSharedPreferences("userEventDataDic");  
		if (userEventDic != null)
		{
			userEventDic.remove(event.getID());
			saveUserEventsToSharePreference("userEventDataDic", userEventDic);
			SFConfigure.getInstance().needUpdateCalendar = true;
			
			finish();
		}	
	}
	
	private void addEventToCalendar() {
		// Uses the first calendar the provider returns; with none, calId keeps its current value.
		Cursor cursor = getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),null, null, null, null);      
        if (cursor != null && cursor.moveToFirst()) {
            calId = cursor.getString(cursor.getColumnIndex("_id"));
        }
        
        // remove an existing calendar entry with the same title before adding it again
        Cursor eveCursor = getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, "calendar_id =" + calId, null, null);
        // The loop stops at the first title match, but the delete filter removes every row in that
        // calendar with that title.
        if(eveCursor.getCount() > 0){
            while(eveCursor.moveToNext()){
                String strTitle = eveCursor.getString(eveCursor.getColumnIndex("title"));
                if(strTitle != null && strTitle.equals(event.getName())){
                	// Single quotes are doubled for the SQL literal, so a title Bob's becomes
                	// title='Bob''s'.
                	String delFilter = "calendar_id =" + calId + " and title=" + "'" + strTitle.replaceAll("'", "''") + "'";
                    getContentResolver().delete(Uri.parse("content://com.android.calendar/events"), delFilter , null);
                    break;
                }
            }
          eveCursor.moveToFirst();
        }
        
        eveCursor.close();
        cursor.close();
	
        askToAddReminder();
	}
	
	private void askToAddReminder() {    	
		// Both buttons insert the event; OK also opens the reminder picker.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.need_add_reminder));	      
	    builder.setCancelable(false);
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InserEvent(true);				
			}
	      
	    });
	    
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InserEvent(false);
			}
	      
	    });
	    
	    builder.show();
	}
	
	private void InserEvent(boolean isAddReminder) {    	
    	// Start and end are passed as the "yyyy-MM-dd" strings that updateDS produces.
    	String notes = getEventCalendarNotes();
    	InsertToCal(event.getName(),                                            
    			    notes,
                    event.getDateStart(),                                            
                    event.getDateEnd(),
                    isAddReminder				
		);
	}
	
	private void InsertToCal(String title, String description,String startTime, String endTime, boolean isAddReminder) {
    	Calendar timeStart=Calendar.getInstance();
        // timeStart keeps the parsed start day; the 23:59 offset below is added only to the stored
        // DTSTART, and the reminder picker is seeded from this Calendar.
        timeStart.setTime(SFHelper.getDateByDateStr(startTime, "yyyy-MM-dd"));
     
        Calendar timeEnd=Calendar.getInstance();
     	timeEnd.setTime(SFHelper.getDateByDateStr(endTime, "yyyy-MM-dd"));
     
     	ContentValues values=new ContentValues();
     	// start at 23:59 of the start day, end at the end of the end day
     	values.put(Events.DTSTART,timeStart.getTimeInMillis() + 86340000L);
     	values.put(Events.DTEND, timeEnd.getTimeInMillis() + Predefine.alldays);
     	values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.CALENDAR_ID, calId);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());    
        Uri uri=this.getContentResolver().insert(Events.CONTENT_URI, values);
        // The provider returns a URI whose last segment is the new event's row ID, which the
        // reminder row must reference.
        long eventID = Long.parseLong(uri.getLastPathSegment());
         
    	if(isAddReminder) 
    	{
           // Without a reminder the event is final now, so success is shown at once; otherwise it
           // is shown after the reminder is saved.
           createDateTimerDialog(eventID, timeStart, values);
    	} else {
    		Toast.makeText(this, getString(R.string.add_success), Toast.LENGTH_LONG).show();
    	}
	}
	
	private void createDateTimerDialog(final long eventID, final Calendar calendarStar, final ContentValues eventValues) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_datetime_picker, null);
		builder.setView(layout);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);   
		// The picker opens on the event's start day, and setMaxDate keeps the reminder from being
		// set after that day, so the day difference below is never negative.
		datePicker.init(calendarStar.get(Calendar.YEAR), calendarStar.get(Calendar.MONTH),calendarStar.get(Calendar.DATE), null);
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);		
		datePicker.setMaxDate(calendarStar.getTime().getTime());
		
		final TimePicker timerPicker = (TimePicker)layout.findViewById(R.id.timePicker); 
		timerPicker.setCurrentHour(calendarStar.get(Calendar.HOUR_OF_DAY));
		timerPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timerPicker.setCurrentMinute(calendarStar.get(Calendar.MINUTE));

		builder.setMessage("")
		.setCancelable(true)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentResolver cr = getContentResolver();
				eventValues.put(Events.HAS_ALARM, true);
		
				ContentValues reminders = new ContentValues();
				reminders.put(Reminders.EVENT_ID, eventID);
				
				reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		
				int hour = timerPicker.getCurrentHour();
				int minute = timerPicker.getCurrentMinute();
				// DatePicker months are 0-based, hence the +1 to build a "yyyy-MM-dd" string for
				// parsing.
				Date date = SFHelper.getDateByDateStr(String.valueOf(datePicker.getYear()) + "-" 
				                                      + (String.valueOf(datePicker.getMonth()+1)) + "-" 
		                                              + String.valueOf(datePicker.getDayOfMonth()), 
		                                              "yyyy-MM-dd");
				// Whole days from the chosen date back to the event's start day.
				long between_days=getDateDifference(date, calendarStar.getTime());
				
				// minutes between the chosen reminder time and the event start
				reminders.put(Reminders.MINUTES, between_days * 24 * 60 + (23 - hour) * 60  + (59 - minute));
				cr.insert(Reminders.CONTENT_URI, reminders);
				Toast.makeText(EventDetailActivity.this, getString(R.string.add_success), Toast.LENGTH_LONG).show();
			}
		}) .setNegativeButton(R.string.cancel, null);
		final AlertDialog alert = builder.create();
	
		alert.show();
	}
	
	private long getDateDifference(Date start, Date end) {
		// Integer division truncates, so a partial day of difference counts as zero days.
		long days = (end.getTime() - start.getTime()) / Predefine.alldays;
		
		return days;
	}
	
	private String getEventCalendarNotes() {
		// Each field that is present is folded into msg through getValidMsg in the order start
		// time, end time, URL; when all three are empty the notes are an empty string.
		String msg = "";
		
		if(StringUtils.isNotEmpty(event.getTimeStart()))
    	{
			msg = getValidMsg(msg, getString(R.string.event_timestart) + ": " + event.getTimeStart());			
    	}
    	
    	if(StringUtils.isNotEmpty(event.getTimeEnd()))
    	{
    		msg = getValidMsg(msg, getString(R.string.event_timeend) + ": " + event.getTimeEnd());
    	}
    	
    	if(StringUtils.isNotEmpty(event.getURL()))
    	{
    		msg = getValidMsg(msg, getString(R.string.event_url) + ": " + event.getURL());
    	}
    	
    	return msg;
	}
	
	public void updateDS() {
		// Offline, only a toast appears; in a push launch event stays null and the page stays
		// empty.
		if (SFHelper.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			
			params.put("ID", eventId);
			
			this.showProgressDialog();
			// Raised so onResume does not reload stored data while this request is in flight.
			isLoading = true;
		
			SFDataUpdater.post("?m=Event&a=Select&os=android", params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						
						// Get Error message
						if (response.getString("Error") != null &&  StringUtils.isEmpty(response.getString("Error"))) {// get json object(Data) 
							JSONArray dataArray=response.getJSONArray("Data");
	
							// Each row replaces event, so with several rows the last one is kept;
							// an empty array leaves event as it was.
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject jsonObject = dataArray.getJSONObject(i);
								Gson gson = new Gson();
								event = gson.fromJson(jsonObject.toString(), new TypeToken<Event>(){}.getType());
								
								if (event.getDateUpdate() != null) {
									// Server timestamps are cut to "yyyy-MM-dd", the form
									// InsertToCal parses.
									event.setDateUpdate(SFHelper.parseDate(event.getDateUpdate(), "yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
								}
								if (event.getDateStart() != null) {
									event.setDateStart(SFHelper.parseDate(event.getDateStart(), "yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
								}
								if (event.getDateEnd() != null) {
									event.setDateEnd(SFHelper.parseDate(event.getDateEnd(), "yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
								}
							}
						} else {
							String errorMsg = response.getString("Error");
							// The lowercased server error text is looked up as a string key to
							// show a localized message.
							Toast.makeText(EventDetailActivity.this, SFHelper.getStringByKey(EventDetailActivity.this, errorMsg.toLowerCase().toString()), Toast.LENGTH_LONG).show();
						}
						
						// The screen is refreshed on both success and failure. On failure event
						// may still be null, and the WebView is then left empty.
						refreshDS();
					} catch (JSONException e) {
						e.printStackTrace();
						refreshDS();
					}
				}
				
				 public void onFailure(int statusCode, Header[] headers,
                         Throwable throwable, JSONObject errorResponse) {
					
					 // Network or HTTP failure still calls refreshDS so the screen leaves its
					 // loading state.
					 Toast.makeText(EventDetailActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
					 refreshDS();
			     }
	
			});
		} else {
			Toast.makeText(EventDetailActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
		}
	}
	
	public void refreshDS() {
		super.refreshDS();
		
		// Renders only once an event exists, so a failed push load leaves the WebView blank
		// instead of throwing.
		if (event != null) this.initWebView();
	}
}
