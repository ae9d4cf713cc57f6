/*
 * Extends a ContactInfo with the contact's numbers, emails, addresses, websites, notes and
 * organizations, as filled by ContactHelperImp.getExtContactInfo. Each list starts as the shared
 * empty list, so a field that is never filled reads as empty rather than null.
 */
package su.j2e.af.system.contacts;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ExtContactInfo implements Serializable {

    public ContactInfo base;

    /**
     * Collections.EMPTY_LIST is immutable, so callers must assign a new list rather than add to
     * it.
     */
    public List<String> numbers = Collections.EMPTY_LIST;
    public List<String> emails = Collections.EMPTY_LIST;
    public List<String> addresses = Collections.EMPTY_LIST;
    public List<String> websites = Collections.EMPTY_LIST;
    public List<String> notes = Collections.EMPTY_LIST;
    public List<Organization> organizations = Collections.EMPTY_LIST;

    public ExtContactInfo(ContactInfo base) {
        this.base = base;
    }

    public static class Organization implements Serializable {
        private String name = "";
        private String position = "";

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        /**
         * Null or blank values are ignored, so the field keeps "" or the last accepted value.
         */
        public void setName(String name) {
            if (isValid(name)) {
                this.name = name;
            }
        }

        public void setPosition(String position) {
            if (isValid(position)) {
                this.position = position;
            }
        }

        private boolean isValid(String value) {
            return value != null && TextUtils.getTrimmedLength(value) > 0;
        }
    }
}
