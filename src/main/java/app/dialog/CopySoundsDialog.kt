/*
 * Shows a dialog that loads every soundboard's id and name on a background thread, drops the
 * current soundboard and lists the rest; tapping one copies the given sounds into it. The lists
 * reach the adapter only through the main thread, and the callback reports (true, false) when
 * refresh returns false or the current soundboard is missing, and (false, true) when no other
 * soundboard remains. Copying swaps the list for a progress layout, matches each sound to a file
 * in the current soundboard's sounds directory, adds renamed clones with new ids and copied files
 * to the target, then saves once.
 */
package app.dialog

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.AppUtils
import app.soundboard.storage.FlatSoundboardStorage
import app.soundboard.storage.SoundFileCopier
import app.soundboard.storage.SoundboardStorage
import app.util.FileUtils
import me.pelvevio.johannes.customsoundboard.R
import me.pelvevio.johannes.customsoundboard.Sound
import me.pelvevio.johannes.customsoundboard.Soundboard
import java.io.File
import kotlin.concurrent.thread

/**
 * A dialog that lets the user copy sounds from one soundboard to another.
 */
class CopySoundsDialog(context: Context, private val currentSoundboard: Soundboard, private val toCopy: List<Sound>) : ProgressDialog(context) {
    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_copy_sounds, null)
    private val loadingProgressBar = dialogView.findViewById<ContentLoadingProgressBar>(R.id.contentLoadingProgressBar)
    private val progressLayout = dialogView.findViewById<View>(R.id.progressDialogLayout)
    private val soundboardList = dialogView.findViewById<RecyclerView>(R.id.soundboardList)
    /**
     * The four lateinit fields are written by the loader thread; soundboardIds and soundboardNames
     * are index-aligned, so one adapter position picks the same board in both.
     */
    private lateinit var flatStorage: FlatSoundboardStorage
    private lateinit var adapter: SoundboardAdapter
    private lateinit var soundboardIds: List<String>
    private lateinit var soundboardNames: List<String>
    /**
     * Set by the owner after construction and only invoked from main-thread blocks; first flag
     * marks a loading failure, second marks that no other soundboard exists.
     */
    var callback: ((Boolean, Boolean) -> Unit)? = null

    private inner class SoundboardNameHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameView: TextView

        init {
            itemView.setOnClickListener(this)
            nameView = itemView.findViewById(R.id.soundboardName)
        }

        override fun onClick(view: View) {
            // bindingAdapterPosition is the same index the adapter used for the name, so the id
            // and name always describe the same row.
            val soundboardId = soundboardIds[bindingAdapterPosition]
            val soundboardName = soundboardNames[bindingAdapterPosition]
            copySounds(soundboardId, soundboardName)
        }
    }

    private inner class SoundboardAdapter : RecyclerView.Adapter<SoundboardNameHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundboardNameHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.single_soundboard_name_view, parent, false)
            return SoundboardNameHolder(view)
        }

        override fun onBindViewHolder(holder: SoundboardNameHolder, i: Int) {
            holder.nameView.text = soundboardNames[i]
        }

        override fun getItemCount() = soundboardNames.size
    }

    init {
        dialog.setView(dialogView)
        dialog.setCancelable(true)
        progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        infoText = dialogView.findViewById<TextView>(R.id.progressInfoText)
        stepText = dialogView.findViewById<TextView>(R.id.progressStepText)
        dialog.setTitle(R.string.dialog_copy_sounds_title)
        loadingProgressBar.show()
        // A daemon thread, so a pending load does not keep the process alive; every UI change it
        // makes is posted to the main thread.
        thread(isDaemon = true, name = "Custom Soundboard - Soundboard names loader thread") {
            flatStorage = FlatSoundboardStorage(context, false)
            val isFirstLoading = flatStorage.refresh()
            if(!isFirstLoading) {
                AppUtils.runOnMainThread {
                    dialog.dismiss()
                    callback?.invoke(true, false)
                }
                return@thread
            }

            val ids = flatStorage.soundboardIds.toMutableList()
            val names = flatStorage.soundboardNames.toMutableList()
            // indexOf gives -1 when the current soundboard is not among the loaded ids, which ends
            // loading as a failure.
            val thisSoundboardIdx = ids.indexOf(currentSoundboard.id)
            if(thisSoundboardIdx == -1) {
                AppUtils.runOnMainThread {
                    dialog.dismiss()
                    callback?.invoke(true, false)
                }
                return@thread
            }

            // the current soundboard can't be a copy target
            ids.removeAt(thisSoundboardIdx)
            // Removing the same index from both lists keeps them aligned for the adapter and click
            // handler.
            names.removeAt(thisSoundboardIdx)
            // Both lists are assigned before posting, so the main-thread block below already sees
            // them.
            soundboardIds = ids
            soundboardNames = names
            AppUtils.runOnMainThread {
                if(soundboardIds.isEmpty()) {
                    dialog.dismiss()
                    callback?.invoke(false, true)
                    return@runOnMainThread
                }

                setupRecyclerView()
            }
        }
    }

    private fun copySounds(soundboardId: String, soundboardName: String) {
        soundboardList.visibility = View.GONE
        progressLayout.visibility = View.VISIBLE

        // The dialog cannot be dismissed while files are being copied and sounds added.
        dialog.setCancelable(false)

        // One step for creating the copiers, one per sound, and one for saving; for 3 sounds that
        // is 5 steps, reported as 1, then 2 to 4 after each sound, then 5.
        val totalSteps = toCopy.size + 2
        dialog.setTitle(context.getString(R.string.dialog_copy_sounds_copying_title, soundboardName))
        setProgressFraction(0, totalSteps)

        thread(isDaemon = true, name = "Custom Soundboard - Sound copier thread (dialog)") {
            val storage = SoundboardStorage(context)
            val soundboardToCopy = storage.findSoundboard(soundboardId)

            val oldSoundFileCopier = SoundFileCopier(currentSoundboard, context)
            val newSoundFileCopier = SoundFileCopier(soundboardToCopy, context)
            AppUtils.runOnMainThread { setProgressFraction(1, totalSteps) }

            val filesToCopy = FileUtils.listFiles(oldSoundFileCopier.getSoundsDirectory())
            val soundToFileMap = mutableMapOf<Sound, File>()
            for(file in filesToCopy) {
                if(file.isDirectory) {
                    continue
                }

                // Files are matched by URI: FILE sounds compare their stored path, others their
                // download file; a sound matching no file gets no map entry and keeps its
                // pathOrUrl.
                val fileUri = SoundFileCopier.getFileUri(context, file)
                for(sound in toCopy) {
                    val soundUri = if(sound.type == Sound.SourceType.FILE) Uri.parse(sound.pathOrUrl) else SoundFileCopier.getFileUri(context, oldSoundFileCopier.getDownloadFile(sound, false))
                    if(soundUri != fileUri) {
                        continue
                    }

                    soundToFileMap[sound] = file
                }
            }

            // The clones are edited below, leaving the caller's sounds untouched while their equal
            // copies still find the map entries.
            val copySounds = mutableListOf<Sound>().let {
                for(sound in toCopy) {
                    it.add(sound.copy())
                }
                it
            }

            copySounds.forEachIndexed { idx, sound ->
                // Looked up before the creation time and position, which the key compares, change.
                val sourceFile = soundToFileMap[sound]
                AppUtils.runOnMainThread { setInfoText(context.getString(R.string.dialog_copy_sounds_copying_sound, sound.name)) }
                sound.creationTimeMillis = System.currentTimeMillis()
                // The id must be recalculated before the file copy, because the copied file is
                // named after it.
                sound.recalculateId()
                sound.position = soundboardToCopy.sounds.size + idx

                // append a counter until the name is unique in the target soundboard
                val originalName = sound.name
                // With "Kick" already present the name becomes "Kick - 1", then "Kick - 2", until
                // no sound in the target shares it.
                var renameAttempts = 1
                do {
                    val soundWithSameNameExists = soundboardToCopy.sounds.any { it.name == sound.name }
                    if(!soundWithSameNameExists) {
                        break
                    }

                    sound.name = "${originalName} - $renameAttempts"
                    renameAttempts++
                } while(true)

                sourceFile?.let {
                    // The file lands in the target's internal copies directory, replacing any file
                    // with that id, and the sound then points at the new copy.
                    val newFile = File(newSoundFileCopier.getInternalCopiesDirectory(), sound.id)
                    it.copyTo(newFile, true)
                    sound.pathOrUrl = SoundFileCopier.getFileUri(context, newFile).toString()
                }

                // Sounds are added one by one, so later name checks in this loop can see earlier
                // clones if addSound appends to the target's list.
                storage.addSound(sound, soundboardToCopy)
                AppUtils.runOnMainThread { setProgressFraction(idx + 2, totalSteps) }
            }

            // All added sounds are saved in one write after the loop.
            storage.trySave()
            AppUtils.runOnMainThread {
                setProgressFraction(totalSteps, totalSteps)
                AppUtils.showToastTextOnMainThread(context, context.getString(R.string.dialog_copy_sounds_success, soundboardToCopy.name), Toast.LENGTH_LONG)
                // Cancelling closes the dialog once the final progress and success toast are
                // shown.
                dialog.cancel()
            }
        }
    }

    /**
     * Runs on the main thread only after both lists are set and non-empty, replacing the loading
     * spinner with the list.
     */
    private fun setupRecyclerView() {
        adapter = SoundboardAdapter()
        soundboardList.adapter = adapter
        soundboardList.layoutManager = LinearLayoutManager(context)
        soundboardList.addItemDecoration(DividerItemDecoration(soundboardList.context, DividerItemDecoration.VERTICAL))
        loadingProgressBar.hide()
        soundboardList.visibility = View.VISIBLE
    }
}
