package GarnoRio;

/** A component that owns an SSL transport and says whether the whole server chain goes into its certificate events. */
interface SecureComponent {
	boolean isFullChainReported();
}
