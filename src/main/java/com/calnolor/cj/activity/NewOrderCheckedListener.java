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

  NewOrderCheckedListener(NewOrderActivity paramNewOrderActivity, TextView paramTextView)
  {
    this.activity = paramNewOrderActivity;
    this.textView = paramTextView;
  }

  @Override
  public final void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt)
  {
    this.activity.selectedIndex = paramInt;
    OrderItem fee = (OrderItem) activity.orderFees.get(this.activity.selectedIndex);
    this.textView.setText(fee.desc);
    this.activity.currentRadio.setButtonDrawable(R.drawable.radio_s);
  }
}
