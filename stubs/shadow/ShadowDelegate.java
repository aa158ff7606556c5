/*
 * Stand-in for Material Components' shadow view delegate (shrunk build name shadow.ShadowDelegate):
 * only the call that d_2.t() makes.
 */
package shadow;

public interface ShadowDelegate {
    void setShadowPadding(int left, int top, int right, int bottom);
}
