package com.obvivio.ajax.util;

/**
 * Helpers for HTTP header values.
 */
public class HttpUtils
{
  /**
   * Gets the charset parameter of a content type ("text/html; charset=UTF-8" gives "UTF-8"), or
   * null when there is none.
   */
  public static String extractCharset(String contentType)
  {
    if (contentType == null) {
      return null;
    }
    String parts[] = contentType.split(";");
    // Starts at 1 because the first part is the media type itself.
    for (int i = 1; i < parts.length; i++) {
      String part = parts[i].trim();
      if (part.toLowerCase().startsWith("charset=")) {
        String charset = part.substring("charset=".length()).trim();
        // Surrounding quotes are stripped: charset="utf-8" gives utf-8, while a lone quote stays.
        if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1) {
          charset = charset.substring(1, charset.length() - 1);
        }
        // "charset=" with no value gives null.
        return charset.length() > 0 ? charset : null;
      }
    }
    return null;
  }
}
