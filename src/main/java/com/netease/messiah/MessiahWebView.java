/*
 * Bridges native game code to a single Android WebView that sits inside a floating dialog. The
 * constructor stores the activity and itself in static fields, and the static entry points then go
 * through those fields, so it must run before any of them. createWebView builds the view; most
 * later calls post their work to the UI thread and do nothing while no view exists. Page events,
 * custom-scheme URLs, back-key state and touches flow back to native methods, and the underscore
 * wrappers drop those callbacks once setVisible has set the release flag. Photo picking runs from
 * the page's file chooser through openImageChooser to onActivityResult, using the capture file
 * that initPath prepares.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.netease.game.MessiahNativeActivity;

import java.io.File;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class MessiahWebView {
	static {
		System.loadLibrary("Game");
	}

	public static native void NativeRegisterClass();

	/**
	 * Both fields are set by the constructor. Most static methods dereference them with no null
	 * check, so calling those methods before construction throws.
	 */
	public static Activity m_activity = null;
	public static MessiahWebView instance = null;

	private MessiahWebViewDialog mWebViewDialog = null;
	private WebView mWebView = null;
	private View mView = null;
	private ViewGroup mViewGroup = null;
	private Button mBackButton = null;
	/**
	 * This holds what the caller asked for. The button is actually shown only while both this flag
	 * and mWebViewVis are true.
	 */
	private boolean mBackButtonVis = false;
	private boolean mWebViewVis = false;
	/**
	 * When true, the underscore callbacks and the dialog's touch forwarding stop reaching native
	 * code. Every setVisible call overwrites it.
	 */
	private boolean mWebViewRelease = false;
	/**
	 * URLs with this scheme go to onJsCallback instead of loading. While it is empty no URL
	 * matches, because a parsed scheme is either null or non-empty.
	 */
	private String mJSScheme = "";
	/**
	 * Suffix that createWebView adds to the default user agent.
	 */
	private String mUAS = "";

	public MessiahWebView(Activity activity) {
		m_activity = activity;
		instance = this;
		// This layout is inflated once and reused: each new WebView is added into its layout
		// group, and setWebViewRect makes the whole view the dialog's content.
		mView = LayoutInflater.from(MessiahWebView.m_activity)
				.inflate(R.layout.webview, null);
		mViewGroup = mView.findViewById(R.id.layout);
		mBackButton = mView.findViewById(R.id.button);
		// The button never navigates. It only reports with callbackId 0 whether history allows
		// going back, and native code decides what to do. It calls the native method directly, not
		// the underscore wrapper, so the release flag does not silence it.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MessiahWebView.instance.mWebView != null) {
					if (MessiahWebView.instance.mWebView.canGoBack()) {
						MessiahWebView.didFinishLoading(0, "WebView:canGoBack:true");
					} else {
						MessiahWebView.didFinishLoading(0, "WebView:canGoBack:false");
					}
				}
			}
		});
		// mBackButtonVis is still false here, so the button starts hidden.
		mBackButton.setVisibility(mBackButtonVis ? View.VISIBLE : View.GONE);
	}

	public static MessiahWebView getInstance() {
		if (instance == null)
			Log.e("MessiahWebView", "instance is null");
		return instance;
	}

	public void initialize() {
		NativeRegisterClass();
	}
	
	/**
	 * onActivityResult matches this code to recognise the chooser's result.
	 */
	private static final int INPUT_FILE_REQUEST_CODE = 36865;
	/**
	 * Callback handed over by onShowFileChooser. onActivityResult answers it and then clears it.
	 */
	private ValueCallback<Uri[]> uploadFiles = null;
    private Uri m_captureUri = null;
    private File m_captureFile = null;
    /**
     * Prepares the camera output file. Below Android R the directory is the given cache path plus
     * /LocalData/capture_img; from R on it is the public Pictures directory. If that directory
     * cannot be created, or the activity cache directory is missing and cannot be made, the
     * capture fields are left as they were. The method writes through instance, so the constructor
     * must have run.
     */
    @SuppressLint("NewApi")
	public static void initPath(String cachePath) {
    	cachePath += "/LocalData/capture_img";
		File savePath = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			savePath = new File(cachePath);
		} else {
			savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		if (!savePath.exists()) {
			savePath.mkdirs();
			if (!savePath.exists()) {
				savePath = null;
			}
		}
		if (!m_activity.getCacheDir().exists()) {
			m_activity.getCacheDir().mkdirs();
			if (!m_activity.getCacheDir().exists()) {
				savePath = null;
			}
		}
		if (savePath != null) {
			instance.m_captureFile = new File(savePath, "messiah_capture.jpg");
			instance.m_captureUri = MessiahNativeActivity.getUriFromFile(instance.m_captureFile);
		}
	}
	

	/**
	 * Returns the inverse of the native answer because WebViewClient treats true as "do not load".
	 * A native true (start loading) becomes false. After release it returns false, so the load
	 * goes ahead without asking native code.
	 */
	public static boolean _shouldStartLoading(int callbackId, String url) {
		if (instance.mWebViewRelease)
			return false;
		
		return !MessiahWebView.shouldStartLoading(callbackId, url);
	}

	/**
	 * Like the other underscore wrappers, this drops the callback once setVisible has been called
	 * with release set to true.
	 */
	public static void _onJsCallback(int callbackId, String url) {
		if (instance.mWebViewRelease)
			return;
		
		MessiahWebView.onJsCallback(callbackId, url);
	}

	public static void _didFinishLoading(int callbackId, String url) {
		if (instance.mWebViewRelease)
			return;
		
		MessiahWebView.didFinishLoading(callbackId, url);
	}

	public static void _didFailLoading(int callbackId, String url) {
		if (instance.mWebViewRelease)
			return;
		
		MessiahWebView.didFailLoading(callbackId, url);
	}

	/**
	 * Returns 0 at once and builds the view later on the UI thread. Calls that post from another
	 * thread afterwards queue behind this work and see the new view. canGoBack and canGoForward
	 * read the field directly and can still see null.
	 */
	public static int createWebView(String uas) {
		instance.mUAS = uas;
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				MessiahWebView.instance.mWebViewDialog = new MessiahWebViewDialog(MessiahWebView.m_activity);
				// Only the first pointer's id and coordinates are reported, as code 0 for down, 1
				// for move and 2 for up or cancel. Other actions, such as a second pointer going
				// down, are not reported. onTouchEvent then still calls super, so the page
				// receives the event too.
				MessiahWebView.instance.mWebView = new WebView(MessiahWebView.instance.mView.getContext()) {
					public boolean OnTouch(MotionEvent event) {
						int action = event.getAction() & MotionEvent.ACTION_MASK;
						float x = event.getX();
						float y = event.getY();
						int id = event.getPointerId(0);
						if (action == MotionEvent.ACTION_DOWN) {
							MessiahWebView.onTouch(0, id, x, y);
						} else if (action == MotionEvent.ACTION_UP
								|| action == MotionEvent.ACTION_CANCEL) {
							MessiahWebView.onTouch(2, id, x, y);
						} else if (action == MotionEvent.ACTION_MOVE) {
							MessiahWebView.onTouch(1, id, x, y);
						}
						return true;
					};

					@Override
					public boolean onTouchEvent(MotionEvent event) {
						OnTouch(event);
						return super.onTouchEvent(event);
					}
				};
				// Focusable in touch mode lets the view keep focus after being touched, which the
				// key listener below needs in order to receive the back key.
				MessiahWebView.instance.mWebView.setFocusable(true);
				MessiahWebView.instance.mWebView.setFocusableInTouchMode(true);

				MessiahWebView.instance.mWebView.getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

				MessiahWebView.instance.mWebView.getSettings().setSupportZoom(false);
				MessiahWebView.instance.mWebView.getSettings().setDomStorageEnabled(true);

				// Example: a default agent "Mozilla/5.0 (...)" with mUAS "Game/1" becomes
				// "Mozilla/5.0 (...); Game/1". The indexOf check skips the append if the default
				// string already contains the suffix.
				if (MessiahWebView.instance.mUAS != null
						&& !MessiahWebView.instance.mUAS.equals("")) {
					Log.d("SingleWebViewClient", "setUserAgentString: "
							+ MessiahWebView.instance.mUAS);

					String ua = MessiahWebView.instance.mWebView.getSettings()
							.getUserAgentString();
					if (ua != null) {
						if (ua.indexOf(MessiahWebView.instance.mUAS) == -1)
							MessiahWebView.instance.mWebView.getSettings()
									.setUserAgentString(
											ua + "; "
													+ MessiahWebView.instance.mUAS);
					} else
						MessiahWebView.instance.mWebView.getSettings()
								.setUserAgentString(MessiahWebView.instance.mUAS);
				}

				MessiahWebView.instance.mWebView.getSettings().setJavaScriptEnabled(true);
				MessiahWebView.instance.mWebView.addJavascriptInterface(
						new JsObject(), "$CallbackInterface");
				MessiahWebView.instance.mWebView.getSettings()
						.setMediaPlaybackRequiresUserGesture(false);
				// WebView timers are process-wide, so this restarts any timers that an earlier
				// removeWebView paused.
				MessiahWebView.instance.mWebView.resumeTimers();
				// A back-key press is consumed (returns true), so the activity never sees it. The
				// listener only reports the canGoBack state, and it goes through the wrapper, so
				// release silences it. Key-up events and all other keys return false.
				MessiahWebView.instance.mWebView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							WebView webview = (WebView) v;
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								if (webview.canGoBack()) {
									MessiahWebView._didFinishLoading(0, "WebView:canGoBack:true");
								} else {
									MessiahWebView._didFinishLoading(0, "WebView:canGoBack:false");
								}
								return true;
							}
						}
						return false;
					}
		         });

				MessiahWebView.instance.mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView webView,
							WebResourceRequest input) {
						String urlString = input.getUrl().toString();
						Log.d("WebView", "shouldOverrideUrlLoading: "
								+ urlString);
						// file: and javascript: URLs load normally without consulting native code.
						if (urlString.startsWith("file://") || urlString.startsWith("javascript:")) {
							return false;
						} else {
							try {
								// A URL without a scheme makes getScheme return null, so the
								// equals call throws. That exception, like a malformed URL, is
								// caught here, and the URL falls through to the native check
								// below.
								URI uri = URI.create(urlString);
								Log.d("WebView", "shouldOverrideUrlLoading: "
										+ uri.getScheme());
								if (uri != null && uri.getScheme().equals(MessiahWebView.instance.mJSScheme)) {
									MessiahWebView.m_activity.runOnUiThread(new Runnable() {
										public void run() {
											MessiahWebView._onJsCallback(0, urlString);
										}
									});
									return true;
								}
							} catch (Exception ex) {
								Log.e("SingleWebViewClient",
										"Failed to create URI from url");
							}

							// result starts as true, so the URL is not loaded unless the worker
							// stores false. This callback runs on the UI thread, so runOnUiThread
							// runs the worker immediately, and await returns once the latch has
							// been counted down.
							boolean[] result = { true };
							CountDownLatch doneSignal = new CountDownLatch(1);
							MessiahWebView.m_activity
									.runOnUiThread(new ShouldStartLoadingWorker(
											doneSignal, result, 0, urlString));
							try {
								doneSignal.await();
							} catch (InterruptedException ex) {
								Log.e("SingleWebViewClient",
										"shouldOverrideUrlLoading is failed");
							}
							// If the wait is interrupted, whatever result[0] holds at that moment
							// is used.
							return result[0];
						}
					}

					@Override
					public void onPageFinished(WebView view, final String url) {
						super.onPageFinished(view, url);
						MessiahWebView.m_activity.runOnUiThread(new Runnable() {
							public void run() {
								MessiahWebView._didFinishLoading(0, url);
							}
						});
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, final String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);

						MessiahWebView.m_activity.runOnUiThread(new Runnable() {
							public void run() {
								MessiahWebView._didFailLoading(0,
										failingUrl);
							}
						});
					}
				});
				MessiahWebView.instance.mWebView.setWebChromeClient(new WebChromeClient() {
		            @SuppressLint("NewApi")
					@Override
		            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		                MessiahWebView.instance.uploadFiles = filePathCallback;
		                MessiahWebView.instance.openImageChooser();
		                return true;
		            }

		        });
				MessiahWebView.instance.mWebView.requestFocus();
				// MATCH_PARENT fills the layout group. The size on screen comes from the dialog
				// layout params that setWebViewRect sets.
				MessiahWebView.instance.mViewGroup.addView(
						MessiahWebView.instance.mWebView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
		return 0;
	}
    
	/**
	 * Builds a system chooser whose main intent picks an image through ACTION_GET_CONTENT, with
	 * the camera as an extra initial option. When a camera app resolves, EXTRA_OUTPUT points the
	 * photo at m_captureUri; if that URI is null, the camera option is dropped. On Android N and
	 * later the camera intent also gets read permission for the URI.
	 */
	@SuppressLint({ "MissingPermission"})
	private void openImageChooser() {
    	//设置拍照获取图片
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (takePictureIntent.resolveActivity(MessiahWebView.m_activity.getPackageManager()) != null) {
            if (instance.m_captureUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, instance.m_captureUri);
            } else {
                takePictureIntent = null;
            }
        }

        //设置选择图片
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("image/*");

        
        Intent[] intentArr;
        if (takePictureIntent != null) {
        	intentArr = new Intent[]{ takePictureIntent };
        } else {
        	intentArr = new Intent[]{};
        }

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, chooserIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);
        // The result comes back through onActivityResult with this request code.
        MessiahWebView.m_activity.startActivityForResult(chooser, INPUT_FILE_REQUEST_CODE);
    }
	
	/**
	 * Returns false for any other request code so the caller can route the result elsewhere. It
	 * returns true for this code even when no callback is pending. Example: a gallery pick yields
	 * its own data Uri, while a camera shot with no data yields m_captureUri.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("MessiahWebView", String.format("onActivityResult: %d, %d", requestCode, resultCode));
        if (requestCode != INPUT_FILE_REQUEST_CODE) {
            return false;
        }

        Uri results = null;
        // Every path clears uploadFiles after a single onReceiveValue, so each file chooser
        // request is answered exactly once. A cancel sends an empty array so the page can open
        // the chooser again.
        if (resultCode==Activity.RESULT_OK) {
            if (uploadFiles != null) {
            	// A camera capture with EXTRA_OUTPUT returns no data Intent, or one without a Uri,
            	// so a result without a Uri means the photo was written to m_captureUri.
            	results = (data == null || data.getData() == null ? m_captureUri : data.getData());
                Log.e("MessiahWebView", "onReceiveValue");
                uploadFiles.onReceiveValue(new Uri[]{results});
                uploadFiles = null;
            }
        } else {
            if (uploadFiles !=null) {
            	uploadFiles.onReceiveValue(new Uri[] {});
            	uploadFiles = null;
            }
        }
        return true;
    }

	public static void removeWebView(int callbackId) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					// The view is detached before destroy, and mWebView is nulled so later calls
					// skip it; it counts as hidden, so a new web view shows on the next setVisible.
					// pauseTimers and resumeTimers affect every WebView in the process.
					MessiahWebView.instance.mViewGroup.removeAllViews();
					MessiahWebView.instance.mWebView.clearHistory();
					MessiahWebView.instance.mWebView.clearCache(true);
					MessiahWebView.instance.mWebView.onPause();
					MessiahWebView.instance.mWebView.removeAllViews();
					MessiahWebView.instance.mWebView.destroyDrawingCache();
					MessiahWebView.instance.mWebView.pauseTimers();
					MessiahWebView.instance.mWebView.destroy();
					MessiahWebView.instance.mWebView = null;
					MessiahWebView.instance.mWebViewVis = false;

					// mView is detached from its old parent because a view can have only one
					// parent; otherwise the next setWebViewRect could not make it the content of a
					// new dialog.
					ViewGroup v = (ViewGroup) MessiahWebView.instance.mView
							.getParent();
					if (v != null)
						v.removeView(MessiahWebView.instance.mView);

					// After this, createWebView must run again before the other calls do anything.
					MessiahWebView.instance.mWebViewDialog.dismiss();
					MessiahWebView.instance.mWebViewDialog = null;
				}
			}
		});
	}

	/**
	 * The release flag is stored on every call, even when the early return below skips the rest.
	 * If no web view exists, only the flags change, so a later call with the same vis returns
	 * early and shows nothing.
	 */
	public static void setVisible(int callbackId, final boolean vis,
			final boolean release) {

		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				MessiahWebView.instance.mWebViewRelease = release;
				if (MessiahWebView.instance.mWebViewVis == vis)
					return;

				MessiahWebView.instance.mWebViewVis = vis;
				if (MessiahWebView.instance.mWebView != null) {
					if (vis) {
						MessiahWebView.instance.mWebViewDialog.show();
					} else {
						// Only the dialog is hidden here; the object is kept, so show can bring it
						// back. removeWebView is what discards it.
						MessiahWebView.instance.mWebViewDialog.cancel();
					}
					MessiahWebView.instance.mWebView.setVisibility(vis ? WebView.VISIBLE
							: WebView.GONE);
					if (vis) {
						MessiahWebView.instance.mWebView.resumeTimers();

						// Focus is requested again after 500 ms on the UI thread, but only if the
						// view still exists and is still visible by then.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								MessiahWebView.m_activity.runOnUiThread(new Runnable() {
									public void run() {
										if (MessiahWebView.instance.mWebView != null
												&& MessiahWebView.instance.mWebViewVis)
											MessiahWebView.instance.mWebView
													.requestFocus();
									}
								});
							}
						}, 500);

					}
					// The button shows only if it was requested and the web view is visible.
					MessiahWebView.instance.mBackButton
							.setVisibility(MessiahWebView.instance.mBackButtonVis
									&& MessiahWebView.instance.mWebViewVis ? View.VISIBLE
									: View.GONE);
				}
			}
		});
	}

	/**
	 * Re-applies the visible state: dialog, view visibility, timers, focus and button. It does
	 * nothing while hidden or when no view exists. The button check skips mWebViewVis because the
	 * guard has already proved it true.
	 */
	public static void leaveInactive() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null
						&& MessiahWebView.instance.mWebViewVis) {
					MessiahWebView.instance.mWebViewDialog.show();
					MessiahWebView.instance.mWebView.setVisibility(WebView.VISIBLE);
					MessiahWebView.instance.mWebView.resumeTimers();
					MessiahWebView.instance.mWebView.requestFocus();
					MessiahWebView.instance.mBackButton
							.setVisibility(MessiahWebView.instance.mBackButtonVis ? View.VISIBLE
									: View.GONE);
				}
			}
		});
	}

	/**
	 * Same as setBackgroundColor with a fully transparent color.
	 */
	public static void setBackgroundTransparent(int callbackId) {
		setBackgroundColor(callbackId, Color.TRANSPARENT);
	}
	
	public static void setBackgroundColor(int callbackId, final int BackgroundColor) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					MessiahWebView.instance.mWebView.setBackgroundColor(BackgroundColor);
				}
			}
		});
	}

	public static void setBackButtonVisible(int callbackId, final boolean vis) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				MessiahWebView.instance.mBackButtonVis = vis;
				if (MessiahWebView.instance.mWebView != null) {
					MessiahWebView.instance.mBackButton
							.setVisibility(MessiahWebView.instance.mBackButtonVis
									&& MessiahWebView.instance.mWebViewVis ? View.VISIBLE
									: View.GONE);

				}
			}
		});
	}

	public static void setOpacityWebView(int callbackId, final float opacity) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					try {
						// Opacity becomes the alpha byte over white. Example: 0.5 gives 127,
						// shifted to 0x7F000000, ORed to 0x7FFFFFFF, which is half-transparent
						// white; 1.0 gives 0xFFFFFFFF, opaque white.
						int color = (int) (opacity * 255);
						color = color << 24;
						color = color | 0x00FFFFFF;
						MessiahWebView.instance.mWebView
								.setBackgroundColor(color);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * A width or height of zero or less hides the view without releasing it and returns.
	 * setVisible is posted first, so on the UI thread it runs before the layout change.
	 */
	public static void setWebViewRect(int callbackId, final int left,
			final int top, final int maxWidth, final int maxHeight) {
		boolean vis = maxWidth > 0 && maxHeight > 0;
		MessiahWebView.setVisible(callbackId, vis, false);
		if (vis == false)
			return;

		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					MessiahWebView.instance.mWebViewDialog.setContentView(
							MessiahWebView.instance.mView, left, top, maxWidth,
							maxHeight);

					// Limit the reference width to the 1334:750 design aspect,
					// then scale the 139x92 design-size back button from it.
					double scaleWidth = maxWidth;
					if ((double) maxWidth / maxHeight > 1334.0 / 750.0) {
						scaleWidth = maxHeight * 1334.0 / 750.0;
					}

					// Example: 2400x1080 exceeds the aspect, so scaleWidth = 1080 * 1334 / 750 =
					// 1920.96. The width is then (int)(1920.96 / 1334 * 139) = 200, and the height
					// is (int)(200 / 139 * 92) = 132.
					int width = (int) (scaleWidth / 1334.0 * 139.0);
					int height = (int) (width / 139.0 * 92.0);
					MessiahWebView.instance.mBackButton.getLayoutParams().width = width;
					MessiahWebView.instance.mBackButton.getLayoutParams().height = height;						
				}
			}
		});
	}

	/**
	 * A null scheme is stored as "", which matches no URL.
	 */
	public static void setJavascriptInterfaceScheme(int callbackId,
			final String scheme) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				MessiahWebView.instance.mJSScheme = (scheme != null) ? scheme
						: "";
			}
		});
	}

	/**
	 * The mime type, encoding and history URL are left null. baseURL sets the page's origin and
	 * how relative links resolve.
	 */
	public static void loadHTMLString(int callbackId, final String data,
			final String baseURL) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.loadDataWithBaseURL(baseURL,
							data, null, null, null);
			}
		});
	}

	/**
	 * The cache mode is a setting, so it also applies to later loads and reloads until the next
	 * loadUrl call changes it.
	 */
	public static void loadUrl(int callbackId, final String url,
			final boolean cleanCache) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					MessiahWebView.instance.mWebView.getSettings().setCacheMode(
							cleanCache ? WebSettings.LOAD_NO_CACHE
									: WebSettings.LOAD_DEFAULT);
					MessiahWebView.instance.mWebView.loadUrl(url);
				}
			}
		});
	}

	public static void loadFile(int callbackId, final String filePath) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.loadUrl(filePath);
			}
		});
	}

	public static void stopLoading(int callbackId) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.stopLoading();
			}
		});
	}

	public static void syncCookie(int callbackId, final String key,
			final String value, final String domain, final String path) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);

					// Example: key "k", value "v", domain "d", path "/" gives "k=v; Domain=d;
					// Path=/".
					String cookie = key;
					cookie += '=';
					cookie += value;
					cookie += "; Domain=";
					cookie += domain;
					cookie += "; Path=";
					cookie += path;
					// The domain string doubles as the URL the cookie is set for. flush then
					// writes the cookie store to persistent storage.
					cookieManager.setCookie(domain, cookie);
					cookieManager.flush();
				}
			}
		});
	}

	public static void reload(int callbackId) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.reload();
			}
		});
	}

	public static void goBack(int callbackId) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.goBack();
			}
		});
	}

	/**
	 * Unlike most calls, this and canGoForward query on the calling thread and return false before
	 * creation or after removal.
	 */
	public static boolean canGoBack(int callbackId) {
		if (MessiahWebView.instance.mWebView != null) {
			return MessiahWebView.instance.mWebView.canGoBack();
		} else {
			return false;
		}
	}
	
	public static void goForward(int callbackId) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.goForward();
			}
		});
	}
	
	public static boolean canGoForward(int callbackId) {
		if (MessiahWebView.instance.mWebView != null) {
			return MessiahWebView.instance.mWebView.canGoForward();
		} else {
			return false;
		}
	}

	/**
	 * The script runs in the current page through a javascript: URL, and its return value is
	 * discarded.
	 */
	public static void evaluateJS(int callbackId, final String js) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null)
					MessiahWebView.instance.mWebView.loadUrl("javascript:" + js);
			}
		});
	}

	/**
	 * The dialog's touch handler reads this flag to stop forwarding touches.
	 */
	public boolean isWebViewRelease() {
		return mWebViewRelease;
	}
	
	/**
	 * Only toggles zoom support, which createWebView turns off by default.
	 */
	public static void setScalesPageToFit(int callbackId, final boolean scalesPageToFit) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (MessiahWebView.instance.mWebView != null) {
					MessiahWebView.instance.mWebView.getSettings().setSupportZoom(scalesPageToFit);          
				}
			}
		});
	}

	/**
	 * These are implemented in the Game library. The underscore wrappers call most of them only
	 * while mWebViewRelease is false.
	 */
	private static native boolean shouldStartLoading(int callbackId, String url);

	/**
	 * type is 0 for down, 1 for move and 2 for up or cancel, matching both touch handlers.
	 */
	private static native void onTouch(int type, int id, float x, float y);

	private static native void onJsCallback(int callbackId, String url);

	private static native void didFinishLoading(int callbackId, String url);

	private static native void didFailLoading(int callbackId, String url);
}
