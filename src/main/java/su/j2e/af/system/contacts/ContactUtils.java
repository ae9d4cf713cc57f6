/*
 * Reduces phone number strings to their non-separator characters.
 */
package su.j2e.af.system.contacts;

import android.telephony.PhoneNumberUtils;

public class ContactUtils {

    /**
     * Returns "" for null and returns the input unchanged on a letter that isNonSeparator rejects.
     * For example, "8 (912) 345-67-89" becomes "89123456789", which has 11 digits and a leading 8,
     * so the result is "+79123456789".
     */
    public static String normalizeNumber(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(str.length());

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                out.append(c);
            } else if (Character.isLetter(c)) {
                return str;
            }
        }
        // 11-digit numbers with a leading 8 are rewritten to the +7 form
        if (out.length() == 11 && out.charAt(0) == '8') {
            out.replace(0, 1, "+7");
        }
        return out.toString();
    }
}
