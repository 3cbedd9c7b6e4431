package com.calnolor.cj.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.cj.model.OrderItem;
import com.calnolor.net.R;

import java.util.List;

public final class OrderListAdapter extends BaseAdapter
{
  private Context context;
  private List items;
  Handler handler;
  View.OnClickListener itemClickListener = new OrderListClickListener(this);

  public OrderListAdapter(Context paramContext, List paramList, Handler paramHandler)
  {
    this.context = paramContext;
    this.items = paramList;
    this.handler = paramHandler;
  }  
  
  @Override
  public final int getCount()
  {
  
    return this.items.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return Integer.valueOf(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    View localView;
    if (paramView == null)
    {
      localViewHolder = new ViewHolder();
      localView = LayoutInflater.from(this.context).inflate(R.layout.a_order_list_adapter, null);
      localViewHolder.icon = ((ImageView)localView.findViewById(R.id.myorder_icon));
      localViewHolder.text = ((TextView)localView.findViewById(R.id.myorder_text));
      localViewHolder.button = ((ImageView)localView.findViewById(R.id.my_order_button));
      localViewHolder.icon.setOnClickListener(this.itemClickListener);
      localViewHolder.button.setOnClickListener(this.itemClickListener);
      localView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
      localView = paramView;
    }
    localViewHolder.text.setText(((OrderItem)this.items.get(paramInt)).name);
    return localView;
  }
}
