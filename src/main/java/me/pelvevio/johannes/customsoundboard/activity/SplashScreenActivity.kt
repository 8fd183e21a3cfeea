/*
 * Shows the launch splash while preparing what the main screen needs, then hands off to
 * MainActivity. onCreate first updates preferences on the main thread: the launch count, a reset
 * flag, a one-time locale setting, and an ad-providers hash for updated installs. A background
 * coroutine then picks the storage system, migrating older installs when needed, loads the
 * soundboards, works out ad consent and passes all of it to MainActivity as intent extras. Only
 * after starting MainActivity and finishing does it clear splashReady, which on Android 12 and
 * above is what lets the system splash go away.
 */
package me.pelvevio.johannes.customsoundboard.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.os.LocaleListCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.preference.PreferenceManager
import app.database.AdPersonalization
import app.database.AppUtils
import database.ConsentDialogHelper
import app.database.SoundboardDatabaseHelper
import app.soundboard.storage.SoundboardStorage
import base.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics
import pelsanex.PelsaNex
import pelsanex.PelsaNex.ConsentStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.pelvevio.johannes.customsoundboard.R

/**
 * An activity that displays a loading screen until it is ready to display the main area. When it
 * is ready, it launches the [MainActivity] and closes itself.
 */
@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : BaseActivity() {
    private var splashReady = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The splash API checks this condition repeatedly, so the splash stays up until the
            // background work clears the flag; below Android 12 no condition is installed.
            installSplashScreen().setKeepOnScreenCondition { splashReady }
        }

        // With readAgain false the XML defaults are written only if they were never applied
        // before, so user choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_root, false)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val sharedPreferencesEditor = sharedPreferences.edit()

        // Update launch count
        sharedPreferencesEditor.putInt(
            getString(R.string.pref_launch_count),
            sharedPreferences.getInt(getString(R.string.pref_launch_count), 0) + 1
        )
        sharedPreferencesEditor.putBoolean(getString(R.string.pref_soundboard_extra_used), false)
        // apply updates the in-memory values at once, so the launch count read later already
        // includes this launch, and the first launch reads 1.
        sharedPreferencesEditor.apply()
        val languageDefaultValue = getString(R.string.pref_language_default_value)
        val languageCode = sharedPreferences.getString(getString(R.string.pref_language), languageDefaultValue)

        // The stored language is pushed to AppCompat only once, guarded by pref_language_set; the
        // default value maps to an empty locale list, which leaves the app following the system
        // language.
        if (!sharedPreferences.getBoolean(getString(R.string.pref_language_set), false)) {
            val appLocale: LocaleListCompat = if (languageCode == languageDefaultValue) {
                LocaleListCompat.getEmptyLocaleList()
            } else {
                LocaleListCompat.forLanguageTags(languageCode)
            }
            AppCompatDelegate.setApplicationLocales(appLocale)
            val editor = sharedPreferences.edit()
            editor.putBoolean(getString(R.string.pref_language_set), true)
            editor.apply()
        }

        // An install counts as updated when its last update time differs from its first install
        // time; API 33 and above needs the PackageInfoFlags overload, and a missing package yields
        // false.
        val isUpdate = try {
            val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, 0)
            } else {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            }
            packageInfo.firstInstallTime != packageInfo.lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        val adProvidersHash = sharedPreferences.getString(getString(R.string.pref_ad_providers_hash), null)
        val launchCount = sharedPreferences.getInt(getString(R.string.pref_launch_count), 1)

        // Runs for an updated install past its first launch that has no stored providers hash: it
        // stores the fixed hash and drops the pref_allowed_to_show_ads entry so that value is no
        // longer set.
        if (isUpdate && adProvidersHash == null && launchCount > 1) {
            val editor = sharedPreferences.edit()
            val hashBase64 = "PvwZdBJOV+/yXrI85c5ZDlxWYGBzK+BEJbH3h/mlGyE="
            editor.putString(
                getString(R.string.pref_ad_providers_hash),
                hashBase64
            )
            editor.remove(getString(R.string.pref_allowed_to_show_ads))
            editor.apply()
        }

        // The rest runs off the main thread on Dispatchers.Default in GlobalScope, so it continues
        // independently of this activity's lifecycle.
        GlobalScope.launch(Dispatchers.Default) {
            val soundboardStorage = SoundboardStorage(
                this@SplashScreenActivity,
                false
            )
            var usingAllFiles = AppUtils.hasMigratedStorage(this@SplashScreenActivity)
            // Without a completed migration, on version code 44 or above, a first launch (count at
            // most 1) is simply marked as using the new system, while a later launch with no
            // pref_updated_to_new_storage_system key migrates the database first. For example,
            // count 5 with the key absent migrates; any other case keeps the old database.
            if (!usingAllFiles) {
                try {
                    if (AppUtils.getVersionCode(this@SplashScreenActivity) >= 44 && sharedPreferences.getInt(
                            getString(R.string.pref_launch_count), 0,
                        ) <= 1
                    ) {
                        usingAllFiles = true
                        sharedPreferences
                            .edit()
                            .putBoolean(
                                getString(R.string.pref_updated_to_new_storage_system),
                                true,
                            )
                            .apply()
                    }
                    if (AppUtils.getVersionCode(this@SplashScreenActivity) >= 44 && sharedPreferences.getInt(
                            getString(R.string.pref_launch_count), 0,
                        ) > 1 && !sharedPreferences.contains(
                            getString(R.string.pref_updated_to_new_storage_system),
                        )
                    ) {
                        // Existing install that has not been moved to the new storage system yet
                        val soundboardDatabaseHelper = SoundboardDatabaseHelper(this@SplashScreenActivity)
                        soundboardDatabaseHelper.migrateToNewStorage(null)
                        soundboardDatabaseHelper.close()
                        usingAllFiles = true
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // A failed version lookup leaves usingAllFiles as it was, so the old database
                    // path is used.
                    e.printStackTrace()
                }
            }

            val firebaseAnalytics = FirebaseAnalytics.getInstance(this@SplashScreenActivity)
            if (usingAllFiles) {
                firebaseAnalytics.setUserProperty("storage_system", "new")
            } else {
                firebaseAnalytics.setUserProperty("storage_system", "old")
            }
            // Soundboards come from the file storage after a refresh, or from the database, whose
            // helper is closed right after the list is read.
            val soundboards = if (usingAllFiles) {
                soundboardStorage.refresh()
                soundboardStorage.soundboards
            } else {
                val soundboardDatabaseHelper = SoundboardDatabaseHelper(this@SplashScreenActivity)
                soundboardDatabaseHelper.soundboards.also { soundboardDatabaseHelper.close() }
            }

            val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
            intent.putExtra("soundboards", soundboards)
            val adStatus = AppUtils.getAdPersonalization(this@SplashScreenActivity)

            firebaseAnalytics.setUserProperty("ad_status", adStatus.name)

            var isDialogRequired = false
            // When ads are REMOVED no consent check runs, no adProviders extra is added and the
            // dialog flag stays false.
            if (adStatus != AdPersonalization.REMOVED) {
                val pelsaNex = PelsaNex(this@SplashScreenActivity)
                pelsaNex.updateConsentStatus()
                firebaseAnalytics.setUserProperty("consent_status", pelsaNex.consentStatus.name)
                intent.putParcelableArrayListExtra("adProviders", pelsaNex.adProviders)
                // REQUIRED and UNKNOWN ask MainActivity to show the consent dialog; every other
                // status does not.
                isDialogRequired = when (pelsaNex.consentStatus) {
                    ConsentStatus.NOT_REQUIRED, ConsentStatus.NON_PERSONALIZED -> false
                    ConsentStatus.REQUIRED, ConsentStatus.UNKNOWN -> true
                    ConsentStatus.FULL -> false
                }
            }

            intent.putExtra("consentDialogRequired", isDialogRequired)

            val consentDialogHelper = ConsentDialogHelper(this@SplashScreenActivity)
            // This check is separate from the consent status above and only shows a warning toast;
            // a Toast has to be created on the main thread, hence the switch to Dispatchers.Main.
            if (consentDialogHelper.isDialogRequired()) {
                withContext(Dispatchers.Main) {
                    val toast = Toast.makeText(
                        this@SplashScreenActivity,
                        R.string.pref_lockdown_mode_warning,
                        Toast.LENGTH_LONG,
                    )
                    // toast.view is used only on Android 10 and below, where the background gets a
                    // SRC_IN filter in colorPrimaryContainer and the message text gets
                    // colorOnPrimaryContainer.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        // Tint the toast with the app's colors on Android 10 and below
                        toast.view?.background?.colorFilter = BlendModeColorFilterCompat
                            .createBlendModeColorFilterCompat(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.colorPrimaryContainer,
                                    theme
                                ), BlendModeCompat.SRC_IN,
                            )
                        (toast.view?.findViewById<View>(android.R.id.message) as TextView).setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.colorOnPrimaryContainer,
                                theme
                            )
                        )
                    }
                    toast.show()
                }
            }

            // MainActivity is started and this activity finished before splashReady is cleared, so
            // the splash is released only after the hand-off has been requested.
            this@SplashScreenActivity.startActivity(intent)
            this@SplashScreenActivity.finish()
            splashReady = false
        }
    }
}
