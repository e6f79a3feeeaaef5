package GarnoRio;

/** A part of a MIME message being built: its headers, given whole (mode 3) or made from a content type (mode 0). */
class MimePart {

	private int headerMode = 0;
	private String contentType = "";
	private String parameters = "";
	private String headers = "";

	public void setHeaderMode(int mode) {
		this.headerMode = mode;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public String getHeaders() {
		if (this.headerMode == 3) {
			return this.headers;
		}
		return "Content-Type: " + this.contentType + (this.parameters.length() > 0 ? "; " + this.parameters : "") + "\r\n";
	}
}
