/**
 * Splits a text at one delimiter character. Empty tokens count, so n delimiters give n + 1
 * tokens; nextToken past the last token returns "".
 */
class LineTokenizer {
    private final String text;
    private final char delimiter;
    private int position = 0;

    LineTokenizer(String text, char delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    int countTokens() {
        if (!hasMoreTokens())
            return 0;
        int count = 1;
        for (int i = position; i < text.length(); i++)
            if (text.charAt(i) == delimiter)
                count++;
        return count;
    }

    boolean hasMoreTokens() {
        return position <= text.length();
    }

    String nextToken() {
        if (!hasMoreTokens())
            return "";
        int end = text.indexOf(delimiter, position);
        if (end < 0)
            end = text.length();
        String token = text.substring(position, end);
        position = end + 1;
        return token;
    }
}
