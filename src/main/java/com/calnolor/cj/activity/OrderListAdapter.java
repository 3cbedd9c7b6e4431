/*
 * Feeds OrderItem names into list rows inflated from a_order_list_adapter. Each row's icon and
 * button share one OrderListClickListener, which posts the clicked view to the handler given at
 * construction; that handler turns the view back into a row position. A ViewHolder kept in the
 * row's tag lets recycled rows skip the findViewById lookups.
 */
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
  /**
   * One listener serves all rows; it tells the icon from the button by view id.
   */
  View.OnClickListener itemClickListener = new OrderListClickListener(this);

  public OrderListAdapter(Context context, List items, Handler handler)
  {
    this.context = context;
    this.items = items;
    this.handler = handler;
  }  
  
  @Override
  public final int getCount()
  {
  
    return this.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    // Returns the boxed position, not the OrderItem; callers that need the item must read the
    // list.
    return Integer.valueOf(position);
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    View view;
    // Listeners are attached only when a row is first inflated; recycled rows keep them, and only
    // the text is refreshed below.
    if (convertView == null)
    {
      holder = new ViewHolder();
      view = LayoutInflater.from(this.context).inflate(R.layout.a_order_list_adapter, null);
      holder.icon = ((ImageView)view.findViewById(R.id.myorder_icon));
      holder.text = ((TextView)view.findViewById(R.id.myorder_text));
      holder.button = ((ImageView)view.findViewById(R.id.my_order_button));
      holder.icon.setOnClickListener(this.itemClickListener);
      holder.button.setOnClickListener(this.itemClickListener);
      view.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
      view = convertView;
    }
    holder.text.setText(((OrderItem)this.items.get(position)).name);
    return view;
  }
}
