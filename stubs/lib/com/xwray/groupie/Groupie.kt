// Stand-in for Groupie (com.xwray.groupie), which no registry serves: a RecyclerView adapter that
// flattens groups (items, sections, expandable groups) into rows, one layout per item.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A run of rows: an item is one row, a nested group the rows of its shown groups. */
interface Group {
    val itemCount: Int
    fun getItem(position: Int): Item<*>
    fun setGroupParent(parent: GroupParent?)
}

/** Told of row changes of a group, positions relative to that group. */
interface GroupParent {
    fun onGroupChanged(group: Group, position: Int, count: Int, payload: Any?)
    fun onGroupInserted(group: Group, position: Int, count: Int)
    fun onGroupRemoved(group: Group, position: Int, count: Int)
}

internal fun List<Group>.itemAt(position: Int): Item<*> {
    var rest = position
    for (group in this) {
        if (rest < group.itemCount) return group.getItem(rest)
        rest -= group.itemCount
    }
    throw IndexOutOfBoundsException("No item at $position")
}

/** Row offset of [group] in this list, or -1 when it is not in it. */
internal fun List<Group>.offsetOf(group: Group): Int {
    var offset = 0
    for (each in this) {
        if (each === group) return offset
        offset += each.itemCount
    }
    return -1
}

open class GroupieViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    /** The item last bound to this holder, until the holder is recycled. */
    var item: Item<*>? = null
}

abstract class Item<VH : GroupieViewHolder> : Group {
    val extras: MutableMap<String, Any> = HashMap()
    private var groupParent: GroupParent? = null

    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    open fun bind(viewHolder: VH, position: Int, payloads: MutableList<Any>) = bind(viewHolder, position)

    /** Called when the holder this item was bound to is recycled, before it shows another item. */
    open fun unbind(viewHolder: VH) {}

    fun notifyChanged(payload: Any? = null) {
        groupParent?.onGroupChanged(this, 0, 1, payload)
    }

    override val itemCount: Int get() = 1
    override fun getItem(position: Int): Item<*> = this
    override fun setGroupParent(parent: GroupParent?) {
        groupParent = parent
    }
}

interface ExpandableItem {
    fun setExpandableGroup(onToggleListener: ExpandableGroup)
}

/** A group of groups; passes its children's row changes up with its own offsets. */
abstract class NestedGroup : Group, GroupParent {
    private var groupParent: GroupParent? = null
    protected val children = ArrayList<Group>()
    protected abstract val shown: List<Group>

    fun addAll(groups: Collection<Group>) {
        val before = itemCount
        groups.forEach { it.setGroupParent(this) }
        children += groups
        if (itemCount > before) groupParent?.onGroupInserted(this, before, itemCount - before)
    }

    protected fun rowsInserted(position: Int, count: Int) = groupParent?.onGroupInserted(this, position, count)
    protected fun rowsRemoved(position: Int, count: Int) = groupParent?.onGroupRemoved(this, position, count)

    override val itemCount: Int get() = shown.sumOf { it.itemCount }
    override fun getItem(position: Int): Item<*> = shown.itemAt(position)
    override fun setGroupParent(parent: GroupParent?) {
        groupParent = parent
    }

    override fun onGroupChanged(group: Group, position: Int, count: Int, payload: Any?) {
        val offset = shown.offsetOf(group)
        if (offset >= 0) groupParent?.onGroupChanged(this, offset + position, count, payload)
    }

    override fun onGroupInserted(group: Group, position: Int, count: Int) {
        val offset = shown.offsetOf(group)
        if (offset >= 0) rowsInserted(offset + position, count)
    }

    override fun onGroupRemoved(group: Group, position: Int, count: Int) {
        val offset = shown.offsetOf(group)
        if (offset >= 0) rowsRemoved(offset + position, count)
    }
}

class Section(private val header: Group) : NestedGroup() {
    override val shown: List<Group> get() = listOf(header) + children

    init {
        header.setGroupParent(this)
    }

    fun add(group: Group) = addAll(listOf(group))
}

/** A header group whose children show only while expanded; getGroup(0) is the header. */
class ExpandableGroup(private val header: Group) : NestedGroup() {
    var isExpanded = false
        set(value) {
            if (field == value) return
            field = value
            val count = children.sumOf { it.itemCount }
            if (value) rowsInserted(header.itemCount, count) else rowsRemoved(header.itemCount, count)
        }

    val childCount: Int get() = children.size

    override val shown: List<Group> get() = if (isExpanded) listOf(header) + children else listOf(header)

    init {
        header.setGroupParent(this)
        (header as? ExpandableItem)?.setExpandableGroup(this)
    }

    fun getGroup(position: Int): Group = if (position == 0) header else children[position - 1]

    fun onToggleExpanded() {
        isExpanded = !isExpanded
    }
}

fun interface OnItemClickListener {
    fun onItemClick(item: Item<*>, view: View)
}

open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>(), GroupParent {
    private val groups = ArrayList<Group>()
    private var onItemClickListener: OnItemClickListener? = null

    /** Number of top-level groups; getTopLevelGroup takes an index below it. */
    val groupCount: Int get() = groups.size

    fun getTopLevelGroup(position: Int): Group = groups[position]

    fun getItem(position: Int): Item<*> = groups.itemAt(position)

    fun add(group: Group) {
        val start = itemCount
        group.setGroupParent(this)
        groups += group
        notifyItemRangeInserted(start, group.itemCount)
    }

    fun clear() {
        groups.forEach { it.setGroupParent(null) }
        groups.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = groups.sumOf { it.itemCount }

    override fun getItemViewType(position: Int): Int = getItem(position).getLayout()

    /**
     * Every holder here is a plain GroupieViewHolder inflated from the view type, which is the
     * item's layout, and cast to VH, unlike Groupie, whose adapter asks the item at that position
     * to build its holder through createViewHolder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        GroupieViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        @Suppress("UNCHECKED_CAST")
        val item = getItem(position) as Item<VH>
        // Every row gets the click listener here, unlike Groupie, which attaches it only to items
        // whose isClickable is true.
        onItemClickListener?.let { listener -> holder.itemView.setOnClickListener { listener.onItemClick(item, it) } }
        holder.item = item
        item.bind(holder, position, payloads)
    }

    override fun onViewRecycled(holder: VH) {
        @Suppress("UNCHECKED_CAST")
        (holder.item as Item<VH>?)?.unbind(holder)
        holder.item = null
    }

    override fun onGroupChanged(group: Group, position: Int, count: Int, payload: Any?) {
        val offset = groups.offsetOf(group)
        if (offset >= 0) notifyItemRangeChanged(offset + position, count, payload)
    }

    override fun onGroupInserted(group: Group, position: Int, count: Int) {
        val offset = groups.offsetOf(group)
        if (offset >= 0) notifyItemRangeInserted(offset + position, count)
    }

    override fun onGroupRemoved(group: Group, position: Int, count: Int) {
        val offset = groups.offsetOf(group)
        if (offset >= 0) notifyItemRangeRemoved(offset + position, count)
    }
}
