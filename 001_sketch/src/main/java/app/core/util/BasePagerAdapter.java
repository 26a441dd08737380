/*
 * Pairs pager pages with their views by identity. Subclasses still supply getCount and an
 * instantiateItem that adds its page view to the container and returns it, which both overrides
 * here depend on.
 */
package app.core.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/** Base of the app's pager adapters, whose instantiateItem adds the page view and returns it. */
public abstract class BasePagerAdapter extends PagerAdapter {
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages left in the container would stack on top of new ones.
        container.removeView((View) object);
    }
}
