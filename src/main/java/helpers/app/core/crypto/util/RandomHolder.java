/*
 * Shares one SecureRandom through a public, reassignable static field.
 */
package helpers.app.core.crypto.util;

import java.security.SecureRandom;

public class RandomHolder {
    public static SecureRandom random = new SecureRandom();
}
