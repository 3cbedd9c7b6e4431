/*
 * Sends NewOrderActivity's order request on click, but only while orderEnabled is true; other
 * clicks are ignored.
 */
package com.calnolor.cj.activity;

import android.view.View;

final class SubscribeClickListener
  implements View.OnClickListener
{
  private final NewOrderActivity activity;

  SubscribeClickListener(NewOrderActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    if (!this.activity.orderEnabled)
      return;
    this.activity.sendOrderRequest();
  }
}
