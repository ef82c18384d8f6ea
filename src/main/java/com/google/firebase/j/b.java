/*
 * Singleton factory that builds a c from the container's set of f entries and the value of d.a().
 */
package com.google.firebase.j;

final class b implements com.google.firebase.components.g_2 {
    private static final b a = new b();

    private b() {
    }

    public static com.google.firebase.components.g_2 b() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e componentContainer) {
        return new c(componentContainer.d(f.class), d.a());
    }
}
