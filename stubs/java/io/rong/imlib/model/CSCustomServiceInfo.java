/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the profile a customer-service chat is
 * opened with.
 */
package io.rong.imlib.model;

public class CSCustomServiceInfo {

    private String nickName;
    private String gender;
    private String loginName;
    private String mobileNo;
    private String name;
    private String portraitUrl;

    private CSCustomServiceInfo() {
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public static class Builder {
        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder nickName(String nickName) {
            info.nickName = nickName;
            return this;
        }

        public Builder gender(String gender) {
            info.gender = gender;
            return this;
        }

        public Builder loginName(String loginName) {
            info.loginName = loginName;
            return this;
        }

        public Builder mobileNo(String mobileNo) {
            info.mobileNo = mobileNo;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder portraitUrl(String portraitUrl) {
            info.portraitUrl = portraitUrl;
            return this;
        }

        public CSCustomServiceInfo build() {
            CSCustomServiceInfo built = new CSCustomServiceInfo();
            built.nickName = info.nickName;
            built.gender = info.gender;
            built.loginName = info.loginName;
            built.mobileNo = info.mobileNo;
            built.name = info.name;
            built.portraitUrl = info.portraitUrl;
            return built;
        }
    }
}
