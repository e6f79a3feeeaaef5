package GarnoRio;

import java.util.Vector;

interface VectorHandler {

	public void setCertificateList(Vector certificates);

}
