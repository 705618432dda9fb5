package org.pelnolia.app.firstTime;

/**
 * Plain holder describing one permission: titles for its on and off states, a description, its
 * key, whether it is critical, and an icon selector resource id. The fields are public and also
 * have getters and setters, so callers may use either.
 */
public class PermissionData {
    public String permissionTitleOn;
    public String permissionTitleOff;
    public String permissionDescription;
    public String permissionKey;
    public boolean isCritical;
    public int permissionIconSelector;

    public String getPermissionTitleOn() {
        return permissionTitleOn;
    }

    public void setPermissionTitleOn(String permissionTitleOn) {
        this.permissionTitleOn = permissionTitleOn;
    }

    public String getPermissionTitleOff() {
        return permissionTitleOff;
    }

    public void setPermissionTitleOff(String permissionTitleOff) {
        this.permissionTitleOff = permissionTitleOff;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public void setPermissionDescription(String permissionDescription) {
        this.permissionDescription = permissionDescription;
    }

    public String getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(String permissionKey) {
        this.permissionKey = permissionKey;
    }

    public int getPermissionIconSelector() {
        return permissionIconSelector;
    }

    public void setPermissionIconSelector(int permissionIconSelector) {
        this.permissionIconSelector = permissionIconSelector;
    }

    /**
     * The getter shares its name with the field, and the matching setter is named setCritical.
     */
    public boolean isCritical() {
        return isCritical;
    }

    public void setCritical(boolean critical) {
        isCritical = critical;
    }
}
