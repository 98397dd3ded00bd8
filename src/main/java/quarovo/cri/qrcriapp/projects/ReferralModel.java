/*
 * Immutable pair of an ID and a Code, both strings.
 */
package quarovo.cri.qrcriapp.projects;

public class ReferralModel {

    public final String ID;
    public final String Code;

    public ReferralModel(String id,String code) {

        ID = id;
        Code = code;
    }
}
