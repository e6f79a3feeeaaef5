/*
 * Plain holder for a named parameter; name and value start empty rather than null.
 */
package GarnoRio;

class ParamEntry
{
    String name;
    String value;
    ValueSource source;
    boolean active;
    
    ParamEntry() {
        this.name = "";
        this.value = "";
        this.source = null;
        this.active = false;
    }
}
