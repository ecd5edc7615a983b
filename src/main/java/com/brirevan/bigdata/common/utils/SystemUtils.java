/*
 * Makes a random UUID as 32 hex characters, with the dashes removed.
 */
package com.brirevan.bigdata.common.utils;

import java.util.UUID;

public class SystemUtils {
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
