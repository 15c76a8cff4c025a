package com.dratavo.norvezo.activity.page.edit;

/**
 * Has no members; the binding class receives it as the bind target.
 */
class FormatAdapter$ViewHolder {}
