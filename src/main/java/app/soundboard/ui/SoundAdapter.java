/*
 * Shows a soundboard's sounds as cards in a RecyclerView and turns taps on those cards into
 * playback, editing, multi-selection and drag reordering. Binding a card sets its name, buttons,
 * time text, selection and colors from the sound and the user's preferences, then starts a
 * background decode of the thumbnail, which later posts the picture and a text color back to the
 * UI thread. A long click offers edit or select; selecting opens a contextual action mode whose
 * menu deletes (with undo), bulk-edits, copies or shares the chosen sounds. Rearrange mode records
 * each swap so that leaving without confirming can replay them backwards. The flags inActionMode
 * and rearranging are shared by the view holders and the two action modes, and gate which clicks
 * act. Order changes are written back by storing each sound's list index as its position, either
 * through the storage class or the database helper.
 */
package app.soundboard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.dialog.BulkEditDialog;
import app.dialog.CopySoundsDialog;
import app.dialog.ProgressDialog;
import app.dialog.SoundEditDialog;

import app.audio.FadingMediaPlayer;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;

import app.database.AppUtils;
import app.database.ExportProgressListener;
import app.database.SoundboardDatabaseHelper;

import app.util.StringUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Adapter over the shared sounds list; the list reference is also returned by getSounds, so
 * outside changes to it are seen here only after a notify call.
 */
