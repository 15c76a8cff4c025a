/*
 * Subclass of CleanUpActivity that adds nothing to it.
 */
package com.dratavo.norvezo.activity.cleanup;

public final class CleanUpActivityPort extends CleanUpActivity {
}
