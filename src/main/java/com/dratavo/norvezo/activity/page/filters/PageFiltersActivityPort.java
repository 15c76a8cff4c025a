/*
 * A subclass that inherits all of the filters screen unchanged.
 */
package com.dratavo.norvezo.activity.page.filters;

public class PageFiltersActivityPort extends PageFiltersActivity{
}
