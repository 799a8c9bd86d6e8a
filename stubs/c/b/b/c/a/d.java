// Stand-in for the Mobile Ads AdRequest under its shortened name c.b.b.c.a.d, with its builder d.a_2: it carries nothing.
package c.b.b.c.a;

public class d {

    /** The second argument is always null. */
    public d(a_2 builder, Void unused) {
    }

    public static class a_2 {
    }
}
