package GarnoRio;

/** How the engine keeps an item of a name: saving it makes it the engine's item of that name (ServiceAdapter.saveEntity). */
interface ItemType {
	void save(ResultNode item) throws FunctionException;
}
