/*
 * Converts between four forms of the same four divisions: a three-digit number, a one-letter code,
 * a zero-based index and a display name. The forms line up as 001/A/0, 004/D/1, 003/C/2 and
 * 005/E/3, so index order follows the letters A, D, C, E rather than the numeric order. Each
 * method is a plain switch with no shared state. Input outside a method's four cases returns a
 * fallback instead of throwing, but a null string argument throws NullPointerException because a
 * switch on a String dereferences it.
 */
package org.pelnolia.app.util;

public class DivisionUtils {

    /**
     * Maps a division number to its display name. Numbers outside the four cases, such as "002" or
     * an unpadded "1", return an empty string.
     */
    public static String parserDivision(String divisionNo) {
        String result = "";
        switch (divisionNo) {
            case "001":
                result = "台北總院";
                break;
            case "003":
                result = "新竹國泰";
                break;
            case "004":
                result = "汐止國泰";
                break;
            case "005":
                result = "內湖國泰診所";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Letter-to-name lookup. The match is case-sensitive, so "a" returns an empty string.
     */
    public static String TransformIdToName(String id) {
        String result = "";
        switch (id) {
            case "A":
                result = "台北總院";
                break;
            case "D":
                result = "汐止國泰";
                break;
            case "C":
                result = "新竹國泰";
                break;
            case "E":
                result = "內湖國泰診所";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Index-to-name lookup in the A, D, C, E order, so index 2 yields the same name as letter C
     * and number 003.
     */
    public static String TransformIdxToName(int idx) {
        String result = "";
        switch (idx) {
            case 0:
                result = "台北總院";
                break;
            case 1:
                result = "汐止國泰";
                break;
            case 2:
                result = "新竹國泰";
                break;
            case 3:
                result = "內湖國泰診所";
                break;
            default:
                break;
        }
        return result;
    }

    public static String TransformIdToNo(String id) {
        String result = "";
        switch (id) {
            case "A":
                result = "001";
                break;
            case "D":
                result = "004";
                break;
            case "C":
                result = "003";
                break;
            case "E":
                result = "005";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Unknown letters return 0, the same value as "A", so a caller cannot tell an unrecognised
     * code from the first division by the result alone.
     */
    public static int TransformIdToIdx(String id) {
        int result = 0;
        switch (id) {
            case "A":
                result = 0;
                break;
            case "D":
                result = 1;
                break;
            case "C":
                result = 2;
                break;
            case "E":
                result = 3;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Inverse of TransformIdToIdx for indexes 0 to 3. For example,
     * TransformIdxToId(TransformIdToIdx("E")) goes through index 3 and gives back "E".
     */
    public static String TransformIdxToId(int idx) {
        // Unknown indexes fall back to the main division
        String result = "A";
        switch (idx) {
            case 0:
                result = "A";
                break;
            case 1:
                result = "D";
                break;
            case 2:
                result = "C";
                break;
            case 3:
                result = "E";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns exactly the same names as parserDivision for the same numbers.
     */
    public static String parserDivisionNo(String divisionNo) {
        String result = "";
        switch (divisionNo) {
            case "001":
                result = "台北總院";
                break;
            case "003":
                result = "新竹國泰";
                break;
            case "004":
                result = "汐止國泰";
                break;
            case "005":
                result = "內湖國泰診所";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Number-to-letter lookup, the inverse of TransformIdToNo. "004" gives "D", and unknown
     * numbers give an empty string.
     */
    public static String parserDivisionCode(String divisionNo) {
        String result = "";
        switch (divisionNo) {
            case "001":
                result = "A";
                break;
            case "003":
                result = "C";
                break;
            case "004":
                result = "D";
                break;
            case "005":
                result = "E";
                break;
            default:
                break;
        }
        return result;
    }
}
