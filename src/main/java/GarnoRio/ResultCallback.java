/*
 * Callback that receives one result value; its accept method may throw any exception.
 */
package GarnoRio;

interface ResultCallback {
    void accept(Object value) throws Exception;
}
