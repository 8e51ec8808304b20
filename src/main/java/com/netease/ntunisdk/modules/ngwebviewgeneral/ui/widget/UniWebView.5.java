package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通用 WebView 封装类
 */
public class UniWebView extends WebView {

    //文件选择器结果是否交给 html 处理
    public static boolean mPickImgByHtml = false;

    /**
     * webview 对象的相关参数
     */
    WebViewConfig mWebviewParams;

    /**
     * 用于相机权限
     */
    PermissionRequest cameraRequest;

    /**
     * 用于活体校验
     */
    public void enterTrtcFaceVerify() {
        NgWebviewLog.d("UniSDK UniWebView", "enterTrtcFaceVerify...");
        // On Lollipop and older this returns with no grant and no back navigation.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            return;
        }
        // Only origins accepted by one of the three checks below get every requested resource
        // granted. Any other origin is neither granted nor denied by this method.
        if(cameraRequest != null && cameraRequest.getOrigin() != null){
            //如果是腾讯、YD或自定义活体页面，需要授予相机权限
            if(WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(cameraRequest.getOrigin().toString())){
                cameraRequest.grant(cameraRequest.getResources());
                cameraRequest.getOrigin();
            }else if(WBH5FaceVerifySDK.getInstance().isYDH5FaceVerify(cameraRequest.getOrigin().toString())){
                cameraRequest.grant(cameraRequest.getResources());
                cameraRequest.getOrigin();
            }else if(WBH5FaceVerifySDK.getInstance().isCustomFaceVerify(cameraRequest.getOrigin().toString(),mWebviewParams.getCustomFaceVerifyUrl())){
                cameraRequest.grant(cameraRequest.getResources());
                cameraRequest.getOrigin();
            }
        }else {
            NgWebviewLog.d("UniSDK UniWebView", "enterTrtcFaceVerify request==null");
            // With no stored request, the page goes back one history entry if there is one.
            // Otherwise it stays where it is.
            if( canGoBack() == true ){
                goBack();
            }
        }

    }


    /**
     * @param acceptType 选择的文件类型
     */
    final void showFileChooser(String acceptType) {
        NgWebviewLog.d("UniSDK UniWebView", "showFileChooser acceptType: " + acceptType);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //类型统一设置为所有类型 */*，acceptType 不为空时作为 MIME_TYPES 附加
        if (TextUtils.isEmpty(acceptType)) {
            intent.setType("*/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptType);
        }
        Activity act = this.getActivityFromView(this);
        if (act == null) {
            return;
        }
        try {
            //326：html 文件选择器，323：普通文件选择器
            HookManager.startActivityForResult(act, intent, mPickImgByHtml == true ? 326
                                                                                      : 323);
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK UniWebView", "showFileChooser Exception: " + e.getMessage());
        }
    }

    /**
     * @param acceptTypes     选择的文件类型
     * @param isMultipleChooser 是否可选取多文件
     */
    final void showFileMultipleChooser(String[] acceptTypes, boolean isMultipleChooser) {
        NgWebviewLog.d("UniSDK UniWebView", "showFileMultipleChooser...");
        NgWebviewLog.d("UniSDK UniWebView", "acceptTypes: ");
        for (String acceptType : acceptTypes) {
            NgWebviewLog.d("UniSDK UniWebView", acceptType);
        }
        NgWebviewLog.d("UniSDK UniWebView", "isMultipleChooser: " + isMultipleChooser);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //类型统一设置为所有类型 */*，acceptTypes 不为空时作为 MIME_TYPES 附加
        if (acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])) {
            intent.setType("*/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
        }

        Activity act = this.getActivityFromView(this);
        if (act == null) {
            return;
        }

        // Single selection here always uses 326, whatever mPickImgByHtml is set to.
        if (isMultipleChooser == false) {
            try {
                //326：html 文件选择器
                HookManager.startActivityForResult(act, intent, 326);
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK UniWebView", "startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER_HTML) Exception: " + e.getMessage());
            }
            return;
        }

        try {
            // EXTRA_ALLOW_MULTIPLE is set only on this path, so it is always true here.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultipleChooser);
            //327：html 多文件选择器
            HookManager.startActivityForResult(act, intent, 327);
        }catch (Exception e){
            NgWebviewLog.e("UniSDK UniWebView", "startActivityForResult(intent, REQUEST_CODE_FILE_MULTIPLE_CHOOSER_HTML) Exception: " + e.getMessage());
        }
    }




    /**
     * 从 view 的 context 链中查找所在的 Activity
     */
    private Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Each pass peels one wrapper layer. The loop ends at the first context that is not a
        // ContextWrapper and returns null, so a view built on a plain application context never
        // finds an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    /**
     * 以js方法调用，并传递参数
     */
    public void evaluateJavascript(String method, String params) {
        NgWebviewLog.d("UniSDK UniWebView", "evaluateJavascript method:" + method + ",params:" + params);
        // mWebviewParams must be non-null before any script is evaluated.
        if (mWebviewParams.isIndependentWebview()) {
            NgWebviewLog.i("UniSDK UniWebView", "onJsBridgeCall, name:" + method + ", param:" + params);
        }

        if (!TextUtils.isEmpty(method)) {
            // params is inserted as is, so it must already be a valid JS argument list. For
            // example, method "onLogin" with params "1,'a'" gives "javascript:onLogin(1,'a')".
            String functionStr = "javascript:" + method + "()";
            if (!TextUtils.isEmpty(params)) {
                functionStr = "javascript:" + method + "(" + params + ")";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //android 4.4 以上兼容写法
                super.evaluateJavascript(functionStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Exceptions from the notification are logged here instead of escaping
                        // into the WebView callback.
                        try {
                            NgWebviewLog.d("UniSDK UniWebView", "value:" + value);
                            if (mUniSDKWebviewCallback != null) {
                                //通知使用方 js 已执行
                                mUniSDKWebviewCallback.handleOnEvaluateJavascript(method, params);
                            }
                        }catch (Exception e){
                            NgWebviewLog.e("UniSDK UniWebView","evaluateJavascript onReceiveValue Exception: " + e.getMessage());
                        }
                    }
                });
            } else {
                //android 4.4 以下兼容写法
                super.loadUrl(functionStr);
            }
        } else {
            NgWebviewLog.e("UniSDK UniWebView","evaluateJavascript method null");
        }
    }

    /**
     * read js by file name
     */
    final String getJS(Context context, String fileName) {
        NgWebviewLog.d("UniSDK UniWebView", "getJS, fileName=" + fileName);
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // Local file paths are read from the filesystem. Any other name is opened as an asset
            // path.
            if (UriUtil.isLocalFile(fileName)) {
                inputStream = new FileInputStream(fileName);
            } else {
                inputStream = context.getAssets().open(fileName);
            }
            outputStream = new ByteArrayOutputStream();
            // A 5000-byte file takes three reads (2048 + 2048 + 904) before read returns -1.
            final byte[] buffer = new byte[2048]; //2k
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // The bytes are decoded with the platform default charset.
            return outputStream.toString();
        } catch (IOException e) {
            NgWebviewLog.d("UniSDK UniWebView", "getJS catch IOException: " + e.getMessage());
        } finally {
                // Each close has its own try, so a failure closing one stream still lets the other
                // be closed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        NgWebviewLog.d("UniSDK UniWebView", "getJS outputStream.close() finally IOException: " + e.getMessage());
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        NgWebviewLog.d("UniSDK UniWebView", "getJS inputStream.close() finally IOException: " + e.getMessage());
                    }
                }
        }
        // Any IOException, including a missing file, ends here. Callers must handle a null result.
        return null;
    }

}
