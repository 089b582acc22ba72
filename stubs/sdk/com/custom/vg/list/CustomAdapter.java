// Stand-in for the wrapping list's adapter (com.custom.vg.list.CustomAdapter): getCount/getItem/getItemId/getView,
// as android.widget.BaseAdapter.
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
