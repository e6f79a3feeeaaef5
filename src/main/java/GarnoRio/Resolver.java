package GarnoRio;

interface Resolver {

    /**
     * @return True if resolved
     */
    public boolean isResolved();

    /**
     * @return Resolved value
     */
    public Object resolve();
}
