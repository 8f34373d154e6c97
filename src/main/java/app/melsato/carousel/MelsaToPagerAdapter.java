/*
 * Supplies four CarouselFragment pages to a pager, each told its index through a "position_key"
 * argument. instantiateItem and destroyItem keep the public fragments map in step with the pages
 * the FragmentManager holds, so other code can reach a live page by its position.
 */
package app.melsato.carousel;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter for carousel pages.
 *
 */
public class MelsaToPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGES = 4;
    // Currently instantiated fragments, by position.
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public MelsaToPagerAdapter(FragmentManager fm, int behavior) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        CarouselFragment fragment = new CarouselFragment();

        Bundle bundle = new Bundle();
        // Each page gets only its own index; the third page, for example, receives 2.
        bundle.putInt("position_key", position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back an existing fragment instead of calling getItem, so the map
        // records whichever instance is actually used.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches the fragment, so the map never lists a destroyed
        // page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
