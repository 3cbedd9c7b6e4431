package com.calnolor.cj.activity;

import android.view.View;

final class SubscribeClickListener
  implements View.OnClickListener
{
  private final NewOrderActivity activity;

  SubscribeClickListener(NewOrderActivity paramNewOrderActivity)
  {
    this.activity = paramNewOrderActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    if (!this.activity.orderEnabled)
      return;
    this.activity.sendOrderRequest();
  }
}
