/*
 * A single callback that asks for one Android permission by its name.
 */
package unnamed;

public interface PermissionRequester2 {
    void requestPermission(String permission);
}
