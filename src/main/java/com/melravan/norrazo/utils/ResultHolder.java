package com.melravan.norrazo.utils;

/**
 * An out parameter: a request method stores its result in value.
 */
public class ResultHolder<T> {

	/**
	 * This keeps the constructor's value until the request stores one; callers read null as "no
	 * result".
	 */
	public T value;

	public ResultHolder(T value) {
		this.value = value;
	}
}
