/*
 * Shows the list of soundboards, lets the user create, sort and reorder them, and runs the in-app
 * purchase that removes ads. onCreate fills the adapter at once and sets skipReload, so the first
 * onResume skips reloading; each later onResume reloads the list on a worker thread and deletes
 * leftover ".dl" files. Billing results from the client's connection, from queryPurchases and from
 * the purchase flow all pass through handlePurchasesUpdated, then handlePurchase. handlePurchase
 * checks each purchase's signature and writes the ads-removed preference. onResume recreates the
 * activity when the theme preference has changed since creation, and otherwise refreshes the
 * AdManager and queries purchases again.
 */
package me.pelvevio.johannes.customsoundboard.activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.core.graphics.Insets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import database.AdManager;
import app.database.AdPersonalization;
import app.audio.SoundPlayback;
import app.database.AppUtils;
import app.database.SoundboardDatabaseHelper;
import app.dialog.AboutDialog;
import app.dialog.RateDialog;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import app.soundboard.ui.SoundboardAdapter;
import app.util.FileUtils;
import app.util.HttpUtils;
import pelsanex.ConsentDialog;
import pelsanex.PelsaNex;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;


import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.InvalidIdException;
import me.pelvevio.johannes.customsoundboard.exception.NameAlreadyExistsException;

import base.BaseActivity;

/**
 * Passed to the billing client as its listener, so results of a launched purchase flow reach
 * onPurchasesUpdated.
 */
public class MainActivity extends BaseActivity implements PurchasesUpdatedListener {
    private SharedPreferences preferences;

    private BillingClient billingClient;
    private FloatingActionButton addButton;
    private SoundboardAdapter soundboardAdapter;
    private ItemTouchHelper itemTouchHelper;
    private SoundPlayback soundPlayer;
    /**
     * Set on the first disconnect that happens while the internet is available, and never cleared
     * in this class, so each activity instance tries to reconnect at most once.
     */
    private boolean billingRetryPending;
    /**
     * True only between onCreate, which has already loaded the list, and the first onResume, which
     * clears it instead of loading the list a second time.
     */
    private boolean skipReload;
    private AdManager adManager;
    /**
     * The theme preference value this instance was built with; onResume compares it with the
     * current value to decide whether to recreate.
     */
    private String createdTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        addButton = findViewById(R.id.addSoundboard);
        addButton.setOnClickListener((v) -> showNewSoundboardDialog(v));

        ViewCompat.setOnApplyWindowInsetsListener(addButton, (v, insets) -> applyFabInsets(v, insets));

