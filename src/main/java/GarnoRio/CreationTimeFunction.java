/*
 * Formatter that turns a file path into a formatted timestamp for that file and describes itself
 * through an info block. format does the conversion, and getInfo returns fixed markup with the
 * function's name filled in.
 */
package GarnoRio;

import java.io.File;
import java.util.Date;

public class CreationTimeFunction extends AbstractAttrFunction implements Formatter {

    public CreationTimeFunction() {
        super();
    }

    public String getInfo () {

        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ").append(StringUtil.getFunctionName(this)).append("()]'")
                .append(" desc='Returns the creation time of the file represented by the attribute value.'>")
                .append("<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />")
                .append("<output desc='The creation time of a file.'/>")
                .append("</rsb:info>");

        return sb.toString();
    }

    @Override
    public String format(String attr, String[] options) throws ServiceException {

        // A null or empty attribute gives an empty string rather than a timestamp.
        if (StringUtil.isEmpty(attr)) {
            return "";
        }
        // The date comes from File.lastModified, which returns 0 for a missing file, so such paths
        // format as the epoch instead of failing.
        File file = new File(attr);
        return new FormatterRegistry(new Date(file.lastModified())).format("s");
    }
}
