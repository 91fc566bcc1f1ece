package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import adapters.VerseListAdapter
import binding.MainViewBinding
import callbacks.FragmentCallbacks
import androidx.appcompat.app.AlertDialog
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import app.adapters2.ThemeUtils

class MainNewFragment : Fragment(), FragmentCallbacks {

	// Tag do onde esse arquivo pertence
	companion object {
		private val TAG = MainNewFragment::class.java.simpleName

		/**
		 * Alterna a velocidade de reprodução do áudio
		 */
		private fun onFontSizeClick(fragment: MainNewFragment, view: View) {
			// Cycles the playback speed 0.75 → 0.9 → 1.0 → 1.25 → 1.5 → 1.75 → 2.0 → 0.75. Exact
			// float matching works only for these literals. Any other value is left unchanged and
			// applied again.
			if (fragment.fontScale == 1.0f) {
				fragment.fontScale = 1.25f
			} else if (fragment.fontScale == 0.75f) {
				fragment.fontScale = 0.9f
			} else if (fragment.fontScale == 0.9f) {
				fragment.fontScale = 1.0f
			} else if (fragment.fontScale == 1.25f) {
				fragment.fontScale = 1.5f
			} else if (fragment.fontScale == 1.5f) {
				fragment.fontScale = 1.75f
			} else if (fragment.fontScale == 1.75f) {
				fragment.fontScale = 2.0f
			} else if (fragment.fontScale == 2.0f) {
				fragment.fontScale = 0.75f
			}
			MediaControllerCompat.getMediaController(fragment.R1()).f().setPlaybackSpeed(fragment.fontScale ?: 1.0f)
			// The new speed is stored under "speed_tipo". commit() writes it before the label is
			// updated.
			fragment.prefsEditor!!.putFloat("speed_tipo", fragment.fontScale!!)
			fragment.prefsEditor!!.commit()
			fragment.mainView.button3.text = fragment.toSpeedLabel(fragment.fontScale!!)
		}

		fun onSessionDestroyed(fragment: MainNewFragment) {
			fragment.saveReadingPosition()
		}

		/**
		 * Repassa os novos metadados do áudio
		 */
		fun onMetadataChanged(fragment: MainNewFragment, metadata: MediaMetadataCompat) {
			fragment.updateMetadata(metadata)
		}

		/**
		 * Repassa o novo estado de reprodução do áudio
		 */
		fun onPlaybackStateChanged(fragment: MainNewFragment, state: PlaybackStateCompat) {
			fragment.onPlaybackStateChanged(state)
		}

		/**
		 * Avança o áudio
		 */
		private fun onCloseClick(fragment: MainNewFragment, view: View) {
			fragment.audioForward()
		}

		/**
		 * Avança o áudio
		 */
		private fun onCopyClick(fragment: MainNewFragment, view: View) {
			fragment.audioForward()
		}

		/**
		 * Volta o áudio
		 */
		private fun onShareClick(fragment: MainNewFragment, arg: View) {
			fragment.audioBack()
		}
	}

	private var lastChapter: Int? = null
	private var bookIndex: Int? = null
	private lateinit var scrollnotas: ScrollView
	private var adsDisabled = false
	private var audioPurchased: Boolean? = null
	private var analytics: FirebaseAnalytics? = null
	private var verses: List<ModelVerses>? = null
	private var adapter: VerseListAdapter? = null
	private var textScale: Float? = null
	private var fontScale: Float? = null
	private var bookId: String? = null
	lateinit var itemNames: Array<String>
	private var adView: AdView? = null
	private var savedPosition = 0
	private lateinit var tokens1anot: String
	private var prefs: SharedPreferences? = null
	private var interstitialClickCount = 0
	private var prefsEditor: SharedPreferences.Editor? = null
	private var mediaBrowser: MediaBrowserCompat? = null
	private var backupManager: BackupManager? = null
	private var verseCount = 0
	private var dataVersion: Int? = null
	private lateinit var mainView: MainViewBinding
	private var chapterNames: MutableList<String?> = ArrayList()
	private var version = "acf"
	private var chapter = 1
	private var audioPath: String? = null
	private var background: String? = null
	private var savedOffset = 0
	private var interstitialClicks = 0

