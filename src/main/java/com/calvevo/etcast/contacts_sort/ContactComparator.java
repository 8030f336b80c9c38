/*
 * Orders PeopleInfo objects by sort letter, placing "@" before every other letter and "#" after
 * every other letter, with the rest in String natural order. Equal letters compare as 0. Any
 * non-PeopleInfo argument fails the cast, and a null sort letter throws.
 */
package com.calvevo.etcast.contacts_sort;

import com.calvevo.etcast.model.PeopleInfo;

import java.util.Comparator;

/**
 * 排序
 */
@SuppressWarnings("rawtypes")
public final class ContactComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        PeopleInfo p1 = (PeopleInfo) o1;
        PeopleInfo p2 = (PeopleInfo) o2;
        if (p1.getSortLetter().equals(p2.getSortLetter())) {
            return 0;
        } else if (p1.getSortLetter().equals("@")
                || p2.getSortLetter().equals("#")) {
            return -1;
        } else if (p1.getSortLetter().equals("#")
                || p2.getSortLetter().equals("@")) {
            return 1;
        } else {
            return p1.getSortLetter().compareTo(p2.getSortLetter());
        }
    }
}
