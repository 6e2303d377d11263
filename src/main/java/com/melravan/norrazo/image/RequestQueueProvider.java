/*
 * Holds two process-wide Volley queues, each built on first request: a shared one and one backed
 * by NoDiskBasedCache. getQueue and getQueueWithCache fill the same field, so the first caller
 * decides its cache and later cache arguments are ignored. getExistingQueue only returns that
 * queue, and before it exists it logs and returns null.
 */
package com.melravan.norrazo.image;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoDiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.melravan.norrazo.utils.Logger;

public class RequestQueueProvider {
	private static RequestQueue queue;
	private static RequestQueue noDiskQueue;
	
	public static RequestQueue getQueue(Context ctx) {
		if (queue != null) {
			return queue;
		}
		queue = Volley.newRequestQueue(ctx);
		return queue;
	}
	public static RequestQueue getQueueWithCache(Context ctx, Cache cache){
		if(queue != null) return queue;
		queue = newQueue(cache);
		return queue;
	}
	public static RequestQueue getNoDiskQueue(Context ctx){
		if(noDiskQueue != null) return noDiskQueue;
		noDiskQueue = newQueue(new NoDiskBasedCache());
		return noDiskQueue;
	}
	private static RequestQueue newQueue(Cache cache) {
		// The queue is started here, so callers can add requests to it right away.
		RequestQueue q = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
		q.start();
		return q;
	}
	public static RequestQueue getExistingQueue() {
		if(queue != null) return queue;
		Logger.log("RequestQueue not initialized");
		return null;
	}
}
