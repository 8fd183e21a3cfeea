/*
 * Holds one entry of the upcoming-features list as a serializable bean. UpcomingFeatures.parseJson
 * creates one per JSON object and fills every field through the setters, and readers get the
 * values back through the getters.
 */
package app.features;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FeatureItem implements Serializable {
    /**
     * The companion carries no state; its public constructor takes a marker argument and only
     * delegates to the private one.
     */
    public static final Companion companion = new Companion(null);
    public String description;
    /**
     * Kept as the raw string from the JSON "done" key, not converted to a flag or number.
     */
    public String done;
    public String name;
    /**
     * Priority and progress are plain ints copied from the JSON with no range check here.
     */
    private int priority;
    private int progress;
    private boolean userSuggestion;

    public final String getDescription() {
        return description;
    }

    public final String getDone() {
        return done;
    }

    public final String getName() {
        return name;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getProgress() {
        return progress;
    }

    public final boolean getUserSuggestion() {
        return userSuggestion;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setDone(String done) {
        this.done = done;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setUserSuggestion(boolean userSuggestion) {
        this.userSuggestion = userSuggestion;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
