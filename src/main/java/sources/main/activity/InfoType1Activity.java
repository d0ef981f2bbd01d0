/*
 * Runs a four-step form for signing up or editing a type-1 user. refreshDS fills ordered display
 * maps for steps 1 to 3 from the configured user and lookup lists, or from defaults when signing
 * up. Each choice is also mirrored into dsUserInfo as the raw code to submit. The step tabs, Prev
 * and Next all go through btnStepClicked, which validates the step being left and then calls
 * updateBtnStep to point the shared adapter at the new step's map. Step 4 is a read-only summary
 * rebuilt on entry, and its Next button saves or submits the sign-up. In sign-up mode, step 1 is
 * left only after a username check whose outcome arrives in finishCheckUsername.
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
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_infotype1)
public class InfoType1Activity extends InfoTypeActivity
{
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	@InjectView(R.id.txtViewUserType) TextView txtViewUserType;
	@InjectView(R.id.listView) ListView listView;
	
	/**
	 * Each step has a button, an indicator image and a label, and the three are always passed
	 * together so that btnStepClicked and updateBtnStep move the highlight as one unit.
	 */
	@InjectView(R.id.btnStep1) Button btnStep1;
	@InjectView(R.id.imgViewStep1) ImageView imgViewStep1;
	@InjectView(R.id.txtView1) TextView txtView1;
	@InjectView(R.id.btnStep2) Button btnStep2;
	@InjectView(R.id.imgViewStep2) ImageView imgViewStep2;
	@InjectView(R.id.txtView2) TextView txtView2;
	@InjectView(R.id.btnStep3) Button btnStep3;
	@InjectView(R.id.imgViewStep3) ImageView imgViewStep3;
	@InjectView(R.id.txtView3) TextView txtView3;
	@InjectView(R.id.btnStep4) Button btnStep4;
	@InjectView(R.id.imgViewStep4) ImageView imgViewStep4;
	@InjectView(R.id.txtView4) TextView txtView4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// initDataSource runs before initUserInterface so that btnCurrent already points at step 1
		// when the step and footer handlers are wired.
		initDataSource();
		initUserInterface();
		FlurryAgent.logEvent("註冊類型1");
	}
	
	@Override
	public void initDataSource()
	{
		super.initDataSource();
		// These inherited "current" fields start on step 1; updateBtnStep later replaces them, and
		// initListView reads btnCurrent to pick the header rows.
		this.btnCurrent = btnStep1;
		this.imgViewCurrent = imgViewStep1;
		this.txtViewCurrent = txtView1;
	}
	/**
	 * Builds step 1's rows in a LinkedHashMap, whose insertion order is the on-screen row order;
	 * "section_" keys are header rows with empty values. Edit mode has no username or confirmemail
	 * rows, so the second header sits at index 2 (section_acc_info, nickname,
	 * section_personal_info) instead of 3 in sign-up (section_acc_info, username, nickname,
	 * section_personal_info). This is why the section sets use isEditMode? 2:3.
	 */
	private void initStep1InfoDS()
	{
		dsStep1Info = new LinkedHashMap<String, String>();
		if(isEditMode)
		{
			dsStep1Info.put("section_acc_info", "");
			dsStep1Info.put("nickname", SFConfigure.getInstance().user.getNickname());
			dsStep1Info.put("section_personal_info", "");
			dsStep1Info.put("email", SFConfigure.getInstance().user.getEmail());
			dsStep1Info.put("fullname_cn", SFConfigure.getInstance().user.getFullname_cn());
			dsStep1Info.put("fullname_en", SFConfigure.getInstance().user.getFullname_en());
			dsStep1Info.put("bir", SFConfigure.getInstance().user.getBir());
			dsStep1Info.put("birthday", SFConfigure.getInstance().user.getBirthday());
			// The display map holds the sex label looked up in dsSexDic, while dsUserInfo receives
			// the raw sex value in the loop below.
			dsStep1Info.put("sex", dsSexDic.get(SFConfigure.getInstance().user.getSex()));
			dsStep1Info.put("contactno_macau_ext", SFConfigure.getInstance().user.getContactno_macau_ext());
			dsStep1Info.put("contactno_macau", SFConfigure.getInstance().user.getContactno_macau());
			
			dsUserInfo.put("usertype", SFConfigure.getInstance().user.getUsertype());
			
			// Copies every non-header row into dsUserInfo so the submission starts from the stored
			// values; sex is the one key that stores the raw value rather than the display label.
			ArrayList<String> keyArray = new ArrayList<String>(dsStep1Info.keySet());
			for (String key : keyArray)
			{
				if(key.equals("section_acc_info") || key.equals("section_personal_info"))
				{
					// do nothing
				}
				else if(key.equals("sex"))
				{
					dsUserInfo.put("sex", SFConfigure.getInstance().user.getSex());
				}
				else
				{
					dsUserInfo.put(key, dsStep1Info.get(key));
				}
			}
		}
		else
		{
			dsStep1Info.put("section_acc_info", "");
			dsStep1Info.put("username", "");
			dsStep1Info.put("nickname", "");
			dsStep1Info.put("section_personal_info", "");
			dsStep1Info.put("email", "");
			dsStep1Info.put("confirmemail", "");
			dsStep1Info.put("fullname_cn", "");
			dsStep1Info.put("fullname_en", "");
			dsStep1Info.put("bir", "");
			dsStep1Info.put("birthday", "");
			// The row shows the localized male label while dsUserInfo gets "M"; the display map
			// and dsUserInfo must describe the same choice.
			dsStep1Info.put("sex", getString(R.string.male));
			dsStep1Info.put("contactno_macau_ext", "");
			dsStep1Info.put("contactno_macau", "");
			
			dsUserInfo.put("sex", "M");
			dsUserInfo.put("usertype", "1");
		}
	}
	/**
	 * For each lookup list that has entries, it picks the selected item, shows its localized name
	 * in dsStep2Info, stores its id in dsUserInfo and fills the id-to-name dictionary offered as
	 * choices. Edit mode picks from the user's saved ids and sign-up picks defaults. An empty list
	 * skips its block, so that row is absent from the step.
	 */
	private void initStep2InfoDS()
	{
		dsStep2Info = new LinkedHashMap<String, String>();
		if(isEditMode)
		{
			if(SFConfigure.getInstance().countryArray.size() > 0)
			{
				// The chosen country code is written into dsUserInfo and read back in the
				// university block, so the country block must run first.
				Country country = Country.getCountryBycode(SFConfigure.getInstance().user.getCountrycode(), SFConfigure.getInstance().countryArray);
				dsStep2Info.put("country_name", SFHelper.getObjectLocaleValue(country, "country_name"));
				dsUserInfo.put("countrycode", country.getCountry_code());
				for (Country item : SFConfigure.getInstance().countryArray)
				{
					dsCountryDic.put(item.getCountry_code(), SFHelper.getObjectLocaleValue(item, "country_name"));
				}
			}
			if(SFConfigure.getInstance().universityArray.size() > 0)
			{
				String country_code = dsUserInfo.get("countrycode");
				// The user's university is selected by uid, but the choice dictionary holds only
				// universities whose country code matches the selected country.
				University university = University.getUniversityByUid(SFConfigure.getInstance().user.getUid(), SFConfigure.getInstance().universityArray);
				dsStep2Info.put("university_name", SFHelper.getObjectLocaleValue(university, "university_name"));
				dsUserInfo.put("uid", university.getUid());
				dsUserInfo.put("uname", university.getUniversity_name_cn());
				for (University item : SFConfigure.getInstance().universityArray)
				{
					if(item.getCountry_code().equals(country_code))
					{
						dsUniversityDic.put(item.getUid(), SFHelper.getObjectLocaleValue(item, "university_name"));
					}
				}
			}
			if(SFConfigure.getInstance().studylevelArray.size() > 0)
			{
				StudyLevel studylevel = StudyLevel.getStudyLevelBySid(SFConfigure.getInstance().user.getStudylevelid(), SFConfigure.getInstance().studylevelArray);
				dsStep2Info.put("studylevel", SFHelper.getObjectLocaleValue(studylevel, "studylevel"));
				dsUserInfo.put("studylevelid", studylevel.getStudylevelid());
				for (StudyLevel item : SFConfigure.getInstance().studylevelArray)
				{
					dsStudyLevelDic.put(item.getStudylevelid(), SFHelper.getObjectLocaleValue(item, "studylevel"));
				}
			}
			if(SFConfigure.getInstance().majorAreaArray.size() > 0)
			{
				MajorArea majorArea = MajorArea.getMajorAreaByMid(SFConfigure.getInstance().user.getMajorareaid(), SFConfigure.getInstance().majorAreaArray);
				dsStep2Info.put("majorarea", SFHelper.getObjectLocaleValue(majorArea, "majorarea"));
				dsUserInfo.put("majorareaid", majorArea.getMajorareaid());
				for (MajorArea item : SFConfigure.getInstance().majorAreaArray)
				{
					dsMajorAreaDic.put(item.getMajorareaid(), SFHelper.getObjectLocaleValue(item, "majorarea"));
				}
			}
			if(SFConfigure.getInstance().majorArea2Array.size() > 0)
			{
				MajorArea2 majorArea2 = MajorArea2.getMajorArea2ByMr2Id(SFConfigure.getInstance().user.getMajorarea2id(), SFConfigure.getInstance().majorArea2Array);
				dsStep2Info.put("majorarea2", SFHelper.getObjectLocaleValue(majorArea2, "majorarea2"));
				dsUserInfo.put("majorarea2id", majorArea2.getMajorarea2id());
				// Only sub-areas under the user's saved major area enter the dictionary, so the
				// choices match the major area shown.
				for (MajorArea2 item : SFConfigure.getInstance().majorArea2Array)
				{
					if(item.getMajorareaid().equals(SFConfigure.getInstance().user.getMajorareaid()))
					{
						dsMajorArea2Dic.put(item.getMajorarea2id(), SFHelper.getObjectLocaleValue(item, "majorarea2"));
					}
				}
			}
			dsStep2Info.put("coursename", SFConfigure.getInstance().user.getCoursename());
			dsUserInfo.put("coursename", SFConfigure.getInstance().user.getCoursename());
		}
		else
		{
			// 國家/地區
			if(SFConfigure.getInstance().countryArray.size() > 0)
			{
				// Sign-up defaults to the country whose code is "MAC"; the university block then
				// defaults to a university of that country.
				Country country = Country.getCountryBycode("MAC", SFConfigure.getInstance().countryArray);
				dsStep2Info.put("country_name", SFHelper.getObjectLocaleValue(country, "country_name"));
				dsUserInfo.put("countrycode", country.getCountry_code());
				for (Country item : SFConfigure.getInstance().countryArray)
				{
					dsCountryDic.put(item.getCountry_code(), SFHelper.getObjectLocaleValue(item, "country_name"));
				}
			}
			// 教育機構
			if(SFConfigure.getInstance().universityArray.size() > 0)
			{
				String country_code = dsUserInfo.get("countrycode");
				University university = University.getUniversityByCountryCode(country_code, SFConfigure.getInstance().universityArray);
				dsStep2Info.put("university_name", SFHelper.getObjectLocaleValue(university, "university_name"));
				dsUserInfo.put("uid", university.getUid());
				dsUserInfo.put("uname", university.getUniversity_name_cn());
				for (University item : SFConfigure.getInstance().universityArray)
				{
					if(item.getCountry_code().equals(country_code))
					{
						dsUniversityDic.put(item.getUid(), SFHelper.getObjectLocaleValue(item, "university_name"));
					}
				}
			}
			// 學歷
			if(SFConfigure.getInstance().studylevelArray.size() > 0)
			{
				// Sign-up takes the first study level and, below, the first major area as
				// defaults.
				StudyLevel studylevel = SFConfigure.getInstance().studylevelArray.get(0);
				dsStep2Info.put("studylevel", SFHelper.getObjectLocaleValue(studylevel, "studylevel"));
				dsUserInfo.put("studylevelid", studylevel.getStudylevelid());
				
				for (StudyLevel item : SFConfigure.getInstance().studylevelArray)
				{
					dsStudyLevelDic.put(item.getStudylevelid(), SFHelper.getObjectLocaleValue(item, "studylevel"));
				}
			}
			// 主要研究範圍
			if(SFConfigure.getInstance().majorAreaArray.size() > 0)
			{
				MajorArea majorArea = SFConfigure.getInstance().majorAreaArray.get(0);
				dsStep2Info.put("majorarea", SFHelper.getObjectLocaleValue(majorArea, "majorarea"));
				dsUserInfo.put("majorareaid", majorArea.getMajorareaid());
				for (MajorArea item : SFConfigure.getInstance().majorAreaArray)
				{
					dsMajorAreaDic.put(item.getMajorareaid(), SFHelper.getObjectLocaleValue(item, "majorarea"));
				}
			}
			// 研究課程領域
			if(SFConfigure.getInstance().majorArea2Array.size() > 0)
			{
				// Reads the major area id stored just above, so the default sub-area and the
				// sub-area choices both belong to that major area.
				String majorAreaId = dsUserInfo.get("majorareaid");
				MajorArea2 majorArea2 = MajorArea2.getMajor2ByMrId(majorAreaId, SFConfigure.getInstance().majorArea2Array);
				dsStep2Info.put("majorarea2", SFHelper.getObjectLocaleValue(majorArea2, "majorarea2"));
				dsUserInfo.put("majorarea2id", majorArea2.getMajorarea2id());
				for (MajorArea2 item : SFConfigure.getInstance().majorArea2Array)
				{
					if(item.getMajorareaid().equals(majorAreaId))
					{
						dsMajorArea2Dic.put(item.getMajorarea2id(), SFHelper.getObjectLocaleValue(item, "majorarea2"));
					}
				}
			}
			
			dsStep2Info.put("coursename", "");
			dsUserInfo.put("coursename", "");
		}
	}
	private void initStep3InfoDS()
	{
		dsStep3Info = new LinkedHashMap<String, String>();
		if(isEditMode)
		{
			// Converts the stored flag to a "0"/"1" key: empty becomes "0", "true" becomes "1",
			// and any other value becomes "0". For example, "true" is shown as dsYesNo.get("1")
			// and submitted as "1".
			String cansupport_key = (StringUtils.isEmpty(SFConfigure.getInstance().user.getCansupport())? "0":SFConfigure.getInstance().user.getCansupport());
			cansupport_key = (cansupport_key.equals("true")? "1":"0");
			dsStep3Info.put("cansupport", dsYesNo.get(cansupport_key));
			dsUserInfo.put("cansupport", cansupport_key);
			String sendmail_key = (StringUtils.isEmpty(SFConfigure.getInstance().user.getSendmail())? "0":SFConfigure.getInstance().user.getSendmail());
			sendmail_key = (sendmail_key.equals("true")? "1":"0");
			dsStep3Info.put("sendmail", dsYesNo.get(sendmail_key));
			dsUserInfo.put("sendmail", sendmail_key);
		}
		else
		{
			dsStep3Info.put("cansupport", getString(R.string.answer_no));
			dsUserInfo.put("cansupport", "0");
			dsStep3Info.put("sendmail", getString(R.string.answer_no));
			dsUserInfo.put("sendmail", "0");
		}
	}
	/**
	 * Builds the read-only summary from the display values of steps 1 and 2 in row order; step 3's
	 * answers are not included. It is rebuilt each time step 4 is entered, so edits made since the
	 * last visit appear. username exists only in sign-up mode, hence the containsKey guard.
	 */
	private void initStep4InfoDS()
	{
		dsStep4Info = new LinkedHashMap<String, String>();
		if(dsStep1Info.containsKey("username")){dsStep4Info.put("username", dsStep1Info.get("username"));}
		dsStep4Info.put("nickname", dsStep1Info.get("nickname"));
		dsStep4Info.put("email", dsStep1Info.get("email"));
		dsStep4Info.put("fullname_cn", dsStep1Info.get("fullname_cn"));
		dsStep4Info.put("fullname_en", dsStep1Info.get("fullname_en"));
		dsStep4Info.put("bir", dsStep1Info.get("bir"));
		dsStep4Info.put("birthday", dsStep1Info.get("birthday"));
		dsStep4Info.put("sex", dsStep1Info.get("sex"));
		dsStep4Info.put("contactno_macau_ext", dsStep1Info.get("contactno_macau_ext"));
		dsStep4Info.put("contactno_macau", dsStep1Info.get("contactno_macau"));
		
		dsStep4Info.put("country_name", dsStep2Info.get("country_name"));
		// The typed country and institution rows are added only for the "---" country. containsKey
		// guards the get, since dsUserInfo lacks countrycode when the country list was empty.
		if(dsUserInfo.containsKey("countrycode") && dsUserInfo.get("countrycode").equals("---")){dsStep4Info.put("countryname", dsStep2Info.get("countryname"));}
		dsStep4Info.put("university_name", dsStep2Info.get("university_name"));
		if(dsUserInfo.containsKey("countrycode") && dsUserInfo.get("countrycode").equals("---")){dsStep4Info.put("uname", dsStep2Info.get("uname"));}
		dsStep4Info.put("studylevel", dsStep2Info.get("studylevel"));
		dsStep4Info.put("majorarea", dsStep2Info.get("majorarea"));
		dsStep4Info.put("majorarea2", dsStep2Info.get("majorarea2"));
		dsStep4Info.put("coursename", dsStep2Info.get("coursename"));
	}
	
	@Override
	public void initUserInterface()
	{
		super.initUserInterface();
		
		this.initNavBar();
		this.initFooterView();
		this.initStepBtnEvent();
	}
	/**
	 * The step 1 tab always calls btnStepClicked directly; that still validates whichever step is
	 * currently shown before moving.
	 */
	private void initStepBtnEvent()
	{
		btnStep1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnStepClicked(btnStep1, imgViewStep1, txtView1);
			}
		});
		btnStep2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In sign-up mode step 1 is left only through Next, which checks the username on
				// the server and then enters step 2, so a tab skips neither check.
				if(!isEditMode && btnCurrent == btnStep1)
				{
					btnNextClicked();
				}
				else
				{
					btnStepClicked(btnStep2, imgViewStep2, txtView2);
				}
			}
		});
		btnStep3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same redirect as the step 2 tab, so tapping step 3 or 4 from step 1 lands on
				// step 2, not on the tapped step, once the username check succeeds.
				if(!isEditMode && btnCurrent == btnStep1)
				{
					btnNextClicked();
				}
				else
				{
					btnStepClicked(btnStep3, imgViewStep3, txtView3);
				}
			}
		});
		btnStep4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!isEditMode && btnCurrent == btnStep1)
				{
					btnNextClicked();
				}
				else
				{
					btnStepClicked(btnStep4, imgViewStep4, txtView4);
				}
			}
		});
	}
	private void initFooterView()
	{
		// The footer holding Prev and Next is added as a non-selectable list row; Prev starts
		// hidden because the form opens on step 1.
		listView.addFooterView(this.viewFooter, null, false);
		this.btnPrev.setVisibility(View.GONE);
		this.btnPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SFHelper.hideKeyboard(InfoType1Activity.this);
				// Prev moves back one step and does nothing on step 1. Because btnStepClicked
				// validates the step being left, going back from step 2 still requires a non-blank
				// course name.
				if(btnCurrent == btnStep2)
				{
					btnStepClicked(btnStep1, imgViewStep1, txtView1);
				}
				else if (btnCurrent == btnStep3)
				{
					btnStepClicked(btnStep2, imgViewStep2, txtView2);
				}
				else if (btnCurrent == btnStep4)
				{
					btnStepClicked(btnStep3, imgViewStep3, txtView3);
				}
			}
		});
		// This first Next listener is replaced by btnStepClicked each time the step changes.
		this.btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnNextClicked();
			}
		});
	}
	/**
	 * Advances one step from steps 1 to 3. On step 4, Next is rebound to save or submit, so this
	 * method is not reached from that button there. From step 1 in sign-up mode it only starts the
	 * username check and does not change the step itself.
	 */
	private void btnNextClicked()
	{
		SFHelper.hideKeyboard(InfoType1Activity.this);
		if (btnCurrent == btnStep1)
		{
			if(!isEditMode)
			{
				String username = dsStep1Info.get("username");
				// The blank test ignores spaces, but the 4–20 length test counts them; for example
				// "  ab" is accepted as 4 characters.
				if(username == null || StringUtils.isEmpty(username.replace(" ", "")))
				{
					Toast.makeText(this, getString(R.string.please_input_username), Toast.LENGTH_LONG).show();
				}
				else
				{
					if(username.length() >= 4 && username.length() <= 20)
					{
						// Moving on is left to finishCheckUsername, which goes to step 2 only when
						// res is true.
						this.checkUserName(dsStep1Info.get("username"));
					}
					else
					{
						Toast.makeText(this, getString(R.string.username_format_notvalid), Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				this.btnStepClicked(btnStep2, imgViewStep2, txtView2);
			}
		}
		else if (btnCurrent == btnStep2)
		{
			this.btnStepClicked(btnStep3, imgViewStep3, txtView3);
		}
		else if (btnCurrent == btnStep3)
		{
			this.btnStepClicked(btnStep4, imgViewStep4, txtView4);
		}
	}
	
	
	@Override
	public void finishCheckUsername(boolean res)
	{
		// On a false result the form stays on step 1. On true, btnStepClicked runs the full step 1
		// validation before moving.
		super.finishCheckUsername(res);
		if(res == true)
		{
			this.btnStepClicked(btnStep2, imgViewStep2, txtView2);
		}
	}
	
	@Override
	public void initNavBar()
	{
		if(isEditMode)
		{
			this.txtViewTitle.setText(R.string.edit_user_info);
		}
		else
		{
			this.txtViewTitle.setText(R.string.signup);
		}
		this.txtViewUserType.setText(R.string.sigup_type1);
		// The back arrow closes the activity without saving or submitting.
		this.btnLeft.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				InfoType1Activity.this.finish();
			}
		});
	}
	
	private void initListView()
	{
		// Header row positions for the adapter, the same 0 and 2-or-3 indexes as in updateBtnStep;
		// other steps have no headers.
		TreeSet <Integer> dsSection = new TreeSet<Integer>();
		if(btnCurrent == btnStep1)
		{
			dsSection.add(0);
			dsSection.add(isEditMode? 2:3);
		}
		
		// A new adapter over step 1's map is created on every refresh, with this activity as its
		// callback.
		this.dsAdapter = new InputFieldAdapter(this, dsStep1Info, dsSection);
		this.dsAdapter.setCallback(this);
		this.listView.setAdapter(dsAdapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
			}
		});
	}
	
	/**
	 * The parameters name the target step, while this.btnCurrent is still the step being left, so
	 * validation covers the step being left. Step 1 and step 2 are validated; leaving step 3 or 4
	 * always succeeds. If validation fails, only the scroll to the top happens and the step stays.
	 */
	private void btnStepClicked(Button btnCurrent, ImageView imgViewCurrent, TextView txtViewCurrent)
	{
		listView.smoothScrollToPosition(0);
		
		boolean canMoveNextPage = false;
		if(this.btnCurrent == btnStep1)
		{
			canMoveNextPage = this.validInputStep1();
		}
		else if(this.btnCurrent == btnStep2)
		{
			canMoveNextPage = this.validInputStep2();
		}
		else
		{
			canMoveNextPage = true;
		}
		
		if (canMoveNextPage)
		{
			// Tests the target step (the parameter), so Prev is hidden whenever step 1 is entered.
			this.btnPrev.setVisibility(btnCurrent==btnStep1?View.GONE:View.VISIBLE);
			this.btnNext.setOnClickListener(null);
			if(btnCurrent == btnStep4)
			{
				// The summary is rebuilt before updateBtnStep points the adapter at dsStep4Info.
				// canEdit is cleared for step 4 and set again for steps 1 to 3.
				this.initStep4InfoDS();
				this.dsAdapter.canEdit = false;
				if(isEditMode)
				{
					this.btnNext.setText(R.string.save);
					this.btnNext.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							InfoType1Activity.this.btnSaveClicked();
						}
					});
				}
				else
				{
					this.btnNext.setText(R.string.send_signup);
					this.btnNext.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							InfoType1Activity.this.btnSendSignUpClicked();
						}
					});
				}
			}
			else
			{
				this.dsAdapter.canEdit = true;
				this.btnNext.setText(R.string.next_step);
				this.btnNext.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						InfoType1Activity.this.btnNextClicked();
					}
				});
			}
			this.updateBtnStep(btnCurrent, imgViewCurrent, txtViewCurrent);
		}
	}
	/**
	 * The old step's image and label are reset through the fields before they are reassigned;
	 * doing it afterwards would clear the new highlight instead.
	 */
	private void updateBtnStep(Button btnCurrent, ImageView imgViewCurrent, TextView txtViewCurrent)
	{
		this.imgViewCurrent.setBackgroundResource(R.drawable.gaes_73);
		this.txtViewCurrent.setTextColor(Color.WHITE);

		this.btnCurrent 	= btnCurrent;
		this.imgViewCurrent = imgViewCurrent;
		this.imgViewCurrent.setBackgroundResource(R.drawable.gaes_72);
		this.txtViewCurrent = txtViewCurrent;
		this.txtViewCurrent.setTextColor(this.getResources().getColor(R.color.infotype_curr_stepColor));
		
		if(this.btnCurrent == this.btnStep1)
		{
			// Step 1 gets its header positions back (0 and 2 in edit mode, 0 and 3 in sign-up),
			// and the other steps get an empty set. notifyDataSetChanged then redraws the list
			// with the swapped map.
			dsAdapter.dsStep = dsStep1Info;
			TreeSet <Integer> dsSection = new TreeSet<Integer>();
			dsSection.add(0);
			dsSection.add(isEditMode? 2:3);
			dsAdapter.dsSection = dsSection;
		}
		else if(this.btnCurrent == this.btnStep2)
		{
			dsAdapter.dsStep = dsStep2Info;
			dsAdapter.dsSection = new TreeSet<Integer>();
		}
		else if(this.btnCurrent == this.btnStep3)
		{
			dsAdapter.dsStep = dsStep3Info;
			dsAdapter.dsSection = new TreeSet<Integer>();
		}
		else
		{
			dsAdapter.dsStep = dsStep4Info;
			dsAdapter.dsSection = new TreeSet<Integer>();
		}
		dsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Gathers every failed check into one message through getValidMsg, shows it once, and returns
	 * false if any check failed. Blank checks ignore spaces. The map must hold nickname, email,
	 * fullname_en, birthday and contactno_macau (plus confirmemail in sign-up), as initStep1InfoDS
	 * provides. fullname_cn, bir, sex and contactno_macau_ext are not checked.
	 */
	private boolean validInputStep1()
	{
		String errMsg = "";
		boolean isvalid = true;
		if(!isEditMode)
		{
			String username = dsStep1Info.get("username");
			if(username == null || StringUtils.isEmpty(username.replace(" ", "")))
			{
				errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_username));
				isvalid = false;
			}
			else
			{
				if(username.length() >= 4 && username.length() <= 20)
				{
				}
				else
				{
					errMsg = this.getValidMsg(errMsg, getString(R.string.username_format_notvalid));
					isvalid = false;
				}
			}
		}
		
		String nickname = dsStep1Info.get("nickname").replace(" ", "");
		if(StringUtils.isEmpty(nickname))
		{
			errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_nickname));
			isvalid = false;
		}
		String email = dsStep1Info.get("email").replace(" ", "");
		if(StringUtils.isEmpty(email))
		{
			errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_email));
			isvalid = false;
		}
		if(!isEditMode)
		{
			String confirmemail = dsStep1Info.get("confirmemail").replace(" ", "");
			if (StringUtils.isNotEmpty(email))
			{
				if(SFHelper.validEmail(email))
				{
					if(!isEditMode)
					{
						if(confirmemail == null || !confirmemail.equals(email))
						{
							errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_confirmemail));
							isvalid = false;
						}
					}
				}
				else
				{
					errMsg = this.getValidMsg(errMsg, getString(R.string.email_format_notvalid));
					isvalid = false;
				}
			}
		}
		String fullname_en = dsStep1Info.get("fullname_en").replace(" ", "");
		if(StringUtils.isEmpty(fullname_en))
		{
			errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_fullname_en));
			isvalid = false;
		}
		String birthday = dsStep1Info.get("birthday").replace(" ", "");
		if(StringUtils.isEmpty(birthday))
		{
			errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_birthday));
			isvalid = false;
		}
		String contactno_macau = dsStep1Info.get("contactno_macau").replace(" ", "");
		if(StringUtils.isEmpty(contactno_macau))
		{
			errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_contactno_macau));
			isvalid = false;
		}
		
		if(StringUtils.isNotEmpty(errMsg))
		{
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}
		return isvalid;
	}
	/**
	 * Same single-toast pattern as step 1; coursename is always required, while the typed country
	 * and institution rows are checked only when present.
	 */
	private boolean validInputStep2()
	{
		String errMsg = "";
		boolean isvalid = true;
		
		String countryname = "";
		// Runs only when a free-text country row exists.
		if(dsStep2Info.containsKey("countryname"))
		{
			countryname = dsStep2Info.get("countryname").replace(" ", "");
			if(StringUtils.isEmpty(countryname))
			{
				errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_countryname));
				isvalid = false;
			}
		}
		// Like the country check above, the institution name is required only when its free-text
		// row exists.
		if(dsStep2Info.containsKey("uname"))
		{
			String uname = dsStep2Info.get("uname").replace(" ", "");
			if(StringUtils.isEmpty(uname))
			{
				errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_uname));
				isvalid = false;
			}
		}
		
		String coursename = dsStep2Info.get("coursename").replace(" ", "");
		if(StringUtils.isEmpty(coursename))
		{
			errMsg = this.getValidMsg(errMsg, getString(R.string.please_input_coursename));
			isvalid = false;
		}
		
		if(StringUtils.isNotEmpty(errMsg))
		{
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}
		return isvalid;
	}
	
	/**
	 * Rebuilds the step 1 to 3 maps and a new adapter; step 4 is built only on entry. Step 2 must
	 * follow step 1, since both add to dsUserInfo and step 2 reads back its own countrycode.
	 */
	@Override
	public void refreshDS()
	{
		super.refreshDS();
		this.initStep1InfoDS();
		this.initStep2InfoDS();
		this.initStep3InfoDS();
		
		
		this.initListView();
	}
	private void btnSaveClicked()
	{
		// Before submitting, the Chinese country name is added from the selected code, except for
		// the other country ("---"), whose name is the one typed in. Both save and sign-up do this
		// the same way.
		Country country = Country.getCountryBycode(dsUserInfo.get("countrycode"), SFConfigure.getInstance().countryArray);
		if(!"---".equals(country.getCountry_code())){dsUserInfo.put("countryname", country.getCountry_name_cn());}
		this.saveUserInfo();
	}
	private void btnSendSignUpClicked()
	{
		// Same country-name step as btnSaveClicked, followed by signUpUserInfo. getCountryBycode
		// must find a country for the stored code, because the result is used without a null
		// check.
		Country country = Country.getCountryBycode(dsUserInfo.get("countrycode"), SFConfigure.getInstance().countryArray);
		if(!"---".equals(country.getCountry_code())){dsUserInfo.put("countryname", country.getCountry_name_cn());}
		this.signUpUserInfo();
	}
}
