package extensions

import android.content.Context
import android.content.Intent
import app.bottommenu.DeviceUtils

/**
 * An intent for [cls], or for its "Port" variant on small screens (see DeviceUtils.createIntent).
 */
fun Context.newIntent(cls: Class<*>): Intent = DeviceUtils.createIntent(this, cls)
