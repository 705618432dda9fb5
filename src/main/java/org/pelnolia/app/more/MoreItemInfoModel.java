package org.pelnolia.app.more;

/**
 * Holds one entry's service name and a boolean flag, both set in the constructor and changeable
 * through setters.
 */
public class MoreItemInfoModel {
    String serviceName;
    boolean isSwitch;
    public MoreItemInfoModel(String serviceName,boolean isSwitch){
        this.serviceName = serviceName;
        this.isSwitch = isSwitch;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }
}
