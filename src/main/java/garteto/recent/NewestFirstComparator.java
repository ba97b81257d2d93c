package garteto.recent;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first: comparing second to first reverses the ascending lastModified order.
 */
final class NewestFirstComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return Long.valueOf(((File) second).lastModified()).compareTo(Long.valueOf(((File) first).lastModified()));
    }
}
