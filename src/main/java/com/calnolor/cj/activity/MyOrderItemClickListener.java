package com.calnolor.cj.activity;

import android.view.View;
import android.widget.AdapterView;

final class MyOrderItemClickListener implements AdapterView.OnItemClickListener {
	private final MyOrderActivity activity;

	MyOrderItemClickListener(MyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		this.activity.position = paramInt;
	}
}
