/*
 * Fetches a JSON document about upcoming features, parses it into display-ready fields and reports
 * the outcome to one listener. refresh is the entry point: it downloads only when forced or when
 * nothing is cached, then reparses the cached text into the last-update string, extra info, three
 * priority colors, a version status and the feature list. startRefreshThread runs refresh on a
 * daemon thread, and the listener is called on the main thread. The json field links downloadJson
 * to parseJson, so parsing needs a prior successful download.
 */
package app.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.webkit.URLUtil;

import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.pelvevio.johannes.customsoundboard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.AppUtils;

public class UpcomingFeatures implements Serializable {
   private String additionalInfo;
   private final ArrayList<FeatureItem> features;
   private int highPriorityColor;
   /**
    * Raw response text; null until the first successful download and reused by later non-forced
    * refreshes.
    */
   private String json;
   private String lastUpdated;
   private UpdateListener listener;
   private int lowPriorityColor;
   private int mediumPriorityColor;
   private VersionStatus versionStatus;

   public UpcomingFeatures() {
      this.features = new ArrayList<>();
   }

   private void notifyListener(boolean success) {
      this.listener.onUpdate(success);
   }

   private void refreshNow(Context context, boolean force) {
      this.refresh(context, force);
   }

   public void downloadJson(Context context) throws IOException, JSONException {
      // The stored preference wins over the built-in default, and parseJson can overwrite that
      // preference, so later downloads follow the URL the server supplied.
      String url = PreferenceManager.getDefaultSharedPreferences(context)
              .getString(context.getString(R.string.pref_upcoming_features_url),
              "https://soundboard.example/static/custom_soundboard/upcoming_features.json");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // try-with-resources closes the stream even when a read throws.
      try (InputStream stream = new URL(url).openStream()) {
         byte[] buffer = new byte[512];
         while (true) {
            int read = stream.read(buffer);
            if (read == -1) {
               break;
            }
            output.write(buffer, 0, read);
         }
      }
      // Decoding happens once after all chunks are collected, so a multi-byte UTF-8 character
      // split across two 512-byte reads stays intact.
      String result = output.toString(StandardCharsets.UTF_8.name());
      // Throwing here leaves json holding its previous value.
      if (result.isEmpty()) {
         throw new JSONException("No JSON returned");
      }
      this.json = result;
   }

   public String getAdditionalInfo() {
      return this.additionalInfo;
   }

   public ArrayList<FeatureItem> getFeatures() {
      return this.features;
   }

   public int getHighPriorityColor() {
      return this.highPriorityColor;
   }

   public String getLastUpdated() {
      return this.lastUpdated;
   }

   public int getLowPriorityColor() {
      return this.lowPriorityColor;
   }

   public int getMediumPriorityColor() {
      return this.mediumPriorityColor;
   }

   public VersionStatus getVersionStatus() {
      return this.versionStatus;
   }

   public void parseJson(Context context) throws PackageManager.NameNotFoundException, ParseException, JSONException {
      // Fields are assigned as parsing goes, so an exception partway leaves earlier fields updated
      // and the list holding only the items added so far.
      this.features.clear();
      JSONObject root = new JSONObject(this.json);
      // Expects day, month, year, hour, minute and second separated by dashes; text that does not
      // match makes parse throw ParseException.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
      Date lastUpdate = dateFormat.parse(root.getString("lastUpdate"));
      StringBuilder builder = new StringBuilder();
      // Rendered with the device's date and time formats, joined by ", ".
      builder.append(DateFormat.getDateFormat(context).format(lastUpdate));
      builder.append(", ");
      builder.append(DateFormat.getTimeFormat(context).format(lastUpdate));
      this.lastUpdated = builder.toString();
      this.additionalInfo = root.getString("additionalInfo");
      String lowColor = root.getString("lowPriorityColor");
      String mediumColor = root.getString("mediumPriorityColor");
      String highColor = root.getString("highPriorityColor");
      // Color.parseColor throws IllegalArgumentException for an unrecognised color string; refresh
      // catches it and reports failure.
      this.lowPriorityColor = Color.parseColor(lowColor);
      this.mediumPriorityColor = Color.parseColor(mediumColor);
      this.highPriorityColor = Color.parseColor(highColor);
      String featuresUrl = root.getString("upcomingFeaturesUrl");
      // An invalid URL is ignored and the stored preference stays as it was.
      if (URLUtil.isValidUrl(featuresUrl)) {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         String key = context.getString(R.string.pref_upcoming_features_url);
         preferences.edit().putString(key, featuresUrl).apply();
      }

      // A value that is not an integer throws NumberFormatException; for the beta flag, anything
      // other than "true" in any case gives false without throwing.
      int newestVersion = Integer.parseInt(root.getString("newestVersion"));
      boolean newestInBeta = Boolean.parseBoolean(root.getString("newestVersionInBeta"));
      VersionStatus status;
      // Example: installed code 40 with newest 42 and beta true gives BETA_AVAILABLE; installed 42
      // gives UNAVAILABLE whatever the beta flag says.
      if (AppUtils.getVersionCode(context) >= newestVersion) {
         status = VersionStatus.UNAVAILABLE;
      } else if (newestInBeta) {
         status = VersionStatus.BETA_AVAILABLE;
      } else {
         status = VersionStatus.AVAILABLE;
      }

      this.versionStatus = status;
      // isNull is also true for a missing key, so an absent or null "features" leaves the list
      // empty.
      if (!root.isNull("features")) {
         JSONArray featureArray = root.getJSONArray("features");
         int count = featureArray.length();

         for(int i = 0; i < count; ++i) {
            JSONObject obj = featureArray.getJSONObject(i);
            FeatureItem item = new FeatureItem();
            item.setName(obj.getString("name"));
            item.setDescription(obj.getString("description"));
            item.setDone(obj.getString("done"));
            // A missing or non-numeric value throws JSONException and fails the whole parse.
            item.setPriority(obj.getInt("priority"));
            item.setProgress(obj.getInt("progress"));
            item.setUserSuggestion(obj.getBoolean("userSuggestion"));
            this.features.add(item);
         }
      }

   }

   public void refresh(Context context, boolean force) {
      boolean success = false;
      try {
         // Without force, a cached document is reparsed, which again writes the URL preference and
         // recomputes the version status.
         if (force || this.json == null) {
            this.downloadJson(context);
         }
         this.parseJson(context);
         success = true;
      } catch (Exception e) {
         // A failure is reported to the listener below
      }

      // With no listener set, the outcome is dropped.
      if (this.listener != null) {
         // Copied into an effectively final local so the lambda can capture it.
         boolean result = success;
         AppUtils.runOnMainThread(() -> this.notifyListener(result));
      }
   }

   public void setListener(UpdateListener listener) {
      this.listener = listener;
   }

   /**
    * Returns at once; the daemon thread does not keep the process alive, so set the listener
    * before calling this.
    */
   public void startRefreshThread(Context context, boolean force) {
      Thread thread = new Thread(() -> {
         this.refreshNow(context, force);
      });
      thread.setName("Custom Soundboard - Upcoming features updater thread");
      thread.setDaemon(true);
      thread.start();
   }

   /**
    * Called with true only when download (if needed) and parsing both completed without an
    * exception.
    */
   public interface UpdateListener {
      void onUpdate(boolean success);
   }

   public enum VersionStatus {
      UNAVAILABLE,
      AVAILABLE,
      BETA_AVAILABLE
   }
}
