/*
 * Matches a whole name against a wildcard pattern in one case-sensitive pass, without regular
 * expressions.
 */
package nl.ixvodex.util;

/**
 * Matches file names against a pattern where '*' stands for any run of characters and '?' for
 * one character. "*.*" also matches names without a dot, so it means every file.
 */
public class WildcardMatch {

    private final String pattern;

    public WildcardMatch(String pattern) {
        if (pattern == null)
            throw new IllegalArgumentException("pattern == null");
        this.pattern = pattern;
    }

    public boolean matches(String fileName) {
        if (pattern.equals("*.*"))
            return true;
        // Greedy scan that backtracks to the last '*' on a mismatch.
        int p = 0;
        int s = 0;
        int starP = -1;
        int starS = 0;
        while (s < fileName.length()) {
            if (p < pattern.length() && pattern.charAt(p) == '*') {
                // Remember where the star is and where the name stood, then first let the star
                // match nothing.
                starP = p++;
                starS = s;
            } else if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == fileName.charAt(s))) {
                p++;
                s++;
            } else if (starP != -1) {
                // The last star takes one more character: for a*c against abc, the mismatch of c
                // with b retries c at the next character.
                p = starP + 1;
                s = ++starS;
            } else {
                return false;
            }
        }
        // Trailing stars match the empty rest, so ab* matches ab.
        while (p < pattern.length() && pattern.charAt(p) == '*')
            p++;
        return p == pattern.length();
    }
}
