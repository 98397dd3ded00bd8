/*
 * Immutable record holding one scan result's id, title, message and points, all as strings.
 */
package quarovo.cri.qrcriapp.base;

public class ScanModel {

    public final String id;
    public final String title;
    public final String message;
    public final String points;

    public ScanModel(String id, String title, String message, String points) {
        this.id = id;
        this.message = message;
        this.points = points;
        this.title = title;
    }

}
