package com.dratavo.norvezo.activity.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.transform.BitmapOps;
import geometry.GeometryUtils;
import model.PageData;
import app.pages.FilterRegistry;
import app.pages.PageManager;
import app.settings.PageSize;
import app.settings.ScanSettings;
import app.util.FileUtils;

import com.dratavo.norvezo.App;

import java.io.IOException;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import org.opencv.core.Point;
import org.opencv.core.Size;

/**
 * Camera screen state: scan settings exposed as LiveData, and turning captured frames into stored
 * pages.
 */
public class CameraViewModel extends ViewModel {

    PageManager scanStore;
    FilterRegistry settingsStore;
    SharedPreferences preferences;
    Context context;

    private ScanSettings settingsState;
    private MutableLiveData<ScanSettings> settingsLiveData;

    /**
     * An editIndex of -1 means a capture is appended to store 1. Otherwise the capture replaces
     * the page at editIndex in store listIndex.
     */
    private int editIndex = -1;
    private int listIndex = 1;

    public CameraViewModel() {
        super();

        // Injection must come before ScanSettings is built, because ScanSettings is given the
        // injected preferences.
        App.getAppComponent().injectCamera(this);

        settingsState = new ScanSettings(preferences);
        settingsLiveData = new MutableLiveData<>();
        settingsLiveData.setValue(settingsState);
    }

    public LiveData<ScanSettings> getSettingsLiveData() {
        return settingsLiveData;
    }

    public ScanSettings getSettings() {
        return settingsState;
    }

    public LiveData<List<PageData>> getScansLiveData() {
        return scanStore.getPageStore(1).getPagesLiveData();
    }

    public int getScanCount() {
        return scanStore.getPageStore(1).size();
    }

    public void setAutoCapture(boolean flag) {
        settingsState.setAuto(flag);
        settingsLiveData.postValue(settingsState);
    }

    public void setAutoCrop(boolean flag) {
        settingsState.setAutoCrop(flag);
        settingsLiveData.postValue(settingsState);
    }

    /**
     * Posts the same settings object again, so observers refresh after its fields were changed in
     * place.
     */
    public void notifySettingsChanged() {
        settingsLiveData.postValue(settingsState);
    }

    // Rotates the captured frame by -90 degrees unless it is already rotated and the format allows it
    private static Bitmap rotateBitmap(boolean rotated, PageSize format, Bitmap bitmap) {
        if (rotated && format.isNonDocument()) return bitmap;

        return BitmapOps.rotate(bitmap, -90);
    }

    /**
     * Saves the bitmap as "scan_" plus the current milliseconds. Points are kept as they are when
     * the frame was left unrotated; otherwise they go through GeometryUtils.rotatePoints with
     * height and width in swapped order. A page is marked cropped only when it has at least one
     * point. A file that can't be written fails the chain, so no page without a picture is stored.
     */
    private PageData createScan(PageSize format, List<Point> points, boolean rotated, Bitmap scaled) throws IOException {
        String newName = String.format("scan_%s", String.valueOf(System.currentTimeMillis()));
        Uri uri = FileUtils.saveBitmap(scaled, newName, context);
        if (uri == null) throw new IOException("Could not save " + newName);

        PageData scan = new PageData(PageData.TYPE_SCAN, uri);
        scan.setNewCameraFormatId(format.getId());
        scan.setWidth(scaled.getWidth());
        scan.setHeight(scaled.getHeight());

        if (points != null && !points.isEmpty()) {
            if (rotated && format.isNonDocument()) {
                scan.setPoints(points);
            } else {
                scan.setPoints(GeometryUtils.rotatePoints(points, new Size(scaled.getHeight(), scaled.getWidth())));
            }

            scan.setCropped(true);
        }
        // An unturned frame is the caller's own bitmap, which its preview may still be drawing.
        if (!(rotated && format.isNonDocument())) scaled.recycle();

        return scan;
    }

    /**
     * Returns the same scan object so the chain passes it on unchanged.
     */
    private PageData saveScan(PageData scan) {
        if (editIndex >= 0) {
            scanStore.getPageStore(listIndex).setPage(editIndex, scan);
        } else {
            scanStore.getPageStore(1).addPage(scan);
        }

        return scan;
    }

    /**
     * Chains the steps in this order: rotate the frame, build and save the page file, then put the
     * page into a store.
     */
    public Observable<PageData> processCapture(Bitmap bitmap, List<Point> points, PageSize format, boolean rotated) {
        return Observable.fromCallable(() -> rotateBitmap(rotated, format, bitmap))
                .subscribeOn(Schedulers.io())
                .map(scaled -> createScan(format, points, rotated, scaled))
                .map(this::saveScan);
    }

    public int getTotalScanCount() {
        return scanStore.refreshAll();
    }

    public void setFlash(boolean flag) {
        settingsState.setFlash(flag);
        settingsLiveData.postValue(settingsState);
    }

    public void setFlashSupported(boolean flag) {
        settingsState.setPremium(flag);
        settingsLiveData.postValue(settingsState);
    }

    /**
     * Only read when editIndex is 0 or more.
     */
    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public void setEditIndex(int editIndex) {
        this.editIndex = editIndex;
    }

    public void removeLastScans(int count) {
        scanStore.getPageStore(1).removeLast(count);
    }

}