	/**
	 * Exibe o painel do audio e esconde os botoes flutuantes
	 */
	private fun showAudioPanel() {
		// A failure part way through is swallowed, which can leave the panel partly shown.
		try {
			Log.v("Jonas", "audioBIGAnimation")
			mainView.linearLayout4.visibility = View.VISIBLE
			mainView.linearLayout.visibility = View.VISIBLE
			mainView.audioControls.visibility = View.VISIBLE
			mainView.button3.visibility = View.VISIBLE
			mainView.titleText.visibility = View.VISIBLE
			mainView.constraintLayout2.visibility = View.VISIBLE
			mainView.button1.visibility = View.VISIBLE
			mainView.button2.visibility = View.INVISIBLE
			mainView.imageButton2.visibility = View.GONE
			mainView.imageButton6.visibility = View.GONE
			mainView.imageButton4.visibility = View.GONE
			//Ao mostrar o audio esconde os botoes flutuantes
			if (mainFab().visibility == View.VISIBLE)
				this.mainFab().l()
			if (secondaryFab().visibility == View.VISIBLE)
				this.secondaryFab().l()
			showVideo(false)
		} catch (ignored: Exception) {
		}

	}

	private fun showTextPanel() {
		mainView.progressBar.visibility = View.GONE
		mainView.seekBar.visibility = View.VISIBLE
	}

	private fun hideAudioPanel() {
		Log.v("Jonas", "audioCLOSEAnimation")
		Log.v("Jonas", mainView.linearLayout4.visibility.toString())
		// Only linearLayout4 is hidden. The other audio controls stay visible while the floating
		// buttons return.
		mainView.linearLayout4.visibility = View.GONE
		Log.v("Jonas", "audioCLOSEAnimation GONE")
		Log.v("Jonas", mainView.linearLayout4.visibility.toString())
		mainView.linearLayout.visibility = View.VISIBLE
		mainView.audioControls.visibility = View.VISIBLE
		mainView.button3.visibility = View.VISIBLE
		mainView.titleText.visibility = View.VISIBLE
		mainView.constraintLayout2.visibility = View.VISIBLE
		mainView.button1.visibility = View.VISIBLE
		mainView.button2.visibility = View.INVISIBLE
		mainView.imageButton2.visibility = View.GONE
		mainView.imageButton6.visibility = View.GONE
		mainView.imageButton4.visibility = View.GONE
		if (mainFab().visibility == View.GONE)
			this.mainFab().t()
		if (secondaryFab().visibility == View.GONE)
			this.secondaryFab().t()
		showVideo(true)

	}

	// Destaca o versiculo correspondente a posicao do audio e rola a lista ate ele
	private fun scrollToHighlightedVerse(verse: Int) {
		try {
			// The position is scaled by 0.001 and compared with each chapterNames entry, read as a
			// decimal after stripping the BOM character. The first entry greater than the position
			// is the row being heard. For example, 12345 becomes 12.345, and with entries "5.2",
			// "11.8", "19.0" row 2 is chosen. Entries must be ascending.
			val audio_position = verse * 0.001

			for (row_audiobar in 0 until this.chapterNames.size) {
				val texto_audio_capnames =
					this.chapterNames[row_audiobar]?.replace("\uFEFF", "").toString().toDouble()
				if (audio_position < texto_audio_capnames) {
					if (row_audiobar < this.chapterNames.size)
						// Rows whose visibilidade is 8 get no highlight and no scroll, but the
						// search still stops at them.
						if (this.verses!![row_audiobar].visibilidade != 8) {
							// Exactly one row gets audiobar VISIBLE and every other row gets 4.
							// The loop runs to verseCount, so verses must hold at least that many
							// entries.
							for (i in 0 until verseCount) {
								if (i == row_audiobar) {
									verses!![i].audiobar = View.VISIBLE
								} else
									verses!![i].audiobar = 4
							}

							adapter?.notifyDataSetChanged()

							// Scrolls only when the row is not fully shown, so the list does not
							// jump on every update.
							if (!this.isVerseVisible(row_audiobar)) {
								Log.v("audioscroll", "vou me mexer $row_audiobar")
								scrollListTo(mainView.recyclerView, row_audiobar)
							}
						}
					// A position past every entry leaves the current highlight unchanged.
					return
				}
			}
		} catch (e: Exception) {
			// An entry that does not parse as a number ends the search here, so no row is
			// highlighted on that tick.
			Log.v(TAG, "Array Verses: Error: $e")
		}

	}

	// Inicia, pausa ou retoma o audio conforme o estado atual
	private fun togglePlayback(mediaController: MediaControllerCompat) {
		audioPath =
			ThemeUtils.storagePath() + "/audio/"
		// With version "acf", bookId "01O" and chapter 3 this gives
		// <storage>/audio/acf/<background>/01O_3.mp3.
		val path = audioPath + version + "/" + background + "/" + bookId + "_" + chapter + ".mp3"
		val pbState = mediaController.c().g()

		// Other states, such as buffering or stopped, are ignored.
		when (pbState) {
			PlaybackStateCompat.STATE_NONE -> {
				Log.v(TAG, "Entrei STATE_NONE")
				try {
					val bundle = Bundle()
					mediaController.f().d(path, bundle)
					// The panel shows only if starting from STATE_NONE did not throw.
					this.showAudioPanel()
				} catch (e: Exception) {
				}

			}

			PlaybackStateCompat.STATE_PLAYING -> {
				Log.v(TAG, "Entrei STATE_PLAYING")
				mediaController.f().b()
			}

			PlaybackStateCompat.STATE_PAUSED -> {
				Log.v(TAG, "Entrei STATE_PAUSED")

				mediaController.f().c()
			}
		}

	}

