package GarnoRio;

/** An object that IdUtil.generateId makes an id for (its hash code seeds the id). */
interface IdOwner {
}
