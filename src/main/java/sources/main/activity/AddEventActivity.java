/*
 * Lets the user create a local event or edit one passed in the intent, then writes it into a
 * HashMap of events keyed by event ID, loaded and saved through the inherited helpers under the
 * key "userEventDataDic". onCreate first reads the intent extras (title, edit flag and, in edit
 * mode, the event that fills the fields), then sets up the nav bar and one date picker dialog that
 * both date fields share. isDateStartPicker records which field the next picked date goes to. The
 * right button runs validateEventInfo, and only when it passes does it save through editEventSave
 * or addEventSave, raise a refresh flag on the shared SFConfigure instance and finish.
 */
package sources.main.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.Event;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_add_event)
public class AddEventActivity extends SFBasicActivity{
	
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.btnRight) ImageButton btnRight;
	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	
	@InjectView(R.id.editTxtName) EditText editTxtName;
	@InjectView(R.id.editTxtContent) EditText editTxtContent;
	@InjectView(R.id.editTxtDateStart) EditText editTxtDateStart;
	@InjectView(R.id.editTxtDateEnd) EditText editTxtDateEnd;
	@InjectView(R.id.editTxtTimeStart) EditText editTxtTimeStart;
	@InjectView(R.id.editTxtTimeEnd) EditText editTxtTimeEnd;
	
	/* Title Str */
	String titleStr;
	/**
	 * Taken from the "isEditMode" extra and false when absent; it picks the save path and the left
	 * button icon.
	 */
	boolean isEditMode;
	/* Event */
	Event event;
	
	/* Date Picker */
	SimpleDateFormat dateFormatter;
	/* Date Start End Picker */
	DatePickerDialog datePickerDialog;
	/**
	 * Set by the date field listeners just before the dialog opens and read in onDateSet to choose
	 * the field that gets the text.
	 */
	boolean isDateStartPicker;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataSource();
		initUserInterface();
		
		FlurryAgent.logEvent("新增活動");
	}
	
	@Override
	public void initDataSource() {
		super.initDataSource();
		titleStr = getIntent().getStringExtra("titleStr");
		isEditMode = getIntent().getBooleanExtra("isEditMode", false);
		// In edit mode the fields are filled here, before initUserInterface runs.
		if (isEditMode)
			initInputEditTxt();
		
		// The same pattern validateEventInfo parses with; Locale.US keeps the digits ASCII, and
		// month and day are zero padded, so month 3 is written as 03.
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	private void initInputEditTxt() {
		// Without an "event" extra, event stays null and the fields are left empty.
		event = (Event) getIntent().getExtras().getSerializable("event");
		if (event != null) {
			editTxtName.setText(event.getName());
			editTxtContent.setText(event.getContent());
			editTxtDateStart.setText(event.getDateStart());
			editTxtDateEnd.setText(event.getDateEnd());
			editTxtTimeStart.setText(event.getTimeStart());
			editTxtTimeEnd.setText(event.getTimeEnd());
		}
	}

	@Override
	public void initUserInterface() {
		initNavBar();
		initDatePicker();
	}
	
	/**
	 * Init Date Start - Date End Picker
	 */
	private void initDatePicker() {
		/* Date Start Picker */
		editTxtDateStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Both focus and click open the dialog, because the first tap on an unfocused
				// field only moves focus. The isShowing check stops a second open when both fire.
				if (hasFocus)
					if (!datePickerDialog.isShowing()) {
						isDateStartPicker = true;
						datePickerDialog.show();
					}
			}
		});
		
		editTxtDateStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!datePickerDialog.isShowing()) {
					isDateStartPicker = true;
					datePickerDialog.show();
				}
			}
		});
		
		/* Date End Picker */
		editTxtDateEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					if (!datePickerDialog.isShowing()) {
						isDateStartPicker = false;
						datePickerDialog.show();
					}
			}
		});
		
		editTxtDateEnd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!datePickerDialog.isShowing()) {
					isDateStartPicker = false;
					datePickerDialog.show();
				}
			}
		});
		
		/* Date Picker */
		Calendar newCalendar = Calendar.getInstance();
		// Built once and opened at the current date; the listeners above only touch it on user
		// input, after this assignment.
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero based, as Calendar.set expects, so it is passed unchanged;
				// the time of day in newDate is dropped by the formatter.
				Calendar newDate = Calendar.getInstance();
	            newDate.set(year, monthOfYear, dayOfMonth);
	            if (isDateStartPicker)
	            	editTxtDateStart.setText(dateFormatter.format(newDate.getTime()));
	            else
	            	editTxtDateEnd.setText(dateFormatter.format(newDate.getTime()));
			}

	    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
	
	@Override
	public void initNavBar() {
		txtViewTitle.setText(titleStr);
		
		// Both icons lead to the same action: closing without saving.
		if (isEditMode)
			btnLeft.setImageResource(R.drawable.img_cancel);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnRight.setImageResource(R.drawable.img_ok);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When validation fails, a toast is shown and the screen stays open.
				if(validateEventInfo()){
					if (isEditMode)
						editEventSave();
					else
						addEventSave();
				}
			}
		});
	}
	
	private void addEventSave() {
		Event event = new Event();
		
		event.setType("Local");
		// The ID is the save time in milliseconds since the epoch, written as a string; as the map
		// key it keeps a new event apart from stored ones.
		event.setID(String.valueOf(new Date().getTime()));
		event.setName(editTxtName.getText().toString());
		event.setContent(editTxtContent.getText().toString());
		event.setDateStart(editTxtDateStart.getText().toString());
		event.setDateEnd(editTxtDateEnd.getText().toString());
		event.setTimeStart(editTxtTimeStart.getText().toString());
		event.setTimeEnd(editTxtTimeEnd.getText().toString());
		
		// A null result means nothing is stored yet, so a new map is started. The whole map is
		// read, changed and written back.
		HashMap<String, Event> eventDic = retrievalUserEventsFromSharedPreferences("userEventDataDic");
		if (eventDic == null)
			eventDic = new HashMap<String, Event>();
		eventDic.put(event.getID(), event);
		saveUserEventsToSharePreference("userEventDataDic", eventDic);
		
		/* Refresh Event Calendar */
		SFConfigure.getInstance().needUpdateCalendar = true;
		finish();
	}

	/**
	 * The event keeps its stored ID and type, so put replaces the entry under that ID. An ID not
	 * yet in the map is added.
	 */
	private void editEventSave() {
		event.setName(editTxtName.getText().toString());
		event.setContent(editTxtContent.getText().toString());
		event.setDateStart(editTxtDateStart.getText().toString());
		event.setDateEnd(editTxtDateEnd.getText().toString());
		event.setTimeStart(editTxtTimeStart.getText().toString());
		event.setTimeEnd(editTxtTimeEnd.getText().toString());
		
		HashMap<String, Event> eventDic = retrievalUserEventsFromSharedPreferences("userEventDataDic");
		if (eventDic == null)
			eventDic = new HashMap<String, Event>();
		eventDic.put(event.getID(), event);
		saveUserEventsToSharePreference("userEventDataDic", eventDic);
		
		/* Refresh Event Detail */
		SFConfigure.getInstance().needUpdateEventDetail = true;
		finish();
	}
	
	/* Validate Event Data */
	private boolean validateEventInfo() {
		// Each failed check adds its message through getValidMsg, so one toast lists them all, and
		// flag becomes false.
		String tipStr = "";
		boolean flag = true;
		
		/* EventName */
		String eventNameStr = editTxtName.getText().toString().replace(" ", "");
		// Spaces are removed before the check, so a name of only spaces counts as empty. The saved
		// name keeps its spaces.
		if (StringUtils.isEmpty(eventNameStr)) {
			tipStr = getValidMsg(tipStr, getString(R.string.please_input_event_name));
			flag = false;
		}
		
		/* Date Start */
		String dateStartStr = editTxtDateStart.getText().toString().replace(" ", "");
		if (StringUtils.isEmpty(dateStartStr)) {
			tipStr = getValidMsg(tipStr, getString(R.string.please_input_event_datestart));
			flag = false;
		}
		
		/* Date End */
		String dateEndStr = editTxtDateEnd.getText().toString().replace(" ", "");
		if (StringUtils.isEmpty(dateEndStr)) {
			tipStr = getValidMsg(tipStr, getString(R.string.please_input_event_dateend));
			flag = false;
		}
		
		/* Date Start Cannot Later Than Date End */
		if ((StringUtils.isNotEmpty(dateStartStr)) && (StringUtils.isNotEmpty(dateEndStr))) {
			Date dateStart = SFHelper.getDateByDateStr(dateStartStr, "yyyy-MM-dd");
			Date dateEnd = SFHelper.getDateByDateStr(dateEndStr, "yyyy-MM-dd");
			// Equal dates pass; only a start later than the end fails. A date that SFHelper
			// cannot parse gives null and is asked for again.
			if (dateStart == null) {
				tipStr = getValidMsg(tipStr, getString(R.string.please_input_event_datestart));
				flag = false;
			}
			if (dateEnd == null) {
				tipStr = getValidMsg(tipStr, getString(R.string.please_input_event_dateend));
				flag = false;
			}
			if (dateStart != null && dateEnd != null && dateStart.compareTo(dateEnd) > 0) {
				tipStr = getValidMsg(tipStr, getString(R.string.date_end_must_bigger_date_start));
				flag = false;
			}
		}
		
		// The toast appears only when at least one check failed.
		if (StringUtils.isNotEmpty(tipStr))
			Toast.makeText(this, tipStr, Toast.LENGTH_LONG).show();
		
		return flag;
	}

}
