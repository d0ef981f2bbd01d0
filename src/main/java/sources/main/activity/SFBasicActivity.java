/*
 * Base activity that shows a blocking spinner while server requests run, logs the user in again
 * when the session needs it, downloads six reference lists and caches each one as JSON in the
 * "SFPF" preferences, and routes runtime permission results to a one-shot callback. updateMutliDS
 * starts one request per stale list. Each request adds one to apiFinishCount and each of its reply
 * paths takes one off, so the last reply drops the count to zero and checkCanRefreshDS closes the
 * spinner through refreshDS. Downloaded and cached lists are written into fields of the
 * SFConfigure singleton. initDataSource resets the counters and flags that the other methods count
 * from.
 */
package sources.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;

import sources.main.R;
import sources.main.entity.Country;
import sources.main.entity.Event;
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.MiddleSchool;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.entity.User;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

/**
 * ProgressDialog is deprecated on the platform, and this suppression covers its use throughout the
 * class.
 */
@SuppressWarnings("deprecation")
public class SFBasicActivity extends RoboActivity {

	public static final String TAG = "SFBasicActivity";

	/**
	 * Spinner owned by this activity; showProgressDialog creates it on the UI thread, and
	 * refreshDS or dismissProgressDialog closes it.
	 */
	ProgressDialog pDialog;

	/**
	 * Number of list downloads still waiting for a reply. It is raised before each post and
	 * lowered once in every success, error and failure path, so zero means the round is over.
	 */
	int apiFinishCount;
	/**
	 * Downloads that ended without data. Only initDataSource sets it back to zero, so failures add
	 * up across rounds until that is called again.
	 */
	int apiErrorCount;
	/**
	 * True from the start of a login or list round until refreshDS runs.
	 */
	boolean isLoading;
	/**
	 * Set here only by initDataSource, where it becomes true.
	 */
	boolean isFirstLoad;

	/**
	 * Callback for the one permission request in flight. A second performCodeWithPermission call
	 * before the result arrives replaces it, and it is cleared after it fires once.
	 */
	private PermissionCallback mPermissionRunnable;
	/**
	 * Request code that marks requests made by this class; results carrying any other code go to
	 * the superclass.
	 */
	private int mPermissionRequestCode = 136;

