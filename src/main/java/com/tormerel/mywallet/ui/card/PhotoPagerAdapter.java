/*
 * Supplies ViewPager pages, one per photo URL string. Each page inflates a layout holding a
 * PhotoView, loads the URL into it with Glide and forwards taps to the PhotoClickListener given at
 * construction. setPhotos replaces the list and calls notifyDataSetChanged, so getCount follows
 * the new list. The page objects are the inflated views themselves, which is why isViewFromObject
 * compares by identity.
 */
package com.tormerel.mywallet.ui.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.tormerel.mywallet.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> photoUrls;
    private LayoutInflater inflater;
    private Context context;
    private ViewPhotoActivity.PhotoClickListener listener;

    public PhotoPagerAdapter(Context context, ViewPhotoActivity.PhotoClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.photoUrls = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference. It must not be null, because getCount calls size on it.
     */
    public void setPhotos(List<String> photoUrls) {
        this.photoUrls = photoUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        return photoUrls.contains(view) ? photoUrls.indexOf(view) : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is not attached at inflation; it is added explicitly below, and the container
        // only supplies the layout params.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.item_view_detail_card_image, container, false);
        PhotoView photoView = itemView.findViewById(R.id.photo_view);
        Glide.with(context).load(photoUrls.get(position))
                .into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhotoClick();
            }
        });
        // PagerAdapter requires instantiateItem to add the page itself. The returned view is the
        // key later passed to isViewFromObject and destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
