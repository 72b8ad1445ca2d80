/*
 * Supplies the card detail pager with one page per photo URL: each page inflates an image layout,
 * loads its URL with Glide and opens ViewPhotoActivity at that position when tapped. setPhotoUrls
 * swaps in a new list and notifies the pager.
 */
package com.tormerel.mywallet.ui.card.details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.ui.card.ViewPhotoActivity;

import java.util.ArrayList;
import java.util.List;

public class CardImageAdapter extends PagerAdapter {
    private Context context;
    private List<String> photoUrls;
    private LayoutInflater inflater;

    public CardImageAdapter(Context context) {
        this.context = context;
        this.photoUrls = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated root view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.item_detail_card_image, container, false);

        ImageView imageView = (ImageView) root.findViewById(R.id.imageView15);
        Glide.with(context).load(photoUrls.get(position)).into(imageView);

        imageView.setOnClickListener(v -> {
            // The list is cast to ArrayList for ViewPhotoActivity.start; the list that
            // CardDetailActivity builds is an ArrayList.
            ViewPhotoActivity.start(context, position, (ArrayList<String>)photoUrls);
        });

        container.addView(root);
        return root;
    }

    @Override
    public int getItemPosition(Object object) {
        // Page keys are views and the list holds strings, so no key is ever found and every page
        // reports POSITION_NONE, which makes notifyDataSetChanged recreate all pages.
        return photoUrls.contains(object) ? photoUrls.indexOf(object) : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
