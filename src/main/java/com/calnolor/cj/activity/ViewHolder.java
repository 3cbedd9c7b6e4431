/*
 * Holds a row's icon, text and button views in the row's tag so OrderListAdapter can reuse them.
 */
package com.calnolor.cj.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
  ImageView button;
  ImageView icon;
  TextView text;
}
