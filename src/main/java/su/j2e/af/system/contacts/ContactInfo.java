/*
 * Holds the basic fields of one contact as ContactHelperImp reads them, and lets them be
 * serialized. The final fields go through default serialization. The two photo Uris are transient,
 * written after them as strings and parsed back on read, so writeObject and readObject must keep
 * the same order.
 */
package su.j2e.af.system.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ContactInfo implements Serializable {

    public final long id;
    public final String lookupKey;
    public final String displayName;
    public final boolean hasNumbers;
    public final long photoId;
    /** Uri is not Serializable: writeObject and readObject carry these two as strings. */
    public transient Uri photoUri;
    public transient Uri photoThumbUri;

    public ContactInfo(long id, String lookupKey, String displayName, boolean hasPhoneNumbers, long photoId,
                       Uri photoUri, Uri photoThumbUri) {
        this.id = id;
        this.lookupKey = lookupKey;
        // A null display name is stored as "", so readers need no null check.
        this.displayName = displayName != null ? displayName : "";
        this.hasNumbers = hasPhoneNumbers;
        this.photoId = photoId;
        this.photoUri = photoUri;
        this.photoThumbUri = photoThumbUri;
    }

    /**
     * getExtContactInfo(ContactInfo) queries the contact through this Uri built from id and
     * lookupKey.
     */
    public Uri getLookupUri() {
        return ContactsContract.Contacts.getLookupUri(id, lookupKey);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A missing Uri is written as a null string, and readObject turns it back into null.
        out.writeObject(photoUri != null ? photoUri.toString() : null);
        out.writeObject(photoThumbUri != null ? photoThumbUri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        photoUri = uri != null ? Uri.parse(uri) : null;
        uri = (String) in.readObject();
        photoThumbUri = uri != null ? Uri.parse(uri) : null;
    }
}
