/*
 * Shows the scanned pages in a horizontal scroller and runs ML Kit text recognition on each page
 * the first time it becomes current. It also lets the user pick recognized text blocks and copy
 * them. Pages come from PagesViewModel, are cloned and are handed to a PageThumbnailAdapter, which
 * also keeps each page's OCR result, language name, flag icon and highlights. Recognition goes
 * Glide load → PageBitmapTarget (crop, rotate, recognize) → adapter state and selection listeners
 * → language identification, which fills the action-bar flag and label. Selected strings are kept
 * both in the selectedTexts LiveData and in the view model repository, and the copy button is
 * enabled only while that list is non-empty.
 */
package com.dratavo.norvezo.activity.ocr

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import ui.activity.BaseActivity
import app.bottommenu.BottomMenuAdapter
import app.bottommenu.BottomMenuItem
import app.bottommenu.BottomMenuItemTextWithIcon
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.mlkit.nl.languageid.LanguageIdentification
import app.languageid.LanguageIdentifier
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.dratavo.norvezo.R
import com.dratavo.norvezo.activity.page.ViewHolder
import com.dratavo.norvezo.activity.page.edit.PageEditActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import app.dialog.LanguageViewIds
import java.util.Locale
import model.PageData
import app.scan.pages.BasePageAdapter
import app.scan.pages.PageThumbnailAdapter
import app.norvezo.ui.LanguageDialog
import app.norvezo.ui.OcrResultContainer
import app.norvezo.ui.PagesViewModel
import app.norvezo.ui.TextSelectionListener
import app.transform.BitmapOps

/**
 * Language choices made from a bottom menu come back through onBottomMenuItemChosen, which handles
 * only request code 111.
 */
open class OcrActivity : BaseActivity(), BottomMenuAdapter.OnBottomMenuItemChosen {

    private lateinit var ocrHint: TextView
    private lateinit var viewModel: PagesViewModel
    private lateinit var scrollView: DiscreteScrollView
    private lateinit var selectLayout: LinearLayout
    private lateinit var languagesLayout: LinearLayout
    /**
     * Stays null until the first pages emission in observeViewModel, so the scroll listener
     * returns early before then, and the !! uses assume pages have already arrived.
     */
    private var pageAdapter: PageThumbnailAdapter? = null
    /**
     * Display name the user picked by hand. It is reset to null on every page change, so the
     * language button falls back to the current page's detected language.
     */
    private var selectedLanguage: String? = null
    /**
     * A pending change is cancelled for a position whenever its thumbnail finishes loading or
     * fails to load.
     */
    private val pageEditor = PageEditActivity.PendingChangeAnimator()

    private val recognizer: TextRecognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    private val languageIdentifier: LanguageIdentifier = LanguageIdentification.getClient()
    /**
     * Strings currently selected on the current page. Any non-empty value enables the copy button.
     */
    private val selectedTexts = MutableLiveData<List<String>>()

    // Language code -> (display name, flag icon)
    private val languageFlags = HashMap<String, Pair<String, Int>>().apply {
        put("en", Pair("English", R.drawable.flag_us))
        put("fr", Pair("French", R.drawable.flag_france))
        put("it", Pair("Italian", R.drawable.flag_italy))
        put("de", Pair("German", R.drawable.flag_germany))
        put("es", Pair("Spanish", R.drawable.flag_spain))
        put("pt", Pair("Portuguese", R.drawable.flag_portugal))
        put("zh", Pair("Chinese Simplified", R.drawable.flag_china))
        // Several keys share a display name. findLanguageLabel stops at whichever one the HashMap
        // yields first, but every Chinese key maps to "ZH", so the label is the same either way.
        put("zh_cn", Pair("Chinese Simplified", R.drawable.flag_china))
        put("zh_hk", Pair("Chinese Traditional", R.drawable.flag_china))
        put("zh_tw", Pair("Chinese Traditional", R.drawable.flag_china))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity)
        ocrHint = findViewById(R.id.ocrHint)
        ocrHint.setOnClickListener {
            ocrHint.visibility = View.GONE
        }

        viewModel = ViewModelProvider(this)[PagesViewModel::class.java]

