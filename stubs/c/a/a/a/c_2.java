// Stand-in for the Play Install Referrer state listener under its shortened name c.a.a.a.c_2.
package c.a.a.a;

public interface c_2 {

    /** The connection was set up or failed with this response code; 1 is service unavailable. */
    void a(int responseCode);

    /** The service disconnected. */
    void a();
}
