/*
 * Drives a two-step user-info form for user type 3, used both to sign up and, when isEditMode is
 * set, to edit the stored user. Step 1 is an editable list of fields and step 4 is a read-only
 * review that ends in save or sign-up. refreshDS fills dsStep1Info with display values, either
 * from SFConfigure's user or as blank defaults, while dsUserInfo keeps the values to submit, such
 * as codes instead of labels, and then builds the InputFieldAdapter. btnStepClicked validates step
 * 1 before any move and swaps the Next button's action, and updateBtnStep points the adapter at
 * that step's map and highlights its indicator.
 */
package sources.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.InputFieldAdapter;
import sources.main.entity.Country;
import sources.main.entity.MiddleSchool;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_infotype3)

public class InfoType3Activity extends InfoTypeActivity {

    // region 元件
    @InjectView(R.id.listView) ListView listView;
    @InjectView(R.id.btnLeft) ImageButton btnLeft;

    @InjectView(R.id.btnStep1) Button btnStep1;
    @InjectView(R.id.btnStep4) Button btnStep4;
    @InjectView(R.id.imgViewStep1) ImageView imgViewStep1;
    @InjectView(R.id.imgViewStep4) ImageView imgViewStep4;
    @InjectView(R.id.txtView1) TextView txtView1;
    @InjectView(R.id.txtView4) TextView txtView4;
    @InjectView(R.id.txtViewTitle) TextView txtViewTitle;
    @InjectView(R.id.txtViewUserType) TextView txtViewUserType;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDataSource must run first so that btnCurrent and its indicator views point at step 1
        // before the UI is built.
        initDataSource();
        initUserInterface();

