package su.j2e.af.system.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    public final long id;
    public final String lookupKey;
    public final String displayName;
    public final boolean hasNumbers;
    public final long photoId;
    public final Uri photoUri;
    public final Uri photoThumbUri;

    public ContactInfo(long id, String lookupKey, String displayName, boolean hasPhoneNumbers, long photoId,
                       Uri photoUri, Uri photoThumbUri) {
        this.id = id;
        this.lookupKey = lookupKey;
        // A missing display name becomes "", so displayName is never null.
        this.displayName = displayName != null ? displayName : "";
        this.hasNumbers = hasPhoneNumbers;
        this.photoId = photoId;
        this.photoUri = photoUri;
        this.photoThumbUri = photoThumbUri;
    }

    /**
     * Builds the URI from both the id and the lookup key; ContactHelperImp.getExtContactInfo
     * queries with it.
     */
    public Uri getLookupUri() {
        return ContactsContract.Contacts.getLookupUri(id, lookupKey);
    }
}
