/*
 * Models one RSS item as an XML element. Its fields are read and written through getProperty and
 * setProperty, using names such as "guid" for a child element and "guid@isPermaLink" for that
 * element's attribute. getXml keeps serialized markup in xml and rebuilds it through writeXml only
 * while dirty is set. parse and the node constructor fill that cache from source text. Raw
 * content, when present, is appended after the element's own markup.
 */
package GarnoRio;

import java.util.Vector;

/**
 * An RSS &lt;item&gt; element.
 */
public class RssItem extends XmlElement {
   private String xml = "";
   private String content = "";
   /**
    * The remembered permalink flag. It is used when a guid is set later, and when the item has no
    * isPermaLink attribute.
    */
   private boolean permaLink = true;

   public RssItem() {
      this("", "", "");
   }

   public RssItem(String title, String description) {
      this(title, description, "");
   }

   public RssItem(String title, String description, String link) {
      super("item", "");

      // Marks the cache stale so that the first getXml call serializes the fields set below.
      dirty = true;
      setTitle(title);
      setDescription(description);
      setLink(link);
   }

   /** Builds the item from a parsed node. */
   RssItem(IcalReader reader, XmlNode n, boolean edit) {
      super(reader, n, edit);

      //Gather namespaces
      StringBuffer sb = new StringBuffer("<item");
      Vector v = n.namespaces;
      for (int i = 0; i < v.size(); i++) {
         NamespaceDecl nsdecl = (NamespaceDecl)v.elementAt(i);
         if (nsdecl.getPrefix().length() > 0)
            sb.append(" xmlns:" + nsdecl.getPrefix() + "=\"" + nsdecl.getUri() + "\"");
         else
            sb.append(" xmlns=\"" + nsdecl.getUri() + "\"");
      }
      sb.append(">" + reader.getText(n.start, n.end) + "</item>");
      xml = sb.toString();
   }

   public String getXml() throws CodedException {
      if (dirty) {
         StringBuffer sb = new StringBuffer();
         writeXml(sb);
         xml = sb.toString();
      }
      return xml;
   }

   public void parse(String xml) throws CodedException {
      reset();

      IcalReader r = new IcalReader(this, new Object());
      r.parse(xml, true);

      // load this element from the parsed root, then add its children
      XmlNode c = r.root;
      load(r, c, false);

      // Each child of the parsed root is wrapped as a plain XmlElement and added in document
      // order.
      c = c.firstChild();
      while (c != null) {
         XmlElement item = new XmlElement(r, c, true);
         if (item != null)
            add(item);
         c = c.nextSibling();
      }

      // Caching the input and clearing dirty makes getXml return exactly the parsed text until
      // some change marks the item dirty again.
      this.xml = xml;
      dirty = false;
   }

   // Getters

   /** The author of the item. */
   public String getAuthor() throws CodedException {
      return getProperty("author");
   }

   /** The category this item belongs to, if any. */
   public String getCategory() throws CodedException {
      return getProperty("category");
   }

   /** The domain of the category. */
   public String getCategoryDomain() throws CodedException {
      return getProperty("category@domain");
   }

   public String getComments() throws CodedException {
      return getProperty("comments");
   }

   /** The description for this item. */
   public String getDescription() throws CodedException {
      return getProperty("description");
   }

   /** The length attribute of the enclosure. */
   public String getEnclosureLength() throws CodedException {
      return getProperty("enclosure@length");
   }

   /** The type attribute of the enclosure. */
   public String getEnclosureType() throws CodedException {
      return getProperty("enclosure@type");
   }

   /** The URL attribute of the enclosure. */
   public String getEnclosureUrl() throws CodedException {
      return getProperty("enclosure@url");
   }

   /** The guid of the item. */
   public String getGuid() throws CodedException {
      return getProperty("guid");
   }

   /** Whether the guid is a permalink; read from the guid's isPermaLink attribute when present. */
   public boolean isPermaLink() throws CodedException {
      // A non-empty isPermaLink attribute overrides the stored flag and updates it. Any value
      // other than "true", such as "True" or "yes", counts as false.
      if (getProperty("guid@isPermaLink").length() > 0)
         permaLink = getProperty("guid@isPermaLink").equals("true");
      return permaLink;
   }

   public String getLink() throws CodedException {
      return getProperty("link");
   }

   public String getPubDate() throws CodedException {
      return getProperty("pubDate");
   }

   public String getSource() throws CodedException {
      return getProperty("source");
   }

   public String getSourceUrl() throws CodedException {
      return getProperty("source@url");
   }

   public String getTitle() throws CodedException {
      return getProperty("title");
   }

   // Setters

   public void setAuthor(String author) throws CodedException {
      setProperty("author", author);
   }

   public void setCategory(String category) throws CodedException {
      setProperty("category", category);
   }

   public void setCategoryDomain(String domain) throws CodedException {
      setProperty("category@domain", domain);
   }

   public void setComments(String comments) throws CodedException {
      setProperty("comments", comments);
   }

   public void setDescription(String description) throws CodedException {
      setProperty("description", description);
   }

   public void setEnclosureLength(String length) throws CodedException {
      setProperty("enclosure@length", length);
   }

   public void setEnclosureType(String type) throws CodedException {
      setProperty("enclosure@type", type);
   }

   public void setEnclosureUrl(String url) throws CodedException {
      setProperty("enclosure@url", url);
   }

   public void setGuid(String guid) throws CodedException {
      setProperty("guid", guid);
      // An empty guid also empties the attribute, so an item without a guid carries no permalink
      // value. Otherwise the stored flag is written as "true" or "false".
      if (guid.length() == 0)
         setProperty("guid@isPermaLink", "");
      else
         setProperty("guid@isPermaLink", permaLink ? "true" : "false");
   }

   public void setPermaLink(boolean isPermaLink) throws CodedException {
       permaLink = isPermaLink;
       // The attribute is written only when a guid exists. Otherwise the flag is only remembered,
       // and setGuid applies it later.
       if (getGuid().length() > 0)
          setProperty("guid@isPermaLink", isPermaLink ? "true" : "false");
   }

   public void setLink(String link) throws CodedException {
      setProperty("link", link);
   }

   public void setPubDate(String pubDate) throws CodedException {
      setProperty("pubDate", pubDate);
   }

   public void setSource(String source) throws CodedException {
      setProperty("source", source);
   }

   public void setSourceUrl(String sourceUrl) throws CodedException {
      setProperty("source@url", sourceUrl);
   }

   public void setTitle(String title) throws CodedException {
      setProperty("title", title);
   }

   public void setContent(String content) {
      // content is not a property, so setting it must mark the item dirty for getXml to serialize
      // again.
      this.content = content;
      dirty = true;
   }

   @Override
   public Object clone() {
      // The copy starts from the no-argument constructor and then receives each child: cloned when
      // it is Cloneable, shared otherwise. The content string is copied last.
      RssItem copy = new RssItem();
      for (int x = 0; x < this.size(); x++)
      	 if (elementAt(x) instanceof Cloneable)
            copy.add(((XmlElement)elementAt(x)).clone());
      	 else
            copy.add(elementAt(x));
      copy.setContent(content);

      return copy;
   }

   @Override
   public void appendXml(StringBuffer sb) {
      super.appendXml(sb);

      // Content is appended verbatim, with no escaping, followed by CRLF, and only when it is
      // non-empty.
      if (content.length() > 0)
         sb.append(content + "\r\n");
   }
}
