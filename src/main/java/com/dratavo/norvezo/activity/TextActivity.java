/*
 * Shows a screen of HTML text taken from the intent extras "title" and "text", under a custom
 * action bar whose back icon closes the activity. onCreate sets the layout, binds tvText and reads
 * both extras before it builds the toolbar and renders the text, since both steps read those
 * fields.
 */
package com.dratavo.norvezo.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratavo.norvezo.R;

/**
 * Covers the single-argument Html.fromHtml used in showText.
 */
@SuppressWarnings("deprecation")
public class TextActivity extends AppCompatActivity {

    private String title;
    private String text;

    @BindView(R.id.txtText) public TextView tvText;

    private void onBackClicked(View v) {
        finish();
    }

    protected void setupToolbar() {
        ActionBar bar = getSupportActionBar();
        // Without an action bar the screen shows neither a title nor a back button.
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The inflated ab_back_title layout must contain the title and back ids looked up
            // below.
            bar.setCustomView(R.layout.ab_back_title);

            TextView title = bar.getCustomView().findViewById(R.id.title);
            title.setText(this.title);

            ImageView back = bar.getCustomView().findViewById(R.id.back);
        back.setOnClickListener((v) -> {
                onBackClicked(v);

        });
        }
    }

    protected void showText() {
        tvText.setText(Html.fromHtml(text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);

        // Binding must come before showText, which writes into tvText.
        ButterKnife.bind(this);

        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");

        setupToolbar();
        showText();
    }

}
