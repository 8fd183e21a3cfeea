/*
 * Stores a LifecycleOwner on a view under TagIds.tagId; a null view is rejected, a null value
 * stored.
 */
package app.view;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTagKt {
   public static final void setViewTag(View view, LifecycleOwner value) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setTag(TagIds.tagId, value);
   }
}
