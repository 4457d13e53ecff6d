package com.mivovel.counter.supervisor.util

import dev.b3nedikt.restring.LocaleProvider
import java.util.Locale

/**
 * The locale Restring answers strings in; BaseActivity.setLanguage sets it.
 */
object AppLocaleLocaleProvider : LocaleProvider {
    override var currentLocale: Locale = Locale.getDefault()
}
