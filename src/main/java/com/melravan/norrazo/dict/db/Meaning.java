/*
 * Holds one meaning's text and its example sentences, empty when none.
 */
package com.melravan.norrazo.dict.db;

import java.util.List;

public class Meaning
{
	public String text;
	public List<String> examples;
}
