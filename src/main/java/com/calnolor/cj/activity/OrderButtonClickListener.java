/*
 * Forwards clicks on OrderActivity's button to subscribe(), which sends the order for the selected
 * item.
 */
package com.calnolor.cj.activity;

import android.view.View;

final class OrderButtonClickListener implements View.OnClickListener {
	private final OrderActivity activity;

	OrderButtonClickListener(OrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.subscribe();
	}
}
