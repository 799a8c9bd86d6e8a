// Stand-in for Play services' OnSuccessListener under its shortened name c.b.b.c.l.b_2.
package c.b.b.c.l;

public interface b_2 {

    void a(Object result);
}
