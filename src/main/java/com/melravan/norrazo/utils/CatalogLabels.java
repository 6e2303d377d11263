package com.melravan.norrazo.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed audience texts under the four cells of the study page's video grid, keyed by the
 * 1-based cell position (the catalogue is already filtered by the user's grade).
 */
public class CatalogLabels {

	public static final Map<Integer, String> USER_LABELS;

	static {
		Map<Integer, String> labels = new HashMap<Integer, String>();
		labels.put(1, "For beginners");
		labels.put(2, "For early learners");
		labels.put(3, "For growing learners");
		labels.put(4, "For keen learners");
		// Read-only: put on the wrapper throws UnsupportedOperationException. Positions outside 1
		// to 4 give null.
		USER_LABELS = Collections.unmodifiableMap(labels);
	}
}