	// Conta os cliques e exibe o intersticial ao atingir o limite
	private fun showInterstitialIfDue() {
		try {
			if (D() != null) {
				val extras = D()
				if (extras != null) {
					// The count is first overwritten from "nclickinterstitialA" when that value is
					// present. advanceToNextChapter passes the same key on navigation, so the
					// count carries across chapters.
					interstitialClickCount = extras.getInt("nclickinterstitialA", 0)
				}
			}
		} catch (e: Exception) {
			Log.v(TAG, "INTERSTITIAL - $e")
		}

		Log.v(TAG, "INTERSTITIAL - $interstitialClicks - $interstitialClickCount")
		if (adsDisabled) {
			this.handleMenuAction()
		} else {
			interstitialClickCount++
			if (interstitialClicks < 500) {
				if (interstitialClickCount >= interstitialClicks) {
					interstitialClickCount = 0
					this.showInterstitial()
				} else {
					this.handleMenuAction()
				}
			} else {
				this.handleMenuAction()
			}
		}
	}

	private fun advanceToNextChapter() {
		dataVersion = 1
		prefsEditor!!.putInt("ver", 1)
		// With lastChapter unknown, nothing is committed and no navigation happens.
		if (lastChapter != null) {

			if (chapter == lastChapter) {
				// Index 65 wraps to book "01O", chapter 1. Any other book advances to index + 1.
				if (bookIndex == null || bookIndex != 65) {
					prefsEditor!!.putString("livro", ThemeUtils.bookCode(bookIndex!! + 1))
					prefsEditor!!.putInt("cap", 1)
					prefsEditor!!.commit()
				} else {
					prefsEditor!!.putInt("cap", 1)
					prefsEditor!!.putString("livro", "01O")
					prefsEditor!!.commit()
				}

			} else {
				prefsEditor!!.putInt("cap", chapter + 1)
				prefsEditor!!.putString("livro", bookId)
				prefsEditor!!.commit()
			}


			// Called after the commit so the backup picks up the new book and chapter.
			backupManager!!.dataChanged()
			try {
				val bundle = Bundle()
				bundle.putInt("nclickinterstitialA", interstitialClickCount)
				NavHostFragment.findNavController(this)
					.navigate(R.id.action_notes_delete, bundle)
			} catch (_: Exception) {
			}

		}
	}

	/**
	 * Reset the audio related UI
	 */
	private fun resetAudioUi() {
		overlayLayout().visibility = View.GONE
		// scrollnotas is hidden only for the "apostolica" version.
		if (version.contentEquals("apostolica"))
			this.scrollnotas.visibility = View.GONE

		if (this.secondaryFab().visibility == View.GONE) {
			this.secondaryFab().t()
			// Restored buttons are made clickable again along with being shown.
			this.secondaryFab().isClickable = true
		}
		if (this.mainFab().visibility == View.GONE) {
			this.mainFab().t()
			this.mainFab().isClickable = true
		}
		Log.v(TAG, "show video 100")
		showVideo(true)
		Log.v(TAG, "show video 100")
		refreshVerseViews()
	}

	private fun isVerseVisible(pos: Int): Boolean {
		try {
			val firstPosition = (mainView.recyclerView.layoutManager as GridLayoutManager).Z1()
			(mainView.recyclerView.layoutManager as GridLayoutManager).b2()


			val targetView =
				(mainView.recyclerView.layoutManager as GridLayoutManager).D(pos)
			val firstView =
				(mainView.recyclerView.layoutManager as GridLayoutManager).D(firstPosition)


			val y0 = if (targetView != null) targetView.top else -100
			val y1_ = if (targetView != null) targetView.bottom else -50
			val y2 = if (firstView != null) firstView.top else 0
			val divBarY = mainView.linearLayout4.top

			// A row counts as visible only when its top is at or below the first visible row's top
			// and its bottom is at or above the top of linearLayout4.
			val Y = if (y0 >= y2 && y1_ <= divBarY) {
				true
			} else {
				false
			}

			return Y
		} catch (_: Exception) {
		}

		// Any failure reports the row as not visible, so the caller scrolls to it.
		return false
	}

