package sources.main.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import sources.main.R;
import sources.main.adapter.DialogAdapter;
import sources.main.adapter.InputFieldAdapter;
import sources.main.entity.Country;
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.MiddleSchool;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

public class InfoTypeActivity extends SFBasicActivity implements InputFieldAdapter.InputFieldAdapterCallback{
    /**
     * Read from the intent; true when editing an existing account rather than signing up.
     */
    boolean isEditMode;
    InputFieldAdapter dsAdapter;
    // 폼에 입력된 정보를 담을 List 및 Collection 변수들
    LinkedHashMap<String,String>dsUserInfo,dsStep1Info,dsStep2Info,dsStep3Info,dsStep4Info,
        dsSexDic,dsCountryDic,dsUniversityDic,dsStudyLevelDic,dsMajorAreaDic,dsMajorArea2Dic,dsMiddleSchoolDic,dsYesNo;
    TextView txtViewCurrent;
    ImageView imgViewCurrent;
    Button btnCurrent;
    Button btnNext;
    Button btnPrev;
    View viewFooter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initDataSource() {
        super.initDataSource();

        isEditMode = getIntent().getBooleanExtra("isEditMode", false);
        dsUserInfo = new LinkedHashMap<String, String>();
        dsStep1Info = new LinkedHashMap<String, String>();
        dsStep2Info = new LinkedHashMap<String, String>();
        dsStep3Info = new LinkedHashMap<String, String>();
        dsStep4Info = new LinkedHashMap<String, String>();
        dsSexDic = new LinkedHashMap<String, String>();
        dsSexDic.put("M", getString(R.string.male));
        dsSexDic.put("F", getString(R.string.female));
        dsCountryDic = new LinkedHashMap<String, String>();
        dsUniversityDic = new LinkedHashMap<String, String>();
        dsStudyLevelDic = new LinkedHashMap<String, String>();
        dsMajorAreaDic = new LinkedHashMap<String, String>();
        dsMajorArea2Dic = new LinkedHashMap<String, String>();
        dsMiddleSchoolDic = new LinkedHashMap<String, String>();
        dsYesNo = new LinkedHashMap<String, String>();
        dsYesNo.put("1", getString(R.string.answer_yes));
        dsYesNo.put("0", getString(R.string.answer_no));

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    }

    // 하단 버튼 영역을 구성한다
    @Override
    public void initUserInterface() {
        super.initUserInterface();

        viewFooter = getLayoutInflater().inflate(R.layout.view_infotype_footer, null);
        btnNext = (Button)viewFooter.findViewById(R.id.btnNext);
        btnPrev = (Button)viewFooter.findViewById(R.id.btnPrev);

    }

