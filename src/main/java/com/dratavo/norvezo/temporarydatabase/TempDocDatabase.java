/*
 * Keeps two lazily built Room databases with the same schema in separate files, and gives each its
 * own single-thread RxJava scheduler. Callers go through the Companion. getDatabase and
 * getSecondDatabase build and cache an instance on first use. loadPages and loadSecondPages read
 * all pages with their signatures on that database's scheduler and deliver the list on the Android
 * main thread. migratePages rewrites the contents of the second database. The static instance and
 * scheduler fields are shared by the outer class and the Companion, so both sets of getters return
 * the same objects.
 */
package com.dratavo.norvezo.temporarydatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dratavo.norvezo.App;

import app.signature.SignatureData;

import model.PageData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.data.PageDataRepository;

public abstract class TempDocDatabase extends RoomDatabase {

    /**
     * Implemented by TempDocDatabase_Impl, which caches one DAO per database instance, so each
     * file gets its own repository.
     */
    public abstract PageDataRepository pageDao();

    /**
     * Volatile so that the unlocked first null check in getDatabase sees a fully built instance
     * published by another thread.
     */
    private static volatile TempDocDatabase instance;

    private static volatile TempDocDatabase secondInstance;

    public static final Companion Companion = new Companion(null);

    public static final TempDocDatabase getFirstInstance() {
        return instance;
    }

    public static final void setInstance(TempDocDatabase tempDocDatabase) {
        instance = tempDocDatabase;
    }

    public static final TempDocDatabase getSecondInstance() {
        return secondInstance;
    }

    public static final void setSecondInstance(TempDocDatabase tempDocDatabase) {
        secondInstance = tempDocDatabase;
    }

    /**
     * A pool of one thread per database, so work subscribed on it runs one task at a time in
     * submission order; work on the two databases can still overlap with each other.
     */
    private static final Scheduler firstDispatcher = Schedulers.from(Executors.newFixedThreadPool(1));
    private static final Scheduler secondDispatcher = Schedulers.from(Executors.newFixedThreadPool(1));

    public static final Scheduler getSecondDispatcher() {
        return secondDispatcher;
    }

