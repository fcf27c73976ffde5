/*
 * Reads decimal numbers, and blank-separated lists of them, directly from a Reader, stopping at a
 * space, '%', '&' or end of input and leaving the reader on that terminator. Positioning relies on
 * mark and reset: a mark sits at the number's start, the parser reads ahead to find its end, then
 * resets and skips exactly the consumed characters, so the Reader must support marking. The array
 * parsers first check for the literal null and count the elements with countElements, which
 * rewinds to the list start. They then alternate skipBlanks with the single-number parser, where a
 * blank is a space or "%20". Doubles take a fast exact path and fall back to Double.parseDouble
 * for anything that path cannot handle.
 */
package COM.garveren.WEBSERVICE;

import java.io.IOException;
import java.io.Reader;

/**
@brief Parses numbers

Parses integers, doubles and blank-separated arrays of them from a Reader.
*/

final class NumberParser
{
    // skips all characters, leaving the reader on the first character that is not part of the number.

    private static double parseDoublePrimitiveFallback(Reader r) throws NumberFormatException, IOException
    {
        // Collects the characters up to the terminator and hands them to Double.parseDouble, so
        // forms the fast path rejects, such as exponents, are accepted here. No mark is set here:
        // the caller must have marked the number's start, so that the reset and skip below leave
        // the reader on the terminator.
        char[] ch = new char[1024];

        int c;
        int strLen = 0;

        boolean loop=true;
        while (loop)
        {
            switch (c = r.read())
            {
            case -1:
            case ' ':
            case '%':
            case '&':
                loop=false;
                break;
            default:
                ch[strLen++] = (char)c;
            }
        }
        // An empty token, such as '&' straight away, fails here rather than inside
        // Double.parseDouble.
        if (strLen == 0) throw new NumberFormatException("fallback double parsing failed to fill char buffer");

        r.reset();
        r.skip(strLen);

        String str = new String(ch, 0, strLen);
        return Double.parseDouble(str);
    }


    private static double parseDoublePrimitive(Reader r) throws NumberFormatException, IOException
    {
        // count starts at 1 for the character read as signChar and is kept equal to the number of
        // characters read, the terminator included; the final skip of count - 1 therefore stops on
        // the terminator.
        int count = 1;

        r.mark(256);
        
        long decimalPart=0;
        int digitCount = 0;

        int signChar = r.read();

        if (signChar == -1)
            throw new NumberFormatException("character sequence not a double");

        int c;
        try
        {
            if (signChar == '-')
            {
                count++;
                c = r.read();
            }
            else
                c = signChar;

            // The first character after an optional '-' must be a digit, so ".5" or "+1" reach the
            // fallback through the catch below.
            long integerPart = c - '0';

            if (integerPart < 0l || integerPart > 9l)
                throw new NumberFormatException("integer part parsing unexpected '"+(char)c+"'");

            c = r.read();
            count++;

            boolean loop = true;
            while (loop)
            {
                switch (c)
                {
                case -1:
                case ' ':
                case '%':
                case '&':
                    loop=false;
                    break;
                case '.':
                    count++;
                    digitCount++;
                    decimalPart = r.read() - '0';

                    if (decimalPart < 0l || decimalPart > 9l)
                        throw new NumberFormatException("decimal part parsing unexpected '"+(char)c+"'");
                    while (loop)
                    {
                        count++;
                        switch (c = r.read())
                        {
                        case -1:
                        case ' ':
                        case '%':
                        case '&':
                            loop=false;
                            break;
                        default:
                            int val = c - '0';
                            if (val >= 0 && val <= 9)
                            {
                                // (x << 3) + (x << 1) is x * 10, appending one digit.
                                decimalPart = (decimalPart << 3) + (decimalPart << 1) + val;
                                digitCount++;
                            }
                            else
                                throw new NumberFormatException("decimal part parsing unexpected '"+(char)c+"'");
                        }
                    }

                    break;
                default:
                    int val = c - '0';
                    if (val >= 0 && val <= 9)
                    {
                        integerPart = (integerPart << 3) + (integerPart << 1) + val;
                        count++;
                        c = r.read();
                    }
                    else
                        throw new NumberFormatException("integer part parsing unexpected '"+(char)c+"'");
                }
            }

            // Example: "3.25" gives integerPart 3, decimalPart 25 and digitCount 2, so 325 / 100.
            // More than 15 decimal digits, or a scaled value of 2^53 or more, takes the fallback.
            double result = (double)integerPart;

            if (digitCount != 0) // most numbers don't have digits after the ciphers.
            {
                long scale = 1;
                // Capping the loop at 16 keeps scale within a long, at most 10^16. Any digitCount
                // above 15 takes the fallback in the next test, so an overflowed decimalPart is
                // never used.
                for (int i = 0; i < digitCount && i < 16; i++)
                    scale *= 10;
                if (digitCount > 15 || integerPart > ((1L << 53) - 1 - decimalPart) / scale)
                {
                    r.reset();
                    return parseDoublePrimitiveFallback(r);
                }
                // Both operands are exact doubles below 2^53, so this single division gives the
                // correctly rounded value; "-0.5" gives 5 / 10 = 0.5, negated below.
                result = (double)(integerPart * scale + decimalPart) / (double)scale;
            }

            if (signChar == '-') result = -result;             
            r.reset();
            r.skip(count - 1);
            return result;
        }
        catch(Exception parsingFailed)
        {
            // Any exception on the fast path, including the NumberFormatExceptions thrown above,
            // prints a stack trace and retries from the marked start with Double.parseDouble,
            // which throws if the text really is not a number.
            parsingFailed.printStackTrace();
            r.reset();
            return parseDoublePrimitiveFallback(r);
        }
    }

