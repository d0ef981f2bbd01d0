/*
 * Runs the sign-up and profile-edit form for user type 2 as a stepped wizard: step 1 holds
 * account, personal and study details, step 3 a mail preference, and step 4 a read-only summary
 * that ends in save or sign-up. Display strings live in ordered per-step maps shown through one
 * InputFieldAdapter, while the codes to submit (ids, sex code, usertype, flags) go into
 * dsUserInfo. refreshDS fills both from the stored user in edit mode or from defaults otherwise,
 * then builds the list. Step buttons, Prev and Next all funnel into btnStepClicked, which
 * validates step 1 before leaving it and rebinds Next for the target step.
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
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.InputFieldAdapter;
import sources.main.entity.Country;
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

/**
 * Wizard screen for user type 2; it reuses the shared maps, adapter, footer buttons and server
 * calls of InfoTypeActivity and only decides their content and step order.
 */
@ContentView(R.layout.activity_infotype2)
public class InfoType2Activity extends InfoTypeActivity {

	/**
	 * Injected views: each step has a button, an indicator image and a label, and the three are
	 * always passed together so they can be highlighted as one unit.
	 */
	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	@InjectView(R.id.txtViewUserType) TextView txtViewUserType;
	@InjectView(R.id.imgViewStep1) ImageView imgViewStep1;
	@InjectView(R.id.imgViewStep3) ImageView imgViewStep3;
	@InjectView(R.id.imgViewStep4) ImageView imgViewStep4;
	@InjectView(R.id.txtView1) TextView txtView1;
	@InjectView(R.id.txtView3) TextView txtView3;
	@InjectView(R.id.txtView4) TextView txtView4;
	@InjectView(R.id.btnStep1) Button btnStep1;
	@InjectView(R.id.btnStep3) Button btnStep3;
	@InjectView(R.id.btnStep4) Button btnStep4;
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.listView) ListView listView;

	/**
	 * initDataSource must run before initUserInterface, because the UI code reads btnCurrent and
	 * the current indicator views that it sets.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	initDataSource();
    	initUserInterface();

    	FlurryAgent.logEvent("註冊類型2");
    }

	/**
	 * Starts the wizard on step 1; updateBtnStep later resets these three references, so they must
	 * never be null.
	 */
	@Override
	public void initDataSource() {
		super.initDataSource();

		btnCurrent = btnStep1;
		imgViewCurrent = imgViewStep1;
		txtViewCurrent = txtView1;
	}

	/**
	 * Fills dsStep1Info with display text in the order the list shows it, and puts the matching
	 * codes into dsUserInfo. Each lookup list is used only when it is non-empty, so an empty list
	 * leaves its row out entirely.
	 */
	private void initStep1InfoDS() {

		dsStep1Info = new LinkedHashMap<String, String>();

		// Edit mode shows no username or confirm-email rows, which shifts the second section
		// header to position 2 (see initListView).
		if (isEditMode) {

			dsStep1Info.put("section_acc_info", "");
			dsStep1Info.put("nickname", SFConfigure.getInstance().user.getNickname());

			dsStep1Info.put("section_personal_info", "");
			dsStep1Info.put("email", SFConfigure.getInstance().user.getEmail());

			dsStep1Info.put("fullname_cn", SFConfigure.getInstance().user.getFullname_cn());
			dsStep1Info.put("fullname_en", SFConfigure.getInstance().user.getFullname_en());
			dsStep1Info.put("birthday", SFConfigure.getInstance().user.getBirthday());
			dsStep1Info.put("sex", dsSexDic.get(SFConfigure.getInstance().user.getSex()));
			dsStep1Info.put("contactno_macau", SFConfigure.getInstance().user.getContactno_macau());

			// Copies every non-header field into dsUserInfo; sex is the exception, because
			// dsStep1Info holds the label from dsSexDic while the server needs the raw code from
			// the user record.
			dsUserInfo.put("usertype", SFConfigure.getInstance().user.getUsertype());

			List<String> keys = new ArrayList<String>(dsStep1Info.keySet());
			for (String key : keys) {
				if (!key.equals("section_acc_info") && !key.equals("section_personal_info")) {
					if (key.equals("sex")) {
						dsUserInfo.put("sex", SFConfigure.getInstance().user.getSex());
					} else {
						dsUserInfo.put(key, dsStep1Info.get(key));
					}
				}
			}

			dsUserInfo.put("countrycode", SFConfigure.getInstance().user.getCountrycode());

			// Shows the user's own university, but the picker dictionary holds only universities
			// from the same country as the user's countrycode.
			if (SFConfigure.getInstance().universityArray.size() > 0) {

				String countrycde = dsUserInfo.get("countrycode");
				University university = University.getUniversityByUid(SFConfigure.getInstance().user.getUid(), SFConfigure.getInstance().universityArray);

				dsStep1Info.put("university_name", SFHelper.getObjectLocaleValue(university, "university_name"));

				dsUserInfo.put("uid", university.getUid());
				dsUserInfo.put("uname", university.getUniversity_name_cn());

				for (University u : SFConfigure.getInstance().universityArray) {
					if (u.getCountry_code().equals(countrycde)) {
						dsUniversityDic.put(u.getUid(), SFHelper.getObjectLocaleValue(u, "university_name"));
					}
				}
			}

			// Study level and major area dictionaries are unfiltered: every entry of the list
			// becomes a choice.
			if (SFConfigure.getInstance().studylevelArray.size() > 0) {

				StudyLevel studyLevel = StudyLevel.getStudyLevelBySid(SFConfigure.getInstance().user.getStudylevelid(), SFConfigure.getInstance().studylevelArray);
				dsStep1Info.put("studylevel", SFHelper.getObjectLocaleValue(studyLevel, "studylevel"));

				dsUserInfo.put("studylevelid", studyLevel.getStudylevelid());

				for (StudyLevel sl : SFConfigure.getInstance().studylevelArray) {
					dsStudyLevelDic.put(sl.getStudylevelid(), SFHelper.getObjectLocaleValue(sl, "studylevel"));
				}
			}

			if (SFConfigure.getInstance().majorAreaArray.size() > 0) {

				MajorArea majorArea = MajorArea.getMajorAreaByMid(SFConfigure.getInstance().user.getMajorareaid(), SFConfigure.getInstance().majorAreaArray);
				dsStep1Info.put("majorarea", SFHelper.getObjectLocaleValue(majorArea, "majorarea"));

				dsUserInfo.put("majorareaid", majorArea.getMajorareaid());

				for (MajorArea ma : SFConfigure.getInstance().majorAreaArray) {
					dsMajorAreaDic.put(ma.getMajorareaid(), SFHelper.getObjectLocaleValue(ma, "majorarea"));
				}
			}

			if (SFConfigure.getInstance().majorArea2Array.size() > 0) {

				MajorArea2 majorArea2 = MajorArea2.getMajorArea2ByMr2Id(SFConfigure.getInstance().user.getMajorarea2id(), SFConfigure.getInstance().majorArea2Array);
				dsStep1Info.put("majorarea2", SFHelper.getObjectLocaleValue(majorArea2, "majorarea2"));

				dsUserInfo.put("majorarea2id", majorArea2.getMajorarea2id());

				// Only second-level majors under the user's current major area are offered, so the
				// choice stays consistent with the majorarea row.
				for (MajorArea2 ma2 : SFConfigure.getInstance().majorArea2Array) {
					if (ma2.getMajorareaid().equals(SFConfigure.getInstance().user.getMajorareaid()))
						dsMajorArea2Dic.put(ma2.getMajorarea2id(), SFHelper.getObjectLocaleValue(ma2, "majorarea2"));
				}
			}

			dsStep1Info.put("coursename", SFConfigure.getInstance().user.getCoursename());

			dsUserInfo.put("coursename", SFConfigure.getInstance().user.getCoursename());
			// usertype and sex are written again after the loop, so dsUserInfo ends with the raw
			// codes whatever the loop stored.
			dsUserInfo.put("usertype", SFConfigure.getInstance().user.getUsertype());
			dsUserInfo.put("sex", SFConfigure.getInstance().user.getSex());
			
		} else {

			// Sign-up mode starts blank and also asks for a username and a repeated email; with
			// these two extra rows the second header sits at position 3.
			dsStep1Info.put("section_acc_info", "");
			dsStep1Info.put("username", "");
			dsStep1Info.put("nickname", "");

			dsStep1Info.put("section_personal_info", "");
			dsStep1Info.put("email", "");
			dsStep1Info.put("confirmemail", "");

			dsStep1Info.put("fullname_cn", "");
			dsStep1Info.put("fullname_en", "");
			dsStep1Info.put("birthday", "");
			// The default label male matches the "M" code stored in dsUserInfo below; the two must
			// change together.
			dsStep1Info.put("sex", getString(R.string.male));
			dsStep1Info.put("contactno_macau", "");

			if (SFConfigure.getInstance().universityArray.size() > 0) {
				// New sign-ups default to universities with country code "MAC"; the first match is
				// preselected and only those universities appear in the picker.
				String countrycde = "MAC";
				University university = University.getUniversityByCountryCode(countrycde, SFConfigure.getInstance().universityArray);
				dsStep1Info.put("university_name", SFHelper.getObjectLocaleValue(university, "university_name"));
				
				dsUserInfo.put("uid", university.getUid());
				dsUserInfo.put("uname", university.getUniversity_name_cn());

				for (University u : SFConfigure.getInstance().universityArray) {
					if (u.getCountry_code().equals(countrycde)) {
						dsUniversityDic.put(u.getUid(), SFHelper.getObjectLocaleValue(u, "university_name"));
					}
				}
			}

			if (SFConfigure.getInstance().studylevelArray.size() > 0) {
				// Default study level and major area are the first entries of their lists.
				StudyLevel studyLevel = SFConfigure.getInstance().studylevelArray.get(0);
				dsStep1Info.put("studylevel", SFHelper.getObjectLocaleValue(studyLevel, "studylevel"));

				dsUserInfo.put("studylevelid", studyLevel.getStudylevelid());

				for (StudyLevel sl : SFConfigure.getInstance().studylevelArray) {
					dsStudyLevelDic.put(sl.getStudylevelid(), SFHelper.getObjectLocaleValue(sl, "studylevel"));
				}
			}

			if (SFConfigure.getInstance().majorAreaArray.size() > 0) {
				MajorArea majorArea = SFConfigure.getInstance().majorAreaArray.get(0);
				dsStep1Info.put("majorarea", SFHelper.getObjectLocaleValue(majorArea, "majorarea"));

				dsUserInfo.put("majorareaid", majorArea.getMajorareaid());

				for (MajorArea ma : SFConfigure.getInstance().majorAreaArray) {
					dsMajorAreaDic.put(ma.getMajorareaid(), SFHelper.getObjectLocaleValue(ma, "majorarea"));
				}
			}

			if (SFConfigure.getInstance().majorArea2Array.size() > 0) {

				// The default second-level major is looked up from the major area picked just
				// above, so this block must stay after the majorArea block.
				String majorareaid = dsUserInfo.get("majorareaid");	
				MajorArea2 majorArea2 = MajorArea2.getMajor2ByMrId(majorareaid, SFConfigure.getInstance().majorArea2Array);
				
				dsStep1Info.put("majorarea2", SFHelper.getObjectLocaleValue(majorArea2, "majorarea2"));

				dsUserInfo.put("majorarea2id", majorArea2.getMajorarea2id());

				for (MajorArea2 ma2 : SFConfigure.getInstance().majorArea2Array) {
					if (ma2.getMajorareaid().equals(majorareaid))
						dsMajorArea2Dic.put(ma2.getMajorarea2id(), SFHelper.getObjectLocaleValue(ma2, "majorarea2"));
				}
			}

			dsStep1Info.put("coursename", "");

			dsUserInfo.put("coursename", "");
			// Type 2 is fixed here; this screen never lets the user change the type.
			dsUserInfo.put("usertype", "2");
			dsUserInfo.put("sex", "M");
		}
	}

	/**
	 * Builds the step 3 map. The stored sendmail value counts as yes only when it is exactly
	 * "true": "true" becomes "1", and null, empty or any other text becomes "0", which then picks
	 * the label from dsYesNo.
	 */
	private void initStep3InfoDS() {

		dsStep3Info = new LinkedHashMap<String, String>();

		if (isEditMode) {
			String sendmailKey = StringUtils.isEmpty(SFConfigure.getInstance().user.getSendmail()) ? "0" : SFConfigure.getInstance().user.getSendmail();
			if (sendmailKey.equals("true")) sendmailKey = "1"; else sendmailKey = "0";
			dsStep3Info.put("sendmail", dsYesNo.get(sendmailKey));
			dsUserInfo.put("sendmail", sendmailKey);
		} else {
			dsStep3Info.put("sendmail", getString(R.string.answer_no));
			dsUserInfo.put("sendmail", "0");
		}
		
		// cansupport is always sent as "0" for this user type, in both modes.
		dsUserInfo.put("cansupport", "0");
	}

	/**
	 * Rebuilt each time step 4 is entered, so the summary shows the latest step 1 edits. It copies
	 * display labels only; confirmemail is left out, and username appears only in sign-up mode,
	 * where the key exists.
	 */
	private void initStep4InfoDS() {

		dsStep4Info = new LinkedHashMap<String, String>();

		if (dsStep1Info.containsKey("username")) {
			dsStep4Info.put("username", dsStep1Info.get("username"));
		}
		dsStep4Info.put("nickname", dsStep1Info.get("nickname"));
		dsStep4Info.put("email", dsStep1Info.get("email"));
		dsStep4Info.put("fullname_cn", dsStep1Info.get("fullname_cn"));
		dsStep4Info.put("fullname_en", dsStep1Info.get("fullname_en"));
		dsStep4Info.put("birthday", dsStep1Info.get("birthday"));
		dsStep4Info.put("sex", dsStep1Info.get("sex"));
		dsStep4Info.put("contactno_macau", dsStep1Info.get("contactno_macau"));

		dsStep4Info.put("university_name", dsStep1Info.get("university_name"));
		dsStep4Info.put("studylevel", dsStep1Info.get("studylevel"));
		dsStep4Info.put("majorarea", dsStep1Info.get("majorarea"));
		dsStep4Info.put("majorarea2", dsStep1Info.get("majorarea2"));
		dsStep4Info.put("coursename", dsStep1Info.get("coursename"));
	}

	/**
     * User Interface
     */
    @Override
    public void initUserInterface () {
    	// Footer and step handlers bind to the listView footer and buttons; the list adapter
    	// itself is set later, in initListView.
    	super.initUserInterface();

    	initNavBar();
    	initFooterView();
    	initStepBtnEvent();
    }
    
    private void initStepBtnEvent() {

        btnStep1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnStepClicked(btnStep1, imgViewStep1, txtView1);
			}
		});

        btnStep3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In signup mode step 1 is left only through Next, which checks the username on the
				// server first.
				if (!isEditMode && btnCurrent == btnStep1) {
					btnNextClicked();
				} else {
					btnStepClicked(btnStep3, imgViewStep3, txtView3);
				}
			}
		});

        btnStep4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same gate as the step 3 button: from step 1 in sign-up mode, tapping step 4
				// still goes through the username check and lands on step 3, not step 4.
				if (!isEditMode && btnCurrent == btnStep1) {
					btnNextClicked();
				} else {
					btnStepClicked(btnStep4, imgViewStep4, txtView4);
				}
			}
		});
	}

    private void initFooterView() {

        // The footer holding Prev and Next is added as a non-selectable list row, so it scrolls
        // with the fields.
        listView.addFooterView(viewFooter, null, false);

        // Prev starts hidden because the wizard opens on step 1; btnStepClicked shows it on any
        // later step.
        btnPrev.setVisibility(View.GONE);
        btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SFHelper.hideKeyboard(InfoType2Activity.this);
				// Prev walks back one step at a time: 4 to 3 and 3 to 1.
				if (btnCurrent == btnStep3) {
					btnStepClicked(btnStep1, imgViewStep1, txtView1);
				} else if (btnCurrent == btnStep4) {
					btnStepClicked(btnStep3, imgViewStep3, txtView3);
				}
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
	 * In sign-up mode, leaving step 1 needs a server username check: the local checks run first,
	 * and finishCheckUsername moves on only after a successful reply.
	 */
	private void btnNextClicked() {

		SFHelper.hideKeyboard(InfoType2Activity.this);
		if (btnCurrent == btnStep1) {

			if (!isEditMode) {
				String username = dsStep1Info.get("username");
				// Spaces are removed only for the emptiness check; the length test below uses the
				// raw text, so "  ab " (length 5) passes while "abc" (length 3) fails. Valid
				// lengths are 4 to 20 inclusive.
				if (username == null || StringUtils.isEmpty(username.replace(" ", ""))) {
					Toast.makeText(InfoType2Activity.this, getString(R.string.please_input_username), Toast.LENGTH_LONG).show();
				} else {
					if (username.length() < 4 || username.length() > 20) {
						Toast.makeText(InfoType2Activity.this, getString(R.string.username_format_notvalid), Toast.LENGTH_LONG).show();
					}
					else checkUserName(username);
				}
			} else {
				btnStepClicked(btnStep3, imgViewStep3, txtView3);
			}

		} else if (btnCurrent == btnStep3) {
			btnStepClicked(btnStep4, imgViewStep4, txtView4);
		}
	}

	/**
	 * Called after checkUserName answers; on success it tries to move to step 3, which runs the
	 * full step 1 validation again.
	 */
	@Override
	public void finishCheckUsername(boolean success) {
		super.finishCheckUsername(success);
		if (success) {
			btnStepClicked(btnStep3, imgViewStep3, txtView3);
		}
	}
    
    /**
     * Title depends on the mode, while the type label is always type 2; the left button simply
     * closes the screen.
     */
    @Override
    public void initNavBar() {

    	if (isEditMode) {
    		txtViewTitle.setText(R.string.edit_user_info);
    	} else {
    		txtViewTitle.setText(R.string.signup);
    	}
        txtViewUserType.setText(R.string.sigup_type2);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Creates the single adapter all steps share. The section set holds list positions of the
     * header keys: in sign-up mode section_acc_info is 0 and section_personal_info is 3 (after
     * username and nickname); in edit mode it is 2, because username is absent.
     */
    private void initListView() {
    	
    	TreeSet<Integer> dsSection = new TreeSet<Integer>();
    	if (btnCurrent == btnStep1) {
    		dsSection.add(0);
    		dsSection.add(isEditMode ? 2 : 3);
    	}
        dsAdapter = new InputFieldAdapter(InfoType2Activity.this, dsStep1Info, dsSection);
        dsAdapter.setCallback(this);

        listView.setAdapter(dsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
    }
    
    /**
     * Moves to the given step only if the current step allows it: step 1 must pass
     * validInputStep1, and step 3 always allows it. When the move fails, nothing changes and the
     * error toast is shown.
     */
    private void btnStepClicked(Button _btnStep, ImageView _imgView, TextView _txtView) {

    	listView.smoothScrollToPosition(0);

    	boolean canMove = true;
    	if (btnCurrent == btnStep1) {
    		canMove = validInputStep1();
    	} else if (btnCurrent == btnStep3) {
    		canMove = true;
    	}

    	if (canMove) {
	    	btnPrev.setVisibility(_btnStep == btnStep1 ? View.GONE : View.VISIBLE);
	    	// Clears the old Next listener before binding a new one, so one tap runs exactly one
	    	// action for the new step.
	    	btnNext.setOnClickListener(null);
	    	// Step 4 is a read-only summary: its map is rebuilt from step 1 and Next becomes Save
	    	// (edit mode) or Send sign-up.
	    	if (_btnStep == btnStep4) {

	    		initStep4InfoDS();
	    		dsAdapter.canEdit = false;

	    		if (isEditMode) {
		    		btnNext.setText(R.string.save);
		    		btnNext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							btnSaveClicked();
						}
					});
	    		} else {
		    		btnNext.setText(R.string.send_signup);
		    		btnNext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							btnSendSignUpClicked();
						}
					});
	    		}
	    	} else {
	    		
	    		// Any other target step is editable again and Next goes back to plain navigation.
	    		dsAdapter.canEdit = true;
	    		btnNext.setText(R.string.next_step);
	    		btnNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnNextClicked();
					}
				});
	    	}

	    	// Called only after canMove, so the indicator and the shown map change only on a
	    	// successful move.
	    	updateBtnStep(_btnStep, _imgView, _txtView);
    	}
	}
    
    /**
     * Clears the old step's highlight before replacing the current references, then highlights the
     * new step and points the shared adapter at that step's map and header positions.
     */
    private void updateBtnStep(Button _btnStep, ImageView _imgView, TextView _txtView) {

    	imgViewCurrent.setBackgroundResource(R.drawable.gaes_73);
    	txtViewCurrent.setTextColor(Color.WHITE);

    	btnCurrent = _btnStep;
    	imgViewCurrent = _imgView;
        imgViewCurrent.setBackgroundResource(R.drawable.gaes_72);

        txtViewCurrent = _txtView;
        txtViewCurrent.setTextColor(getResources().getColor(R.color.infotype_curr_stepColor));

        // The header positions must match the ones computed in initListView, otherwise the wrong
        // rows render as section headers.
        if (btnCurrent == btnStep1) {

        	dsAdapter.dsStep = dsStep1Info;
        	TreeSet<Integer> dsSection = new TreeSet<Integer>();
    		dsSection.add(0);
    		dsSection.add(isEditMode ? 2 : 3);
        	dsAdapter.dsSection = dsSection;

        } else if (btnCurrent == btnStep3) {

        	dsAdapter.dsStep = dsStep3Info;
        	dsAdapter.dsSection = new TreeSet<Integer>();

        } else {

        	dsAdapter.dsStep = dsStep4Info;
        	dsAdapter.dsSection = new TreeSet<Integer>();
        }

        // The adapter is reused, not recreated, so it has to be told its data changed.
        dsAdapter.notifyDataSetChanged();
    }
    
    /**
     * Runs every check instead of stopping at the first failure, joining all messages through
     * getValidMsg into one toast. Each field read here must exist in dsStep1Info, because the
     * value is used without a null check.
     */
    private boolean validInputStep1() {

    	boolean canMove = true;
    	String errMsg = "";

    	if (!isEditMode) {
	    	String username = dsStep1Info.get("username");
    		if (username == null || StringUtils.isEmpty(username.replace(" ", ""))) {
    			canMove = false;
    			errMsg = getValidMsg(errMsg, getString(R.string.please_input_username));
	    	} else {
	    		if (username.length() < 4 || username.length() > 20) {
	    			canMove = false;
	    			errMsg = getValidMsg(errMsg, getString(R.string.username_format_notvalid));
	    		}
	    	}
    	}
    	
    	// Checks after this point apply in both modes; the username and confirm-email checks run
    	// only in sign-up mode.
    	String nickname = dsStep1Info.get("nickname").replace(" ", "");
    	if (StringUtils.isEmpty(nickname)) {
    		canMove = false;
    		errMsg = getValidMsg(errMsg, getString(R.string.please_input_nickname));
    	}
    	
        String email = dsStep1Info.get("email").replace(" ", "");
        if (StringUtils.isEmpty(email)) {
        	canMove = false;
        	errMsg = getValidMsg(errMsg, getString(R.string.please_input_email));
        }

        // Format and match are checked only when an email was entered, so an empty email yields
        // just the "please input email" message, not three messages.
        if (!isEditMode) {
	        String confirmEmail = dsStep1Info.get("confirmemail").replace(" ", "");
	        if (StringUtils.isNotEmpty(email)) {
	        	if (SFHelper.validEmail(email)) {
	        		if (!isEditMode && (confirmEmail == null || !confirmEmail.equals(email))) {
			        	canMove = false;
			        	errMsg = getValidMsg(errMsg, getString(R.string.please_input_confirmemail));
			        }
	        	} else {
	        		canMove = false;
	        		errMsg = getValidMsg(errMsg, getString(R.string.email_format_notvalid));
	        	}
	        }
        }

        String enFullName = dsStep1Info.get("fullname_en").replace(" ", "");
        if (StringUtils.isEmpty(enFullName)) {
        	canMove = false;
        	errMsg = getValidMsg(errMsg, getString(R.string.please_input_fullname_en));
        }
        
        String birthday = dsStep1Info.get("birthday").replace(" ", "");
        if (StringUtils.isEmpty(birthday)) {
        	canMove = false;
        	errMsg = getValidMsg(errMsg, getString(R.string.please_input_birthday));
        }

        String contactnoMacau = dsStep1Info.get("contactno_macau").replace(" ", "");
        if (StringUtils.isEmpty(contactnoMacau)) {
        	canMove = false;
        	errMsg = getValidMsg(errMsg, getString(R.string.please_input_contactno_macau));
        }
        
        String coursename = dsStep1Info.get("coursename").replace(" ", "");
        if (StringUtils.isEmpty(coursename)) {
        	canMove = false;
        	errMsg = getValidMsg(errMsg, getString(R.string.please_input_coursename));
        }
        
        // Shows one toast only when at least one check failed.
        if (StringUtils.isNotEmpty(errMsg))
        	Toast.makeText(InfoType2Activity.this, errMsg, Toast.LENGTH_LONG).show();

		return canMove;
	}

	/**
	 * Rebuilds all state from scratch: step 1 first, because step 4 and the list read its map.
	 * dsStep2Info refers to the same map, since this user type has no separate step 2.
	 */
	@Override
	public void refreshDS() {
		super.refreshDS();
		initStep1InfoDS();
		dsStep2Info = dsStep1Info;
		initStep3InfoDS();
		// Must follow initStep1InfoDS, because the adapter is created over the current
		// dsStep1Info.
		initListView();
	}

    /**
     * Resolves the country name from dsUserInfo's countrycode before saving, so countrycode must
     * already be set.
     */
    private void btnSaveClicked() {
		
		Country country = Country.getCountryBycode(dsUserInfo.get("countrycode"), SFConfigure.getInstance().countryArray);
		dsUserInfo.put("countryname", country.getCountry_name_cn());
		
		saveUserInfo();
    }

    /**
     * Same country lookup as btnSaveClicked, then submits a new registration instead of an update.
     */
    private void btnSendSignUpClicked() {
    	
    	Country country = Country.getCountryBycode(dsUserInfo.get("countrycode"), SFConfigure.getInstance().countryArray);
		dsUserInfo.put("countryname", country.getCountry_name_cn());
		
		signUpUserInfo();
    }
}
