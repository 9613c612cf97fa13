package sdk.contentdirect.common.utilities;

import java.util.Comparator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtil {

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotNullOrEmpty(List<?> list) {
        return !isNullOrEmpty(list);
    }

    /**
     * The item at index, or null when the list is null or too short.
     */
    public static <T> T getItem(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * True when the list holds an item that the comparator finds equal to item.
     */
    public static <T> boolean contains(List<T> list, T item, Comparator<? super T> comparator) {
        if (list == null) {
            return false;
        }
        for (T t : list) {
            if (comparator.compare(t, item) == 0) {
                return true;
            }
        }
        return false;
    }
}
