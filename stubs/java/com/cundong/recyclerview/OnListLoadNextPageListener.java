// Stand-in for the cundong RecyclerView library's OnListLoadNextPageListener: called when the user
// reaches the end of the list and the next page should load.
package com.cundong.recyclerview;

import android.view.View;

public interface OnListLoadNextPageListener {

    void onLoadNextPage(View view);
}
