// Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (not served by any
// registry; built on androidx FragmentActivity, with the app's own permission helper): the window holds a
// SlidingMenu whose content is the activity's content view and whose menu is the behind content view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    public interface PermissionCallback {
        void hasPermission();

        void noPermission();
    }

    private static final int PERMISSION_REQUEST_CODE = 0x53;

    private SlidingMenu slidingMenu;
    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
    }

    /**
     * Optional here: with no behind view the menu stays empty, whereas the library throws
     * IllegalStateException after onCreate when setBehindContentView was not called.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Opens the single menu on the side set by setMode; in the library this opens the right-hand
     * secondary menu.
     */
    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    /** Runs the callback at once if every permission is granted, otherwise asks for them first. */
    public void performCodeWithPermission(String rationale, PermissionCallback callback, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCallback = callback;
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        callback.hasPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.hasPermission();
        } else {
            callback.noPermission();
        }
    }
}
