/*
 * Builds the home screen's scrolling list with one RecyclerView adapter that maps fixed positions
 * to row kinds and fills each kind from the lists given to the constructor. getItemViewType picks
 * the kind from the position, onCreateViewHolder inflates the matching layout into a holder, and
 * onBindViewHolder fills it. The banner row goes through initBannerData, which builds its pager
 * and page dots once and afterwards only swaps data, and through updateTopDot for the dots. The
 * tag row goes through initTagData, which rebuilds its pages on every bind. Commodity rows are
 * filled directly and keep their data index so a tap can open that item's detail screen.
 */
package com.cyrotec.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.Banner;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.FragmentBean;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.MyGridView;
import com.cyrotec.view.NoScrollListView;
import com.cyrotec.view.WrapContentHeightViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Home feed adapter: a banner pager at position 0, a paged grid of function tags at 1, an ads list
 * at 2, the commodities from 3 on, and a footer row that always takes the last position.
 */
public class ShouYeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating, for screen-size conversions and for starting the detail activity from
     * row clicks.
     */
    private Context context;
    private List<Banner> banners, funcs;
    private List<FragmentBean> fragments;
    private List<Commodities> data;
    /**
     * Page views for the tag pager; initTagData clears and refills this same list on each call and
     * hands it to the TagAdapter it creates.
     */
    private List<View> viewList;
    private BannerGridAdapter tagGridAdapter;
    /**
     * Created on the first banner bind; once it is non-null, initBannerData only swaps the data on
     * later binds.
     */
    private TopAdapter vpAdapter;
    private TagAdapter tagAdapter;
    private AdsAdapter adsAdapter;
    private DisplayImageOptions options;
    /**
     * Screen width read once in the constructor; it sizes the banner pager and the commodity
     * images.
     */
    private int width;
    /**
     * imageWidth, imageHeight and params are scratch values overwritten on every commodity bind
     * and carry nothing between binds.
     */
    private int imageWidth;
    private int imageHeight;
    private RelativeLayout.LayoutParams params;
    /**
     * Banner count recorded on the first banner bind only; updateTopDot divides page indexes by
     * it.
     */
    private int bannerSize;

    public ShouYeAdapter(Context context, List<Banner> banners, List<Banner> funcs
            , List<FragmentBean> fragments, List<Commodities> data) {
        this.context = context;
        this.banners = banners;
        this.funcs = funcs;
        this.fragments = fragments;
        this.data = data;
        width = CommonUtils.getScreenWidth(context);
        viewList = new ArrayList<>();
        options = CommonUtils.buildImageOptions(R.drawable.default_zixun, false);
    }

    @Override
    public int getItemCount() {
        // Three header rows (banners, funcs, fragments), the data rows and the footer; the data list
        // must be non-null before the first layout.
        return 3 + data.size() + 1;
    }

    /**
     * With 5 commodities the count is 9: positions 0 to 2 are headers, 3 to 7 are data and 8 is
     * the footer; with no commodities the count is 4 and position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        // The footer test runs first, so the last position is always the footer.
        if ((position + 1) == getItemCount()) {
            type = TYPE_FOOTER;
        } else {
            if (position == 0) {
                type = TYPE_BANNERS;
            } else if (position == 1) {
                type = TYPE_FUNCS;
            } else if (position == 2) {
                type = TYPE_FRAGMENTS;
            } else {
                type = TYPE_DATA;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Inflating with the parent but attachToRoot false gives the row layout params suited to
        // the RecyclerView while leaving attachment to the RecyclerView itself.
        if (viewType == TYPE_BANNERS) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shouye_banners, parent, false);
            holder = new BannersHolder(view);
        } else if (viewType == TYPE_FUNCS) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shouye_funcs, parent, false);
            holder = new FuncsHolder(view);
        } else if (viewType == TYPE_FRAGMENTS) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shouye_fragments, parent, false);
            holder = new FragmentsHolder(view);
        } else if (viewType == TYPE_DATA) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_commodities, parent, false);
            holder = new CommodityHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding dispatches on the holder class, and each holder class corresponds to exactly one
        // view type.
        if (holder instanceof BannersHolder) {
            initBannerData(banners, ((BannersHolder) holder).bannerPager, ((BannersHolder) holder).dotLayout);

        } else if (holder instanceof FuncsHolder) {
            initTagData(funcs, ((FuncsHolder) holder).tagPager);

        } else if (holder instanceof FooterHolder) {

        } else if (holder instanceof FragmentsHolder) {
            // The ads list is hidden when fragments is empty; otherwise a new AdsAdapter is
            // created on every bind of this row.
            if (CommonUtils.isNotEmpty(fragments)) {
                ((FragmentsHolder) holder).listView.setVisibility(View.VISIBLE);
                adsAdapter = new AdsAdapter(context, fragments);
                ((FragmentsHolder) holder).listView.setAdapter(adsAdapter);
            } else {
                ((FragmentsHolder) holder).listView.setVisibility(View.GONE);
            }
        } else if (holder instanceof CommodityHolder) {
            // Data rows follow the three header rows.
            position = position - 3;
            // An empty title is set to "" so a recycled holder does not keep the previous item's
            // text; the price below follows the same rule.
            if (!StringUtils.isEmpty(data.get(position).getT())) {
                ((CommodityHolder) holder).titleView.setText(data.get(position).getT());
            } else {
                ((CommodityHolder) holder).titleView.setText("");
            }
            if (!StringUtils.isEmpty(data.get(position).getP())) {
                if (!StringUtils.isEmpty(data.get(position).getCurrency())) {
                    String symbol = CommonUtils.getCurrencySymbol(data.get(position).getCurrency());
                    // The symbol goes after the number for 円, so price "1200" shows as "1200円";
                    // any other symbol goes before, so a symbol "$" would show "$1200". With no
                    // currency the raw price is shown.
                    if (symbol.equals("円")) {
                        ((CommodityHolder) holder).priceView.setText(data.get(position).getP() + symbol);
                    } else {
                        ((CommodityHolder) holder).priceView.setText(symbol + data.get(position).getP());
                    }
                } else {
                    ((CommodityHolder) holder).priceView.setText(data.get(position).getP());
                }
            } else {
                ((CommodityHolder) holder).priceView.setText("");
            }
            ((CommodityHolder) holder).zanCountView.setText(data.get(position).getZans_count() + "");
            // Only the first photo is used; its ratio decides the image height.
            if (data.get(position).getPhotos() != null && data.get(position).getPhotos().size() > 0) {
                // Half of the screen width after subtracting a margin given as 20 on a 720-wide
                // basis and converted from dp.
                imageWidth = (width - CommonUtils.dp2px(context, (float) CommonUtils.scaleTo720(20, width))) / 2;
                imageHeight = imageWidth;
                // Height is width divided by the photo ratio, truncated to int: a width of 340
                // with ratio 1.25 gives 272, and with ratio 2.0 gives 170.
                imageHeight = (int) (imageWidth / data.get(position).getPhotos().get(0).getRatio());
                params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                ((CommodityHolder) holder).imageView.setLayoutParams(params);
                // Universal Image Loader fetches the thumbnail into the view, using the options
                // built in the constructor.
                ImageLoader.getInstance().displayImage(data.get(position).getPhotos().get(0).getThumb(), ((CommodityHolder) holder).imageView, options);
            }
            Log.e("tag", position + "");
            ((CommodityHolder) holder).setPosition(position);
        }
    }

    /**
     * The first call sizes the pager to the screen width and a height scaled from 325 on a 720
     * basis, then sets the adapter, start page, listener and dots. Later calls only pass the new
     * list to the existing adapter, so the dots and bannerSize keep the first list's count.
     */
    private void initBannerData(List<Banner> list, ViewPager pager, final LinearLayout dotLayout) {
        if (vpAdapter == null) {
            vpAdapter = new TopAdapter(context, 325, width, list);
            RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(width, CommonUtils.scaleTo720(325, width));
            pager.setLayoutParams(pagerParams);
            bannerSize = list.size();
            pager.setAdapter(vpAdapter);
            // A single banner starts at page 0 and its dots are hidden. With more banners the
            // pager starts at size times 100, so 4 banners start at page 400, and 400 % 4 = 0
            // marks the first dot.
            if (list.size() == 1) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(list.size() * 100);
            }
            // This runs only in the first-call branch, so the listener is never added twice.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateTopDot(position, dotLayout);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (list.size() > 1) {
                dotLayout.setVisibility(View.VISIBLE);
                dotLayout.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    View dot = new View(context);
                    // Each dot is a 5dp square, but its 8 left and right margins are raw pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dp2px(context, (float) 5), CommonUtils.dp2px(context, (float) 5));
                    params.setMargins(8, 0, 8, 0);
                    params.gravity = Gravity.CENTER;
                    dot.setLayoutParams(params);
                    dot.setBackgroundResource(R.drawable.selector_dot);
                    dotLayout.addView(dot);
                }
                // setCurrentItem ran before the listener was added, so onPageSelected did not fire
                // for the start page; this call marks the first dot directly.
                updateTopDot(pager.getCurrentItem(), dotLayout);
            } else {
                dotLayout.setVisibility(View.GONE);
            }
        } else {
            vpAdapter.setData(list);
            vpAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Folds a page index back to a banner index with modulo and enables only that dot. For
     * example, page 401 with 4 banners gives 1, the second dot. With no dots in the layout the
     * loop does nothing.
     */
    private void updateTopDot(int position, LinearLayout dotLayout) {
        int sub = position % bannerSize;
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            if (i == sub) {
                dotLayout.getChildAt(i).setEnabled(true);
            } else {
                dotLayout.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Splits the list into pages of eight tags, each page a grid with its own BannerGridAdapter,
     * and installs a new TagAdapter on every call.
     */
    private void initTagData(List<Banner> data, final WrapContentHeightViewPager tagPager) {
        viewList.clear();
        View view;
        int count = data.size();
        // Eight tags per page
        int pagerSize = count % 8 == 0 ? count / 8 : count / 8 + 1;
        // 17 tags give 3 pages, and the last page holds only the tag at index 16; an empty list
        // gives no pages.
        for (int i = 0; i < pagerSize; i++) {
            List<Banner> temp = new ArrayList<>();
            // Clips the page end to the list size so the last page can be partial.
            int end = (i + 1) * 8 > data.size() ? data.size() : (i + 1) * 8;
            for (int j = i * 8; j < end; j++) {
                temp.add(data.get(j));
            }
            // Inflated with no parent because the pager adds each page itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_shouye_tag, null);
            MyGridView gridView = (MyGridView) view.findViewById(R.id.gridview);
            tagGridAdapter = null;
            tagGridAdapter = new BannerGridAdapter(context, temp);
            gridView.setAdapter(tagGridAdapter);
            viewList.add(view);
        }
        tagPager.setAdapter(new TagAdapter(viewList.size(), viewList));
    }

    /**
     * Holds the pager that shows the tag pages.
     */
    class FuncsHolder extends RecyclerView.ViewHolder {
        private WrapContentHeightViewPager tagPager;

        public FuncsHolder(View itemView) {
            super(itemView);
            tagPager = (WrapContentHeightViewPager) itemView.findViewById(R.id.vp_tag);
        }
    }

    /**
     * Holds the banner pager and the row that receives the page dots.
     */
    class BannersHolder extends RecyclerView.ViewHolder {
        private ViewPager bannerPager;
        private LinearLayout dotLayout;

        public BannersHolder(View itemView) {
            super(itemView);
            bannerPager = (ViewPager) itemView.findViewById(R.id.vp_banner);
            dotLayout = (LinearLayout) itemView.findViewById(R.id.vp_layout);
        }
    }

    /**
     * Nothing is bound; the footer layout is shown as inflated.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    class FragmentsHolder extends RecyclerView.ViewHolder {
        private NoScrollListView listView;

        public FragmentsHolder(View itemView) {
            super(itemView);
            listView = (NoScrollListView) itemView.findViewById(R.id.lv_list);
        }
    }

    /**
     * The click listener is installed once per holder and reads the position field at click time,
     * so it follows whichever item was bound last.
     */
    class CommodityHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView, priceView, zanCountView;
        private RelativeLayout layout;
        private int position;

        public CommodityHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            zanCountView = (TextView) itemView.findViewById(R.id.tv_num);
            layout = (RelativeLayout) itemView.findViewById(R.id.relativelayout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommoditiesInfoActivity.class);
                    // position holds the data index, already offset by the three header rows, so
                    // the id comes directly from data.
                    intent.putExtra("commoditiesId", data.get(position).getId());
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Called from onBindViewHolder after it subtracts 3 from the adapter position.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * These values only need to be distinct; getItemViewType returns them and onCreateViewHolder
     * matches on them.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_BANNERS = 1;
    private static final int TYPE_FUNCS = 2;
    private static final int TYPE_FRAGMENTS = 3;
    private static final int TYPE_DATA = 4;
}
