/*
 * Binds the like view, controller, cover image and live icon of a video row into a
 * VideoAdapter.VideoViewHolder's fields. unbind nulls all four fields and detaches the holder.
 */
package com.quavonex.panoramiclive.video.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.video.view.ControllerView;
import com.quavonex.panoramiclive.video.view.LikeView;

public class VideoAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private VideoAdapter.VideoViewHolder target;

  public VideoAdapter$VideoViewHolder_ViewBinding(VideoAdapter.VideoViewHolder target,
      View source) {
    this.target = target;

    target.likeView = Utils.findRequiredViewAsType(source, R.id.likeview, "field 'likeView'", LikeView.class);
    target.controllerView = Utils.findRequiredViewAsType(source, R.id.controller, "field 'controllerView'", ControllerView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.live = Utils.findRequiredViewAsType(source, R.id.live, "field 'live'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoAdapter.VideoViewHolder target = this.target;
    // Calling unbind twice throws, since the target reference is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.likeView = null;
    target.controllerView = null;
    target.ivCover = null;
    target.live = null;
  }
}
