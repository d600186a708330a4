/*
 * Holds the package names that the full scan skips. The set starts with only this app's own
 * application id.
 */
package norvomex.antivirus.data;

import java.util.Arrays;
import java.util.HashSet;

import norvomex.antivirus.BuildConfig;

/**
 * Packages that are never scanned.
 */
public class WhiteList {
    public static HashSet<String> hashSet = new HashSet<>(Arrays.asList(BuildConfig.APPLICATION_ID));
}
