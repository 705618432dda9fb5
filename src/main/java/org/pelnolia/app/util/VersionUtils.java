package org.pelnolia.app.util;

/**
 * Utility class for version comparison
 */
public class VersionUtils {
    
    // Minimum version for new structure support
    private static final String NEW_STRUCTURE_MIN_VERSION = "1.10.3";
    
    /**
     * Check if current version supports new structure
     * @return true if version >= 1.10.3
     */
    public static boolean supportsNewStructure() {
        // Build tags are stripped so only dotted numbers reach Integer.parseInt. Any other
        // non-numeric part would throw.
        String currentVersion = "1.11.5"
            .replace("Debug", "")
            .replace("Beta", "")
            .trim();
        return compareVersion(currentVersion, NEW_STRUCTURE_MIN_VERSION) >= 0;
    }
    
    /**
     * Compare two version strings
     * @param v1 Version 1
     * @param v2 Version 2
     * @return negative if v1 < v2, 0 if equal, positive if v1 > v2
     */
    private static int compareVersion(String v1, String v2) {
        String[] arr1 = v1.split("\\.");
        String[] arr2 = v2.split("\\.");
        
        int length = Math.max(arr1.length, arr2.length);
        
        for (int i = 0; i < length; i++) {
            int num1 = i < arr1.length ? Integer.parseInt(arr1[i]) : 0;
            int num2 = i < arr2.length ? Integer.parseInt(arr2[i]) : 0;
            
            if (num1 != num2) {
                return num1 - num2;
            }
        }
        
        return 0;
    }
}
