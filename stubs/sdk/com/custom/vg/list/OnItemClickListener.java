// Stand-in for the wrapping list's click callback (com.custom.vg.list.OnItemClickListener).
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
