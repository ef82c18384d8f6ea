/*
 * Returns a component wrapping f.a(libraryName, version), typed under f.class.
 */
package com.google.firebase.j;

public class g_2 {
  public static com.google.firebase.components.d<?> a(String libraryName, String version) {
    return com.google.firebase.components.d.g(f.a(libraryName, version), f.class);
  }
}
