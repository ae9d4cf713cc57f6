/*
 * Reads contacts through the ContentResolver and watches them for changes. List queries append the
 * encoded filter to a filter URI and read a fixed projection sorted by name. They build one
 * ContactInfo per distinct contact id through fromCursor. getExtContactInfo reads the first row of
 * a contact Uri by column name, then runs one query per detail kind keyed on that contact's id.
 * One ContentObserver is registered while listeners are present and forwards changes to each of
 * them.
 */
package su.j2e.af.system.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactHelperImp implements ContactHelper {

    /**
     * Photo URI columns are only requested and read at Honeycomb and later; below it the
     * projection has five columns and indexes 5 and 6 are never used.
     */
    private static final boolean SUPPORT_PHOTO_URI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * The column order fixes the index constants below, so reordering or inserting a column means
     * renumbering them.
     */
    @SuppressLint("InlinedApi")
    private static final String[] FILTER_PROJ = SUPPORT_PHOTO_URI
            ? new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME_PRIMARY,
            Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID, Contacts.PHOTO_URI, Contacts.PHOTO_THUMBNAIL_URI}
            : new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME_PRIMARY,
            Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID};
    private static final int ID_INDEX = 0;
    private static final int LOOKUP_KEY_INDEX = 1;
    private static final int DISPLAY_NAME_INDEX = 2;
    private static final int HAS_NUMBERS_INDEX = 3;
    private static final int PHOTO_ID_INDEX = 4;
    private static final int PHOTO_URI_INDEX = 5;
    private static final int PHOTO_THUMB_URI_INDEX = 6;
    /**
     * Phone filter rows are data rows, whose _ID is the data row's, so the contact id is read from
     * Phone.CONTACT_ID instead.
     */
    private static final String[] PHONE_FILTER_PROJ = FILTER_PROJ.clone();

    static {
        // The clone keeps FILTER_PROJ asking for Contacts._ID while this copy swaps only slot 0.
        PHONE_FILTER_PROJ[ID_INDEX] = Phone.CONTACT_ID;
    }

    /**
     * Source of the ContentResolver for every query and for observer registration.
     */
    private Context mContext;

    /**
     * add registers the observer when this list is empty, and remove unregisters it once a removal
     * leaves the list empty.
     */
    private List<DataChangeListener> mDataListeners = new CopyOnWriteArrayList<>();
    /**
     * A null handler means onChange runs on whatever thread the resolver delivers on, not on the
     * main thread; mDataListeners is copy-on-write so that listeners may change meanwhile.
     */
    private ContentObserver mHelperContactObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            // Also asks for notifications flagged as self changes; onChange ignores the flag
            // either way.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            for (DataChangeListener listener : mDataListeners) {
                listener.onContactsDataChanged();
            }
        }
    };

    public ContactHelperImp(Context context) {
        this.mContext = context;
    }

    @Override
    public List<ContactInfo> getAllContacts() {
        return getFilteredContacts("");
    }

    @Override
    public List<ContactInfo> getFilteredContacts(String filterStr) {
        return queryContactsInternal(Contacts.CONTENT_FILTER_URI, filterStr, FILTER_PROJ);
    }

    @Override
    public List<ContactInfo> getContactsByNumber(String number) {
        // Phone filter rows come one per matching number, hence PHONE_FILTER_PROJ and the id
        // de-duplication in queryContactsInternal.
        return queryContactsInternal(Phone.CONTENT_FILTER_URI, number, PHONE_FILTER_PROJ);
    }

    private List<ContactInfo> queryContactsInternal(Uri filterUri, String filter, String[] projection) {
        // Uri.encode keeps the filter in one path segment; for example "a/b c" becomes
        // "a%2Fb%20c".
        Uri uri = Uri.withAppendedPath(filterUri, Uri.encode(filter));
        // The selection is left null because the filtering comes from the path; rows come back
        // sorted ascending by primary display name.
        Cursor c = mContext.getContentResolver().query(uri, projection, null, null, Contacts.DISPLAY_NAME_PRIMARY + " ASC");
        List<ContactInfo> result = new ArrayList<>();
        // Ids already added; the first row per id wins, so each contact keeps its place in name
        // order. A null cursor gives an empty list.
        Set<Long> ids = new HashSet<>();
        if (c != null) {
            while (c.moveToNext()) {
                // A contact that several of its numbers match is listed once.
                if (ids.add(c.getLong(ID_INDEX)))
                    result.add(fromCursor(c, ID_INDEX, LOOKUP_KEY_INDEX, DISPLAY_NAME_INDEX, HAS_NUMBERS_INDEX,
                            PHOTO_ID_INDEX, PHOTO_URI_INDEX, PHOTO_THUMB_URI_INDEX));
            }
            c.close();
        }
        return result;
    }

    /**
     * Takes column positions as arguments so it serves both the fixed projections and the columns
     * getExtContactInfo looks up by name.
     */
    private ContactInfo fromCursor(Cursor c, int idIndex, int lookupKeyIndex,
                                   int displayNameIndex, int hasPhoneNumbersIndex, int photoIdIndex,
                                   int photoUriIndex, int photoThumbUriIndex) {
        Uri uri = null;
        Uri thumbUri = null;
        // Photo Uris stay null below Honeycomb or when the column holds null; the photo index
        // arguments are not read then.
        if (SUPPORT_PHOTO_URI) {
            String uriStr = c.getString(photoUriIndex);
            if (uriStr != null) {
                uri = Uri.parse(uriStr);
            }
            uriStr = c.getString(photoThumbUriIndex);
            if (uriStr != null) {
                thumbUri = Uri.parse(uriStr);
            }
        }
        // HAS_PHONE_NUMBER is an integer column, so any value above 0 counts as true.
        return new ContactInfo(c.getLong(idIndex), c.getString(lookupKeyIndex), c.getString(displayNameIndex),
                c.getInt(hasPhoneNumbersIndex) > 0, c.getLong(photoIdIndex), uri, thumbUri);
    }

    @Override
    @SuppressLint("InlinedApi")
    @Nullable
    public ExtContactInfo getExtContactInfo(Uri contactUri) {
        // Stays null when the cursor is null or has no rows.
        ExtContactInfo extContactInfo = null;
        // A null projection returns every column, so positions are resolved by name below.
        Cursor c = mContext.getContentResolver().query(contactUri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // These stay -1 only when photo Uris are unsupported, and fromCursor then skips
                // those columns.
                int photoUriIndex = -1;
                int photoThumbUriIndex = -1;
                if (SUPPORT_PHOTO_URI) {
                    photoUriIndex = c.getColumnIndex(Contacts.PHOTO_URI);
                    photoThumbUriIndex = c.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
                }
                ContactInfo baseInfo = fromCursor(c, c.getColumnIndex(Contacts._ID),
                        c.getColumnIndex(Contacts.LOOKUP_KEY), c.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY),
                        c.getColumnIndex(Contacts.HAS_PHONE_NUMBER), c.getColumnIndex(Contacts.PHOTO_ID),
                        photoUriIndex, photoThumbUriIndex);
                extContactInfo = new ExtContactInfo(baseInfo);
                // Each detail kind is a separate query filtered by contact id. The numeric id is
                // concatenated directly, while MIME types are quoted as string literals.
                extContactInfo.numbers = getNoEmptyRowsList(Phone.CONTENT_URI, Phone.CONTACT_ID + " = " + baseInfo.id,
                        Phone.NUMBER);
                extContactInfo.emails = getNoEmptyRowsList(Email.CONTENT_URI, Email.CONTACT_ID + " = " + baseInfo.id,
                        Email.DATA);
                extContactInfo.addresses = getNoEmptyRowsList(StructuredPostal.CONTENT_URI,
                        StructuredPostal.CONTACT_ID + " = " + baseInfo.id, StructuredPostal.DATA);
                // Websites and notes are read from Data filtered by MIME type rather than from a
                // kind-specific content URI.
                extContactInfo.websites = getNoEmptyRowsList(Data.CONTENT_URI,
                        Data.CONTACT_ID + " = " + baseInfo.id + " and " + Data.MIMETYPE + " = '"
                                + Website.CONTENT_ITEM_TYPE + "'", Website.URL);
                extContactInfo.notes = getNoEmptyRowsList(Data.CONTENT_URI,
                        Data.CONTACT_ID + " = " + baseInfo.id + " and " + Data.MIMETYPE + " = '"
                                + Note.CONTENT_ITEM_TYPE + "'", Note.NOTE);
                extContactInfo.organizations = getOrganizations(baseInfo.id);
            }
            c.close();
        }
        return extContactInfo;
    }

    /**
     * Builds one Organization per organization data row of the contact; a null or blank company or
     * title leaves that field at its "" default.
     */
    private List<ExtContactInfo.Organization> getOrganizations(long id) {
        List<ExtContactInfo.Organization> result = new ArrayList<>();
        String selection = Data.CONTACT_ID + " = " + id + " and " + Data.MIMETYPE + " = '"
                + Organization.CONTENT_ITEM_TYPE + "'";
        Cursor c = mContext.getContentResolver().query(Data.CONTENT_URI, null, selection, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ExtContactInfo.Organization organization = new ExtContactInfo.Organization();
                organization.setName(c.getString(c.getColumnIndex(Organization.COMPANY)));
                organization.setPosition(c.getString(c.getColumnIndex(Organization.TITLE)));
                result.add(organization);
            }
            c.close();
        }
        return result;
    }

    @Override
    public ExtContactInfo getExtContactInfo(ContactInfo contactInfo) {
        // Resolves the contact again through its lookup Uri, so the details are read from the
        // provider, not from contactInfo.
        return getExtContactInfo(contactInfo.getLookupUri());
    }

    @Override
    public void addDataChangeListener(DataChangeListener listener) {
        // The observer is registered before the first listener is added and watches
        // Contacts.CONTENT_URI and descendant URIs; later adds reuse that registration.
        if (mDataListeners.isEmpty()) {
            mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true, mHelperContactObserver);
        }
        // The list allows duplicates, so a listener added twice is called twice per change and
        // needs two removals.
        mDataListeners.add(listener);
    }

    @Override
    public void removeDataChangeListener(DataChangeListener listener) {
        // Unregisters only when this call removed a listener and left none, so removing an unknown
        // listener does nothing.
        if (mDataListeners.remove(listener)) {
            if (mDataListeners.isEmpty()) {
                mContext.getContentResolver().unregisterContentObserver(mHelperContactObserver);
            }
        }
    }

    /**
     * Collects one column from every matching row and skips null or whitespace-only values; kept
     * values are not trimmed, so " 12 " stays as is while "  " is dropped.
     */
    private List<String> getNoEmptyRowsList(Uri uri, String selection, String column) {
        List<String> result = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(uri, null, selection, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String value = c.getString(c.getColumnIndex(column));
                if (value != null && TextUtils.getTrimmedLength(value) > 0) {
                    result.add(value);
                }
            }
            c.close();
        }
        return result;
    }

}
