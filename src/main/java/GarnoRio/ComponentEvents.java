package GarnoRio;

/** The marker of a component's event interfaces (CmsProcessor extends it); it declares no event of its own. */
interface ComponentEvents {
}
