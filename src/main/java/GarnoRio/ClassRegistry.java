package GarnoRio;

/** Classes known locally, by upper-case name (ClassResolver2 asks here before its factory). */
interface ClassRegistry {
	Class lookup(String name);
}
