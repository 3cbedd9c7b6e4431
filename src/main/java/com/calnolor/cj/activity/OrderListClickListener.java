/*
 * Turns clicks on a row's icon or button into handler messages, what 1 for the icon and 2 for the
 * button, with the clicked view as obj; views with other ids send nothing.
 */
package com.calnolor.cj.activity;

import android.view.View;

import com.calnolor.net.R;

final class OrderListClickListener
implements View.OnClickListener
{
 private final OrderListAdapter adapter;
OrderListClickListener(OrderListAdapter adapter)
{
  this.adapter = adapter;
}

@Override
public final void onClick(View view)
{
  if (view.getId() == R.id.myorder_icon)
    this.adapter.handler.sendMessage(this.adapter.handler.obtainMessage(1, view));
  else if (view.getId() == R.id.my_order_button)
    this.adapter.handler.sendMessage(this.adapter.handler.obtainMessage(2, view));
}
}
