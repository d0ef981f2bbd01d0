/*
 * Home screen that hosts MainFragment and a MenuFragment drawer, routes menu taps and push
 * notifications to other screens, checks for app updates, and runs a photo-editing loop. onCreate
 * sets the language, reads push extras in initDataSource, then builds the drawer; onResume uses
 * the push target once. When attached to the window it asks the server for a newer version and
 * shows the tutorial on first launch. In the photo loop, showImageEdit gets permissions and offers
 * camera or album. Either choice feeds EditImageActivity, its output goes to SaveToAlbumActivity,
 * and returning from there starts the choice again.
 */
package sources.main.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.flurry.android.FlurryAgent;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import java.io.File;
import java.lang.reflect.Field;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import sources.main.R;
import sources.main.base.BaseActivity;
import sources.main.entity.PushNews;
import sources.main.fragment.MainFragment;
import sources.main.fragment.MenuFragment;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.imageEdit.activity.StickerActivity;
import sources.main.utility.SFHelper;
import sources.main.utils.FileUtils;
import sources.main.utils.net.SimpleCallback;

public class MainActivity extends BaseActivity implements MenuFragment.OnMenuListOnItemClickListener {

	MainFragment mainFragment;
	MenuFragment menuFragment;
	PushNews pushNews;

	/**
	 * Read from the launching intent and cleared in onResume on first use, so the push target
	 * opens once even though onResume runs on every return here.
	 */
	boolean isOpenByPush;
	/**
	 * Key from the push payload; which substring it contains decides the screen onResume opens.
	 */
	String target;
	String eventId;
	private AlertDialog alertDialog;
	private DrawerLayout mDrawerLayout;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init Content View
		setContentView(R.layout.activity_main);

		// init language
		SFConfigure.initUserLanguage(getApplicationContext());

		// init DS
		initDataSource();

		// init UI
		initUserInterface();

		FlurryAgent.logEvent("主頁");

		// A url extra opens WebActivity on top at once, with the title extra as its heading.
		if (this.getIntent().hasExtra("url")) {
			WebActivity.start(this, this.getIntent().getStringExtra("title"), this.getIntent().getStringExtra("url"));
		}


