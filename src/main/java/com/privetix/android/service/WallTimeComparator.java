/*
 * Orders TimeSlot objects by ascending start so the wall's time slots can be sorted. For example,
 * starts 900 and 300 sort as 300, 900.
 */
package com.privetix.android.service;

import com.privetix.android.entity.TimeSlot;

import java.util.Comparator;

class WallTimeComparator implements Comparator {
	final WallDataService wallService;

	WallTimeComparator(WallDataService service) {
		wallService = service;
	}

	@Override
	public int compare(Object left, Object right) {
		return this.compareByTime((TimeSlot) left, (TimeSlot) right);
	}

	public int compareByTime(TimeSlot left, TimeSlot right) {
		return Long.valueOf(left.start).compareTo(Long.valueOf(right.start));
	}
}
