package GarnoRio;

/** The handle of a crypto engine, as CryptoUtil.getEngine gives it. */
interface SessionHandle {
}