public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {
    /**
     * Each entry holds the two positions that were swapped while rearranging, in order.
     */
    private ArrayList<Integer[]> swapHistory;
    /**
     * Created anew for each share action and cancelled from the share thread through a main-looper
     * handler.
     */
    private ProgressDialog progressDialog;

    /**
     * Theme colors resolved once in the constructor: outline for selected cards, surface for cards
     * without a color code, and onSurfaceVariant for text on such cards.
     */
    private int outlineColor, surfaceColor, onSurfaceVariantColor;

    /**
     * Backing list; its order is the display order and, after saveSoundOrder, each sound's stored
     * position.
     */
    private ArrayList<Sound> sounds;
    /**
     * Shown only while the list is empty, through updateEmptyView.
     */
    private LinearLayout noSoundsLayout;
    /**
     * inActionMode and rearranging block playback clicks and long clicks while a mode is active;
     * the show flags are read from preferences once, so changing a preference takes effect only
     * for a new adapter.
     */
    private boolean inActionMode = false, rearranging = false, showPlayPauseButton, showStopButton, showPlayStopButton, showFadeIndicators, showCountdown;
    private Soundboard soundboard;
    private ActionMode actionMode;
    private int originalStatusBarColor;
    /**
     * selectedSounds stays null until selection mode first starts, which is why binding checks it
     * for null; deletedSounds keeps the last deleted batch for undo and for file removal when the
     * snackbar goes away.
     */
    private ArrayList<Sound> selectedSounds, deletedSounds;
    /**
     * Set by startRearrangeMode and used by the view holders' touch handler to start a drag.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Locates download files, internal copies and the sharing directory for this soundboard.
     */
    private SoundFileCopier soundFiles;
    private RecyclerView recyclerView;
    private boolean showTime;
    private SoundboardActivity activity;

    /**
     * The activity must already hold its soundboard and contain the noSoundsLayout view, since
     * both are fetched here.
     */
    public SoundAdapter(ArrayList<Sound> sounds, SoundboardActivity activity, RecyclerView recyclerView) {
        this.sounds = sounds;
        this.activity = activity;
        this.recyclerView = recyclerView;

        // The soundboard has to be read before the copier is built, because the copier is
        // constructed from it.
        soundboard = activity.getSoundboard();
        soundFiles = new SoundFileCopier(soundboard, activity);
        noSoundsLayout = activity.findViewById(R.id.noSoundsLayout);

        // Defaults when a preference was never set: play/pause button shown, and stop button,
        // play-stop icon, fade indicators, time and countdown all hidden.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        showTime = preferences.getBoolean(activity.getString(R.string.pref_show_sound_time), false);
        showCountdown = preferences.getBoolean(activity.getString(R.string.pref_show_sound_time_countdown), false);
        showPlayPauseButton = preferences.getBoolean(activity.getString(R.string.pref_enable_play_pause_button), true);
        showStopButton = preferences.getBoolean(activity.getString(R.string.pref_enable_stop_button), false);
        showPlayStopButton = preferences.getBoolean(activity.getString(R.string.pref_enable_play_stop_button), false);
        showFadeIndicators = preferences.getBoolean(activity.getString(R.string.pref_show_fade_indicators), false);

        // Get placeholder colors from theme attributes
        outlineColor = AppUtils.resolveThemeColor(R.attr.colorOutline, R.color.colorOutline, activity);
        // Each resolveThemeColor call pairs a theme attribute with a color resource, which serves
        // when the attribute cannot be resolved.
        surfaceColor = AppUtils.resolveThemeColor(R.attr.colorSurface, R.color.colorSurface, activity);
        onSurfaceVariantColor = AppUtils.resolveThemeColor(R.attr.colorOnSurfaceVariant, R.color.colorOnSurfaceVariant, activity);
    }

    /**
     * Needs actionMode and selectedSounds to be set, so it is only called after onCreateActionMode
     * has assigned them.
     */
    private void updateActionModeTitle() {
        int selectedAmount = selectedSounds.size();

        // One selected sound uses the singular string; any other count, zero included, replaces
        // the *c* marker in the plural string, e.g. 3 gives that string with 3 in place of *c*.
        actionMode.setTitle(
                selectedAmount == 1 ?
                        activity.getString(R.string.action_mode_sound_selected) :
                        activity.getString(R.string.action_mode_sounds_selected).replace("*c*", Integer.toString(selectedAmount))
        );
    }

    /**
     * A negative position, such as indexOf returning -1 for a sound no longer in the list, is
     * ignored; otherwise the holder currently shown at that adapter position is looked up.
     */
    public void setPlayIconAt(int icon, int position) {
        if (position < 0)
            return;

        setPlayIcon(icon, (SoundViewHolder) recyclerView.findViewHolderForAdapterPosition(position));
    }

    /**
     * Icon codes: 0 is play, 1 is pause, 2 is stop, and any other value falls back to play.
     */
    public void setPlayIcon(int icon, SoundViewHolder sv) {
        if (sv == null)
            // Not bound, so no view holder is returned
            return;

        int drawable;

        switch (icon) {
            case 0:
                drawable = R.drawable.ic_play;
                break;
            case 1:
                drawable = R.drawable.ic_pause;
                break;
            case 2:
                drawable = R.drawable.ic_stop;
                break;
            default:
                drawable = R.drawable.ic_play;
                break;
        }

        // Loads the drawable at the screen's own density so the icon matches the display's pixel
        // scale.
        Drawable playIcon = ResourcesCompat.getDrawableForDensity(activity.getResources(), drawable, activity.getResources().getDisplayMetrics().densityDpi, null);
        sv.playButton.setImageDrawable(playIcon);
    }

    /**
     * Same pattern as setPlayIconAt: a negative position is dropped, and an off-screen position
     * yields a null holder, which updatePlayState passes on to setPlayIcon to ignore.
     */
    public void updatePlayStateAt(boolean isPlaying, int position) {
        if (position < 0)
            return;

        updatePlayState(isPlaying, (SoundViewHolder) recyclerView.findViewHolderForAdapterPosition(position));
    }

    public void updatePlayState(boolean isPlaying, SoundViewHolder sv) {
        if (isPlaying) {
            // While playing, the button shows stop when the play-stop preference is on and pause
            // otherwise; when not playing it always shows play.
            setPlayIcon(showPlayStopButton ? 2 : 1, sv);
        } else {
            setPlayIcon(0, sv);
        }
    }

    /**
     * Called on the UI thread once the thumbnail's average color is known, so text contrast is
     * judged against the thumbnail.
     */
    private void applyThumbnailColors(SoundViewHolder holder, int poweredColor) {
        applyCardColors(holder, poweredColor);
    }

    /**
     * White is the value applyCardColors treats as no thumbnail color, so it falls back to the
     * card background for text contrast.
     */
    private void applyDefaultCardColors(SoundViewHolder holder) {
        applyCardColors(holder, Color.WHITE);
    }

    /**
     * Applies all theme colors (card background, text and icon tints) based on sound state.
     *
     * @param holder the ViewHolder to apply colors to
     * @param thumbnailColor the averaged color of the thumbnail, or Color.WHITE if none/unknown
     */
    private void applyCardColors(SoundViewHolder holder, int thumbnailColor) {
        // The sound is read from the holder, so holder.sound must be set before this runs, as
        // onBindViewHolder does first.
        Sound sound = holder.sound;

        // Determine card background color: use sound color if available, otherwise placeholder color
        int cardBg;
        // The color code is parsed with Color.parseColor, which throws IllegalArgumentException on
        // a string it cannot read.
        if (sound.hasColorCode()) {
            cardBg = Color.parseColor(sound.getColorCode());
        } else {
            cardBg = surfaceColor;
        }

        // Create ColorStateList with selected state color as first item
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // state selected
                new int[]{android.R.attr.state_enabled} // default
        };

        // ColorStateList takes the first state set that matches, so a selected card shows the
        // outline color even though it is also enabled.
        int[] colors = new int[]{
                outlineColor, // selected
                cardBg  // default
        };

        // Built fresh on every call, because cardBg differs per sound.
        ColorStateList cardBgStates = new ColorStateList(states, colors);
        holder.card.setCardBackgroundColor(cardBgStates);

        // Determine text/icon color: use thumbnail averaged color, or sound card color, or placeholder color
        int textColor;
        // Only sounds with a color or thumbnail get a computed contrast color; plain cards keep
        // the theme's onSurfaceVariant text color.
        if (sound.hasColorCode() || sound.hasThumbnailPath()) {
            // White means no thumbnail color yet, so the card color is used; a thumbnail whose
            // average comes out exactly white is handled the same way.
            int colorToUse = (thumbnailColor == Color.WHITE) ? cardBg : thumbnailColor;
            // Luminance above 0.179 picks black text, otherwise white, e.g. a white card with
            // luminance 1.0 gets black text and a pure black card with 0.0 gets white.
            textColor = ColorUtils.calculateLuminance(colorToUse) > 0.179 ? Color.BLACK : Color.WHITE;
        } else {
            textColor = onSurfaceVariantColor;
        }

        // Apply colors to all UI elements
        holder.nameText.setTextColor(textColor);
        // Color filters tint the icon drawables so the buttons and fade icons match the text
        // color.
        holder.playButton.setColorFilter(textColor);
        holder.stopButton.setColorFilter(textColor);
        holder.timeText.setTextColor(textColor);
        holder.fadeInIcon.setColorFilter(textColor);
        holder.fadeOutIcon.setColorFilter(textColor);
    }

    /**
     * Called with a playback position in milliseconds; the holder is found through the sound's
     * current index in the list.
     */
    public void updateSoundTime(Sound sound, int currentPosition, int totalDuration) {
        // indexOf returns -1 for a sound no longer listed, and no holder is found at that
        // position, so the method does nothing.
        SoundViewHolder holder = ((SoundViewHolder) recyclerView.findViewHolderForAdapterPosition(sounds.indexOf(sound)));

        if (holder != null) {
            // Not null, so the view is present on the screen

            if (sounds.indexOf(sound) != holder.getBindingAdapterPosition()) {
                // Sound doesn't match, view holder has been reused
                return;
            }

            // Passing the real duration lets countdown mode show the remaining time instead of the
            // elapsed time.
            updateTimeText(holder, currentPosition, totalDuration);
        }
    }

    /**
     * Each bind starts its own thread, and decodeThumbnail checks the holder's position before
     * posting so a recycled holder is not painted with another sound's image.
     */
    private void loadThumbnailAsync(final SoundViewHolder viewHolder) {
        Thread thread = new Thread(() -> decodeThumbnail(viewHolder));
        thread.setName("Custom Soundboard - Thumbnail loader & text and image color adjustment thread");
        // A daemon thread does not keep the process alive if decoding is still running when the
        // app shuts down.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    private void updateTimeText(SoundViewHolder holder, int currentPosition, int totalDuration) {
        // With countdown on and a known duration the remaining time is shown, e.g. total 10,000
        // and position 3,000 give 7,000, shown as 0:07; binding passes a duration of 0, so the
        // start time is shown as is.
        if (showCountdown && totalDuration > 0) {
            currentPosition = totalDuration - currentPosition;
        }

        // Clamps to zero so a position past the end in countdown mode cannot print a negative
        // time.
        currentPosition = Math.max(currentPosition, 0);

        // Seconds and minutes wrap at 60 while hours do not, e.g. 3,725,000 ms gives 1 hour, 2
        // minutes and 5 seconds.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition) % 60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition) % 60;
        long hours = TimeUnit.MILLISECONDS.toHours(currentPosition);

        StringBuilder timeText = new StringBuilder();
        // Minutes get a leading zero only when an hour part precedes them, so 3,725,000 ms prints
        // 1:02:05 but 65,000 ms prints 1:05.
        if (hours > 0) {
            timeText.append(hours);
            timeText.append(":");
            if (minutes < 10) {
                timeText.append("0");
            }
        }
        timeText.append(minutes);
        timeText.append(":");
        // Seconds are always padded to two digits, e.g. 5 seconds after 0 minutes prints 0:05.
        if (seconds < 10) {
            timeText.append("0");
        }
        timeText.append(seconds);

        holder.timeText.setText(timeText.toString());
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's own layout params are not applied from
        // the RecyclerView; the card's params are set in onBindViewHolder.
        View v = LayoutInflater.from(activity).inflate(R.layout.single_sound_view, null);
        return new SoundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SoundViewHolder holder, int position) {
        // The holder keeps the sound it shows, which the click handlers and the thumbnail decoder
        // rely on.
        final Sound sound = sounds.get(position);
        holder.sound = sound;

        int orientation = AppUtils.getOrientation(activity);

        // Sound name is always shown
        int maxCharacters = (orientation == Configuration.ORIENTATION_PORTRAIT ? soundboard.getConfiguration().getPortraitConfig().getMaximumNameLength() : soundboard.getConfiguration().getLandscapeConfig().getMaximumNameLength());
        // The name limit comes from the portrait or landscape configuration depending on the
        // current orientation.
        holder.nameText.setText(StringUtils.truncate(sound.getName(), maxCharacters));

        // Show play/pause and stop buttons if enabled in settings
        holder.playButton.setVisibility(showPlayPauseButton ? View.VISIBLE : View.GONE);
        holder.stopButton.setVisibility(showStopButton ? View.VISIBLE : View.GONE);

        // Load thumbnail if there is one
        if (sound.hasThumbnailPath()) {
            // The thumbnail view becomes visible now but its image arrives later from the decode
            // thread.
            holder.thumbnail.setVisibility(View.VISIBLE);
            loadThumbnailAsync(holder);
        } else {
            // Clearing the image and minimum size keeps a recycled holder from showing the
            // previous sound's thumbnail or keeping its size.
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setMinimumWidth(0);
            holder.thumbnail.setMinimumHeight(0);
            holder.thumbnail.setVisibility(View.GONE);
        }

        // Restores the icon from the sound's play state, since a recycled holder may still show
        // pause or stop.
        updatePlayState(sound.isPlaying(), holder);

        // Before selection mode has ever started there is no list, so cards are shown unselected.
        if (selectedSounds == null) {
            holder.card.setSelected(false);
        } else {
            holder.card.setSelected(selectedSounds.contains(sound));
        }

        // Applied on every bind so a recycled holder loses its previous thumbnail-based colors;
        // the decode thread's color update is posted to the UI thread and so runs after this bind
        // finishes.
        applyDefaultCardColors(holder);

        holder.timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);

        if (showTime) {
            // Shows the configured start time, with a negative start time clamped to 0.
            updateTimeText(holder, Math.max(sound.getStartTime(), 0), 0);
        }

        // When the preference is off the fade icons' visibility is left as it is.
        if (showFadeIndicators) {
            holder.fadeInIcon.setVisibility(sound.isFadeIn() ? View.VISIBLE : View.GONE);
            holder.fadeOutIcon.setVisibility(sound.isFadeOut() ? View.VISIBLE : View.GONE);
        }

        // Refreshes the empty-list placeholder on each bind.
        updateEmptyView();

        // Consistent sound size makes every card fill its cell with MATCH_PARENT; otherwise each
        // card wraps its content.
        boolean equalHeight = false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            equalHeight = soundboard.getConfiguration().getPortraitConfig().isConsistentSoundSize();
        } else {
            equalHeight = soundboard.getConfiguration().getLandscapeConfig().isConsistentSoundSize();
        }

        // Set the card height
        ViewGroup.LayoutParams params = holder.card.getLayoutParams();
        // Height only; the width from the layout is left as it is.
        params.height = equalHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.card.setLayoutParams(params);
    }

    /**
     * Shows the placeholder only when the list has no sounds.
     */
    private void updateEmptyView() {
        int visibility = sounds.size() > 0 ? View.GONE : View.VISIBLE;
        noSoundsLayout.setVisibility(visibility);
    }

    /**
     * Writes each sound's current index as its position, so the stored order matches the list,
     * e.g. after sorting the first sound gets position 0.
     */
    private void saveSoundOrder() {
        SoundboardDatabaseHelper dbHelper = new SoundboardDatabaseHelper(activity);
        SoundboardStorage storage = new SoundboardStorage(activity);

        // Every sound is written, not just moved ones, so positions stay 0 to size-1 with no gaps
        // after deletions.
        for (int i = 0; i < sounds.size(); i++) {
            Sound sound = sounds.get(i);
            // The position is set on the object before saving, so both storage paths store the new
            // index.
            sound.setPosition(i);

            // The migration check decides per sound whether the storage class or the database
            // helper receives the update.
            if (AppUtils.hasMigratedStorage(activity)) {
                storage.updateSound(sound, soundboard);
            } else {
                dbHelper.updateSoundInBoard(sound, soundboard);
            }
        }

        // The helper is closed even when it was not used, and trySave writes the storage's pending
        // changes.
        dbHelper.close();
        storage.trySave();
    }

    /**
     * Case-insensitive name order; the new order is saved and then the whole list is redrawn.
     */
    public void sortByNameAscending() {
        Collections.sort(sounds, (first, second) -> first.getName().compareToIgnoreCase(second.getName()));
        saveSoundOrder();
        notifyDataSetChanged();
    }

    public void sortByNameDescending() {
        // Same as the ascending sort, just inverted with the *-1 suffix
        Collections.sort(sounds, (first, second) -> (first.getName().compareToIgnoreCase(second.getName())) * -1);
        // Saved before the redraw, as in the ascending sort.
        saveSoundOrder();
        notifyDataSetChanged();
    }

    /**
     * Moves by adjacent swaps so each step can be recorded and undone; swapHistory must exist,
     * which startRearrangeMode ensures by creating it in onCreateActionMode.
     */
    public void moveSound(int fromPosition, int toPosition) {
        // Moving down swaps forward, e.g. from 2 to 5 swaps (2,3), (3,4), (4,5) and records those
        // three pairs.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(sounds, i, i + 1);
                swapHistory.add(new Integer[]{i, i + 1});
            }
        } else {
            // Moving up swaps backward, e.g. from 5 to 2 swaps (5,4), (4,3), (3,2).
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(sounds, i, i - 1);
                swapHistory.add(new Integer[]{i, i - 1});
            }
        }

        // One move notification animates the item to its new place; the swaps in between already
        // shifted the other items by one.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Sound> getSounds() {
        return sounds;
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not on screen, in which
     * case nothing changes.
     */
    public void setSelectedAt(boolean selected, int position) {
        // Sets the selection state of the view holder shown at this position, if there is one
        SoundViewHolder vh = (SoundViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

        if (vh != null) {
            vh.card.setSelected(selected);
        }
    }

    /**
     * Briefly shows the card at this position as pressed, to point out a search hit.
     */
    public void pulseItemAt(int position) {
        // Only a card currently on screen can be pulsed; for other positions nothing happens.
        SoundViewHolder vh = (SoundViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

        if (vh != null) {
            vh.card.setPressed(true);
            // The press state is cleared after 300 ms through the card's own message queue.
            vh.card.postDelayed(() -> vh.card.setPressed(false), 300);
        }
    }

    /**
     * Initializes the Contextual Action Bar so the user can select sounds.
     *
     * @param position the current position of the long clicked Sound
     * @param soundCard the long clicked Sound's SoundCard, so it can be selected
     */
    public void startSelectionMode(final int position, final MaterialCardView soundCard) {
        // Each long-click selection builds a new callback; state shared with the holders lives in
        // the adapter's fields, not in the callback.
        final ActionMode.Callback contextMenu = new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Restores the color saved in onCreateActionMode.
                activity.getWindow().setStatusBarColor(originalStatusBarColor);
                activity.showAddButton();

                // Child indexes are passed as adapter positions here; the notifyItemChanged calls
                // below rebind the selected cards themselves, which clears their selected state
                // through onBindViewHolder.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    setSelectedAt(false, i);
                }

                // Null when the mode ended before onCreateActionMode set it, e.g. when the list
                // was empty.
                if (selectedSounds != null) {
                    for (Sound sound : selectedSounds) {
                        int pos = sounds.indexOf(sound);
                        if (pos >= 0) {
                            notifyItemChanged(pos);
                        }
                    }

                    selectedSounds.clear();
                }

                updateEmptyView();
                inActionMode = false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, final Menu menu) {
                // With no sounds the mode is created without setting up selection state.
                if (sounds.isEmpty()) {
                    return true;
                }

                // Pause all players
                activity.getSoundPlayer().pauseAll();
                // Sets every position's icon to play; positions not on screen have no holder and
                // are skipped by setPlayIcon.
                for (int i = 0; i < sounds.size(); i++) {
                    setPlayIconAt(0, i);
                }

                // The flag is set before any selection so the holders' click handler treats card
                // taps as selection toggles.
                inActionMode = true;
                actionMode = mode;
                selectedSounds = new ArrayList<>();
                // Store original status bar color
                originalStatusBarColor = activity.getWindow().getStatusBarColor();
                // The status bar takes the theme's secondary color while the mode is active.
                activity.getWindow().setStatusBarColor(AppUtils.resolveThemeColor(R.attr.colorSecondary, R.color.colorSecondary, activity));
                activity.getMenuInflater().inflate(R.menu.menu_select_sounds, menu);
                activity.hideAddButton();

                updateActionModeTitle();

                // Sounds that are downloading or waiting in the download queue cannot be selected,
                // so the mode opens with nothing selected.
                if (sounds.get(position).isDownloading()) {
                    Toast.makeText(activity, R.string.action_mode_cant_select_while_downloading, Toast.LENGTH_LONG).show();
                } else if (activity.isSoundDownloading(sounds.get(position))) {
                    Toast.makeText(activity, R.string.action_mode_cant_select_while_queued, Toast.LENGTH_LONG).show();
                } else if (soundCard != null) {
                    // The long-clicked card toggles, so it becomes the first selected sound. A
                    // downloading or queued sound is not selected.
                    soundCard.setSelected(!soundCard.isSelected());

                    // The card's new selected state decides whether the sound is added to or
                    // removed from the selection.
                    if (soundCard.isSelected()) {
                        selectedSounds.add(sounds.get(position));
                    } else {
                        selectedSounds.remove(sounds.get(position));
                    }
                }

                // Called again so the title reflects the long-clicked sound if it was selected.
                updateActionModeTitle();

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                // Both are created for every menu click; which one is used depends on the
                // migration check in each branch.
                final SoundboardDatabaseHelper dbHelper = new SoundboardDatabaseHelper(activity);
                final SoundboardStorage storage = new SoundboardStorage(activity);

                switch (item.getItemId()) {
                    case R.id.deleteIcon: {
                        // Delete action
                        if (selectedSounds.size() <= 0) {
                            // With nothing selected the click is consumed and the mode stays open.
                            return true;
                        }

                        // Each sound is removed on its own, so a failure for one is logged to
                        // Crashlytics and the rest are still removed.
                        for (Sound sound : selectedSounds) {
                            try {
                                // The index is taken before the sound leaves the list, which the
                                // removal notification needs.
                                notifyItemRemoved(sounds.indexOf(sound));
                                sounds.remove(sound);

                                if (AppUtils.hasMigratedStorage(activity)) {
                                    storage.removeSound(sound, soundboard);
                                } else {
                                    dbHelper.deleteSoundFromBoard(sound, soundboard);
                                }

                                activity.updateSoundCounts();
                            } catch (Exception e) {
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log("Error while removing sound from database");
                                crashlytics.recordException(e);
                            }
                        }

                        // Saves the storage once after all removals, then renumbers the remaining
                        // sounds' positions.
                        storage.trySave();
                        saveSoundOrder();

                        // A copy is kept because mode.finish below clears selectedSounds through
                        // onDestroyActionMode.
                        deletedSounds = new ArrayList<>(selectedSounds);

                        String message = deletedSounds.size() == 1 ?
                                activity.getString(R.string.action_mode_sound_deleted) :
                                activity.getString(R.string.action_mode_sounds_deleted).replace("*c*", Integer.toString(deletedSounds.size()));

                        // The snackbar is anchored to the add-sound button view; the *c* marker in
                        // the plural message is replaced by the count.
                        Snackbar sb = AppUtils.createSnackbar(activity.findViewById(R.id.addSound), message, Snackbar.LENGTH_LONG);

                        // Undo puts the sounds back at the end of the list, not at their old
                        // positions, and saveSoundOrder then stores those new positions.
                        sb.setAction(R.string.undo, view -> {
                            if (AppUtils.hasMigratedStorage(activity)) {
                                storage.refresh();
                            }

                            // Reads deletedSounds when the action is tapped, so a later delete
                            // that replaced the field changes which sounds come back.
                            for (Sound sound : deletedSounds) {
                                // Each sound is appended and announced at the last index before
                                // its storage write, so the list and the view stay in step.
                                sounds.add(sound);
                                notifyItemInserted(sounds.size() - 1);

                                try {
                                    if (AppUtils.hasMigratedStorage(activity)) {
                                        storage.addSound(sound, soundboard);
                                    } else {
                                        dbHelper.insertSoundInBoard(sound, soundboard, false);
                                    }

                                    activity.updateSoundCounts();
                                } catch (Exception e) {
                                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                    crashlytics.log("Error while adding sound to database");
                                    crashlytics.recordException(e);
                                }
                            }

                            // As in the delete, the storage is saved once and then positions are
                            // renumbered.
                            storage.trySave();
                            saveSoundOrder();
                        });

                        // Files are removed here rather than at delete time so that undo can
                        // restore sounds whose files still exist.
                        sb.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                // Files are removed only when the Snackbar is dismissed, not at
                                // the moment the sounds are deleted, and not after an undo.
                                if (event == DISMISS_EVENT_ACTION) return;
                                // URL sounds lose their downloaded file; other sounds lose their
                                // internal copies when the device setting requires copies.
                                for (Sound sound : deletedSounds) {
                                    // The download file is looked up without creating it, and a
                                    // failure to resolve it skips only this sound.
                                    if (sound.getType() == Sound.SourceType.URL) {
                                        // Delete downloaded file if it still exists
                                        try {
                                            // The false argument is passed through to the copier's
                                            // file lookup, as in the share path.
                                            File f = soundFiles.getDownloadFile(sound, false);

                                            // Only an existing file is deleted; a missing one is
                                            // left as is.
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        } catch (Exception e) {
                                            // The download location may not be available
                                            continue;
                                        }
                                    } else {
                                        // Delete copied file(s) if they still exist
                                        if (SoundFileCopier.needsCopy(activity)) {
                                            // Copies live in one shared internal directory for
                                            // this soundboard.
                                            File copyDir = soundFiles.getInternalCopiesDirectory();

                                            // Creates the directories so the listing below reads
                                            // an existing directory.
                                            if (!copyDir.exists()) {
                                                // Directory hasn't been created yet, so create it
                                                soundFiles.ensureDirectories();
                                            }

                                            // Copies are named after the sound's id, so every
                                            // copied file whose name contains it is removed.
                                            for (File copiedFile : copyDir.listFiles()) {
                                                // Subdirectories are skipped; only plain files whose
                                                // name contains the sound id are deleted.
                                                if (copiedFile.isFile()) {
                                                    if (copiedFile.getName().contains(sound.getId())) {
                                                        copiedFile.delete();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });

                        // The snackbar is shown before the mode finishes, and finishing the mode
                        // clears selectedSounds but not deletedSounds.
                        sb.show();
                        updateEmptyView();
                        // Ending the mode restores the status bar and add button and clears the
                        // selection.
                        mode.finish();
                        return true;
                    }

                    case R.id.editMultipleIcon: {
                        // Edit multiple action
                        if (selectedSounds.size() == 0) {
                            return false;
                        }

                        // Applies the display rotation handling before a dialog opens, as
                        // editSound does too.
                        AppUtils.applyDisplayRotation(activity);

                        // A single selection opens the normal editor for that sound and ends the
                        // mode; more sounds open the bulk editor, which ends the mode through its
                        // callback.
                        if (selectedSounds.size() == 1) {
                            editSound(sounds.indexOf(selectedSounds.get(0)));
                            mode.finish();
                        } else {
                            // The dialog is kept on the activity, and the mode ends only through
                            // the finish callback passed in.
                            activity.soundImporter = new BulkEditDialog(activity, selectedSounds, mode::finish);
                            FirebaseAnalytics.getInstance(activity).logEvent("bulk_edit", new Bundle());
                            activity.soundImporter.show();
                        }

                        return true;
                    }

                    case R.id.copyToOtherSoundboardIcon: {
                        // Copy action

                        CopySoundsDialog copyDialog = new CopySoundsDialog(activity, soundboard, selectedSounds);
                        // The callback reports a failure to list soundboards and the case of
                        // having no other soundboard, each with its own toast.
                        copyDialog.setCallback((listError, noSoundboards) -> {
                            if (listError) {
                                Toast.makeText(activity, R.string.dialog_copy_sounds_soundboard_list_error, Toast.LENGTH_SHORT).show();
                            }

                            if (noSoundboards) {
                                Toast.makeText(activity, R.string.dialog_copy_sounds_error_no_soundboards, Toast.LENGTH_SHORT).show();
                            }

                            return null;
                        });

                        // The mode stays open until the copy dialog closes, so the selection
                        // remains valid while it is in use.
                        copyDialog.setOnDismissListener((di) -> mode.finish());
                        copyDialog.show();
                        return true;
                    }

                    case R.id.shareIcon: {
                        // Share action

                        if (selectedSounds.size() == 0) {
                            Toast.makeText(activity, R.string.dialog_share_individual_sounds_error_no_sounds_selected, Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        // The share thread works on this copy because mode.finish below clears
                        // selectedSounds while the thread still runs.
                        final ArrayList<Sound> selectedSoundsClone = new ArrayList<>(selectedSounds);

                        // Indeterminate until the first progress report arrives.
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle(R.string.dialog_share_individual_sounds_title);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();

                        // One sound is shared with ACTION_SEND and a single stream; more use
                        // ACTION_SEND_MULTIPLE with a stream list.
                        final boolean isSingleSound = selectedSounds.size() == 1;
                        // The export runs on a worker thread, so every dialog or toast change is
                        // posted through this main-looper handler.
                        Handler handler = new Handler(Looper.getMainLooper());

                        // Each report is posted to the main thread; at 100 the dialog is
                        // cancelled, and the step and info updates still run after that.
                        ExportProgressListener listener = (progress, index, total, currentlyExporting) -> handler.post(() -> {
                            // 100 is reached after the last sound is exported, e.g. 4 of 4 gives
                            // 100.
                            if (progress == 100) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }

                            // Shows the step count, e.g. 1 of 4 with 25 percent.
                            progressDialog.setProgressSteps(progress, index, total);
                            progressDialog.setInfoText(currentlyExporting);
                        });

                        // A non-daemon thread, so the export is not dropped if the app's other
                        // threads finish first.
                        Thread thread = new Thread(() -> {
                            Intent i = new Intent();
                            // The intent action is fixed up front from the size of the selection.
                            i.setAction(isSingleSound ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);

                            // Key is the Sound it exports, value is the content Uri of the file
                            HashMap<Sound, Uri> soundUriMap = new HashMap<>();

                            // File sounds are shared from their own Uri, URL sounds from their downloaded file
                            for (Sound s : selectedSoundsClone) {
                                // File sounds are read from their stored content Uri; URL sounds
                                // from their downloaded file turned into a shareable Uri.
                                if (s.getType() == Sound.SourceType.FILE) {
                                    soundUriMap.put(s, Uri.parse(s.getPathOrUrl()));
                                } else {
                                    // getDownloadFile is called with the same false argument as in
                                    // deletion.
                                    soundUriMap.put(s, SoundFileCopier.getFileUri(activity, soundFiles.getDownloadFile(s, false)));
                                }
                            }

                            // Only an empty selection could reach here with an empty map, since
                            // each selected sound adds one entry.
                            if (soundUriMap.size() == 0) {
                                handler.post(() -> {
                                    Toast.makeText(activity, R.string.dialog_share_individual_sounds_error_while_exporting, Toast.LENGTH_SHORT).show();

                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                });

                                return;
                            }

                            // Reads each sound's audio codec name, which becomes the exported
                            // file's extension.
                            FFmpegMediaMetadataRetriever infoRetriever = new FFmpegMediaMetadataRetriever();
                            ArrayList<Uri> sharingUris = new ArrayList<>();
                            int count = 0;

                            // Then, export the sound file and save it to a file with the sound name
                            for (Map.Entry<Sound, Uri> entry : soundUriMap.entrySet()) {
                                // HashMap iteration order is not the selection order, so exported
                                // files may come out in a different order from the one the user
                                // chose.
                                Sound sound = entry.getKey();
                                Uri fileUri = entry.getValue();

                                // Reports progress before each sound, e.g. the second of four
                                // reports 25 with count 1.
                                listener.onProgress(
                                        (int) ((double) count / soundUriMap.size() * 100.0),
                                        count,
                                        soundUriMap.size(),
                                        activity.getString(R.string.dialog_share_individual_sounds_exporting).replace("*c*", sound.getName())
                                );

                                try {
                                    // Opens the sound's Uri through the app context so content
                                    // Uris can be read.
                                    infoRetriever.setDataSource(activity, fileUri);
                                    // The codec name from the metadata becomes the file extension,
                                    // e.g. a name plus . plus the codec string.
                                    String codec = infoRetriever.extractMetadata("audio_codec");

                                    // Exported copies go into the sharing directory so they can be
                                    // offered through a file Uri.
                                    File dir = soundFiles.getSharingDirectory();
                                    // The file is named after the sound, with characters
                                    // unsuitable for file names handled by sanitizeFileName; two
                                    // sounds with the same name and codec write the same file.
                                    File f = new File(dir, StringUtils.sanitizeFileName(sound.getName()) + "." + codec);

                                    // The content resolver can return null for a provider that
                                    // gives no stream, which the next check handles.
                                    InputStream in = activity.getContentResolver().openInputStream(fileUri);

                                    // Shows a toast and throws so the catch below logs it and this
                                    // sound is left out of sharingUris.
                                    if (in == null) {
                                        FirebaseCrashlytics.getInstance().log("Couldn't get InputStream for Uri");
                                        handler.post(() -> Toast.makeText(activity, activity.getString(R.string.dialog_share_individual_sounds_error_while_exporting).replace("*c*", sound.getName()), Toast.LENGTH_SHORT).show());
                                        throw new RuntimeException("Couldn't get InputStream for Uri");
                                    }

                                    // Try-with-resources closes both streams even if a read or
                                    // write fails.
                                    try (InputStream input = in; FileOutputStream out = new FileOutputStream(f)) {
                                        int read;
                                        // Copies in 128-byte chunks until read returns -1 at end
                                        // of stream.
                                        byte[] buffer = new byte[128];

                                        while ((read = input.read(buffer)) != -1) {
                                            out.write(buffer, 0, read);
                                        }
                                    }

                                    // The exported file is only added after the copy finished
                                    // without an exception.
                                    sharingUris.add(SoundFileCopier.getFileUri(activity, f));
                                } catch (Exception e) {
                                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                    crashlytics.log("Error while getting sharing uri / exporting sound for sharing");
                                    crashlytics.recordException(e);
                                    e.printStackTrace();
                                }

                                // The counter rises whether or not the export succeeded, so
                                // progress always reaches the total.
                                count++;

                                listener.onProgress(
                                        (int) ((double) count / soundUriMap.size() * 100.0),
                                        count,
                                        soundUriMap.size(),
                                        activity.getString(R.string.dialog_share_individual_sounds_exporting).replace("*c*", sound.getName())
                                );
                            }

                            // Frees the native resources held by the retriever once all sounds are
                            // read.
                            infoRetriever.release();
                            // The final report closes the progress dialog with an empty info text.
                            listener.onProgress(100, count, soundUriMap.size(), "");

                            // Any failed export aborts the whole share, e.g. 3 of 4 exported gives
                            // an error toast and no chooser.
                            if (sharingUris.size() != soundUriMap.size() || sharingUris.size() == 0) {
                                FirebaseCrashlytics.getInstance().log("Error while exporting for sharing; soundUriMap.size()=" + soundUriMap.size() + ", sharingUris.size()=" + sharingUris.size());
                                handler.post(() -> {
                                    Toast.makeText(activity, R.string.dialog_share_individual_sounds_error_while_exporting, Toast.LENGTH_SHORT).show();

                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                });

                                return;
                            }

                            // The single-sound case passes one Uri; the multiple case passes the
                            // list.
                            if (isSingleSound) {
                                i.putExtra(Intent.EXTRA_STREAM, sharingUris.get(0));
                            } else {
                                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharingUris);
                            }

                            // The flag lets the receiving app read the content Uris given in the
                            // intent.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // A wildcard audio type lets any app that accepts audio appear in the
                            // chooser.
                            i.setType("audio/*");

                            if (activity != null) {
                                activity.startActivity(Intent.createChooser(i, activity.getString(R.string.action_mode_share_title)));
                            }
                        });

                        // Named threads are easier to tell apart in crash reports.
                        thread.setName("Custom Soundboard - Share thread (individual sounds)");
                        thread.setDaemon(false);
                        thread.start();

                        // The mode ends right away, while the export continues on its thread with
                        // its own copy of the selection.
                        mode.finish();
                        return true;
                    }

                    default: return false;
                }
            }
        };

        activity.startSupportActionMode(contextMenu);
    }

    /**
     * Only swaps the list reference; nothing here notifies the view, so it changes only when a
     * notify method runs.
     */
    public void setSounds(ArrayList<Sound> sounds) {
        this.sounds = sounds;
    }

    /**
     * A second call while rearranging is ignored, so only one reorder mode and one swap history
     * exist at a time.
     */
    public void startRearrangeMode(final ItemTouchHelper itemTouchHelper) {
        if (rearranging) return;

        // Stored for the holders' touch handler, which starts drags with it.
        this.itemTouchHelper = itemTouchHelper;

        final ActionMode.Callback reorderMenu = new ActionMode.Callback() {
            // Tells onDestroyActionMode whether the order was confirmed through the menu or the
            // mode was left another way.
            boolean saved = false;

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                activity.getWindow().setStatusBarColor(originalStatusBarColor);
                activity.showAddButton();

                // Without confirmation the swaps are replayed backwards, e.g. a recorded (4,5) is
                // undone by moving 5 back to 4.
                if (!saved) {
                    // Rearranging was not confirmed, so undo all moves in reverse order
                    for (int i = swapHistory.size()-1; i >= 0; i--) {
                        // Each entry is the pair that moveSound swapped, and passing it reversed
                        // swaps the two items back.
                        Integer[] values = swapHistory.get(i);
                        // moveSound also records these undo swaps, but the loop index was taken
                        // before they were added, so they are not replayed.
                        moveSound(values[1], values[0]);
                    }
                }

                // Cleared last, after the undo moves, so clicks stay blocked until the list is
                // back in order.
                rearranging = false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, final Menu menu) {
                // Setting the flag first makes card touches start drags as soon as the mode
                // exists.
                rearranging = true;

                mode.setTitle(R.string.action_mode_sort_sounds);
                activity.getMenuInflater().inflate(R.menu.menu_rearrange, menu);

                // Store original status bar color
                originalStatusBarColor = activity.getWindow().getStatusBarColor();
                // Same status bar treatment as selection mode, saving the old color first.
                activity.getWindow().setStatusBarColor(AppUtils.resolveThemeColor(R.attr.colorSecondary, R.color.colorSecondary, activity));
                activity.hideAddButton();

                // A fresh history each time, so only moves made in this mode are undone.
                swapHistory = new ArrayList<>();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                // Any menu item confirms, since this menu's only job is to save the new order.
                saveSoundOrder();
                saved = true;
                mode.finish();
                return true;
            }
        };

        activity.startSupportActionMode(reorderMenu);
    }

    /**
     * One listener object serves the name, play, stop and card views, telling them apart by view
     * id.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        /**
         * Set on every bind and read by color and thumbnail code, which must not run before the
         * first bind.
         */
        Sound sound;

        MaterialCardView card;
        TextView nameText, timeText;
        ImageView playButton, stopButton, thumbnail, fadeInIcon, fadeOutIcon;

        /**
         * Touch listeners on the name, play, stop and card views let a press on any of them start
         * a drag while rearranging.
         */
        public SoundViewHolder(View itemView) {
            super(itemView);

            // The name view only gets a touch listener, so taps on it fall through to the card
            // click.
            nameText = itemView.findViewById(R.id.soundName);
            nameText.setOnTouchListener(this);

            playButton = itemView.findViewById(R.id.playSound);
            playButton.setOnClickListener(this);
            playButton.setOnTouchListener(this);

            // The card gets click, long-click and touch handling, making the whole card a play and
            // selection target.
            card = itemView.findViewById(R.id.soundCard);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            card.setOnTouchListener(this);

            thumbnail = itemView.findViewById(R.id.soundThumbnail);
            timeText = itemView.findViewById(R.id.soundTime);

            stopButton = itemView.findViewById(R.id.stopSound);
            stopButton.setOnClickListener(this);
            stopButton.setOnTouchListener(this);

            fadeInIcon = itemView.findViewById(R.id.fadeInIcon);
            fadeOutIcon = itemView.findViewById(R.id.fadeOutIcon);
        }

        @Override
        public void onClick(View v) {
            // Reads the sound by the holder's current binding position, so the click acts on the
            // sound now shown there.
            Sound  soundV = sounds.get(getBindingAdapterPosition());

            // Each case returns early for a state where its action is blocked, and breaks
            // otherwise.
            switch (v.getId()) {
                case R.id.playSound: {
                    // Play is ignored during selection and rearranging so taps there only select
                    // or drag.
                    if (inActionMode) return;
                    if (rearranging) return;

                    if (soundV.isDownloading()) {
                        Toast.makeText(activity, R.string.new_sound_cant_play_while_downloading, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The player is looked up first so a second tap on a sound that is already
                    // started does nothing.
                    FadingMediaPlayer player = activity.getSoundPlayer().findPlayer(soundV);

                    if (player != null && player.isStarted()) {
                        // A click is ignored if the sound is already playing
                        return;
                    }

                    // After this call a missing player is taken as a failed start and reported
                    // with a toast.
                    activity.getSoundPlayer().playSound(soundV);

                    if (activity.getSoundPlayer().findPlayer(soundV) == null) {
                        // Error while playing, means the method failed
                        Toast.makeText(activity, R.string.media_player_cant_play_sound, Toast.LENGTH_SHORT).show();
                    }

                    break;
                }

                case R.id.stopSound: {
                    if (inActionMode) return;
                    if (rearranging) return;

                    if (soundV.isDownloading()) {
                        Toast.makeText(activity, R.string.new_sound_cant_stop_while_downloading, Toast.LENGTH_LONG).show();
                        return;
                    }

                    FadingMediaPlayer player = activity.getSoundPlayer().findPlayer(soundV);

                    if (player != null && player.isStarted()) {
                        return;
                    }

                    // Stop is refused while downloading, like play.
                    activity.getSoundPlayer().stopSound(soundV);
                    break;
                }

                case R.id.soundCard: {
                    // Outside both modes a card tap goes through the play button's handler, with
                    // all its checks.
                    if (!inActionMode && !rearranging) {
                        // Handle clicking exactly like the play button is clicked
                        playButton.callOnClick();
                    }

                    // In selection mode a tap toggles selection, except for sounds that are
                    // downloading or queued.
                    if (inActionMode) {
                        if (soundV.isDownloading()) {
                            Toast.makeText(activity, R.string.action_mode_cant_select_while_downloading, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (activity.isSoundDownloading(soundV)) {
                            Toast.makeText(activity, R.string.action_mode_cant_select_while_queued, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The card's selected state drives the list, so the list and the visible
                        // selection stay in step.
                        card.setSelected(!card.isSelected());

                        if (card.isSelected()) {
                            selectedSounds.add(soundV);
                        } else {
                            selectedSounds.remove(soundV);
                        }

                        updateActionModeTitle();

                        // Deselecting the last sound ends the mode, which restores the status bar
                        // and add button.
                        if (selectedSounds.size() <= 0) {
                            actionMode.finish();
                        }
                    }

                    break;
                }
            }
        }

        /**
         * Returns true in every case, so the long click is always consumed and no click follows
         * it.
         */
        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long click, so no click follows on release.
            if (inActionMode || rearranging || activity.getAppSettings().isLongClickBlocked()) return true;

            // The dialog cannot be dismissed by tapping outside; the neutral button simply closes
            // it.
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.dialog_edit_or_select)
                    .setPositiveButton(R.string.dialog_edit_or_select_edit, this::onEditChosen)
                    .setNegativeButton(R.string.dialog_edit_or_select_select, this::onSelectChosen)
                    .setNeutralButton(R.string.dialog_edit_or_select_cancel, null)
                    .setCancelable(false)
                    .show();

            // Consumed after opening the dialog, so a normal click does not also start playback.
            return true;
        }

        /**
         * Uses the position at the time of the choice, which may differ from the position when the
         * dialog opened.
         */
        private void onEditChosen(DialogInterface dialog, int which) {
            editSound(getBindingAdapterPosition());
        }

        /**
         * Passes this holder's card so selection mode can mark it as the first selected sound.
         */
        private void onSelectChosen(DialogInterface dialog, int which) {
            startSelectionMode(getBindingAdapterPosition(), card);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the initial press matters, so a drag starts as soon as a finger touches the
            // card.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Outside rearranging the event is not consumed, so clicks and long clicks still
                // work.
                if (rearranging) {
                    // Start dragging this sound right away while rearranging
                    itemTouchHelper.startDrag(this);
                    return true;
                }
            }

            // Returning false leaves the event to the view's normal click handling.
            return false;
        }
    }

    /**
     * Editing is refused for a sound that is downloading or queued for download, with a toast.
     */
    private void editSound(int position) {
        // Both the sound's own flag and the activity's download queue are checked.
        if (sounds.get(position).isDownloading() || activity.isSoundDownloading(sounds.get(position))) {
            Toast.makeText(activity, R.string.new_sound_cant_edit_while_downloading, Toast.LENGTH_LONG).show();
            return;
        }

        // Pause all players
        activity.getSoundPlayer().pauseAll();
        // Resets every visible card to the play icon after pausing, since the players are no
        // longer running.
        for (int i = 0; i < sounds.size(); i++) {
            setPlayIconAt(0, i);
        }

        // Applied before the editor opens, as in the bulk-edit path.
        AppUtils.applyDisplayRotation(activity);

        // The editor gets this adapter and the position so it can act on the list; it is kept on
        // the activity as pending.
        activity.pendingSoundEditor = new SoundEditDialog(activity, false, soundboard, this, position);
        activity.pendingSoundEditor.show();
    }

    /**
     * Runs on the background thread; a failure at any step is caught below and leaves the
     * thumbnail unchanged.
     */
    private void decodeThumbnail(final SoundViewHolder holder) {
        Sound thumbSound = holder.sound;

        try {
            // The stored thumbnail path is read as a Uri and opened through the content resolver.
            Uri thumbUri = Uri.parse(thumbSound.getThumbnailPath());

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size without allocating pixels, so the scale can
            // be chosen before decoding.
            options.inJustDecodeBounds = true;

            InputStream in = activity.getContentResolver().openInputStream(thumbUri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Dimensions from the bounds pass; they are -1 if the stream could not be decoded.
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // Grows the divisor by one until both sides fit in 150 pixels, e.g. 400x300 tries 2
            // giving 200x150, which is too wide, then 3 giving 133x100, which fits.
            int scale = 1;
            while (true) {
                // Integer division, so 450 with scale 3 gives exactly 150, which fits.
                if (imageWidth / scale <= 150 && imageHeight / scale <= 150) {
                    // Thumbnail fits into 150x150 with this scaling factor,
                    // use it to decode.
                    break;
                }

                scale++;
            }

            // The expected decoded size, used below as the stride and size for reading pixels.
            imageWidth /= scale;
            imageHeight /= scale;

            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // Asks the decoder to subsample by the chosen scale.
            decodeOptions.inSampleSize = scale;

            in = activity.getContentResolver().openInputStream(thumbUri);
            // The stream is opened a second time because the bounds pass already read the first
            // one to its end.
            final Bitmap thumbnailBitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            in.close();

            // A null bitmap means the data could not be decoded, and the thumbnail stays
            // unchanged.
            if (thumbnailBitmap == null) {
                return;
            }

            // The sound's current index must still equal the holder's position, or the holder now
            // shows another sound.
            if (!(sounds.indexOf(thumbSound) == holder.getBindingAdapterPosition())) {
                // Sound doesn't match, view holder has been reused
                return;
            }

            // Views may only be changed on the UI thread, so the bitmap is handed over there.
            activity.runOnUiThread(() -> showThumbnail(holder, thumbnailBitmap));

            // One int per pixel in ARGB form, read row by row.
            int[] colorsArray = new int[imageWidth * imageHeight];
            thumbnailBitmap.getPixels(colorsArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);

            // Longs keep the channel sums from overflowing on large pixel counts.
            long red = 0, green = 0, blue = 0;

            // Average of each colour channel
            for (int pixel : colorsArray) {
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
            }

            // Integer division per channel, e.g. one pure red and one pure blue pixel average to
            // red 127, green 0, blue 127.
            int pixels = imageWidth * imageHeight;
            // Alpha is dropped, since Color.rgb makes an opaque color.
            final int averageColor = Color.rgb((int) (red / pixels), (int) (green / pixels), (int) (blue / pixels));

            // Checked again because the holder may have been recycled while the pixels were
            // summed.
            if (!(sounds.indexOf(thumbSound) == holder.getBindingAdapterPosition())) {
                // Sound doesn't match, view holder has been reused
                return;
            }

            // This color is only used to pick black or white text; the card background keeps its
            // own color.
            activity.runOnUiThread(() -> applyThumbnailColors(holder, averageColor));
        } catch (Exception e) {
            // Every failure adds a log line to Crashlytics; the exception itself is recorded only
            // for types other than the two below.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("Error while updating thumbnail");

            // SecurityException and FileNotFoundException arise when the thumbnail Uri cannot be
            // opened.
            if (e instanceof SecurityException || e instanceof FileNotFoundException) {
                // The thumbnail file can't be accessed; only log it instead of recording the exception
                crashlytics.log("SecurityException or FileNotFoundException, not logging to Firebase, e.toString()=" + e.toString() + ", e.getMessage()=" + e.getMessage());
            } else {
                crashlytics.recordException(e);
            }

            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread with a bitmap already scaled down to the 150-pixel box.
     */
    private void showThumbnail(SoundViewHolder holder, Bitmap thumbnailBitmap) {
        // Set the minimum width and height of the ImageView so the layout doesn't resize
        holder.thumbnail.setMinimumWidth((int) (thumbnailBitmap.getWidth() * activity.getResources().getDisplayMetrics().density));
        // Bitmap pixels are multiplied by screen density, e.g. 133 pixels at density 2.0 gives a
        // minimum of 266.
        holder.thumbnail.setMinimumHeight((int) (thumbnailBitmap.getHeight() * activity.getResources().getDisplayMetrics().density));

        // The image is set after the minimum size so the view is already sized for it when it is
        // drawn.
        holder.thumbnail.setImageBitmap(thumbnailBitmap);
    }
}
