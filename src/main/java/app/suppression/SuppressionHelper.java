/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, and creates a default random source. The reflective lookup runs once, in the nested
 * holder's static initializer, on first use. If no matching method was found, addSuppressed does
 * nothing; any failure while invoking it is rethrown unchecked via sneakyThrow.
 */
package app.suppression;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

public class SuppressionHelper {
   public void addSuppressed(Throwable cause, Throwable exception) {
      try {
         // The first access here triggers the holder's static initializer.
         Method method = SuppressionMethods.addSuppressedMethod;
         // A null method means the lookup found no match, and the call is skipped without error.
         if (method != null) {
            method.invoke(cause, exception);
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public kotlin.random.Random createDefault() {
      return new kotlin.random.FallbackThreadLocalRandom();
   }

   // Rethrows any throwable, checked or not, without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the original throwable propagates unchanged; the return
      // type only lets callers write throw.
      throw (T) thrown;
   }

   private static final class SuppressionMethods {
      public static final SuppressionMethods instance = new SuppressionMethods();
      public static final Method addSuppressedMethod;
      public static final Method getSuppressedMethod;

      // Looks up Throwable.addSuppressed(Throwable) and Throwable.getSuppressed() by reflection
      static {
         Method[] throwableMethods = Throwable.class.getMethods();
         Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");

         Method addSuppressed = null;
         for (Method method : throwableMethods) {
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
               Class[] parameterTypes = method.getParameterTypes();
               Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
               // singleOrNull yields null unless there is exactly one parameter, so only the
               // one-argument overload taking Throwable matches.
               if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                  addSuppressed = method;
                  break;
               }
            }
         }
         addSuppressedMethod = addSuppressed;

         Method getSuppressed = null;
         // Matched by name only, taking the first method found.
         for (Method method : throwableMethods) {
            if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
               getSuppressed = method;
               break;
            }
         }
         getSuppressedMethod = getSuppressed;
      }

      private SuppressionMethods() {
      }
   }
}
