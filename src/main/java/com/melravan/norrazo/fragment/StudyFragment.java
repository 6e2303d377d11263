/*
 * Hosts the study page: five tappable views open search, picture lists, the video catalog, word
 * study or touch reading. Word study and touch reading need a stored book id above zero. Without
 * one, they open ChooseBookActivity for a result with their own request code, and onActivityResult
 * resumes the matching action once a book id is stored. Word study queries DictQueryWorker and
 * hands the result to WordListCallback, which decides whether the word list opens.
 */
package com.melravan.norrazo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.BookCatalogActivity;
import com.melravan.norrazo.activity.ChooseBookActivity;
import com.melravan.norrazo.activity.PictureListActivity;
import com.melravan.norrazo.activity.SearchActivity;
import com.melravan.norrazo.activity.VedioCatalogActivity;
import com.melravan.norrazo.database.DictQueryWorker;
import com.norrazo.provider.SettingStore;

public class StudyFragment extends Fragment implements View.OnClickListener {
    /**
     * These codes tell onActivityResult which action to resume after ChooseBookActivity returns,
     * so they must stay distinct.
     */
    public static final int REQUEST_CODE_WORD_STUDY = 1;
    public static final int REQUEST_CODE_BOOK_CATALOG = 2;
    private View wordStudyView;
    private View enDictView;
    private View touchReadView;
    private View moreVideoView;
    private View moreBookView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_study, container, false);
        initViews(rootView);
        bindClickListeners();
        return rootView;
    }

    private void bindClickListeners() {
        enDictView.setOnClickListener(this);
        moreBookView.setOnClickListener(this);
        moreVideoView.setOnClickListener(this);
        wordStudyView.setOnClickListener(this);
        touchReadView.setOnClickListener(this);
    }

    private void initViews(View rootView) {
        wordStudyView = rootView.findViewById(R.id.iv_word_study);
        enDictView = rootView.findViewById(R.id.iv_en_dict);
        moreVideoView = rootView.findViewById(R.id.tv_more_video);
        moreBookView = rootView.findViewById(R.id.tv_more_huiben);
        touchReadView = rootView.findViewById(R.id.iv_touch_read);
    }

    @Override
    public void onClick(View v) {
        // Compares identity against the fields set in initViews; a view matching none of them is
        // ignored.
        if(v == enDictView) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }else if(v == moreBookView){
            startActivity(new Intent(getActivity(), PictureListActivity.class));
        }else if(v == moreVideoView){
            startActivity(new Intent(getActivity(), VedioCatalogActivity.class));
        }else if(v == wordStudyView) {
            onWordStudyClicked();
        }else if(v == touchReadView){
            // Touch reading opens the catalog directly only when a book is stored; otherwise the
            // chooser runs first, and onActivityResult opens the catalog afterwards.
            if(SettingStore.getBookId(getActivity())>0){
                openBookCatalog();
            }else {
                startChooseBook(REQUEST_CODE_BOOK_CATALOG);
            }
        }
    }

    private void onWordStudyClicked() {
        if(SettingStore.getBookId(getActivity())>0){
            fetchWordList();
        }else {
            startChooseBook(REQUEST_CODE_WORD_STUDY);
        }
    }
    private void fetchWordList() {
        // The book id is read again at query time, so a book just picked in the chooser is the one
        // queried.
        DictQueryWorker.getInstance().queryListWithExtra(1, SettingStore.getBookId(getActivity()), new WordListCallback(this));
    }
    
    private void startChooseBook(int requestCode) {
        Intent intent = new Intent(getActivity(), ChooseBookActivity.class);
        startActivityForResult(intent, requestCode);
    }
    
    private void openBookCatalog() {
        startActivity(new Intent(getActivity(), BookCatalogActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not consulted; only the stored book id decides. For example, a
        // return with REQUEST_CODE_BOOK_CATALOG and book id 5 stored opens BookCatalogActivity,
        // while a stored id of 0 does nothing.
        long bookId = SettingStore.getBookId(getActivity());
        if(bookId < 1) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_WORD_STUDY:
                fetchWordList();
                break;
            case REQUEST_CODE_BOOK_CATALOG:
                openBookCatalog();
                break;
        }
    }
}
