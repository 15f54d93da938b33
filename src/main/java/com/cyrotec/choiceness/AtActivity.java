/*
 * Lets the user pick someone to mention and returns "@name " to the caller with result code 3.
 * init loads the user's distinct attentions from the local database into the attentions field.
 * Each edit of the search box replaces that list with search results, or with the full list again
 * when the box is empty. FriendAdapter reads the field directly, so a notify after each
 * replacement redraws the rows. Choosing a row returns that entry's name, while the title's right
 * label returns whatever was typed.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AtActivity extends BaseActivity implements View.OnClickListener {
    private GeneralReturn titleBar;
    private Context activityContext;
    private ListView friendList;
    private EditText searchInput;
    private int screenWidth;
    private DatabaseHelper attentionStore;
    private String userId;
    private List<AttentionInfo> attentions;
    private FriendAdapter friendAdapter;

    @Override
    public void initLayout() {
        activityContext = this;
        setContentView(R.layout.activity_at);
        titleBar = (GeneralReturn) findViewById(R.id.generalreturn);
        searchInput = (EditText) findViewById(R.id.et_at);
        friendList = (ListView) findViewById(R.id.lv_at);
        titleBar.getTv_right_title().setVisibility(View.VISIBLE);
        titleBar.getTv_title().setText("@好友");
        titleBar.getTv_right_title().setText("添加");
        titleBar.getBack().setOnClickListener(this);
        titleBar.getTv_right_title().setOnClickListener(this);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the current attentions list, so after a search it picks from
                // the filtered results; the trailing space ends the mention before any text typed
                // after it.
                intent.putExtra("at", "@" + attentions.get(position).getName() + " ");
                setResult(3, intent);
                finish();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The untrimmed text picks the branch, so a single space still runs a search,
                // while clearing the box restores the full distinct list.
                if (!s.toString().equals("")) {
                    attentions = CyroTecDao.searchAttentions(attentionStore, userId, s.toString());
                } else {
                    attentions = CyroTecDao.getDistinctAttentions(attentionStore, userId);
                }
                // The adapter keeps no list of its own and reads attentions in getCount and
                // getView, so the new list shows without building a new adapter.
                friendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * init uses friendList and activityContext, which initLayout sets; the text watcher set up
     * there uses attentionStore, userId and friendAdapter, which are set here.
     */
    @Override
    public void init() {
        super.init();
        screenWidth = CommonUtils.getScreenWidth(this);
        attentionStore = CyroTecDao.getDatabaseHelper(activityContext);
        userId = SharedPrefs.getUserId(activityContext);
        attentions = new ArrayList<>();
        attentions = CyroTecDao.getDistinctAttentions(attentionStore, userId);
        friendAdapter = new FriendAdapter();
        friendList.setAdapter(friendAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        case R.id.tv_right_title:
            // The text is trimmed both for the check and for the extra, so "  Ann " returns "@Ann
            // "; blank input leaves the screen open.
            if (!StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                Intent intent = new Intent();
                intent.putExtra("at", "@" + searchInput.getText().toString().trim() + " ");
                setResult(3, intent);
                finish();
            }
            break;
        }
    }

    /**
     * Binds each row by position to the current attentions list and reuses rows through the
     * ItemHolder kept in each view's tag.
     */
    class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attentions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_at, null);
                holder = new ItemHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_at);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_item_at);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Width and height are both set on every bind to CommonUtils.scaleTo720(40,
            // screenWidth), so the avatar stays square and follows the screen width.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
            params.width = CommonUtils.scaleTo720(40, screenWidth);
            params.height = CommonUtils.scaleTo720(40, screenWidth);
            holder.avatar.setLayoutParams(params);
            // Loads the entry's image URL into the avatar with options built around default_photo.
            ImageLoader.getInstance().displayImage(attentions.get(position).getImage(), holder.avatar, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            holder.nameText.setText(attentions.get(position).getName());
            return convertView;
        }

    }

    /**
     * Holds the two child views of an inflated row, so a reused row skips findViewById.
     */
    class ItemHolder {
        TextView nameText;
        ImageView avatar;
    }
}
