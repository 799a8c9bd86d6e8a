// Stand-in for the Mobile Ads initialisation listener under its shortened name c.b.b.c.a.q.c_2.
package c.b.b.c.a.q;

public interface c_2 {

    void a(b_2 status);
}
