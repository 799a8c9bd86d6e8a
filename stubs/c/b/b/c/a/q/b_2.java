// Stand-in for the Mobile Ads initialisation status under its shortened name c.b.b.c.a.q.b_2: it carries nothing.
package c.b.b.c.a.q;

public class b_2 {
}
