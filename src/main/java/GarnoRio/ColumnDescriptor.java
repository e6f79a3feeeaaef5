package GarnoRio;

/** A column of an in-memory result (general description, metadata result): name, size and java.sql.Types code. */
public class ColumnDescriptor {
	public String name;
	public int size;
	public int type;

	public ColumnDescriptor(String name, int size, int type) {
		this.name = name;
		this.size = size;
		this.type = type;
	}
}
