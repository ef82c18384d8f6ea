/*
 * Stateless one-argument callback that accepts a Throwable, throws if it is null, and otherwise
 * does nothing and yields Unit; one static instance is kept for sharing.
 */
package com.quavovo.hsing.utils.ucloud.errors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Error callback that only checks its argument and otherwise ignores the error.
final class SilentErrorHandler extends Lambda implements Function1 {
   public static final SilentErrorHandler instance = new SilentErrorHandler();

   SilentErrorHandler() {
      super(1);
   }

   @Override
   public Object invoke(Object error) {
      // The cast throws ClassCastException for a non-Throwable argument; a null passes the cast
      // and fails the check instead.
      this.invoke((Throwable)error);
      return Unit.INSTANCE;
   }

   public final void invoke(Throwable it) {
      Intrinsics.checkNotNullParameter(it, "it");
   }
}
