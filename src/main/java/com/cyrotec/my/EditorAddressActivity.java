/*
 * Sets the address manager layout and finds its title bar, list and add button, but attaches no
 * listeners or data; init only runs BaseActivity's init.
 */
package com.cyrotec.my;

import android.widget.Button;
import android.widget.ListView;

import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.view.GeneralReturn;

public class EditorAddressActivity extends BaseActivity {
    private GeneralReturn generalReturn;//titles
    private ListView listView;//地址listview
    private Button addButton;//添加地址button
    @Override
    public void initLayout() {
        // Reuses the layout of the address manager screen.
        setContentView(R.layout.activity_addressmanager);
        generalReturn= (GeneralReturn) findViewById(R.id.generalreturn);
        listView = (ListView) findViewById(R.id.lv_manager);
        addButton = (Button) findViewById(R.id.bu_manager);
    }



    @Override
    public void init() {
        super.init();

    }
}
