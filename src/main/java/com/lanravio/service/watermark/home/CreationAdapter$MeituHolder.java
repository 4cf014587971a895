/*
 * A row holder for a creation list with a main image, a share icon and a delete icon. Its three
 * fields are filled by CreationAdapter$MeituHolder_ViewBinding.
 */
package com.lanravio.service.watermark.home;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

class CreationAdapter$MeituHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.v4)
  SimpleDraweeView mainImage;

  @BindView(R.id.a3l)
  ImageView shareImage;

  @BindView(R.id.ik)
  ImageView delImage;

  /**
   * Only hands the row view to RecyclerView.ViewHolder. No binding happens here.
   */
  protected CreationAdapter$MeituHolder(View itemView) {
    super(itemView);
  }
}
