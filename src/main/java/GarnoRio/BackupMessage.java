package GarnoRio;

import java.util.Vector;

/** The SET OF / SEQUENCE OF base (AttributeSetBase) under the spelling items. */
abstract class BackupMessage extends AttributeSetBase {

	Vector items;

	public BackupMessage() {
		this.items = this.children;
	}
}
