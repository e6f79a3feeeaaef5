package GarnoRio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A MIME part (FormDataPart): name, disposition, file, and its content as a stream; getHeaders gives its header block. */
abstract class PartBase implements Cloneable {
	private String name = "";
	private String disposition = "";
	private String filePath = "";
	private String fileName = "";
	private InputStream content = null;

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition == null ? "" : disposition;
	}

	public void setFilePath(String path) {
		filePath = path == null ? "" : path;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	/** The set stream, else the file at FilePath opened, else null. */
	public InputStream getContent() {
		if (content == null && filePath.length() > 0) {
			try {
				return new FileInputStream(filePath);
			} catch (IOException e) {
				throw new CodedException(303, "Cannot open file \"" + filePath + "\".");
			}
		}
		return content;
	}

	/** Headers a kind of part adds after Content-Disposition (each ending in CRLF). */
	protected abstract String getExtraHeaders();

	/** Content-Disposition (with name and filename when set) and the extra headers, each line ending in CRLF. */
	public String getHeaders() {
		String h = "Content-Disposition: " + disposition;
		if (name.length() > 0)
			h += "; name=\"" + name + "\"";
		if (fileName.length() > 0)
			h += "; filename=\"" + fileName + "\"";
		return h + "\r\n" + getExtraHeaders();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
