package GarnoRio;

/** A formatter of a whole row (an entity), found by its name through the engine's class finder. */
interface EntityFormatter {
	String format(ResultRow row, String[] cfg) throws ServiceException;
}