    /**
     * The fast path is not used here; only parseDoubleArray calls parseDoublePrimitive.
     */
    public static Double parseDouble(Reader r) throws NumberFormatException, IOException
    {
        r.mark(256);
        return parseDoublePrimitiveFallback(r);    
    }

    public static Integer parseInteger(Reader r) throws IOException, NumberFormatException
    {
        return Integer.valueOf(parseIntegerPrimitive(r));
    }

    public static Number parseNumber(Reader r) throws IOException, NumberFormatException
    {
        return Integer.valueOf(parseIntegerPrimitive(r));
    }

    /**
     * count equals the characters consumed before the terminator, sign included, so the reset and
     * skip leave the reader on the terminator. Example: "-5&" reads '-', '5' and '&', count is 2,
     * and the reader ends on '&'.
     */
    public static int parseIntegerPrimitive(Reader r) throws IOException, NumberFormatException
    {
        int count = 0;
        int result = 0;

        r.mark(10);

        int signChar = r.read();

        if (signChar == -1)
            throw new NumberFormatException("character sequence not an integer");

        int c;
        if (signChar == '-')
        {
            count++;
            c = r.read();
        }
        else
            c = signChar;

        result = c - '0';

        if (result < 0 || result > 9)
            throw new NumberFormatException("character sequence not an integer");

        c = r.read();
        int val;

        count++;

        while (true)
        {
            switch (c)
            {
            case -1:
            case ' ':
            case '%':
            case '&':
                r.reset();
                r.skip(count);
                if (signChar == '-')
                    return -result;
                else
                    return result;
            // A fractional part is accepted only if all its digits are '0': "7.00" gives 7, while
            // "7.5" throws.
            case '.':

                // skip the rest
                count++;
                loop: 
                while (true)
                {
                    switch (c = r.read())
                    {
                    case -1:
                    case ' ':
                    case '%':
                    case '&':
                        break loop;
                    case '0':
                        count++;
                        break;
                    default:
                        throw new NumberFormatException("character sequence not an integer");
                    }
                }
                r.reset();
                r.skip(count);

                if (signChar == '-')
                    return -result;
                else
                    return result;
            default:

                val = c - '0';
                if (val >= 0 && val <= 9)
                {
                    // Checked before multiplying, against 2147483647, or 2147483648 after a '-'.
                    // "2147483648" fails since 214748364 * 10 + 8 exceeds the positive limit.
                    // "-2147483648" passes: result wraps to Integer.MIN_VALUE, which the mask
                    // reads as 2147483648 and which negation leaves unchanged.
                    if ((result & 0xFFFFFFFFL) * 10 + val > (signChar == '-' ? 2147483648L : Integer.MAX_VALUE))
                        throw new NumberFormatException("character sequence not an integer");
                    result = (result << 3) + (result << 1) + val;
                    count++;
                    c = r.read();
                }
                else
                    throw new NumberFormatException("character sequence not an integer");
            }
        }
    }

