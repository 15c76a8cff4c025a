/*
 * Shows a document's pages in a scaling carousel where signatures are placed, dragged, edited and
 * deleted, then either saved or discarded. On a fresh start, populateSecondDb copies pages with
 * signatures from one temporary database into a second one and reads them back. From that copy
 * buildSignsMap fills signsMap, a per-page snapshot of cloned signatures; after recreation only
 * the snapshot is rebuilt. SignatureViewModel LiveData supplies the pages, creating the
 * SignaturePageAdapter once and refreshing it later. Save writes the signatures to
 * DocumentsDatabase or just notifies the repository; back compares the pages with the snapshot and
 * either asks to discard or restores it.
 */
package com.dratavo.norvezo.activity.signature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import ui.activity.BaseActivity
import com.dratavo.norvezo.R
import com.dratavo.norvezo.activity.page.edit.PageEditActivity
import com.dratavo.norvezo.activity.zoom.PageLayout
import com.dratavo.norvezo.database.DocumentsDatabase
import com.dratavo.norvezo.temporarydatabase.TempDocDatabase
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import app.dao.PageAnnotation
import extensions.newIntent
import ids.ViewIds
import model.PageData
import app.scan.pages.BasePageAdapter
import renamedialog.DialogHelper
import app.signature.SignatureData
import app.signature.SignaturePageAdapter
import app.signature.SignatureView
import app.signature.PageViewHolder
import app.signature.SignatureViewModel
import app.zoom.PageEventListener
import app.zoom.ZoomState
import java.util.ArrayList
import java.util.HashMap
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Acts as the adapter's PageEventListener and signature saver, so page selection, touch
 * interaction and placement callbacks from the carousel items end up here.
 */
open class SignatureDocumentActivity : BaseActivity(), PageEventListener {


    companion object {
        val scanSettingsKey = "isFromScanSettings"
        val docDateKey = "docDateKey"

        /**
         * The date extra is written only when docDate is non-null, so getStringExtra(docDateKey)
         * in openSignatureEditor yields null otherwise.
         */
        fun createIntent(context: Context, isFromScanSettings: Boolean, docDate: String?): Intent =
            context.newIntent(SignatureDocumentActivity::class.java).apply {
                putExtra(scanSettingsKey, isFromScanSettings)
                docDate?.let { docDateExtra ->
                    putExtra(docDateKey, docDateExtra)
                }
            }
    }

    /**
     * Pending page changes are cancelled by position once the adapter reports that page as loaded
     * or failed.
     */
    private val pageEditState = PageEditActivity.PendingChangeAnimator()

    private lateinit var viewModel: SignatureViewModel
    private var adapter: SignaturePageAdapter? = null
    /**
     * Written each time the last signature annotation is loaded.
     */
    private var signatures: PageAnnotation? = null
    private var fromDirectory: Boolean = false
    private lateinit var pageNumberView: TextView
    /**
     * Snapshot keyed by page index, taken from the second temporary database; it is built at most
     * once and is what hasChanges compares against and restoreSignsAndExit writes back.
     */
    private var signsMap: HashMap<Int, MutableList<SignatureData>>? = null

