package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.FileUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;
import org.json.JSONException;
import org.json.JSONObject;

public class UniWebView extends WebView {
    private static transient /* synthetic */ boolean[] $jacocoData;

    /** 打开图片选择对话框 */
    public static boolean mPickImgByHtml = false;
    private String mCameraImgPath;// 相机存放照片的路径
    WebViewConfig mWebviewParams;


    private UniWebViewCallback callback;
    public interface UniWebViewCallback {
        public void callback(String json, String jsMethod);
    }

    final void showImgPickDialog(final int style, final String[] acceptTypes, String capture) {
        boolean[] $jacocoInit = $jacocoInit();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        $jacocoInit[612] = true;
        String[] itemsPicker = getContext().getResources().getStringArray(R.array.ng_wv_img_pick_dlg_items);
        CharSequence[] items = new CharSequence[2];
        $jacocoInit[613] = true;
        if (this.mWebviewParams.getGmbridgeLauangeInfo() != null) {
            $jacocoInit[614] = true;
            items[0] = this.mWebviewParams.getGmbridgeLauangeInfo().mASButtonTitleLibrary;
            $jacocoInit[615] = true;
            items[1] = this.mWebviewParams.getGmbridgeLauangeInfo().mASButtonTitleCamera;
            $jacocoInit[616] = true;
        } else {
            items[0] = itemsPicker[0];
            items[1] = itemsPicker[1];
            $jacocoInit[617] = true;
        }
        final String str = capture;
        final int i = style;
        builder.setItems(items, new DialogInterface.OnClickListener() {

            private static transient /* synthetic */ boolean[] $jacocoData;

            private static /* synthetic */ boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes != null) {
                    return probes;
                }
                boolean[] $jacocoInit = Offline.getProbes(9080805019141199851L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$12", 33);
                $jacocoData = $jacocoInit;
                return $jacocoInit;
            }

            {
                $jacocoInit()[0] = true;
            }

            public void onClick(DialogInterface dialog, int which) {
                boolean[] $jacocoInit = $jacocoInit();
                switch (which) {
                    case 0:
                        UniWebView.access$3302(UniWebView.this, true);
                        if (i == 999) {
                            $jacocoInit[2] = true;
                            UniWebView.access$2700(UniWebView.this, str);
                            $jacocoInit[3] = true;
                            break;
                        } else if (i == 1) {
                            $jacocoInit[4] = true;
                            UniWebView.access$3000(UniWebView.this, acceptTypes, true);
                            $jacocoInit[5] = true;
                            break;
                        } else if (i != 0) {
                            $jacocoInit[6] = true;
                            break;
                        } else {
                            $jacocoInit[7] = true;
                            UniWebView.access$3000(UniWebView.this, acceptTypes, false);
                            $jacocoInit[8] = true;
                            break;
                        }
                    case 1:
                        UniWebView.access$3302(UniWebView.this, true);
                        $jacocoInit[9] = true;
                        if (Build.VERSION.SDK_INT < 23) {
                            $jacocoInit[10] = true;
                        } else if (DeviceUtil.getTargetSdkVersion(UniWebView.this.getContext()) >= 23) {
                            $jacocoInit[12] = true;
                            LanguageUtil.getPermissionText(UniWebView.this.getContext(), 327, UniWebView.access$1100(UniWebView.this));
                            $jacocoInit[13] = true;
                            JSONObject requestPermissionObject = new JSONObject();
                            try {
                                $jacocoInit[14] = true;
                                requestPermissionObject.put("methodId", "requestPermission");
                                $jacocoInit[15] = true;
                                requestPermissionObject.put("permissionName", "android.permission.CAMERA");
                                $jacocoInit[16] = true;
                                requestPermissionObject.put("firstText", LanguageUtil.msg);
                                $jacocoInit[17] = true;
                                requestPermissionObject.put("retryText", LanguageUtil.msg);
                                $jacocoInit[18] = true;
                                requestPermissionObject.put("positiveText", LanguageUtil.sure);
                                $jacocoInit[19] = true;
                                requestPermissionObject.put("negativeText", LanguageUtil.cancel);
                                $jacocoInit[20] = true;
                                requestPermissionObject.put("refuseTip", LanguageUtil.refuseTip);
                                $jacocoInit[21] = true;
                                requestPermissionObject.put("firstTwoBtn", "true");
                                $jacocoInit[22] = true;
                                requestPermissionObject.put("shouldRetry", "false");
                                $jacocoInit[23] = true;
                                requestPermissionObject.put("showDialog", LanguageUtil.enablePermissionTip);
                                $jacocoInit[24] = true;
                                requestPermissionObject.put("gotoSetting", "true");
                                $jacocoInit[25] = true;
                                requestPermissionObject.put("gotoSettingReason", LanguageUtil.settingTip);
                                $jacocoInit[26] = true;
                                requestPermissionObject.put("extra", "webCamera");
                                $jacocoInit[27] = true;
                            } catch (JSONException e) {
                                $jacocoInit[28] = true;
                                NgWebviewLog.e("UniSDK UniWebView", "request camera permission JSONException: " + e.getMessage());
                                $jacocoInit[29] = true;
                            }
                            ModulesManager.getInst().extendFunc("uniWebView", "permission", requestPermissionObject.toString());
                            $jacocoInit[30] = true;
                            break;
                        } else {
                            $jacocoInit[11] = true;
                        }
                        UniWebView.this.capture();
                        $jacocoInit[31] = true;
                        break;
                    default:
                        $jacocoInit[1] = true;
                        break;
                }
                $jacocoInit[32] = true;
            }
        });
        if (Build.VERSION.SDK_INT < 17) {
            $jacocoInit[618] = true;
        } else {
            $jacocoInit[619] = true;
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                private static transient /* synthetic */ boolean[] $jacocoData;

                private static /* synthetic */ boolean[] $jacocoInit() {
                    boolean[] probes = $jacocoData;
                    if (probes != null) {
                        return probes;
                    }
                    boolean[] $jacocoInit = Offline.getProbes(1595718166707731522L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$13", 9);
                    $jacocoData = $jacocoInit;
                    return $jacocoInit;
                }

                {
                    $jacocoInit()[0] = true;
                }

                public void onDismiss(DialogInterface dialog) {
                    boolean[] $jacocoInit = $jacocoInit();
                    NgWebviewLog.d("UniSDK UniWebView", "imgPickDialog dismiss");
                    $jacocoInit[1] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "mPickImgByHtml: " + UniWebView.mPickImgByHtml);
                    $jacocoInit[2] = true;
                    NgWebviewLog.d("UniSDK UniWebView", "mImgPickDialogOnClick: " + UniWebView.access$3300(UniWebView.this));
                    $jacocoInit[3] = true;
                    if (!UniWebView.mPickImgByHtml) {
                        $jacocoInit[4] = true;
                    } else if (UniWebView.access$3300(UniWebView.this)) {
                        $jacocoInit[5] = true;
                    } else {
                        $jacocoInit[6] = true;
                        UniWebView.this.uploadResultMessage(null, false);
                        $jacocoInit[7] = true;
                    }
                    $jacocoInit[8] = true;
                }
            });
            $jacocoInit[620] = true;
        }
        AlertDialog alert = builder.create();
        $jacocoInit[621] = true;
        alert.setCanceledOnTouchOutside(true);
        $jacocoInit[622] = true;
        alert.show();
        $jacocoInit[623] = true;
    }

    public void capture() {
        boolean[] $jacocoInit = $jacocoInit();
        Intent captureIntent = new Intent();
        $jacocoInit[624] = true;
        captureIntent.setAction("android.media.action.IMAGE_CAPTURE");
        $jacocoInit[625] = true;
        if (captureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            $jacocoInit[626] = true;
            NgWebviewLog.d("UniSDK UniWebView", "camera has installed");
            $jacocoInit[627] = true;
            mCameraImgPath = FileUtil.getImgSavePath(getContext(), "");
            $jacocoInit[628] = true;
            NgWebviewLog.d("UniSDK UniWebView", "mCameraImgPath = " + mCameraImgPath);
            $jacocoInit[629] = true;
            Uri imgUri = FileUtil.getFileUri(getContext(), mCameraImgPath);
            $jacocoInit[630] = true;
            NgWebviewLog.d("UniSDK UniWebView", "imgUri = " + imgUri);
            if (imgUri == null) {
                $jacocoInit[631] = true;
            } else {
                $jacocoInit[632] = true;
                captureIntent.putExtra("output", imgUri);
                $jacocoInit[633] = true;
                Activity activity = (Activity) getContext();
                $jacocoInit[634] = true;
                int i;
                if (mPickImgByHtml) {
                    i = 325;
                    $jacocoInit[635] = true;
                } else {
                    i = 324;
                    $jacocoInit[636] = true;
                }
                HookManager.startActivityForResult(activity, captureIntent, i);
                $jacocoInit[637] = true;
            }
            $jacocoInit[638] = true;
        } else {
            NgWebviewLog.d("UniSDK UniWebView", "camera is not install");
            $jacocoInit[639] = true;
            Toast.makeText(getContext(), LanguageUtil.cameraTip, 0).show();
            $jacocoInit[640] = true;
        }
        $jacocoInit[641] = true;
    }

    private void startAlipayActivity(String mAlipayUrl) {
        boolean[] $jacocoInit = $jacocoInit();
        try {
            Intent intent = Intent.parseUri(mAlipayUrl, 1);
            $jacocoInit[642] = true;
            intent.addCategory("android.intent.category.BROWSABLE");
            $jacocoInit[643] = true;
            intent.setComponent(null);
            $jacocoInit[644] = true;
            HookManager.startActivity(getContext(), intent);
            $jacocoInit[645] = true;
        } catch (Exception e) {
            $jacocoInit[646] = true;
            NgWebviewLog.e("UniSDK UniWebView", "startAlipayActivity Exception:" + e.getMessage());
            $jacocoInit[647] = true;
        }
        $jacocoInit[648] = true;
    }

    private boolean isAliPayInstalled() {
        boolean[] $jacocoInit = $jacocoInit();
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        $jacocoInit[649] = true;
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        $jacocoInit[650] = true;
        ComponentName componentName = intent.resolveActivity(getContext().getPackageManager());
        boolean z;
        if (componentName != null) {
            $jacocoInit[651] = true;
            z = true;
        } else {
            z = false;
            $jacocoInit[652] = true;
        }
        $jacocoInit[653] = true;
        return z;
    }

    private boolean isWxInstall() {
        boolean[] $jacocoInit = $jacocoInit();
        boolean hasPackageInstalled = hasPackageInstalled(getContext(), "com.tencent.mm");
        $jacocoInit[654] = true;
        return hasPackageInstalled;
    }

    private boolean hasPackageInstalled(Context context, String pkgName) {
        boolean z;
        boolean[] $jacocoInit = $jacocoInit();
        try {
            PackageManager pm = context.getPackageManager();
            $jacocoInit[655] = true;
            PackageInfo info = pm.getPackageInfo(pkgName, 128);
            $jacocoInit[656] = true;
            NgWebviewLog.i("UniSDK UniWebView", "hasPackageInstalled, info=" + info);
            if (info != null) {
                $jacocoInit[657] = true;
                z = true;
            } else {
                z = false;
                $jacocoInit[658] = true;
            }
        } catch (Exception e) {
            $jacocoInit[660] = true;
            NgWebviewLog.w("UniSDK UniWebView", "hasPackageInstalled Exception:" + e.getMessage());
            $jacocoInit[661] = true;
            return false;
        }
        $jacocoInit[659] = true;
        return z;
    }

    private void getNetworkType(String callbackName) {
        boolean[] $jacocoInit = $jacocoInit();
        JSONObject js_obj = new JSONObject();
        try {
            $jacocoInit[662] = true;
            js_obj.put("errno", 0);
            $jacocoInit[663] = true;
            js_obj.put("message", "");
            $jacocoInit[664] = true;
            JSONObject data_obj = new JSONObject();
            $jacocoInit[665] = true;
            String networkType = NetWorkUtil.getNetworkType();
            $jacocoInit[666] = true;
            data_obj.put("result", networkType);
            $jacocoInit[667] = true;
            js_obj.putOpt("data", data_obj);
        } catch (JSONException e) {
            $jacocoInit[669] = true;
            NgWebviewLog.d("UniSDK UniWebView", "getNetworkType exception:" + e.getMessage());
            $jacocoInit[670] = true;
            evaluateJavascript(callbackName, js_obj.toString());
            $jacocoInit[671] = true;
            return;
        }
        $jacocoInit[668] = true;
        evaluateJavascript(callbackName, js_obj.toString());
        $jacocoInit[671] = true;
    }

    public void setUniWebViewCallback(UniWebViewCallback callback2) {
        boolean[] $jacocoInit = $jacocoInit();
        this.callback = callback2;
        $jacocoInit[672] = true;
    }

    WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK;

    public void setWebViewCallbackOfUniSDK(WebViewCallbackOfUniSDK callback2) {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "setWebViewCallbackOfUniSDK...");
        this.mWebViewCallbackOfUniSDK = callback2;
        $jacocoInit[673] = true;
    }

    final void runCallback(String json, String jsMethod) {
        boolean[] $jacocoInit = $jacocoInit();
        if (this.callback != null) {
            $jacocoInit[674] = true;
            this.callback.callback(json, jsMethod);
            $jacocoInit[675] = true;
        } else {
            NgWebviewLog.e("UniSDK UniWebView", "UniWebViewCallback null");
            $jacocoInit[676] = true;
        }
        $jacocoInit[677] = true;
    }

    public static InputStream httpGet(String url, String method, JSONObject postObj) {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js download start, url=" + url);
        InputStream inputStream = null;
        try {
            $jacocoInit[678] = true;
            HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
            $jacocoInit[679] = true;
            connect.setDoInput(true);
            $jacocoInit[680] = true;
            connect.setUseCaches(false);
            $jacocoInit[681] = true;
            connect.setInstanceFollowRedirects(true);
            $jacocoInit[682] = true;
            connect.setRequestProperty("accept", "*/*");
            $jacocoInit[683] = true;
            connect.setRequestProperty("connection", "Keep-Alive");
            $jacocoInit[684] = true;
            connect.setConnectTimeout(15000);
            $jacocoInit[685] = true;
            connect.setReadTimeout(30000);
            $jacocoInit[686] = true;
            if ("get".equalsIgnoreCase(method)) {
                $jacocoInit[687] = true;
                connect.setRequestMethod("GET");
                $jacocoInit[688] = true;
            } else {
                connect.setRequestMethod("POST");
                $jacocoInit[689] = true;
                connect.setDoOutput(true);
                $jacocoInit[690] = true;
                if (postObj == null) {
                    $jacocoInit[691] = true;
                } else if (TextUtils.isEmpty(postObj.toString())) {
                    $jacocoInit[692] = true;
                } else {
                    $jacocoInit[693] = true;
                    OutputStream outputStream = connect.getOutputStream();
                    $jacocoInit[694] = true;
                    outputStream.write(postObj.toString().getBytes(StandardCharsets.UTF_8));
                    $jacocoInit[695] = true;
                    outputStream.flush();
                    $jacocoInit[696] = true;
                    outputStream.close();
                    $jacocoInit[697] = true;
                }
            }
            connect.connect();
            $jacocoInit[698] = true;
            // Non-2xx responses are only logged; the stream is read either way
            boolean success = false;
            if (connect.getResponseCode() < 200) {
                $jacocoInit[699] = true;
            } else if (connect.getResponseCode() < 300) {
                $jacocoInit[701] = true;
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js download success");
                $jacocoInit[702] = true;
                success = true;
            } else {
                $jacocoInit[700] = true;
            }
            if (!success) {
                NgWebviewLog.i("UniSDK UniWebView", "[NtUniSdkNgWebview] custom js download failed, url=" + url + ", httpcode=" + connect.getResponseCode());
                $jacocoInit[703] = true;
            }
            inputStream = connect.getInputStream();
        } catch (Exception e) {
            $jacocoInit[705] = true;
            NgWebviewLog.e("UniSDK UniWebView", "Network request submission failed:" + url);
            $jacocoInit[706] = true;
            return null;
        }
        $jacocoInit[704] = true;
        return inputStream;
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        boolean[] $jacocoInit = $jacocoInit();
        NgWebviewLog.e("UniSDK UniWebView", "convertInputStreamToString...");
        if (inputStream == null) {
            $jacocoInit[707] = true;
            NgWebviewLog.e("UniSDK UniWebView", "远程注入失败。。。");
            $jacocoInit[708] = true;
            return "";
        }
        StringBuilder str = new StringBuilder();
        $jacocoInit[709] = true;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            $jacocoInit[710] = true;
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                $jacocoInit[711] = true;
                str.append(line).append("\n");
                $jacocoInit[712] = true;
            }
        } catch (Throwable th) {
            try {
                $jacocoInit[713] = true;
                reader.close();
                $jacocoInit[714] = true;
            } catch (Throwable th2) {
                th.addSuppressed(th2);
                $jacocoInit[715] = true;
            }
            $jacocoInit[716] = true;
            throw th;
        }
        reader.close();
        String sb = str.toString();
        $jacocoInit[717] = true;
        return sb;
    }

    public static String getAppVersionName(Context pContext) {
        boolean[] $jacocoInit = $jacocoInit();
        if (pContext != null) {
            try {
                $jacocoInit[718] = true;
                String versionName = pContext.getPackageManager().getPackageInfo(DeviceUtil.getAppPackageName(pContext), 0).versionName;
                $jacocoInit[719] = true;
                return versionName;
            } catch (PackageManager.NameNotFoundException e) {
                $jacocoInit[720] = true;
                NgWebviewLog.e("UniSDK UniWebView", "getAppVersionName NameNotFoundException: " + e.getMessage());
                $jacocoInit[721] = true;
                return "";
            }
        } else {
            $jacocoInit[722] = true;
            return "";
        }
    }

    public void showWebview() {
        boolean[] $jacocoInit = $jacocoInit();
        setVisibility(0);
        $jacocoInit[723] = true;
    }

    private boolean isApplicationAvilible(String appPackageName) {
        boolean[] $jacocoInit = $jacocoInit();
        PackageInfo packageInfo;
        boolean z;
        try {
            Activity activity = (Activity) getContext();
            $jacocoInit[724] = true;
            packageInfo = activity.getPackageManager().getPackageInfo(appPackageName, 0);
            $jacocoInit[725] = true;
        } catch (Exception e) {
            packageInfo = null;
            $jacocoInit[726] = true;
        }
        if (packageInfo != null) {
            $jacocoInit[727] = true;
            z = true;
        } else {
            z = false;
            $jacocoInit[728] = true;
        }
        $jacocoInit[729] = true;
        return z;
    }

    public void jsCallback(String result, String methodName) {
        String call_js;
        boolean[] $jacocoInit = $jacocoInit();
        if (!this.mWebviewParams.isGmbridge()) {
            $jacocoInit[730] = true;
            return;
        }
        String format = "javascript:typeof %s !== 'undefined' && %s(%s)";
        call_js = String.format(format, methodName, methodName, JSONObject.quote(String.valueOf(result)));
        $jacocoInit[731] = true;
        NgWebviewLog.d("UniSDK UniWebView", "call js  :  %s", call_js);
        if (Build.VERSION.SDK_INT >= 19) {
            $jacocoInit[732] = true;
            evaluateJavascript(call_js, new ValueCallback<String>() {
                private static transient /* synthetic */ boolean[] $jacocoData;

                private static /* synthetic */ boolean[] $jacocoInit() {
                    boolean[] probes = $jacocoData;
                    if (probes != null) {
                        return probes;
                    }
                    boolean[] $jacocoInit = Offline.getProbes(2403183730157493931L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$14", 3);
                    $jacocoData = $jacocoInit;
                    return $jacocoInit;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override // android.webkit.ValueCallback
                public void onReceiveValue(String value) {
                    $jacocoInit()[1] = true;
                }
            });
            $jacocoInit[733] = true;
        } else {
            loadUrl(call_js);
            $jacocoInit[734] = true;
        }
        $jacocoInit[735] = true;
    }
}
