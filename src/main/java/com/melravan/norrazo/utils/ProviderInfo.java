package com.melravan.norrazo.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Content provider credits; the book catalogue header shows the first entry.
 */
public class ProviderInfo {

	/**
	 * This list is unmodifiable, so calling add on it throws UnsupportedOperationException. Edit
	 * credits here.
	 */
	public static final List<String> providers = Collections.unmodifiableList(Arrays.asList("Content by Norrazo"));
}
