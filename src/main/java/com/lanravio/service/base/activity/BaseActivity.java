package com.lanravio.service.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.base.PurchaseFlow;

/**
 * Base of the app's activities: screen helpers and the Google Play purchase of an offer.
 */
public class BaseActivity extends AppCompatActivity {

    /** The Play Billing flow; its onPurchasesUpdated is the listener billing calls. */
    protected PurchaseFlow purchaseFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseFlow = new PurchaseFlow(this, this::onPayResult, "");
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Colours the status bar; a transparent colour lets the layout draw under it. darkIcons asks
     * for dark status bar icons on a light colour.
     */
    public void setStatusBar(boolean darkIcons, String color) {
        Window window = getWindow();
        int statusColor = Color.parseColor(color);
        int flags = window.getDecorView().getSystemUiVisibility();
        if (Color.alpha(statusColor) == 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(statusColor);
    }

    /** Dims the window behind a popup. */
    public void dimBackground() {
        setWindowAlpha(0.5f);
    }

    public void restoreBackground() {
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Whether the user has bound an e-mail address (the flag the settings load stores). */
    public boolean ifBindEmail() {
        return (boolean) SpUtils.get(this, "SP_IF_BIND_EMAIL", false);
    }

    /**
     * Buys the store product skuId through Google Play. The purchase comes back through
     * onPayResult; a cancelled purchase posts "purchase_cancelled", any other failure
     * "purchase_item_unavailable" on EventBus.
     */
    public void startPurchase(String skuId, String offerType, String price) {
        purchaseFlow.start(this, skuId, offerType, price);
    }

    /**
     * A bought purchase: data carries "offerType", "originalJson" and "signature"; requestCode is
     * the billing response code (BillingResponseCode.OK); price is the price given to
     * startPurchase, orderId the store order id, offerId the store product id.
     */
    protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseFlow != null) {
            purchaseFlow.end();
        }
    }
}
