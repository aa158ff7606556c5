/*
 * Holds a single integer constant that other code uses as a fixed identifier.
 */
package app.ids.lifecycle;

public final class LifecycleResourceIds {
    public static final int view_tree_lifecycle_owner = 2131231138;
}
