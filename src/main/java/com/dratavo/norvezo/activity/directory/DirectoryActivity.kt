package com.dratavo.norvezo.activity.directory

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dao.DocumentDate
import com.dratavo.norvezo.R
import directory.DirectoryAdapter
import directory.DirectoryState
import directory.DirectoryViewModel
import directory.ViewMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ui.activity.BaseActivity

/**
 * The main screen: the stored documents, as a list or a grid.
 */
open class DirectoryActivity : BaseActivity() {
    private lateinit var viewModel: DirectoryViewModel
    private lateinit var adapter: DirectoryAdapter
    private lateinit var documentsView: RecyclerView
    private lateinit var emptyView: TextView
    private var loadingDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)
        documentsView = findViewById(R.id.documents)
        emptyView = findViewById(R.id.empty)
        adapter = DirectoryAdapter()
        documentsView.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(DirectoryViewModel::class.java)
        viewModel.stateLiveData.observe(this, Observer { render(it) })
        loadingDisposable = viewModel.loadingSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { loading -> if (loading) showLoading() else hideLoading() }
        viewModel.setListView(true)
    }

    override fun onResume() {
        super.onResume()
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
        if (item.itemId == R.id.action_view_mode) {
            viewModel.toggleViewMode()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun render(state: DirectoryState) {
        val grid = state.viewMode == ViewMode.Grid
        val manager = documentsView.layoutManager
        if (manager == null || (manager is GridLayoutManager) != grid) {
            documentsView.layoutManager =
                if (grid) GridLayoutManager(this, GRID_COLUMNS) else LinearLayoutManager(this)
        }
        val pages = state.pages
        if (pages != null) adapter.setItems(pages)
        emptyView.visibility = if (pages != null && pages.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val GRID_COLUMNS = 2

        /**
         * The name itself when no document has it yet, else the name with the first free
         * " (n)" suffix from start on: "Scan", "Scan (1)", "Scan (2)" ...
         */
        fun getUniqueName(start: Int, name: String, docs: List<DocumentDate>): String {
            val candidate = if (start == 0) name else "$name ($start)"
            return if (docs.any { it.name == candidate }) getUniqueName(start + 1, name, docs) else candidate
        }
    }
}
