/*
 * Butter Knife binder that looks up BToolbar's title text view and drop-down image by id and
 * assigns them to its fields. Unbind nulls both fields.
 */
package com.android.calendar;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvidor.calendar.R;

// Generated code from Butter Knife. Do not modify!
public class BToolbar$$ViewBinder<T extends BToolbar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent; the quoted field description goes into that
    // error message.
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'mActionBarTitleTextView'");
    target.mActionBarTitleTextView = finder.castView(view, R.id.actionbar_title, "field 'mActionBarTitleTextView'");
    view = finder.findRequiredView(source, R.id.title_dropdown, "field 'mDatePickerToggleImage'");
    target.mDatePickerToggleImage = finder.castView(view, R.id.title_dropdown, "field 'mDatePickerToggleImage'");
  }

  @Override public void unbind(T target) {
    target.mActionBarTitleTextView = null;
    target.mDatePickerToggleImage = null;
  }
}
