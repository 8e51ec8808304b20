/*
 * Builds in code a plain dialog with a localized question and cancel and confirm buttons, and
 * keeps at most one of them showing per instance. The caller supplies both click listeners. A
 * click does not close the dialog, so a listener that wants it gone calls dismiss. After destroy,
 * the instance cannot show again.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;

/**
 * The question asked on a long press of an image: save it, or cancel.
 */
public class SaveImageConfirmDialog {

    /**
     * Cleared by destroy; the builder needs it for every view and for the dialog itself.
     */
    private Context context;
    /**
     * The dialog from the latest show call, or null before the first call and after destroy.
     */
    private Dialog dialog;

    public SaveImageConfirmDialog(Context context) {
        this.context = context;
    }

    public void showOfConfirmAndCancelDialog(View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        // Closes a dialog still showing from an earlier call before building a new one, so
        // repeated long presses do not stack dialogs.
        dismiss();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // 16 dp of padding converted to pixels: at density 3.0 this gives 48 px; the cast
        // truncates any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setTextColor(0xFF333333);
        text.setText(LanguageUtil.getStringForLanguageCode(context, R.string.ng_wv_save_image));
        root.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        Button confirm = new Button(context);
        confirm.setText(LanguageUtil.getStringForLanguageCode(context, R.string.ng_wv_sure));
        confirm.setOnClickListener(onConfirm);
        Button cancel = new Button(context);
        cancel.setText(LanguageUtil.getStringForLanguageCode(context, R.string.ng_wv_cancel));
        cancel.setOnClickListener(onCancel);
        // The button row is horizontal, and cancel is added first, so it sits left of confirm.
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * After this call, showOfConfirmAndCancelDialog throws NullPointerException, because it reads
     * context to build the views.
     */
    public void destroy() {
        dismiss();
        dialog = null;
        context = null;
    }
}
