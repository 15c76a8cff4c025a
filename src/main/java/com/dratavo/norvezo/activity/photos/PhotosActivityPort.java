/*
 * Subclass of PhotosActivity that adds no behavior of its own.
 */
package com.dratavo.norvezo.activity.photos;

public class PhotosActivityPort extends PhotosActivity {}
