/*
 * Reuses PageEditActivity unchanged, adding no fields, methods or overrides.
 */
package com.dratavo.norvezo.activity.page.edit;

public class PageEditActivityPort extends PageEditActivity {

}
