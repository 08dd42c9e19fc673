/*
 * Immutable pairing of a drawer row's title with the int icon value it was given.
 */
package app.order;

/**
 * A row of the navigation drawer: its title and icon.
 */
public class DrawerMenuItem {
    private final String title;
    private final int icon;

    public DrawerMenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
