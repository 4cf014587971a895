/*
 * Fills a MeituHolder's main image, share icon and delete icon from its row view by id, and clears
 * those fields on unbind.
 */
package com.lanravio.service.watermark.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class CreationAdapter$MeituHolder_ViewBinding implements Unbinder {
  private CreationAdapter$MeituHolder target;

  public CreationAdapter$MeituHolder_ViewBinding(CreationAdapter$MeituHolder target,
      View source) {
    this.target = target;

    // The main image must be a Fresco SimpleDraweeView. A missing id or a different view class
    // makes the lookup throw, naming the field.
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.v4, "field 'mainImage'", SimpleDraweeView.class);
    target.shareImage = Utils.findRequiredViewAsType(source, R.id.a3l, "field 'shareImage'", ImageView.class);
    target.delImage = Utils.findRequiredViewAsType(source, R.id.ik, "field 'delImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    CreationAdapter$MeituHolder target = this.target;
    // Clearing target first makes any later unbind call throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImage = null;
    target.shareImage = null;
    target.delImage = null;
  }
}
