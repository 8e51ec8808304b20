/*
 * Hosts the web view layout in a translucent full-screen dialog placed at a rectangle the caller
 * gives. Each show re-applies immersive full-screen flags and, on Android P and later, lets the
 * window extend into short-edge display cutouts. Touches on the dialog go to native code unless
 * the web view has been released.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

class MessiahWebViewDialog extends Dialog {
	private Activity m_activity;

	public MessiahWebViewDialog(Activity activity) {
		super(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		m_activity = activity;
		setCanceledOnTouchOutside(false);
		updateWindow();
	}

	/**
	 * Uses the same codes as the web view's touch handler (0 down, 1 move, 2 up or cancel) and
	 * reports the first pointer only. It needs MessiahWebView's instance to exist, which
	 * getInstance only logs when it is missing.
	 */
	public boolean OnTouch(MotionEvent event) {
		if (MessiahWebView.getInstance().isWebViewRelease())
			return true;
		
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			onTouchExt(0, event.getPointerId(0), x, y);
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			float x = event.getX();
			float y = event.getY();
			onTouchExt(2, event.getPointerId(0), x, y);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			onTouchExt(1, event.getPointerId(0), x, y);
		}
		return true;
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// OnTouch's return value is ignored, and super produces the result.
		OnTouch(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		// The system UI flags are applied again before every show, not only at construction.
		updateWindow();
		super.show();
	}

	/**
	 * left and top become margins, and maxWidth and maxHeight become the exact size, with the view
	 * pinned to the top-left corner. The WRAP_CONTENT values passed in are overwritten.
	 */
	public void setContentView(View view, int left, int top, int maxWidth,
			int maxHeight) {
		FrameLayout.LayoutParams layOutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layOutParams.leftMargin = left;
		layOutParams.topMargin = top;
		layOutParams.width = maxWidth;
		layOutParams.height = maxHeight;
		layOutParams.gravity = Gravity.LEFT | Gravity.TOP;
		setContentView(view, layOutParams);
	}

	private void updateWindow() {
		Window window = this.getWindow();
		View view = window.getDecorView();
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams windowAttr = window.getAttributes();
			windowAttr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(windowAttr);
		}
	}

	private static native void onTouchExt(int type, int id, float x, float y);
};
