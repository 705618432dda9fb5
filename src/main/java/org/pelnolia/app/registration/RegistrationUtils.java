package org.pelnolia.app.registration;

import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.util.DebugLog;

/**
 * Utility class for registration availability calculations
 */
public class RegistrationUtils {
    
    /**
     * Log tag used for every DebugLog call in this class.
     */
    private static final String TAG = "RegistrationUtils";
    
    /**
     * Check if a registration slot is available for quick booking
     * Uses relaxed rules for quick registration (allows booking even if some fields indicate full)
     * 
     * @param dataBean Registration data containing availability fields
     * @return true if available for quick registration, false otherwise
     */
    public static boolean isAvailableForQuickRegistration(RegDoctorSchedule.Result.DataBean dataBean) {
        // Only room state and isfull can block quick booking, and isfull must be exactly "0" here,
        // while normal booking also accepts "2". Example: roomstate "0", isfull "0", isfullCurrent
        // "1", precount 30, reservelimit 30 gives true here but false for normal booking.
        if (dataBean == null) {
            DebugLog.w(TAG, "isAvailableForQuickRegistration: dataBean is null");
            return false;
        }
        
        // 1. roomstate must be 0 or 3 (required for booking)
        // Room state is still strict - if room is not available, can't book
        if (!isRoomStateAvailable(dataBean.getRoomstate())) {
            DebugLog.d(TAG, "Quick registration: Room state not available - " + dataBean.getRoomstate());
            return false;
        }
        
        // 2. isfull must be 0
        // This is the main criterion for quick registration
        if (!"0".equals(dataBean.getIsfull())) {
            DebugLog.d(TAG, "Quick registration: Not fully available - isfull=" + dataBean.getIsfull());
            return false;
        }
        
        // 3. isfullCurrent should be 0 or 2
        // RELAXED: Log warning but don't block
        if (!isCurrentAvailable(dataBean.getIsfullCurrent())) {
            DebugLog.w(TAG, "Quick registration: WARNING - isfullCurrent indicates not available: " + 
                dataBean.getIsfullCurrent() + " (but isfull=" + dataBean.getIsfull() + ", allowing based on isfull)");
            // Don't return false - allow booking based on isfull alone
        }
        
        // 4. precount < reservelimit
        // RELAXED: Log warning but don't block (allows booking even if count exceeds limit)
        if (!isWithinLimit(dataBean.getPrecount(), dataBean.getReservelimit())) {
            DebugLog.w(TAG, "Quick registration: WARNING - May be over limit: " +
                "precount=" + dataBean.getPrecount() + 
                ", reservelimit=" + dataBean.getReservelimit() + 
                " (but isfull=" + dataBean.getIsfull() + ", allowing)");
            // Don't return false - allow booking based on isfull alone
        }
        
        return true;
    }
    
    /**
     * Check if a registration slot is available for normal booking
     * Uses strict rules for normal registration
     * 
     * @param dataBean Registration data containing availability fields
     * @return true if available for registration, false otherwise
     */
    public static boolean isAvailableForRegistration(RegDoctorSchedule.Result.DataBean dataBean) {
        // All four checks must pass. A blank isfullCurrent, or a missing or unparseable count,
        // still passes.
        if (dataBean == null) {
            DebugLog.w(TAG, "isAvailableForRegistration: dataBean is null");
            return false;
        }
        
        // 1. roomstate must be 0 or 3
        if (!isRoomStateAvailable(dataBean.getRoomstate())) {
            return false;
        }
        
        // 2. isfull must be 0 or 2
        if (!isBasicAvailable(dataBean.getIsfull())) {
            return false;
        }
        
        // 3. isfullCurrent must be 0 or 2 (null/empty counts as available)
        if (!isCurrentAvailable(dataBean.getIsfullCurrent())) {
            return false;
        }
        
        // 4. precount < reservelimit
        if (!isWithinLimit(dataBean.getPrecount(), dataBean.getReservelimit())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if room state is available (roomstate: 0, 3)
     */
    private static boolean isRoomStateAvailable(String roomstate) {
        // This is an exact string match with no trimming, so " 0" or "00" fails.
        return "0".equals(roomstate) || "3".equals(roomstate);
    }
    
    /**
     * Check if basic isfull is available (isfull: 0, 2)
     * Used for normal registration
     */
    private static boolean isBasicAvailable(String isfull) {
        return "0".equals(isfull) || "2".equals(isfull);
    }
    
    /**
     * Check if current isfull is available (isfullCurrent: 0, 2)
     * Null or empty is treated as available
     */
    private static boolean isCurrentAvailable(String isfullCurrent) {
        // If field is missing or empty, treat as available (null/empty = available)
        if (isfullCurrent == null || isfullCurrent.trim().isEmpty()) {
            // A value of only whitespace also counts as available.
            return true;
        }
        // Otherwise, check if value is 0 or 2
        return "0".equals(isfullCurrent) || "2".equals(isfullCurrent);
    }
    
    /**
     * Check if precount is below reservelimit
     */
    private static boolean isWithinLimit(String precount, String reservelimit) {
        try {
            if (precount != null && !precount.trim().isEmpty() && 
                reservelimit != null && !reservelimit.trim().isEmpty()) {
                // Both values are trimmed before parsing. Example: precount "12" and reservelimit
                // "12" gives 12 < 12, which is false, so the slot is full. A number outside int
                // range throws and is treated as available.
                int count = Integer.parseInt(precount.trim());
                int limit = Integer.parseInt(reservelimit.trim());
                return count < limit;
            }
            // If a value is missing, assume it's available (lenient)
            return true;
        } catch (NumberFormatException e) {
            DebugLog.w(TAG, "Failed to parse precount or reservelimit: " + e.getMessage());
            // If parsing fails, assume it's available (lenient)
            return true;
        }
    }
}
