package garteto.recent;

/**
 * Posted with a 350 ms delay after a fragment opens, then re-enables item actions.
 */
final class ResetLoadingRunnable implements Runnable {
    private RecentFontsAdapter adapter;

    private ResetLoadingRunnable(RecentFontsAdapter recentfontsadapter) {
        this.adapter = recentfontsadapter;
    }

    /**
     * The byte argument only selects this constructor.
     */
    ResetLoadingRunnable(RecentFontsAdapter recentfontsadapter, byte byte0) {
        this(recentfontsadapter);
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.adapter.actionsEnabled = true;
    }
}