        // On API 30 and lower in landscape the button starts with a fixed 16dp bottom margin;
        // applyFabInsets sets the margin again whenever insets are dispatched.
        if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) addButton.getLayoutParams();
            lp.bottomMargin = AppUtils.dpToPx(16, this);
            addButton.setLayoutParams(lp);
        }

        RecyclerView list = findViewById(R.id.soundboardOverviewList);
        ViewCompat.setOnApplyWindowInsetsListener(list, (v, insets) -> applyListInsets(v, insets));

        // The list is read synchronously here, before the adapter exists, so the screen has data
        // on its first layout.
        soundboardAdapter = new SoundboardAdapter(loadInitialSoundboards(), this, list);
        // Stops the onResume that follows right after onCreate from reading the soundboards a
        // second time.
        skipReload = true;
        list.setAdapter(soundboardAdapter);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setLayoutManager(new LinearLayoutManager(this));

        new RateDialog(this).showIfEligible();
        FirebaseAnalytics.getInstance(this);
        // The listener passed here is this activity, so purchase-flow results arrive in
        // onPurchasesUpdated rather than in a callback per call.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                logBillingResponse(result, "onBillingSetupFinished");
                // Response code 0 is OK. Owned purchases are queried only then, so a purchase made
                // earlier is applied at startup; a failed setup leaves the stored flag unchanged.
                if (result.getResponseCode() == 0)
                    queryPurchases();

                FirebaseCrashlytics.getInstance().log("(2) msg=" + result.getDebugMessage() + ", code=" + result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                boolean available = HttpUtils.isInternetAvailable();
                FirebaseCrashlytics.getInstance().log("billing service disconnected, internet available? " + available);
                if (available && !billingRetryPending) { // Only retry the connection once
                    billingRetryPending = true;
                    // The same listener object is reused, so a second disconnect comes back here,
                    // where the flag prevents any further attempt.
                    billingClient.startConnection(this);
                }
            }
        });

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return ItemTouchHelper.Callback.makeMovementFlags(3, 0); // Drag up and down, no swiping
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves the item between the two current binding positions; returning true tells
                // the helper the move was applied.
                soundboardAdapter.moveSoundboard(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags never start from a long press. The helper is passed to the adapter in
                // startRearranging, which is the only place manual sorting begins.
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        itemTouchHelper.attachToRecyclerView(list);

        adManager = new AdManager(this);
        createdTheme = AppUtils.getThemePreference(this);
        AdPersonalization adStatusType = AppUtils.getAdPersonalization(this);
        // The consent dialog is shown unless the launching intent explicitly passes false.
        boolean shouldShowConsentDialog =  getIntent().getBooleanExtra("consentDialogRequired", true);
        // Once ads have been removed, the consent dialog is not shown and the mobile ads SDK is
        // not initialised.
        if (adStatusType != AdPersonalization.REMOVED) {
            if (shouldShowConsentDialog) {
                PelsaNex consent = new PelsaNex((this));
                // The provider list is cleared first, so the dialog lists only the providers
                // passed in the intent extra, or none when the extra is absent.
                consent.getAdProviders().clear();
                ArrayList adProviders = getIntent().getParcelableArrayListExtra("adProviders");
                if (adProviders != null)
                    consent.getAdProviders().addAll(adProviders);
                ConsentDialog dialog = new ConsentDialog(this, consent);
                dialog.show();
                FirebaseAnalytics.getInstance(this).logEvent("show_consent_dialog", new Bundle());
            }
            AppUtils.initMobileAds(this);
        }
    }

    /**
     * Shared by onPurchasesUpdated and by the queryPurchases callback. On code 0 an empty or null
     * list clears the ads-removed flag, and each purchase is handed to handlePurchase, which may
     * set or clear the flag again.
     */
    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        FirebaseCrashlytics.getInstance().log("(3) msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode());
        logBillingResponse(billingResult, "onPurchasesUpdated");
        switch (billingResult.getResponseCode()) {
            case 0:
                if (list == null) {
                    setAdsRemoved(false);
                    return;
                }
                if (list.size() == 0)
                    setAdsRemoved(false);

                for (Purchase purchase : list)
                    handlePurchase(purchase);
                break;
            // Code 7 is item already owned and code 1 is user cancelled; every other non-OK code
            // gets the generic error toast.
            case 7:
                Toast.makeText(this, R.string.menu_main_remove_ads_already_owned, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, R.string.menu_main_remove_ads_purchase_cancelled, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.menu_main_remove_ads_error_after_purchase, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run on the UI thread, which is why createSoundboard posts it. After the append the new
     * item's index is size − 1, so with 3 boards it becomes 4 and index 3 is announced.
     */
    private void addSoundboardToList(Soundboard soundboard) {
        soundboardAdapter.getSoundboards().add(soundboard);
        soundboardAdapter.notifyItemInserted(soundboardAdapter.getSoundboards().size() - 1);
    }

    /**
     * Runs on the creator thread, which is why errors are shown through the main-thread toast
     * helper. The board is stored and saved, and its directories are made, before it appears in
     * the list.
     */
    private void createSoundboard(String name) {
        SoundboardStorage database = new SoundboardStorage(this);

        Soundboard soundboard;
        try {
            // validateName returns the name that is actually stored, and it is that returned
            // value, not the raw input, that the new board gets.
            name = database.validateName(name);
            // The new board's order index equals the current count, so with 2 boards it gets index
            // 2 and sorts last.
            soundboard = new Soundboard(name, new ArrayList<>(), soundboardAdapter.getSoundboards().size(), Soundboard.Configuration.createDefault(), System.currentTimeMillis());
        } catch (EmptyNameException e) {
            AppUtils.showToastResourceOnMainThread(this, R.string.new_soundboard_error_empty_name, Toast.LENGTH_LONG);
            return;
        } catch (NameAlreadyExistsException | InvalidIdException e) {
            AppUtils.showToastResourceOnMainThread(this, R.string.new_soundboard_error_name_already_exists, Toast.LENGTH_LONG);
            return;
        }
        database.addSoundboard(soundboard);
        database.trySave();
        new SoundFileCopier(soundboard, this).ensureDirectories();
        runOnUiThread(() -> addSoundboardToList(soundboard));
    }

    private void onSoundboardNameEntered(TextInputEditText text, DialogInterface dialog, int which) {
        String name = text.getText().toString();
        // Storage reads and writes for the new board happen off the UI thread; the dialog has
        // already closed when the thread starts.
        Thread createSound = new Thread(() -> createSoundboard(name));
        createSound.setName("Custom Soundboard - Soundboard creator thread");
        createSound.setDaemon(false);
        createSound.start();
    }

    private void showNewSoundboardDialog(View view) {
        // Inflated without a parent, because the dialog supplies the container once setView is
        // called.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_soundboard_name, null);
        TextInputEditText text = dialogView.findViewById(R.id.soundboardNameInput);
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);

        dialog.setView(dialogView);
        // Not cancelable, so only the two buttons close it; the Cancel button has a null listener
        // and just dismisses.
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.new_soundboard_title));
        dialog.setMessage(getString(R.string.new_soundboard_enter_name));
        dialog.setPositiveButton(R.string.new_soundboard_create, (dialogInterface, which) -> onSoundboardNameEntered(text, dialogInterface, which));
        dialog.setNegativeButton(R.string.new_soundboard_cancel, null);
        dialog.show();
    }

    /**
     * Callback of queryProductDetailsAsync. A non-OK code or an empty list gives an error toast;
     * otherwise only the first product returned is offered in the billing flow.
     */
    private void launchRemoveAdsPurchase(BillingResult billingResult, List skuDetailsList) {
        FirebaseCrashlytics.getInstance().log("(1) msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() != 0 || skuDetailsList.size() == 0) {
            Toast.makeText(this, R.string.menu_main_remove_ads_error, Toast.LENGTH_SHORT).show();
            return;
        }
        ProductDetails details = (ProductDetails) skuDetailsList.get(0);
        ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build());
    }

    /**
     * Bottom margin is 16dp plus the larger of the bar and cutout bottom insets. Each side uses
     * the larger side inset, falling back to 16dp only when that is 0. At density 2.625, 16dp is
     * 42px, so a 126px nav bar gives a bottom of 168; a right inset of 126 stays 126, with no 16dp
     * added.
     */
    private WindowInsetsCompat applyFabInsets(View v, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

        int normalMargins = AppUtils.dpToPx(16, this);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.bottomMargin = normalMargins + Math.max(systemBarInsets.bottom, cutoutInsets.bottom);
        lp.leftMargin = Math.max(systemBarInsets.left, cutoutInsets.left);
        if (lp.leftMargin == 0)
            lp.leftMargin = normalMargins;
        lp.rightMargin = Math.max(systemBarInsets.right, cutoutInsets.right);
        if (lp.rightMargin == 0)
            lp.rightMargin = normalMargins;
        v.setLayoutParams(lp);

        // Returning CONSUMED stops these insets from reaching the button's children.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Top margin is the theme's action bar height plus the top bar inset; for example 147px + 63px
     * gives 210. Bottom padding is twice the sum of the bar and cutout bottom insets, so 63 + 0
     * gives 126.
     */
    private WindowInsetsCompat applyListInsets(View v, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

        TypedArray styledAttributes = obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        float actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
        // A TypedArray has to be recycled after use; the size has already been copied out.
        styledAttributes.recycle();

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.topMargin = (int) actionBarSize + systemBarInsets.top;
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), (systemBarInsets.bottom + cutoutInsets.bottom) * 2);
        v.setLayoutParams(lp);

        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.about:
                new AboutDialog(this).show();
                return true;
            case R.id.removeAds:
                // When the client is not connected, one toast is chosen if the internet is
                // reachable and another if it is not, and no product query is made.
                if (!billingClient.isReady()) {
                    if (HttpUtils.isInternetAvailable())
                        Toast.makeText(this, R.string.menu_main_remove_ads_error_unavailable, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, R.string.menu_main_remove_ads_error_iab_unavailable, Toast.LENGTH_SHORT).show();
                    return true;
                }
                FirebaseAnalytics.getInstance(this).logEvent("remove_ads", new Bundle());
                ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();
                // This product id is the same "remove_ads" that handlePurchase looks for before
                // setting the flag.
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId("remove_ads").setProductType("inapp").build());
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (billingResult, productDetailsList) -> launchRemoveAdsPurchase(billingResult, productDetailsList));
                return true;
            case R.id.sortSoundboardsManually:
            case R.id.sortSoundboardsAtoZ:
            case R.id.sortSoundboardsZToA:
                // All three sort choices are refused with a toast when there is nothing to sort.
                if (soundboardAdapter.getSoundboards().isEmpty()) {
                    Toast.makeText(this, R.string.action_mode_cant_rearrange_without_soundboards, Toast.LENGTH_LONG).show();
                    return true;
                }
                switch (item.getItemId()) {
                    case R.id.sortSoundboardsAtoZ:
                        soundboardAdapter.sortAscending();
                        break;
                    case R.id.sortSoundboardsZToA:
                        soundboardAdapter.sortDescending();
                        break;
                    case R.id.sortSoundboardsManually:
                        soundboardAdapter.startRearranging(itemTouchHelper);
                        break;
                }
                return true;
            default:
                // Returning false leaves unknown items to the default handling.
                return false;
        }
    }

    /**
     * Does nothing once ads are removed. The button is disabled immediately but hidden only when
     * the scale-down animation ends, so it stays drawn while it shrinks.
     */
    public void hideAddButton() {
        if (adManager.isAdsRemoved())
            return;
        addButton.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                addButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        addButton.startAnimation(animation);
    }

    public void showAddButton() {
        if (adManager.isAdsRemoved())
            return;
        // Returns early while addButton is still unset, since it is assigned only in onCreate.
        if (addButton == null)
            return;
        addButton.setEnabled(true);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        addButton.startAnimation(animation);
        // Made visible right after the animation starts, so the scale-up is drawn on a visible
        // button.
        addButton.setVisibility(View.VISIBLE);
    }

    private void loadSoundboards() {
        // Read here, on the loader thread; the list is handed to the adapter on the UI thread.
        ArrayList<Soundboard> soundboards = loadInitialSoundboards();
        runOnUiThread(() -> {
            soundboardAdapter.setSoundboards(soundboards);
            // The whole list has been replaced, so per-item change notifications would not match.
            soundboardAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        String newTheme = preferences.getString(getString(R.string.pref_theme), getString(R.string.pref_theme_system_default_value));
        if (!createdTheme.equals(newTheme)) {
            // The new instance runs its own onCreate and onResume, so the rest of this method is
            // skipped.
            recreate();
            return; // Soundboards are loaded again after recreating this activity
        }

        adManager.refresh();
        // The add button is hidden outright while ads are removed, matching the early returns in
        // hideAddButton and showAddButton.
        addButton.setVisibility(adManager.isAdsRemoved() ? View.INVISIBLE : View.VISIBLE);
        setVolumeControlStream(AppUtils.getVolumeStream(this));
        // Queried on every resume so that a purchase that changed while the screen was away is
        // applied; it does nothing until the client is ready.
        queryPurchases();

        if (skipReload) {
            skipReload = false;
        } else {
            Thread thread = new Thread(this::loadSoundboards);
            thread.setName("Custom Soundboard - Soundboard database thread");
            thread.start();

            // A daemon thread whose failures are swallowed, so cleanup never holds up or breaks
            // the screen.
            Thread deletePartialDownloads = new Thread(this::deletePartialDownloads);
            deletePartialDownloads.setDaemon(true);
            deletePartialDownloads.setName("Custom Soundboard - Partial download deleter thread (MainActivity)");
            deletePartialDownloads.start();
        }
    }

    /**
     * Among the entries FileUtils.listFiles returns for the files directory, only non-directories
     * whose names end in ".dl" are deleted; an exception ends the pass silently.
     */
    private void deletePartialDownloads() {
        // Delete leftover partial downloads
        try {
            for (File f : FileUtils.listFiles(getFilesDir()))
                if (!f.isDirectory() && f.getName().endsWith(".dl"))
                    f.delete();
        } catch (Exception ignored) { }
    }

    /**
     * apply writes asynchronously, so a read made soon after in this process still sees the new
     * value.
     */
    private void setAdsRemoved(boolean removed) {
        preferences.edit().putBoolean(getString(R.string.pref_ads_removed), removed).apply();
    }

    /**
     * The "soundboards" intent extra is used at most once: only when the preference says it is
     * still unused and the extra is an ArrayList. The preference is then marked used, and later
     * calls read storage. Because the preference's default is true, the extra is ignored unless
     * the preference has been set to false.
     */
    private ArrayList<Soundboard> loadInitialSoundboards() {
        Serializable data = getIntent().getSerializableExtra("soundboards");

        ArrayList<Soundboard> result;
        if (!preferences.getBoolean(getString(R.string.pref_soundboard_extra_used), true) && data instanceof ArrayList) {
            // Unchecked cast; only the instanceof ArrayList test above guards it.
            result = (ArrayList<Soundboard>) data;
            preferences.edit().putBoolean(getString(R.string.pref_soundboard_extra_used), true).apply();
        } else {
            if (AppUtils.hasMigratedStorage(this)) {
                // After migration, boards come from SoundboardStorage; before it, from the
                // database helper, which is closed once read.
                result = new SoundboardStorage(this).getSoundboards();
            } else {
                SoundboardDatabaseHelper databaseHelper = new SoundboardDatabaseHelper(this);
                result = databaseHelper.getSoundboards();
                databaseHelper.close();
            }
        }

        return result;
    }

    /**
     * A silent no-op until the client is connected; onBillingSetupFinished calls this again once
     * setup succeeds.
     */
    private void queryPurchases() {
        if (!billingClient.isReady())
            return;
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> handlePurchasesUpdated(billingResult, purchases));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        handlePurchasesUpdated(billingResult, list);
    }

    /**
     * State 1 is purchased and 2 is pending. Any other state clears the flag. A purchased state
     * clears the flag only if its signature fails to verify, sets it for a verified "remove_ads"
     * purchase, and sends an acknowledgement if one has not been sent.
     */
    public void handlePurchase(Purchase purchase) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("purchaseState=" + purchase.getPurchaseState() + ", json=" + purchase.getOriginalJson() + ", signature=" + purchase.getSignature() + ", package=" + purchase.getPackageName());
        if (purchase.getPurchaseState() != 1) { // Not purchased
            setAdsRemoved(false);
            // This event is logged for every state other than purchased, not only pending; the
            // toast is limited to pending.
            FirebaseAnalytics.getInstance(this).logEvent("remove_ads_purchase_pending", new Bundle());
            if (purchase.getPurchaseState() == 2) // Pending
                Toast.makeText(this, R.string.menu_main_remove_ads_pending_purchase, Toast.LENGTH_SHORT).show();
        } else {
            boolean verified = false;
            try {
                // Base64 text of an X.509-encoded RSA public key, which is the format
                // X509EncodedKeySpec and KeyFactory "RSA" below expect.
                String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg05TeMHJDV3x3veD28YzOzD2123TWTtnZNiC2mnU6hZONgjZ2bIp82aXEyayk6CrnEpW4Ey6vARrLfWZYQkQIubeCP6pEBY1vzieP4rSbjuYoXpEjpj2YTNYWUbVCrfaiRrpuIAPLdWg4e6sU6+BKFCjBn8kKxw9/28+/K9OoEdpNdNw2U/8a5vIDHBQKwXisZtZfgo0JZ/DU2FlagOjZZ1SSUdJ4odLWpZmTuTDX4f8qqsJaIqEBbmkg7LyVeXMnSGIioNjR0RLIQQyYvH2YwP5em4vIQXY0X/qqUQtM5IOtHhQzaLMb2gGkO+liokSDS7QVuLttI8c+SUwv2z/CQIDAQAB";
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                byte[] decodedKey = Base64.decode(key, Base64.DEFAULT);
                X509EncodedKeySpec x509encodedKeySpec = new X509EncodedKeySpec(decodedKey);
                PublicKey publicKey = keyFactory.generatePublic(x509encodedKeySpec);
                String purchaseDataStr = purchase.getOriginalJson();
                String signatureStr = purchase.getSignature();

                byte[] signatureBytes = Base64.decode(signatureStr, Base64.DEFAULT);
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(publicKey);
                // The signature covers the exact original JSON text; getBytes uses the platform
                // default charset, which is UTF-8 on Android.
                signature.update(purchaseDataStr.getBytes());
                // A mismatch gives false; a decoding or key error jumps to the catch block, which
                // also leaves verified false.
                verified = signature.verify(signatureBytes);
                crashlytics.log("verified=" + verified);
            } catch (Exception e) {
                crashlytics.log("Error while verifying purchase");
                crashlytics.recordException(e);
                e.printStackTrace();
            }
            if (!verified) {
                setAdsRemoved(false);
                Toast.makeText(this, R.string.menu_main_remove_ads_error_verifying_purchase, Toast.LENGTH_SHORT).show();
                FirebaseAnalytics.getInstance(this).logEvent("remove_ads_purchase_not_verified", new Bundle());
                crashlytics.log("Purchase wasn't verified");
                return;
            }
            // Only this product id sets the flag; a verified purchase of any other product leaves
            // the stored value unchanged.
            if (purchase.getProducts().contains("remove_ads")) {
                preferences.edit().putBoolean(getString(R.string.pref_ads_removed), true).apply();
            }
            // Already-acknowledged purchases are skipped, so repeated queries on each resume do
            // not acknowledge them again.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        logBillingResponse(billingResult, "onAcknowledgePurchaseResponse");
                        crashlytics.log("(4) msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode());
                        // Code 0 shows the success toast once for "remove_ads". Codes 5, 6 and 7
                        // (developer error, error, already owned) are only logged, and any other
                        // code also shows an error toast.
                        switch (billingResult.getResponseCode()) {
                            case 0:
                                for (String product : purchase.getProducts()) {
                                    if (product.equals("remove_ads")) {
                                        Toast.makeText(MainActivity.this, R.string.menu_main_remove_ads_success, Toast.LENGTH_SHORT).show();
                                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("remove_ads_success", new Bundle());
                                        // This break only leaves the product loop; the break after
                                        // it leaves the switch.
                                        break;
                                    }
                                }
                                break;
                            case 5:
                            case 6:
                            case 7:
                                crashlytics.log("(1) Error while acknowledging purchase? msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode());
                                crashlytics.recordException(new Exception("(2) Error while acknowledging purchase? msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode()));
                                break;
                            default:
                                Toast.makeText(MainActivity.this, R.string.menu_main_remove_ads_error_while_acknowledging, Toast.LENGTH_SHORT).show();
                                crashlytics.log("(3) Error while acknowledging purchase? msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode());
                                crashlytics.recordException(new Exception("(4) Error while acknowledging purchase? msg=" + billingResult.getDebugMessage() + ", code=" + billingResult.getResponseCode()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Codes 0 (OK), −2 (feature not supported), 2 (service unavailable) and 1 (user cancelled) are
     * not logged. Every other code becomes one analytics event carrying the code, the caller's
     * tag, the debug message and the current ad status.
     */
    private void logBillingResponse(BillingResult billingResult, String extraMessage) {
        if (billingResult.getResponseCode() == 0 || billingResult.getResponseCode() == -2 || billingResult.getResponseCode() == 2 || billingResult.getResponseCode() == 1)
            return;

        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", billingResult.getResponseCode());
        bundle.putString("extraMessage", extraMessage);
        bundle.putString("debugMessage", billingResult.getDebugMessage());
        bundle.putString("adStatus", AppUtils.getAdPersonalization(this).toString());

        FirebaseAnalytics.getInstance(this).logEvent("purchases_updated_error", bundle);
    }

    /**
     * No soundboard plays on this screen, so its player has no sounds and only answers whether one
     * plays.
     */
    public SoundPlayback getSoundPlayer() {
        // Created on first request and then reused, so every caller shares one player.
        if (soundPlayer == null)
            soundPlayer = new SoundPlayback(this, null, null, null, null, null, null);
        return soundPlayer;
    }

    /**
     * Returns the storage loaded afresh, as createSoundboard does, so that it holds what the
     * adapter's delete, undo and sort saved.
     */
    public SoundboardStorage getDatabase() {
        return new SoundboardStorage(this);
    }

    /**
     * Null until onCreate has run, since the manager is built there.
     */
    public AdManager getAdManager() {
        return adManager;
    }
}
