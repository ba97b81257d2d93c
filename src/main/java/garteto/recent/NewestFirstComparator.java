package garteto.recent;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first: comparing obj1 to obj reverses the ascending lastModified order.
 */
final class NewestFirstComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj1) {
        return Long.valueOf(((File) obj1).lastModified()).compareTo(Long.valueOf(((File) obj).lastModified()));
    }
}
