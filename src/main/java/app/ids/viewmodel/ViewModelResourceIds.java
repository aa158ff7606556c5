/*
 * Holds a single integer constant that other code uses as a fixed identifier.
 */
package app.ids.viewmodel;

public final class ViewModelResourceIds {
    public static final int view_tree_view_model_store_owner = 2131231140;
}
