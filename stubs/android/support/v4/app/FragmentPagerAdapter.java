/*
 * Stand-in for the support library's fragment pager adapter: puts each page's fragment into the
 * pager through the given fragment manager.
 */
package android.support.v4.app;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int getCount();

    public abstract h getItem(int position);

    public void fill(int containerViewId) {
        FragmentTransaction transaction = manager.beginTransaction();
        // This adds every page at once. The library's adapter adds pages lazily.
        for (int i = 0; i < getCount(); i++) {
            transaction.a(containerViewId, getItem(i));
        }
        transaction.c();
    }
}
