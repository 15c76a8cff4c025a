package com.dratavo.norvezo.activity.page.edit;

import android.widget.TextView;

/**
 * The binding class receives it as the bind target and fills tvFormat.
 */
class FormatAdapter$ViewHolder {
  TextView tvFormat;
}
