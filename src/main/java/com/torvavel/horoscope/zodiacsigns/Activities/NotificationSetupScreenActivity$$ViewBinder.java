/*
 * Connects NotificationSetupScreenActivity's annotated fields to views in its layout. bind looks
 * up each required view by id from source, casts it to the field's type and assigns it. The ok,
 * add, cancel and close buttons all send clicks through a DebouncingOnClickListener to the single
 * ButtonAction method, which tells them apart by view id. The close button gets only a listener
 * and no field. unbind sets every field back to null but leaves the click listeners on the views.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.torvavel.horoscope.zodiacsigns.R;
import com.etsy.android.grid.StaggeredGridView;

/**
 * Bound to T, a subtype of NotificationSetupScreenActivity, so the package-visible fields and
 * ButtonAction can be reached directly.
 */
public class NotificationSetupScreenActivity$$ViewBinder<T extends com.torvavel.horoscope.zodiacsigns.Activities.NotificationSetupScreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error when the id is absent; the quoted text names the field
    // or method in that error message.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.grid_view_noti, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view_noti, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.layout_list, "field 'listLayout'");
    target.listLayout = finder.castView(view, R.id.layout_list, "field 'listLayout'");
    view = finder.findRequiredView(source, R.id.layout_setting, "field 'gridLayout'");
    target.gridLayout = finder.castView(view, R.id.layout_setting, "field 'gridLayout'");
    // The same view both fills okButton and receives the click listener, so a single lookup serves
    // both bindings.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'okButton' and method 'ButtonAction'");
    target.okButton = finder.castView(view, R.id.btn_ok, "field 'okButton'");
    // DebouncingOnClickListener drops a click that arrives while a previous click is still being
    // handled, which guards ButtonAction against rapid double taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ButtonAction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_add, "field 'addButton' and method 'ButtonAction'");
    target.addButton = finder.castView(view, R.id.btn_add, "field 'addButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ButtonAction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'cancelButton' and method 'ButtonAction'");
    target.cancelButton = finder.castView(view, R.id.btn_cancel, "field 'cancelButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ButtonAction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.time_picker, "field 'timePicker'");
    target.timePicker = finder.castView(view, R.id.time_picker, "field 'timePicker'");
    // No field is declared for btn_close, so only the click handler is attached.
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

  /**
   * Only the fields are cleared; a finished activity is not the only possible caller, so touching
   * the fields after unbind gives null.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.mGridView = null;
    target.listLayout = null;
    target.gridLayout = null;
    target.okButton = null;
    target.addButton = null;
    target.cancelButton = null;
    target.timePicker = null;
  }
}
