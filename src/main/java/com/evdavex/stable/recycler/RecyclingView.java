/*
 * Subclasses RecyclerView only to offer a few library methods under the names the list uses, each
 * a direct call, and to tint the overscroll glow. It keeps no state of its own.
 */
package com.evdavex.stable.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

/**
 * The list's recycler: the support library's RecyclerView with the members the list calls under
 * its own names.
 */
public class RecyclingView extends RecyclerView {

  public RecyclingView(Context context) {
    super(context);
  }

  public RecyclingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setFixedSize(boolean fixed) {
    setHasFixedSize(fixed);
  }

  public void addScrollListener(OnScrollListener listener) {
    addOnScrollListener(listener);
  }

  public void removeScrollListener(OnScrollListener listener) {
    removeOnScrollListener(listener);
  }

  /**
   * Colours the glow drawn when the list is pulled past an edge (the host's edge colour).
   */
  protected void applyOverScroll(final int color) {
    // Installs a new factory in place of any factory set before.
    setEdgeEffectFactory(new EdgeEffectFactory() {
      @Override
      protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
        // Each edge that the recycler asks for gets its own EdgeEffect, all tinted with the same
        // colour, and direction is ignored.
        EdgeEffect effect = new EdgeEffect(view.getContext());
        effect.setColor(color);
        return effect;
      }
    });
  }
}
