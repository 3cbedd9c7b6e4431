/*
 * Records the tapped row index in MyOrderActivity.position, the same field MyOrderHandler and
 * SearchOrderHandler read to find the chosen order.
 */
package com.calnolor.cj.activity;

import android.view.View;
import android.widget.AdapterView;

final class MyOrderItemClickListener implements AdapterView.OnItemClickListener {
	private final MyOrderActivity activity;

	MyOrderItemClickListener(MyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent,
			View view, int position, long id) {
		this.activity.position = position;
	}
}