    /**
     * Maps view ids to looked-up views for findViewCached.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Registered in a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val signatureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val dataId = result.data?.getStringExtra("signatureDataIdKey")
                var data1: SignatureData? = null
                // The editor returns the dataId it was given; without it nothing is removed or
                // re-placed.
                dataId?.let { dataId1 ->

                    for (pageData in viewModel.getPagesList()) {
                        // The loop walks a copy of each page's list, so removeSignature may change
                        // that list without disturbing the iteration.
                        for (signatureData in ArrayList(pageData.signatureDataList)) {
                            if (signatureData.dataId == dataId1) {
                                data1 = signatureData
                                viewModel.removeSignature(signatureData)
                                break
                            }
                        }
                    }

                    // data1 is set only when some page held a signature with that dataId; the old
                    // entry is already removed, so the edited signature replaces it.
                    if (data1 != null) {
                        (SignatureActivity.Companion).getLastSignatureId()
                            .flatMap { DocumentsDatabase.getInstance().documentDao.getPageAnnotation(it) }
                            .subscribeOn(DocumentsDatabase.executor)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ signature ->
                                signatures = signature

                                // Arms the adapter with the last stored signature so the simulated
                                // tap below places it.
                                adapter!!.setSignatureToPlace(signature, false)

                                // Simulates a tap at the edited signature's position on its page
                                val time = SystemClock.uptimeMillis()

                                // The tap position scales the stored relative coordinates by that
                                // page's overlay size, e.g. relativeX 0.25 on an 800-pixel-wide
                                // overlay gives x = 200.
                                val motionEvent = MotionEvent.obtain(
                                    time, SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP,
                                    (data1!!.relativeX *
                                            ((findViewCached(ViewIds.recyclerView) as DiscreteScrollView).getViewHolder(
                                                data1!!.pageIndex
                                            ) as PageViewHolder).pageLayout.overlay.width.toFloat()),
                                    (data1!!.relativeY *
                                            ((findViewCached(ViewIds.recyclerView) as DiscreteScrollView).getViewHolder(
                                                data1!!.pageIndex
                                            ) as PageViewHolder).pageLayout.overlay.height.toFloat()), 0
                                )

                                ((findViewCached(ViewIds.recyclerView) as DiscreteScrollView).getViewHolder(data1!!.pageIndex) as PageViewHolder).pageLayout.zoomEngine.getTapListener()
                                    ?.onMotion(motionEvent, false)

                                // Rebinds the visible page so the re-placed signature is drawn.
                                adapter!!.notifyItemChanged(
                                    (findViewCached(
                                        ViewIds.recyclerView
                                    ) as DiscreteScrollView).currentItem
                                )
                            }, { Log.e("getSignature", it.message.toString()) })
                    }
                }
            }
        }

    /**
     * Reads pages with signatures from the first temporary database on its dispatcher and migrates
     * them into the second one. It then loads them back and snapshots them. A failure is only
     * logged, leaving signsMap null so hasChanges or initSigns load it later.
     */
    private fun populateSecondDb() {
        val tempDocsDao = (TempDocDatabase.Companion).database.pageDao()
        (TempDocDatabase.Companion).secondDatabase.pageDao()
        tempDocsDao.getPagesDataWithSignatures()
            .subscribeOn(TempDocDatabase.getFirstDispatcher())
            .observeOn(TempDocDatabase.getSecondDispatcher())
            .flatMapCompletable {
                (TempDocDatabase.Companion).migratePages(it)
            }
            .andThen(loadSecondDbPages())
            .subscribe({
                // Does nothing if the snapshot already exists.
                buildSignsMap(it)

                Log.e("populateSecondDb", "success")
            }, {
                Log.e(
                    "populateSecondDb",
                    it.message.toString()
                )
            })
    }

