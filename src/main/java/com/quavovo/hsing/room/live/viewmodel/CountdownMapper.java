package com.quavovo.hsing.room.live.viewmodel;

// Maps the elapsed tick count to the seconds still left
final class CountdownMapper<T, R> implements io.reactivex.rxjava3.functions.Function<Long, Long> {
   final long $timestamp;

   /**
    * Example: with timestamp 90, an element of 1 maps to 89.
    */
   @Override
   public final Long apply(Long it) {
      return this.$timestamp - it;
   }

   CountdownMapper(long timestamp) {
      this.$timestamp = timestamp;
   }
}
