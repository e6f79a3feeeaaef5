package GarnoRio;

public class ItalicFormatter extends AbstractAttrFunction implements Formatter {
   public String getInfo() {
      StringBuilder builder = new StringBuilder();
      builder.append("<rsb:info title='[rss:attr | ");
      builder.append(StringUtil.getFunctionName(this));
      builder.append("()]' desc='Renders the text represented by the attribute value in italics.'>");
      builder.append("<ns prefix=HTML             name=http://www.formatters.example/formatters/html />");
      builder.append("<output desc='The text rendered in italic typeface.' />");
      builder.append("</rsb:info>");
      return builder.toString();
   }

   @Override
   public String format(String value, String[] args) throws FunctionException {
      return "<i>" + value + "</i>";
   }
}
