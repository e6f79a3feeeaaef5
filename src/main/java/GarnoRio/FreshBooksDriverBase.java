/*
 * Declares an empty subclass that inherits every member of its core driver superclass unchanged.
 */
package GarnoRio;

public class FreshBooksDriverBase extends FreshBooksDriverCore {
}