    /**
     * Counts elements by watching each change from blank to non-blank, starting as blank so the
     * first token counts; c1 and c2 hold the previous two characters to recognise "%20". It stops
     * at '&' or end of input and resets to the mark set here, so the caller reads the list from
     * its start. Example: "1%202" counts 1, then '%', '2', '0' form a blank, and the final '2'
     * counts 2. Empty input gives 0, and over 1M characters without a terminator throws.
     */
    private static int countElements(Reader r) throws IOException, NumberFormatException
    {
        r.mark(1024*1024); // 1M characters
        boolean blank = true;
        boolean possiblyBlank = false;

        int count = 0;

        int c = 0;
        int c1 = 0;
        int c2 = 0;

        for (int i=0; i<1024*1024; i++)
        {
            boolean lastBlank = blank;
            c2 = c1;
            c1 = c;
            switch (c = r.read())
            {
                case  '.':
                case '1':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                possiblyBlank = false;
                blank = false;
                break;
            case '2':
                // only part of an encoded blank ("%20") when preceded by '%'
                if (c1 == '%')
                    possiblyBlank = true;
                else
                {
                    possiblyBlank = false;
                    blank = false;
                }
                break;
            // A '%' leaves blank unchanged, so it neither starts nor ends an element until the
            // next two characters decide.
            case '%':
                possiblyBlank = true;
                break;
            case ' ':
                blank = true;
                possiblyBlank = false;
                break;
            case '&':
                r.reset();
                return count;
            case -1:
                r.reset();
                return count;
            // A '0' is non-blank unless it completes "%20".
            case '0':
                if (possiblyBlank && c1 == '2' && c2 == '%')
                    blank = true;
                else
                    blank = false;               
                possiblyBlank = false;
                break;
            default:
                possiblyBlank = false;
                blank = false;
                break;
            }
            if (lastBlank && !blank) 
                count++;
        }
        throw new NumberFormatException("number list contains too many elements");
    }

    public static int[] parseIntegerArray(Reader r) throws IOException, NumberFormatException
    {
        r.mark(4);
        // On anything other than a leading "null", the up to four characters read are given back
        // by the reset.
        if (r.read() == 'n' && r.read() == 'u' && r.read() == 'l' && r.read() == 'l')
            return null;
        r.reset();
        
        int count = countElements(r);

        // An empty list yields an empty array, not null.
        int[] result = new int[count];
        for (int i=0; i<count; i++)
        {
            // The previous number stopped on its terminator, so skipBlanks moves past the blank to
            // the next number.
            skipBlanks(r);
            result[i] = parseIntegerPrimitive(r);
        }
        return result;
    }

    public static double[] parseDoubleArray(Reader r) throws IOException, NumberFormatException
    {
        r.mark(4);
        if (r.read() == 'n' && r.read() == 'u' && r.read() == 'l' && r.read() == 'l')
            return null;
        r.reset();

        int count = countElements(r);

        double[] result = new double[count];
        for (int i=0; i<count; i++)
        {
            skipBlanks(r);
            result[i] = parseDoublePrimitive(r);
        }
        return result;
    }

    /**
     * Consumes any run of spaces and "%20" sequences, re-marking after each, so the closing reset
     * lands on the first non-blank character. That character is returned without being consumed.
     * If the first character is not a blank, or a '%' is not followed by "20", the reset goes back
     * to the last mark. The mark limit of 3 covers the three characters of "%20".
     */
    private static int skipBlanks(Reader r) throws IOException
    {
        int c = 0;
        while (true)
        {
            if ((c=r.read()) == ' ')
            {
                r.mark(3);
            }
            else if (c == '%' && r.read() == '2' && r.read() == '0')
                r.mark(3);
            else 
                break;
        }
        r.reset();
        return c;
    }
}
