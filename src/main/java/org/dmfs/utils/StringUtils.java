package org.dmfs.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class StringUtils
{
    /**
     * Returns the first index at or after start whose character is one of chars. Returns -1 if
     * there is none, or if s is null or empty. start must not be negative.
     */
    public static int indexOfAny(String s, int start, char... chars)
    {
        if (TextUtils.isEmpty(s))
        {
            return -1;
        }
        int length = s.length();
        String possible = new String(chars);
        while (start < length)
        {
            if (possible.indexOf(s.charAt(start)) >= 0)
            {
                return start;
            }
            start++;
        }

        return -1;
    }


    /**
     * Iterates strings twice, so it must yield the same elements both times. A null element throws
     * NullPointerException.
     */
    public static String concatAll(Iterable<String> strings)
    {
        int totalLength = 0;
        for (String s : strings)
        {
            totalLength += s.length();
        }

        if (totalLength == 0)
        {
            return "";
        }

        StringBuilder builder = new StringBuilder(totalLength);
        for (String s : strings)
        {
            builder.append(s);
        }

        return builder.toString();
    }


    /**
     * Remove quotes (") around a string, if present.
     */
    public static String unquote(String string)
    {
        if (string == null || string.length() < 2)
        {
            return string;
        }

        // The trim only affects the quote check. An unquoted string is returned untrimmed, while "
        // \"a\" " becomes a.
        String trimmed = string.trim();
        return trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"") ? trimmed.substring(1, trimmed.length() - 1) : string;
    }


    /**
     * Inserts {@code replacement} in front of every occurrence of any of {@code chars}.
     */
    public static String replaceAny(String s, char replacement, char... chars)
    {
        // Null or empty input yields "" rather than null.
        if (s == null || s.length() == 0)
        {
            return "";
        }

        int idx = 0;
        int copyFrom = 0;
        ArrayList<String> substrings = null;
        while ((idx = indexOfAny(s, idx, chars)) >= 0)
        {
            if (substrings == null)
            {
                substrings = new ArrayList<String>();
            }
            substrings.add(s.substring(copyFrom, idx));
            // The matched character starts the next piece, so the join puts replacement in front
            // of it. For example, ",a" with '\\' and ',' gives the pieces "" and ",a", which join
            // to "\\,a".
            copyFrom = idx++;
        }

        if (substrings == null)
        {
            // didn't find a single match
            return s;
        }

        substrings.add(s.substring(copyFrom));

        return TextUtils.join(String.valueOf(replacement), substrings);

    }


    /**
     * Iterates strings twice, so it must yield the same elements both times.
     */
    public static String joinWith(String separator, Iterable<String> strings)
    {
        int totalLength = 0;
        int numElements = 0;
        for (CharSequence s : strings)
        {
            totalLength += s.length();
            numElements++;
        }

        // Only empty elements means no separators either. For example, ["", ""] joined with ","
        // gives "", not ",".
        if (totalLength == 0)
        {
            return "";
        }

        boolean first = true;
        // Exact final length: the content plus n - 1 separators.
        StringBuilder builder = new StringBuilder(totalLength + (numElements - 1) * separator.length());
        for (CharSequence s : strings)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                builder.append(separator);
            }
            builder.append(s);
        }

        return builder.toString();
    }


    /**
     * Create String with hexadecimal representation of each byte. Each byte is converted into 2 hex characters.
     *
     * @param separator
     *         The separator to place between adjacent bytes. To ensure correspondence between substrings and the array of bytes, an empty String
     *         must be used.
     * @param bytes
     *         The array of bytes to convert
     *
     * @return A String object of hexadecimal characters
     */
    public static String toHex(String separator, byte[] bytes)
    {
        final ArrayList<String> list = new ArrayList<String>();

        if (bytes != null)
        {
            for (int each : bytes)
            {
                // The byte is sign-extended, so -1 becomes "ffffffff", and only the last two
                // characters are kept. The "0" prefix pads small values, so 0x0a becomes "0a".
                String hex = "0" + Integer.toHexString(each);
                int length = hex.length();
                list.add(hex.substring(length - 2, length));
            }
        }

        return TextUtils.join(separator, list);
    }


    /**
     * Join a list of strings separated by {@code separator}.
     */
    public static String joinAll(String separator, String... strings)
    {
        // Initial capacity assumes about four characters per element. A null element is appended
        // as "null".
        StringBuilder builder = new StringBuilder(strings.length * (4 + separator.length()));
        boolean first = true;
        for (String str : strings)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                builder.append(separator);
            }
            builder.append(str);
        }

        return builder.toString();
    }


    /**
     * Encode a X509 certificate into a string (the inverse of {@link #decodeCertificate(String)}
     *
     * @param certificate
     *         The {@link X509Certificate} to encode.
     *
     * @return a String or {@code null} if the certificate could not be encoded.
     */
    public static String encodeCertificate(X509Certificate certificate)
    {
        try
        {
            // Base64.DEFAULT inserts line breaks. decodeCertificate decodes with the same flag.
            return Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT);
        }
        catch (CertificateEncodingException e)
        {
            return null;
        }
    }


    /**
     * Join a selected set of elements from {@code strings} by {@code separator}.
     *
     * @param strings
     *         The list of strings to join
     * @param separator
     *         The separator to use
     * @param indexes
     *         The indexes of elements to include,
     *
     * @return A {@link String} with the selected elements. May return {@code null}.
     */
    public static String joinIndexed(String[] strings, String separator, int... indexes)
    {
        // Null or empty input gives null. If no index is in range, the result is "" instead.
        if (strings == null || indexes == null || strings.length == 0 || indexes.length == 0)
        {
            return null;
        }

        boolean first = true;
        StringBuilder result = new StringBuilder();
        int length = strings.length;

        // Output follows the order of indexes. Duplicate indexes repeat an element, and
        // out-of-range indexes are skipped.
        for (int i : indexes)
        {
            if (i >= 0 && i < length)
            {
                if (!first)
                {
                    result.append(separator);
                }
                result.append(strings[i]);
                first = false;
            }
        }

        return result.toString();
    }


    /**
     * Make all elements of the set upper case.
     *
     * @param values
     *         The set whose elements should be uppercased. This parameter is modified and reused in the return value.
     *
     * @return The same set (unless the argument is {@code null}) with the modification.
     */
    public static Set<String> toUpperCaseAll(Set<String> values)
    {
        if (values == null)
        {
            return null;
        }

        // Copies to an array first so that the set is not modified while it is being iterated.
        // Strings that differ only in case merge into one element.
        String[] wordsArray = values.toArray(new String[values.size()]);
        for (String word : wordsArray)
        {
            values.remove(word);
            values.add(word.toUpperCase());
        }

        return values;
    }


    public static Set<String> setOf(String... values)
    {
        // Duplicate arguments collapse into one element.
        return new HashSet<String>(Arrays.asList(values));
    }


    /**
     * Find out whether the character at {@code position} is an escaped character or not. A character is considered escaped if the preceding character is a
     * backslash ('\\' character) AND the character is not escaped itself. Examples:
     * <ul>
     * <li>\( -> "(" is escaped ("a\(b" -> "a(b")</li>
     * <li>\\( -> "(" is not escaped because the backslash itself is escaped ("a\\(b" -> "a\(b").</li>
     * <li>\\\( -> "(" is escaped again because the preceding backslash is escaped.</li>
     * </ul>
     * Many parameters accept lists of values separated by commas. Within one value a comma can be escaped by prefixing it with a backslash (preventing the
     * comma from being interpreted as a separator). This means that a comma is only interrupting a value if it's not escaped itself. Therefore, to find out if
     * a comma interrupts the current value we have to find whether the comma is escaped. In addition we have to take escaped backslashes into account.
     *
     * @param value
     *         The string to check for escaped characters.
     * @param position
     *         The position to check for escaping.
     *
     * @return Indicates whether the character at {@code position} is escaped or not.
     */
    public static boolean isEscaped(String value, int position)
    {
        int escapeCount = 0;
        int otherOffset = position - 1;

        while (otherOffset >= 0 && value.charAt(otherOffset) == '\\')
        {
            otherOffset--;
        }

        // escapeCount is the number of preceding backslashes plus one. For example, "a\\(" at
        // position 2 gives 2 (escaped), and position 0 gives 1 (not escaped).
        escapeCount = position - otherOffset;

        if (escapeCount % 2 == 0)
        {
            return true;
        }

        return false;

    }


    /**
     * Convenience method to calculate the digest of a string. See {@link #digest(String, byte[])} for details.
     */
    public static byte[] digestUtf8(String algorithm, String string)
    {
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        return digest(algorithm, string.getBytes());
    }


    /**
     * Decode a certificate that was encoded by calling {@link Certificate#getEncoded()} on the certificate and then apply Base64 encoding (the inverse of
     * {@link #encodeCertificate(X509Certificate)}).
     *
     * @param certificate
     *         The encoded certificate.
     *
     * @return The {@link Certificate} or {@code null} if {@code certificate} was {@code null} or if it could not be decoded.
     */
    public static X509Certificate decodeCertificate(String certificate)
    {
        if (certificate == null)
        {
            return null;
        }

        try
        {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(certificate, Base64.DEFAULT)));
        }
        catch (CertificateException e)
        {
            return null;
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }


    /**
     * Split a string into substrings by a given delimiter taking escaping into account (see {@link #isEscaped(String, int)}). This method <u>doesn't</u>
     * remove empty substrings, however the returned substrings are <u>not</u> unescaped.
     *
     * @param s
     *         The string to split.
     * @param delimiter
     *         The delimiter to split {@code s}.
     *
     * @return An {@link ArrayList} with the substrings.
     */
    public static ArrayList<String> splitUnescaped(String s, String delimiter)
    {
        ArrayList<String> substrings = new ArrayList<String>();
        int idx;
        int searchFrom = 0;
        int copyFrom = 0;

        while ((idx = s.indexOf(delimiter, searchFrom)) >= 0)
        {
            // A match right at searchFrom directly follows the previous delimiter, or is at the
            // start of s, so no backslash can precede it. For example, "a,b\\,c" splits into "a"
            // and "b\\,c".
            if (idx == searchFrom || !isEscaped(s, idx))
            {
                substrings.add(s.substring(copyFrom, idx));
                // Skips exactly one character past the match, so delimiter is expected to be a
                // single character.
                copyFrom = idx + 1;
            }
            searchFrom = idx + 1;
        }
        substrings.add(s.substring(copyFrom));

        return substrings;
    }


    /**
     * Calculate a digest using the named algorithm for a given {@code byte[]}.
     *
     * @param algorithm
     *         The name of the digest algorithm to use.
     * @param data
     *         The input data for which to calculate the digest.
     *
     * @return The calculated digest as bytes or {@code null} if the digest could not be calculated for any reason.
     */
    public static byte[] digest(String algorithm, byte[] data)
    {

        try
        {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);

            return digest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Only an unknown algorithm yields null.
            return null;
        }
    }


    /**
     * Remove all occurrences of a substring from a string.
     *
     * @param string
     *         The string to process
     * @param toRemove
     *         The string to remove
     *
     * @return A new {@link String} not containing {@code toRemove}
     */
    public static String removeAll(String string, String toRemove)
    {

        // An empty toRemove would never advance the search below.
        if (string == null || toRemove.length() == 0)
        {
            return string;
        }

        if (string.length() == 1 && !string.equals(toRemove))
        {
            return string;
        }

        int pos = 0;
        int newPos = 0;

        // avoid creating a new string if not needed

        StringBuilder result = new StringBuilder(string.length());
        while ((pos = string.indexOf(toRemove, pos)) >= 0)
        {
            result.append(string.substring(newPos, pos));
            pos += toRemove.length();
            newPos = pos;
        }

        // newPos stays 0 only when no match was found, so the original instance is returned.
        if (newPos == 0)
        {
            return string;
        }

        result.append(string.substring(newPos));
        return result.toString();
    }
}
