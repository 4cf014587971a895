/*
 * Builds a limited-offer dialog entirely in code and reports the purchase tap to a listener.
 * setup() creates a rounded white card of four stacked text views and a full-width button, keeping
 * the text views in fields. setData() only writes strings into those fields, so it throws a
 * NullPointerException if setup() has not run. The button dismisses the dialog and then calls
 * whatever listener is set at tap time, so setOnConfirmListener may be called before or after
 * setup().
 */
package com.lanravio.service.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A limited-time offer: title, amount, discount and price, with a button that confirms the
 * purchase. Call {@link #setup()} before {@link #setData}.
 */
public class LimitOfferDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private TextView titleView;
    private TextView countView;
    private TextView discountView;
    private TextView priceView;
    private OnConfirmListener onConfirmListener;

    public LimitOfferDialog(Context context) {
        super(context);
    }

    /**
     * Builds the dialog's views.
     */
    public void setup() {
        Context context = getContext();
        // dp values are scaled by the screen density: at density 2 the 24dp padding becomes 48
        // pixels and the corner radius 32 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(16 * density);
        root.setBackground(background);

        // The call order fixes the top-to-bottom order: title, amount, discount, price, then the
        // button.
        titleView = addText(root, 18, Color.parseColor("#FF212121"), true);
        countView = addText(root, 32, Color.parseColor("#FFFF4081"), true);
        discountView = addText(root, 14, Color.parseColor("#FFE53935"), false);
        priceView = addText(root, 16, Color.parseColor("#FF616161"), false);

        Button confirm = new Button(context);
        confirm.setText("Buy Now");
        confirm.setOnClickListener(v -> {
            // The dialog is closed before the listener runs; without a listener the tap only
            // closes it.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (16 * density);
        root.addView(confirm, params);

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the card's rounded corners show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Appends a centred, wrap-sized text view to root, bold only when asked, and returns it for
     * setData to fill.
     */
    private TextView addText(LinearLayout root, int sizeSp, int color, boolean bold) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        if (bold) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        root.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * Fills the views built by {@link #setup()}. {@code discount} is a percentage.
     */
    public void setData(String buyCount, String title, String price, int discount) {
        titleView.setText(title);
        // For buyCount "500" and discount 30 the views read "+500" and "30% OFF"; title and price
        // are shown as given.
        countView.setText("+" + buyCount);
        discountView.setText(discount + "% OFF");
        priceView.setText(price);
    }

    /**
     * Called after the dialog closes from a tap on its button.
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
