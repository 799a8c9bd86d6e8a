// Stand-in for Play services' LocationSettingsResponse under its shortened name c.b.b.c.i.c_2: a passed check's result; it carries nothing.
package c.b.b.c.i;

public class c_2 {
}
