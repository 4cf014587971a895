package com.lanravio.service.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.bean.reponse.CouponInfo;

/**
 * The start dialog of the settings (AppDataManager.getAppDialog(), the coupon the user got): shows the
 * coupon's value, "+50" for a "pcs" coupon or "+50%" for a "pct" one, and closes on OK.
 */
public class AppDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CouponInfo coupon = AppDataManager.getInstance().getAppDialog();
        if (coupon == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_app_dialog);
        TextView value = findViewById(R.id.app_dialog_value);
        value.setText("+" + coupon.getValue() + ("pct".equals(coupon.getType()) ? "%" : ""));
        findViewById(R.id.app_dialog_ok).setOnClickListener(v -> finish());
    }
}
