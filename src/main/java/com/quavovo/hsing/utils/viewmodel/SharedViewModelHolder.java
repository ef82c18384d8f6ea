/*
 * Process-wide holder whose single SharedViewModelHolder is built by HolderFactory on first
 * request inside a synchronized lazy, so concurrent first calls still get one object. getInstance,
 * the companion and getLazyInstance all read that same Lazy. getStoreHolder then creates one
 * ViewModelStoreHolder per instance on its first call and returns that same one afterward.
 */
package com.quavovo.hsing.utils.viewmodel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// App-wide singleton that owns a lazily created ViewModelStore holder.
public final class SharedViewModelHolder {
   public static final SharedViewModelHolder.Companion companion;
   private static final Lazy lazyInstance;
   private ViewModelStoreHolder storeHolder;

   static {
      companion = new SharedViewModelHolder.Companion((DefaultConstructorMarker)null);
      // SYNCHRONIZED lets only one thread run the factory; other threads block and receive its
      // result.
      lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, HolderFactory.INSTANCE);
   }

   public static SharedViewModelHolder getInstance() {
      return companion.getInstance();
   }

   public static final Lazy getLazyInstance() {
      return lazyInstance;
   }

   public final ViewModelStoreHolder getStoreHolder() {
      // Only the first call creates the holder, so later callers share one ViewModelStore.
      if (this.storeHolder == null) {
         this.storeHolder = new ViewModelStoreHolder();
      }

      ViewModelStoreHolder holder = this.storeHolder;
      Intrinsics.checkNotNull(holder);
      return holder;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private final SharedViewModelHolder resolveInstance() {
         Lazy lazy = SharedViewModelHolder.getLazyInstance();
         SharedViewModelHolder.Companion companionRef = SharedViewModelHolder.companion;
         return (SharedViewModelHolder)lazy.getValue();
      }

      public final SharedViewModelHolder getInstance() {
         return this.resolveInstance();
      }
   }
}
