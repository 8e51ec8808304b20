/*
 * Hosts the game. onCreate creates and initializes the web view and photo helpers, then starts the
 * SDK layer with this activity. The lifecycle callbacks forward to SdkMgr.getInst() whenever it is
 * not null. Activity results go to both helpers and then to the SDK, and permission results go to
 * PermissionUtil. The last created activity is kept in a static field so getUriFromFile can reach
 * a Context without one being passed in.
 */
package com.netease.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Photo;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.PermissionUtil;

import java.io.File;

/**
 * The game's activity: starts the SDK layer with itself and hands it the activity's events.
 */
public class MessiahNativeActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance. A
     * newer activity created before the old one is destroyed therefore keeps its reference.
     */
    private static MessiahNativeActivity sActivity;
    private MessiahWebView mMessiahWebView;
    private Photo mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        mMessiahWebView = new MessiahWebView(this);
        mMessiahWebView.initialize();
        MessiahWebView.initPath(getFilesDir().getPath());
        mPhoto = new Photo(this);
        mPhoto.initialize();
        Photo.initPath(getFilesDir().getPath());
        SdkMgr.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forward checks for null because the SDK layer may not exist.
        GamerInterface sdk = SdkMgr.getInst();
        if (sdk != null) {
            sdk.handleOnResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GamerInterface sdk = SdkMgr.getInst();
        if (sdk != null) {
            sdk.handleOnPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GamerInterface sdk = SdkMgr.getInst();
        if (sdk != null) {
            sdk.handleOnStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMessiahWebView.onActivityResult(requestCode, resultCode, data);
        mPhoto.onActivityResult(requestCode, resultCode, data);
        GamerInterface sdk = SdkMgr.getInst();
        if (sdk != null) {
            sdk.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The SDK hears of the destruction before the static reference is cleared and before
        // super.onDestroy runs.
        GamerInterface sdk = SdkMgr.getInst();
        if (sdk != null) {
            sdk.handleOnDestroy();
        }
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    /** The content URI under which other apps (camera, crop) may reach file; authority "<package>.fileprovider". */
    public static Uri getUriFromFile(File file) {
        // Requires an activity that has been created and not yet destroyed; otherwise sActivity is
        // null.
        return FileProvider.getUriForFile(sActivity, sActivity.getPackageName() + ".fileprovider", file);
    }
}
