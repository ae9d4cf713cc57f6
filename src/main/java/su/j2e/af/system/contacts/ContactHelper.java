/*
 * Contract for reading device contacts: list them all, filter them by text or by phone number, and
 * load extended details by ContactInfo or by contact Uri. Every reading method needs
 * READ_CONTACTS. Listeners registered here are told when contact data changes.
 */
package su.j2e.af.system.contacts;

import android.Manifest;
import android.net.Uri;
import android.support.annotation.RequiresPermission;

import java.util.List;

public interface ContactHelper {

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    List<ContactInfo> getAllContacts();

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    List<ContactInfo> getFilteredContacts(String filter);

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    List<ContactInfo> getContactsByNumber(String number);

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    ExtContactInfo getExtContactInfo(ContactInfo contactInfo);

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    ExtContactInfo getExtContactInfo(Uri contactUri);

    void addDataChangeListener(DataChangeListener listener);

    void removeDataChangeListener(DataChangeListener listener);

    interface DataChangeListener {
        void onContactsDataChanged();
    }

}