    public static final Scheduler getFirstDispatcher() {
        return firstDispatcher;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Used by the static Companion field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Double-checked locking: the outer null check skips the lock once the instance exists,
         * and the inner check stops a second build when two threads both saw null. The lock is
         * TempDocDatabase.class, shared with getSecondDatabase, so building one database blocks
         * building the other. allowMainThreadQueries lets DAO calls run on the main thread as
         * well.
         */
        public final TempDocDatabase getDatabase() {
            if (getFirstInstance() == null) {
                synchronized (TempDocDatabase.class) {
                    if (getFirstInstance() == null) {
                        setInstance(Room.databaseBuilder(
                                App.getAppComponent().getContext(),
                                TempDocDatabase.class,
                                "TempDocsDatabase.db")
                                .allowMainThreadQueries()
                                .build());
                    }
                }
            }
            TempDocDatabase tempDocDatabase = getFirstInstance();
            // Throws instead of returning null if setInstance(null) ran after the build.
            Intrinsics.checkNotNull(tempDocDatabase);
            return tempDocDatabase;
        }

        /**
         * The query runs on firstDispatcher, and observeOn moves the result so that success and
         * error callbacks run on the main thread.
         */
        public final Single<List<PageData>> loadPages() {
            Single<List<PageData>> subscribeOn = getDatabase().pageDao()
                    .getPagesDataWithSignatures()
                    .subscribeOn(getFirstDispatcher())
                    .observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkNotNullExpressionValue(subscribeOn,
                    "getInstance()\n          …dSchedulers.mainThread())");
            return subscribeOn;
        }

        /**
         * Same lazy build as getDatabase, but for the file SecondTempDocsDatabase.db, cached in
         * secondInstance.
         */
        public final TempDocDatabase getSecondDatabase() {
            if (TempDocDatabase.getSecondInstance() == null) {
                synchronized (TempDocDatabase.class) {
                    if (TempDocDatabase.getSecondInstance() == null) {
                        setSecondInstance(Room.databaseBuilder(
                                App.getAppComponent().getContext(),
                                TempDocDatabase.class,
                                "SecondTempDocsDatabase.db")
                                .allowMainThreadQueries()
                                .build());
                    }
                }
            }
            TempDocDatabase tempDocDatabase = TempDocDatabase.getSecondInstance();
            Intrinsics.checkNotNull(tempDocDatabase);
            return tempDocDatabase;
        }

        /**
         * Runs on secondDispatcher, so it waits behind any migratePages work already queued on
         * that thread.
         */
        public final Single<List<PageData>> loadSecondPages() {
            Single<List<PageData>> subscribeOn = getSecondDatabase().pageDao()
                    .getPagesDataWithSignatures()
                    .subscribeOn(getSecondDispatcher())
                    .observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkNotNullExpressionValue(subscribeOn,
                    "getSecondTempInstance()\n…dSchedulers.mainThread())");
            return subscribeOn;
        }

        /**
         * Works only on the second database. If pageList is empty, it still clears the data, then
         * inserts no pages and an empty list. An error stops the later steps, and data
         * already cleared stays cleared.
         */
        public final Completable migratePages(List<? extends PageData> pageList) {
            Intrinsics.checkNotNullParameter(pageList, "pageList");
//            first clear all data, then we collect signatures, after that we insert the same pages
//            and insert the collected signatures again
            List<SignatureData> signatureDataList = new ArrayList<>();
            // Example: with pages of ids 5 and 7 holding two signatures each, toList waits for
            // both pages, insertPages writes the two pages, and the shared list then holds four
            // signatures whose pageDataId values are 5, 5, 7, 7.
            Completable subscribeOn = getSecondDatabase().pageDao()
                    .clearAllData()
                    .andThen(Observable.just(pageList))
                    .flatMapIterable(pages -> toIterable(pages))
                    .map(pageData -> collectSignatures(signatureDataList, pageData))
                    .toList()
                    .flatMapCompletable(collected -> insertPages(pageList, collected))
                    .andThen(getSecondDatabase().pageDao().insertSignatures(signatureDataList))
                    .subscribeOn(getSecondDispatcher())
                    .observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkNotNullExpressionValue(subscribeOn, "getSecondTempInstance().…dSchedulers.mainThread())");
            return subscribeOn;
        }

        /**
         * Lets flatMapIterable turn the single emitted list into one emission per page.
         */
        private static Iterable<? extends PageData> toIterable(List<? extends PageData> list) {
            return list;
        }

        /**
         * Sets each signature's pageDataId to the page's id, then appends them all to the shared
         * list; the page is returned so the stream keeps flowing to toList.
         */
        private static final PageData collectSignatures(List $signatureDataList, PageData pageData) {
            Intrinsics.checkNotNullParameter($signatureDataList, "$signatureDataList");
            Intrinsics.checkNotNullParameter(pageData, "pageData");
            for (SignatureData signatureData : pageData.signatures) {
                signatureData.setPageDataId(pageData.id);
            }
            List<SignatureData> list = pageData.signatures;
            Intrinsics.checkNotNullExpressionValue(list, "pageData.signatureDataList");
            $signatureDataList.addAll(list);
            return pageData;
        }

        /**
         * Inserts exactly the pages given to migratePages. The second argument only signals that
         * collection has finished.
         */
        private static final CompletableSource insertPages(List $pageList, List list) {
            Intrinsics.checkNotNullParameter($pageList, "$pageList");
            return TempDocDatabase.Companion.getSecondDatabase().pageDao().insertPagesData($pageList);
        }

        public final Scheduler getFirstDispatcher() {
            return firstDispatcher;
        }

        public final Scheduler getSecondDispatcher() {
            return secondDispatcher;
        }

    }
}
