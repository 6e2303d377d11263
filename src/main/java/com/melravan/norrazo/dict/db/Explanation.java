/*
 * Holds one part of speech and the meanings listed under it.
 */
package com.melravan.norrazo.dict.db;

import java.util.List;

public class Explanation
{
	public String partOfSpeech;
	public List<Meaning> meanings;
}
