/*
 * On click, stops the service matched by an implicit intent that carries only an action.
 */
package com.calnolor.cj.activity;

import android.content.Intent;
import android.view.View;

final class StopServiceClickListener
  implements View.OnClickListener
{
  private final NewOrderActivity activity;

  StopServiceClickListener(NewOrderActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent();
    intent.setAction("com.cmcc.cmvsdkplug.service");
    this.activity.stopService(intent);
  }
}
