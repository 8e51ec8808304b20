/*
 * Minimal channel implementation that reports the channel "download" and sets the
 * INNER_MODE_NO_PAY and INNER_MODE_SECOND_CHANNEL features at construction. Login, logout, manager
 * and order calls do nothing, and the session and uid are null.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {

	public SdkDownload(Context con) {
		super(con);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
	}

    @Override
	public void upLoadUserInfo() {
	}

	/**
	 * The listener is told init finished with 0 before DownFileReader.copy runs, so callers do not
	 * wait for the copy. A null myCtx skips the copy.
	 */
	@Override
	public void init(OnFinishInitListener listener) {
        if (listener != null) {
            listener.finishInit(0);
        }
        if (myCtx != null) {
            DownFileReader.copy(myCtx);
        }
	}

	@Override
	public String getChannel() {
		return "download";
	}

	@Override
	public String getSDKVersion() {
		return "3.10.6";
	}

	/**
	 * Keeps the UniSDK version equal to the channel SDK version "3.10.6".
	 */
	@Override
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

	@Override
	public void login() {

	}

	@Override
	public void logout() {

	}

	@Override
	public void openManager() {

	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {

	}

	@Override
	public String getLoginSession() {
		return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	/**
	 * Only a methodId of "testOrbitV3" does anything. Invalid JSON is caught and only logs the
	 * trace, and any other id is ignored.
	 */
	@Override
	public void extendFunc(String params) {
		try {
			JSONObject json = new JSONObject(params);
			String methodID = json.optString("methodId");
			if (TextUtils.equals(methodID, "testOrbitV3")) {
				DownFileReader.show(myCtx, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
