/*
 * Zero-argument factory that builds a new SharedViewModelHolder on each call; its single instance
 * is passed to the lazy initializer, so the holder is built only on first access.
 */
package com.quavovo.hsing.utils.viewmodel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Constructor reference used to create the shared holder lazily.
final class HolderFactory extends FunctionReferenceImpl implements Function0 {
   public static final HolderFactory INSTANCE = new HolderFactory();

   HolderFactory() {
      super(0, SharedViewModelHolder.class, "<init>", "<init>()V", 0);
   }

   @Override
   public final SharedViewModelHolder invoke() {
      return new SharedViewModelHolder();
   }
}
