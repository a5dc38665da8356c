/*
 * Runs the contact picker off the UI thread and writes the chosen phone number into the owner's
 * input field. doInBackground waits for the result of a pick intent over phone entries, then
 * queries the returned URI and takes the first row's data column. onPostExecute sets the field's
 * text only when a number came back.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

final class ContactPickerTask extends AsyncTask {
    private FieldListener owner;

    ContactPickerTask(final FieldListener owner) {
        super();
        this.owner = owner;
    }

    private static String pickPhoneNumber() {
		String phone = null;
        try {
            // Open picker app to let user select contact
            final Intent intent = AppCtrl.getActivityResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
			// A null result intent skips the query, so the task returns null and the field is left
			// as it was.
			if (intent != null) {
				// Query the picked entry for its phone number
				final Cursor cursor = AppCtrl.context.getContentResolver()
						.query(intent.getData(), null, null, null, null);
				phone = cursor != null && cursor.moveToFirst() ? cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.Data.DATA1))
						: null;
				cursor.close();
			}
        } catch (Exception e) { e.printStackTrace(); }
        return phone;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
		return pickPhoneNumber();
    }

    @Override
    protected final void onPostExecute(Object result) {
		final String phone = (String)result;
		if (phone != null) {
            try {
                owner.owner.inputField.setText(phone);
            } catch (Exception e) {}
		}
    }
}
