package com.google.firebase.j;

public final class e {

  /**
   * Returns the version string of kotlin.KotlinVersion.CURRENT, or null if that class is unavailable at runtime.
   */
  public static String a() {
    // Catching the error keeps a class-loading failure from reaching callers.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();

    } catch (NoClassDefFoundError error) {
      return null;
    }
  }
}
