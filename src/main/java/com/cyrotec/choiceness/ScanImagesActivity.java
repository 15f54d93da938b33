/*
 * Displays a swipeable full-screen gallery of photos passed as a JSON list in the "images" extra,
 * opening at the index given by "flag". ImageAdapter reports a huge page count and maps each pager
 * position onto the list with a modulo, so paging wraps around the photos. Each page is a
 * PhotoView that closes the activity on tap and opens SavaImageActivity with the photo's URL on
 * long press. The activity registers itself with CyroTecApplication in onCreate and unregisters in
 * onDestroy.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrotec.R;
import com.cyrotec.activity.CyroTecApplication;
import com.cyrotec.bean.Photos;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ScanImagesActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private List<Photos> photos;
    private MyViewPager viewPager;
    private Context context;
    private DisplayImageOptions displayOptions;
    private GestureDetector gestureDetector;
    private int startIndex;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_scanimages);
        // Paired with removeActivity in onDestroy so the application's activity registry does not
        // keep this instance.
        CyroTecApplication.getInstance().addActivity(this);
        viewPager = (MyViewPager) findViewById(R.id.my_pager);
        loadImages();
    }

    private void loadImages() {
        gestureDetector = new GestureDetector(this);
        displayOptions = buildDisplayOptions(R.drawable.default_commodity);
        Type type = new TypeToken<List<Photos>>() {}.getType();
        String json = getIntent().getStringExtra("images");
        startIndex = getIntent().getIntExtra("flag", 0);
        // Gson returns null for a missing extra, which the check below treats like an empty list.
        photos = new Gson().fromJson(json, type);
        if (photos == null || photos.size() <= 0) {
            finish();
        } else {
            ImageAdapter adapter = new ImageAdapter(photos);
            viewPager.setAdapter(adapter);
            // startIndex is used as the raw pager position; with a count of Integer.MAX_VALUE any
            // non-negative index maps through the modulo onto a photo.
            viewPager.setCurrentItem(startIndex);
        }
    }

    public class ImageAdapter extends PagerAdapter {
        private List<Photos> list;

        public ImageAdapter(List<Photos> list) {
            this.list = list;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Maps the virtual position onto the list, e.g. three photos and position 7 give 7 % 3
            // = 1. A negative remainder is shifted back into range.
            int newPosition = position % list.size();
            if (newPosition < 0) {
                newPosition = newPosition + list.size();
            }
            // A final copy is needed so the long-press listener can capture the index.
            final int index = newPosition;
            PhotoView view = null;
            try {
                view = new PhotoView(context);
                view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent(context, SavaImageActivity.class);
                        intent.putExtra("url", CommonUtils.trimAfterBang(list.get(index).getContent()));
                        startActivity(intent);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                ImageLoader.getInstance().displayImage(
                        CommonUtils.trimAfterBang(list.get(newPosition).getContent()), view, displayOptions);
                // The view is added here and returned, which is why isViewFromObject can compare
                // by identity.
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A single photo gives a count of 1 so it cannot be swiped. Any other size, including
            // an empty list, gives Integer.MAX_VALUE for the wrap-around paging.
            if (list != null && list.size() == 1) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }
    }

    /**
     * All gesture callbacks are no-ops returning false, so events passed through onTouch are never
     * consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards raw touch events to the detector built in loadImages; it returns the detector's
        // result.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CyroTecApplication.getInstance().removeActivity(this);
        System.gc();
    }

    /**
     * The same drawable serves as placeholder, empty-URI image and failure image.
     * ImageScaleType.NONE shows images unscaled, and RGB_565 uses 2 bytes per pixel instead of 4,
     * at the cost of transparency.
     */
    private DisplayImageOptions buildDisplayOptions(int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .cacheOnDisc(true)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

}
