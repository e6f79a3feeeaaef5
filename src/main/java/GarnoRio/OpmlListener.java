package GarnoRio;

/** Takes what OpmlReader reads: each property of the head, and each outline with its level and attributes. */
public interface OpmlListener {
	void onHead(String name, String value);

	void onOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created,
			String description, String additional);
}
