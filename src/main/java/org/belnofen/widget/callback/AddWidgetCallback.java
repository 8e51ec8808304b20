/*
 * Both outcomes carry the same fields: the context, the widget's appId and style, and a code with
 * a message.
 */
package org.belnofen.widget.callback;

import android.content.Context;

/**
 * Told once whether a widget asked for with AppUtil.registerCallback was added (200) or the wait
 * timed out (202).
 */
public interface AddWidgetCallback {

  void onSuccess(Context context, String appId, String style, int code, String msg);

  void onFail(Context context, String appId, String style, int code, String msg);
}
