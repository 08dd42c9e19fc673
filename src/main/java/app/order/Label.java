/*
 * Immutable holder for one piece of display text.
 */
package app.order;

public class Label {
    final String text;

    public Label(int type, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