	/**
	 * Applies the chosen app language to the context in attachBaseContext.
	 */
	protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the concrete subclass name, so each opened screen shows up under this tag.
		Log.i(TAG,"Activity:" + this.getClass().getSimpleName());
	}

	/**
	 * Empty hook for subclasses to build their navigation bar.
	 */
	public void initNavBar() {

	}

	/**
	 * Empty hook for subclasses to set up their views.
	 */
	public void initUserInterface() {

	}

	/**
	 * Resets flags and counters before a first load; call it before updateMutliDS so the pending
	 * count starts at zero.
	 */
	public void initDataSource() {
		isFirstLoad = true;
		isLoading = false;

		apiFinishCount = 0;
		apiErrorCount = 0;
	}

	public void refreshDS() {

		// The reference is dropped only when the dialog was showing, so a hidden dialog keeps its
		// reference until showProgressDialog builds a new one.
		if(pDialog != null){
			if(pDialog.isShowing()){
				pDialog.dismiss();
				pDialog = null;
			}
		}
		isLoading = false;
	}

	/**
	 * Runs after each reply. Only when no download is pending does it report failures, with one
	 * toast for the whole round however many lists failed, and close the spinner. With three lists
	 * stale the count goes 3, 2, 1, 0, and only the third reply gets past this check.
	 */
	public void checkCanRefreshDS() {
		if(apiFinishCount == 0){
			if(apiErrorCount > 0){
				Toast.makeText(this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
			}
			refreshDS();
		}
	}

	/**
	 * Empty hook that subclasses fill with their own data loading; updateSessionId and
	 * checkUserSession call it once a session is usable.
	 */
	public void updateDS() {

	}

	/**
	 * Closes the dialog but keeps the reference, unlike refreshDS, and leaves isLoading unchanged.
	 */
	public void dismissProgressDialog(){
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	public void showProgressDialog(){

		// A dialog already on screen is left as it is, so overlapping loads share one spinner.
		if (pDialog != null && pDialog.isShowing()) {
			// Progress Dialog already shown,
		}
		else {

			// Creation is posted to the UI thread so this method can be called from threads other
			// than the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					pDialog = new ProgressDialog(SFBasicActivity.this);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setIndeterminate(false);
					// Not cancelable, so the user cannot back out of a load; only refreshDS or
					// dismissProgressDialog removes it.
					pDialog.setCancelable(false);
					pDialog.setMessage(getString(R.string.loading));
					pDialog.show();
				}
			});

		}
	}

	/**
	 * Logs in with the given credentials to get a fresh session id. On success the user is parsed
	 * and saved, push registration runs, and then updateDS is called. Every reply path, and the
	 * offline path, ends in refreshDS.
	 */
	public void updateSessionId(String userName,String password){

		if(SFHelper.isNetworkAvailable(this)){

			RequestParams params = new RequestParams();
			params.put("username",userName);
			params.put("password",password);

			showProgressDialog();

			isLoading = true;

			SFDataUpdater.post("?m=User&a=Login&os=android", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					try {

						// A reply counts as success only when its "Error" value is empty. A reply
						// without that key throws JSONException and ends in the catch below with
						// the generic login failure message.
						if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))){
							parseUserJson(response);
							SFConfigure.saveUserInfo(SFBasicActivity.this);
							SFConfigure.registerPushNotificationService(SFBasicActivity.this);
							updateDS();
						}else{
							String errorCode = response.getString("Error");
							// The server's error code is lowercased and looked up as a string
							// resource key, so the user sees a localized message.
							Toast.makeText(SFBasicActivity.this, SFHelper.getStringByKey(SFBasicActivity.this, errorCode.toLowerCase().toString()), Toast.LENGTH_LONG).show();
						}

						refreshDS();

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SFBasicActivity.this, getString(R.string.fail_login), Toast.LENGTH_LONG).show();
						refreshDS();
					}
				}

				// This and the next overload cover error replies with a JSON body and with a
				// plain-text body; both end like a failed login.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(SFBasicActivity.this, getString(R.string.fail_login), Toast.LENGTH_LONG).show();
					refreshDS();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Toast.makeText(SFBasicActivity.this, getString(R.string.fail_login), Toast.LENGTH_LONG).show();
					refreshDS();
				}
			});

		}else{
			// No request is made offline, yet refreshDS still runs, so any spinner already shown
			// is closed and isLoading is cleared.
			Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
			refreshDS();
		}
	}


	/**
	 * Refreshes the six reference lists. Each list whose stored timestamp is no longer valid is
	 * downloaded, and the rest are read back from preferences into the SFConfigure singleton. If
	 * all six are current, no request starts and no reply ever calls checkCanRefreshDS. Offline,
	 * only a toast is shown and isLoading keeps its previous value.
	 */
	public void updateMutliDS() {

		if (SFHelper.isNetworkAvailable(this)) {

			isLoading = true;
			
			showProgressDialog();

			// UniversityData
			if (!SFConfigure.isLastUpDateValid(this,"univerLastUpdate")) {
				// Each stale list adds one to apiFinishCount inside its update method, before the
				// post.
				updateUniversityDS();
			} else {
				SFConfigure.getInstance().universityArray = retrievalUniversityArrayFromSharedPreferences();
			}

			//MajorArea
			if (!SFConfigure.isLastUpDateValid(this,"majorAreaLastUpdate")) {
				updateMajorAreaDS();
			} else {
				SFConfigure.getInstance().majorAreaArray = retrievalMajorAreaArrayFromSharedPreferences();
			}

			//MajorArea2
			if (!SFConfigure.isLastUpDateValid(this,"majorArea2LastUpdate")) {
				updateMajorArea2DS();
			} else {
				SFConfigure.getInstance().majorArea2Array = retrievalMajorArea2ArrayFromSharedPreferences();
			}

			//StudyLevel
			if (!SFConfigure.isLastUpDateValid(this,"studyLevelLastUpdate")) {
				updateStudyLevelDS();
			} else {
				SFConfigure.getInstance().studylevelArray = retrievalStudyLevelArrayFromSharedPreferences();
			}

			//Country
			if (!SFConfigure.isLastUpDateValid(this,"countryLastUpdate")) {
				updateCountryDS();
			} else {
				SFConfigure.getInstance().countryArray = retrievalCountryArrayFromSharedPreferences();
			}

			// The middle-school list uses the "midSchool" keys for both its timestamp and its
			// cached data.
			if(!SFConfigure.isLastUpDateValid(this,"midSchoolLastUpdate")){
				updateMiddleSchoolDS();
			}else{
				SFConfigure.getInstance().middleSchoolArray = retrievalMiddleSchoolArrayFromSharedPreferences();
			}


		} else {
			Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Downloads the university list. The shared list is emptied, refilled from each object in the
	 * reply's "Data" array, saved as JSON under "univerDataKey", and stamped under
	 * "univerLastUpdate". The five update methods below follow the same steps with their own
	 * endpoints and keys.
	 */
	private void updateUniversityDS() {

		apiFinishCount ++;

		SFDataUpdater.post("?m=University&a=List&os=android", null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					// Cleared before the error check, so an error reply leaves the in-memory list
					// empty while the copy in preferences and its old timestamp stay as they were.
					SFConfigure.getInstance().universityArray.clear();

					if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))){

						// A missing "Data" array or a malformed element throws partway, leaving
						// the list holding only the elements parsed so far and saving nothing.
						JSONArray array = response.getJSONArray("Data");
						for (int i=0;i<array.length();i++){
							JSONObject jOb = array.getJSONObject(i);
							Gson gson = new Gson();
							University univer = gson.fromJson(jOb.toString(),new TypeToken<University>() {
							}.getType());
							SFConfigure.getInstance().universityArray.add(univer);
						}

						saveUniversityArrayToSharePreference(SFConfigure.getInstance().universityArray);

						SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						// Stored in whole seconds with the remainder dropped, so 12,999 ms becomes
						// 12. It is written only after a successful save, so a failed list is
						// fetched again on the next round.
						editor.putLong("univerLastUpdate",System.currentTimeMillis()/1000);
						editor.commit();

					}else{
						// Error replies still reach the decrement below, so the round can finish.
						apiErrorCount ++;
					}

					// Decrement and check come last in every path; a new reply path that skipped
					// either would leave the count above zero and the spinner up.
					apiFinishCount --;
					checkCanRefreshDS();
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without the expected keys still counts as a failed, finished download.
					apiErrorCount ++;
					apiFinishCount --;
					checkCanRefreshDS();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure whose body is not JSON arrives here and ends the same way.
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}
		});

	}

	/**
	 * Same steps as updateUniversityDS for the major-area list, using "majorAreaDataKey" and
	 * "majorAreaLastUpdate".
	 */
	private void updateMajorAreaDS() {

		apiFinishCount ++;

		SFDataUpdater.post("?m=MajorArea&a=List&os=android", null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					SFConfigure.getInstance().majorAreaArray.clear();

					if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))){

						JSONArray array = response.getJSONArray("Data");
						for (int i=0;i<array.length();i++){
							JSONObject jOb = array.getJSONObject(i);
							Gson gson = new Gson();
							MajorArea majorArea = gson.fromJson(jOb.toString(),new TypeToken<MajorArea>() {
							}.getType());
							SFConfigure.getInstance().majorAreaArray.add(majorArea);
						}

						saveMajorAreaArrayToSharePreference(SFConfigure.getInstance().majorAreaArray);

						SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						editor.putLong("majorAreaLastUpdate",System.currentTimeMillis()/1000);
						editor.commit();
					}else{
						apiErrorCount ++;
					}

					apiFinishCount --;
					checkCanRefreshDS();
				} catch (JSONException e) {
					e.printStackTrace();
					apiErrorCount ++;
					apiFinishCount --;
					checkCanRefreshDS();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}
		});
	}

	/**
	 * Same steps as updateUniversityDS for the second major-area list, using "majorArea2DataKey"
	 * and "majorArea2LastUpdate".
	 */
	private void updateMajorArea2DS() {

		apiFinishCount ++;

		SFDataUpdater.post("?m=MajorArea2&a=List&os=android", null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					SFConfigure.getInstance().majorArea2Array.clear();

					if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))){

						JSONArray array = response.getJSONArray("Data");
						for (int i=0;i<array.length();i++){
							JSONObject jOb = array.getJSONObject(i);
							Gson gson = new Gson();
							MajorArea2 majorArea = gson.fromJson(jOb.toString(),new TypeToken<MajorArea2>() {
							}.getType());
							SFConfigure.getInstance().majorArea2Array.add(majorArea);
						}

						saveMajorArea2ArrayToSharePreference(SFConfigure.getInstance().majorArea2Array);

						SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						editor.putLong("majorArea2LastUpdate",System.currentTimeMillis()/1000);
						editor.commit();
					}else{
						apiErrorCount ++;
					}

					apiFinishCount --;
					checkCanRefreshDS();
				} catch (JSONException e) {
					e.printStackTrace();
					apiErrorCount ++;
					apiFinishCount --;
					checkCanRefreshDS();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}
		});

	}

	/**
	 * Same steps as updateUniversityDS for study levels, filling studylevelArray and using
	 * "studyLevelDataKey" and "studyLevelLastUpdate".
	 */
	private void updateStudyLevelDS() {

		apiFinishCount ++;

		SFDataUpdater.post("?m=StudyLevel&a=List&os=android", null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					SFConfigure.getInstance().studylevelArray.clear();

					if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))){

						JSONArray array = response.getJSONArray("Data");
						for (int i=0;i<array.length();i++){
							JSONObject jOb = array.getJSONObject(i);
							Gson gson = new Gson();
							StudyLevel studyLevel = gson.fromJson(jOb.toString(),new TypeToken<StudyLevel>() {
							}.getType());
							SFConfigure.getInstance().studylevelArray.add(studyLevel);
						}

						saveStudyLevelArrayToSharePreference(SFConfigure.getInstance().studylevelArray);

						SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						editor.putLong("studyLevelLastUpdate",System.currentTimeMillis()/1000);
						editor.commit();
					}else{
						apiErrorCount ++;
					}

					apiFinishCount --;
					checkCanRefreshDS();
				} catch (JSONException e) {
					e.printStackTrace();
					apiErrorCount ++;
					apiFinishCount --;
					checkCanRefreshDS();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}
		});

	}

	/**
	 * Same steps as updateUniversityDS for countries, using "countryDataKey" and
	 * "countryLastUpdate".
	 */
	private void updateCountryDS() {

		apiFinishCount ++;

		SFDataUpdater.post("?m=Country&a=List&os=android", null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					SFConfigure.getInstance().countryArray.clear();

					if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))){

						JSONArray array = response.getJSONArray("Data");
						for (int i=0;i<array.length();i++){
							JSONObject jOb = array.getJSONObject(i);
							Gson gson = new Gson();
							Country country = gson.fromJson(jOb.toString(),new TypeToken<Country>() {
							}.getType());
							SFConfigure.getInstance().countryArray.add(country);
						}

						saveCountryArrayToSharePreference(SFConfigure.getInstance().countryArray);
						SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						editor.putLong("countryLastUpdate",System.currentTimeMillis()/1000);
						editor.commit();
					}else{
						apiErrorCount ++;
					}

					apiFinishCount --;
					checkCanRefreshDS();
				} catch (JSONException e) {
					e.printStackTrace();
					apiErrorCount ++;
					apiFinishCount --;
					checkCanRefreshDS();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}
		});
	}

	/**
	 * Same steps as updateUniversityDS for middle schools, using "midSchoolDataKey" and
	 * "midSchoolLastUpdate".
	 */
	private void updateMiddleSchoolDS() {

		apiFinishCount ++;
		SFDataUpdater.post("?m=MiddleSchool&a=List&os=android", null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					SFConfigure.getInstance().middleSchoolArray.clear();
					if(response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))) {
						JSONArray array = response.getJSONArray("Data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jOb = array.getJSONObject(i);
							Gson gson = new Gson();
							MiddleSchool midSchool = gson.fromJson(jOb.toString(), new TypeToken<MiddleSchool>() {
							}.getType());
							SFConfigure.getInstance().middleSchoolArray.add(midSchool);
						}
						saveMiddleSchoolArrayToSharePreference(SFConfigure.getInstance().middleSchoolArray);
						SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						editor.putLong("midSchoolLastUpdate", System.currentTimeMillis() / 1000);
						editor.commit();
					}else{
						apiErrorCount ++;
					}
					apiFinishCount --;
					checkCanRefreshDS();
				} catch (JSONException e) {
					e.printStackTrace();
					apiErrorCount ++;
					apiFinishCount --;
					checkCanRefreshDS();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				apiErrorCount ++;
				apiFinishCount --;
				checkCanRefreshDS();
			}
		});
	}



	/**
	 * Stores the session id from "SID" before the loop, so it is kept even if parsing a user then
	 * throws. Each object in "Data" replaces the previous one, so the last one wins; an empty
	 * array sets the singleton's user to null.
	 */
	public void parseUserJson(JSONObject json) throws JSONException {

		JSONArray array = json.getJSONArray("Data");

		String sID = json.getString("SID").toString();

		SFConfigure.getInstance().sid = sID;

		User user = null;

		for (int i = 0 ; i < array.length(); i ++) {

			JSONObject o = array.getJSONObject(i);
			Gson gson = new Gson();
			user = gson.fromJson(o.toString(),new TypeToken<User>() {
			}.getType());

			//转换Birthday格式
			String formatBirthday = SFHelper.parseDate(user.getBirthday(),
					"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd");

			// The birthday is reparsed from a date-time pattern to the date-only pattern, so the
			// time after the 'T' is dropped.
			user.setBirthday(formatBirthday);

		}

		SFConfigure.getInstance().user = user;
	}

	/**
	 * Appends msg to result on a new line, or returns msg alone when result is null or empty. For
	 * example, ("A", "B") gives "A\nB" and ("", "B") gives "B", so repeated calls build a
	 * multi-line message.
	 */
	public static String getValidMsg(String result,String msg) {

		if(StringUtils.isEmpty(result)) {
			return msg;
		}

		return result + "\n" + msg;
	}

	/**
	 * With a valid session it goes straight to updateDS. Otherwise it logs in again with the
	 * stored username and password, and updateSessionId calls updateDS on success. SFConfigure's
	 * user must be set, since its getters are called directly.
	 */
	public void checkUserSession() {
		if (SFConfigure.isSessionIdValid(this)) {
			updateDS();
		} else {
			updateSessionId(SFConfigure.getInstance().user.getUsername(), SFConfigure.getInstance().user.getPassword());
		}
	}
	


	@Override
	public void finish() {
		// The soft keyboard is hidden before the platform's finish runs.
		SFHelper.hideKeyboard(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// From API 17, the locale is applied as an override configuration, which has to be set
		// before resources are first used, and the original context is attached. Older versions
		// attach a context wrapped with the locale instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(newBase));
			super.attachBaseContext(newBase);
		} else {
			super.attachBaseContext(localizationDelegate.attachBaseContext(newBase));
		}
	}

	/**
	 * Stores a map from string to event lists as JSON under the caller's key; the explicit
	 * TypeToken keeps the generic types for Gson.
	 */
	public void saveEventsToSharePreference(String key, HashMap<String, ArrayList<Event>> list) {

		Type listType = new TypeToken<HashMap<String, ArrayList<Event>>>() {}.getType();
		String jString = new Gson().toJson(list, listType);
		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);
		SharedPreferences.Editor editor = pf.edit();
		editor.putString(key, jString);
		editor.commit();
	}

	/**
	 * Reads back what saveEventsToSharePreference stored. A null parse result is replaced with a
	 * new empty map, so callers never get null here.
	 */
	public HashMap<String, ArrayList<Event>> retrievalEventsFromSharedPreferences(String key) {

		Type listType = new TypeToken<HashMap<String, ArrayList<Event>>>() {}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		HashMap<String, ArrayList<Event>> list = new Gson().fromJson(pf.getString(key, ""), listType);

		if (list == null) {
			return new HashMap<String, ArrayList<Event>>();
		} else {
			return list;
		}
	}

	/**
	 * Like saveEventsToSharePreference, but each key maps to a single event.
	 */
	public void saveUserEventsToSharePreference(String key, HashMap<String, Event> list) {

		Type listType = new TypeToken<HashMap<String, Event>>() {
		}.getType();
		String jString = new Gson().toJson(list, listType);
		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);
		SharedPreferences.Editor editor = pf.edit();
		editor.putString(key, jString);
		editor.commit();
	}

	public HashMap<String, Event> retrievalUserEventsFromSharedPreferences(String key) {

		Type listType = new TypeToken<HashMap<String, Event>>() {}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		// No null replacement here, unlike retrievalEventsFromSharedPreferences, so callers may
		// receive null when nothing was stored.
		HashMap<String, Event> list = new Gson().fromJson(pf.getString(key, ""), listType);

		return list;
	}

	/**
	 * Saves under "univerDataKey", the key that retrievalUniversityArrayFromSharedPreferences
	 * reads for updateMutliDS's cached path.
	 */
	public void saveUniversityArrayToSharePreference(ArrayList<University> list) {

		Type listType = new TypeToken<ArrayList<University>>() {}.getType();

		String jString = new Gson().toJson(list, listType);

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		SharedPreferences.Editor editor = pf.edit();

		editor.putString("univerDataKey", jString);

		editor.commit();
	}

	/**
	 * Returns the parsed list as it is, without the empty fallback used for events, so the
	 * singleton field it is assigned to may end up null.
	 */
	public ArrayList<University> retrievalUniversityArrayFromSharedPreferences() {

		Type listType = new TypeToken<ArrayList<University>>() {
		}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		ArrayList<University> list = new Gson().fromJson(pf.getString("univerDataKey", ""), listType);

		return list;
	}

	/**
	 * This and each later save and retrieval pair work like the university pair, each with its own
	 * fixed key that the matching update method also writes.
	 */
	public void saveMajorAreaArrayToSharePreference(ArrayList<MajorArea> list) {

		Type listType = new TypeToken<ArrayList<MajorArea>>() {}.getType();

		String jString = new Gson().toJson(list, listType);

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		SharedPreferences.Editor editor = pf.edit();

		editor.putString("majorAreaDataKey", jString);

		editor.commit();
	}

	public ArrayList<MajorArea> retrievalMajorAreaArrayFromSharedPreferences() {

		Type listType = new TypeToken<ArrayList<MajorArea>>() {
		}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		ArrayList<MajorArea> list = new Gson().fromJson(pf.getString("majorAreaDataKey", ""), listType);

		return list;
	}

	public void saveMajorArea2ArrayToSharePreference(ArrayList<MajorArea2> list) {

		Type listType = new TypeToken<ArrayList<MajorArea2>>() {}.getType();

		String jString = new Gson().toJson(list, listType);

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		SharedPreferences.Editor editor = pf.edit();

		editor.putString("majorArea2DataKey", jString);

		editor.commit();
	}

	public ArrayList<MajorArea2> retrievalMajorArea2ArrayFromSharedPreferences() {

		Type listType = new TypeToken<ArrayList<MajorArea2>>() {
		}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		ArrayList<MajorArea2> list = new Gson().fromJson(pf.getString("majorArea2DataKey", ""), listType);

		return list;
	}

	public void saveStudyLevelArrayToSharePreference(ArrayList<StudyLevel> list) {

		Type listType = new TypeToken<ArrayList<StudyLevel>>() {}.getType();

		String jString = new Gson().toJson(list, listType);

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		SharedPreferences.Editor editor = pf.edit();

		editor.putString("studyLevelDataKey", jString);

		editor.commit();
	}

	public ArrayList<StudyLevel> retrievalStudyLevelArrayFromSharedPreferences() {

		Type listType = new TypeToken<ArrayList<StudyLevel>>() {}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		ArrayList<StudyLevel> list = new Gson().fromJson(pf.getString("studyLevelDataKey", ""), listType);

		return list;
	}

	public void saveCountryArrayToSharePreference(ArrayList<Country> list) {

		Type listType = new TypeToken<ArrayList<Country>>() {}.getType();

		String jString = new Gson().toJson(list, listType);

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		SharedPreferences.Editor editor = pf.edit();

		editor.putString("countryDataKey", jString);

		editor.commit();
	}

	public ArrayList<Country> retrievalCountryArrayFromSharedPreferences() {

		Type listType = new TypeToken<ArrayList<Country>>() {}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		ArrayList<Country> list = new Gson().fromJson(pf.getString("countryDataKey", ""), listType);

		return list;
	}

	public void saveMiddleSchoolArrayToSharePreference(ArrayList<MiddleSchool> list) {

		Type listType = new TypeToken<ArrayList<MiddleSchool>>() {}.getType();

		String jString = new Gson().toJson(list, listType);

		SharedPreferences pf = getSharedPreferences("SFPF", MODE_PRIVATE);

		SharedPreferences.Editor editor = pf.edit();

		editor.putString("midSchoolDataKey", jString);

		editor.commit();
	}

	public ArrayList<MiddleSchool> retrievalMiddleSchoolArrayFromSharedPreferences() {

		Type listType = new TypeToken<ArrayList<MiddleSchool>>() {}.getType();

		SharedPreferences pf = this.getSharedPreferences("SFPF", MODE_PRIVATE);

		ArrayList<MiddleSchool> list = new Gson().fromJson(pf.getString("midSchoolDataKey", ""), listType);
		return list;
	}

	/**
	 * Calls callback.hasPermission at once when every permission is already granted; otherwise it
	 * asks the system and waits for onRequestPermissionsResult. A null or empty permission list
	 * returns without storing or calling the callback.
	 */
	public void performCodeWithPermission(String permissionTitle, PermissionCallback callback, String... permissions) {
		if (permissions == null || permissions.length == 0) {
			return;
		}

		mPermissionRunnable = callback;

		if (checkPermissionGranted(permissions)) {
			if (mPermissionRunnable != null) {
				mPermissionRunnable.hasPermission();
				mPermissionRunnable = null;
			}
		} else {
			requestPermission(permissionTitle, mPermissionRequestCode, permissions);
		}
	}

	/**
	 * Stops at the first permission not granted; an empty array counts as all granted.
	 */
	public boolean checkPermissionGranted(String[] permissions) {
		boolean result = true;

		for (String p : permissions) {
			if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				result = false;
				break;
			}
		}

		return result;
	}

	private void requestPermission(String permissionTitle, int permissionRequestCode, String[] permissions) {

		if (shouldShowRequestPermissionRationale(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
		} else {
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
		}
	}

	/**
	 * Becomes true as soon as one permission should show a rationale.
	 */
	private boolean shouldShowRequestPermissionRationale(String[] permissions) {
		boolean shouldShow = false;

		for (String p : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
				shouldShow = true;
				break;
			}
		}

		return shouldShow;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == mPermissionRequestCode) {
			if (verifyPermissions(grantResults)) {
				if (mPermissionRunnable != null) {
					mPermissionRunnable.hasPermission();
					mPermissionRunnable = null;
				}
			} else {
				if (mPermissionRunnable != null) {
					mPermissionRunnable.noPermission();
					mPermissionRunnable = null;
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * True only when at least one result exists and every result is granted; an empty array counts
	 * as denied.
	 */
	public boolean verifyPermissions(int[] grantResults) {
		if (grantResults.length < 1) {
			return false;
		}

		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Receives the outcome of performCodeWithPermission: hasPermission when all requested
	 * permissions are granted, noPermission when any is denied.
	 */
	public interface PermissionCallback {
		void hasPermission();
		void noPermission();
	}
}
