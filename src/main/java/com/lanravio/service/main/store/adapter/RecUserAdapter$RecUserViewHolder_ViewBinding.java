/*
 * Looks up the three views of a RecUserAdapter$RecUserViewHolder under a source view and stores
 * them in its fields, then nulls them on unbind. Each binder serves one holder and can be unbound
 * only once.
 */
package com.lanravio.service.main.store.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class RecUserAdapter$RecUserViewHolder_ViewBinding implements Unbinder {
  private RecUserAdapter$RecUserViewHolder holder;

  public RecUserAdapter$RecUserViewHolder_ViewBinding(RecUserAdapter$RecUserViewHolder holder,
      View source) {
    this.holder = holder;

    holder.userIcon = Utils.findRequiredViewAsType(source, R.id.aaz, "field 'userIcon'", SimpleDraweeView.class);
    holder.userName = Utils.findRequiredViewAsType(source, R.id.aaw, "field 'userName'", TextView.class);
    // userCheckbox must be an AppCompatCheckBox; any other view type under that id makes the
    // lookup throw.
    holder.userCheckbox = Utils.findRequiredViewAsType(source, R.id.aat, "field 'userCheckbox'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    RecUserAdapter$RecUserViewHolder holder = this.holder;
    if (holder == null) {
      // Reached on a second unbind, after the holder reference has been dropped.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.userIcon = null;
    holder.userName = null;
    holder.userCheckbox = null;
  }
}
