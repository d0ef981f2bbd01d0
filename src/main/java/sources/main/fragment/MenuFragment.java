/*
 * Settings menu as a sectioned list. initUserInterface builds the rows in a fixed order, and
 * onItemClick dispatches on the tapped position. Row 1 opens the language dialog, and the
 * navigation rows go to a host listener set through setOnMenuListOnItemClickListener. Other rows
 * send feedback email or open a contact dialog. Picking a language saves it and restarts
 * MainActivity in a new task, so every screen is rebuilt in that language.
 */
package sources.main.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import java.util.ArrayList;

import sources.main.R;
import sources.main.activity.MainActivity;
import sources.main.adapter.DialogAdapter;
import sources.main.adapter.MenuAdapter;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener{
	// ---- 1. ui ----
	ListView listView;
	TextView txtViewTitle;

	// ---- 2. data source ----
	private MenuAdapter menuAdapter;
	DialogAdapter dsAdapter;

	/**
	 * The language dialog is kept so that onDestroy can dismiss it if it is still showing.
	 */
	private AlertDialog.Builder builderSingle;

	//====== 4. language dialog ======
	private Dialog languageDialog;

	//====== 5. Intent To parent ======
	private OnMenuListOnItemClickListener mListener;





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        return inflater
				.inflate(R.layout.activity_setting, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		initUserInterface();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initUserInterface() {

		initNavBar();

		////////////////////////////////
		/* Set Menu Adapter */
		menuAdapter = new MenuAdapter(getActivity());
		// Each section header also takes a list position: this header is 0, so language is 1.
		// Headers later sit at 7, 11 and 13.
		menuAdapter.addSectionHeaderItem("");
        menuAdapter.addItem(getString(R.string.menu_s0_0));//language
		menuAdapter.addItem(getString(R.string.menu_push_message_subscriptions));
		menuAdapter.addItem(getString(R.string.menu_latest_push_news));

		menuAdapter.addItem(getString(R.string.menu_s0_1));
		menuAdapter.addItem(getString(R.string.menu_s0_2));
		menuAdapter.addItem(getString(R.string.menu_s0_3));

		menuAdapter.addSectionHeaderItem("");

		menuAdapter.addItem(getString(R.string.menu_s1_0));
		menuAdapter.addItem(getString(R.string.menu_s1_1));

		menuAdapter.addItem(getString(R.string.menu_s1_2));

		menuAdapter.addSectionHeaderItem("");
		// Label followed by the app version name.
		menuAdapter.addItem(getString(R.string.menu_s2_0)+"  "+SFHelper.getAppVersionName(getActivity()));

		menuAdapter.addSectionHeaderItem("");
		// Screens that nothing else opens: positions 14 to 16, after every row above.
		menuAdapter.addItem(getString(R.string.menu_news));
		menuAdapter.addItem(getString(R.string.menu_me));
		menuAdapter.addItem(getString(R.string.menu_photo_frame));

		////////////////////////////////
		/* Set List View */
		listView = (ListView) getView().findViewById(R.id.listView);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(this);
	}

	public void initNavBar(){
		txtViewTitle = getView().findViewById(R.id.txtViewTitle);
		txtViewTitle.setText(R.string.title_setting);

		txtViewTitle.setGravity(Gravity.LEFT);
		// setGravity replaces rather than combines, so only CENTER_VERTICAL remains. TextView adds
		// START when no horizontal gravity is given.
		txtViewTitle.setGravity(Gravity.CENTER_VERTICAL);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match the row order built in initUserInterface: 1 is language, 2 to 6 and 14
		// to 16 go to the host, 7 to 10 are email and contact. Unlisted positions, such as the version row, do
		// nothing.
		switch (position) {
		case 1:
		    showUpdateAppLanguageDialog();

			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 14:
		case 15:
		case 16:
            if (mListener != null) {
            	//Intent To MainActivity to push corresponding fragment
                mListener.onSelectItem(position, (String) menuAdapter.getItem(position));
            }
			break;
		case 7:
		case 8:
		{
			// The subject is the app name, " Android App v", the version, ":" and the row label,
			// so rows 8 and 9 differ only by label.
			String subject = getActivity().getString(R.string.app_name) + " Android App v" +  SFHelper.getAppVersionName(getActivity()) + ":" + getActivity().getString(R.string.menu_s1_0);
			String[] emails = {"feedback@mail.example"};
            SFHelper.sendEmail(getActivity(), emails, subject);
		}break;
		case 9:
		{
			String subject = getActivity().getString(R.string.app_name) + " Android App v" +  SFHelper.getAppVersionName(getActivity()) + ":" + getActivity().getString(R.string.menu_s1_1);
			String[] emails = {"feedback@mail.example"};
			SFHelper.sendEmail(getActivity(), emails, subject);
		}break;
		case 10:
			//show dialog with option
			showContactDialog();
			break;
		default:
			break;
		}
	}

	private void showUpdateAppLanguageDialog() {
		// Entries 0 to 2 match the indices returned by currtLangIndex and handled in the switch
		// below, mapping to "cn", "en" and "pt".
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),R.layout.sf_select_dialog_singlechoice);
		arrayAdapter.add("\u4e2d\u6587");
		arrayAdapter.add("English");
		arrayAdapter.add("Portugu\u00eas");
		languageDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.menu_s0_0))
				.setSingleChoiceItems(arrayAdapter, currtLangIndex(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                 switch (which){
									 case 0:
										 //china
										 updateUserLanguage("cn");
										 break;
									 case 1:
										 //eng
										 updateUserLanguage("en");
										 break;
									 case 2:
										 //pt
										 updateUserLanguage("pt");
										 break;
								 }
							}
						})
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		languageDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so the menu's red dot follows changes made elsewhere.
		menuAdapter.refreshRedPointState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 销毁fragment中的Dialog
		if (languageDialog != null)
			languageDialog.dismiss();
	}

	//Helper Function
    private int currtLangIndex() {
		// Any language other than "cn" and "en" maps to index 2, so an unknown code shows the
		// third entry as checked.
		if (SFConfigure.getInstance().language.equals("cn")) {
			return 0;
		} else if(SFConfigure.getInstance().language.equals("en")){
			return 1;
		} else {
			return 2;
		}
	}

	private void showContactDialog(){
		// The dialog uses a Holo light theme wrapped around the activity context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog));
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom,null);
		builder.setView(v);
		builder.setTitle(getText(R.string.menu_s1_2));
		ListView lv = v.findViewById(R.id.listView);
		ArrayList<String> items = new ArrayList<>();
		// Row 0 is this email entry, and tapping it sends feedback with the contact label in the
		// subject.
		items.add(String.format("%s: %s", getActivity().getString(R.string.setting_email),"feedback@mail.example"));
		dsAdapter = new DialogAdapter(getActivity(),items);

		final AlertDialog alert = builder.create();
		lv.setAdapter(dsAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position){
					case 0:
					{
						String subject = getActivity().getString(R.string.app_name) + " Android App v" +  SFHelper.getAppVersionName(getActivity()) + ":" + getActivity().getString(R.string.menu_s1_2);
						String[] emails = {"feedback@mail.example"};
						SFHelper.sendEmail(getActivity(), emails, subject);
					}break;
					case 1:
						SFHelper.callPhoneNumber(getActivity(),"+853 00000000");
						break;
				}
				// The dialog closes after any row tap, whatever the row did.
				alert.dismiss();
			}
		});
		alert.show();

	}

	/**
	 * The language is saved and re-read before the push registration and the locale change, so
	 * both use the new language.
	 */
	private void updateUserLanguage(String lang) {
		SFConfigure.setUserLanguage(getActivity(),lang);
		SFConfigure.initUserLanguage(SFApplication.getContext());
		SFConfigure.registerPushNotificationService(getActivity());
		//Jump to Main Page
		LanguageSetting.setLanguage(getContext(), SFConfigure.getLocale(lang));
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK, and the pair removes the whole back
		// stack before the new MainActivity starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	//to parent Activity
	public interface OnMenuListOnItemClickListener {
		/**
		 * Receives the tapped position and that row's label text.
		 */
		public void onSelectItem(int position, String tag);
	}

	public void setOnMenuListOnItemClickListener(OnMenuListOnItemClickListener mListener) {
		this.mListener = mListener;
	}

	private void initView(){
	}
}
