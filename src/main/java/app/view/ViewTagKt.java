package app.view;

import android.view.View;

import y6.Intrinsics;

public final class ViewTagKt {
   /**
    * Stores the value under the shared key and replaces any earlier value.
    */
   public static final void setViewTag(View view, TagValue value) {
      Intrinsics.e(view, "<this>");
      view.setTag(TagIds.tagId, value);
   }
}
