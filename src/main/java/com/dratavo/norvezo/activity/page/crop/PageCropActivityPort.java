/*
 * A separately named subclass that adds nothing to PageCropActivity.
 */
package com.dratavo.norvezo.activity.page.crop;

public class PageCropActivityPort extends PageCropActivity {
}
