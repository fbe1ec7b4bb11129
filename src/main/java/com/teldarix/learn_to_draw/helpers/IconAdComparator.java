/*
 * Sorts IconAds by descending weight, putting equal weights in random order.
 */
package com.teldarix.learn_to_draw.helpers;

import com.teldarix.learn_to_draw.bean.IconAd;

import java.util.Comparator;
import java.util.Random;

public class IconAdComparator implements Comparator<IconAd> {

	@Override
	public int compare(IconAd o1, IconAd o2) {
		return compareByWeight(o1, o2);
	}
	
	public int compareByWeight(IconAd ico1, IconAd ico2){
		int w1 = ico1.getWeight();
		int w2 = ico2.getWeight();
		int weight = w2 - w1;
		if (weight == 0) {
			// Ties return -1 or 1 at random, never 0.
			return new Random().nextInt(2) *2 - 1;
		}
		return weight;
	}

}
