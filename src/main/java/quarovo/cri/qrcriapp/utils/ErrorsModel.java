package quarovo.cri.qrcriapp.utils;

/**
 * An error entry collected while parsing, holding a short error code such as "unexpected".
 */
public class ErrorsModel {
    public String error;

    public ErrorsModel(String error) {
        this.error = error;
    }
}
