/*
 * Receives a parsed object, or onEmpty when no object could be parsed.
 */
package com.galrivio.zy.http;

public interface ResultCallback{
	<T> void onResult(T obj);
	void onEmpty();
}
