/*
 * Gives fragments a fixed setup sequence: onCreateView inflates the subclass's layout, then calls
 * initViews, setListeners and initData in that order, so views are looked up before listeners are
 * attached to them. Page start and end are reported to AnalyticsHelper on resume and pause under
 * the runtime class name, so each subclass is tracked separately. Subclasses can open a
 * ShareDialog whose choices go to a ShareListener.
 */
package com.melravan.norrazo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.ShareHelper;
import com.melravan.norrazo.view.ShareDialog;

/**
 * fragment 基类
 */
public abstract class BaseFragment extends Fragment {
    protected Activity hostActivity;
    protected View rootView; //fragment 渲染出来的view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        hostActivity = getActivity();
        // rootView must be assigned before initViews runs, because findView reads it; the layout
        // is inflated with no parent.
        rootView = inflater.inflate(getLayoutId(), null);
        initViews(rootView);
        setListeners();
        initData();
        return rootView; 
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackPageStart(getClass().getName());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.trackPageEnd(getClass().getName());
    } 

    protected void initData() {
        // 默认不需要实现，需要才重写
    }

    /**
     * Only usable once onCreateView has assigned rootView; an earlier call dereferences a null
     * rootView.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    /**
     * 查找view
     */
    protected abstract void initViews(View view);

    /**
     * 监听事件
     */
    protected abstract void setListeners();

    /**
     * 显示分享对话框
     */
    protected void showShareDialog(ShareHelper shareHelper) {
        ShareDialog shareDialog = new ShareDialog(hostActivity);
        shareDialog.setShareListener(new ShareListener(this, shareHelper));
        shareDialog.show();
    }
}
