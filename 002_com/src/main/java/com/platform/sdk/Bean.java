/*
 * Holds the account fields parsed from login data, with package-private accessors, so only code in
 * com.platform.sdk uses it. Of the seven fields only the sign and the user id have getters; the
 * rest are set and kept but not read back through this class.
 */
package com.platform.sdk;

/**
 * The account fields of TalsaRen's login data.
 */
class Bean {

    private String sign;
    private String user_name;
    private String user_id;
    private String field_expand_int_02;
    private String need_bind;
    private String expand_user_name;
    private String activated;

    String getSign() {
        return sign;
    }

    void setSign(String sign) {
        this.sign = sign;
    }

    void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    String getUser_id() {
        return user_id;
    }

    void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    void setField_expand_int_02(String field_expand_int_02) {
        this.field_expand_int_02 = field_expand_int_02;
    }

    void setNeed_bind(String need_bind) {
        this.need_bind = need_bind;
    }

    void setExpand_user_name(String expand_user_name) {
        this.expand_user_name = expand_user_name;
    }

    void setActivated(String activated) {
        this.activated = activated;
    }
}
