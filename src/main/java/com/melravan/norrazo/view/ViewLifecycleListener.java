package com.melravan.norrazo.view;

/**
 * 页面加载或销毁、显示或者隐藏、开始或结束等时的回调
 */
public interface ViewLifecycleListener {

	/**
	 * 页面显示
	 */
	void onShow();

	/**
	 * 页面隐藏
	 */
	void onHide();
	
	/**
	 * 页面开始
	 */
	void onStart();
	
	/**
	 * 页面结束
	 */
	void onStop();

}
