// Stand-in for the Play Install Referrer client under its shortened name c.a.a.a.a_2.
package c.a.a.a;

public abstract class a_2 {

    /** Starts the connection to the referrer service; the listener gets the outcome. */
    public abstract void a(c_2 listener);
}
