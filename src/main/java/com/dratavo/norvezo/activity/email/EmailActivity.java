/*
 * Email form for sending the exported document: From, To and Cc addresses, a subject and a
 * message. Once contacts permission is granted a loader fills autocomplete lists for the three
 * address fields, and the picker buttons copy one picked address into To or Cc. Send stays
 * disabled until the addresses validate; tapping it passes the fields to PdfExportViewModel, whose
 * observed state and progress drive the loading overlay and the final sent dialog. Any address
 * field left holding invalid text shows a blocking dialog, during which focus validation is
 * switched off.
 */
package com.dratavo.norvezo.activity.email;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import app.bottommenu.PermissionRequester;
import app.bottommenu.DeviceUtils;

import renamedialog.DialogHelper;

import java.util.List;

import app.export.PdfExportViewModel;

import ui.activity.BaseActivity;

import app.contacts.ContactUtils;

import editor.EditorViewModel;

public class EmailActivity extends BaseActivity implements
        TextWatcher,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = EmailActivity.class.getSimpleName();

    private AutoCompleteTextView toEditText;
    private AutoCompleteTextView ccEditText;
    private ImageView sendButton;
    private EditorViewModel editorViewModel;
    private PdfExportViewModel sendViewModel;
    private PermissionRequester permissionHelper;

    @BindView(R.id.from_et)
    AutoCompleteTextView from;
    @BindView(R.id.subject)
    EditText subject;
    @BindView(R.id.email_message)
    EditText message;
    @BindView(R.id.to_include_email)
    ViewGroup toViewGroup;
    @BindView(R.id.cc_include_email)
    ViewGroup ccViewGroup;

    /**
     * One shared instance so showIncorrectEmailDialog can detach it from all three fields and
     * onIncorrectEmailDismissed can reattach the same one.
     */
    private View.OnFocusChangeListener focusListener = this::onEmailFocusChanged;

    /**
     * Read from the "flow" intent extra, defaulting to 0, and handed to the export view model.
     */
    private int flowType = 0;

    /**
     * Only successful picks are handled; a cancelled picker leaves the fields unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onContactPicked(data, requestCode);
        }
    }

    private void onContactPicked(Intent data, int requestCode) {
        // Request code 1 fills To; any other code, including 2 from the Cc button, fills Cc. Both
        // includes reuse the to_et id, so the lookup is scoped to the chosen group.
        final ViewGroup include = (requestCode == 1) ? toViewGroup : ccViewGroup;
        EditText emails = include.findViewById(R.id.to_et);
        Uri contactData = data.getData();
        // Reads Email.DATA from the first row of the picked entry; the try-with-resources closes
        // the cursor, and any exception is only logged.
        try (Cursor cursor = getContentResolver().query(contactData, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    String email = cursor.getString(emailIdx);
                    emails.setText(email);
                    if (!emails.hasFocus()) {
                        emails.requestFocus();
                    }
                    // Puts the cursor after the inserted address.
                    emails.setSelection(emails.length());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // Binding must come before setupViews, which uses the bound fields.
        ButterKnife.bind(this);

        permissionHelper = getPermissionManager();

        editorViewModel = ViewModelProviders.of(this).get(EditorViewModel.class);
        sendViewModel = ViewModelProviders.of(this).get(PdfExportViewModel.class);

        // Observers are attached before the flow index is set and before any send can start.
        sendViewModel.getState().observe(this, this::onExportStateChanged);
        sendViewModel.getProgress().observe(this, this::onExportProgress);

        flowType = getIntent().getIntExtra("flow", 0);
        sendViewModel.setFlowIndex(flowType);

        // The toolbar must be set up first: setupViews ends by setting the From text, which fires
        // afterTextChanged and reads sendButton.
        setupToolbar();
        setupViews();
        checkContactsPermission();
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.ab_x_title_send);
            actionBar.getCustomView().findViewById(R.id.close).setOnClickListener(this::onCloseClicked);
            ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(getString(R.string.email_title));
            sendButton = actionBar.getCustomView().findViewById(R.id.send);
            // Starts disabled; afterTextChanged enables it once the addresses validate.
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(this::onSendClicked);
        }
    }

    private void setupViews() {
        from.addTextChangedListener(this);
        from.setOnFocusChangeListener(focusListener);

        toViewGroup.findViewById(R.id.to_btn).setOnClickListener(this::onToPickClicked);
        ccViewGroup.findViewById(R.id.to_btn).setOnClickListener(this::onCcPickClicked);

        toEditText =  toViewGroup.findViewById(R.id.to_et);
        // The To dropdown spans the full screen width, while the Cc dropdown is anchored to its
        // include.
        toEditText.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        toEditText.addTextChangedListener(this);
        toEditText.setOnFocusChangeListener(focusListener);

        ccEditText = ccViewGroup.findViewById(R.id.to_et);
        ccEditText.setDropDownAnchor(R.id.cc_include_email);
        ccEditText.addTextChangedListener(this);
        ccEditText.setOnFocusChangeListener(focusListener);
        ((TextView) ccViewGroup.findViewById(R.id.to)).setText(R.string.cc);
        // Set last, once both recipient fields exist and have their watchers, because the change
        // fires afterTextChanged, which reads all three fields.
        from.setText(editorViewModel.getString("saved_email"));
    }

    private void checkContactsPermission() {
        // Hands PermissionRequester one callback that shows the go-to-settings dialog and one that
        // starts the contacts loader, for READ_CONTACTS.
        permissionHelper.requestPermissions(this::requestContactsPermission, this::loadContacts,
                Manifest.permission.READ_CONTACTS);
    }

    private void requestContactsPermission() {
        DialogHelper.showGoToSettingsDialog(
                getSupportFragmentManager(),
                this,
                getString(R.string.contacts_permission));
    }

    private void loadContacts() {
        // Loader id 0; onCreateLoader ignores both the id and the bundle.
        getSupportLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    public void onDialogResult(Object param, int resultCode) {
        // 117 opens this app's system settings, 123 and 215 close the screen, and other codes are
        // ignored.
        if (resultCode == 117) {
            // go to settings
            startActivity(DeviceUtils.createAppSettingsIntent(this.getPackageName()));
        } else if (resultCode == 123 || resultCode == 215) {
            finish();
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ContactUtils.createEmailLoader(this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Each field gets its own adapter instance over the same contact list.
        List<ContactUtils.ContactItem> contacts = ContactUtils.readContacts(data);
        toEditText.setAdapter(
                new ContactUtils.ContactAdapter(this, 0, contacts));
        from.setAdapter(
                new ContactUtils.ContactAdapter(this, 0, contacts));
        ccEditText.setAdapter(
                new ContactUtils.ContactAdapter(this, 0, contacts));
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    }

    /**
     * The dialog can't be cancelled, so its OK button is the only way out; all three focus
     * listeners are removed while it shows so further blur events open no more dialogs, and
     * onIncorrectEmailDismissed restores them.
     */
    private void showIncorrectEmailDialog(EditText view, String email) {
        final Dialog dialog = new Dialog(this, R.style.DrataVoDialogNoTitle);
        dialog.setContentView(R.layout.dialog_email_incorrect);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(
                HtmlCompat.fromHtml(String.format(getString(R.string.dialog_email_incorrect_message), email),
                        HtmlCompat.FROM_HTML_MODE_COMPACT));
        final Button btnOk = dialog.findViewById(R.id.ready);
        btnOk.setText(R.string.ok);
        dialog.setCancelable(false);
        btnOk.setOnClickListener(v -> onIncorrectEmailDismissed(dialog, view, v));
        dialog.show();
        from.setOnFocusChangeListener(null);
        toEditText.setOnFocusChangeListener(null);
        ccEditText.setOnFocusChangeListener(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        sendButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(from.getText()).matches()
                && Patterns.EMAIL_ADDRESS.matcher(toEditText.getText()).matches()
                && (TextUtils.isEmpty(ccEditText.getText())
                || Patterns.EMAIL_ADDRESS.matcher(ccEditText.getText()).matches()));
    }

    /**
     * Focus returns to the rejected field before the listeners are reattached, so the field that
     * loses focus in that move is not validated again.
     */
    private void onIncorrectEmailDismissed(Dialog dialog, EditText view, View v) {
        dialog.dismiss();
        if (view != null) {
            view.requestFocus();
        }
        from.setOnFocusChangeListener(focusListener);
        toEditText.setOnFocusChangeListener(focusListener);
        ccEditText.setOnFocusChangeListener(focusListener);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onSendClicked(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        // Disabled against repeat taps; the next edit to a watched field re-evaluates it.
        sendButton.setEnabled(false);
        sendEmail();
    }

    private void onToPickClicked(View v) {
        pickContact(1);
    }

    private void onCcPickClicked(View v) {
        pickContact(2);
    }

    /**
     * Validates only when a field loses focus; empty text passes, so Cc can stay blank.
     */
    private void onEmailFocusChanged(View view, boolean hasFocus) {
        EditText cur = ((EditText) view);
        String email = cur.getText().toString();
        if (!hasFocus) {
            if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showIncorrectEmailDialog(cur, email);
            }
        }

    }

    /**
     * 1 shows the loading overlay, 3 changes its text, 2 shows the sent dialog, and any other
     * value hides loading.
     */
    private void onExportStateChanged(Integer stateType) {
        if (stateType == 1) {
            showLoadingWithMessage(getString(R.string.export_progress_label));
        } else if (stateType == 3) {
            setLoadingMessage(getString(R.string.export_sending_email));
        } else if (stateType == 2) {
            openEmailClient();
        } else {
            hideLoading();
        }
    }

    private void onExportProgress(Integer progress) {
        // The progress value is formatted into the export_progress_making string.
        setLoadingMessage(String.format(getString(R.string.export_progress_making), progress));
    }

    public void openEmailClient() {
        String to = toEditText.getText().toString();
        String cc = !TextUtils.isEmpty(ccEditText.getText().toString()) ? ", " + ccEditText.getText().toString() : "";

        DialogHelper.showEmailSentDialog(getSupportFragmentManager(), to + cc);
    }

    /**
     * Passes the fields exactly as typed, with subject and message unchecked; the export view
     * model runs the upload flow and reports back through the observed state.
     */
    private void sendEmail() {
        String from = this.from.getText().toString();
        String to = this.toEditText.getText().toString();
        String cc = this.ccEditText.getText().toString();
        String subject = this.subject.getText().toString();
        String message = this.message.getText().toString();

        sendViewModel.startUploadFlow(this, from, to, cc, subject, message);
    }

    /**
     * Picks from the email data URI so the result row carries Email.DATA; codes 1 and 2 route the
     * result to To or Cc. If no app handles the intent, the error is logged and a message shown.
     */
    private void pickContact(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            App.logError(TAG, e);
            showPermissionMessageById(R.string.contacts_unavailable_error);
        }
    }
}
