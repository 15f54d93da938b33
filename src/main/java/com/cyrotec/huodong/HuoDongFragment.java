/*
 * Fragment whose initView returns null and whose initData and onClick have empty bodies, so it
 * shows and does nothing.
 */
package com.cyrotec.huodong;

import android.view.View;

import com.cyrotec.fragment.BaseFragment;

public class HuoDongFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View initView() {
        return null;
    }

    @Override
    public void initData() {}

    @Override
    public void onClick(View v) {}

}
