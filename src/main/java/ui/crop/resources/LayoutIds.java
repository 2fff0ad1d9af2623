/*
 * Exposes the ucrop_menu_activity layout id, copied from R.layout in this package.
 */
package ui.crop.resources;

public final class LayoutIds {

    public LayoutIds() {
    }

    public static final int ucrop_menu_activity = R.layout.ucrop_menu_activity;
}
