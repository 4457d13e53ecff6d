// Stand-in for Groupie's Kotlin extensions (com.xwray.groupie.groupiex), which no registry serves.
package com.xwray.groupie.groupiex

import com.xwray.groupie.Group
import com.xwray.groupie.GroupAdapter

operator fun GroupAdapter<*>.plusAssign(group: Group) = add(group)
