/*
 * Stand-in for the system's contacts provider (authority com.android.contacts), which the host
 * device has and this machine hasn't. It holds contacts in memory, added with addContact, and
 * serves what the app reads of them: the phone rows of ContactsContract.CommonDataKinds.Phone
 * (one row per number, with the contact's lookup key) and each contact as a vCard 3.0 from
 * Contacts.CONTENT_VCARD_URI/<lookup key>, written with ez-vcard. A run or test registers it
 * under ContactsContract.AUTHORITY.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static final String VCARD_PATH = ContactsContract.Contacts.CONTENT_VCARD_URI.getPath() + "/";

	/** A contact: its lookup key, given and family name, and phone numbers. */
	private static final class Contact {
		final String lookupKey;
		final String givenName;
		final String familyName;
		final List<String> numbers;

		Contact(String lookupKey, String givenName, String familyName, List<String> numbers) {
			this.lookupKey = lookupKey;
			this.givenName = givenName;
			this.familyName = familyName;
			this.numbers = numbers;
		}

		String displayName() {
			return givenName + " " + familyName;
		}
	}

	private final List<Contact> contacts = new ArrayList<Contact>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds a contact with its phone numbers; returns its lookup key. */
	public synchronized String addContact(String givenName, String familyName, String... numbers) {
		String lookupKey = "0r" + (contacts.size() + 1);
		contacts.add(new Contact(lookupKey, givenName, familyName, Arrays.asList(numbers)));
		return lookupKey;
	}

	/**
	 * Projection, selection, selectionArgs and sortOrder are ignored here: every phone row of
	 * every contact comes back with all six columns, in the order the contacts and numbers were
	 * added. The Android contacts provider applies them instead. Any URI other than the phone one,
	 * the contacts URI included, throws IllegalArgumentException.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.getPath().equals(Phone.CONTENT_URI.getPath())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone._ID, Phone.CONTACT_ID, Phone.LOOKUP_KEY,
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE });
		int id = 0;
		for (int c = 0; c < contacts.size(); c++) {
			Contact contact = contacts.get(c);
			for (String number : contact.numbers) {
				cursor.addRow(new Object[] { ++id, c + 1, contact.lookupKey, contact.displayName(), number, Phone.TYPE_MOBILE });
			}
		}
		return cursor;
	}

	@Override
	public synchronized AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String path = uri.getPath();
		if (!path.startsWith(VCARD_PATH)) {
			throw new FileNotFoundException("No file at " + uri);
		}
		for (Contact contact : contacts) {
			if (contact.lookupKey.equals(path.substring(VCARD_PATH.length()))) {
				return vCardFile(contact);
			}
		}
		throw new FileNotFoundException("No contact " + uri);
	}

	private AssetFileDescriptor vCardFile(Contact contact) throws FileNotFoundException {
		VCard card = new VCard();
		StructuredName name = new StructuredName();
		name.setGiven(contact.givenName);
		name.setFamily(contact.familyName);
		card.setStructuredName(name);
		card.setFormattedName(contact.displayName());
		for (String number : contact.numbers) {
			card.addTelephoneNumber(number, ezvcard.parameter.TelephoneType.CELL);
		}
		byte[] text = Ezvcard.write(card).version(VCardVersion.V3_0).prodId(false).go().getBytes(StandardCharsets.UTF_8);
		try {
			File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
			Files.write(file.toPath(), text);
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete();
			return new AssetFileDescriptor(fd, 0, text.length);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPath().startsWith(VCARD_PATH) ? ContactsContract.Contacts.CONTENT_VCARD_TYPE : Phone.CONTENT_TYPE;
	}

	/**
	 * Inserts throw here, while the Android contacts provider accepts them. Delete and update
	 * below throw the same way.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Contacts are added with addContact");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
