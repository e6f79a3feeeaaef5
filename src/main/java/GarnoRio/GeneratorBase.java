package GarnoRio;

/** The base of the product's default generator (FreshbooksDefault extends it); the first commit names no member. */
abstract class GeneratorBase {
}
