/*
 * Lists the saved documents and turns taps on them into other screens. DirectoryViewModel
 * publishes a DirectoryState that render draws, and a loading flag that switches the progress
 * indicator. A tap or a share first copies the document's pages from the database into a
 * DatabasePageStore and sets it on the view model's repository; only then does the next step run.
 * A delete goes from the bottom menu to a confirmation dialog, and its answer comes back through
 * onDialogResult, which removes the document and reloads the list.
 */
package com.dratavo.norvezo.activity.directory

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bottommenu.BottomMenuAdapter
import app.bottommenu.BottomMenuFragment
import app.bottommenu.BottomMenuItem
import app.bottommenu.BottomMenuItemTextWithIcon
import app.bottommenu.DeviceUtils
import app.dao.DocumentDate
import app.dao.ItemPageData
import app.dialog.ApiSettingsDialog
import app.export.PdfExportViewModel
import app.pages.DatabasePageStore
import com.dratavo.norvezo.App
import com.dratavo.norvezo.R
import com.dratavo.norvezo.activity.camera.CameraActivity
import com.dratavo.norvezo.activity.document.DocumentActivity
import com.dratavo.norvezo.activity.photos.PhotosActivity
import com.dratavo.norvezo.database.DocumentsDatabase
import directory.DirectoryAdapter
import directory.DirectoryState
import directory.DirectoryViewModel
import directory.ViewMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import renamedialog.DialogHelper
import ui.activity.BaseActivity

/**
 * The main screen: the stored documents, as a list or a grid. A tap opens a document; a long tap
 * shows its menu (delete, share). The action bar starts a new scan or an import, each a new
 * document: the scan session, which an opened or shared document filled, is emptied first.
 */
