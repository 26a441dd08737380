package app.core.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/** Base of the app's pager adapters, whose instantiateItem adds the page view and returns it. */
public abstract class BasePagerAdapter extends PagerAdapter {
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Pages left in the container would stack on top of new ones.
        viewGroup.removeView((View) obj);
    }
}
