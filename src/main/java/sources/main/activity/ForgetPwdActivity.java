/*
 * Lets a user request a password reset by entering an email and a birthday. The birthday field
 * opens a date picker on focus or click, and the picker writes the chosen date as yyyy-MM-dd.
 * Reset first runs local validation, then posts both values to the ForgetPassword action through
 * SFDataUpdater. A server error key is shown as a localized toast, while success shows a dialog
 * that closes the screen once confirmed. initDataSource must run before initUserInterface, because
 * the date callback uses dateFormatter.
 */
package sources.main.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFButton;
import sources.main.utility.SFHelper;

/**
 * 忘記密碼
 *
 */
@ContentView(R.layout.activity_forgetpwd)
public class ForgetPwdActivity extends SFBasicActivity {
    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.editTxtEmail)
    EditText editTxtEmail;

    @InjectView(R.id.llEditTxtBirthday)
    LinearLayout llEditTxtBirthday;

    @InjectView(R.id.editTxtBirthday)
    EditText editTxtBirthday;

    @InjectView(R.id.btnReset)
    SFButton btnReset;

    /**
     * Fixed to Locale.US so the digits and separators it writes into the birthday field do not
     * change with the device locale.
     */
    SimpleDateFormat dateFormatter;
    /**
     * Created by initDatePickerDialog at the end of initUserInterface; the focus and click
     * listeners only reach it after that.
     */
    DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: dateFormatter is created here, before the UI wiring whose date callback
        // formats with it.
        initDataSource();
        initUserInterface();
        FlurryAgent.logEvent("忘記密碼");
    }

    @Override
    public void initDataSource() {
        super.initDataSource();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPwdActivity.this.finish();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    resetPassword();
                }
            }
        });

        editTxtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Both focus and click open the picker, because the first tap on an unfocused
                // field may only give it focus while later taps arrive as clicks. The isShowing
                // check stops a second dialog from opening over the first.
                if (hasFocus && !datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
            }
        });

        editTxtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
            }
        });
        initDatePickerDialog();
    }

    private void initDatePickerDialog() {
        // The picker opens on today's date, read from the default Calendar.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // month arrives zero-based, matching Calendar.set. Picking 5 March 2001 arrives as
                // (2001, 2, 5) and is written as 2001-03-05.
                newDate.set(year, month, day);
                editTxtBirthday.setText(dateFormatter.format(newDate.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The positive button is replaced to use the app's own ok label. The dialog stays as its
        // click listener, so pressing it still delivers the date through onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
    }

    public void resetPassword() {
        // With no network, no request is sent; only a toast is shown before refreshDS.
        if (SFHelper.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            // The raw field text is sent here, not the space-stripped copies that validateInput
            // checked.
            params.put("email", editTxtEmail.getText().toString());
            params.put("birthday", editTxtBirthday.getText().toString());
            showProgressDialog();

            SFDataUpdater.post("?m=User&a=ForgetPassword&os=android", params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                            try {
                                // A non-empty Error value counts as failure. Its lowercased text
                                // becomes a string resource key for getStringByKey, so an Error of
                                // NoUser looks up nouser.
                                if (result.getString("Error") == null || !StringUtils.isEmpty(result.getString("Error"))) {
                                    String ErrorStr = result.getString("Error");
                                    Toast.makeText(ForgetPwdActivity.this, SFHelper.getStringByKey(ForgetPwdActivity.this, ErrorStr.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                                } else {
                                    // On success the user must confirm the dialog, whose button
                                    // then finishes this activity.
                                    showHinsAlertDialogAndFinish("", getString(R.string.retrieve_pwd_done));
                                }
                                refreshDS();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Failures reaching this handler show one generic message, whatever
                            // the statusCode.
                            Toast.makeText(ForgetPwdActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                            refreshDS();
                        }
                    });
        } else {
            Toast.makeText(ForgetPwdActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    /**
     * Both fields are checked after spaces are removed, and every problem goes into one toast, so
     * an empty email and an empty birthday are reported together. The email format is checked only
     * when the email is not empty.
     */
    private boolean validateInput() {
        String returnErrorMessage = "";
        String email = editTxtEmail.getText().toString().replace(" ", "");
        String birthday = editTxtBirthday.getText().toString().replace(" ", "");

        boolean validated = true;

        if (StringUtils.isEmpty(email)) {
            // getValidMsg receives the message built so far plus the new one, and its result
            // replaces returnErrorMessage.
            returnErrorMessage = getValidMsg(returnErrorMessage, getString(R.string.please_input_email));
            validated = false;
        } else if (!SFHelper.validEmail(email)) {
            returnErrorMessage = getValidMsg(returnErrorMessage, getString(R.string.email_format_notvalid));
            validated = false;
        }

        if (StringUtils.isEmpty(birthday)) {
            returnErrorMessage = getValidMsg(returnErrorMessage, getString(R.string.please_input_birthday));
            validated = false;
        }

        if (StringUtils.isNotEmpty(returnErrorMessage)) {
            Toast.makeText(ForgetPwdActivity.this, returnErrorMessage, Toast.LENGTH_LONG).show();
        }
        return validated;
    }

    public void showHinsAlertDialogAndFinish(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it; the only way out is the
        // button, which finishes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }
}
