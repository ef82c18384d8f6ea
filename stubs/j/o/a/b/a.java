// Stand-in for the camera library's shared preview size (j.o.a.b.a, scrambled and not identified; its
// callers read e and f as the camera texture width and height). The camera sets them; 0 until then.
package j.o.a.b;

public final class a {
    public static int e;
    public static int f;

    private a() {
    }
}
