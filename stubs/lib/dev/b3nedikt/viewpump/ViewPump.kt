// Stand-in for ViewPump (dev.b3nedikt.viewpump) in the API the app calls (builder, init,
// ViewPumpContextWrapper, setOverwriteContext); the one version served, 4.0.7, has another API.
// A wrapped context hands out a LayoutInflater that passes every view created through the
// installed factory (AppCompat's) or by name to the interceptors.
package dev.b3nedikt.viewpump

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

class InflateRequest(val name: String, val context: Context, val attrs: AttributeSet?, val create: () -> View?)

class InflateResult(val view: View?, val name: String, val context: Context, val attrs: AttributeSet?)

interface Interceptor {
    fun intercept(chain: Chain): InflateResult

    interface Chain {
        fun request(): InflateRequest
        fun proceed(request: InflateRequest): InflateResult
    }
}

class ViewPump private constructor(internal val interceptors: List<Interceptor>) {

    class Builder {
        private val interceptors = mutableListOf<Interceptor>()
        fun addInterceptor(interceptor: Interceptor) = apply { interceptors += interceptor }
        fun build() = ViewPump(interceptors.toList())
    }

    companion object {
        private var current = ViewPump(emptyList())
        internal var overwriteContext: Context? = null

        fun builder() = Builder()

        fun init(viewPump: ViewPump) {
            current = viewPump
        }

        /** The context whose resources the interceptors see, e.g. the screen now shown. */
        fun setOverwriteContext(context: Context) {
            overwriteContext = context
        }

        internal fun inflate(request: InflateRequest, from: Int = 0): InflateResult =
            current.interceptors.getOrNull(from)?.intercept(object : Interceptor.Chain {
                override fun request() = request
                override fun proceed(request: InflateRequest) = inflate(request, from + 1)
            }) ?: InflateResult(request.create(), request.name, overwriteContext ?: request.context, request.attrs)
    }
}

class ViewPumpContextWrapper private constructor(base: Context) : ContextWrapper(base) {
    private val inflater by lazy { PumpLayoutInflater(LayoutInflater.from(baseContext), this) }

    override fun getSystemService(name: String): Any? =
        if (name == LAYOUT_INFLATER_SERVICE) inflater else super.getSystemService(name)

    companion object {
        fun wrap(base: Context): ContextWrapper = ViewPumpContextWrapper(base)
    }
}

private class PumpLayoutInflater(original: LayoutInflater, context: Context) : LayoutInflater(original, context) {

    override fun cloneInContext(newContext: Context): LayoutInflater = PumpLayoutInflater(this, newContext)

    /** The factory installed (AppCompat's) creates the views it knows; the rest by full name. */
    override fun setFactory2(factory: Factory2) {
        super.setFactory2(object : Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                ViewPump.inflate(InflateRequest(name, context, attrs) {
                    factory.onCreateView(parent, name, context, attrs)
                        ?: if (name.contains('.')) createView(context, name, null, attrs) else null
                }).view

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
        })
    }

    /**
     * A short view name that the installed factory does not create is built here without passing
     * through the interceptors, unlike ViewPump, whose inflater also routes these fallback
     * creations through them.
     */
    override fun onCreateView(name: String, attrs: AttributeSet): View? {
        for (prefix in PREFIXES) {
            try {
                createView(name, prefix, attrs)?.let { return it }
            } catch (e: ClassNotFoundException) {
            }
        }
        return super.onCreateView(name, attrs)
    }

    companion object {
        private val PREFIXES = listOf("android.widget.", "android.webkit.", "android.app.")
    }
}
