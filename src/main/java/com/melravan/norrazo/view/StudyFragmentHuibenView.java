/*
 * A grid of picture-book entries that loads its own data. The constructor sets an item click
 * handler and queues a page-1 picture-list request with a grade=3 query, and detaching from the
 * window cancels that request. applyPictureLimit trims a fetched list in place, and PictureAdapter
 * renders entries from the shared pictures list, showing at most three.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;
import com.melravan.norrazo.utils.net.PictureListRequest;
import com.melravan.norrazo.utils.net.PictureListRequest.PictureData.PictureInfo;

import java.util.ArrayList;
import java.util.List;

public class StudyFragmentHuibenView extends GridView {

    /**
     * Shared with the adapter, whose constructor replaces it.
     */
    List<PictureListRequest.PictureData.PictureInfo> pictures;
    /**
     * Queue taken from the application context and used by getView to load cover images.
     */
    private RequestQueue requestQueue = RequestQueueProvider.getQueue(getContext()
            .getApplicationContext());

    public StudyFragmentHuibenView(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        setupItemClick();
        loadPictures();
    }

    private void setupItemClick() {
        setOnItemClickListener(new HuibenItemClickListener(this));
    }

    private void loadPictures() {
        // Kept in a field so onDetachedFromWindow can cancel it.
        pictureRequest = new PictureListRequest(new HuibenResponseListener(this), new HuibenErrorListener(this), "?grade=3");
        pictureRequest.setPageInfo(1);
        RequestQueueProvider.getQueue(getContext()).add(
                pictureRequest);
    }

    /**
     * Only the empty string turns on trimming in applyPictureLimit, and null or any other value
     * keeps full lists.
     */
    private String gradeFilter;

    final void applyPictureLimit(
            List<PictureListRequest.PictureData.PictureInfo> newData) {

        List<PictureListRequest.PictureData.PictureInfo> newHuibenArray = new ArrayList();
        PictureListRequest.PictureData.PictureInfo currentHuiben = null;

        // 有筛选条件时不需要截取列表
        if (!"".equals(gradeFilter)) {
            newHuibenArray.addAll(newData);
        } else {
            // For example, with an empty filter, 10 items are cut to the first 6, while 4 items
            // are all kept.
            if (Integer.valueOf(6) < newData.size()) {
                for (int j = 0; j < 6; j++) {
                    currentHuiben = (PictureListRequest.PictureData.PictureInfo) newData
                            .get(j);
                    newHuibenArray.add(currentHuiben);
                }
            } else {
                newHuibenArray.addAll(newData);
            }
        }
        // Rewrites newData itself, so the caller's list holds the result, and that list must allow
        // clear and addAll.
        newData.clear();
        newData.addAll(newHuibenArray);
    }

    private PictureListRequest pictureRequest;

    @Override
    protected void onDetachedFromWindow() {
        if (pictureRequest != null) {
            // A cancelled Volley request does not deliver its response to the listeners, and
            // clearing the field makes a second detach skip this step.
            pictureRequest.cancel();
            pictureRequest = null;
        }
        super.onDetachedFromWindow();
    }



    class PictureAdapter extends BaseAdapter {

        public PictureAdapter(List<PictureInfo> pictureList) {
            // Points the outer view's pictures field at this list, so the view and the adapter
            // read the same list.
            pictures = pictureList;
        }

        @Override
        public int getCount() {
            // At most 3 items.
            return Math.min(3, pictures.size());
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Inflates a new row on each call rather than using convertView.
            view = View.inflate(
                    StudyFragmentHuibenView.this.getContext(),
                    R.layout.item_view_study_fragment_huiben, null);
            // 通过findViewById得到各个组件
            NetworkImageView coverView = (NetworkImageView) view
                    .findViewById(R.id.iv_cover);
            TextView nameView = (TextView) view
                    .findViewById(R.id.tv_name);
            TextView userView = (TextView) view
                    .findViewById(R.id.tv_user);
            PictureInfo pictureInfo = pictures.get(position);
            // 设置内容
            nameView.setText(pictureInfo.name);
            userView.setText("王小明");
            // The same placeholder shows while the cover loads and when loading fails.
            coverView.setDefaultImageResId(R.drawable.ic_video_catalog_defaul);
            coverView.setErrorImageResId(R.drawable.ic_video_catalog_defaul);
            // The cover is fetched through the LruCacheImageLoader instance built on requestQueue.
            coverView.setImageUrl(pictureInfo.cover , LruCacheImageLoader.getInstance(requestQueue).getImageLoader());
            return view;
        }
    }

}