		// Static hook on EditImageActivity: when the editor asks for stickers, the context it
		// passes starts StickerActivity for a result with the library's sticker request code.
		EditImageActivity.openstickerlistener = context -> {
			Intent it=new Intent();
			it.setClass(context,StickerActivity.class);
			context.startActivityForResult(it, EditImageActivity.REQUESTCODE_SELECT_STICKER);
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 推播功能 按下後進入指定item顯示頁
		if (isOpenByPush) {
			isOpenByPush = false;
			String url = "";
			Intent intent = null;
			// Branches are tested in order with contains, so the first match wins. "Event/" is
			// stripped to leave the id, e.g. "Event/42" gives "42". A target matching no branch
			// leaves intent null and nothing starts.
			if (target.contains("Event/")) {
				String eventId = target.replace("Event/", "");
				intent = new Intent(this, EventDetailActivity.class);
				intent.putExtra("titleStr", getString(R.string.event_detail));
				intent.putExtra("eventId", eventId);//イベントId
				intent.putExtra("isOpenByPush", true);//推播從原生開啟
			} else if (target.contains("newsType")) {
				// The newsType and infoType branches use the pushNews deserialized in
				// initDataSource.
				String id = String.valueOf(pushNews.getNewsId());
				intent = SFApplication.getIntent(pushNews, id);
			} else if (target.contains("infoType1")) {
				FlurryAgent.logEvent("升學頻道");
				intent = SFApplication.getIntent(getString(R.string.menu_news_channel).replaceAll("\n", ""), pushNews);
			} else if (target.contains("infoType2")) {
				FlurryAgent.logEvent("至IN活動");
				intent = SFApplication.getIntent(getString(R.string.menu_news_in), pushNews);
			} else if (target.contains("infoType3")) {
				FlurryAgent.logEvent("經濟就業快訊");
				intent = SFApplication.getIntent(getString(R.string.menu_news_econ), pushNews);
			} else if (target.contains("infoType4")) {
				FlurryAgent.logEvent("其他資訊");
				intent = SFApplication.getIntent(getString(R.string.menu_news_others), pushNews);
			} else if (target.contains("infoType5")) {
				FlurryAgent.logEvent("時人時事");
				intent = SFApplication.getIntent(getString(R.string.menu_news_news), pushNews);
			} else if (target.contains("focus1")) {
				FlurryAgent.logEvent("升學詢問站");
				// The focus branches open fixed web pages through getIntentNoShare, appending
				// SFConfigure's URL language key as the l parameter.
				intent = SFApplication.getIntentNoShare(getString(R.string.menu_up), "https://studentblog.dses.gov.mo/Main/UniversityMap.aspx?l=" + SFConfigure.getUrlLangKey());
			} else if (target.contains("focus2")) {
				FlurryAgent.logEvent("網上對話活動");
				url = "https://studentblog.dses.gov.mo/chatroom/chatroom_mobile/loginchatroom_mobile.aspx?l=" + SFConfigure.getUrlLangKey();
				intent = SFApplication.getIntentNoShare(getString(R.string.menu_session), url);
			} else if (target.contains("focus3")) {
				FlurryAgent.logEvent("活動報名");
				url = "https://studentblog.dses.gov.mo/StudyInfo.aspx?l=" + SFConfigure.getUrlLangKey();
				intent = SFApplication.getIntentNoShare(getString(R.string.menu_activity), url);
			}

			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	public void initDataSource() {
		// pushNews starts as an empty object so it is non-null when the screen was not opened by a
		// push.
		pushNews = new PushNews();
		isOpenByPush = getIntent().getBooleanExtra("isOpenByPush", false);
		if (isOpenByPush) {
			pushNews = (PushNews) (getIntent().getExtras().getSerializable("pushNews"));
			target = getIntent().getStringExtra("target");
		}
	}

	public void initUserInterface() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		initSideMenu();
	}

	// init Side Menu
	private void initSideMenu() {
		// Both fragments go into one transaction and are committed together; replace discards
		// whatever already sits in each container.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		mainFragment = new MainFragment();
		fragmentTransaction.replace(R.id.fragement_main, mainFragment);

		menuFragment = new MenuFragment();
		// Menu taps come back to this activity through onSelectItem.
		menuFragment.setOnMenuListOnItemClickListener(this);
		fragmentTransaction.replace(R.id.fragment_menu, menuFragment);

		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; it leaves the screen only when the drawer is already
		// closed.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	public void showSecondaryMenu() {
		// The keyboard is hidden so it does not stay over the drawer.
		SFHelper.hideKeyboard(this);
		mDrawerLayout.openDrawer(Gravity.START);
	}

	/**
	 * Request codes for onActivityResult; each step of the photo loop has its own value so results
	 * are told apart.
	 */
	public static final int SELECT_GALLERY_IMAGE_CODE = 7;
	public static final int TAKE_PHOTO_CODE = 8;

	public static final int ACTION_REQUEST_EDITIMAGE = 9;

	public static final int ACTIVITY_SAVE_TO_ALBUM = 10;

	@Override
	public void onSelectItem(int position, String item) {
		// 推播設定
		if (position == 2) {
			Intent intent = new Intent();
			intent.setClass(this, SubscribedActivity.class);
			startActivity(intent);
		} 
		// 最新推播
		else if (position == 3) {
			Intent intent = new Intent();
			intent.setClass(this, PushNewsListActivity.class);
			intent.putExtra("titleStr", getString(R.string.menu_latest_push_news));
			startActivity(intent);

			// Opening the latest push list clears the red-dot state by storing an empty string.
			SFHelper.setRedPointState(this, "");
		}
		// 初次使用教學
		else if (position == 4) {
			Intent it_guide = new Intent();
			it_guide.setClass(this, TutorialActivity.class);
			startActivity(it_guide);
		}
		// 使用條款
		else if (position == 5) {
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("titleStr", item);
			// Same language-in-path pattern as the privacy link: L/condition_L.html.
			intent.putExtra("url", "http://studentblog.dses.gov.mo/doc/privacy_and_terms/" + SFConfigure.getInstance().language + "/condition_" + SFConfigure.getInstance().language + ".html");
			startActivity(intent);
		}
		// 私隱條款
		else if (position == 6) {
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("titleStr", item);
			intent.putExtra("url", "http://studentblog.dses.gov.mo/doc/privacy_and_terms/" + SFConfigure.getInstance().language + "/privacy_" + SFConfigure.getInstance().language + ".html");
			startActivity(intent);
		}
		else if (position == 14) {
			startActivity(new Intent(this, NewsCategActivity.class));
		}
		else if (position == 15) {
			// The choice between MeActivity and LoginActivity uses the login state at the moment
			// of the tap.
			startActivity(new Intent(this, SFConfigure.isUserLogin() ? MeActivity.class : LoginActivity.class));
		}
		else if (position == 16) {
			startActivity(new Intent(this, CameraIndexActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing when the activity is destroyed would leak their windows, so both
		// are cancelled here.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
	}

	/**
	 * 第一次使用App的时候要显示使用教学，也要招查版本更新
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The version check runs each time this activity is attached to a window, not only on
		// first launch.
		checkNeedUpdateApp();

		SharedPreferences pf = this.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
		boolean isReadTutorial = pf.getBoolean("isReadTutorial", false);
		if (!isReadTutorial) {
			// The flag is saved with commit, a synchronous write, before the tutorial starts, so
			// the tutorial opens only on the first attach.
			pf.edit().putBoolean("isReadTutorial", true).commit();
			Intent it_guide = new Intent(this, TutorialActivity.class);
			startActivity(it_guide);
		}
	}

	/**
	 * 检查app版本号，检查有无更新
	 */
	public void checkNeedUpdateApp() {
		// Without a network neither the request nor the progress dialog appears.
		if (SFHelper.isNetworkAvailable(this)) {
			progressDialog.show();
			SFDataUpdater.getVersionAPI(new SimpleCallback<JSONObject>(this) {
				@Override
				public void onSuccess(String response, JSONObject json) {
					// The dialog appears only when the server's version code is strictly greater
					// than the installed one: 12 over 11 shows it, 11 over 11 does not. A
					// non-numeric Android_Version makes Integer.valueOf throw.
					if (json.containsKey("Data")) {
						JSONObject data = json.getJSONObject("Data");
						int code = Integer.valueOf(data.getString("Android_Version"));
						if (code > SFHelper.getAppVersionCode(MainActivity.this)) {
							showUpdateDialog(data.get("Android_ForceUpdate").toString(), data.get("Android_Link").toString());
						}
					}
				}

				@Override
				public void onFinally() {
					// onFinally runs on success and failure alike, so the progress dialog never
					// stays up.
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 检查app版本号，若有更新要提示app版本
	 * 
	 * @param isForce 是否强制更新
	 * @param link 下载连接
	 */
	public void showUpdateDialog(String isForce, final String link) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.force_update_app);
		// Back cannot dismiss the dialog; the key listener instead finishes the activity on the
		// first non-repeated back press.
		builder.setCancelable(false);// 禁用back键
		// 监听按下键盘事件
		builder.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下back
				finish();
			}
			return false;
		});
		builder.setNegativeButton(R.string.ok, (dialog, which) -> {
			try {
				// Reflection sets the Dialog superclass's mShowing field to false before opening
				// the link; if the lookup fails the error is only printed and the link still
				// opens.
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为false，表示对话框已关闭
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		});
		// a为1表示强制升级
		String a = "1";
		// Only the exact string "1" forces; any other value, null included, gets the optional
		// message and a cancel button.
		if (a.equals(isForce)) {// 强制升级的提示框
			builder.setMessage(R.string.force_update_app);
		} else {// 非强制升级的提示框
			builder.setMessage(R.string.need_app_version);
			builder.setPositiveButton(R.string.cancel, (dialog, which) -> {
				// 在对话框关闭后的此方法中可以执行相关操作
				try {
					// The cancel button sets the same field back to true; a failure is only
					// printed.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，使对话框可以关闭
					field.set(dialog, true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
		alertDialog = builder.create();
		alertDialog.show();
	}

	// 相机和读写存储权限：要打开相机拍照，然后还要将照片存储
	protected String[] CAMERA = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// 选好图片之后对图片进行编辑
	@AfterPermissionGranted(1001)
	public void showImageEdit() {
		// The CAMERA array asks for camera plus storage read and write together under code 1001.
		// @AfterPermissionGranted(1001) lets EasyPermissions call this method again once all of
		// them are granted, through the forwarding in onRequestPermissionsResult.
		if (!EasyPermissions.hasPermissions(MainActivity.this, CAMERA)) {
			EasyPermissions.requestPermissions(MainActivity.this, "扫描二维码需要打开相机和散光灯的權限", 1001, CAMERA);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] items = new String[] { getString(R.string.camera), getString(R.string.photo_album)

			};
			builder.setItems(items, (dialog, which) -> {
				// which follows the order of items: 0 is camera, 1 is album.
				if (which == 0) {
					doTakePhoto();
				} else if (which == 1) {
					openAblum();
				}

			});
			builder.show();
		}
	}

	private void openAblum() {
		Intent it = new Intent(MainActivity.this, SelectPictureActivity.class);
		startActivityForResult(it, SELECT_GALLERY_IMAGE_CODE);

	}

	/**
	 * Kept in a field because the camera result carries no path; the TAKE_PHOTO_CODE case reads it
	 * from here.
	 */
	File savePhotoFile = null;
	private Uri photoURI = null;

	private void doTakePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Create the File where the photo should go
		File photoFile = FileUtils.getTempFile();
		savePhotoFile = photoFile;
		// If FileUtils.getTempFile returns null, the camera is not started and nothing is shown.
		if (photoFile != null) {
			// The authority from R.string.provider_name must match the FileProvider declared in
			// the manifest, or getUriForFile throws.
			photoURI = FileProvider.getUriForFile(this, getString(R.string.provider_name), photoFile);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results move the loop on; cancelling any step ends it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_GALLERY_IMAGE_CODE:
				String path = data.getStringExtra("imgPath");
				// The album picker returns its path in "imgPath"; the editor writes to a fresh
				// file from FileUtils.genEditFile.
				EditImageActivity.start(this, path, FileUtils.genEditFile().getAbsolutePath(), ACTION_REQUEST_EDITIMAGE);
				break;
			case TAKE_PHOTO_CODE:
				EditImageActivity.start(this, savePhotoFile.getPath(), FileUtils.genEditFile().getAbsolutePath(), ACTION_REQUEST_EDITIMAGE);
				break;
			case ACTION_REQUEST_EDITIMAGE:
				// Only extra_output is passed on to saving; file_path is just printed.
				String newFilePath = data.getStringExtra("extra_output");
				String SAVED_IMAGE_PATH = data.getStringExtra("file_path");

				System.out.println("extra_output=" + newFilePath);
				System.out.println("file_path=" + SAVED_IMAGE_PATH);

				Intent it = new Intent(this, SaveToAlbumActivity.class);
				it.putExtra("saveImg", newFilePath);
				startActivityForResult(it, ACTIVITY_SAVE_TO_ALBUM);
				break;
			case ACTIVITY_SAVE_TO_ALBUM:
				// Coming back from saving reopens the camera/album choice, so the loop goes on
				// until the user cancels a step.
				showImageEdit();
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted(1001) call to
		// showImageEdit.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