	// Abre a tela de anotacoes com os versiculos selecionados
	private fun shareNotes() {

		var text2 = ""
		var text3 = ""
		tokens1anot = ""
		var j = 0
		var interestingRowsVerses = ""

		for (i in 0 until verseCount) {
			// text2 spans the first and last selected verse numbers (1-based). For example,
			// selections 3, 4 and 7 give "3-7". text3 and tokens1anot come from the last selected
			// verse only.
			if (selectedVerses()[i] == 1) {
				j += 1
				if (j == 1) {
					interestingRowsVerses = (i + 1).toString() + ""
					text2 = interestingRowsVerses
				} else {
					text2 = interestingRowsVerses + "-" + (i + 1)
				}
				val anota = Html.fromHtml(this.verses!![i].noti)
				text3 = anota.trim().toString()
				val book =
					text3.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
						.toTypedArray()
				// tokens1anot is the first space-separated word of that verse's plain text. It
				// keys the saved note below.
				tokens1anot = book[0]

				try {
					val bundleB = Bundle()
					bundleB.putString("item_id", bookId + "_" + chapter + "_" + tokens1anot)
					bundleB.putString("versionsid", version)
					analytics!!.logEvent("notes", bundleB)
				} catch (_: Exception) {
				}

			}
		}

		val id_anotacaointerna = ThemeUtils.bookNumber(bookId)

		// Reads "anotacoes_<book number>_<chapter>_<token>". Without a saved note the value is "".
		val b35 =
			prefs!!.getString(
				"anotacoes_" + id_anotacaointerna + "_" + chapter + "_" + tokens1anot,
				""
			)

		Log.v("Jonas", tokens1anot)
		resetAudioUi()
		this.refreshVerseViews()
		val myIntent = Intent(y(), AnotacoesNew::class.java)
		myIntent.putExtra("livrod", bookId)
		myIntent.putExtra("capd", chapter)
		myIntent.putExtra("verd", tokens1anot)
		myIntent.putExtra("shareText", text3)
		myIntent.putExtra("shareText1", text2)
		myIntent.putExtra("shareText3", b35)
		startActivity(myIntent)
	}

	private fun getFirstVisibleItemPosition(): Int {
		return try {
			(mainView.recyclerView.layoutManager as GridLayoutManager).Z1()
		} catch (e: Exception) {
			// Falls back to the top of the list when the position cannot be read.
			0
		}

	}


	private fun toggleAudio(v: Boolean) {
		try {
			val mediaController = MediaControllerCompat.getMediaController(R1())
			val isPlay_Pause = v
			if (isPlay_Pause) {
				Log.v(TAG, "Entrei aqui 102: 3")
				// Tapping while audio plays only toggles the panel. Analytics and playback are
				// skipped.
				if (mediaController.c().g() == PlaybackStateCompat.STATE_PLAYING) {
					if (mainView.linearLayout4.visibility == View.VISIBLE)
						this.hideAudioPanel()
					else {
						Log.v("Jonas", "Entrei aqui no true")
						this.showAudioPanel()
					}

					return
				}
			}
			val bundleA = Bundle()
			bundleA.putString("item_id", bookId + "_" + chapter)
			bundleA.putString("versionsid", version)
			analytics!!.logEvent("audioverse", bundleA)

			var title = ""
			if (isPlay_Pause) {
				try {
					for (i in 0 until verseCount) {
						title = title + " " + verses!![i].noti
					}

				} catch (ignored: Exception) {
				}

			}

			if (version.contentEquals("niv")) {
				// Book codes "01O" and "40N" play freely. Otherwise only audioPurchased == false
				// shows the purchase dialog, and null is treated like true.
				if (bookId!!.contentEquals("01O") || bookId!!.contentEquals("40N") || audioPurchased != false) {
					Log.i(TAG, "Audio comprado")
					this.togglePlayback(mediaController)
				} else {
					val builder = AlertDialog.Builder(R1())
					builder.h(i0(R.string.dialog_niv_subtitle))
							.setTitle(i0(R.string.dialog_niv_title))
							.b(true)
							.o(i0(R.string.dialog_niv_button)) { arg0, v1 -> onBuyNivClick(this, arg0, v1) }
							.j(i0(R.string.dialog_cancel_button)) { arg0, v1 ->
								onDialogNoop(
									arg0,
									v1
								)
							}.s()
				}
			} else {
				Log.i(TAG, "Audio comprado")
				this.togglePlayback(mediaController)
			}

			this.refreshVerseViews()

		} catch (e: Exception) {
			System.out.print("Jonas " + e.localizedMessage)
		}

	}
}
