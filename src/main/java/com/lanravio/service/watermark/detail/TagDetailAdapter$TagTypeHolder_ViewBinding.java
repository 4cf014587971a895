/*
 * Fills a TagTypeHolder's copy icon, content text and title text from its row view by id, and
 * clears those three fields on unbind.
 */
package com.lanravio.service.watermark.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class TagDetailAdapter$TagTypeHolder_ViewBinding implements Unbinder {
  private TagDetailAdapter.TagTypeHolder target;

  public TagDetailAdapter$TagTypeHolder_ViewBinding(TagDetailAdapter.TagTypeHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception that names the field if the row layout lacks the id or
    // holds a different view type.
    target.ivCopy = Utils.findRequiredViewAsType(source, R.id.qj, "field 'ivCopy'", ImageView.class);
    target.tvTagContent = Utils.findRequiredViewAsType(source, R.id.a_s, "field 'tvTagContent'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.a_y, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TagDetailAdapter.TagTypeHolder target = this.target;
    // target is nulled on the first unbind, so calling it again throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCopy = null;
    target.tvTagContent = null;
    target.tvTitle = null;
  }
}
