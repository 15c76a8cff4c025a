/*
 * Adds picked photo URIs to the app's page stores through an injected PageManager. It either
 * appends them to the current bucket under a 150-page cap or inserts them at a given index. The
 * activity sets the bucket before importing and reads the page count of store 1 to choose the page
 * to show.
 */
package com.dratavo.norvezo.activity.photos;

import android.graphics.Point;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import model.PageData;
import app.pages.PageManager;

public class PhotosViewModel extends ViewModel {

	@Inject PageManager repository;

	private int currentBucket = 0;

	public PhotosViewModel() {
		App.getAppComponent().inject(this);
	}

	public int getMediaCount(){
		return repository.getPageStore(1).size();
	}

	public void setCurrentBucket(int currentBucket) {
		this.currentBucket = currentBucket;
	}

	public int addPhotos(List<Uri> uris, int startPageIndex) {
		// -1 means append. For example, 148 existing pages plus 3 picked gives 151, which is
		// returned with nothing added; 148 plus 2 gives 150, which is allowed.
		if (startPageIndex == -1) {
			int allPagesCounter = repository.getPages().size() + uris.size();
			// Above 150 pages nothing is added and the total is returned
			if (allPagesCounter > 150) {
				return allPagesCounter;
			}
			repository.getPageStore(currentBucket)
				.addImages(uris);

		} else {
			List<PageData> list = new ArrayList<>();
			for (Uri uri : uris) {
				PageData pageData = new PageData(PageData.TYPE_IMPORTED, uri);
				Point dimensions = pageData.getImageSize(uri);
				pageData.setWidth(dimensions.x);
				pageData.setHeight(dimensions.y);
				list.add(pageData);
			}
			// Inserted pages go to the current bucket if it has pages, otherwise to store 1 if it
			// has pages, otherwise to store 0. This path has no page cap.
			if (!repository.getPageStore(currentBucket).getPages().isEmpty()) {
				repository.getPageStore(currentBucket).insertPages(startPageIndex, list);
			} else if (!repository.getPageStore(1).getPages().isEmpty()) {
				repository.getPageStore(1).insertPages(startPageIndex, list);
			} else {
				repository.getPageStore(0).insertPages(startPageIndex, list);
			}

		}
		return -1;
	}
}
