/*
 * Turns a wildcard pattern into a regex: * spans anything, -*- spans one path segment, slashes at
 * either end and a query string are optional; e.g. items/-*-/details matches /items/42/details?x=1
 * but not /items/4/2/details.
 */
package org.talnonix.rest.client.cache;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class URLResourceComparator implements ResourceComparator {

    private Pattern pattern;

    public URLResourceComparator(String urlPattern) {
        urlPattern = StringUtils.replace(urlPattern, "*", ".*");
        urlPattern = "^(/)?" + StringUtils.replace(urlPattern, "-.*-", "(?:(?!/).)*?") + "(/)?(\\?.*)?$";
        pattern = Pattern.compile(urlPattern);
    }

    @Override
    public boolean match(String urlAddress) {
        return pattern.matcher(urlAddress).matches();
    }

}
