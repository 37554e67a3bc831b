/*
 * Copies a contact's photo into a raw contact's display photo through the content resolver, only
 * on API level 14 and up. The copy method can first check whether the destination already has a
 * photo, then streams the source photo across with copyStream and closes both streams with
 * closeQuietly on every path.
 */
package app.sync.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * The Photo Copier for copying contact photos.
 */
public class ContactPhotoCopier {
	private ContentResolver resolver;

	public ContactPhotoCopier(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * Null is ignored and IOException from close is swallowed, so cleanup cannot change the
	 * caller's result.
	 */
	public void closeQuietly(Closeable closable) {
		try {
			if (closable != null) {
				closable.close();
			}
		} catch (IOException e) {
		}
	}

	@SneakyThrows
	public void copyStream(InputStream fromStream, OutputStream toStream) {
		byte[] buffer = new byte[1024];
		int length;
		while ((length = fromStream.read(buffer)) != -1) {
			toStream.write(buffer, 0, length);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean copyContactPhoto(long fromContactId, long destRawId, boolean overwriteExisting) {
		// Below API level 14 nothing is copied and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// build the uri for the destination contact
			Uri uriContactUri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI, destRawId),
				RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
			// build the uri for the source contact
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, fromContactId);
			// location where the photo should be copied
			Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI, destRawId), RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
			// if the file already exists, return right away
			if (!overwriteExisting) {
				// Opening the destination photo for reading only succeeds when one exists;
				// FileNotFoundException means there is none, so copying goes on.
				try {
					AssetFileDescriptor photoFd = resolver.openAssetFileDescriptor(uriContactUri, "r");
					// if the file exists return false.
					if (photoFd != null) {
						closeQuietly(photoFd.getParcelFileDescriptor());
						return false;
					}
				} catch (FileNotFoundException e) {
					// no photo yet, go on with copying
				}
			}

			InputStream fromStream = null;
			OutputStream toStream = null;

			try {
				// The true argument asks for the high-resolution photo; a null stream means the
				// source contact has none.
				fromStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true);
				if (fromStream == null) {
					closeQuietly(fromStream);
					closeQuietly(toStream);
					return false;
				}
				toStream = resolver.openOutputStream(photoUri);
				copyStream(fromStream, toStream);
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs after the early returns too, so both streams are always closed.
				closeQuietly(fromStream);
				closeQuietly(toStream);
			}
			return true;
		}
		return false;
	}
}
