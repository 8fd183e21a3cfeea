/*
 * Shows the soundboard list as cards in a RecyclerView and runs two contextual action modes over
 * it. A long press starts a selection mode whose delete action removes boards, offers an undo
 * snackbar, and refreshes the deleted boards' sound files on a background thread once that
 * snackbar goes away. startRearranging opens a second mode in which touching a card starts a drag;
 * each drag is recorded as adjacent swaps in pendingMoves, and those swaps are replayed backwards
 * unless the save action succeeds. Deletes and restores go to SoundboardStorage when storage is
 * migrated and to per-board database tables otherwise, and saveSoundboards writes list indexes
 * back as positions. The flags inSelectionMode and isRearranging are shared with the card holders
 * and decide how clicks, long presses and touches are handled.
 */
package app.soundboard.ui;

import androidx.appcompat.view.ActionMode;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

import app.database.AppUtils;
import database.DataStore;
import app.database.SoundboardDatabaseHelper;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import app.util.StringUtils;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.InvalidIdException;
import me.pelvevio.johannes.customsoundboard.exception.NameAlreadyExistsException;

public class SoundboardAdapter extends RecyclerView.Adapter<SoundboardAdapter.SoundboardHolder> {
    private final DataStore dataStore;
    private final SharedPreferences preferences;
    /**
     * Display order of the cards. saveSoundboards stores each board's index here as its position,
     * and getSoundboards hands this same list to callers.
     */
    private ArrayList<Soundboard> soundboards;
    private final MainActivity activity;
    private final RecyclerView recyclerView;
    /**
     * Selection-mode callback, built once and reused for every long press that starts a selection.
     */
    private final ActionMode.Callback cab = new ActionMode.Callback() {

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            activity.getWindow().setStatusBarColor(savedStatusBarColor);
            addButton.setEnabled(true);
            Animation scaleUp = AnimationUtils.loadAnimation(activity, R.anim.scale_up);
            addButton.startAnimation(scaleUp);
            addButton.setVisibility(View.VISIBLE);
            // Clears the selected look on the holders that are currently bound. The
            // notifyItemChanged calls below rebind after selectedSoundboards has been cleared, so
            // those cards bind as unselected.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                SoundboardHolder holder = (SoundboardHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) continue;
                holder.card.setSelected(false);
            }
            for (Soundboard soundboard : selectedSoundboards) {
                int index = soundboards.indexOf(soundboard);
                // A board deleted just before the mode ended is no longer in soundboards, so
                // indexOf gives -1 and it is skipped.
                if (index < 0) continue;
                notifyItemChanged(index);
            }
            selectedSoundboards.clear();
            updateEmptyView();
            inSelectionMode = false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            inSelectionMode = true;
            SoundboardAdapter.this.actionMode = actionMode;
            // A fresh list for each mode. onBindViewHolder checks it for null because it stays
            // null until the first selection starts.
            selectedSoundboards = new ArrayList<>();
            // Stored so onDestroyActionMode can put the original status bar colour back.
            savedStatusBarColor = activity.getWindow().getStatusBarColor();
            activity.getWindow().setStatusBarColor(AppUtils.resolveThemeColor(R.attr.colorSecondary, R.color.colorSecondary, activity));
            activity.getMenuInflater().inflate(R.menu.menu_delete, menu);
            // Looked up here because onDestroyActionMode and the delete snackbar, which anchors on
            // it, both use this button afterwards.
            addButton = (FloatingActionButton) activity.findViewById(R.id.addSoundboard);
            addButton.setEnabled(false);
            Animation scaleDown = AnimationUtils.loadAnimation(activity, R.anim.scale_down);
            // The button is hidden only when the scale-down ends, so the animation can be seen;
            // onDestroyActionMode makes it visible again.
            scaleDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addButton.setVisibility(View.INVISIBLE);
                }
            });
            addButton.startAnimation(scaleDown);
            // Shows 0 at creation, since the list is new; each card toggle in onClick updates it.
            updateActionModeTitle();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            if (menuItem.getItemId() != R.id.deleteIcon) {
                return false;
            }
            // With nothing selected the delete press is consumed and nothing changes.
            if (selectedSoundboards.size() <= 0) {
                return true;
            }
            SoundboardDatabaseHelper db = new SoundboardDatabaseHelper(activity);
            SoundboardStorage storage = new SoundboardStorage(activity);
            for (Soundboard soundboard : selectedSoundboards) {
                // The notify comes before the removal because indexOf gives -1 once the board is
                // gone.
                notifyItemRemoved(soundboards.indexOf(soundboard));
                soundboards.remove(soundboard);
                // The migration flag is read for each board and chooses which backend loses it.
                if (AppUtils.hasMigratedStorage(activity)) {
                    storage.removeSoundboard(soundboard);
                } else {
                    db.dropTable(soundboard);
                }
            }
            db.close();
            storage.trySave();
            // Renumbers the boards that remain. Deleting index 1 of three boards gives the former
            // index 2 the position 1.
            saveSoundboards();
            // A copy is needed because actionMode.finish below runs onDestroyActionMode, which
            // clears selectedSoundboards.
            deletedSoundboards = new ArrayList<>(selectedSoundboards);
            // The "*c*" placeholder in the plural string is replaced with the count, e.g. "3".
            String snackbarText = deletedSoundboards.size() == 1 ? activity.getString(R.string.action_mode_soundboard_deleted) : activity.getString(R.string.action_mode_soundboards_deleted).replace("*c*", "" + deletedSoundboards.size());
            // Old sound files are only cleaned up once the snackbar is dismissed,
            // so the deleted soundboards can still be restored until then
            Snackbar sn = AppUtils.createSnackbar(addButton, snackbarText, Snackbar.LENGTH_LONG);
            sn.setAction(R.string.undo, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Check for duplicate names and reject these
                    ArrayList<Soundboard> duplicates = new ArrayList<>();
                    for (Soundboard deletedSoundboard : deletedSoundboards) {
                        for (Soundboard soundboard : soundboards) {
                            // Names are compared without case, so a restored "Drums" is rejected
                            // if "drums" was created after the delete.
                            if (!soundboard.getName().equalsIgnoreCase(deletedSoundboard.getName()))
                                continue;
                            duplicates.add(deletedSoundboard);
                        }
                    }
                    // Duplicates are removed after the scan so deletedSoundboards is not changed
                    // while the loops above iterate it.
                    for (Soundboard duplicate : duplicates) {
                        Toast.makeText(activity, activity.getString(R.string.action_mode_soundboard_restore_error).replace("*c*", duplicate.getName()), Toast.LENGTH_LONG).show();
                        deletedSoundboards.remove(duplicate);
                    }

                    SoundboardDatabaseHelper db = new SoundboardDatabaseHelper(activity);
                    SoundboardStorage storage = new SoundboardStorage(activity);
                    for (Soundboard soundboard : deletedSoundboards) {
                        // Restored boards go to the end of the list rather than back to their old
                        // indexes, and saveSoundboards then gives them those new positions.
                        soundboards.add(soundboard);
                        notifyItemInserted(soundboards.size() - 1);
                        if (AppUtils.hasMigratedStorage(activity)) {
                            storage.addSoundboard(soundboard);
                        } else {
                            db.createTable(soundboard);
                        }
                    }
                    db.close();
                    storage.trySave();
                    saveSoundboards();
                }
            });
            sn.addCallback(new Snackbar.Callback() {
                // This snackbar's own boards, kept when a later delete replaces deletedSoundboards
                private final ArrayList<Soundboard> deleted = deletedSoundboards;

                // Walks this snackbar's own list, so a newer delete that replaces
                // deletedSoundboards does not change which files are refreshed here.
                private void refreshDeletedSoundFiles() {
                    for (Soundboard soundboard : deleted) {
                        SoundFileCopier.refreshSoundFiles(activity, soundboard);
                    }
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // 2: dismissed by timeout, 0: dismissed by swipe, 4: replaced by the next snackbar
                    if (event == 2 || event == 0 || event == 4) {
                        // Only swipe, timeout and replacement reach here. Any other dismissal
                        // event, including the undo action, leaves the old sound files untouched.
                        Thread thread = new Thread(() -> this.refreshDeletedSoundFiles());
                        thread.setDaemon(false);
                        thread.setName("Custom Soundboard - Old soundboard deletion thread");
                        thread.start();
                    }
                }
            });
            sn.show();
            updateEmptyView();
            // Ends selection mode, which clears the selection and restores the add button and
            // status bar.
            actionMode.finish();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };
    /**
     * Set in the selection callback's onCreateActionMode; holders call finish on it to end
     * selection.
     */
    private ActionMode actionMode;
    private FloatingActionButton addButton;
    /**
     * Each entry is an adjacent swap {from, to}. It is created when rearranging starts, and
     * moveSoundboard needs it to be non-null.
     */
    private ArrayList<Integer[]> pendingMoves;
    private boolean isRearranging;
    private boolean inSelectionMode;
    private ArrayList<Soundboard> selectedSoundboards;
    /**
     * Replaced by each delete; each snackbar callback keeps its own reference to the list that was
     * current when it was made.
     */
    private ArrayList<Soundboard> deletedSoundboards;
    /**
     * Both colours are resolved once in the constructor and reused for every bind.
     */
    private int outlineColor;
    private int surfaceColor;
    private LinearLayout emptyLayout;
    private ItemTouchHelper itemTouchHelper;
    private int savedStatusBarColor;

    public SoundboardAdapter(ArrayList<Soundboard> soundboards, MainActivity activity, RecyclerView recyclerView) {
        this.soundboards = soundboards;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // Looked up in the activity's layout, so that layout must contain this view before the
        // adapter is built.
        emptyLayout = (LinearLayout) activity.findViewById(R.id.noSoundboardsLayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        dataStore = new DataStore(activity);

        surfaceColor = AppUtils.resolveThemeColor(R.attr.colorSurface, R.color.colorSurface, activity);
        outlineColor = AppUtils.resolveThemeColor(R.attr.colorOutline, R.color.colorOutline, activity);
    }

    /**
     * Writes every board's current index as its position through SoundboardStorage, whatever the
     * migration state, and returns whether trySave succeeded. The rearrange save action relies on
     * that result.
     */
    private boolean saveSoundboards() {
        SoundboardStorage storage = new SoundboardStorage(activity);
        for (int i = 0; i < soundboards.size(); i++) {
            Soundboard soundboard = soundboards.get(i);
            soundboard.setPosition(i);
            storage.updateSoundboard(soundboard);
        }
        return storage.trySave();
    }

    private void updateActionModeTitle() {
        int selected = selectedSoundboards.size();
        actionMode.setTitle(selected == 1 ? activity.getString(R.string.action_mode_soundboard_selected) : activity.getString(R.string.action_mode_soundboards_selected).replace("*c*", "" + selected));
    }

    @Override
    public void onBindViewHolder(SoundboardHolder holder, int position) {
        Soundboard soundBoard = soundboards.get(position);
        holder.nameView.setText(StringUtils.truncate(soundBoard.getName(), soundBoard.getName().length()));
        if (selectedSoundboards != null) {
            holder.card.setSelected(selectedSoundboards.contains(soundBoard));
        }
        // ColorStateList uses the first state that matches, so state_selected has to come before
        // state_enabled for selected cards to get the outline colour.
        int[][] colorStates = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                outlineColor,
                surfaceColor
        };
        holder.card.setCardBackgroundColor(new ColorStateList(colorStates, colors));
        // The edit icon is hidden while the sound player is playing.
        holder.editButton.setVisibility(activity.getSoundPlayer().isPlaying() ? View.INVISIBLE : View.VISIBLE);
        // Runs on every bind, so the empty layout follows the list size.
        updateEmptyView();
    }

    @Override
    public SoundboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_soundboard_view, null);
        SoundboardHolder holder = new SoundboardHolder(view);
        return holder;
    }

    /**
     * Moves a board one step at a time with adjacent swaps and records each step. From 1 to 3 this
     * swaps (1,2) and then (2,3), records [1,2] and [2,3], and sends a single
     * notifyItemMoved(1,3).
     */
    public void moveSoundboard(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(soundboards, i, i + 1);
                pendingMoves.add(new Integer[]{i, i + 1});
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(soundboards, i, i - 1);
                pendingMoves.add(new Integer[]{i, i - 1});
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public void sortAscending() {
        // Sorts by name without case, saves the new positions, then redraws every row.
        Collections.sort(soundboards, (s1, s2) -> compareByName(s1, s2));
        saveSoundboards();
        notifyDataSetChanged();
    }

    public void sortDescending() {
        Collections.sort(soundboards, (s1, s2) -> compareByNameDescending(s1, s2));
        saveSoundboards();
        notifyDataSetChanged();
    }

    public void startRearranging(ItemTouchHelper itemTouchHelper) {
        // Only one rearrange mode can run at a time.
        if (isRearranging == true) {
            return;
        }
        this.itemTouchHelper = itemTouchHelper;
        // A new callback each time, so the saved flag starts out false for every rearrange
        // session.
        ActionMode.Callback cab = new ActionMode.Callback() {

            boolean saved = false;

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                activity.getWindow().setStatusBarColor(savedStatusBarColor);
                activity.showAddButton();
                // Without a successful save, the recorded swaps are undone newest first:
                // [1,2],[2,3] becomes moves 3→2 and then 2→1. These reverse moves append entries
                // to the end of pendingMoves, which the descending loop never reaches.
                if (!saved) {
                    for (int i = pendingMoves.size() - 1; i >= 0; i--) {
                        Integer[] move = pendingMoves.get(i);
                        moveSoundboard(move[1], move[0]);
                    }
                }
                isRearranging = false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                isRearranging = true;
                actionMode.setTitle(R.string.action_mode_sort_soundboards);
                activity.getMenuInflater().inflate(R.menu.menu_rearrange, menu);
                savedStatusBarColor = activity.getWindow().getStatusBarColor();
                activity.getWindow().setStatusBarColor(AppUtils.resolveThemeColor(R.attr.colorSecondary, R.color.colorSecondary, activity));
                activity.hideAddButton();
                pendingMoves = new ArrayList<>();
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // Any action item saves. saved is true only if trySave succeeded, and finishing
                // then runs onDestroyActionMode.
                saved = saveSoundboards();
                actionMode.finish();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
        };
        activity.startSupportActionMode(cab);
    }

    private static int compareByName(Soundboard s1, Soundboard s2) {
        return s1.getName().compareToIgnoreCase(s2.getName());
    }

    private static int compareByNameDescending(Soundboard s1, Soundboard s2) {
        return s1.getName().compareToIgnoreCase(s2.getName()) * -1;
    }

    /**
     * Shows the empty layout only when there are no soundboards.
     */
    private void updateEmptyView() {
        emptyLayout.setVisibility(soundboards.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public ArrayList<Soundboard> getSoundboards() {
        return soundboards;
    }

    @Override
    public int getItemCount() {
        return this.soundboards.size();
    }

    /**
     * There is no notify call here, so the rows on screen change only after a notify elsewhere.
     */
    public void setSoundboards(ArrayList<Soundboard> soundboards) {
        this.soundboards = soundboards;
    }

    public class SoundboardHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnLongClickListener,
            View.OnTouchListener {

        MaterialCardView card;
        TextView nameView;
        ImageView editButton;

        public SoundboardHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.soundboardName);
            editButton = (ImageView) itemView.findViewById(R.id.editSoundboardName);
            // The edit icon takes only clicks; the card takes clicks, long presses and touches.
            editButton.setOnClickListener(this);
            card = (MaterialCardView) itemView.findViewById(R.id.soundboardCard);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            card.setOnTouchListener(this);
        }

        private void refresh() {
            // Rebinds this row at its current adapter position.
            notifyItemChanged(getBindingAdapterPosition());
        }

        private void renameSoundboard(Soundboard soundboard, String newName) {
            // Runs on a background thread, which is why the toasts go through the main-thread
            // helper. InvalidIdException shows the same message as a duplicate name.
            SoundboardStorage storage = activity.getDatabase();
            if (AppUtils.hasMigratedStorage(activity)) {
                try {
                    storage.renameSoundboard(soundboard, newName);
                } catch (EmptyNameException e) {
                    AppUtils.showToastResourceOnMainThread(activity, R.string.rename_soundboard_error_empty_name, Toast.LENGTH_LONG);
                    return;
                } catch (NameAlreadyExistsException | InvalidIdException e) {
                    AppUtils.showToastResourceOnMainThread(activity, R.string.rename_soundboard_error_name_already_exists, Toast.LENGTH_LONG);
                    return;
                }
                storage.trySave();
            } else {
                SoundboardDatabaseHelper db = new SoundboardDatabaseHelper(activity);
                db.renameTable(soundboard.getName(), newName);
                db.close();
            }
            // Reached only if the backend rename did not fail, so a rejected name leaves the
            // in-memory name as it was.
            soundboard.setName(newName);
            // Adapter notifications have to be posted to the main thread.
            AppUtils.runOnMainThread(() -> refresh());
        }

        private void onRenameConfirmed(View dialogView, DialogInterface dialogInterface, int i) {
            String newName = ((TextInputEditText) dialogView.findViewById(R.id.soundboardNameInput)).getText().toString();
            // The position is -1 once the holder is no longer bound, for example after the row was
            // removed while the dialog was open.
            final int pos = getBindingAdapterPosition();
            if (pos == -1 || pos >= soundboards.size()) {
                Toast.makeText(activity, R.string.rename_soundboard_error, Toast.LENGTH_LONG).show();
                return;
            }
            // The board is read on the UI thread before the rename thread starts, so the thread
            // does not index the list itself.
            Soundboard soundboard = soundboards.get(pos);
            Thread thread = new Thread(() -> renameSoundboard(soundboard, newName));
            thread.setName("Custom Soundboard - Soundboard rename thread");
            thread.setDaemon(false);
            thread.start();
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing while rearranging; touches start drags instead.
            if (isRearranging == true) return;
            switch (view.getId()) {
                case R.id.soundboardCard:
                    if (inSelectionMode) {
                        // A stale position ends selection rather than indexing past the list.
                        if (getBindingAdapterPosition() >= soundboards.size()) {
                            actionMode.finish();
                            return;
                        }
                        // The selection is kept as Soundboard objects, which is what
                        // onBindViewHolder checks with contains.
                        card.setSelected(!card.isSelected());
                        if (card.isSelected()) {
                            selectedSoundboards.add(soundboards.get(getBindingAdapterPosition()));
                        } else {
                            selectedSoundboards.remove(soundboards.get(getBindingAdapterPosition()));
                        }
                        updateActionModeTitle();
                        // Deselecting the last card ends selection mode.
                        if (selectedSoundboards.size() <= 0) {
                            actionMode.finish();
                        }
                    } else {
                        Intent intent = new Intent(activity, SoundboardActivity.class);
                        intent.putExtras(Soundboard.toBundle(soundboards.get(getBindingAdapterPosition())));
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.editSoundboardName:
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(soundboards.get(getBindingAdapterPosition()).getName());
                    builder.setMessage(R.string.rename_soundboard_enter_new_name);
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_soundboard_name, null);
                    builder.setView(dialogView);
                    // The inflated dialog view is captured so the positive button can read the
                    // typed name from it.
                    builder.setPositiveButton(R.string.rename_soundboard_save, (d, i) -> onRenameConfirmed(dialogView, d, i));
                    builder.setNegativeButton(R.string.rename_soundboard_cancel, null);
                    builder.setCancelable(false);
                    builder.show();
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (view.getId() != R.id.soundboardCard) return false;
            // The long press is consumed and ignored during selection, during rearranging, or
            // while a sound plays.
            if (inSelectionMode || isRearranging || activity.getSoundPlayer().isPlaying()) {
                return true;
            }
            activity.startSupportActionMode(cab);
            // Returning false leaves the long press unconsumed, so the card's click handler runs
            // on release and, with inSelectionMode now true, selects the pressed card.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the initial finger-down starts a drag.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (isRearranging == true) {
                // Consuming the down event while rearranging starts the drag immediately, with no
                // long press needed.
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