open class DirectoryActivity : BaseActivity(), BottomMenuAdapter.OnBottomMenuItemChosen,
    BottomMenuAdapter.OnBottomMenuShareClicked {
    private lateinit var viewModel: DirectoryViewModel
    private lateinit var adapter: DirectoryAdapter
    private lateinit var documentsView: RecyclerView
    private lateinit var emptyView: TextView
    /**
     * Kept so onDestroy can end the subscription: the view model outlives a rotated activity, and
     * the subscriber's lambda holds this one.
     */
    private var loadingDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)
        documentsView = findViewById(R.id.documents)
        emptyView = findViewById(R.id.empty)
        adapter = DirectoryAdapter()
        // The pages must be in the repository's store before DocumentActivity starts, so the start
        // waits for loadDocument's callback.
        adapter.setOnItemClickListener { item, _ ->
            loadDocument(item.date) { startActivity(DocumentActivity.createIntent(this, true, item.date, item.name)) }
        }
        adapter.setOnItemLongClickListener { item, _ -> showDocumentMenu(item) }
        documentsView.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(DirectoryViewModel::class.java)
        viewModel.stateLiveData.observe(this, Observer { render(it) })
        // observeOn moves each emission to the main thread, where showLoading and hideLoading
        // touch views.
        loadingDisposable = viewModel.loadingSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { loading -> if (loading) showLoading() else hideLoading() }
        viewModel.setListView(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up documents that were saved or changed while another
        // screen was open.
        viewModel.loadDocuments()
    }

    override fun onDestroy() {
        loadingDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.directory, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_view_mode -> viewModel.toggleViewMode()
            // The first lambda asks again for the missing permission, and the second runs the
            // action.
            R.id.action_new_scan -> permissionManager.requestPermissions(
                { showPermissionDialog(getString(R.string.camera_permission)) },
                { viewModel.repository.clear(); startActivity(Intent(this, CameraActivity::class.java)) },
                "android.permission.CAMERA")
            R.id.action_import -> permissionManager.requestPermissions(
                { showPermissionDialog(getString(R.string.external_storage_permission)) },
                { viewModel.repository.clear(); openPhotoPicker() },
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "android.permission.READ_MEDIA_IMAGES"
                else "android.permission.READ_EXTERNAL_STORAGE")
            R.id.action_api_settings -> showApiSettings()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The app's server host: once applied or reset, a fresh component reads it for the next upload,
     * and this screen's view models take their parts from that component.
     */
    private fun showApiSettings() {
        val dialog = ApiSettingsDialog(this)
        dialog.setListener {
            (application as App).initComponent()
            // initComponent must run before these calls, because getAppComponent is read
            // afterwards and each view model gets its fields from the component built with the new
            // host.
            App.getAppComponent().inject(viewModel)
            App.getAppComponent().inject(ViewModelProviders.of(this).get(PdfExportViewModel::class.java))
        }
        dialog.show()
    }

    private fun openPhotoPicker() {
        // The extra passes a single MIME type, image/jpeg, as the picker's type filter.
        startActivity(DeviceUtils.createIntent(this, PhotosActivity::class.java)
            .putExtra("MEDIA_TYPE_FILTER", arrayOf("image/jpeg")))
    }

    private fun showDocumentMenu(document: ItemPageData) {
        // The date identifies the document in the database, and the name is its title; both come
        // back as extras to onBottomMenuItemChosen and onBottomMenuShareClicked.
        val args = Bundle()
        args.putString(KEY_DATE, document.date)
        args.putString(KEY_NAME, document.name)
        BottomMenuFragment.newBuilder(supportFragmentManager)
            .setTitle(document.name)
            .setItems(listOf(BottomMenuItemTextWithIcon(getString(R.string.directory_delete), R.drawable.editor_icon_delete, ID_DELETE)))
            .setArgs(args)
            .setDialogId(DOCUMENT_MENU)
            .setWithShareIcon(true)
            .build()
            .show()
    }

    override fun onBottomMenuItemChosen(item: BottomMenuItem, extras: Bundle?, requestCode: Int) {
        // The cast relies on this menu holding only BottomMenuItemTextWithIcon items.
        if (requestCode == DOCUMENT_MENU && extras != null && (item as BottomMenuItemTextWithIcon).id == ID_DELETE) {
            // Nothing is deleted here; the dialog's answer arrives later through onDialogResult.
            DialogHelper.showDeleteScanDialog(supportFragmentManager, extras.getString(KEY_DATE), null, extras.getString(KEY_NAME))
        }
    }

    /** The delete confirmation (result 203) gives the document's date. */
    override fun onDialogResult(resultCode: Any?, receiverCode: Int) {
        if (receiverCode != 203) return super.onDialogResult(resultCode, receiverCode)
        // The delete runs on the single database thread, and the list reloads on the main thread
        // once it completes.
        DocumentsDatabase.getInstance().documentDao.deleteDocumentByDate(resultCode as String)
            .subscribeOn(DocumentsDatabase.executor)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewModel.loadDocuments() }
    }

    /** The menu's share icon: the document, as a PDF, through the share sheet. */
    override fun onBottomMenuShareClicked(extras: Bundle?) {
        // Without a name, the elvis return shares nothing.
        val name = extras?.getString(KEY_NAME) ?: return
        loadDocument(extras.getString(KEY_DATE)) {
            ViewModelProviders.of(this).get(PdfExportViewModel::class.java)
                .exportAndShare(this, Intent.ACTION_SEND, name)
        }
    }

    /** Puts the document's pages into the scan session's store, then goes on with [then]. */
    private fun loadDocument(date: String?, then: () -> Unit) {
        // The pages are fetched on the database thread, and then runs on the main thread only
        // after the store is set.
        DocumentsDatabase.getInstance().documentDao.getPagesByDocumentDate(date)
            .subscribeOn(DocumentsDatabase.executor)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pages ->
                val store = DatabasePageStore(this)
                // Each opened document gets a new store, which replaces the repository's earlier
                // one.
                store.addAllPages(pages)
                viewModel.repository.setStore(store)
                then()
            }, { error -> Log.e("document", error.toString()) })
    }

    private fun render(state: DirectoryState) {
        val grid = state.viewMode == ViewMode.Grid
        val manager = documentsView.layoutManager
        // The manager is swapped only when the mode changes, because a new layout manager starts
        // at the top and would lose the scroll position on every other state update.
        if (manager == null || (manager is GridLayoutManager) != grid) {
            documentsView.layoutManager =
                if (grid) GridLayoutManager(this, GRID_COLUMNS) else LinearLayoutManager(this)
        }
        val pages = state.pages
        // Null pages mean nothing is loaded yet, so the list stays as it is, and the empty view
        // shows only for a loaded, empty list.
        if (pages != null) adapter.setItems(pages)
        emptyView.visibility = if (pages != null && pages.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val GRID_COLUMNS = 2
        private const val DOCUMENT_MENU = 210
        private const val ID_DELETE = 211
        private const val KEY_DATE = "date"
        private const val KEY_NAME = "name"

        /**
         * The name itself when no document has it yet, else the name with the first free
         * " (n)" suffix from start on: "Scan", "Scan (1)", "Scan (2)" ...
         */
        fun getUniqueName(start: Int, name: String, docs: List<DocumentDate>): String {
            // With documents named "Scan" and "Scan (1)" and start 0: "Scan" is taken, so the
            // search recurses with 1; "Scan (1)" is taken, so it recurses with 2; "Scan (2)" is
            // free and is returned.
            val candidate = if (start == 0) name else "$name ($start)"
            return if (docs.any { it.name == candidate }) getUniqueName(start + 1, name, docs) else candidate
        }
    }
}
