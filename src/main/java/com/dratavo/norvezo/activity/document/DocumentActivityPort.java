/*
 * Subclass of DocumentActivity that adds nothing and inherits all its behavior.
 */
package com.dratavo.norvezo.activity.document;

public class DocumentActivityPort extends DocumentActivity {}
