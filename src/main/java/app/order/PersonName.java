/*
 * Immutable pair of names whose constructor takes the last name first.
 */
package app.order;

/**
 * A first and a last name; the curbside vehicle keeps its make and model as the last name and its
 * colour as the first name.
 */
public class PersonName {
    private final String lastName;
    private final String firstName;

    public PersonName(String lastName, String firstName) {
        this.lastName = lastName;
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    /** "Red Honda Civic". */
    public String getFullName() {
        // A null part is printed as "null" by string concatenation.
        return firstName + " " + lastName;
    }
}
