/*
 * Builds a space-separated string of b()/c() pairs taken from f entries. The set given at
 * construction is joined once and cached in a. a() adds the pairs from d's b() set after it when
 * that set is not empty. The static b() registers the class as an h_2 component that depends on
 * the f set and is created by the b factory.
 */
package com.google.firebase.j;

import com.google.firebase.components.n_2;

import java.util.Iterator;
import java.util.Set;

public class c implements h_2 {
    private final String a;
    private final d b_3;

    c(Set<f> heartBeatFlags, d heartBeatInfo) {
        this.a = d(heartBeatFlags);
        this.b_3 = heartBeatInfo;
    }

    public static com.google.firebase.components.d<h_2> b() {
        com.google.firebase.components.d.b builder = com.google.firebase.components.d.a(h_2.class);
        builder.b(n_2.g(f.class));
        builder.f(b.b());
        return builder.d();
    }

    // Joins the entries as "b/c" pairs separated by spaces.
    private static String d(Set<f> flags) {
        StringBuilder extras = new StringBuilder();
        Iterator<f> it = flags.iterator();
        while (it.hasNext()) {
            f info = it.next();
            extras.append(info.b());
            extras.append('/');
            extras.append(info.c());
            if (it.hasNext()) {
                extras.append(' ');
            }
        }
        return extras.toString();
    }

    @Override
    public String a() {
        if (this.b_3.b().isEmpty()) {
            return this.a;
        }
        // For example, a cached "x/1" and one entry giving y and 2 return "x/1 y/2"; an empty
        // cached part still yields a leading space.
        return this.a + " " + d(this.b_3.b());
    }
}
