/*
 * Sets actionsEnabled back to true; listeners post it 350 ms after opening a fragment.
 */
package garteto.recent;

final class ResetLoadingRunnable implements Runnable {
    private RecentFontsAdapter adapter;

    ResetLoadingRunnable(RecentFontsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.adapter.actionsEnabled = true;
    }
}
