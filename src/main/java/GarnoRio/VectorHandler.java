/*
 * Single-method interface whose onResults takes a Vector and may throw any exception.
 */
package GarnoRio;

import java.util.Vector;

interface VectorHandler {

	public void onResults(Vector results) throws Exception;

}
