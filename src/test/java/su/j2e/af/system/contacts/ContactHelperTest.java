/*
 * Checks ContactHelperImp against a contacts provider registered with Robolectric: listing,
 * filtering and finding contacts by number, reading extended details, serializing ExtContactInfo,
 * and notifying change listeners, plus ContactUtils.normalizeNumber. Each test starts from three
 * contacts, and only mIvan has a phone number.
 */
package su.j2e.af.system.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contacts.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {
    /**
     * Test-side resolver used to insert rows into the registered provider.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final ContactHelper mHelper = new ContactHelperImp(RuntimeEnvironment.getApplication());
    /**
     * Id of the contact that receives data rows.
     */
    private long mIvan;

    private long addContact(String name) {
        ContentValues values = new ContentValues();
        // Lookup key built from the name; one test checks it later.
        values.put(Contacts.LOOKUP_KEY, "key " + name);
        values.put(Contacts.DISPLAY_NAME_PRIMARY, name);
        // parseId takes the row id from the last path segment of the returned URI.
        return ContentUris.parseId(mResolver.insert(Contacts.CONTENT_URI, values));
    }

    /** Adds a data row: its columns and values alternate in columnsAndValues. */
    private void addData(long contactId, String mimetype, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimetype);
        // Steps by two, since i is a column and i+1 its value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last column.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        mResolver.insert(Data.CONTENT_URI, values);
    }

    private static List<String> names(List<ContactInfo> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            names.add(contact.displayName);
        }
        return names;
    }

    @Before
    public void addContacts() {
        // Registers the provider under the contacts authority before any insert; @Before runs this
        // again for every test.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        mIvan = addContact("Ivan Petrov");
        addContact("Boris Antonov");
        addContact("Anna Smirnova");
        addData(mIvan, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "8 (912) 345-67-89");
    }

    @Test
    public void contactsAreListedFilteredAndFoundByNumber() {
        List<ContactInfo> all = mHelper.getAllContacts();
        // Contacts are listed in alphabetical order by display name, whatever the insert order.
        assertEquals(Arrays.asList("Anna Smirnova", "Boris Antonov", "Ivan Petrov"), names(all));
        assertFalse(all.get(0).hasNumbers);
        assertTrue(all.get(2).hasNumbers);
        // Filter "an" matches a word start in any case: the two names with a word beginning "An"
        // match, while the third, which holds "an" only inside a word, does not.
        assertEquals(Arrays.asList("Anna Smirnova", "Boris Antonov"), names(mHelper.getFilteredContacts("an")));
        // The same number with hyphens instead of spaces and brackets still finds its owner.
        List<ContactInfo> owners = mHelper.getContactsByNumber("8-912-345-67-89");
        assertEquals(Arrays.asList("Ivan Petrov"), names(owners));
        assertEquals("key Ivan Petrov", owners.get(0).lookupKey);
        // A second number that shares the first seven digits.
        addData(mIvan, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "8 912 345-00-00");
        // The contact is listed once, even though both of its numbers start with 8912345.
        owners = mHelper.getContactsByNumber("8912345");
        assertEquals(Arrays.asList("Ivan Petrov"), names(owners));
        assertEquals(mIvan, owners.get(0).id);
    }

    @Test
    public void contactWithPhotoSurvivesSerialization() throws Exception {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME_PRIMARY, "Zoe");
        // A full photo URI but no thumbnail.
        values.put(Contacts.PHOTO_URI, "content://com.android.contacts/display_photo/1");
        mResolver.insert(Contacts.CONTENT_URI, values);
        ExtContactInfo zoe = new ExtContactInfo(mHelper.getFilteredContacts("Zoe").get(0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization round trip through a byte array.
        new ObjectOutputStream(bytes).writeObject(zoe);
        ExtContactInfo copy = (ExtContactInfo) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The photo URI survives; the thumbnail, never set, stays null.
        assertEquals(zoe.base.photoUri, copy.base.photoUri);
        assertNull(copy.base.photoThumbUri);
    }

    @Test
    public void extContactInfoHoldsEveryNonBlankDetail() {
        // A blank number, expected to be left out.
        addData(mIvan, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "  ");
        addData(mIvan, Email.CONTENT_ITEM_TYPE, Email.DATA, "ivan@example.org");
        addData(mIvan, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.DATA, "Lenina 1");
        addData(mIvan, Website.CONTENT_ITEM_TYPE, Website.URL, "example.org");
        addData(mIvan, Note.CONTENT_ITEM_TYPE, Note.NOTE, "a note");
        // Company and title go in a single organization row.
        addData(mIvan, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Engineer");

        // Looks up by the digits-only form of the stored number.
        ExtContactInfo info = mHelper.getExtContactInfo(mHelper.getContactsByNumber("89123456789").get(0));
        assertEquals(mIvan, info.base.id);
        // Only the original number remains, keeping its stored formatting; the blank one is
        // dropped.
        assertEquals(Arrays.asList("8 (912) 345-67-89"), info.numbers);
        assertEquals(Arrays.asList("ivan@example.org"), info.emails);
        assertEquals(Arrays.asList("Lenina 1"), info.addresses);
        assertEquals(Arrays.asList("example.org"), info.websites);
        assertEquals(Arrays.asList("a note"), info.notes);
        assertEquals(1, info.organizations.size());
        assertEquals("Acme", info.organizations.get(0).getName());
        assertEquals("Engineer", info.organizations.get(0).getPosition());

        // A contact id and lookup key that match no contact give null.
        assertNull(mHelper.getExtContactInfo(Contacts.getLookupUri(99, "unknown")));
    }

    @Test
    public void listenersHearChangesUntilRemoved() {
        // An array, so the lambda can increment it.
        int[] heard = {0};
        ContactHelper.DataChangeListener listener = () -> heard[0]++;
        mHelper.addDataChangeListener(listener);
        addContact("Olga");
        // One insert, one call.
        assertEquals(1, heard[0]);
        mHelper.removeDataChangeListener(listener);
        addContact("Pavel");
        // Still 1 after removal: the removed listener is not called again.
        assertEquals(1, heard[0]);
    }

    @Test
    public void normalizeNumberRewritesOnlyPlainNumbers() {
        // A plain number with a leading 8 becomes +7 followed by its digits, for example "8 (912)
        // 345-67-89" becomes "+79123456789".
        assertEquals("+79123456789", ContactUtils.normalizeNumber("8 (912) 345-67-89"));
        // Letters in the number leave it unchanged.
        assertEquals("8 912 CALL-ME", ContactUtils.normalizeNumber("8 912 CALL-ME"));
        // null gives an empty string.
        assertEquals("", ContactUtils.normalizeNumber(null));
    }
}
