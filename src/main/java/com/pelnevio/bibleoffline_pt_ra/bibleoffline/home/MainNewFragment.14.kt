package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import callbacks.FragmentCallbacks
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.android.gms.ads.AdView

class MainNewFragment : Fragment(), FragmentCallbacks {
    lateinit var bookNameList: Array<String>
    private var uniqueContext: Context? = null
    private var fontScale: Float? = 0f
    private var adView: AdView? = null
    private var controllerCallback: ControllerCallback? = null

    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.visibility = View.VISIBLE
            Log.v(TAG, "CarregaBanco onPreExecute")
            // Cleared on the UI thread before loading starts, so the list is only refilled by the
            // background load.
            verses!!.clear()
        }

        override fun doInBackground(vararg params: Void?): String? {
            // A destroyed fragment skips loading but still reaches onPostExecute.
            if (!_isDestroyed)
                loadBible()
            return null
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                val bibleAdapter = bibleRepository
                resetVerseState()
                if (bookCursor != null) {
                    // The count is read before the cursor is closed, since a closed cursor cannot
                    // be queried.
                    currentPage = bookCursor!!.count
                    bookCursor!!.close()
                } else {
                    currentPage = 0
                }
                if (noteCursor != null) {
                    noteCursor!!.close()
                }
                bibleAdapter!!.notifyDataSetChanged()
                val bundle = arguments
                if (bundle != null) {
                    Log.v("Media", "Entrei final 5")
                    val audiodownload = bundle.getBoolean("audiodownload", false)
                    if (audiodownload) {
                        // Removing the flag means it acts once: later loads of the same arguments
                        // leave playBibleAudio alone.
                        bundle.remove("audiodownload")
                        playBibleAudio = false
                    }
                }
            } catch (ex: Exception) {
            }

            Log.v(TAG, "VER 1 $fontIndex")
            try {
                // fontIndex is 1-based, so a target is used only when it falls within
                // 1..fragmentIndex.
                if (viewMode == 1 && fontIndex > 0 && fontIndex <= fragmentIndex) {
                    Log.v(TAG, "VER 2 $fontIndex")
                    try {
                        // Some translations hide verses: go back to the nearest visible one
                        var index = 0
                        if (translation!!.contentEquals("ntlh") || translation!!.contentEquals("msgpt")) {
                            // Walks back to the nearest earlier verse with visibilidade 0. With
                            // fontIndex 5, where list positions 4 and 3 are hidden, the target
                            // becomes position 2. If none is found, index stays 0.
                            for (i in fontIndex downTo 1) {
                                val m = verses?.get(i - 1)
                                if ((m?.visibilidade ?: 0) == 0) {
                                    adapter?.p(i - 1)
                                    index = i - 1
                                    break
                                }
                            }
                        } else {
                            adapter?.p(fontIndex - 1)
                            index = fontIndex - 1

                        }

                        var layoutManager = mainView.recyclerView1.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(index, 0)
                    } catch (ex: Exception) {
                        Log.v("Scroll", ex.toString())
                    }
                }
                verseIndex = 0
            } catch (ignored: Exception) {
            }

            // Both try blocks above swallow errors, so the progress view is always hidden here.
            progressDialog.visibility = View.GONE

            iterateSubscriptionPurchaseAndShowAdsFree()

        }
    }

    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val i = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(i)
        }
    }

    companion object
}
