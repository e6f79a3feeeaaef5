/*
 * Holds an attribute's key, namespace URI, prefix and value, with name matching that can include
 * the prefix and a string form of prefix:key="value".
 */
package GarnoRio;

/**
 * Named attribute with an optional namespace and prefix.
 */
public class OAuthParameter extends AttributeBase
{

    String key;

    String namespaceUri;

    String prefix;

    String value;

    public OAuthParameter(
            String key,
            String namespaceUri,
            String prefix,
            String value)
    {
        this.key = key;
        this.namespaceUri = namespaceUri;
        this.prefix = prefix;
        this.value = value;
    }

    /**
     * The no-argument form uses empty strings, so matchesName, equals and toString never meet null
     * fields from it.
     */
    public OAuthParameter()
    {
        key = "";
        namespaceUri = "";
        prefix = "";
        value = "";
    }

    public String getKey()
    {
        return key;
    }

    public String getNamespaceUri()
    {
        return namespaceUri;
    }

    public String getName()
    {
        return key;
    }

    public String getNamespace()
    {
        return namespaceUri;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getValue()
    {
        return value;
    }

    public boolean matchesName(String name)
    {
        // A colon after the first character marks a qualified name: 'oauth:token' matches prefix
        // oauth with key token, while 'token' matches the key alone, whatever the prefix.
        if (name.indexOf(":") > 0)
        {
            return name.equals(prefix + ":" + key);
        }
        else
        {
            return name.equals(key);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof String)
        {
            return matchesName((String) obj);
        }
        else if (obj instanceof OAuthParameter)
        {
            OAuthParameter other = (OAuthParameter) obj;

            // Two parameters are equal when their namespace URI and key match; prefix and value
            // are ignored.
            return namespaceUri.equals(other.namespaceUri) &&
                    key.equals(other.key);
        }
        else
        {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (prefix.length() > 0)
        {
            sb.append(prefix + ":");
        }

        // A double quote in the value switches to single quotes: value a"b prints as key='a"b'.
        int quoteChar = value.indexOf("\"") > 0 ? '\'' : '\"';
        sb.append(key + "=" + (char) quoteChar + value + (char) quoteChar);

        return sb.toString();
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return super.clone();
    }
}
