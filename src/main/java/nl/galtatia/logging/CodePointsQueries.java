package nl.galtatia.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Delegate class providing access to the Unicode API. Unicode scripts are
 * looked up by reflection.
 */
public class CodePointsQueries {

    private static abstract class SingletonHolder {

        static final CodePointsQueries instance = new CodePointsQueries();
    }
    /**
     * Code point of the filler character.
     */
    private static final int filler = "<".codePointAt(0);

    private final boolean unicodeScriptAvailable;
    private final Method unicodeScriptMethod;
    /**
     * These initialisers call codePointSet before the constructor body runs. This works only
     * because codePointSet and codePoints read no instance fields. The literal repeats "0", and
     * the set drops the duplicate: the result is digits, '<' and A-Z.
     */
    private final Set<Integer> mrzCharacters =
            (Set<Integer>) codePointSet("01234567890<ABCDEFGHIJKLMNOP" +
                    "QRSTUVWXYZ").get();
    /**
     * ASCII letters only, so accented or non-Latin letters are rejected by containsOnlyLetters.
     * The duplicated "X" collapses in the set.
     */
    private final Set<Integer> letters =
            (Set<Integer>) codePointSet("ABCDEFGHIJKLMNOPQRSTUVWXYXZ" +
                    "abcdefghijklmnopqrstuvwxyz").get();
    static final int space = " ".codePointAt(0);

    CodePointsQueries() {
        // Character.UnicodeScript is looked up reflectively. On runtimes without it,
        // unicodeScriptNames always returns empty.
        final Optional optMethod = findUnicodeScriptMethod();
        unicodeScriptAvailable = optMethod.isPresent();
        unicodeScriptMethod = unicodeScriptAvailable ? (Method) optMethod.get()
                : null;
    }

    public static CodePointsQueries create() {
        return SingletonHolder.instance;
    }

    OptionalBoolean hasDiacritics(String s) {
        if (s == null) {
            return OptionalBoolean.empty();
        }
        // NFD splits precomposed letters into a base letter plus a combining mark. For example,
        // "é" (U+00E9) becomes "e" + U+0301, which matches the regex. (?s) lets "." cross line
        // breaks.
        final String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        final boolean ret = decomposed.matches("(?s).*\\p{InCombiningDiacriticalMarks}.*");
        return OptionalBoolean.of(ret);
    }

    /**
     * Null or empty input gives empty, not false; the other OptionalBoolean checks follow the same
     * rule.
     */
    OptionalBoolean containsWhitespace(int[] points) {
        if (points == null) {
            return OptionalBoolean.empty();
        }
        if (points.length == 0) {
            return OptionalBoolean.empty();
        }
        for (final int point : points) {
            if (Character.isWhitespace(point)) {
                return OptionalBoolean.of(true);
            }
        }
        return OptionalBoolean.of(false);
    }

    OptionalBoolean allDefined(int[] points) {
        if (points == null) {
            return OptionalBoolean.empty();
        }
        if (points.length == 0) {
            return OptionalBoolean.empty();
        }
        for (final int point : points) {
            if (Character.isDefined(point) == false) {
                return OptionalBoolean.of(false);
            }
        }
        return OptionalBoolean.of(true);
    }

    /**
     * Every letter must be upper case; non-letters are ignored. "AB1" gives true, "abC" gives
     * false, and "123" (no letters) gives false.
     */
    OptionalBoolean isAllLetterCharactersUpperCase(int[] points) {

        if (points == null) {
            return OptionalBoolean.empty();
        }
        if (points.length == 0) {
            return OptionalBoolean.empty();
        }
        boolean ret = false;
        for (final int point : points) {
            if (Character.isLetter(point)) {
                ret = Character.isUpperCase(point);
                if (!ret) {
                    break;
                }
            }
        }
        return OptionalBoolean.of(ret);
    }

    /**
     * Determines if code points are found in the set of MRZ characters.
     *
     * @param cp the code point.
     * @return if this is a MRZ character.
     */
    OptionalBoolean isMrzCharacters(int[] cp) {
        // includeFiller is false, but '<' is in mrzCharacters, so filler is still accepted.
        return containsOnly(cp, false, mrzCharacters);
    }

