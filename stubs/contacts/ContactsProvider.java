/*
 * Stand-in for the device's contacts provider, which Robolectric does not have: a small
 * SQLite-backed ContentProvider under ContactsContract.AUTHORITY that stores contacts and their
 * data rows and answers the URIs ContactHelperImp queries. Compiled with the tests only.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int FILTER = 2;
    private static final int LOOKUP = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;
    private static final int EMAILS = 6;
    private static final int POSTALS = 7;
    private static final int PHONE_FILTER = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/filter", FILTER);
        MATCHER.addURI(authority, "contacts/filter/*", FILTER);
        MATCHER.addURI(authority, "contacts/lookup/*/#", LOOKUP);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "data/emails", EMAILS);
        MATCHER.addURI(authority, "data/postals", POSTALS);
        MATCHER.addURI(authority, "data/phones/filter/*", PHONE_FILTER);
    }

    private SQLiteOpenHelper mDb;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper use an in-memory database, so stored contacts last
        // only as long as this provider instance, unlike the device provider, which keeps them on
        // disk.
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                        + " has_phone_number INTEGER DEFAULT 0, photo_id INTEGER, photo_uri TEXT,"
                        + " photo_thumb_uri TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT, data4 TEXT)");
                // Phone filter rows are data rows joined with their contact; _id is the data row's.
                db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, lookup, display_name,"
                        + " has_phone_number, photo_id, photo_uri, photo_thumb_uri, data4 FROM data"
                        + " JOIN contacts ON contacts._id = contact_id WHERE mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "data";
        List<String> args = new ArrayList<>();
        String where;
        switch (MATCHER.match(uri)) {
            case FILTER:
                // Android matches a filter against the start of each word of the name.
                String filter = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
                table = "contacts";
                where = "(display_name LIKE ? OR display_name LIKE ?)";
                args.addAll(Arrays.asList(filter + "%", "% " + filter + "%"));
                break;
            case PHONE_FILTER:
                // One row per number that starts with the normalized filter.
                table = "phones";
                where = "data4 LIKE ?";
                args.add(PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()) + "%");
                break;
            case LOOKUP:
                table = "contacts";
                where = "lookup = ?";
                args.add(uri.getPathSegments().get(2));
                break;
            case DATA:
                where = "1";
                break;
            case PHONES:
                where = "mimetype = ?";
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case EMAILS:
                where = "mimetype = ?";
                args.add(Email.CONTENT_ITEM_TYPE);
                break;
            case POSTALS:
                where = "mimetype = ?";
                args.add(StructuredPostal.CONTENT_ITEM_TYPE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return mDb.getReadableDatabase().query(table, projection, where, args.toArray(new String[0]),
                null, null, sortOrder);
    }

    /**
     * Stores a contact (Contacts.CONTENT_URI) or a data row of one (Data.CONTENT_URI); a phone
     * number also gets its normalized form and marks its contact as having numbers.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        long id;
        // This stub accepts a direct insert into Contacts.CONTENT_URI and data rows keyed by
        // contact_id, unlike the Android contacts provider, where contacts are formed from raw
        // contacts and data rows belong to a raw contact.
        if (MATCHER.match(uri) == CONTACTS) {
            id = db.insert("contacts", null, values);
        } else if (MATCHER.match(uri) == DATA) {
            if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                values.put("data4", PhoneNumberUtils.normalizeNumber(values.getAsString("data1")));
                db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?",
                        new Object[]{values.getAsLong("contact_id")});
            }
            id = db.insert("data", null, values);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, while the Android contacts provider reports a MIME type for
        // its URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is unsupported here, while the Android contacts provider allows deletes.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates likewise throw here, unlike in the Android provider.
        throw new UnsupportedOperationException();
    }
}
