/*
 * Tracks page start and page end around each visible period, keyed by the concrete subclass name,
 * after the parent's resume and pause have run.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

//Activity的基类，此类主要目的是为统计需求添加代码使用的。
public abstract class BaseActivity extends BaseFragmentActivity{

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.trackPageStart(getClass().getName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.trackPageEnd(getClass().getName());
	}

}
