/*
 * Keeps one visible selection in NewOrderActivity's radio group by drawable alone: on each click
 * every RadioButton child of orderRadioGroup gets radio_u, then the clicked view gets radio_s.
 */
package com.calnolor.cj.activity;

import android.view.View;
import android.widget.RadioButton;

import com.calnolor.net.R;

final class RadioClickListener
  implements View.OnClickListener
{
  private final NewOrderActivity activity;

  RadioClickListener(NewOrderActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    int i = 0;
    while (true)
    {
      // The clicked view is set only after the loop, so it overrides the radio_u it just got if it
      // is a child of the group; the view must be a RadioButton for the cast to succeed, and
      // non-RadioButton children are skipped.
      if (i >= this.activity.orderRadioGroup.getChildCount())
      {
        ((RadioButton)view).setButtonDrawable(R.drawable.radio_s);
        return;
      }
      if ((this.activity.orderRadioGroup.getChildAt(i) instanceof RadioButton))
        ((RadioButton)this.activity.orderRadioGroup.getChildAt(i)).setButtonDrawable(R.drawable.radio_u);
      i++;
    }
  }
}
