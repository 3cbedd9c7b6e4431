package com.calnolor.cj.activity;

import android.content.Intent;
import android.view.View;

final class StopServiceClickListener
  implements View.OnClickListener
{
  private final NewOrderActivity activity;

  StopServiceClickListener(NewOrderActivity paramNewOrderActivity)
  {
    this.activity = paramNewOrderActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.cmcc.cmvsdkplug.service");
    this.activity.stopService(localIntent);
  }
}
