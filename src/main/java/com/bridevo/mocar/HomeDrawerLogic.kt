/*
 * Inflates a navigation drawer view into the given DrawerLayout and controls it from the start
 * edge. Init adds the drawer and attaches a listener, so later calls act on a drawer that is
 * already attached. The listener posts opened and closed events to the default EventBus and
 * reloads the drawer's data on each open. openDrawer reports whether it changed anything, and
 * lockDrawer closes the drawer without animation before locking it shut.
 */
package com.bridevo.mocar

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.model.event.DrawerPerformedAction
import com.bridevo.mocar.nav.XinteDrawerNavigationView
import org.greenrobot.eventbus.EventBus

class HomeDrawerLogic(val activity: XinteActivity, private val drawerContainer: DrawerLayout) {
    /**
     * Inflated with attachToRoot false so init can add it itself; the cast fails if the layout's
     * root is not this view type.
     */
    private val drawer = activity.inflater.inflate(R.layout.drawer_layout, drawerContainer, false) as XinteDrawerNavigationView

    private fun isDrawerOpen() = drawerContainer.isDrawerOpen(drawer)

    class MyDrawerListener(private val drawer: XinteDrawerNavigationView) : DrawerLayout.DrawerListener {

        override fun onDrawerStateChanged(newState: Int) {
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        }

        override fun onDrawerClosed(drawerView: View) {
            EventBus.getDefault().post(DrawerPerformedAction(DrawerPerformedAction.Action.CLOSED))
        }

        override fun onDrawerOpened(drawerView: View) {
            EventBus.getDefault().post(DrawerPerformedAction(DrawerPerformedAction.Action.OPENED))
            // Runs on every open, not only the first, so the data is loaded again each time the
            // drawer appears.
            drawer.loadData()
        }

    }

    init {
        drawerContainer.addView(drawer)
        drawerContainer.addDrawerListener(MyDrawerListener(drawer))
    }

    fun toggleDrawer() {
        if (isDrawerOpen()) {
            drawerContainer.closeDrawer(GravityCompat.START)
        } else {
            drawerContainer.openDrawer(GravityCompat.START)
        }
    }

    /** Returns true if the drawer state was changed. */
    fun openDrawer(open: Boolean, animate: Boolean): Boolean {
        if (open) {
            if (!isDrawerOpen()) {
                drawerContainer.openDrawer(GravityCompat.START, animate)
                return true
            }
        } else {
            if (isDrawerOpen()) {
                drawerContainer.closeDrawer(GravityCompat.START, animate)
                return true
            }
        }
        return false
    }

    fun lockDrawer(lock: Boolean) {
        if (lock) {
            // Closes at once, with no animation, before LOCK_MODE_LOCKED_CLOSED takes effect.
            openDrawer(false, false)
        }

        drawerContainer.setDrawerLockMode(if (lock) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

}