    /**
     * Undefined code points are dropped silently. If none remain, the result is empty instead of
     * "". toChars emits surrogate pairs for supplementary points.
     */
    Optional toDefinedString(int... codePoints) {
        if (codePoints == null) {
            return Optional.empty();
        }
        if (codePoints.length == 0) {
            return Optional.empty();
        }
        final StringBuilder ret = new StringBuilder();
        for (final int codePoint : codePoints) {
            if (!Character.isDefined(codePoint)) {
                continue;
            }
            ret.append(Character.toChars(codePoint));
        }
        final String converted = ret.toString();
        if (converted.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(converted);
    }

    /**
     * Android API compatible method to access the Unicode blocks.
     *
     * @param codePoints all code points.
     * @return the Unicode blocks.
     */
    Optional<String[]> unicodeBlockNames(int[] codePoints) {

        if (codePoints == null) {
            return Optional.empty();
        }
        if (codePoints.length == 0) {
            return Optional.empty();
        }
        // TreeSet sorts and deduplicates names; "aé" yields [BASIC_LATIN, LATIN_1_SUPPLEMENT].
        final Set<String> unicodeBlocks = new TreeSet<String>();
        for (final int cp : codePoints) {
            if (!Character.isDefined(cp)) {
                continue;
            }
            final Character.UnicodeBlock block =
                    Character.UnicodeBlock.of(cp);
            if (block == null) {
                continue;
            }
            unicodeBlocks.add(block.toString());
        }
        if (unicodeBlocks.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(unicodeBlocks.toArray(new String[unicodeBlocks.size()]));
    }

    public Set<Integer> getMRZCharacters() {
        return mrzCharacters;
    }

    /**
     * Android API compatible method to access the Unicode scripts.
     *
     * @param codePoints all code points.
     * @return the Unicode scripts.
     */
    Optional<String[]> unicodeScriptNames(int[] codePoints) {

        if (codePoints == null) {
            return Optional.empty();
        }
        if (codePoints.length == 0) {
            return Optional.empty();
        }
        if (unicodeScriptAvailable == false) {
            return Optional.empty();
        }

        final Set<String> scripts = new TreeSet<String>();

        for (final int cp : codePoints) {
            if (!Character.isDefined(cp)) {
                continue;
            }
            try {
                // A static method, so the target is null; cp is boxed to Integer for the int
                // parameter.
                final Object script = unicodeScriptMethod.invoke(null, cp);
                if (script == null) {
                    continue;
                }
                scripts.add(script.toString());
            } catch (IllegalAccessException e) {
                // Any reflection failure stops the loop. Scripts collected so far are still
                // returned.
                break;
            } catch (IllegalArgumentException e) {
                break;
            } catch (InvocationTargetException e) {
                break;
            }
        }

        if (scripts.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(scripts.toArray(new String[scripts.size()]));
    }

    /**
     * Converts a string to the corresponding unicode code points.
     *
     * @param input for which to determine the code points.
     * @return a list of integers.
     */
    Optional codePoints(String input) {
        if (input == null) {
            return Optional.empty();
        }
        if (input.isEmpty()) {
            return Optional.empty();
        }
        final List<Integer> ret = new ArrayList<>();
        // Advancing by charCount keeps surrogate pairs together. "a" followed by U+1F600 is 3
        // chars but yields [0x61, 0x1F600].
        for (int ix = 0; ix < input.length(); ) {
            final int cp = input.codePointAt(ix);
            ret.add(cp);
            ix += Character.charCount(cp);
        }
        return Optional.of(ret);
    }

    OptionalBoolean containsFiller(int[] points) {
        if (points == null) {
            return OptionalBoolean.empty();
        }
        if (points.length == 0) {
            return OptionalBoolean.empty();
        }
        for (final int point : points) {
            if (point == filler) {
                return OptionalBoolean.of(true);
            }
        }
        return OptionalBoolean.of(false);
    }

    /**
     * Determines if code points will only contain letters. Filler characters
     * can be ignored.
     *
     * @param cp            the code point.
     * @param includeFiller if filler characters are skipped.
     * @return if this is a letter.
     */
    OptionalBoolean containsOnlyLetters(int[] cp, boolean includeFiller) {
        return containsOnly(cp, includeFiller, letters);
    }

    /**
     * Creates a set of code points for a given string.
     *
     * @param input the input.
     * @return the set of code points.
     */
    Optional codePointSet(String input) {
        // Null or empty input gives empty, so the get() on codePoints below always has a value.
        // The returned set is sorted and unmodifiable.
        if (input == null) {
            return Optional.empty();
        }
        if (input.isEmpty()) {
            return Optional.empty();
        }
        final Set<Integer> ret = new TreeSet<Integer>();
        final List<Integer> points = (List)
                codePoints(input).get();
        ret.addAll(points);
        return Optional.of(
                Collections
                        .unmodifiableSet(ret));
    }

    /**
     * Removes filler characters from the input string.
     * The filler character will be converted to spaces and subsequently
     * trimmed.
     *
     * @param input the input.
     * @return the stripped string.
     */
    Optional stripFiller(String input) {
        if (input == null) {
            return Optional.empty();
        }
        // Only leading and trailing filler disappear. Inner fillers become spaces: "DOE<<JOHN<<<"
        // gives "DOE  JOHN". trim() also removes other leading and trailing chars up to U+0020.
        // All-filler input gives empty.
        final String ret = input.replace(
                '<',
                ' '
        ).trim();

        if (ret.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ret);
    }

    /**
     * Removes whitespace code points and, when includeFiller is set, also
     * filler code points.
     *
     * @param includeFiller if filler code points are removed.
     * @param codePoints    the code points.
     * @return the remaining code points.
     */
    Optional filterCodePoints(boolean includeFiller,
                              int... codePoints) {

        if (codePoints == null) {
            return Optional.empty();
        }

        if (codePoints.length == 0) {
            return Optional.empty();
        }

        final List<Integer> ret = new ArrayList<>();
        for (final int codePoint : codePoints) {
            // Whitespace is always removed; '<' only when includeFiller is true. If everything is
            // removed, toIntArray returns empty.
            if (includeFiller && codePoint == filler) {
                continue;
            }
            if (Character.isWhitespace(codePoint)) {
                continue;
            }
            ret.add(codePoint);
        }

        return toIntArray(ret);
    }

    Optional<int[]> stringToIntArray(String string) {
        // codePoints runs twice, once to check and once to read; it has no side effects.
        if (!codePoints(string).isPresent()) {
            return Optional.empty();
        }
        final List list = ((List) codePoints(string).get());
        return toIntArray(list);
    }

    /**
     * Filters invalid code points from a string.
     *
     * @param string        the string.
     * @param includeFiller if includeFiller.
     * @return the filtered string.
     */
    Optional<String> filterString(boolean includeFiller, String string) {
        // Pipeline: code points, then whitespace and filler removal, then dropping undefined
        // points. Empty at any stage ends in empty.
        final Optional optionalInts = stringToIntArray(string);
        if (!optionalInts.isPresent()) {
            return Optional.empty();
        }
        final Optional filtered =
                filterCodePoints(includeFiller,
                        ((int[]) optionalInts.get()));

        if (!filtered.isPresent()) {
            return Optional.empty();
        }
        return toDefinedString(
                ((int[]) filtered.get()));
    }

    //////////////////////////// MRZ //////////////////////////////////////
    OptionalBoolean containsOnly(int[] points,
                                 boolean includeFiller, Set<Integer> acceptedCP) {
        if (points == null) {
            return OptionalBoolean.empty();
        }
        if (points.length == 0) {
            return OptionalBoolean.empty();
        }
        // The null and empty checks on points come first, so an invalid acceptedCP is reported
        // only for non-empty input.
        if (acceptedCP == null) {
            throw new NullPointerException("AcceptedCodePoints should not" +
                    " be null");
        }
        if (acceptedCP.isEmpty()) {
            throw new IllegalArgumentException("AcceptedCodePoints should" +
                    " not be empty");
        }
        // True needs at least one non-skipped accepted point. With includeFiller, "<<<" gives
        // false and "AB<" gives true.
        boolean ret = false;
        for (final int point : points) {
            if (includeFiller && point == filler) {
                continue;
            }
            if (!acceptedCP.contains(point)) {
                return OptionalBoolean.of(false);
            }
            ret = true;
        }
        return OptionalBoolean.of(ret);
    }

    /**
     * Determines if a code points strings contains only letters or digits.
     * Whitespace is skipped.
     *
     * @param cp            array of code points.
     * @param includeFiller if filler characters are skipped.
     * @return if the name only contains letter or digits.
     */
    OptionalBoolean containsLetterOrDigit(int[] cp,
                                          boolean includeFiller) {

        if (cp == null) {
            return OptionalBoolean.empty();
        }
        if (cp.length == 0) {
            return OptionalBoolean.empty();
        }

        boolean ret = false;
        for (final int codePoint : cp) {
            if (Character.isWhitespace(codePoint)) {
                continue;
            }
            if (includeFiller && codePoint == filler) {
                continue;
            }
            // isLetterOrDigit accepts letters and digits of any script, unlike the ASCII letters
            // set.
            if (!Character.isLetterOrDigit(codePoint)) {
                return OptionalBoolean.of(false);
            }
            ret = true;
        }
        return OptionalBoolean.of(ret);
    }

    /**
     * Converts integer list to an array of primitive integers.
     *
     * @param list with integers.
     * @return int array.
     */
    Optional toIntArray(List list) {
        if (list == null) {
            return Optional.empty();
        }
        if (list.isEmpty()) {
            return Optional.empty();
        }
        final int[] array = new int[list.size()];
        int i = 0;

        for (final Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            // A null element throws NullPointerException on unboxing; a non-Integer element throws
            // ClassCastException.
            array[i++] = (Integer) iterator.next();
        }

        return Optional.of(array);
    }

    /**
     * Find the first implementation of method {@code of} in nested classes of
     * class {@code Character}.
     *
     * @return the first find.
     */
    Optional findUnicodeScriptMethod() {
        // getClasses() returns only public member classes, which includes the nested enum
        // UnicodeScript where the runtime has it.
        return findStaticMethod(
                "UnicodeScript",
                "of", Character.class.getClasses());
    }

    Optional findStaticMethod(String className, String methodName,
                              Class[] classes) {

        if (className == null) {
            return Optional.empty();
        }
        if (className.isEmpty()) {
            return Optional.empty();
        }
        if (methodName == null) {
            return Optional.empty();
        }
        if (methodName.isEmpty()) {
            return Optional.empty();
        }
        if (classes == null) {
            return Optional.empty();
        }
        if (classes.length == 0) {
            return Optional.empty();
        }

        for (final Class aClass : classes) {
            final String simpleName = aClass.getSimpleName();
            if (!simpleName.equals(className)) {
                continue;
            }
            final Method[] methods = aClass.getMethods();
            // The search ends at the first class whose simple name matches, even if that class
            // lacks the method.
            return findMethodByName(methodName, methods);
        }
        return Optional.empty();
    }

    /**
     * Finds the first method with the given name.
     *
     * @param name    the methodName
     * @param methods the candidate methods
     * @return an optional Method
     */
    Optional findMethodByName(String name, Method[] methods) {
        if (name == null) {
            return Optional.empty();
        }
        if (name.isEmpty()) {
            return Optional.empty();
        }
        if (methods == null) {
            return Optional.empty();
        }
        if (methods.length == 0) {
            return Optional.empty();
        }
        // Matching is by name only, ignoring parameter types. With overloads, the result depends
        // on getMethods() order, which is unspecified.
        for (final Method method : methods) {
            if (!method.getName().equals(name)) {
                continue;
            }
            return Optional.of(method);
        }
        return Optional.empty();
    }

}
