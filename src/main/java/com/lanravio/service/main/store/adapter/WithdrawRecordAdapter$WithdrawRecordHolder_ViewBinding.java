/*
 * Fills the five view fields of a WithdrawRecordAdapter$WithdrawRecordHolder from a source view
 * and nulls them on unbind, which works once per binder.
 */
package com.lanravio.service.main.store.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class WithdrawRecordAdapter$WithdrawRecordHolder_ViewBinding implements Unbinder {
  private WithdrawRecordAdapter$WithdrawRecordHolder holder;

  public WithdrawRecordAdapter$WithdrawRecordHolder_ViewBinding(WithdrawRecordAdapter$WithdrawRecordHolder holder,
      View source) {
    this.holder = holder;

    // A missing or wrongly typed view throws during construction, with the field's name in the
    // message.
    holder.whithdrawTime = Utils.findRequiredViewAsType(source, R.id.acs, "field 'whithdrawTime'", TextView.class);
    holder.userName = Utils.findRequiredViewAsType(source, R.id.aaw, "field 'userName'", TextView.class);
    holder.money = Utils.findRequiredViewAsType(source, R.id.w1, "field 'money'", TextView.class);
    // In this file the imported R is the app's, so the button id is written as
    // com.facebook.R.id.button to match the id the holder declares.
    holder.button = Utils.findRequiredViewAsType(source, com.facebook.R.id.button, "field 'button'", Button.class);
    holder.userIcon = Utils.findRequiredViewAsType(source, R.id.aaz, "field 'userIcon'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    WithdrawRecordAdapter$WithdrawRecordHolder holder = this.holder;
    // A null holder means the bindings were already cleared; throwing makes a double unbind
    // visible instead of letting it pass unnoticed.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.whithdrawTime = null;
    holder.userName = null;
    holder.money = null;
    holder.button = null;
    holder.userIcon = null;
  }
}
