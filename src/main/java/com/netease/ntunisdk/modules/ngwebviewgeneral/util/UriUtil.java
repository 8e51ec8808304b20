/*
 * Static, stateless helpers for URL and file checks: reading query parameters, testing for an http
 * or https scheme, taking the image extension from a data URI header, checking that a path exists,
 * and asking a content resolver whether a URI is an image.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriUtil {
    public static String getQueryParameter(@NonNull Uri uri, @NonNull String key)
    {
        try
        {
            // An exception, such as the one Android raises for an opaque URI like "mailto:x", is
            // logged and turned into null; a missing key also gives null.
            return uri.getQueryParameter(key);
        } catch (Exception e)
        {
            NgWebviewLog.e("UriUtil", "getQueryParameter Exception : " + e.getMessage());
            return null;
        }
    }

    public static String getQueryParameter(@NonNull String sUri, @NonNull String key)
    {
        try
        {
            Uri uri = Uri.parse(sUri);
            return uri.getQueryParameter(key);
        } catch (Exception e)
        {
            NgWebviewLog.e("UriUtil", "getQueryParameter Exception : " + e.getMessage());
            return null;
        }
    }

    public static boolean isHttpOrHttps(String url)
    {
        try
        {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // A relative URL has a null scheme, which matches neither string, so it gives false.
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        } catch (URISyntaxException e)
        {
            return false;
        }
    }

    // 解析图片格式的函数
    public static String extractImageFormat(String base64String)
    {
        // 匹配模式
        String pattern = "data:image/([^;]+);base64,";

        // 创建正则表达式对象
        Pattern regex = Pattern.compile(pattern);

        // 创建匹配器对象
        Matcher matcher = regex.matcher(base64String);

        // 查找匹配内容
        if(matcher.find())
        {
            // 获取匹配的图片格式
            // For "data:image/png;base64,..." this returns ".png".
            return ".".concat(matcher.group(1));
        }

        // Null when no "data:image/...;base64," header is found, e.g. bare base64 text.
        return null;
    }

    public static boolean isLocalFile(@NonNull String filePath)
    {
        File file = new File(filePath);

        // 检查文件是否存在
        if (file.exists())
        {
            // Any existing path counts, directories included.
            return true;
        }

        return false;
    }


    public static boolean isImageUri(Context context, Uri uri)
    {
        String mimeType = context.getContentResolver().getType(uri);

        if (mimeType == null)
        {
            return false; // 无法确定 MIME 类型
        }

        // For example, "image/jpeg" gives true and "video/mp4" gives false.
        return mimeType.startsWith("image/");
    }

}
