/*
 * Looks up the eight views HomeActivity uses by id and stores them in its fields when bound. On
 * unbind it sets those fields back to null, so the activity stops holding the views.
 */
package com.lanravio.service.watermark.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field when the id is missing
        // or the view has another type, so a layout mismatch shows up at bind time.
        target.rvWaterMark = Utils.findRequiredViewAsType(source, R.id.a21, "field 'rvWaterMark'", RecyclerView.class);
        target.coinWrapper = Utils.findRequiredViewAsType(source, R.id.u1, "field 'coinWrapper'", RelativeLayout.class);
        target.tvCoinNum = Utils.findRequiredViewAsType(source, R.id.a9c, "field 'tvCoinNum'", NumberAnimTextView.class);
        target.ivVip = Utils.findRequiredViewAsType(source, R.id.rf, "field 'ivVip'", ImageView.class);
        target.edtWaterMark = Utils.findRequiredViewAsType(source, R.id.jy, "field 'edtWaterMark'", EditText.class);
        target.btnExport = Utils.findRequiredViewAsType(source, R.id.e2, "field 'btnExport'", Button.class);
        target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.q8, "field 'ivPhoto'", ImageView.class);
        // This id comes from the picture library's resources, so the layout must contain a view
        // carrying that library id.
        target.back = Utils.findRequiredViewAsType(source, com.luck.picture.lib.R.id.back, "field 'back'", ImageView.class);
    }

    @Override
    public void unbind() {
        HomeActivity target = this.target;
        // Clearing target first makes a repeated unbind throw instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvWaterMark = null;
        target.coinWrapper = null;
        target.tvCoinNum = null;
        target.ivVip = null;
        target.edtWaterMark = null;
        target.btnExport = null;
        target.ivPhoto = null;
        target.back = null;
    }
}
