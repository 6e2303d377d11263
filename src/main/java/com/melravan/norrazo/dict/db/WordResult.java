/*
 * Carries an English lookup result; id stays 0 when nothing was found.
 */
package com.melravan.norrazo.dict.db;

import java.util.List;

public class WordResult
{
	public int id;
	public String word;
	public List<Explanation> explanations;
}
