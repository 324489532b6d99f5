/*
 * Holds one ad row of a RecyclerView and keeps that row's adFrame container for the code that
 * binds it.
 */
package vide.video.maker.editor.gallary.models.ad;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import vide.video.maker.editor.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
  public FrameLayout adFrame;

  public AdViewHolder(View view) {
    super(view);
    adFrame = view.findViewById(R.id.adFrame);
  }
}
