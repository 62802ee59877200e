/*
 * Turns a map of keys to value lists into a GenFilter.
 */
package com.dalmeto.kvc.gevko.gen;

import java.util.List;
import java.util.Map;

public class GenFilterFactory {

    public GenFilter filterBy(Map<String, List<String>> filterMap) {

        final GenFilter filter = new GenFilter();
        final GenEntries entries = new GenEntries();

        // Adds one entry per key and value pair; for example, {"Type": ["A","B"]} gives two
        // entries, and a key with an empty list adds none.
        filterMap.forEach((key, value) -> value.forEach(element -> entries.addEntry(new GenEntry(key, element))));
        filter.setEntries(entries);

        return filter;
    }


}