        scrollView = findViewById(R.id.pagesScrollView)
        scrollView.setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.9f)
                .build()
        )
        scrollView.setItemTransitionTimeMillis(130)
        // Runs for each newly centred page: it drops the manual language and the old selection,
        // clears OCR highlights, and then either starts recognition or restores the hint and
        // language label stored for that page.
        scrollView.addOnItemChangedListener { vh, i ->
            selectedLanguage = null
            ocrHint.visibility = View.GONE
            val fadapter = pageAdapter ?: return@addOnItemChangedListener

            // Selection controls become usable only when the page already has a recognition result
            // with non-empty text.
            setSelectionActive(
                fadapter.hasPageState(i)
                        && !TextUtils.isEmpty(fadapter.getPageText(i))
            )
            viewModel.refresh()
            selectedTexts.value = ArrayList()
            // Neighbouring view holders are deselected too, because they may still show highlights
            // from when they were current.
            fadapter.clearOcr(i)
            // Clear selections on the neighbouring pages
            if (i - 1 >= 0) {
                (scrollView.getViewHolder(i - 1) as ViewHolder).graphicOverlay.deselectAll()
            }
            if (i + 1 < fadapter.itemCount) {
                (scrollView.getViewHolder(i + 1) as ViewHolder).graphicOverlay.deselectAll()
            }

            // A page without stored state is recognized now, and the result arrives later through
            // PageBitmapTarget.
            if (!fadapter.hasPageState(i)) {
                recognizePage(i)
            } else {
                if (fadapter.hasPageState(i) && TextUtils.isEmpty(fadapter.getPageText(i))) {
                    ocrHint.text = getString(R.string.ocr_no_results)
                    ocrHint.visibility = View.VISIBLE
                }
                // -1 means no language was detected for this page, so the action bar keeps
                // whatever it showed before.
                if (fadapter.getPageFlag(i) != -1) {
                    val flag = languagesLayout.findViewById<ImageView>(LanguageViewIds.flag)
                    flag.setImageResource(fadapter.getPageFlag(i))

                    // The page language is matched against the display names in languageFlags, not
                    // against language codes.
                    val language = fadapter.getPageLanguage(i)
                    // For example, a stored "German" resolves to "DE" and a stored "Chinese
                    // Traditional" to "ZH". An unknown name gives null and leaves the old label.
                    val lang = findLanguageLabel(language)
                    if (lang != null) {
                        languagesLayout.findViewById<TextView>(LanguageViewIds.language).text =
                            lang
                    }
                }
            }

        }

        val copySelected: LinearLayout = findViewById(R.id.recognize_selected)
        copySelected.setOnClickListener { openCopyText() }

        val selectAll: LinearLayout = findViewById(R.id.selectAll)
        // Leaves manual selection mode and re-enables scroller layout before toggling every block
        // on the current page. The result becomes both the LiveData value and the repository
        // selection.
        selectAll.setOnClickListener {
            selectLayout.isSelected = false
            scrollView.suppressLayout(false)
            val highlights = pageAdapter?.toggleSelectAll(scrollView.currentItem)
            selectedTexts.value = highlights
            viewModel.repository.selection = selectedTexts.value
        }

        selectLayout = findViewById(R.id.select)
        selectLayout.setOnClickListener {
            // The selected state of this view doubles as the selection-mode flag. Turning it on
            // shows the hint and freezes the scroller, and turning it off undoes both.
            selectLayout.isSelected = !selectLayout.isSelected
            if (selectLayout.isSelected) {
                ocrHint.text = getString(R.string.ocr_hint)
                ocrHint.visibility = View.VISIBLE
                startSelecting()
            } else {
                scrollView.suppressLayout(false)
                ocrHint.visibility = View.GONE
            }
        }

        observeViewModel()
        selectedTexts.observe(this) {
            copySelected.isEnabled = it.isNotEmpty()
        }
        // Starts with an empty list so the observer disables copying until something is picked.
        selectedTexts.value = ArrayList()

        setupActionBar()
    }

    /**
     * Passing true hides the foreground overlays that cover the select and select-all buttons, and
     * passing false shows them again.
     */
    private fun setSelectionActive(active: Boolean) {
        findViewById<FrameLayout>(R.id.selectAllForeground).visibility =
            if (active) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.selectForeground).visibility =
            if (active) View.GONE else View.VISIBLE
    }

    /**
     * Reverse lookup from a display name to a short code. For example, "French" matches key "fr"
     * and returns "FR", and any key starting with "zh" collapses to "ZH".
     */
    private fun findLanguageLabel(languageName: String?): String? {
        for ((key, value) in languageFlags) {
            if (value.first == languageName) {
                return if (key.lowercase(Locale.ROOT).startsWith("zh")) {
                    "ZH"
                } else {
                    key.uppercase(Locale.ROOT)
                }
            }
        }
        return null
    }

    /**
     * Asynchronous. On success the detected code, for example "es", stores "Spanish" and the
     * Spanish flag on page pos and updates the action bar. Codes missing from languageFlags leave
     * the page without a language.
     */
    private fun identifyLanguage(text: String, pos: Int) {
        languageIdentifier
            .identifyLanguage(text)
            .addOnSuccessListener { languageCode: String ->
                // "und" means the language could not be determined
                if (languageCode == "und") {
                    Log.e("indentifyLanguage", "Can't identify language.")
                }
                if (languageCode != "und" && languageFlags.containsKey(languageCode)) {
                    pageAdapter!!.setPageLanguage(languageFlags[languageCode]!!.first, pos)
                    pageAdapter!!.setPageFlag(languageFlags[languageCode]!!.second, pos)
                    val flagView =
                        languagesLayout.findViewById<ImageView>(LanguageViewIds.flag)
                    flagView.setImageResource(languageFlags[languageCode]!!.second)
                    val languageView =
                        languagesLayout.findViewById<TextView>(LanguageViewIds.language)
                    languageView.text = if (languageCode.startsWith("zh")) "ZH" else languageCode.uppercase(
                        Locale.ROOT)
                }
            }
            .addOnFailureListener {
                Log.e("indentifyLanguage", it.message.toString())
            }
    }

    /**
     * languagesLayout is assigned only when a support action bar exists. The scroll listener and
     * onBottomMenuItemChosen use it later without a check.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setCustomView(R.layout.ab_back_middle_title)

            actionBar.customView.findViewById<TextView>(R.id.title).text = "Recognize Text"

            actionBar.customView.findViewById<ImageView>(R.id.back).setOnClickListener {
                finish()
            }

            languagesLayout = actionBar.customView.findViewById(R.id.languagesLayout)
            languagesLayout.setOnClickListener {
                // A manual choice wins. Otherwise the dialog opens on the current page's detected
                // language name.
                val selectedLang =
                    selectedLanguage ?: pageAdapter!!.getPageLanguage(scrollView.currentItem)
                LanguageDialog.companion.show(selectedLang, supportFragmentManager)
            }
        }
    }

    private fun openCopyText() {
        // The repository is written first so CopyTextActivity can read the selection together with
        // the page language passed in the intent.
        viewModel.repository.setSelection(selectedTexts.value)
        startActivity(
            CopyTextActivity.newIntent(
                this,
                pageAdapter!!.getPageLanguage(scrollView.currentItem)
            )
        )
    }

    /**
     * Puts the adapter into selection mode for the current page and suppresses scroller layout and
     * scrolling while the user drags over blocks.
     */
    private fun startSelecting() {
        pageAdapter!!.setSelecting(true, scrollView.currentItem)
        scrollView.suppressLayout(true)
    }

    /**
     * Called when the adapter reports the end of a drag selection. The list becomes the repository
     * selection, the LiveData value and the page highlights, and selection mode on the adapter
     * then ends.
     */
    private fun setRecognizedTexts(texts: List<String>) {
        viewModel.repository.selection = texts
        selectedTexts.setValue(texts)
        pageAdapter!!.setPageHighlights(texts, scrollView.currentItem)
        pageAdapter!!.setSelecting(false, scrollView.currentItem)
    }

    private fun observeViewModel() {
        viewModel.refresh()
        // The first emission creates the adapter and wires its load listener, and later emissions
        // only replace its pages. The adapter works on clones of the page data.
        viewModel.pages.observe(this) { pageData ->
            val pages = ArrayList(pageData.map { it.clone() })
            val adapter = pageAdapter
            if (adapter == null) {
                pages.also { pageAdapter = PageThumbnailAdapter(it) }
                pageAdapter!!.setLoadListener(object : BasePageAdapter.PageLoadListener {
                    override fun onLoadReady(position: Int) {
                        pageEditor.cancelPendingChange(position)
                    }

                    override fun onLoadFailed(position: Int, e: Exception) {
                        pageEditor.cancelPendingChange(position)
                        Log.e("OcrActivity", e.toString())
                    }
                })
                scrollView.adapter = pageAdapter
            } else {
                adapter.updatePages(pages)
            }

            val intent = intent
            // The requested page is applied once, and the extras are then replaced so later
            // emissions don't scroll back to it.
            if (intent.hasExtra("selectedPage")) {
                scrollView.scrollToPosition(intent.getIntExtra("selectedPage", 0))
                intent.replaceExtras(Bundle())
            }
        }
    }

    fun recognizePage(pos: Int?) {
        // A null position means the page currently shown.
        val index = pos ?: scrollView.currentItem
        val page = pageAdapter!!.getPage(index)

        showLoading()

        // Glide decodes the page image asynchronously and hands it to PageBitmapTarget on success
        // or failure.
        Glide.with(this)
            .asBitmap()
            .load(page.imageUri)
            .into(PageBitmapTarget(page, this, index))
    }

    /**
     * Carries the page and its index through the Glide callback so the result is stored on the
     * page that was requested, even if the user has scrolled away since.
     */
    private class PageBitmapTarget(
        private val currentData: PageData,
        private val activity: OcrActivity,
        private val pageIndex: Int
    ) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            var inputBitmap = resource
            val cropCorners = currentData.cropPoints
            // Perspective crop applies only when crop points are present and non-empty. Rotation
            // is applied in every case afterwards.
            if (cropCorners != null) {
                if (!cropCorners.isEmpty()) {
                    inputBitmap = BitmapOps.applyPerspectiveCrop(
                        inputBitmap, cropCorners, currentData.cropWidth, currentData.cropHeight
                    )
                }
            }
            inputBitmap = BitmapOps.rotate(inputBitmap, currentData.rotation)

            // Rotation 0 is passed because the bitmap has already been rotated by the page's own
            // angle.
            val inputImage = InputImage.fromBitmap(inputBitmap, 0)

            activity.recognizer
                .process(inputImage)
                .addOnSuccessListener { result ->
                    if (result.text.length == 0) {
                        activity.ocrHint.text = activity.getString(R.string.ocr_no_results)
                        activity.ocrHint.visibility = View.VISIBLE
                    }

                    activity.hideLoading()
                    // An empty result keeps the selection buttons covered.
                    activity.setSelectionActive(result.text.length > 0)
                    val adapter = activity.pageAdapter!!
                    // The result is stored with the size of the processed image that was
                    // recognized, not the size of the original file.
                    adapter.setPageState(
                        OcrResultContainer(result, inputImage.width, inputImage.height), pageIndex
                    )
                    // These listeners are installed again after each successful recognition. They
                    // read scrollView.currentItem when called, not pageIndex.
                    adapter.setOcrBlockClickListener(object : GraphicOverlay.OcrBlockClickListener {
                        override fun onSelectionStart() {
                            activity.ocrHint.visibility = View.GONE
                            val currentItem = activity.scrollView.currentItem
                            activity.pageAdapter!!.clearOcr(currentItem)
                            activity.selectedTexts.value = ArrayList()
                            activity.viewModel.refresh()
                        }

                        override fun onOcrBlockClick(recognizedText: String) {
                            activity.ocrHint.visibility = View.GONE
                            // The repository toggles the text, and its resulting list becomes the
                            // LiveData value, so the two stay the same.
                            activity.viewModel.repository.toggleSelection(recognizedText)
                            activity.selectedTexts.setValue(activity.viewModel.repository.selection)
                            activity.pageAdapter!!.toggleText(
                                recognizedText, activity.scrollView.currentItem
                            )
                        }
                    })
                    adapter.setStopSelectionListener(object : TextSelectionListener {
                        override fun onTextsSelected(selectedTextsList: List<String>) {
                            activity.setRecognizedTexts(selectedTextsList)
                        }
                    })
                    // Language identification runs on the full recognized text, including when it
                    // is empty.
                    activity.identifyLanguage(result.text, pageIndex)
                }
                .addOnFailureListener { e ->
                    activity.hideLoading()
                    // A recognition failure is shown the same way as a page with no text, and no
                    // page state is stored, so the page is recognized again next time it becomes
                    // current.
                    activity.ocrHint.text = activity.getString(R.string.ocr_no_results)
                    activity.ocrHint.visibility = View.VISIBLE
                    Log.e("recognize", e.message.toString())
                }
        }

        /**
         * Nothing to release, because the bitmap is not kept after onResourceReady.
         */
        override fun onLoadCleared(placeholder: Drawable?) = Unit

        // An image that can't be read is shown as a page without text.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            activity.hideLoading()
            activity.ocrHint.text = activity.getString(R.string.ocr_no_results)
            activity.ocrHint.visibility = View.VISIBLE
        }
    }

    /**
     * Code 111 marks the language menu. Its item is cast to the text-with-icon type for the flag.
     * The item text is kept as selectedLanguage, so the language button uses it until the page
     * changes.
     */
    override fun onBottomMenuItemChosen(item: BottomMenuItem, metaData: Bundle?, requestCode: Int) {
        if (requestCode == 111) {
            languagesLayout
                .findViewById<ImageView>(LanguageViewIds.flag)
                .setImageResource((item as BottomMenuItemTextWithIcon).icon!!)
            val label = findLanguageLabel(item.text)
            if (label != null) {
                languagesLayout.findViewById<TextView>(LanguageViewIds.language).text = label
            }
            selectedLanguage = item.text
        }
    }
}
