// Stand-in for the cundong RecyclerView library's list-end listener (the code imports it by this
// short name): called when the user reaches the end of the list and the next page should load.
package com.cundong.recyclerview;

import android.view.View;

public interface b {

    void onLoadNextPage(View view);
}
