/*
 * Binds LoveCompatibleSelectScreenActivity's views. bind looks up the grid, the love-match text
 * and the sign image by id and stores them in the target's fields. It then routes close-button
 * taps to ButtonAction through a debouncing listener that drops rapid repeat taps. unbind clears
 * the three fields but leaves the listener in place.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torvavel.horoscope.zodiacsigns.R;
import com.etsy.android.grid.StaggeredGridView;

public class LoveCompatibleSelectScreenActivity$$ViewBinder<T extends LoveCompatibleSelectScreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with a message naming the field or method if the id is absent
    // from the layout.
    view = finder.findRequiredView(source, R.id.grid_view_noti, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view_noti, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.txt_love_match, "field 'loveMatchText'");
    target.loveMatchText = finder.castView(view, R.id.txt_love_match, "field 'loveMatchText'");
    view = finder.findRequiredView(source, R.id.image_sign, "field 'signImage'");
    target.signImage = finder.castView(view, R.id.image_sign, "field 'signImage'");
    view = finder.findRequiredView(source, R.id.btn_close, "method 'ButtonAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ButtonAction(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.loveMatchText = null;
    target.signImage = null;
  }
}
