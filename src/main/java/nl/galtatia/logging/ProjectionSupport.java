/*
 * Turns MRZ text, exceptions, strings and number collections into the logging data objects MRZOCR,
 * ExceptionLogItem, StringCharacteristics and Level, and supplies small helpers for optional
 * results, joining, date parsing and check digits. Callers get one shared instance from create(),
 * which a holder class builds lazily with a CodePointsQueries; that queries object does the code
 * point analysis behind fillCharacteristics and fillFromMrz. The only shared state is the final
 * queries field and the static constants. Each date parse makes its own UTC SimpleDateFormat and
 * Calendar, and the ASCII encoder is kept per thread, so no mutable formatter or encoder is shared
 * between calls. The from() path trims and splits the text, tries the one-line driving licence
 * layout first, and otherwise hands the joined lines to MRZInfo and then to fillFromMrz.
 */
package nl.galtatia.logging;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.Level;
import nl.galtatia.logging.data.MRZOCR;
import nl.galtatia.logging.data.StringCharacteristics;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.util.Utils;

import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;

public class ProjectionSupport {

    /**
     * from() splits MRZ text into lines on this separator, then removes it before the joined lines
     * go to MRZInfo.
     */
    public static final String MRZOCR_LINE_SEPARATOR = "\n";

    /**
     * Every calendar and date format here uses this zone, so parsed dates and extracted years do
     * not depend on the JVM default zone.
     */
    final static TimeZone UTC_ZONE =  TimeZone.getTimeZone("UTC");
    /** One encoder per thread: an encoder keeps state while it checks, and this support is shared. */
    final static ThreadLocal<CharsetEncoder> US_ASCII_ENCODER = ThreadLocal.withInitial(StandardCharsets.US_ASCII::newEncoder);
    /**
     * Single-element lists holding only null: passing one to removeAll strips every null from a
     * collection. toLongArray uses this one and toStringArray uses the copy.
     */
    final static Collection NULL_LIST;
    final static Collection NULL_LIST_COPY;
    /**
     * Fixed sets of accepted eye colours, genders and hair colour codes, wrapped as unmodifiable
     * when the class is initialised.
     */
    final static Set EYE_COLORS;
    final static Set GENDERS;
    final static Set HAIR_COLORS;
    
    static {
        // Each null list is built from its own ArrayList, so the two constants are separate
        // objects.
        List list = new ArrayList(1);
        list.add(null);
        NULL_LIST = Collections.unmodifiableList(list);
        
        list = new ArrayList(1);
        list.add(null);
        NULL_LIST_COPY = Collections.unmodifiableList(list);

        // The constructor argument is only a capacity hint; the set holds the seven colours listed
        // below whatever that number is.
        Set set = new HashSet(FaceImageInfo.EyeColor.values().length - 3);
        FaceImageInfo.EyeColor[] colors = new FaceImageInfo.EyeColor[] {
            FaceImageInfo.EyeColor.BLACK,
            FaceImageInfo.EyeColor.BLUE,
            FaceImageInfo.EyeColor.BROWN,
            FaceImageInfo.EyeColor.GRAY,
            FaceImageInfo.EyeColor.GREEN,
            FaceImageInfo.EyeColor.MULTI_COLORED,
            FaceImageInfo.EyeColor.PINK
        };
        EYE_COLORS = addAllUnmodifiable(set, colors);

        set = new HashSet(2);
        GENDERS = addAllUnmodifiable(set, new Gender[] {
            Gender.MALE,
            Gender.FEMALE
        });

        // The hair colours are int constants, so intSetOf boxes them into a TreeSet and iteration
        // follows ascending numeric order.
        HAIR_COLORS = Collections.unmodifiableSet(intSetOf(
            FaceImageInfo.HAIR_COLOR_BALD,
            FaceImageInfo.HAIR_COLOR_BLACK,
            FaceImageInfo.HAIR_COLOR_BLONDE,
            FaceImageInfo.HAIR_COLOR_BLUE,
            FaceImageInfo.HAIR_COLOR_BROWN,
            FaceImageInfo.HAIR_COLOR_GRAY,
            FaceImageInfo.HAIR_COLOR_GREEN,
            FaceImageInfo.HAIR_COLOR_RED,
            FaceImageInfo.HAIR_COLOR_WHITE
        ));
    }
    
