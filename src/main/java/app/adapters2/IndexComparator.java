/*
 * Orders array indices by the strings stored at those indices in names.
 */
package app.adapters2;

import java.util.Comparator;

public class IndexComparator implements Comparator<Integer> {
    private final String[] names;

    public IndexComparator(String[] names) {
        this.names = names;
    }

    @Override
    public int compare(Integer x, Integer y) {
        return names[x].compareTo(names[y]);
    }

    /**
     * Sorting this 0..n-1 array with the comparator gives, for names b, a, c, the order 1, 0, 2.
     */
    public Integer[] indices() {
        Integer[] result = new Integer[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = i;
        }
        return result;
    }
}
