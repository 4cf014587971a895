package com.lanravio.service.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Plain alert dialogs: a message, a yes/cancel question, and a question with an input field.
 */
public final class DialogUtils {

    /** Gets the text of the input field when the user confirms. */
    public interface DialogCallback {
        void onResult(String result);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private DialogUtils() {
    }

    /** A message with one button that closes it. */
    public static void showMessageDialog(Context context, String message, String buttonText) {
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    /** A question answered by the yes button or by cancel. */
    public static void showConfirmDialog(Context context, String message, String yesText, ConfirmListener listener) {
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yesText, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    /**
     * A question with an input field that starts with {@code defaultInput}; the yes button hands
     * the text of the field to the callback, cancel closes the dialog.
     */
    public static void showConfirm(Context context, String title, String content, String yesText,
                                   String defaultInput, DialogCallback callback) {
        if (!canShow(context)) {
            return;
        }
        EditText input = new EditText(context);
        input.setSingleLine(true);
        if (defaultInput != null) {
            input.setText(defaultInput);
            input.setSelection(defaultInput.length());
        }
        LinearLayout container = new LinearLayout(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, 0, padding, 0);
        container.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setView(container)
                .setPositiveButton(yesText, (dialog, which) -> callback.onResult(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A dialog needs a live context: none, or a finishing activity, shows nothing. */
    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
