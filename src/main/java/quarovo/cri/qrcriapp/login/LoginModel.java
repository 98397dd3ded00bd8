/*
 * Holds one user's account record as final strings, set once through the constructor and read
 * through the public fields or the getters. Every value is kept as text, including counts such as
 * points and flags such as success and notify, so callers compare or parse them themselves.
 */
package quarovo.cri.qrcriapp.login;

public class LoginModel {

    /**
     * badges sits after judetId in this field list but is the nineteenth constructor parameter.
     * Callers must follow the constructor's order, not the field order.
     */
    public final String id,userName,password,email,name,phone,avatar,judetId,
                        badges,locationId,address,smsCode,activationCode,regDate,
                        userType,status,points,qr,qrcode,success,notify,newsletter;


    /**
     * All 22 parameters are Strings, so swapping two arguments still compiles and only shows up as
     * wrong data. The last seven are points, qr, qrcode, badges, success, notify and newsletter,
     * in that order.
     */
    public LoginModel(String id, String userName, String password, String email,
                      String name, String phone, String avatar, String judetId,
                      String locationId, String address, String smsCode, String activationCode,
                      String regDate, String userType, String status,
                      String points, String qr, String qrcode, String badges,String success,String notify,String newsletter) {

        this.id = id;
        this.userName = userName;
        this.password = password;
        this.email = email;
        this.name = name;
        this.phone = phone;
        this.avatar = avatar;
        this.judetId = judetId;
        this.badges = badges;
        this.locationId = locationId;
        this.address = address;
        this.smsCode = smsCode;
        this.activationCode = activationCode;
        this.regDate = regDate;
        this.userType = userType;
        this.status = status;
        this.points = points;
        this.qr = qr;
        this.qrcode = qrcode;
        this.success = success;
        this.notify = notify;
        this.newsletter = newsletter;

    }

    /**
     * Getters cover only some fields. badges, qr, qrcode, success, notify and newsletter are read
     * through the public fields.
     */
    public String getPoints() {
        return points;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getJudetId() {
        return judetId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getAddress() {
        return address;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getUserType() {
        return userType;
    }

    public String getStatus() {
        return status;
    }
}
