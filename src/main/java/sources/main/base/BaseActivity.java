/*
 * Base for the app's fragment activities. It builds a non-cancelable loading spinner in onCreate,
 * runs code behind runtime permission checks, and applies the locale from
 * LocalizationActivityDelegate when the base context is attached. performCodeWithPermission stores
 * the callback and runs it at once if every permission is already granted; otherwise it requests
 * them with a fixed request code. onRequestPermissionsResult then calls hasPermission or
 * noPermission and clears the stored callback. Only one callback is held at a time, so a second
 * request before the first result replaces it.
 */
package sources.main.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;

import sources.main.R;

public abstract class BaseActivity extends FragmentActivity {


	public static final String TAG = "BaseActivity";

	/**
	 * Created in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	public ProgressDialog progressDialog;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.loading));
		Log.i(TAG, "Activity:" + getClass().getSimpleName());
	}

	/**
	 * <p>
	 * Runs the callback if the permissions are granted, otherwise requests them
	 * </p>
	 *
	 * @param rationale 提示说明
	 * @param permissionCallback 权限回调
	 * @param permissions 权限名
	 */
	public void performCodeWithPermission(String rationale, PermissionCallback permissionCallback, String... permissions) {
		// A null or empty permission list returns without calling either callback method.
		if (permissions == null || permissions.length == 0) {
			return;
		}

		// Stored before checking so the callback is still reachable when the asynchronous result
		// arrives.
		this.mPermissionRunnable = permissionCallback;

		if (checkPermissionGranted(permissions)) {
			if (mPermissionRunnable != null) {
				mPermissionRunnable.hasPermission();
				mPermissionRunnable = null;
			}
		} else {
			requestPermission(rationale, mPermissionRequestCode, permissions);
		}

	}

	/**
	 * Checks whether all permissions are granted
	 */
	public boolean checkPermissionGranted(String[] permissions) {
		boolean flag = true;
		// Stops at the first permission not granted; an empty array counts as all granted.
		for (String str : permissions) {
			if (ActivityCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return flag;
	}

	// flag used to identify permission request
	private int mPermissionRequestCode = 0x88;

	private PermissionCallback mPermissionRunnable;

	private void requestPermission(String rationale, final int requestCode, final String[] permissions) {
		if (shouldShowRequestPermissionRationale(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}


	/**
	 * Gets whether you should show UI with rationale for requesting a permission
	 */
	private boolean shouldShowRequestPermissionRationale(final String[] permissions) {
		boolean shouldShowRequestPermissionRationale = false;
		for (String permission : permissions) {
			shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
		}
		return shouldShowRequestPermissionRationale;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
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

	public boolean verifyPermissions(int[] grantResults) {

		// An empty result array, as delivered when the request is interrupted, counts as denied.
		if (grantResults.length < 1) {
			return false;
		}
		for (int i : grantResults) {
			if (i != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;

	}

	public interface PermissionCallback {
		void hasPermission();
		void noPermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);

	@Override
	protected void attachBaseContext(Context newBase) {
		// On API 17 and later the locale goes in as an override configuration with the original
		// context; older versions get a wrapped context instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(newBase));
			super.attachBaseContext(newBase);
		} else {
			super.attachBaseContext(localizationDelegate.attachBaseContext(newBase));
		}
	}
}
