/*
 * Stand-in for the game engine's native library libGame.so (the engine is a host program and is
 * not rebuilt here). It implements each native method that the Java side declares
 * (com.netease.messiah.MessiahWebView, MessiahWebViewDialog, Photo and
 * com.netease.messiah.gamesdk.base.GameSDKBase) and prints every call on System.out as
 * "engine: name(args)", so the game's side can be followed in runs and tests.
 * Rule of shouldStartLoading: a URL is allowed when it starts with "http://", "https://" or
 * "file://", and refused otherwise (the engine keeps other schemes for itself).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *text)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, sys, outId);
    jclass ps = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, out, println, line);
    (*env)->DeleteLocalRef(env, line);
}

/* prints "engine: name(<pre><text><post>)" */
static void sayCall(JNIEnv *env, const char *name, const char *pre, jstring str, const char *post)
{
    char buf[4096];
    const char *s = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
    snprintf(buf, sizeof buf, "engine: %s(%s%s%s)", name, pre, s ? s : "null", post);
    if (s)
        (*env)->ReleaseStringUTFChars(env, str, s);
    say(env, buf);
}

static void sayTouch(JNIEnv *env, const char *name, jint type, jint id, jfloat x, jfloat y)
{
    char buf[128];
    snprintf(buf, sizeof buf, "engine: %s(%d, %d, %.1f, %.1f)", name, type, id, x, y);
    say(env, buf);
}

static const char *idText(char *buf, size_t n, jint callbackId)
{
    snprintf(buf, n, "%d, ", callbackId);
    return buf;
}

JNIEXPORT void JNICALL Java_com_netease_messiah_MessiahWebView_NativeRegisterClass(JNIEnv *env, jclass cls)
{
    say(env, "engine: MessiahWebView.NativeRegisterClass()");
}

JNIEXPORT jboolean JNICALL Java_com_netease_messiah_MessiahWebView_shouldStartLoading(JNIEnv *env, jclass cls,
        jint callbackId, jstring url)
{
    char buf[4096];
    const char *s = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    jboolean allow = s && (strncmp(s, "http://", 7) == 0 || strncmp(s, "https://", 8) == 0
            || strncmp(s, "file://", 7) == 0);
    snprintf(buf, sizeof buf, "engine: shouldStartLoading(%d, %s) -> %s", callbackId, s ? s : "null",
            allow ? "true" : "false");
    if (s)
        (*env)->ReleaseStringUTFChars(env, url, s);
    say(env, buf);
    return allow;
}

JNIEXPORT void JNICALL Java_com_netease_messiah_MessiahWebView_onTouch(JNIEnv *env, jclass cls,
        jint type, jint id, jfloat x, jfloat y)
{
    sayTouch(env, "onTouch", type, id, x, y);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_MessiahWebView_onJsCallback(JNIEnv *env, jclass cls,
        jint callbackId, jstring url)
{
    char pre[32];
    sayCall(env, "onJsCallback", idText(pre, sizeof pre, callbackId), url, "");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_MessiahWebView_didFinishLoading(JNIEnv *env, jclass cls,
        jint callbackId, jstring url)
{
    char pre[32];
    sayCall(env, "didFinishLoading", idText(pre, sizeof pre, callbackId), url, "");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_MessiahWebView_didFailLoading(JNIEnv *env, jclass cls,
        jint callbackId, jstring url)
{
    char pre[32];
    sayCall(env, "didFailLoading", idText(pre, sizeof pre, callbackId), url, "");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_MessiahWebViewDialog_onTouchExt(JNIEnv *env, jclass cls,
        jint type, jint id, jfloat x, jfloat y)
{
    sayTouch(env, "onTouchExt", type, id, x, y);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Photo_NativeRegisterClass(JNIEnv *env, jclass cls)
{
    say(env, "engine: Photo.NativeRegisterClass()");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Photo_OnGetPhotoPathCallback(JNIEnv *env, jclass cls,
        jstring path, jint w, jint h)
{
    char post[64];
    snprintf(post, sizeof post, ", %d, %d", w, h);
    sayCall(env, "OnGetPhotoPathCallback", "", path, post);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_gamesdk_base_GameSDKBase_nativeOnGameSDKCallback(JNIEnv *env, jclass cls,
        jstring className, jstring result)
{
    char pre[512];
    const char *s = className ? (*env)->GetStringUTFChars(env, className, NULL) : NULL;
    snprintf(pre, sizeof pre, "%s, ", s ? s : "null");
    if (s)
        (*env)->ReleaseStringUTFChars(env, className, s);
    sayCall(env, "onGameSDKCallback", pre, result, "");
}
