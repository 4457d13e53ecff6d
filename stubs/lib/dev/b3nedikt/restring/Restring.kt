// Stand-in for Restring (dev.b3nedikt.restring), which no registry serves: strings per locale kept
// in memory, and a context wrapper whose Resources answer string ids from them.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.LayoutInflater
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

interface LocaleProvider {
    var currentLocale: Locale
}

object Restring {
    private val strings = ConcurrentHashMap<Locale, MutableMap<String, CharSequence>>()

    var localeProvider: LocaleProvider = object : LocaleProvider {
        override var currentLocale: Locale = Locale.getDefault()
    }

    fun init(context: Context) {
        localeProvider.currentLocale = context.resources.configuration.locales[0]
    }

    fun putStrings(locale: Locale, strings: Map<String, CharSequence>) {
        this.strings.getOrPut(locale) { ConcurrentHashMap() }.putAll(strings)
    }

    fun wrapContext(context: Context): Context = RestringContext(context)

    /** The current locale's string for a string resource id, or null to use the resource. */
    internal fun stored(res: Resources, id: Int): CharSequence? {
        val locale = localeProvider.currentLocale
        val map = strings[locale] ?: strings[Locale(locale.language)] ?: return null
        return try {
            if (res.getResourceTypeName(id) == "string") map[res.getResourceEntryName(id)] else null
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    internal fun getText(res: Resources, id: Int): CharSequence = stored(res, id) ?: res.getText(id)
}

private class RestringContext(base: Context) : ContextWrapper(base) {
    private val res by lazy { base.resources as? RestringResources ?: RestringResources(base.resources) }
    private val inflater by lazy { LayoutInflater.from(baseContext).cloneInContext(this) }

    override fun getResources(): Resources = res

    override fun getSystemService(name: String): Any? =
        if (name == LAYOUT_INFLATER_SERVICE) inflater else super.getSystemService(name)
}

/**
 * Only getText and getString are answered from stored strings here, so quantity strings and string
 * arrays always come from the resources, unlike Restring, which can also supply plurals and string
 * arrays.
 */
@Suppress("DEPRECATION")
private class RestringResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {
    override fun getText(id: Int): CharSequence = Restring.stored(this, id) ?: super.getText(id)
    override fun getString(id: Int): String = getText(id).toString()
}
