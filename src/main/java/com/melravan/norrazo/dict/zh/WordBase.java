/*
 * Holds the plain columns of a Chinese word row; fields not filled stay null or 0.
 */
package com.melravan.norrazo.dict.zh;

public class WordBase
{
	public int id;
	public String word;
	public String pinyin;
	public String ext;
}
