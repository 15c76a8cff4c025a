/*
 * Supplies the parts of an e-mail autocomplete list built from the device contacts.
 * createEmailLoader queries the e-mail rows of the contacts provider, and readContacts turns the
 * returned cursor into ContactItem objects. ContactAdapter filters those items by the typed query
 * and draws each match with its photo and the query highlighted. The filter stores the last query
 * in currentQuery, and getView passes it to highlightMatches, so highlights follow the latest
 * filtering pass.
 */
package app.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dratavo.norvezo.R;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactUtils {

	/**
	 * Highlight query string in a text.
	 */
	public static CharSequence highlightMatches(String query, String text) {
		int highlightColor = 0xFFFFECB3;
		// Decomposes accented letters (NFD) and drops the combining marks, so matching ignores
		// accents in the text; the query is only lowercased. A precomposed 'José' (4 chars)
		// becomes 'Jose' (4 chars), so indices found here line up with the original text: query
		// 'jos' highlights [0,3) of 'José'.
		String strippedText = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

		String normalizedText = strippedText.toLowerCase(Locale.ENGLISH);
		int index = normalizedText.indexOf(query.toLowerCase(Locale.ENGLISH));

		// With no match, or an empty query, the original String is returned, not a Spannable.
		if (index < 0 || query.isEmpty()) {
			return text;
		}

		Spannable result = new SpannableString(text);
		// Each search resumes at the previous match's end, so matches never overlap: query 'aa' in
		// 'aaa' highlights only [0,2). This is also why the empty-query return above is needed,
		// since an empty query would give end == index and find the same position forever.
		while (index >= 0) {
			// The stripped text can be shorter than the original when the original holds
			// decomposed characters, so both bounds are clamped to text.length() to keep the span
			// inside the SpannableString.
			int start = Math.min(index, text.length());
			int end = Math.min(index + query.length(), text.length());
			result.setSpan(new BackgroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = normalizedText.indexOf(query.toLowerCase(Locale.ENGLISH), end);
		}
		return result;
	}

	/**
	 * Create a loader for the e-mail addresses of the contacts.
	 */
	public static androidx.loader.content.Loader createEmailLoader(Context context) {
		// These are the columns readContacts reads back. The loader passes no selection, arguments
		// or sort order, so it yields every e-mail row in the provider's default order.
		final String[] projection = { ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_URI, };
		return new androidx.loader.content.CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null,
				null);
	}

	/**
	 * Read the emails and the names from the cursor.
	 */
	public static List<ContactItem> readContacts(Cursor cursor) {
		// Takes ownership of the cursor: the finally block closes it whatever happens, so callers
		// must not use it afterwards. The cursor needs the DATA, DISPLAY_NAME and PHOTO_URI
		// columns from createEmailLoader's projection, and every item gets a null alias.
		List<ContactItem> contacts = new ArrayList<>();
		try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String email =
							cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					String displayName = cursor.getString(cursor.getColumnIndex(
							ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
					String photo_uri = cursor.getString(cursor.getColumnIndex(
							ContactsContract.CommonDataKinds.Email.PHOTO_URI));

					contacts.add(new ContactItem(email, displayName, photo_uri, null));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			// Any exception ends reading, and the method returns the items collected so far. A
			// null cursor fails at moveToFirst and yields an empty list.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}

	/**
	 * Visible rows come only from filtering: the constructor hands no items to ArrayAdapter, so
	 * the list stays empty until the filter publishes results.
	 */
	public static class ContactAdapter extends ArrayAdapter<ContactItem> {
		/**
		 * This is the caller's list itself, scanned by each filtering pass, so later changes to it
		 * show up in the next pass.
		 */
		private List<ContactItem> contacts;

		/**
		 * Holds the last non-null constraint. performFiltering writes it on the filter's worker
		 * thread and getView reads it for highlighting. It starts empty, which highlightMatches
		 * treats as no highlight.
		 */
		private String currentQuery = "";

		public ContactAdapter(Context context, int resource, List<ContactItem> items) {
			super(context, resource);
			contacts = items;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		private Filter filter = new Filter() {
			@Override
			public String convertResultToString(Object resultValue) {
				// Gives the text entered when a suggestion is picked: the address, or the alias
				// when the address is empty. The row itself shows the alias first, so the two can
				// differ.
				ContactItem contact = ((ContactItem) resultValue);
				if(TextUtils.isEmpty(contact.address)) {
					return contact.alias;
				}
				return contact.address;
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// A null constraint leaves results at count 0 with null values and keeps the old
				// currentQuery, so publishResults shows an empty list.
				if (constraint != null) {
					currentQuery = constraint.toString();

					ArrayList<ContactItem> resultContacts = new ArrayList<ContactItem>();
					for (ContactItem contact : contacts) {
						final String contactLabel = ((TextUtils.isEmpty(contact.alias))
								? contact.address : contact.alias);
						// Case-insensitive substring match on the name or the shown label; an
						// empty constraint matches every contact. For example, constraint 'st'
						// matches a contact named 'Test Group'. displayName and the label must be
						// non-null here.
						if (contact.displayName.toLowerCase().contains(constraint.toString().toLowerCase()) ||
								contactLabel.toLowerCase().contains(constraint.toString().toLowerCase())) {
							resultContacts.add(contact);
						}
					}
					results.values = resultContacts;
					results.count = resultContacts.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Clears first so rows from an earlier query never remain; with no matches the
				// list is left empty. The cast relies on performFiltering storing an ArrayList.
				clear();
				if (results != null && results.count > 0) {
					ArrayList<ContactItem> filteredList = (ArrayList<ContactItem>) results.values;
					addAll(filteredList);
				}
				notifyDataSetChanged();
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, otherwise inflates contact_item without a
			// parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_item, null);
			}

			// Both text views below are highlighted with currentQuery. The second shows the alias,
			// falling back to the address, which is the same label performFiltering matched on.
			ContactItem contact = getItem(position);
			ImageView photoImage = convertView.findViewById(R.id.photo);

			// A contact with no photo URI gets the default avatar.
			if (contact != null && contact.photoUri == null) {
				photoImage.setImageResource(R.drawable.ic_empty_avatar);
			} else {
				// Setting the default before loading also replaces a photo still shown on a
				// recycled row from another contact.
				Resources res = getContext().getResources();
				// The default avatar stays when the photo can't be read.
				photoImage.setImageResource(R.drawable.ic_empty_avatar);
				// Decodes the full bitmap from photoUri through MediaStore synchronously. Only
				// IOException is caught, and then the default avatar set above stays.
				try {
					Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
							Uri.parse(contact.photoUri));
					if (selectedImage != null) {
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(res, selectedImage);
						// A radius of half the larger side turns a square photo into a circle; for
						// example, 96x96 gives radius 48.
						roundedDrawable.setCornerRadius(Math.max(selectedImage.getWidth(), selectedImage.getHeight()) / 2.0f);
						photoImage.setImageDrawable(roundedDrawable);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			((TextView) convertView.findViewById(R.id.name))
					.setText(highlightMatches(currentQuery, contact.displayName));
			((TextView) convertView.findViewById(R.id.email))
					.setText(highlightMatches(currentQuery, (TextUtils.isEmpty(contact.alias)) ? contact.address : contact.alias));
			return convertView;
		}
	}

	/**
	 * Plain mutable holder for one suggestion. When alias is empty, the address is shown and
	 * matched instead; readContacts always leaves alias null.
	 */
	public static class ContactItem {
		public String address, displayName, photoUri, alias;

		public ContactItem(String address, String displayName, String photoUri, String alias) {
			this.address = address;
			this.displayName = displayName;
			this.photoUri = photoUri;
			this.alias = alias;
		}
	}
}
