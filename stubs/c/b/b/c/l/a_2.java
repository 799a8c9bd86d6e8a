// Stand-in for Play services' OnFailureListener under its shortened name c.b.b.c.l.a_2.
package c.b.b.c.l;

public interface a_2 {

    void a(Exception e);
}
