/*
 * When the radio choice changes in NewOrderActivity, stores the checked id as selectedIndex, shows
 * that fee's desc text and sets currentRadio's drawable to radio_s.
 */
package com.calnolor.cj.activity;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnolor.cj.model.OrderItem;
import com.calnolor.net.R;

final class NewOrderCheckedListener
  implements RadioGroup.OnCheckedChangeListener
{
  private final NewOrderActivity activity;
  private final TextView textView;

  NewOrderCheckedListener(NewOrderActivity activity, TextView textView)
  {
    this.activity = activity;
    this.textView = textView;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // The checked id is used directly as an index into orderFees, so this works only while each
    // button's id equals its position, e.g. id 2 reads orderFees.get(2).
    this.activity.selectedIndex = checkedId;
    OrderItem fee = (OrderItem) activity.orderFees.get(this.activity.selectedIndex);
    this.textView.setText(fee.desc);
    this.activity.currentRadio.setButtonDrawable(R.drawable.radio_s);
  }
}
