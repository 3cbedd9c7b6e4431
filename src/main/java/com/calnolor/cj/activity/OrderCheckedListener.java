/*
 * Copies the checked radio id into OrderActivity.selectedIndex; onCreate gives each button its
 * list index as id, so the two match.
 */
package com.calnolor.cj.activity;

import android.widget.RadioGroup;

final class OrderCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final OrderActivity activity;

	OrderCheckedListener(OrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.selectedIndex = checkedId;
	}
}
