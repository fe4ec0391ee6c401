/*
 * Contract for objects that hand out a view, which may be null.
 */
package app.view

import android.view.View

interface ViewProvider {

    fun getView(): View?

}
