/*
 * Orders string keys without regard to case, so the importer's name map treats "Ann" and "ann" as
 * one key. If either argument is null, compare reports the two as equal.
 */
package com.melrelix.easyfinder.backup.contact;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

    final ContactImporter owner;

    CaseInsensitiveComparator(ContactImporter contactImporter) {
        this.owner = contactImporter;
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 != null && o2 != null) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.compareToIgnoreCase(s2);
        }
        else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances are equal, because the owner field plays no part in the ordering.
        return obj instanceof CaseInsensitiveComparator;
    }
}
