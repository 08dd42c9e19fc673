/*
 * Implementers supply the two strings that option lists render.
 */
package app.interfaces;

/**
 * A chosen entry shown in option lists: its name and a one-line summary of the choice.
 */
public interface Selectable {
    String getName();

    String getSummary();
}
