/*
 * Orders HomeGroup values ascending by sort_num, e.g. 2 before 5, with equal numbers comparing as
 * 0.
 */
package com.solrotec.melrenex.home;

import java.util.Comparator;

public class HomeGroupComparator implements Comparator<HomeGroup> {

    @Override
    public int compare(HomeGroup p1, HomeGroup p2) {

        if (p1.getSort_num() > p2.getSort_num()) {

            return 1;
        } else if (p1.getSort_num() == p2.getSort_num()) {

            return 0;
        } else {

            return -1;
        }
    }
}