    /**
     * Returns an empty set for null or no arguments; otherwise a sorted TreeSet in which
     * duplicates collapse, so intSetOf(3, 1, 3) gives {1, 3}.
     */
    final static Set intSetOf(int... values) {
        if (values == null) {
            return Collections.emptySet();
        }
        if (values.length == 0) {
            return Collections.emptySet();
        }
        Set result = new TreeSet();
        for (int v : values) {
            result.add(v);
        }
        return result;
    }

    /**
     * Returns the single instance held by InstanceHolder, which the JVM creates on first access to
     * the holder and initialises only once, even across threads.
     */
    public static ProjectionSupport create() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * java.util.logging.Level.parse accepts a known level name such as WARNING or an integer
     * string; it throws for anything else, and that becomes null here. The null check comes first
     * because parse cannot take null.
     */
    private Level parseLevel(String levelName) {
        if (levelName == null) {
            return null;
        }

        try {
            java.util.logging.Level level = java.util.logging.Level.parse(levelName);
            return this.toLevel(level);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Same as fillCharacteristics, but fills a new StringCharacteristics.
     */
    StringCharacteristics describeCharacteristics(String s) {
        return fillCharacteristics(s, new StringCharacteristics());
    }

    /**
     * Expects an eight-digit year-month-day string; birth dates and date-times both go through
     * parseDateWithPattern and differ only in pattern.
     */
    Optional parseBirthDate(String birthDateString) {
        return parseDateWithPattern(birthDateString, "yyyyMMdd");
    }

    /**
     * Expects fourteen digits: year, month, day, hour, minute, second.
     */
    Optional parseDateTime(String dateTimeString) {
        return parseDateWithPattern(dateTimeString, "yyyyMMddHHmmss");
    }

    /**
     * Package-private so tests can pass their own queries; normal callers use create().
     */
    ProjectionSupport(CodePointsQueries queries) {
        this.queries = queries;
    }

    /**
     * Both null and "" give an empty result, not true. canEncode is called on the encoder owned by
     * the current thread.
     */
    OptionalBoolean isAsciiEncodable(String s) {
        if (s == null) {
            return OptionalBoolean.empty();
        }
        if (s.isEmpty()) {
            return OptionalBoolean.empty();
        }
        return OptionalBoolean.of(US_ASCII_ENCODER.get().canEncode(s));
    }

    boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * For null or blank text the caller's instance comes back unchanged, wrapped, and is empty if
     * that instance was null. Any other input fills the given instance, or a new one, and returns
     * it.
     */
    public Optional<MRZOCR> from(String mrzText, MRZOCR resultInstance) {
        if (mrzText == null) {
            return Optional.ofNullable(resultInstance);
        }
        String trimmedMrzText = mrzText.trim();
        if (trimmedMrzText.isEmpty()) {
            return Optional.ofNullable(resultInstance);
        }
        if (resultInstance == null) {
            resultInstance = new MRZOCR();
        }
        // Splits the trimmed text. Since that text is not empty and starts with no separator,
        // lines[0] always exists.
        String[] lines = trimmedMrzText.split(MRZOCR_LINE_SEPARATOR);
        resultInstance.setMrzLineCount(lines.length);
        int lineLength = lines[0].length();
        boolean equalLength = true;
        for(String line : lines) {
            // Each line is compared with the first. The loop stops at the first mismatch, so the
            // flag is true only if all lines are equally long.
            equalLength = line.length() == lineLength;
            if(!equalLength) {
                break;
            }
        }
        // For "ABC\nDEF" the count is 2 and the length 3. With lines of 30 and 28 characters only
        // the count is set.
        if(equalLength) {
            resultInstance.setMrzLineLength(lineLength);
        }
        String firstLine = lines[0].trim();
        // A single 30-character line starting "D1" or "D<" is handled as DocumentType.EU_EDL.
        // Code, issuer and version come from fixed positions 0–1, 2–4 and 5, and no MRZ parsing
        // follows.
        if(lines.length == 1 && firstLine.length() == 30 && (firstLine.startsWith("D1") || firstLine.startsWith("D<"))) {
            resultInstance.setDocumentType(DocumentType.EU_EDL.name());
            resultInstance.setDocumentCode(firstLine.substring(0, 2));
            resultInstance.setIssuingStateOrOrganization(firstLine.substring(2, 5));
            resultInstance.setDocumentVersion(firstLine.substring(5, 6));
            return Optional.of(resultInstance);
        }
        // Removes every separator from the untrimmed text, so MRZInfo gets the lines joined into
        // one string.
        String input = mrzText.replace(MRZOCR_LINE_SEPARATOR, "");
        try {
            MRZInfo mrzInfo = new MRZInfo(input);
            return fillFromMrz(mrzInfo, resultInstance);
        } catch (IllegalArgumentException iae) {
            return Optional.of(resultInstance);
        }
    }

    /**
     * Parses with the fourteen-digit date-time pattern, not the birth date pattern. The year must
     * be strictly above 1880, so 1880 itself is rejected.
     */
    boolean isPlausibleBirthDate(String birthDateString) {
        Optional value = parseDateTime(birthDateString);
        if (!value.isPresent()) {
            return false;
        }
        Calendar cal = (Calendar) value.get();
        return cal.get(Calendar.YEAR) > 1880;
    }

    /**
     * The year is read in UTC, so near a year boundary it can differ from the year in the local
     * zone.
     */
    public OptionalInt getYearFromDate(Date ofDate) {
        if (ofDate == null) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(yearOfMillis(ofDate.getTime()));
    }

    /**
     * Unlike the two-argument overload, this one also treats a parsed year of 1880 or earlier as
     * no result.
     */
    public OptionalInt getYearOfBirth(String birthDateString) {
        Optional value = parseBirthDate(birthDateString);
        if (!value.isPresent()) {
            return OptionalInt.empty();
        }
        Calendar cal = (Calendar) value.get();
        int year = cal.get(Calendar.YEAR);
        if (year > 1880) {
            return OptionalInt.of(year);
        }
        return OptionalInt.empty();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both give
     * an empty result. A leading sign is accepted.
     */
    OptionalInt parseIntOptional(String s) {
        try {
            return OptionalInt.of(Integer.parseInt(s));
        } catch (NumberFormatException nfe) {
            return OptionalInt.empty();
        }
    }

    public boolean isNullOrEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public <E extends Enum<E>> String toName(E enumInstance) {
        if(enumInstance == null) {
            return null;
        }
        return enumInstance.name();
    }

    /**
     * Builds the model ExceptionLogItem with the level stored as text. Category, message and level
     * go through Utils.abbreviate; the stack trace is rendered through stackTraceToString with
     * 8192 passed as its limit.
     */
    Optional toExceptionLogItem(Throwable t, String category, java.util.logging.Level level) {
        if (t == null) {
            return Optional.empty();
        }

        ExceptionLogItem result = new ExceptionLogItem();
        result.setTimestamp(System.currentTimeMillis());
        result.setCategory(Utils.get().abbreviate(category));
        result.setMessage(Utils.get().abbreviate(t.getMessage()));
        if (level != null) {
            result.setLevel(Utils.get().abbreviate(level.toString()));
        }
        result.setStackTrace(Utils.get().stackTraceToString(t, 8192));
        return Optional.of(result);
    }

    /**
     * Works on a copy, so the caller's collection is left alone. The copy loses all nulls, so [a,
     * null, b] gives {"a", "b"}. A non-String element throws ClassCastException.
     */
    String[] toStringArray(Collection c) {
        if (c == null) {
            return new String[0];
        }
        List result = new ArrayList(c);
        result.removeAll(NULL_LIST_COPY);
        if (result.isEmpty()) {
            return new String[0];
        }
        String[] strings = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            strings[i] = (String) result.get(i);
        }
        return strings;
    }

    public boolean isNullOrEmpty(List<String> strings) {
        return strings == null || strings.isEmpty();
    }

    /**
     * A null or empty pattern gives an empty result before parsing. There is no lower year bound
     * here.
     */
    public OptionalInt getYearOfBirth(String dateString, String pattern) {
        if (isEmptyString(pattern)) {
            return OptionalInt.empty();
        }
        Optional value = parseDateWithPattern(dateString, pattern);
        if (!value.isPresent()) {
            return OptionalInt.empty();
        }
        Calendar cal = (Calendar) value.get();
        return OptionalInt.of(cal.get(Calendar.YEAR));
    }

    /**
     * Fills the given set and returns an unmodifiable view of it, so the caller must not keep
     * writing to the original set.
     */
    private static Set addAllUnmodifiable(Set result, Object[] values) {
        Collections.addAll(result, values);
        return Collections.unmodifiableSet(result);
    }

    /**
     * The instance is required and is returned after filling. For null only present is set to
     * false. For "" present is also false, but the queries still run, provided stringToIntArray
     * gives a result.
     */
    StringCharacteristics fillCharacteristics(String s, StringCharacteristics sc) {
        if (sc == null) {
            throw new NullPointerException("Provided StringCharacteristics should not be null");
        }
        // Null and "" both count as not present. If stringToIntArray gives nothing, only this flag is
        // set.
        sc.setPresent(!isEmptyString(s));
        if (s != null) {
            Optional q = queries.stringToIntArray(s);
            if (!q.isPresent()) {
                return sc;
            }
            int[] unicodeCodePoints = (int[]) q.get();

            // Each query result is turned into a flag with toBoolean. All of them work on the same
            // code point array.
            sc.setAllAlphaNummeric(queries.containsLetterOrDigit(unicodeCodePoints, true).toBoolean());
            sc.setAllLetterCharactersAreUpperCase(queries.isAllLetterCharactersUpperCase(unicodeCodePoints).toBoolean());
            sc.setAllMRZ(queries.isMrzCharacters(unicodeCodePoints).toBoolean());
            sc.setAllUpperLowerCaseAZ(queries.containsOnlyLetters(unicodeCodePoints, true).toBoolean());
            sc.setAllDefinedCodePoints(queries.allDefined(unicodeCodePoints).toBoolean());

            sc.setContainsMRZFiller(queries.containsFiller(unicodeCodePoints).toBoolean());
            sc.setContainsWhitespace(queries.containsWhitespace(unicodeCodePoints).toBoolean());

            // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane adds 2 to
            // this count.
            sc.setCount(s.length());
            // Block and script names are joined with a bare comma, without the space that joinInts
            // uses.
            sc.setUnicodeBlocks(joinStrings(",", queries.unicodeBlockNames(unicodeCodePoints).unwrap()).unwrap());
            sc.setUnicodeScripts(joinStrings(",", queries.unicodeScriptNames(unicodeCodePoints).unwrap()).unwrap());
            sc.setContainsAllASCII(isAsciiEncodable(s).toBoolean());
            sc.setContainsDiacritics(queries.hasDiacritics(s).toBoolean());
        }
        return sc;
    }

    /**
     * Builds a new SimpleDateFormat on each call because the format keeps mutable parse state and
     * this instance is shared. Non-lenient parsing rejects out-of-range fields such as month 13
     * instead of rolling them over.
     */
    Optional parseDateWithPattern(String dateString, String pattern) {
        if (dateString == null) {
            return Optional.empty();
        }
        Calendar cal = newUtcCalendar();
        cal.setLenient(false);
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setTimeZone(UTC_ZONE);
        dateFormat.setLenient(false);
        try {
            Date date = dateFormat.parse(dateString);
            cal.setTime(date);
            return Optional.of(cal);
        } catch (ParseException pe) {
            return Optional.empty();
        }
    }

    /**
     * Returns a new calendar each call, so callers may change it freely.
     */
    Calendar newUtcCalendar() {
        return Calendar.getInstance(UTC_ZONE);
    }

    /**
     * Joins with comma and space, so joinInts(1, 2, 3) gives "1, 2, 3".
     */
    Optional<String> joinInts(int... values) {
        return joinIntArray(", ", values);
    }

    /**
     * A null separator throws. A null or empty array, or one with only nulls and empty strings,
     * gives an empty result. With ",", ["a", null, "", "b"] gives "a,b", and a single surviving
     * item comes back with no separator.
     */
    Optional joinObjects(String separator, Object[] objects) {
        if (separator == null) {
            throw new NullPointerException("Separator should not be null");
        }
        if (objects == null) {
            return Optional.empty();
        }
        if (objects.length == 0) {
            return Optional.empty();
        }
        Optional optional = nonEmptyStrings(objects);
        if(!optional.isPresent()) {
            return Optional.empty();
        }
        final List list = (List) optional.get();
        if(list.size() == 1) {
            return Optional.ofNullable((String) list.get(0));
        }
        StringBuilder sb = new StringBuilder();
        sb.append((String) list.get(0));
        for(int i = 1; i < list.size(); i++) {
            sb.append(separator);
            sb.append((String) list.get(i));
        }
        return Optional.of(sb.toString());
    }

    /**
     * Same as toExceptionLogItem, but fills the data ExceptionLogItem and stores the level as a
     * Level object. A null level stays null.
     */
    Optional toLogItem(Throwable t, String category, java.util.logging.Level level) {
        if (t == null) {
            return Optional.empty();
        }

        nl.galtatia.logging.data.ExceptionLogItem result = new nl.galtatia.logging.data.ExceptionLogItem();
        result.setTimestamp(System.currentTimeMillis());
        result.setCategory(Utils.get().abbreviate(category));
        result.setMessage(Utils.get().abbreviate(t.getMessage()));
        result.setLevel(this.toLevel(level));
        result.setStackTrace(Utils.get().stackTraceToString(t, 8192));
        return Optional.of(result);
    }

    private int yearOfMillis(long epoch) {
        Calendar cal = newUtcCalendar();
        cal.setTimeInMillis(epoch);
        return cal.get(Calendar.YEAR);
    }

    /**
     * If either side is null the result is empty, not false. The comparison is exact and
     * case-sensitive.
     */
    OptionalBoolean stringsEqual(String s1, String s2) {
        if (s1 == null) {
            return OptionalBoolean.empty();
        }
        if (s2 == null) {
            return OptionalBoolean.empty();
        }
        return OptionalBoolean.of(s1.equals(s2));
    }

    /**
     * Safe object-to-text conversion
     *
     * @param o object reference
     * @return object's text representation
     */
    String safeToString(Object o) {
        return Objects.toString(o, "<<NULL>>");
    }

    /**
     * Accepts eight or nine characters after trimming; an eight-character value gets a leading
     * zero. Digits 0–7 are weighted 9 down to 2, the last digit is subtracted, and the total must
     * divide by 11. For "123456782": 9+16+21+24+25+24+21+16 = 156, minus 2 = 154 = 11 × 14, so
     * true.
     */
    OptionalBoolean isValidCheckDigit(String sequence) {
        if (sequence == null) {
            return OptionalBoolean.empty();
        }
        String checkStr = sequence.trim();
        if(checkStr.length() < 8 || checkStr.length() > 9) {
            return OptionalBoolean.empty();
        }
        if(checkStr.length() == 8) {
            checkStr = "0" + checkStr;
        }
        if(!parseIntOptional(checkStr).isPresent()) {
            return OptionalBoolean.empty();
        }
        int total = 0;
        for(int i = 0; i < 8; i++) {
            total += Character.getNumericValue(checkStr.charAt(i)) * (9 - i);
        }
        total -= Character.getNumericValue(checkStr.charAt(8));
        return OptionalBoolean.of(total % 11 == 0);
    }

    /**
     * Unlike toStringArray, this removes nulls from the caller's own collection. Every remaining
     * element must be a Long.
     */
    long[] toLongArray(Collection c) {
        if (c == null) {
            return new long[0];
        }
        c.removeAll(NULL_LIST);
        if(c.isEmpty()) {
            return new long[0];
        }
        long[] result = new long[c.size()];
        int index = -1;
        for(Long aLong: (Collection<Long>)c) {
            result[++index] = aLong;
        }
        return result;
    }

    /**
     * Turns each int into decimal text and joins it with joinCollection, so a null separator still
     * throws there.
     */
    Optional joinIntArray(String separator, int... input) {
        if (input == null) {
            return Optional.empty();
        }
        if (input.length == 0) {
            return Optional.empty();
        }
        List list = new ArrayList(input.length);
        for (int value : input) {
            list.add(Integer.toString(value));
        }
        return joinCollection(separator, list);
    }

    /**
     * Null gives an empty result; otherwise the items are joined with comma and space.
     */
    Optional joinCollectionItems(Collection c) {
        return c == null ? Optional.empty() : joinVarargs(", ", c.toArray());
    }

    /**
     * Checks the separator before the input, so a null separator throws even when the input is
     * null or empty.
     */
    Optional joinCollection(String separator, Collection input) {
        if (separator == null) {
            throw new NullPointerException("Separator should not be null");
        }
        if (input == null) {
            return Optional.empty();
        }
        if (input.isEmpty()) {
            return Optional.empty();
        }
        return joinVarargs(separator, input.toArray());
    }

    Optional joinVarargs(String separator, Object... objects) {
        return joinObjects(separator, objects);
    }

    Optional<String> joinStrings(String separator, String...strings) {
        return joinObjects(separator, strings);
    }

    /**
     * Drops null items and items whose toString is null or empty. The rest keep input order as
     * strings, and if none are left the result is empty.
     */
    Optional nonEmptyStrings(Object...inputStrings) {
        if (inputStrings == null) {
            return Optional.empty();
        }
        if (inputStrings.length == 0) {
            return Optional.empty();
        }
        List result = new ArrayList();
        for (Object item : inputStrings) {
            if (item == null) {
                continue;
            }

            String text = item.toString();
            if (text == null) {
                continue;
            }

            if (!text.isEmpty()) {
                result.add(text);
            }
        }
        if (result.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(result);
    }

    /**
     * Converts a model item into a new data item; see copyLogItemInto.
     */
    Optional copyLogItem(ExceptionLogItem inputItem) {
        return copyLogItemInto(inputItem, new nl.galtatia.logging.data.ExceptionLogItem());
    }

    /**
     * If either argument is null the result is empty and nothing is written. Category and
     * timestamp are copied as they are. The level text is parsed, and unparseable text becomes
     * null. Message and stack trace are abbreviated, the trace with 8192 as its limit.
     */
    Optional copyLogItemInto(ExceptionLogItem inputItem,
            nl.galtatia.logging.data.ExceptionLogItem resultInstance) {
        if (inputItem == null) {
            return Optional.empty();
        }
        if (resultInstance == null) {
            return Optional.empty();
        }
        resultInstance.setCategory(inputItem.getCategory());
        resultInstance.setLevel(parseLevel(inputItem.getLevel()));
        resultInstance.setMessage(Utils.get().abbreviate(inputItem.getMessage()));
        resultInstance.setStackTrace(Utils.get().abbreviate(inputItem.getStackTrace(), 8192));
        resultInstance.setTimestamp(inputItem.getTimestamp());
        return Optional.of(resultInstance);
    }

    /**
     * Copies the name, integer value and resource bundle name into the logging model's Level,
     * without keeping the JDK object.
     */
    private Level toLevel(java.util.logging.Level level) {
        if (level == null) {
            return null;
        }

        Level result = new Level();
        result.setName(level.getName());
        result.setValue(level.intValue());
        result.setResourceBundleName(level.getResourceBundleName());
        return result;
    }

    /**
     * Skips nulls and merges duplicates through a HashSet, then sorts, so [5, null, 2, 5] gives
     * {2, 5}. All elements must be Short.
     */
    Optional shortListToInts(List items) {
        if (items == null) {
            return Optional.empty();
        }

        if (items.isEmpty()) {
            return Optional.empty();
        }

        Set uniqueResult = new HashSet(items.size());
        for (Short tag : (List<Short>)items) {
            if (tag == null) {
                continue;
            }
            uniqueResult.add(tag);
        }

        if (uniqueResult.isEmpty()) {
            return Optional.empty();
        }

        return sortedIntArray(uniqueResult);
    }

    /**
     * Every element must be a non-null Short. Each one is widened to int before the ascending
     * sort.
     */
    Optional sortedIntArray(Set values) {
        int[] result = new int[values.size()];
        int index = -1;
        for (Short s : (Set<Short>)values) {
            result[++index] = s;
        }
        Arrays.sort(result);
        return Optional.of(result);
    }

    /**
     * msg is used as a format string with the value as its one argument, so "bad length %s" with
     * -1 gives "bad length -1". With a null msg the message is just the number.
     */
    void checkNonNegative(int input, String msg) {
        if (input < 0) {
            String formatStr = msg == null ? "%s" : msg;
            throw new IllegalArgumentException(String.format(formatStr, input));
        }
    }

    /**
     * Boxes each value to Long into the caller's collection. A null collection or null values does
     * nothing.
     */
    void addAllLongs(Collection c, long...values) {
        if (c == null) {
            return;
        }
        if (values == null) {
            return;
        }
        if (values.length == 0) {
            return;
        }
        for (long value : values) {
            c.add(value);
        }
    }

    /**
     * firstValue is added after the others, so longArrayOf(1, 2, 3) gives {2, 3, 1}.
     */
    long[] longArrayOf(long firstValue, long...more) {
        List aux;
        if (more == null) {
            aux = new ArrayList(1);
        } else {
            aux = new ArrayList(more.length + 1);
        }
        if (more != null) {
            addAllLongs(aux, more);
        }
        aux.add(firstValue);
        return toLongArray(aux);
    }

    /**
     * Adds the non-null values to the caller's container, sorts the whole container in place, then
     * returns it. Anything already in it is sorted too. A null container gives an empty result.
     */
    Optional<List<Integer>> sortedIntegers(Collection values, List container) {
        if (values == null) {
            return Optional.empty();
        }
        if (values.isEmpty()) {
            return Optional.empty();
        }
        if (container == null) {
            return Optional.empty();
        }
        for (Integer value : (Collection<Integer>) values) {
            if (value == null) {
                continue;
            }
            container.add(value);
        }
        if (container.isEmpty()) {
            return Optional.empty();
        }
        Collections.sort(container);
        return Optional.of(container);
    }

    /**
     * Returns a new format each call. In UTC the zzz field prints a zone abbreviation after the
     * milliseconds.
     */
    SimpleDateFormat createIsoDateFormat() {
        SimpleDateFormat result = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz");
        result.setTimeZone(UTC_ZONE);
        return result;
    }

    /**
     * Compares the MRZ nationality with the issuing state. If either is null the result is empty.
     */
    OptionalBoolean nationalityMatchesIssuer(MRZInfo input) {
        if (input == null) {
            return OptionalBoolean.empty();
        }

        return stringsEqual(input.getNationality(), input.getIssuingState());
    }

    /**
     * instance must not be null. The first two characters of the filtered birth date become the
     * year of birth. Identifier counts are the lengths after filterString. The capture flags
     * always record OCR, not QR or manual entry.
     */
    Optional fillFromMrz(MRZInfo mrzInfo, MRZOCR instance) {
        instance.setDocumentCode(mrzInfo.getDocumentCode());
            String birthDateShort = queries.filterString(false, mrzInfo.getDateOfBirth()).unwrap();
            instance.setDateOfBirthPresent(!isEmptyString(birthDateShort));
            if(!isEmptyString(birthDateShort) && birthDateShort.length() >= 2) {
                instance.setYearOfBirth(birthDateShort.substring(0, 2));
            }
            instance.setGenderPresent(mrzInfo.getGender() != null);
            instance.setIssuingStateOrOrganizationEqualsNationality(nationalityMatchesIssuer(mrzInfo).toBoolean());
            instance.setIssuingStateOrOrganization(mrzInfo.getIssuingState());
            instance.setDateOfExpiry(mrzInfo.getDateOfExpiry());
            instance.setNationalityPresent(!isEmptyString(queries.filterString(true, mrzInfo.getNationality()).unwrap()));
            instance.setOptionalData1Present(!isEmptyString(queries.filterString(true, mrzInfo.getOptionalData1()).unwrap()));
            instance.setOptionalData2Present(!isEmptyString(queries.filterString(true, mrzInfo.getOptionalData2()).unwrap()));
            String primaryIdentifier = queries.filterString(true, mrzInfo.getPrimaryIdentifier()).unwrap();
            if(!isEmptyString(primaryIdentifier)) {
                instance.setPrimaryIdentifierPresent(Boolean.TRUE);
                instance.setPrimaryIdentifierCount(primaryIdentifier.length());
            } else {
                instance.setPrimaryIdentifierPresent(Boolean.FALSE);
            }
            String secondaryIdentifier = queries.filterString(true, mrzInfo.getSecondaryIdentifier()).unwrap();
            if (!isEmptyString(secondaryIdentifier)) {
                instance.setSecondaryIdentifierPresent(Boolean.TRUE);
                instance.setSecondaryIdentifierCount(secondaryIdentifier.length());
            } else {
                instance.setSecondaryIdentifierPresent(Boolean.FALSE);
            }
            instance.setQrUsed(Boolean.FALSE);
            instance.setManualkeyUsed(Boolean.FALSE);
            instance.setOcrUsed(Boolean.TRUE);
            instance.setDocumentType(DocumentType.ICAO_MRTD.name());
            return Optional.of(instance);
    }

    /**
     * Gives null for null or blank input, or for a length below 1. It right-aligns the trimmed
     * text in a field of that width, then turns every space into the padding character, including
     * spaces inside the text. So padLeft("42", 5, '0') gives "00042", and text longer than the
     * width is not cut.
     */
    String padLeft(String input, int length, char paddingCharacter) {
        if (input == null) {
            return null;
        }
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        if (length < 1) {
            return null;
        }
        return String.format(String.format("%%%ds", length), trimmed).replace(' ', paddingCharacter);
    }
    /**
     * Set once by the constructor and used by fillCharacteristics and fillFromMrz.
     */
    private final CodePointsQueries queries;

    /**
     * Holder idiom: INSTANCE is only built when create() first reads it.
     */
    private static abstract class InstanceHolder {

        final static ProjectionSupport INSTANCE = new ProjectionSupport(CodePointsQueries.create());

    }
}
