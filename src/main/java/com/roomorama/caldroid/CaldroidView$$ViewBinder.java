/*
 * Binds a CaldroidView's child views to its fields after inflation and clears them again on
 * unbind. bind looks up each view by its layout id through the Finder, which fails with the quoted
 * field description when a view is absent, and casts it to the field's type. unbind sets the same
 * seven fields back to null. CaldroidView's onFinishInflate triggers bind through
 * ButterKnife.bind, so these fields are null before that point.
 */
package com.roomorama.caldroid;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvidor.calendar.R;

public class CaldroidView$$ViewBinder<T extends CaldroidView> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weekday_gridview, "field 'mWeekdayView'");
    target.mWeekdayView = finder.castView(view, R.id.weekday_gridview, "field 'mWeekdayView'");
    view = finder.findRequiredView(source, R.id.months_infinite_pager, "field 'mMonthViewPager'");
    target.mMonthViewPager = finder.castView(view, R.id.months_infinite_pager, "field 'mMonthViewPager'");
    view = finder.findRequiredView(source, R.id.weeks_infinite_pager, "field 'mWeekViewPager'");
    target.mWeekViewPager = finder.castView(view, R.id.weeks_infinite_pager, "field 'mWeekViewPager'");
    view = finder.findRequiredView(source, R.id.months_pager_container, "field 'mMonthContainer'");
    target.mMonthContainer = finder.castView(view, R.id.months_pager_container, "field 'mMonthContainer'");
    view = finder.findRequiredView(source, R.id.week_pager_container, "field 'mWeekContainer'");
    target.mWeekContainer = finder.castView(view, R.id.week_pager_container, "field 'mWeekContainer'");
    view = finder.findRequiredView(source, R.id.month_date_footer, "field 'mMonthDateFooter'");
    // The footer fields are declared as plain View, so no cast is needed.
    target.mMonthDateFooter = view;
    view = finder.findRequiredView(source, R.id.week_date_footer, "field 'mWeekDateFooter'");
    target.mWeekDateFooter = view;
  }

  @Override  public void unbind(T target) {
    target.mWeekdayView = null;
    target.mMonthViewPager = null;
    target.mWeekViewPager = null;
    target.mMonthContainer = null;
    target.mWeekContainer = null;
    target.mMonthDateFooter = null;
    target.mWeekDateFooter = null;
  }
}
