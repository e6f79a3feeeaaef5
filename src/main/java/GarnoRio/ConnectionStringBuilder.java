/*
 * Builds a full connection string by laying the caller's settings over a fixed table of defaults,
 * then serializing the result as key=value pairs joined by semicolons. Keys are lower-cased both
 * in the defaults and in the overrides. As a result, a setting given in any case replaces its
 * default instead of appearing twice.
 */
package GarnoRio;

import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionStringBuilder {
    // Merges the given connection string over the default properties.
    static String buildConnectionString(String connectionString) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Defaults are keyed by lower-cased names, and defaults with empty values are still
        // emitted, as pairs such as proxyport=.
        Hashtable properties = new Hashtable<>();
        properties.put("AutoCache".toLowerCase(), "false");
        properties.put("CacheConnection".toLowerCase(), "");
        properties.put("CacheDriver".toLowerCase(), "");
        properties.put("CacheLocation".toLowerCase(), "");
        properties.put("CacheMetadata".toLowerCase(), "false");
        properties.put("CompanyName".toLowerCase(), "");
        properties.put("FirewallPassword".toLowerCase(), "");
        properties.put("FirewallPort".toLowerCase(), "");
        properties.put("FirewallServer".toLowerCase(), "");
        properties.put("FirewallType".toLowerCase(), "NONE");
        properties.put("FirewallUser".toLowerCase(), "");
        properties.put("InitiateOAuth".toLowerCase(), "OFF");
        properties.put("Location".toLowerCase(), "");
        properties.put("Logfile".toLowerCase(), "");
        properties.put("MaxLogFileSize".toLowerCase(), "");
        properties.put("OAuthAccessToken".toLowerCase(), "");
        properties.put("OAuthAccessTokenSecret".toLowerCase(), "");
        properties.put("OAuthClientId".toLowerCase(), "");
        properties.put("OAuthClientSecret".toLowerCase(), "");
        properties.put("OAuthSettingsLocation".toLowerCase(),
                "%APPDATA%\\ExampleSoft\\FreshBooks Data Provider\\OAuthSettings.txt");
        properties.put("Offline".toLowerCase(), "false");
        properties.put("Other".toLowerCase(), "");
        properties.put("ProxyAuthScheme".toLowerCase(), "");
        properties.put("ProxyAutoDetect".toLowerCase(), "True");
        properties.put("ProxyPassword".toLowerCase(), "");
        properties.put("ProxyPort".toLowerCase(), "");
        properties.put("ProxyServer".toLowerCase(), "");
        properties.put("ProxySSLType".toLowerCase(), "");
        properties.put("ProxyUser".toLowerCase(), "");
        properties.put("PseudoColumns".toLowerCase(), "");
        properties.put("QueryCache".toLowerCase(), "");
        properties.put("Readonly".toLowerCase(), "false");
        properties.put("RTK".toLowerCase(), "");
        properties.put("SSLCert".toLowerCase(), "");
        properties.put("Tables".toLowerCase(), "");
        properties.put("Timeout".toLowerCase(), "60");
        properties.put("Token".toLowerCase(), "");
        properties.put("Verbosity".toLowerCase(), "1");
        // Overrides may add keys that are absent from the defaults, and those are emitted as well.
        // For example, Timeout=30 in the input replaces the default timeout=60.
        Hashtable overrides = ParameterResolver.parseConnectionString(connectionString);
        Enumeration overrideKeys = overrides.keys();
        while (overrideKeys.hasMoreElements()) {
            String key = (String) overrideKeys.nextElement();
            String value = (String) overrides.get(key);
            properties.put(key.toLowerCase(), value);
        }
        // Hashtable enumeration order is not defined, so the order of pairs in the output can
        // differ from insertion order; consumers must not rely on position.
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) properties.get(key);
            // The separator goes before every pair except the first, so the output has no leading
            // or trailing semicolon.
            if (builder.length() > 0) {
                builder.append(";");
            }
            // Keys come out lower-cased, and values are written as is, with no quoting or
            // escaping.
            builder.append(key).append("=").append(value);
        }
        return builder.toString();
    }
}
