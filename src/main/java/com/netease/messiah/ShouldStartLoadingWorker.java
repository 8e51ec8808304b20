/*
 * The Runnable is posted by a thread that then waits on the latch. run stores native's answer in
 * the shared one-element array, which is how the value crosses back between the threads.
 */
package com.netease.messiah;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Asks native on the UI thread whether a URL may load. result[0] becomes the answer of
 * _shouldStartLoading (true blocks the load); the latch is counted down in every case, so the
 * waiting thread never hangs, and on a failure result keeps its value.
 */
class ShouldStartLoadingWorker implements Runnable {
	private final CountDownLatch mDoneSignal;
	private final boolean[] mResult;
	private final int mCallbackId;
	private final String mUrl;

	ShouldStartLoadingWorker(CountDownLatch doneSignal, boolean[] result, int callbackId, String url) {
		mDoneSignal = doneSignal;
		mResult = result;
		mCallbackId = callbackId;
		mUrl = url;
	}

	public void run() {
		try {
			// The write to mResult comes before countDown, so the waiting thread sees it once
			// await returns.
			mResult[0] = MessiahWebView._shouldStartLoading(mCallbackId, mUrl);
		} catch (Exception ex) {
			Log.e("SingleWebViewClient", "shouldStartLoading failed: " + ex);
		} finally {
			mDoneSignal.countDown();
		}
	}
}
