/*
 * Supplies a ViewPager with up to three fixed intro pages, inflating the layout for each position
 * on demand and removing it when the pager discards it. The page count comes from the constructor,
 * and each page root is treated as a RelativeLayout when it is matched and removed.
 */
package com.melsafen.payswift.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsafen.payswift.R;

public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    int pagecount;

    public ViewPagerAdapter(Context context, int pagecount) {
        this.context = context;
        this.pagecount = pagecount;
    }


    @Override
    public int getCount() {
        return pagecount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is the inflated view itself, compared by identity, and the cast needs every
        // page layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // The inflater is fetched again for every page from the stored context.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each position inflates its own intro page, so pagecount is at most three.
        View itemView = inflater.inflate(new int[]{R.layout.fragment_login_home_page1,
                R.layout.fragment_login_home_page2, R.layout.fragment_login_home_page3}[position], container, false);

        ((ViewPager) container).addView(itemView);

        // Returning the view makes it the page's key for isViewFromObject and destroyItem.
        return itemView;
    }
    /**
     * Removes the view added in instantiateItem; container is cast to ViewPager, so this adapter
     * only works when attached to one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
