/*
 * Holds the fixed integer key under which setViewTag stores values.
 */
package app.view;

public final class TagIds {
   public static final int tagId;

   static {
      tagId = 2131296859;
   }
}
