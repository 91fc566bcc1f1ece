package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Callback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class YourAppMainActivityDrawer {


    private class MenuSearchListener(
        private val view: NavigationView,
        private val drawer: YourAppMainActivityDrawer
    ) : SearchView.OnQueryTextListener {

        override fun onQueryTextSubmit(query: String): Boolean {
            Log.i("well", " this worked 1")
            for (i in 0 until view.menu.size()) {
                val item = view.menu.getItem(i)
                // An item stays visible only if its accent-stripped title contains the
                // accent-stripped query and its saved flag at the same index is true, so items
                // hidden before the search never reappear. The match is case-sensitive.
                val matches = drawer.stripAccents(item.title.toString()).contains(drawer.stripAccents(query)) && drawer.menuVisibility[i]
                item.isVisible = matches
            }
            // Returning false leaves the SearchView's default submit handling in place.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            Log.i("well", " this worked 2")
            // Only a fully cleared query restores the saved visibility. Partial edits keep the
            // last submitted filter, and the loop expects the menu to have at least as many items
            // as menuVisibility.
            if (newText.isEmpty()) {
                for (i in drawer.menuVisibility.indices) {
                    view.menu.getItem(i).isVisible = drawer.menuVisibility[i]
                }
            }
            return false
        }
    }

    object FalseSupplier : () -> Boolean {
        override fun invoke(): Boolean = false
    }

    private class SessionIdCallback(private val sessionId: Ref.ObjectRef<Int>) : (Int?) -> Unit {
        override fun invoke(value: Int?) {
            // A null value throws here instead of being stored.
            sessionId.element = value!!
            Log.v("Sessao ID 2", " ==" + sessionId.element)
        }
    }

    private class ImageLoadCallback(private val imageView: ImageView) : Callback {

        override fun onSuccess() {
        }

        override fun onError(ee: Exception) {
            imageView.setImageResource(2131689472)
        }
    }

    private suspend fun updateBadges(navigationView: NavigationView) {
        // Run heavy SharedPreferences iteration on IO thread
        val sharedPref = withContext(Dispatchers.IO) {
            var totalanots = 0
            var totalSelecs = 0
            // A key is counted once per category. For example, keys anotacoes_1, bookmark_2 and
            // cores_3 give 1 annotation and 2 selections, and a key with both bookmark_ and cores_
            // still adds just 1.
            for (key in prefs!!.all.keys) {
                if (key.contains("anotacoes_")) {
                    totalanots++
                }
                if ((key.contains("bookmark_") ) || ( key.contains("cores_")) ) {
                    totalSelecs++
                }
            }
            Pair(totalanots, totalSelecs)
        }

        val (totalanots, totalSelecs) = sharedPref

        // A missing action view or a badge that is not a TextView is logged instead of thrown.
        try {
            val menuMarcadores = navigationView.menu.findItem(R.id.marcadores)
            val menuMarcadoreview = MenuItemCompat.getActionView(menuMarcadores)
            val menunumero_marks = menuMarcadoreview.findViewById<View>(R.id.badge) as TextView
            // A zero count leaves whatever text the badge already shows.
            if (totalSelecs > 0) menunumero_marks.text = totalSelecs.toString()

            val menuAnotacoes = navigationView.menu.findItem(R.id.anotacoes_navdrawer)
            val menuAnotacoesview = MenuItemCompat.getActionView(menuAnotacoes)
            val menunumero_anots = menuAnotacoesview.findViewById<View>(R.id.badge) as TextView
            if (totalanots > 0) menunumero_anots.text = totalanots.toString()
        } catch (e: Exception) {
            Log.e("YourAppMainActivity", "Error updating UI: ${e.message}")
        }
    }


}
