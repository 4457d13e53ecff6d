/*
 * Groupie row item that shows a title and a priority field for a group of codes, keeping each
 * code's selected flag in selectMutable. updateChild and revertChange write that map, then
 * updateChildSelectItem redraws the bound view if there is one. The row counts as selected when
 * any code is true, which colors the title and shows the priority field. Typing a number into the
 * field sets priority and reports it once per selected code. Listeners must be set before bind,
 * since bind decides from them whether to attach a click handler.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.transaction.holder

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mivovel.counter.supervisor.R
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/**
 * The isSelected argument is overwritten from the map whenever the row redraws or its text
 * changes.
 */
class CounterBoxHolder(
    private val title: String,
    private var isSelected: Boolean = false,
    var priority: Int,
    private val selectMutable: HashMap<String, Boolean> = hashMapOf(),
) : Item<GroupieViewHolder>(), ExpandableItem {

    /**
     * Holds the view holder from the latest bind, so map updates can redraw the row without a new
     * bind.
     */
    private var holder: GroupieViewHolder? = null
    private var onChangeUpdatePriority: ((code: String, isSelected: Boolean, priority: Int) -> Unit)? = null
    private var onClickItemListener: ((priority: Int) -> Unit)? = null
    fun setOnChangeUpdatePriority(onUpdate: (code: String, isSelected: Boolean, priority: Int) -> Unit) { onChangeUpdatePriority = onUpdate }
    fun setOnClickItemListener(listener: (priority: Int) -> Unit) { onClickItemListener = listener }


    init {
        // Tags this item as a header through Groupie's extras map.
        extras["COUNTER_Box"] = "Header"
    }

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        //do nothing
    }

    override fun getLayout() = R.layout.adapter_item_counter_transaction

    @SuppressLint("SetTextI18n")
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        this.holder = viewHolder
        with(viewHolder.itemView) {
            val editPriority = findViewById<EditText>(R.id.editPriority)
            editPriority.imeOptions = EditorInfo.IME_ACTION_DONE
            // Bound views are reused, so the watcher left on the field is removed first, whichever
            // row added it; otherwise edits would fire once per past bind.
            (editPriority.tag as? TextWatcher)?.let {
                editPriority.removeTextChangedListener(it)
            }
            val watcher = object: TextWatcher{
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // do nothing
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    //do nothing
                }

                override fun afterTextChanged(p0: Editable?) {
                    // Text is only parsed when it is not blank, and it is trimmed first, so " 5 "
                    // sets priority to 5.
                    this@CounterBoxHolder.isSelected = this@CounterBoxHolder.selectMutable.values.count { it } > 0
                    p0?.let {
                        if(it.isNotBlank() && it.isNotEmpty()) {
                            this@CounterBoxHolder.priority = it.toString().trim().toInt()
                            // One callback per selected code, all carrying the same isSelected and
                            // priority. For example, with A true, B false and C true, typing 3
                            // gives (A, true, 3) and (C, true, 3). With no code selected there are
                            // no calls.
                            this@CounterBoxHolder
                                .selectMutable
                                .filter { min ->
                                    min.value
                                }
                                .forEach { (code, selected) ->
                                    this@CounterBoxHolder.onChangeUpdatePriority?.invoke(code, this@CounterBoxHolder.isSelected, this@CounterBoxHolder.priority)
                                }
                        }
                    }
                }
            }
            editPriority.addTextChangedListener(watcher)
            // The tag keeps the watcher so the next bind of this view can find and remove it.
            editPriority.tag = watcher
            // Runs after the watcher is attached, so setText in the redraw fires it. Binding a row
            // with selected codes therefore reports the current priority for each of them.
            updateChildSelectItem()
            // Clearing the listener when none is set stops a reused view from still calling
            // another item's handler.
            if (onClickItemListener != null) {
                viewHolder.itemView.setOnClickListener {
                    onClickItemListener?.let {
                        it.invoke(priority)
                    }
                }
            } else {
                viewHolder.itemView.setOnClickListener(null)
            }
        }
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        // A recycled holder shows another row next, so this item stops reaching it.
        if (holder === viewHolder) holder = null
    }

    private fun updateChildSelectItem() {
        // Before the first bind, or once the holder is recycled, there is no holder, so only the
        // map changes and nothing is redrawn.
        holder?.run {
            itemView.apply {
                val ctx = context
                this@CounterBoxHolder.isSelected = selectMutable.values.count { it } > 0
                findViewById<TextView>(R.id.tvTitle).text = title
                if (this@CounterBoxHolder.isSelected) {
                    findViewById<TextView>(R.id.tvTitle)
                        .setTextColor(ContextCompat.getColor(ctx, R.color.color_text))
                    findViewById<EditText>(R.id.editPriority).apply {
                        visibility = View.VISIBLE
                        setText(priority.toString())
                    }
                } else {
                    findViewById<TextView>(R.id.tvTitle)
                        .setTextColor(ContextCompat.getColor(ctx, R.color.default_color_text))
                    findViewById<EditText>(R.id.editPriority).apply {
                        visibility = View.INVISIBLE
                    }
                    hideSoftInputFromWindow()
                }
                // This runs in both branches, so the hidden field still holds the current
                // priority.
                findViewById<EditText>(R.id.editPriority).setText(priority.toString())
            }
        }
    }


    /**
     * Does nothing while the item is unbound.
     */
    fun hideSoftInputFromWindow() {
        holder?.let { holder ->
            val editPriority = holder.itemView.findViewById<EditText>(R.id.editPriority)
            (holder.itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                editPriority.windowToken,
                0
            )
        }
    }

    /**
     * The callback gets the selected count after the write and before the redraw. For example,
     * with A true, setting B true passes 2.
     */
    fun updateChild(code: String, isSelected: Boolean, countIsChange: ((Int) -> Unit)? = null) {
        selectMutable[code] = isSelected
        countIsChange?.invoke(selectMutable.values.count { it })
        updateChildSelectItem()
    }

    /**
     * If any code is selected, all become false; otherwise all become true. For example, A true
     * and B false both end false, and it returns false. Each entry redraws the row once.
     */
    fun revertChange(): Boolean {
        val isSelect = !(selectMutable.values.count { it } > 0)
        selectMutable.entries.forEach {
            updateChild(it.key, isSelect)
        }
        return isSelect
    }

}
