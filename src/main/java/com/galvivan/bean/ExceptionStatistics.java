/*
 * Holds one crash report as seven strings. They are the error type and detail, the app version
 * name, and four platform values (SDK version, manufacturer, model, CPU ABI). Each field has a
 * plain getter and setter, and every value, including the SDK version, is stored as text.
 */
package com.galvivan.bean;

/**
 * A crash report the crash handler stores for upload.
 */
public class ExceptionStatistics {

    private String errorType;
    /**
     * errorDetail is a String with no length limit here, so a long stack trace is kept whole.
     */
    private String errorDetail;
    private String versionName;
    /**
     * The upper-case field names carry into the accessors, such as getMANUFACTURER and getCPU_ABI,
     * so callers must use those exact spellings.
     */
    private String SDKVersion;
    private String MANUFACTURER;
    private String MODEL;
    private String CPU_ABI;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSDKVersion() {
        return SDKVersion;
    }

    public void setSDKVersion(String SDKVersion) {
        this.SDKVersion = SDKVersion;
    }

    public String getMANUFACTURER() {
        return MANUFACTURER;
    }

    public void setMANUFACTURER(String MANUFACTURER) {
        this.MANUFACTURER = MANUFACTURER;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public String getCPU_ABI() {
        return CPU_ABI;
    }

    public void setCPU_ABI(String CPU_ABI) {
        this.CPU_ABI = CPU_ABI;
    }
}