        // Records an analytics event for opening this form.
        FlurryAgent.logEvent("註冊類型3");
    }

    // region 資料來源
    @Override
    public void initDataSource() {
        super.initDataSource();
        // The form starts on step 1; updateBtnStep later resets these three views to the inactive
        // look and replaces them.
        btnCurrent = btnStep1;
        imgViewCurrent = imgViewStep1;
        txtViewCurrent = txtView1;
    }

    /**
     * Builds dsStep1Info. Its LinkedHashMap insertion order is the row order the adapter shows,
     * and the two section_* keys are header rows with empty text. Edit mode copies the current
     * user's fields and mirrors them into dsUserInfo. Sign-up mode starts blank with defaults,
     * adds username and confirmemail rows, and sets usertype to 3.
     */
    private void initStep1InfoDS() {
        dsStep1Info = new LinkedHashMap<String, String>();
        //region 編輯模式下
        if(isEditMode) {
            dsStep1Info.put("section_acc_info", "");
            // 暱稱
            dsStep1Info.put("nickname", SFConfigure.getInstance().user.getNickname());

            // ==== 個人基本資料 ====
            dsStep1Info.put("section_personal_info", "");

            // 電子郵件
            dsStep1Info.put("email", SFConfigure.getInstance().user.getEmail());
            // 中文姓名
            dsStep1Info.put("fullname_cn", SFConfigure.getInstance().user.getFullname_cn());
            // 英文姓名
            dsStep1Info.put("fullname_en", SFConfigure.getInstance().user.getFullname_en());
            // 出生日期
            dsStep1Info.put("birthday", SFConfigure.getInstance().user.getBirthday());
            // 性別
            dsStep1Info.put("sex", dsSexDic.get(SFConfigure.getInstance().user.getSex()));

            // 澳門聯絡電話
            dsStep1Info.put("contactno_macau", SFConfigure.getInstance().user.getContactno_macau());

            // save info to dsUser
            for (String key : new ArrayList<>(dsStep1Info.keySet())) {
                // Section headers carry no data and are not submitted. dsStep1Info holds display
                // labels, so sex is submitted as the raw code from the user object rather than the
                // dsSexDic label.
                if (key.equals("section_acc_info") || key.equals("section_personal_info")) continue;
                if (key.equals("sex")) {
                    dsUserInfo.put("sex", SFConfigure.getInstance().user.getSex());
                    continue;
                }
                dsUserInfo.put(key, dsStep1Info.get(key));
            }

            // ==== 學校資訊 ====
            // 學校
            if(SFConfigure.getInstance().middleSchoolArray.size() > 0) {
                // The stored school id is looked up in the loaded list. The row shows its
                // localized name, while dsUserInfo keeps the id and the Chinese name.
                MiddleSchool school = MiddleSchool.getMiddleSchoolBySid(SFConfigure.getInstance().user.getMiddleschool(),
                        SFConfigure.getInstance().middleSchoolArray);
                dsStep1Info.put("schoolName", SFHelper.getObjectLocaleValue(school, "schoolName"));

                dsUserInfo.put("middleschool", SFConfigure.getInstance().user.getMiddleschool());
                dsUserInfo.put("middleschoolname", school.getSchoolName_cn());

                // Maps each school id to its localized name in the list's order; it is rebuilt
                // only when the list is non-empty.
                dsMiddleSchoolDic = new LinkedHashMap<String, String>();
                for (MiddleSchool middleSchool : SFConfigure.getInstance().middleSchoolArray) {
                    dsMiddleSchoolDic.put(middleSchool.getSid(), SFHelper.getObjectLocaleValue(middleSchool, "schoolName"));
                }
            }

            // ==== 其他 ====
            String sendmail = StringUtils.isEmpty(SFConfigure.getInstance().user.getSendmail()) ?
                    "0" : SFConfigure.getInstance().user.getSendmail();
            // Only the exact text true becomes 1. Anything else, including an empty value, becomes
            // 0, and the row shows the dsYesNo label for that code.
            sendmail = sendmail.equals("true") ? "1" : "0";
            dsStep1Info.put("sendmail", dsYesNo.get(sendmail));
            dsUserInfo.put("sendmail", sendmail);

            // In edit mode usertype comes from the stored user; sign-up fixes it to 3.
            dsUserInfo.put("usertype", SFConfigure.getInstance().user.getUsertype());
            dsUserInfo.put("sex", SFConfigure.getInstance().user.getSex());
        }
        //endregion

        //region 註冊模式下
        else {
            // In sign-up order, username takes index 1, which moves section_personal_info to index
            // 3; initListView and updateBtnStep depend on that position.
            dsStep1Info.put("section_acc_info", "");
            dsStep1Info.put("username", "");
            // 暱稱
            dsStep1Info.put("nickname", "");

            // ==== 個人基本資料 ====
            dsStep1Info.put("section_personal_info", "");

            // 電子郵件
            dsStep1Info.put("email", "");
            // confirmemail exists only in sign-up mode and is compared with email in
            // validInputStep1.
            dsStep1Info.put("confirmemail", "");
            // 中文姓名
            dsStep1Info.put("fullname_cn", "");
            // 英文姓名
            dsStep1Info.put("fullname_en", "");
            // 出生日期
            dsStep1Info.put("birthday", "");
            // 性別
            dsStep1Info.put("sex", getString(R.string.male));

            // 聯絡電話
            dsStep1Info.put("contactno_macau", "");

            // ==== 學校資訊 ====
            // 學校
            if(SFConfigure.getInstance().middleSchoolArray.size() > 0) {
                // New users default to the first school in the list until they pick another.
                MiddleSchool school = SFConfigure.getInstance().middleSchoolArray.get(0);
                dsStep1Info.put("schoolName", SFHelper.getObjectLocaleValue(school, "schoolName"));

                dsUserInfo.put("middleschool", school.getSid());
                dsUserInfo.put("middleschoolname", school.getSchoolName_cn());

                dsMiddleSchoolDic = new LinkedHashMap<String, String>();
                for (MiddleSchool middleSchool : SFConfigure.getInstance().middleSchoolArray) {
                    dsMiddleSchoolDic.put(middleSchool.getSid(), SFHelper.getObjectLocaleValue(middleSchool, "schoolName"));
                }
            }

            // ==== 其他 ====
            dsStep1Info.put("sendmail", getString(R.string.answer_no));
            // Shown defaults and submitted codes are set as pairs: the answer_no label with 0
            // here, and the male label with M below.
            dsUserInfo.put("sendmail", "0");

            dsUserInfo.put("usertype", "3");
            dsUserInfo.put("sex", "M");
        }
        //endregion
    }

    // 使用者個人資料
    private void initStep4InfoDS() {
        // Rebuilds the review map from step 1's display values each time step 4 opens, so it
        // reflects the latest edits; section headers and confirmemail are left out. username is
        // copied only in sign-up mode, where that key exists. middleschoolname is copied only when
        // the chosen school id equals Predefine.otherId, the case in which validInputStep1
        // requires a typed name.
        dsStep4Info = new LinkedHashMap<String, String>();
        if(dsStep1Info.containsKey("username")) dsStep4Info.put("username", dsStep1Info.get("username"));
        dsStep4Info.put("nickname", dsStep1Info.get("nickname"));
        dsStep4Info.put("email", dsStep1Info.get("email"));
        dsStep4Info.put("fullname_cn", dsStep1Info.get("fullname_cn"));
        dsStep4Info.put("fullname_en", dsStep1Info.get("fullname_en"));
        dsStep4Info.put("birthday", dsStep1Info.get("birthday"));
        dsStep4Info.put("sex", dsStep1Info.get("sex"));
        dsStep4Info.put("contactno_macau", dsStep1Info.get("contactno_macau"));
        dsStep4Info.put("schoolName", dsStep1Info.get("schoolName"));
        if(dsUserInfo.containsKey("middleschool") && dsUserInfo.get("middleschool").equals(Predefine.otherId)) {
            dsStep4Info.put("middleschoolname", dsStep1Info.get("middleschoolname"));
        }
    }
    // endregion

    //region 使用者介面
    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
        initFooterView();
        initStepBtnEvent();
    }

    /**
     * Tapping step 1 always goes through btnStepClicked, which still validates if step 1 is
     * current.
     */
    private void initStepBtnEvent() {
        btnStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnStepClicked(btnStep1, imgViewStep1, txtView1);
            }
        });
        btnStep4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In sign-up mode step 1 is left only through Next, which checks the username on
                // the server first.
                if(isEditMode == false && btnCurrent == btnStep1) {
                    btnNextClicked();
                }
                else {
                    btnStepClicked(btnStep4, imgViewStep4, txtView4);
                }
            }
        });
    }

    private void initFooterView() {
        // viewFooter is added as a non-selectable last row of the list.
        listView.addFooterView(viewFooter, null, false);
        // Prev starts hidden because the form opens on step 1, and with only two steps it always
        // returns to step 1.
        btnPrev.setVisibility(View.GONE);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFHelper.hideKeyboard(InfoType3Activity.this);
                btnStepClicked(btnStep1, imgViewStep1, txtView1);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNextClicked();
            }
        });
    }

    /**
     * On step 1 in sign-up mode the username is checked locally and then sent to checkUserName.
     * Locally it must be non-blank after removing spaces and 4 to 20 characters long, with inner
     * spaces counted, so abc fails and abcd passes. In every other case it moves straight to step
     * 4.
     */
    private void btnNextClicked() {
        SFHelper.hideKeyboard(InfoType3Activity.this);
        if(btnCurrent == btnStep1) {
            if(isEditMode == false) {
                String username = dsStep1Info.get("username");
                if(username == null ||
                        StringUtils.isEmpty(username.replace(" ", ""))) {
                    Toast.makeText(InfoType3Activity.this,
                            getString(R.string.please_input_username),
                            Toast.LENGTH_LONG).show();
                }
                else if(username.length() < 4 || username.length() > 20) {
                    Toast.makeText(InfoType3Activity.this,
                            getString(R.string.username_format_notvalid),
                            Toast.LENGTH_LONG).show();
                }
                else {
                    // No move happens here; the step changes only after the server check reports
                    // back in finishCheckUsername.
                    checkUserName(username);
                }
            }
            else {
                btnStepClicked(btnStep4, imgViewStep4, txtView4);
            }
        }
        else {
            btnStepClicked(btnStep4, imgViewStep4, txtView4);
        }
    }

    @Override
    public void finishCheckUsername(boolean isValid) {
        super.finishCheckUsername(isValid);
        // On success the move to step 4 still runs validInputStep1 because step 1 is current, so
        // other invalid fields can block it.
        if(isValid) {
            btnStepClicked(btnStep4, imgViewStep4, txtView4);
        }
    }

    @Override
    public void initNavBar() {
        if(isEditMode) {
            txtViewTitle.setText(R.string.edit_user_info);
        } else {
            txtViewTitle.setText(R.string.signup);
        }

        txtViewUserType.setText(R.string.sigup_type3);

        // Closes the activity; nothing is submitted from here.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the adapter over dsStep1Info. The section set holds the list positions of the two
     * header keys: 0 and 2 in edit mode, or 0 and 3 in sign-up, where username is the extra row at
     * 1.
     */
    private void initListView() {
        // set section
        TreeSet<Integer> sections = new TreeSet<Integer>();
        if(btnCurrent == btnStep1) {
            sections.add(0);
            sections.add(isEditMode?2:3);
        }

        dsAdapter = new InputFieldAdapter(InfoType3Activity.this, dsStep1Info, sections);
        dsAdapter.setCallback(this);
        listView.setAdapter(dsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    /**
     * Moves to the step given by the three views. Validation runs whenever step 1 is current, even
     * if the target is step 1 itself, and leaving step 4 never needs it. On failure nothing
     * changes, and validInputStep1 has already shown its toast. The Next button's listener is
     * cleared and replaced for the target step: save or send sign-up on step 4, next step
     * otherwise.
     */
    private void btnStepClicked(Button btnStep, ImageView imgView, TextView txtView) {
        listView.smoothScrollToPosition(0);

        // valid first
        boolean bValid = btnCurrent == btnStep1 ? validInputStep1() : true;

        if(bValid) {
            // update view prev/next
            btnPrev.setVisibility(btnStep == btnStep1 ? View.GONE:View.VISIBLE);
            btnNext.setOnClickListener(null);
            if(btnStep == btnStep4) {
                // initStep4InfoDS must run before updateBtnStep, which points the adapter at
                // dsStep4Info. canEdit is turned off for the review and back on for step 1.
                initStep4InfoDS();
                dsAdapter.canEdit = false;
                if(isEditMode) {
                    btnNext.setText(R.string.save);
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnSaveClicked();
                        }
                    });
                }
                else {
                    btnNext.setText(R.string.send_signup);
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnSendSignUpClicked();
                        }
                    });
                }
            }
            else {
                dsAdapter.canEdit = true;
                btnNext.setText(R.string.next_step);
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnNextClicked();
                    }
                });
            }


            updateBtnStep(btnStep, imgView, txtView);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so this. selects the fields. The old
     * indicator must be reset to the inactive drawable and white text before the fields are
     * overwritten, or it would stay highlighted.
     */
    private void updateBtnStep(Button btnCurrent, ImageView imgViewCurrent, TextView txtViewCurrent) {
        this.imgViewCurrent.setBackgroundResource(R.drawable.gaes_73);
        this.txtViewCurrent.setTextColor(Color.WHITE);

        this.btnCurrent = btnCurrent;
        this.imgViewCurrent = imgViewCurrent;
        this.imgViewCurrent.setBackgroundResource(R.drawable.gaes_72);

        this.txtViewCurrent = txtViewCurrent;
        this.txtViewCurrent.setTextColor(getResources().getColor(R.color.infotype_curr_stepColor));

        // switch adapter data to the current step
        if (this.btnCurrent == btnStep1) {
            dsAdapter.dsStep = dsStep1Info;
            // set section
            TreeSet<Integer> sections = new TreeSet<Integer>();
            sections.add(0);
            sections.add(isEditMode?2:3);
            dsAdapter.dsSection = sections;
        }
        else {
            dsAdapter.dsStep = dsStep4Info;
            dsAdapter.dsSection = new TreeSet<Integer>();
        }
        dsAdapter.notifyDataSetChanged();

    }

    //endregion

    // region 資料驗證
    private boolean validInputStep1() {
        // Every check runs and adds its message through getValidMsg, so one toast lists every
        // problem and the result is false if any check failed. Blank checks remove only space
        // characters. Fields read with get(...).replace(...) must be present in dsStep1Info, which
        // initStep1InfoDS puts in both modes. fullname_cn is not checked.
        boolean canNext = true;
        String msg = "";

        //region 註冊模式
        if(isEditMode == false) {
            // 使用者名字
            String username = dsStep1Info.get("username");
            if(username == null ||
                    StringUtils.isEmpty(username.replace(" ", ""))) {
                msg = getValidMsg(msg, getString(R.string.please_input_username));
                canNext = false;
            }
            else if(username.length() < 4 || username.length() > 20) {
                msg = getValidMsg(msg, getString(R.string.username_format_notvalid));
                canNext = false;
            }
        }
        //endregion

        // 使用者暱稱
        if(StringUtils.isEmpty(dsStep1Info.get("nickname").replace(" ", ""))) {
            msg = getValidMsg(msg, getString(R.string.please_input_nickname));
            canNext = false;
        }

        // 電子郵件
        String email = dsStep1Info.get("email").replace(" ", "");
        if(StringUtils.isEmpty(email)) {
            msg = getValidMsg(msg, getString(R.string.please_input_email));
            canNext = false;
        }

        //region 註冊模式
        if(isEditMode == false) {
            // Sign-up only: a non-blank email must pass SFHelper.validEmail and then equal
            // confirmemail, both with spaces removed. A blank email is reported once above and
            // skips these checks.
            String confirmemail = dsStep1Info.get("confirmemail").replace(" ", "");
            if(StringUtils.isNotEmpty(email)) {
                if(SFHelper.validEmail(email) == false) {
                    msg = getValidMsg(msg, getString(R.string.email_format_notvalid));
                    canNext = false;
                }
                else if(isEditMode == false) {
                    if(confirmemail == null || (confirmemail.equals(email) == false)) {
                        msg = getValidMsg(msg, getString(R.string.please_input_confirmemail));
                        canNext = false;
                    }
                }
            }
        }
        //endregion

        // 使用者英名字
        if(StringUtils.isEmpty(dsStep1Info.get("fullname_en").replace(" ", ""))) {
            msg = getValidMsg(msg, getString(R.string.please_input_fullname_en));
            canNext = false;
        }

        // 出生日期
        if(StringUtils.isEmpty(dsStep1Info.get("birthday").replace(" ", ""))) {
            msg = getValidMsg(msg, getString(R.string.please_input_birthday));
            canNext = false;
        }

        // 澳門電話(聯絡電話)
        if(StringUtils.isEmpty(dsStep1Info.get("contactno_macau").replace(" ", ""))) {
            msg = getValidMsg(msg, getString(R.string.please_input_contactno_macau));
            canNext = false;
        }

        // 檢測學校名稱
        if(dsUserInfo.get("middleschool").equals(Predefine.otherId)) {
            if(StringUtils.isEmpty(dsStep1Info.get("middleschoolname"))) {
                msg = getValidMsg(msg, getString(R.string.please_input_middleschoolname));
                canNext = false;
            }
        }

        // toast
        if(StringUtils.isNotEmpty(msg)) {
            Toast.makeText(InfoType3Activity.this, msg, Toast.LENGTH_LONG).show();
        }

        return canNext;
    }

    @Override
    public void refreshDS() {
        super.refreshDS();
        // Rebuilds the step 1 data, points dsStep2Info and dsStep3Info at that same map object so
        // all three see the same edits, and then recreates the adapter.
        initStep1InfoDS();
        dsStep2Info = dsStep1Info;
        dsStep3Info = dsStep1Info;
        initListView();
    }
    // endregion

    private void btnSaveClicked() {
        // countryname is derived from the countrycode already in dsUserInfo and is set before
        // saveUserInfo is called.
        Country country = Country.getCountryBycode(dsUserInfo.get("countrycode"), SFConfigure.getInstance().countryArray);
        dsUserInfo.put("countryname",country.getCountry_name_cn());

        saveUserInfo();


    }

    private void btnSendSignUpClicked() {
        // Uses the same country lookup as btnSaveClicked, then submits the new account through
        // signUpUserInfo.
        Country country = Country.getCountryBycode(dsUserInfo.get("countrycode"), SFConfigure.getInstance().countryArray);
        dsUserInfo.put("countryname",country.getCountry_name_cn());

        signUpUserInfo();
    }

}
