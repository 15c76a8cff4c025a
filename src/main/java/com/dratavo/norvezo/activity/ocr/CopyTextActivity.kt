/*
 * Shows the text held by RecognizedTextViewModel in an editable field, and the copy button puts
 * whatever the field holds, user edits included, on the clipboard. The companion builds the
 * launching intent, and onCreate reads the language back under the same key. The toolbar is set up
 * after the content view. The button gets its listener only once the view model delivers text.
 */
package com.dratavo.norvezo.activity.ocr

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ui.activity.BaseActivity
import app.bottommenu.BottomMenuAdapter
import app.bottommenu.BottomMenuItem
import app.bottommenu.DeviceUtils
import com.dratavo.norvezo.R
import app.norvezo.ui.RecognizedTextViewModel

open class CopyTextActivity : BaseActivity(), BottomMenuAdapter.OnBottomMenuItemChosen {

    companion object {

        private val languageKey = "languageKey"

        /**
         * Passing null or an empty string leaves the extra out, so languageText stays null after
         * launch.
         */
        fun newIntent(context: Context, language:String?): Intent {
            return DeviceUtils.createIntent(context, CopyTextActivity::class.java)
                .apply {
                    if (!TextUtils.isEmpty(language))
                        putExtra(getLanguageKey(), language)
                }
        }

        fun getLanguageKey() = languageKey
    }

    private var languageText: String? = null

    private lateinit var viewModel: RecognizedTextViewModel

    /**
     * Open so subclasses can replace the toolbar; this one shows a fixed title, hides the language
     * layout and finishes the activity from the back icon.
     */
    open fun setupToolbar() {
        supportActionBar?.run {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(R.layout.ab_back_middle_title)

            customView.findViewById<TextView>(R.id.title).text = "Preview Text"
            customView.findViewById<ImageView>(R.id.back).setOnClickListener {
                finish()
            }
            customView.findViewById<LinearLayout>(R.id.languagesLayout)
                .visibility = View.GONE
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.copy_text_activity)

        val editText = findViewById<EditText>(R.id.editText)
        viewModel = ViewModelProviders.of(this).get(RecognizedTextViewModel::class.java)
        // The observer follows this activity's lifecycle. Each new value overwrites the field and
        // sets the click listener again, so the button does nothing until the first value arrives.
        viewModel.getText().observe(this, Observer {
            editText.setText(it)
            findViewById<AppCompatButton>(R.id.copy_text).setOnClickListener {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Creates a new text clip to put on the clipboard
                val clip = ClipData.newPlainText("ocr text", editText.text.toString())
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip)
            }
        })

        setupToolbar()
        languageText = intent.getStringExtra(languageKey)
    }

    override fun onBottomMenuItemChosen(item: BottomMenuItem, bundle: Bundle?, requestCode: Int) {

    }
}
