/*
 * Shows a horizontal search bar from view_search with an edit field, a clear icon and a cancel
 * label, and reports query text after the user stops typing. Each edit cancels the pending
 * coroutine and starts a new one in the caller's lifecycle scope. That coroutine waits
 * debouncePeriod milliseconds before passing the text to the callback. The callback stored by
 * debouncingQueryTextListener is also what the cancel label invokes with null. Until that method
 * is called, cancel only hides the bar, clears the text and hides the keyboard.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.util.animationScale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The cast is to a nullable type, so if the service lookup yields null, the keyboard calls
     * below are skipped through the safe calls.
     */
    private val imm by lazy { context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? }
    private var onDebouncingQueryTextChange: ((String?) -> Unit)? = null
    /**
     * Holds the one pending debounce coroutine; each new edit cancels it before launching a
     * replacement.
     */
    private var searchJob: Job? = null
    /**
     * The property initializer writes the backing field without running this setter. The setter
     * first runs in init after inflation, so the edit field already exists when findViewById is
     * called.
     */
    var hintText: CharSequence = ""
        set(value) {
            field = value
            findViewById<EditText>(R.id.editTextSearch).hint = value
        }
    /**
     * Milliseconds; with the default of 1000 the callback fires one second after the last edit.
     */
    var debouncePeriod = 1000L

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true)

        val typedArray = context.theme?.obtainStyledAttributes(attrs, R.styleable.SearchView, defStyleAttr, defStyleAttr)
        typedArray?.let {
            // A missing hintText attribute falls back to an empty hint.
            hintText = it.getString(R.styleable.SearchView_hintText) ?: ""
            it.recycle()
        }

        findViewById<ImageView>(R.id.ivClear).animationScale().setOnClickListener {
            // Clearing goes through the text watcher like any other edit, so once a listener is
            // registered the clear icon hides and an empty query is debounced.
            findViewById<EditText>(R.id.editTextSearch).setText(null)
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            visibility = View.GONE
            findViewById<EditText>(R.id.editTextSearch).setText(null)
            onDebouncingQueryTextChange?.invoke(null)
            // force close keyboard
            imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.editTextSearch).windowToken, 0)
        }

    }

    /**
     * Each call adds another TextWatcher to the edit field, while the stored callback for the
     * cancel label is replaced by the latest one.
     */
    fun debouncingQueryTextListener(lifecycleScope: LifecycleCoroutineScope, onDebouncingQueryTextChange: (String?) -> Unit) {
        this.onDebouncingQueryTextChange = onDebouncingQueryTextChange
        findViewById<EditText>(R.id.editTextSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text field does
                    // not shift width as text appears and disappears.
                    findViewById<ImageView>(R.id.ivClear).visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.INVISIBLE
                    searchJob?.cancel()
                    // Typing "a" then "b" within one second: the job for "a" is cancelled and only
                    // "ab" is delivered, one second after "b". Jobs also end when the lifecycle
                    // scope is cancelled.
                    searchJob = lifecycleScope.launch {
                        delay(debouncePeriod)
                        onDebouncingQueryTextChange.invoke(s.toString())
                    }
                }
            }
        })
    }

    /**
     * Makes the field focusable and enabled again and empties it.
     */
    private fun showSoftInputEditText(editText: EditText) {
        imm?.showSoftInputFromInputMethod(editText.windowToken, 0)
        editText.isFocusable = true
        editText.isEnabled = true
        editText.setText(null)
    }

}