    // 유저명을 웹서버로 전달한 후
    // 이미 등록된 이용자 이름인지 아닌지를 검사한다
    public void checkUserName(String userName){

        if (SFHelper.isNetworkAvailable(InfoTypeActivity.this)) {
            // http post 메소드로 값을 넘긴다
            RequestParams params = new RequestParams();
            params.put("username", userName);
            isLoading = true;
            showProgressDialog();


            SFDataUpdater.post("?m=User&a=CheckName&os=android", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // 의미가 있는 유저명인지 아닌지 검사한다
                        if (response.getString("Error")!=null&&
                                StringUtils.isEmpty(response.getString("Error"))) {
                            finishCheckUsername(true);
                        } else {
                            String errCode = response.getString("Error");
                            Toast.makeText(InfoTypeActivity.this, SFHelper.getStringByKey(InfoTypeActivity.this,errCode.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                            finishCheckUsername(false);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishCheckUsername(false);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {

                    Toast.makeText(InfoTypeActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                    finishCheckUsername(false);
                }
            });
        } else {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the progress dialog and clears isLoading whatever the result; the result itself is
     * not used here.
     */
    public void finishCheckUsername(boolean bIsSucess){

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
        isLoading = false;
    }


    ///////////////////////////////////////////////////////////////////////
    // Function to download data

    @Override
    protected void onResume() {
        super.onResume();

        // Shared data is loaded only on the first resume, so returning from another screen does
        // not refetch it or reset the form.
        if (isFirstLoad) {
            isFirstLoad = false;
            updateDS();
        }
    }

    // 만약 인터넷 연결이 가능한 경우에는 공통 데이터를
    // 업데이트 한다
    public void updateDS() {

        if (SFHelper.isNetworkAvailable(InfoTypeActivity.this)) {
            isLoading = true;
            showProgressDialog();

            updateMutliDS();

            // If every request already finished during updateMutliDS, no callback will follow, so
            // the refresh check runs here.
            if (apiFinishCount == 0)
                checkCanRefreshDS();

        } else {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();

            // Offline, the form is still built from whatever data is already held.
            refreshDS();
        }
    }


    public void editTxtValueClicked(int row) {
        String strTagId = (dsAdapter.getItem(row)).toString();

        if (strTagId.equals("sex")) {
            // Each picker opens only when no dialog is showing, so a second tap cannot stack two
            // dialogs that both write to alertDialog.
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 성별을 선택하도록 다이얼로그 창을 보여준다
                showSexPicker();
            }
        } else if (strTagId.equals("birthday")) {
            // IOS나 Android에서는 일반적으로 키보드를 사용하지 않는다
            // 그래서 만약 키보드가 유저 인터페이스 상에 나와 있을때는
            // 반드시 키보드를 닫아야 한다
            SFHelper.hideKeyboard(InfoTypeActivity.this);

            // The picker is made once and reused, so it keeps the last date chosen instead of
            // resetting to today.
            if(datePickerDialog == null) {
                // 생년월일 입력 창을 보여준다
                initBirthdayDatePicker();
            }

            if (!datePickerDialog.isShowing()) {
                datePickerDialog.show();
            }
        }   else if (strTagId.equals("country_name")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 나라 이름을 선택하도록 다이얼로그 창을 보여준다
                showCountryPicker();
            }
        } else if (strTagId.equals("university_name")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 대학/대학원 이름을 선택하도록 다이얼로그 창을 보여준다
                showUniversityPicker();
            }
        } else if (strTagId.equals("studylevel")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 대학 학년을 선택하도록 다이얼로그 창을 보여준다
                showStudyLevelPicker();
            }
        } else if (strTagId.equals("majorarea")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 대분류 전공을 선택하도록 다이얼로그 창을 보여준다
                showMajorAreaPicker();
            }
        } else if (strTagId.equals("majorarea2")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 중분류 전공을 선택하도록 다이얼로그 창을 보여준다
                showMajorArea2Picker();
            }
        } else if (strTagId.equals("cansupport")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 지원 가능 여부를 선택하도록 다이얼로그 창을 보여준다
                showCanSupportPicker();
            }
        } else if (strTagId.equals("sendmail")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 이용자가 이메일을 수신할 것인지 아닌지를 선택하도록 다이얼로그 창을 보여준다
                showSendmailPicker();
            }
        } else if(strTagId.equals("schoolName")) {
            if(alertDialog == null || !alertDialog.isShowing()) {
                // 중학교 혹은 고등학교 이름을 선택하도록 다이얼로그 창을 보여준다
                showMiddleSchoolPicker();
            }
        }
    }

    @Override
    public void afterEdtitTxtValueChanged(String strTagKeyId, String strChangedValue) {

        // "confirmemail" is only checked on the form and is kept out of dsUserInfo, which is sent
        // whole to the server.
        if (!strTagKeyId.equals("confirmemail")) {
            dsUserInfo.put(strTagKeyId, strChangedValue);
        }

    }

    //////////////////////////////////////////////////////////////////
    // XX 생년월일 입력 창 데이터 입력 관련 함수

    // 사용자들의 생일 데이터를 입력할 때 사용할 다이얼로그 창 함수
    SimpleDateFormat dateFormatter;
    DatePickerDialog datePickerDialog;

    private void initBirthdayDatePicker() {

        Calendar newCalendar = Calendar.getInstance();

        // 다이얼로그 창에 오늘 날짜를 보여주도록
        // 오늘 날짜를 가져오는 소스 코드
        datePickerDialog = new DatePickerDialog(InfoTypeActivity.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // Calendar months are 0-based, matching monthOfYear from the picker, so no offset
                // is needed; the format below turns, say, (2000, 0, 5) into "2000-01-05".
                newDate.set(year, monthOfYear, dayOfMonth);

                String strDate = dateFormatter.format(newDate.getTime());
                dsStep1Info.put("birthday", strDate);
                dsUserInfo.put("birthday", strDate);

                dsAdapter.notifyDataSetChanged();

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // 확인 버튼 클릭 시 실행할 부분
        // 이미 datePickerDialog 객체가 생성되었으므로 확인 버튼의 기능을 이렇게 덮어 써 준다
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        // The dialog is shown here and again by the caller, which checks isShowing first, so it
        // opens once.
        datePickerDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////
    // XX 성 정보(Sex) 데이터 입력 관련 함수

    DialogAdapter dsDialogAdapter;
    AlertDialog alertDialog;

    // 성 정보(남성인지 여성인지) 입력 함수
    // 목록 중에 어떤 하나를 선택할 수 있게 해주는 다이얼로그 창을 보여준다
    public void showSexPicker() {

        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.sex)); // 다이얼로그 창의 제목으로 나타낸다
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        list.add(dsSexDic.get("M")); // 남
        list.add(dsSexDic.get("F")); // 여

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is male because the list is filled "M" then "F"; the screen map gets
                // the label and dsUserInfo gets the code the server receives.
                if (position == 0) {
                    dsStep1Info.put("sex", dsSexDic.get("M"));
                    dsUserInfo.put("sex", "M");
                } else {
                    dsStep1Info.put("sex", dsSexDic.get("F"));
                    dsUserInfo.put("sex", "F");
                }

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 국가 코드 입력 함수
    // 다이얼로그 창을 보여줘서 어떤 국가를 선택할 것인가를 유저에게 묻는다
    public void showCountryPicker() {

        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.country_name));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        for (Country tmpObj : SFConfigure.getInstance().countryArray) {
            list.add(SFHelper.getObjectLocaleValue(tmpObj, "country_name"));
        }

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into countryArray because the dialog list was built
                // from it in the same order.
                Country selectedObj = SFConfigure.getInstance().countryArray.get(position);

                // "---" marks the "other country" entry; choosing it inserts a blank "countryname"
                // row right after "country_name" so the user can type the name, and any other
                // choice removes that row again.
                if (selectedObj.getCountry_code().equals("---")) {
                    // 목록에서 "기타" 선택했을 때 실행할 부분(이럴 경우에는 소스 코드 자체에서 "---" 로 정해 놓았다)
                    ArrayList<String> keys = new ArrayList<String>(dsStep2Info.keySet());
                    // SFHelper.add places the key at an index, so the key order of dsStep2Info,
                    // and thus the row order on screen, is kept; a plain put would append the row
                    // at the end.
                    int idx = keys.indexOf("country_name");
                    SFHelper.add(dsStep2Info, idx + 1, "countryname", "");
                    dsUserInfo.put("countryname", "");
                } else {
                    dsStep2Info.remove("countryname");
                    dsUserInfo.remove("countryname");
                }

                dsStep2Info.put("country_name", SFHelper.getObjectLocaleValue(selectedObj, "country_name"));
                dsUserInfo.put("countrycode", selectedObj.getCountry_code());

                // 국가를 선택하면 새롭게 목록에 보여지는 대학/대학원을 목록을 구성한다
                dsUniversityDic = new LinkedHashMap<String, String>();
                for (University objUniversity : SFConfigure.getInstance().universityArray) {
                    if (objUniversity.getCountry_code().equals(selectedObj.getCountry_code())) {
                        dsUniversityDic.put(objUniversity.getUid(), SFHelper.getObjectLocaleValue(objUniversity, "university_name"));
                    }
                }

                // 국가를 선택하고 나서, 그 국가의 유학을 가고자 하는 대학/대학원 명단 중 첫 번째 항목을
                // 대학/대학원 이름으로 화면에 보여준다
                University currentUniversity = University.getUniversityByCountryCode(selectedObj.getCountry_code(), SFConfigure.getInstance().universityArray);

                // When the chosen country has no university, the "---" entry is used and added to
                // the list; if no "---" university exists either, the next line throws on null.
                if (currentUniversity == null) {
                    // 찾지 못하였을 경우에는 "기타" 항목을 대신 사용한다
                    currentUniversity = University.getUniversityByCountryCode("---", SFConfigure.getInstance().universityArray);
                    dsUniversityDic.put(currentUniversity.getUid(), SFHelper.getObjectLocaleValue(currentUniversity, "university_name"));
                }

                if (currentUniversity.getCountry_code().equals("---")) {
                    // 목록에서 "기타" 선택했을 때 실행할 부분(이럴 경우에는 소스 코드 자체에서 "---" 로 정해 놓았다)
                    ArrayList<String> keys = new ArrayList<String>(dsStep2Info.keySet());
                    int idx = keys.indexOf("university_name");
                    SFHelper.add(dsStep2Info, idx + 1, "uname", "");
                    dsUserInfo.put("uname", "");
                } else {
                    dsStep2Info.remove("uname");
                    dsUserInfo.remove("uname");
                }

                dsStep2Info.put("university_name", SFHelper.getObjectLocaleValue(currentUniversity, "university_name"));
                dsUserInfo.put("uid", currentUniversity.getUid()); // 대학/대학원 ID
                // This runs after the "---" branch, so uname is always set in dsUserInfo here,
                // replacing the empty value or re-adding the key the else branch removed.
                dsUserInfo.put("uname", currentUniversity.getUniversity_name_cn());

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 대학/대학원 정보 입력 함수
    // 다이얼로그 창을 보여주고 어떤 대학/대학원을 선택할 것인지를 묻는다
    public void showUniversityPicker() {

        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.university_name));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        for (String tmpObj : dsUniversityDic.values()) {
            list.add(tmpObj);
        }

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is mapped through the key order of dsUniversityDic, which matches
                // the values order used to build the list.
                ArrayList<String> uids = new ArrayList<String>(dsUniversityDic.keySet());
                String currentId = uids.get(position);


                // If the uid is not found, the next line throws on null.
                University selectedObj = University.getUniversityByUid(currentId, SFConfigure.getInstance().universityArray);

                if (selectedObj.getCountry_code().equals("---")) {
                    // 목록에서 "기타" 선택했을 때 실행할 부분(이럴 경우에는 소스 코드 자체에서 "---" 로 정해 놓았다)
                    ArrayList<String> keys = new ArrayList<String>(dsStep2Info.keySet());
                    int idx = keys.indexOf("university_name");
                    SFHelper.add(dsStep2Info, idx + 1, "uname", "");
                    dsUserInfo.put("uname", "");
                } else {
                    dsStep2Info.remove("uname");
                    dsUserInfo.remove("uname");
                }

                dsStep2Info.put("university_name", SFHelper.getObjectLocaleValue(selectedObj, "university_name"));
                dsUserInfo.put("uid", selectedObj.getUid()); // 대학/대학원 ID

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 유학을 가고자 하는 학생의 대학 학년 입력 함수
    // 화면에는 이름을 보여주고 서버에는 그에 대한 번호만을 전달한다.
    public void showStudyLevelPicker() {

        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.studylevel));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        for (StudyLevel tmpObj : SFConfigure.getInstance().studylevelArray) {
            list.add(SFHelper.getObjectLocaleValue(tmpObj, "studylevel"));
        }

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes studylevelArray because the list was built from it in the
                // same order.
                StudyLevel selectedObj = SFConfigure.getInstance().studylevelArray.get(position);
                dsStep2Info.put("studylevel", SFHelper.getObjectLocaleValue(selectedObj, "studylevel"));
                dsUserInfo.put("studylevelid", selectedObj.getStudylevelid()); // (화면에 표시되지 않음)실제로 서버로 전달되는 정보

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 유학을 가고자하는 학생이 공부하고자하는 분야/학과(대분류) 입력 함수
    // 화면에는 이름을 보여주고 서버에는 그에 대한 번호만을 전달한다.
    public void showMajorAreaPicker() {
        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.majorarea));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        for (MajorArea tmpObj : SFConfigure.getInstance().majorAreaArray) {
            list.add(SFHelper.getObjectLocaleValue(tmpObj, "majorarea"));
        }

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes majorAreaArray because the list was built from it in the
                // same order.
                MajorArea selectedObj = SFConfigure.getInstance().majorAreaArray.get(position);
                dsStep2Info.put("majorarea", SFHelper.getObjectLocaleValue(selectedObj, "majorarea"));
                dsUserInfo.put("majorareaid", selectedObj.getMajorareaid()); // (화면에 표시되지 않음)실제로 서버로 전달되는 정보

                // 대분류는 선택하게 되면 해당하는 중분류 중에 첫 번째 항목을 새롭게 중분류 항목에 표시해 준다
                MajorArea2 currentMajorArea2 = MajorArea2.getMajor2ByMrId(selectedObj.getMajorareaid(), SFConfigure.getInstance().majorArea2Array);
                dsStep2Info.put("majorarea2", SFHelper.getObjectLocaleValue(currentMajorArea2, "majorarea2"));
                dsUserInfo.put("majorarea2id", currentMajorArea2.getMajorarea2id());

                // 선택한 대분류에 맞게 목록에 새롭게 보여줄 중분류 표시에 대한 데이터 처리 부분
                dsMajorArea2Dic = new LinkedHashMap<String, String>();
                for (MajorArea2 objMajorArea2 : SFConfigure.getInstance().majorArea2Array) {
                    if (objMajorArea2.getMajorareaid().equals(selectedObj.getMajorareaid())) {
                        dsMajorArea2Dic.put(objMajorArea2.getMajorarea2id(), SFHelper.getObjectLocaleValue(objMajorArea2, "majorarea2"));
                    }
                }

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 유학을 가고자하는 학생이 공부하고자하는 분야/학과(중분류) 입력 함수
    // 선택한 대분류에 속하는 중분류 목록만 보여준다
    public void showMajorArea2Picker() {

        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.majorarea2));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        for (String tmpObj : dsMajorArea2Dic.values()) {
            list.add(tmpObj);
        }

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // java util 내의 LinkedHashMap 함수를 사용하여
                // 1) 중분류 키 목록을 배열로 읽어들이기
                ArrayList<String> keysArray = new ArrayList<String>(dsMajorArea2Dic.keySet());
                // 2) 중분류 밸류 목록을 배열로 읽어들이기(번호에 해당하는 이름)
                ArrayList<String> valuesArray = new ArrayList<String>(dsMajorArea2Dic.values());

                // 사용자가 선택한 중분류 데이터를 화면에 나타내 준다
                dsStep2Info.put("majorarea2", valuesArray.get(position));
                dsUserInfo.put("majorarea2id", keysArray.get(position));

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 지원 가능 여부(Cansupport) 데이터 입력 함수
    // 입력 값은 숫자 문자열로 저장한다.
    // 1: 지원한다
    // 0: 지원하지 않는다
    public void showCanSupportPicker() {

        // IOS나 Android에서는 일반적으로 키보드를 사용하지 않기 때문에
        // 혹시나 키보드가 나와 있을 경우에는 화면에서 없애야 한다
        SFHelper.hideKeyboard(InfoTypeActivity.this);

        // AlertDialog 객체를 생성한다
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        // R.layout.dialog_custom 을 읽어와서 AlertDialog를 보여줄 때 화면에 보여준다
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.cansupport));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        list.add(dsYesNo.get("1")); // 예
        list.add(dsYesNo.get("0")); // 아니요

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 1: 지원한다
                if (position == 0) {
                    dsStep3Info.put("cansupport", dsYesNo.get("1"));
                    dsUserInfo.put("cansupport", "1");
                } else { // 0: 지원하지 않는다
                    dsStep3Info.put("cansupport", dsYesNo.get("0"));
                    dsUserInfo.put("cansupport", "0");
                }

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 이용자의 이메일 수신 여부(Sendmail) 데이터 입력 함수
    // 입력 값은 숫자 문자열로 저장한다.
    // 0: 수신하지 않는다
    // 1: 수신한다
    public void showSendmailPicker() {


        SFHelper.hideKeyboard(InfoTypeActivity.this);


        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));


        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.sendmail));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        list.add(dsYesNo.get("1")); // 예
        list.add(dsYesNo.get("0")); // 아니요

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);


        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same order as the list: position 0 is "1", position 1 is "0".
                if (position == 0) {  // 1: 수신한다
                    dsStep3Info.put("sendmail", dsYesNo.get("1"));
                    dsUserInfo.put("sendmail", "1");
                } else {  // 0: 수신하지 않는다
                    dsStep3Info.put("sendmail", dsYesNo.get("0"));
                    dsUserInfo.put("sendmail", "0");
                }

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    // 중학교 또는 고등학교 이름 입력 함수
    // 각 중고등학교 데이터에 대한 번호를 데이터로 저장한다
    public void showMiddleSchoolPicker() {

        SFHelper.hideKeyboard(InfoTypeActivity.this);
        AlertDialog.Builder builder
                = new AlertDialog.Builder(new ContextThemeWrapper(InfoTypeActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.schoolName));
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listView);

        ArrayList<String> list = new ArrayList<String>();
        for (String tmpObj : dsMiddleSchoolDic.values()) {
            list.add(tmpObj);
        }

        dsDialogAdapter = new DialogAdapter(InfoTypeActivity.this, list);

        alertDialog = builder.create();
        listView.setAdapter(dsDialogAdapter);

        // 목록 중에 하나를 선택했을 때 실행할 부분
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes middleSchoolArray, while the list shown came from
                // dsMiddleSchoolDic values; the two must hold the same entries in the same order,
                // or the saved school differs from the one tapped.
                MiddleSchool selectedObj = SFConfigure.getInstance().middleSchoolArray.get(position);

                // "999" 는 목록에 없는 학교(기타)를 뜻한다
                if (selectedObj.getSid().equals(Predefine.otherId)) {
                    ArrayList<String> keys = new ArrayList<String>(dsStep1Info.keySet());
                    int idx = keys.indexOf("schoolName");
                    // The empty "middleschoolname" row is inserted right after "schoolName" so the
                    // free-text field appears directly under the school picker; if "schoolName" is
                    // absent, indexOf gives -1 and the row goes to position 0.
                    SFHelper.add(dsStep1Info, idx+1, "middleschoolname", "");
                    dsUserInfo.put("middleschoolname", "");
                } else {
                    dsStep1Info.remove("middleschoolname");
                    dsUserInfo.remove("middleschoolname");
                }

                dsStep1Info.put("schoolName", SFHelper.getObjectLocaleValue(selectedObj, "schoolName"));
                dsUserInfo.put("middleschool", selectedObj.getSid()); // 학교 ID 번호
                // This runs after the "999" branch, so middleschoolname is always set here,
                // overwriting the empty value the "other" branch just put in dsUserInfo.
                dsUserInfo.put("middleschoolname", selectedObj.getSchoolName_cn()); // 학교 이름

                dsAdapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    // 회원 가입을 위해 서버에 한꺼번에 모든 이용자 정보를 보냄
    // 회원 가입 단계에서 이용자가 최종적으로 회원가입을 완료했음을 의미함
    public void signUpUserInfo() {

        if (SFHelper.isNetworkAvailable(InfoTypeActivity.this)) {

            // dsUserInfo holds the codes and ids, not the screen labels, so it is sent as-is; the
            // step maps are only for display.
            RequestParams params = new RequestParams(dsUserInfo);
            params.put("preflang", SFConfigure.getUrlLangKey());
            isLoading = true;
            showProgressDialog();

            // 서버에 데이터를 전달하기 위한 URL 변수(이용자 정보)
            SFDataUpdater.post("?m=User&a=Register&os=android", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // 의미가 있는 정보인지 아닌지를 검사한다;
                        if (response.getString("Error")!=null&&StringUtils.isEmpty(response.getString("Error"))) {
                            finishSignUpUserInfo(true);
                        } else {
                            String errCode = response.getString("Error");
                            Toast.makeText(InfoTypeActivity.this, SFHelper.getStringByKey(InfoTypeActivity.this,errCode.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                            finishSignUpUserInfo(false);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishSignUpUserInfo(false);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    finishSignUpUserInfo(false);
                }
            });
        } else {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
        }
    }


    // 회원 가입시 데이터를 수정할 수 있는 부분
    // 이미 기등록된 사용자만 여기에 들어올 수가 있다
    public void saveUserInfo() {

        if (SFHelper.isNetworkAvailable(InfoTypeActivity.this)) {

            RequestParams params = new RequestParams(dsUserInfo);
            // Editing sends the logged-in username and session id with the form so the server
            // updates that account.
            params.put("username", SFConfigure.getInstance().user.getUsername());
            params.put("sid", SFConfigure.getInstance().sid);
            params.put("preflang", SFConfigure.getUrlLangKey());
            params.put("userStatus", "N");

            isLoading = true;
            showProgressDialog();

            // 서버에 데이터를 전달하기 위한 URL 변수(이용자 정보)
            SFDataUpdater.post("?m=User&a=Update&os=android", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // 의미가 있는 정보인지 아닌지를 검사한다;
                        if (response.getString("Error")!=null && StringUtils.isEmpty(response.getString("Error"))) {
                            finishSaveUserInfo(true);
                        } else {
                            String errCode = response.getString("Error");
                            Toast.makeText(InfoTypeActivity.this, SFHelper.getStringByKey(InfoTypeActivity.this,errCode.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                            finishSaveUserInfo(false);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishSaveUserInfo(false);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    finishSaveUserInfo(false);
                }
            });
        } else {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
        }
    }


    public void finishSignUpUserInfo(boolean bIsSucess) {

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
        isLoading = false;

        if (bIsSucess) {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.signup_done), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(InfoTypeActivity.this, LoginActivity.class);
            // CLEAR_TOP drops the sign-up screens above an existing login screen, so Back does not
            // return into the finished form.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.fail_signup), Toast.LENGTH_LONG).show();

        }
    }

    public void finishSaveUserInfo(boolean bIsSucess) {

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
        isLoading = false;

        if (bIsSucess) {
            // Flags the profile screen to reload, since the saved data now differs from what it
            // shows.
            SFConfigure.getInstance().neeedUpdateMeDetail = true;
            finish();
        } else {
            Toast.makeText(InfoTypeActivity.this, getString(R.string.err_update), Toast.LENGTH_LONG).show();

        }
    }

}