    private fun observeViewModel() {
        viewModel.getPagesLiveData().observe(
            this,
            { pages ->
                Log.e("subscribeOnViewModel", "starting")
                // Only the first emission builds the adapter and wires it to the carousel; later
                // emissions hand the new page list to updatePages.
                if (adapter == null) {
                    adapter = SignaturePageAdapter(pages)
                    adapter!!.setSignatureSaver(this)
                    adapter!!.setLoadListener(object : BasePageAdapter.PageLoadListener {
                        override fun onLoadFailed(position: Int, e: java.lang.Exception) {
                            pageEditState.cancelPendingChange(position)
                            Log.e("OcrActivity", e.toString())
                        }

                        override fun onLoadReady(position: Int) {
                            pageEditState.cancelPendingChange(position)
                        }

                    })
                    (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).adapter =
                        adapter
                    updatePageNumber()

                } else {
                    adapter!!.updatePages(pages)
                }

                // Jumping to selectedPage happens once; that extra is then dropped so later
                // LiveData emissions do not jump back. scanSettingsKey and docDateKey stay, for
                // save and the signature editor.
                val intent = intent
                if (intent.hasExtra("selectedPage")) {

                    (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).scrollToPosition(intent.getIntExtra("selectedPage", 0))

                    intent.removeExtra("selectedPage")
                }

                // While a signature is being dragged, layout and scrolling of the carousel are
                // suppressed so the drag does not page the carousel; finishing the move re-enables
                // them.
                adapter!!.setSelectionStateListener(object : SignatureView.MoveListener {
                    override fun onFinish(data: SignatureData) {
                        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).suppressLayout(
                            false
                        )
                    }

                    override fun start() {
                        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).suppressLayout(
                            true
                        )
                    }
                })


                // Edit opens SignatureActivity through signatureLauncher; delete removes the
                // signature from the view model.
                adapter!!.setItemSelectionListener(object : SignatureView.EditDeleteListener {
                    override fun onEdit(
                        data: SignatureData,
                        polygonView: SignatureView,
                        parent: FrameLayout
                    ) {
                        openSignatureEditor(data)
                    }

                    override fun onDelete(
                        data: SignatureData?,
                        polygonView: SignatureView?,
                        parent: FrameLayout?
                    ) {
                        viewModel.removeSignature(data!!)
                    }
                })

                // Runs on every emission, re-arming the adapter with the latest stored signature.
                this.loadSignatures()
            }
        )
    }

    /**
     * Shows a 1-based position: the third of five pages (currentItem 2) formats the string with 3
     * and 5.
     */
    private fun updatePageNumber() {
        pageNumberView.text = getString(R.string.pageNumber)
            .format((findViewCached(ViewIds.recyclerView) as DiscreteScrollView).currentItem + 1, adapter!!.itemCount)
    }

    /**
     * When the snapshot has not been built yet, e.g. populateSecondDb has not finished, it is
     * loaded from the second database first.
     */
    private fun hasChanges(): Single<Boolean> {
        if (signsMap == null) {
            return loadSecondDbPages().flatMap {
                buildSignsMap(it)
                checkChangesAgainstSnapshot()
            }
        } else {
            return checkChangesAgainstSnapshot()
        }
    }

    /**
     * Compares page by page using SignatureData equality; a missing snapshot entry, a different
     * count or any unequal element at the same index reports a change. Only indices of the current
     * page list are visited, e.g. two signatures on page 0 against one in the snapshot gives true.
     */
    private fun checkChangesAgainstSnapshot(): Single<Boolean> {
        for (i in viewModel.getPagesList().indices) {
            val current = viewModel.getPagesList()[i].signatureDataList
            val old = signsMap!![i]

            if (old == null || current.size != old.size) {
                return Single.just(true)
            } else {
                for (j in current.indices) {
                    val data1 = current[j]
                    val data2 = old[j]
                    if (data1 != data2) {
                        return Single.just(true)
                    }
                }
            }
        }

        return Single.just(false)
    }

    /**
     * Replaces each page's signature list with the snapshot list for that index and tells the
     * repository before leaving. With no or empty snapshot it leaves without touching the pages.
     */
    private fun restoreSignsAndExit() {
        if (signsMap == null || signsMap!!.size == 0) {
            super.onBackPressed()

        } else {
            for (i in viewModel.getPagesList().indices) {
                val signs = signsMap!![i]
                signs?.let { signList ->
                    viewModel.getPagesList()[i].signatureDataList = signList
                }
            }
            viewModel.getRepository().notifyChanged()
            super.onBackPressed()
        }
    }

    /**
     * Builds the snapshot first if needed; if that load fails the error is only logged and the
     * activity stays open.
     */
    private fun initSigns() {
        if (signsMap == null) {
            loadSecondDbPages().subscribe({
                buildSignsMap(it)
                restoreSignsAndExit()
            }, {
                Log.e("initSignsMap", it.message.toString())
            })
        } else {
            restoreSignsAndExit()
        }
    }

    private fun loadSecondDbPages(): Single<List<PageData>> = (TempDocDatabase.Companion).loadSecondPages()

    private fun loadSignatures() {
        (SignatureActivity.Companion).getLastSignatureId()
            .flatMap { DocumentsDatabase.getInstance().documentDao.getPageAnnotation(it) }
            .subscribeOn(DocumentsDatabase.executor)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ signature ->
                Log.e("getSignature", "size = " + signature.getPaths().size)

                signatures = signature

                adapter!!.setSignatureToPlace(
                    signature,
                    false
                )
            }, { Log.e("getSignature", it.message.toString()) })
    }

    /**
     * Each page's signatures are cloned rather than referenced, so the snapshot holds separate
     * objects from the ones the view model edits. A null page entry throws through !!.
     */
    private fun buildSignsMap(data: List<PageData?>?) {
        if (signsMap == null && data != null) {
            signsMap = HashMap()
            for (i in data.indices) {
                signsMap!![i] = mutableListOf()
                val pageData = data[i]!!
                for (signatureData in pageData.signatureDataList) {
                    signsMap!![i]!!.add(signatureData.clone())
                }
            }
        }
    }

    private fun initSignsMapFromDb() {
        loadSecondDbPages().subscribe({
            buildSignsMap(it)
        }, {
            Log.e("initSignsMap", it.message.toString())
        })
    }

    override fun onDialogResult(data: Any?, resultCode: Int) {
        // Result code 210 from the discard dialog restores the snapshot and exits.
        if (resultCode == 210) {
            initSigns()
        }
    }

    /**
     * getOrPut stores the looked-up view, but a null result counts as absent, so an id that is not
     * found is looked up again on the next call.
     */
    open fun findViewCached(resId: Int): View? = viewCache.getOrPut(resId) {
        findViewById(resId)
    }

    override fun onInteractionFinished() {
        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).suppressLayout(false)
    }

    override fun onInteractionStarted() {
        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).suppressLayout(true)
    }

    /**
     * ZoomState is a shared instance, so zoom is put back to 1 on the way out as well as on
     * creation.
     */
    override fun finish() {
        ZoomState.companion.getInstance().setZoom(1f)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signature_document_activity)
        ZoomState.companion.getInstance().setZoom(1f)

        pageNumberView = findViewById(R.id.txtPageNumber)

        // Kept so openSignatureEditor can pass the same flag on to SignatureActivity.
        fromDirectory = intent.getBooleanExtra(scanSettingsKey, false)

        Log.e("FROM_DIRECTORY", "" + fromDirectory)

        // Routes through the overridden onBackPressed, so the back button also checks for unsaved
        // changes.
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        viewModel = ViewModelProviders.of(this).get(SignatureViewModel::class.java)

        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.9f)
                .build()
        )
        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).setItemTransitionTimeMillis(130)
        (findViewCached(ViewIds.recyclerView) as DiscreteScrollView).addOnItemChangedListener { current: RecyclerView.ViewHolder?, position: Int ->
            this.updatePageNumber()
        }

        // Only a fresh start copies data into the second database; after recreation that copy
        // already exists and only the snapshot is rebuilt.
        if (savedInstanceState == null) {
            populateSecondDb()
        } else {
            this.initSignsMapFromDb()
        }

        this.observeViewModel()

        findViewById<TextView>(R.id.saveButton).setOnClickListener {
            val isFromScanSettings = intent.getBooleanExtra(scanSettingsKey, false)
            if (isFromScanSettings) {
                // Each signature gets its page's id before the per-page lists are collected into
                // one batch.
                val signatureDataListToSave = ArrayList<SignatureData>()
                val pagesDataList = viewModel.getPagesList()
                for (pageData in pagesDataList) {
                    for (signatureData in pageData.signatureDataList) {
                        signatureData.pageId = pageData.id
                    }
                    signatureDataListToSave.addAll(pageData.signatureDataList)
                }
                // Deletes stored signatures for each page, waits for all deletes through toList,
                // then inserts the whole batch in one call. finish runs only on success; an error
                // is logged and the activity stays open.
                Observable.just(pagesDataList)
                    .flatMapIterable { list -> list }
                    .flatMap { pageData ->
                        DocumentsDatabase.getInstance().documentDao.deleteSignaturesForPage(pageData.id).toObservable()
                    }
                    .toList()
                    .flatMapCompletable { DocumentsDatabase.getInstance().documentDao.insertSignatures(signatureDataListToSave) }
                    .subscribeOn(DocumentsDatabase.executor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ finish() }, { Log.e("SignDocActivity", it.message.toString()) })
            } else {
                // Without the flag nothing is written to DocumentsDatabase; the repository is only
                // notified of the edited pages.
                viewModel.getRepository().notifyChanged()
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Hides the popup of any selected signature on the overlay of the page at that position.
     */
    override fun onPageSelected(position: Int) {
        val carousel = findViewCached(ViewIds.recyclerView) as DiscreteScrollView
        val overlay =
            (carousel.getViewHolder(position) as PageViewHolder).itemView.findViewById<PageLayout>(
                ViewIds.pdfView
            ).overlay

        for (i in 0 until overlay.childCount) {
            val view = overlay.getChildAt(i)
            if (view is SignatureView) {
                if (view.getIsSelected()) {
                    view.removePopup()
                }
            }
        }
    }

    /**
     * Shows the edit popup again for any selected signature on the page at that position.
     */
    override fun onPageChanged(position: Int) {

        val carousel = findViewCached(ViewIds.recyclerView) as DiscreteScrollView
        val overlay =
            (carousel.getViewHolder(position) as PageViewHolder).itemView.findViewById<PageLayout>(
                ViewIds.pdfView
            ).overlay

        for (i in 0 until overlay.childCount) {
            val view = overlay.getChildAt(i)
            if (view is SignatureView) {
                if (view.getIsSelected()) {
                    view.showEditPopup()

                }
            }
        }
    }

    override fun onSignaturePlaced(
        position: Int,
        data: SignatureData
    ) {
        // The page index is stored on the signature so later lookups, such as the simulated tap
        // after editing, find its page.
        data.pageIndex = position
        viewModel.saveSignature(position, data)
    }


    fun openSignatureEditor(signatureData: SignatureData) {
        val intent = (SignatureActivity.Companion).createIntent(
            this,
            fromDirectory,
            getIntent().getStringExtra(docDateKey)
        )
        // The editor gets both the stored signature's id and this placement's dataId; the dataId
        // comes back in the result and picks the signature to replace.
        intent.putExtra(
            "signatureIdKey",
            signatureData.signatureId
        )
        intent.putExtra("signatureDataIdKey", signatureData.dataId)
        signatureLauncher.launch(intent)
    }


    /**
     * With changes, the discard dialog decides through onDialogResult. Without them, initSigns
     * restores the identical snapshot and leaves. A failed check is only logged.
     */
    override fun onBackPressed() {
        hasChanges().subscribe({
            if (it) {
                DialogHelper.showDiscardChangesDialog(this, supportFragmentManager)
            } else {
                initSigns()
            }
        }, { Log.e("wereThereAnyChangesMade", it.message.toString()) })
    }

}
