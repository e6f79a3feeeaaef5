package GarnoRio;

import java.util.Vector;

/** The DOM element as the XML readers build it (see RuleElement); OpmlReader reads its head entries as these. */
public class OpmlHeadEntry extends RuleElement {
	public OpmlHeadEntry(RuleElement parent, QualifiedName name, Vector attributes, Vector namespaces, int start, int end) {
		super(parent, name, attributes, namespaces, start, end);
	}
}
