/*
 * The same email screen as EmailActivity, with nothing overridden.
 */
package com.dratavo.norvezo.activity.email;

public class EmailActivityPort extends EmailActivity {
}
