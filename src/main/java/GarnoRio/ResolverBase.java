package GarnoRio;

/** What resolves a class named in a script to the methods it offers (ClassResolver2). */
interface ResolverBase {
}
