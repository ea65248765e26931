/*
 * Keeps one active path through a tree of nodes, where each node's data has the parent node's data
 * as its parent. activate finds the lowest node that the current and new paths share. It queues
 * exits deepest first and enters top down, and marks a node that is both left and re-entered as an
 * update. It then runs the queue, emitting each change on that node's changes subject.
 */
package com.bridevo.mocar.lib.core.android.statetree

import io.reactivex.subjects.BehaviorSubject

class StateTreeImpl<P, T: TreeData<P>>(
    val parent: StateTreeImpl<*, *>?,
    override var dataOrNull: T?,
    val canActivate: Boolean,
    val shortcut: ((P) -> T?)?
): StateTree<T> {
    /**
     * Shortcut children, tried in insertion order on each activate of this node; the first one
     * that maps the data wins.
     */
    val shortcuts = mutableListOf<StateTreeImpl<*, *>>()

    override val changes = BehaviorSubject.create<StateTreeChange<T>>()

    /**
     * Points down the active path: the deepest active node points at itself and inactive nodes
     * hold null.
     */
    var activeChild: StateTreeImpl<*, *>? = (if (parent == null) this else null)

    override fun exitToParent() {
        // On the root this does nothing; otherwise the parent reactivates its own data, which
        // exits this node and all below it.
        parent?.activateAgain()
    }
    private fun activateAgain() = activate(dataOrNull!!)

    override fun <E: TreeData<T>> addChild(canActivate: Boolean): StateTree<E> {
        val c = StateTreeImpl<T, E>(this, null, canActivate, null)
        return c
    }
    override fun <E: TreeData<T>>addShortcutChild(
        shortcut: (T) -> E?,
        canActivate: Boolean
    ): StateTree<E> {
        val c = StateTreeImpl<T, E>(this, null, canActivate, shortcut)
        shortcuts += c
        return c
    }

    fun tryShortcut(p: Any): Boolean {
        val data = shortcut?.invoke(p as P)
        if (data != null) {
            activate(data)
            return true
        }
        return false
    }

    private var disabled = false
    override fun disable(disable: Boolean) {
        // Disabling the root is ignored; disabling an active node also leaves it.
        if (!disable) {
            disabled = false
        } else if (parent != null) {
            disabled = true
            if (dataOrNull != null) exitToParent()
        }
    }

    override fun activate(t: T) {
        activate(t, false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun activateUncheckedType(t: Any?) {
        return activate(t as T, true)
    }

    @Synchronized
    private fun activate(t: T, skipDisabledCheck: Boolean) {
        // A shortcut child that is not disabled and maps t to data takes over the whole call, so a
        // node with canActivate false can still be reached through it.
        for (c in shortcuts) {
            if (!c.disabled && c.tryShortcut(t)) return
        }
        if (!canActivate) throw IllegalArgumentException(
            "You said you will not activate this thing!!!")

        if (!skipDisabledCheck) {
            // Walks to the root, deriving each ancestor's data from t, and keeps the highest
            // disabled node; e.g. Root→A→B with A disabled: activating B with b activates Root
            // with b.parent.parent.
            var checkingNode: StateTreeImpl<*, *>? = this
            var checkingData: TreeData<*>? = t
            var topDisabledNode: StateTreeImpl<*, *>? = null
            var topDisabledData: TreeData<*>? = null
            while (checkingNode != null) {
                if (checkingNode.disabled) {
                    topDisabledNode = checkingNode
                    topDisabledData = checkingData
                }
                checkingNode = checkingNode.parent
                checkingData = if (checkingNode == null) null else checkingData!!.parent as TreeData<*>
            }
            if (topDisabledNode != null) {
                val parent = topDisabledNode.parent!!
                parent.activateUncheckedType(topDisabledData!!.parent)
                return
            }
        }

        // For example, with A(a1)→B(b1) active, activating B with b2 whose parent equals a1 stops
        // at A.
        val noExit = findNoExitParent(t)
        val actionQueue = mutableListOf<Action>()
        noExit.exitAllChilds(actionQueue)
        val exitLength = actionQueue.size
        enterUntil(t, noExit, this, actionQueue)
        // Pairs exits and enters outward from their boundary; B above is in both, so both changes
        // get isUpdate.
        var sys = 1
        while (exitLength - sys >= 0 && exitLength + sys - 1 < actionQueue.size) {
            val lastExit = actionQueue[exitLength - sys]
            val firstEnter = actionQueue[exitLength + sys - 1]
            if (lastExit.member == firstEnter.member) { // is Update
                actionQueue[exitLength - sys] = lastExit.copy(
                    change = lastExit.change.copy(isUpdate = true)
                )
                actionQueue[exitLength + sys - 1] = firstEnter.copy(
                    change = firstEnter.change.copy(isUpdate = true)
                )
            }
            sys += 1
        }
        for (action in actionQueue) {
            action.member.performAction(action.change)
        }
    }

    private fun exitAllChilds(actionQueue: MutableList<Action>) {
        if (activeChild != this) {
            if (activeChild == null) throw IllegalStateException(
                "This might be caused by updating state tree inside a onChange")

            activeChild!!.exitAllChilds(actionQueue)
            // An exit that throws while being built, such as when data() finds none, is dropped
            // without an event.
            try {
                actionQueue += activeChild!!.exit()
            } catch (e: Exception) {
            }
        }
        activeChild = null
    }

    private fun enterUntil(
        t: TreeData<*>,
        p: StateTreeImpl<*, *>,
        pointerTo: StateTreeImpl<*, *>,
        actionQueue: MutableList<Action>
    ) {
        // Recursing up first makes enters come out top down; the target then points at itself.
        if (p != this) {
            parent!!.enterUntil(t.parent as TreeData<*>, p, this, actionQueue)
            actionQueue += enter(t as T)
        }
        activeChild = pointerTo
    }

    private fun findNoExitParent(t: Any?): StateTreeImpl<*, *> {
        if (dataOrNull != t) {
            return parent!!.findNoExitParent((t as TreeData<*>).parent)
        }
        return this
    }

    data class Action(val member: StateTreeImpl<*, *>, val change: StateTreeChange<Any?>)

    fun exit() = Action(this, StateTreeChange(false, data(), false))

    fun enter(t: T) = Action(this, StateTreeChange(true, t, false))

    @Suppress("UNCHECKED_CAST")
    fun performAction(t: StateTreeChange<Any?>) {
        /**
         * Data is set before an enter event and cleared after an exit event, so observers can read
         * it during both.
         */
        if (t.isEnter) {
            dataOrNull = t.data as T?
            changes.onNext(t as StateTreeChange<T>)
        } else {
            changes.onNext(t as StateTreeChange<T>)
            dataOrNull = null
        }
    }
}
