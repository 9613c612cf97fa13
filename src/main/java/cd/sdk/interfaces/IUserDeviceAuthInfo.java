/*
 * Declares a getter and a setter for each detail of the signed-in user and device, plus store and
 * clear for the whole set.
 */
package cd.sdk.interfaces;

import java.util.List;

/**
 * The signed-in user's and device's details that the SDK keeps between runs.
 */
public interface IUserDeviceAuthInfo {
    void store();
    void clear();
    String getUserKey();
    void setUserKey(String value);
    String getDeviceNickname();
    void setDeviceNickname(String value);
    String getAuthenticationKey();
    void setAuthenticationKey(String value);
    String getDeviceId();
    void setDeviceId(String deviceId);
    String getSerialNumber();
    void setSerialNumber(String serialNumber);
    /**
     * The boxed Integer and Boolean types let a value be null, so callers that unbox one must
     * check for null first.
     */
    Integer getSubscriberId();
    void setSubscriberId(Integer subscriberId);
    String getUserName();
    void setUserName(String userName);
    Boolean getJoinUVDomainWasSuccessful();
    void setJoinUVDomainWasSuccessful(Boolean joinUVDomainWasSuccessful);
    Boolean isUltraVioletLinked();
    void setIsUltraVioletLinked(Boolean isUltraVioletLinked);
    String getMaxMPAA();
    void setMaxMPAA(String maxMPAA);
    String getMaxVCHIP();
    void setMaxVCHIP(String maxVCHIP);
    List<Integer> getGuidanceRatingCategories();
    void setGuidanceRatingCategories(List<Integer> guidanceRatingCategories);
    String getFirstName();
    void setFirstName(String value);
    String getLastName();
    void setLastName(String value);
    String getEmail();
    /**
     * The only member that takes a primitive parameter and has no matching getter here.
     */
    void setDisplayRatingCategoryOverride(int displayCategoryId);
    void setEmail(String value);
}
