package com.dratavo.norvezo.activity.document;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;

import java.util.List;

import javax.inject.Inject;

import model.PageData;

import app.pages.PageManager;

/**
 * ViewModel which manages the pages of a document
 */
public class DocumentViewModel extends ViewModel {

    @Inject
    PageManager repository;

    /**
     * The repository comes from the app component. DocumentViewModelInjector can overwrite it
     * afterwards.
     */
    public DocumentViewModel() {
        App.getAppComponent().inject(this);
    }

    /**
     * Returns live data with page list
     *
     * @return live data
     */
    public LiveData<List<PageData>> getPagesLiveData() {
        // Every page operation in this class goes to the document at index 0.
        return this.repository.getPageStore(0).getPagesLiveData();
    }


    /**
     * Returns list of pages
     *
     * @return pages list
     */
    public List<PageData> getPages() {
        return this.repository.getPages();
    }

    public void clearAll() {
        this.repository.clear();
    }

    public void movePage(int oldPosition, int newPosition) {
        this.repository.getPageStore(0).swapPages(oldPosition, newPosition);
    }

    public void deletePage(int position) {
        this.repository.getPageStore(0).deletePage(position);
    }

}
